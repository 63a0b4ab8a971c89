package Visual.Me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sustitutos.ServidorSoap;
import sustitutos.ServidorTramas;

/** Levanta los sustitutos de stubs/ y da al teléfono (Robolectric) su id. */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
	static final String ID = "356938035643809";

	Application app;
	ServidorSoap servidor;
	ServidorTramas rastreador;

	@Before
	public void levantar() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(ID);
		servidor = new ServidorSoap(Integer.getInteger("http.proxyPort"));
		rastreador = new ServidorTramas();
	}

	@After
	public void detener() throws Exception {
		servidor.detener();
		rastreador.detener();
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("VISUAL_ME", Context.MODE_PRIVATE);
	}

	void guardar(String... claveValor) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < claveValor.length; i += 2)
			editor.putString(claveValor[i], claveValor[i + 1]);
		editor.commit();
	}

	void ubicar(double latitud, double longitud) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(latitud);
		loc.setLongitude(longitud);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	/** La cuenta de este dispositivo en el servidor, sin pagar como toda cuenta. */
	ServidorSoap.Cuenta cuenta(String correo, String numero) {
		Map<String, String> datos = new HashMap<String, String>();
		datos.put("correo", correo);
		datos.put("numero", numero);
		ServidorSoap.Cuenta cuenta = new ServidorSoap.Cuenta(datos, "482913");
		servidor.cuentas.put(ID, cuenta);
		return cuenta;
	}

	static <T extends Activity> T abrir(Class<T> clase) {
		return Robolectric.buildActivity(clase).setup().get();
	}

	static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** La siguiente actividad que la aplicación abrió, o null. */
	Class<?> siguiente() throws ClassNotFoundException {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
	}

	/** Elige un elemento del menú de la barra de acciones, como lo haría el usuario. */
	static void menu(Activity actividad, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(actividad.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(id)));
	}

	/** Espera (procesando la cola principal) a que la condición se cumpla. */
	static void esperar(Callable<Boolean> condicion) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("no se cumplió a tiempo");
	}

	/** El aviso (toast) que muestra la aplicación tras la acción. */
	static String aviso(Runnable accion) throws Exception {
		ShadowToast.reset();
		accion.run();
		esperar(() -> ShadowToast.getLatestToast() != null);
		String texto = ShadowToast.getTextOfLatestToast();
		return texto != null ? texto : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}
}
