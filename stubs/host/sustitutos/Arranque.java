/*
 * Arranque de la aplicación en su anfitrión, Robolectric: levanta los sustitutos
 * (servidor SOAP y rastreadores), abre la actividad LAUNCHER del manifiesto como
 * en una instalación nueva e imprime la pantalla que se abrió.
 * Se ejecuta con: mvn test -Dtest=Arranque
 */
package sustitutos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		ServidorSoap servidor = new ServidorSoap(Integer.getInteger("http.proxyPort"));
		ServidorTramas rastreador = new ServidorTramas();
		try {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
			Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Robolectric.buildActivity(Class.forName(lanzador.getComponent().getClassName())
					.asSubclass(Activity.class), lanzador).setup();
			Intent abierta = shadowOf(app).getNextStartedActivity();
			Activity pantalla = Robolectric.buildActivity(Class.forName(abierta.getComponent().getClassName())
					.asSubclass(Activity.class), abierta).setup().get();
			System.out.println("Pantalla abierta: " + pantalla.getClass().getSimpleName() + " - " + pantalla.getTitle());
			imprimir(pantalla.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		} finally {
			servidor.detener();
			rastreador.detener();
		}
	}

	private static void imprimir(View vista, String sangria) {
		if (vista.getVisibility() != View.VISIBLE)
			return;
		String texto = "";
		if (vista instanceof TextView) {
			TextView t = (TextView) vista;
			texto = " \"" + (t.getText().length() > 0 ? t.getText() : t.getHint() == null ? "" : t.getHint()) + "\"";
		}
		System.out.println(sangria + vista.getClass().getSimpleName() + texto);
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				imprimir(((ViewGroup) vista).getChildAt(i), sangria + "  ");
	}
}
