package Visual.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ConfigTest extends Prueba {

	CheckBox casilla(config a, int id) {
		return (CheckBox) a.findViewById(id);
	}

	void horas(config a, String desde, String hasta) {
		if (casilla(a, R.id.CB24H).isChecked())
			casilla(a, R.id.CB24H).performClick();
		((EditText) a.findViewById(R.id.time1)).setText(desde);
		((EditText) a.findViewById(R.id.time2)).setText(hasta);
	}

	@Test
	public void guardaYRecuperaLaConfiguracion() throws Exception {
		guardar("REPORTE", "1");
		config a = abrir(config.class);
		assertEquals(gps.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		((Spinner) a.findViewById(R.id.configuracionTiempo)).setSelection(0);
		casilla(a, R.id.restringir).setChecked(true);
		casilla(a, R.id.cbD).setChecked(false);
		horas(a, "8:0", "18:30");
		assertEquals(app.getString(R.string.msj1), aviso(() -> menu(a, R.id.action_accept)));

		assertEquals("60000", prefs().getString("ACTUALIZACION", null));
		assertEquals("1", prefs().getString("RESTRINGIR", null));
		assertEquals("0-1-1-1-1-1-1", prefs().getString("DIAS", null));
		assertEquals("0", prefs().getString("HORAS24", null));
		assertEquals("8:0", prefs().getString("HORA_DESDE", null));
		assertEquals("18:30", prefs().getString("HORA_HASTA", null));
		assertEquals(gps.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(main.class, siguiente());

		config b = abrir(config.class);
		assertEquals(0, ((Spinner) b.findViewById(R.id.configuracionTiempo)).getSelectedItemPosition());
		assertTrue(casilla(b, R.id.restringir).isChecked());
		assertFalse(casilla(b, R.id.cbD).isChecked());
		assertTrue(casilla(b, R.id.cbL).isChecked());
		assertFalse(casilla(b, R.id.CB24H).isChecked());
		assertEquals("18:30", ((EditText) b.findViewById(R.id.time2)).getText().toString());
	}

	@Test
	public void elReporteSeApagaYDetieneElServicio() {
		guardar("REPORTE", "1");
		ActivityManager.RunningServiceInfo corriendo = new ActivityManager.RunningServiceInfo();
		corriendo.service = new android.content.ComponentName(app, gps.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(corriendo));
		config a = abrir(config.class);
		assertNull(shadowOf(app).getNextStartedService());
		casilla(a, R.id.BtnOnOff).performClick();
		assertEquals("0", prefs().getString("REPORTE", null));
		assertEquals(gps.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void rechazaHorasIgualesOInvertidas() throws Exception {
		config a = abrir(config.class);
		casilla(a, R.id.CB24H).performClick();
		menu(a, R.id.action_accept);
		assertEquals(app.getString(R.string.msj3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		horas(a, "9:15", "9:15");
		menu(a, R.id.action_accept);
		assertEquals(app.getString(R.string.msj3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		horas(a, "9:30", "9:15");
		menu(a, R.id.action_accept);
		assertEquals(app.getString(R.string.msj4), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		horas(a, "10:00", "9:15");
		menu(a, R.id.action_accept);
		assertEquals(app.getString(R.string.msj4), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(prefs().getString("HORA_DESDE", null));
		assertFalse(a.isFinishing());
		assertNull(siguiente());
	}

	@Test
	public void elSelectorDeHoraLlenaDesde() {
		config a = abrir(config.class);
		casilla(a, R.id.CB24H).performClick();
		a.findViewById(R.id.btnTime1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog dialogo = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialogo.updateTime(7, 45);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7:45", ((EditText) a.findViewById(R.id.time1)).getText().toString());
	}

	@Test
	public void gpsReportaSoloLosDiasElegidos() throws Exception {
		ubicar(-12.046374, -77.042793);
		guardar("HORAS24", "0", "HORA_DESDE", "0:0", "HORA_HASTA", "23:59");
		ServiceController<gps> servicio = Robolectric.buildService(gps.class).create().startCommand(0, 1);
		for (int i = 0; i < 2; i++) {
			String trama = rastreador.tramas.poll(10, TimeUnit.SECONDS);
			assertTrue(trama, trama.matches(">REV99.*-1204637-07704279.*;ID=" + ID + "<"));
		}
		servicio.destroy();

		char[] dias = "1-1-1-1-1-1-1".toCharArray();
		dias[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) * 2] = '0';
		guardar("DIAS", new String(dias));
		servicio = Robolectric.buildService(gps.class).create().startCommand(0, 1);
		assertNull(rastreador.tramas.poll(1, TimeUnit.SECONDS));
		servicio.destroy();
	}
}
