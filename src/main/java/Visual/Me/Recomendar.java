package Visual.Me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Recomienda la aplicacion a un amigo por la aplicacion que elija */
public class Recomendar extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msj7));
		startActivity(Intent.createChooser(intent, getString(R.string.msj14)));
		finish();
	}
}
