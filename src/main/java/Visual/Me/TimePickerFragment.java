package Visual.Me;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

/** Dialogo para elegir una hora; la actividad (config) recibe la hora en onTimeSet */
public class TimePickerFragment extends DialogFragment {
	private int hora;
	private int minuto;

	public TimePickerFragment(int hora, int minuto) {
		this.hora = hora;
		this.minuto = minuto;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(),
				hora, minuto, DateFormat.is24HourFormat(getActivity()));
	}
}
