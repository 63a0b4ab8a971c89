package Visual.Me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/** Guarda la contraseña local (como MD5) de un dispositivo ya ingresado */
public class SetPass extends SherlockActivity {
	private EditText pass1, pass2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpass);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		pass1 = (EditText) findViewById(R.id.password1);
		pass2 = (EditText) findViewById(R.id.password2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.opcion_aceptar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_accept) {
			String password = pass1.getText().toString();
			if (password.length() == 0 || pass2.length() == 0) {
				Toast.makeText(this, getString(R.string.msj23), Toast.LENGTH_SHORT).show();
			} else if (!password.equals(pass2.getText().toString())) {
				Toast.makeText(this, getString(R.string.msj18), Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences settings = getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("PASSWORD", registro.getMd5Hash(password));
				editor.commit();
				startActivity(new Intent(this, main.class));
				finish();
			}
		}
		return true;
	}
}
