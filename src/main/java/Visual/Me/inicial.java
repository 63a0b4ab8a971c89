package Visual.Me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/** Pide la contraseña local antes de abrir la configuracion del GPS */
public class inicial extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ingreso);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.opciones_ingreso, menu);
		final MenuItem item = menu.findItem(R.id.action_accept);
		item.getActionView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOptionsItemSelected(item);
			}
		});

		final MenuItem item2 = menu.findItem(R.id.action_recuperar);
		item2.getActionView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOptionsItemSelected(item2);
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences settings = getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);

		if (item.getItemId() == R.id.action_accept) {
			EditText password = (EditText) findViewById(R.id.password1);
			if (registro.getMd5Hash(password.getText().toString()).equals(settings.getString("PASSWORD", null))) {
				startActivity(new Intent(this, config.class));
				finish();
			} else {
				Toast.makeText(this, getString(R.string.msj2), Toast.LENGTH_SHORT).show();
			}
		} else if (item.getItemId() == R.id.action_recuperar) {
			//Olvido la contraseña: se recupera con el codigo de acceso (login)
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("RECUPERA", "1");
			editor.remove("PASSWORD");
			editor.commit();
			startActivity(new Intent(this, main.class));
			finish();
		}
		return true;
	}
}
