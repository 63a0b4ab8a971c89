package Visual.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SosTest extends Prueba {

	static String pulsar(Activity a, String opcion) throws Exception {
		return aviso(() -> a.getWindow().getDecorView().findViewWithTag(opcion).performClick());
	}

	@Test
	public void alertaDeUnaCuentaSinPagar() throws Exception {
		cuenta("ana@correo.pe", "+5111");
		ubicar(-12.046374, -77.042793);
		assertEquals(app.getString(R.string.msj34), pulsar(abrir(sos.class), "1"));
		assertTrue(servidor.alertas.isEmpty());
	}

	@Test
	public void alertaPagadaLlegaAlServidorYALosRastreadores() throws Exception {
		cuenta("ana@correo.pe", "+5111").pagado = true;
		ubicar(-12.046374, -77.042793);
		sos a = abrir(sos.class);
		assertEquals(app.getString(R.string.msj35), pulsar(a, "1"));
		assertEquals("-12.046374", servidor.alertas.get(0).get("lat"));
		assertEquals("-077.042793", servidor.alertas.get(0).get("long"));
		assertEquals("1", servidor.alertas.get(0).get("opcion"));

		for (int i = 0; i < 2; i++) {
			String trama = rastreador.tramas.poll(10, TimeUnit.SECONDS);
			assertTrue(trama, trama.matches(">REV99\\d{4}\\d\\d{5}-1204637-0770427900+00092;ID=" + ID + "<"));
		}

		assertEquals(app.getString(R.string.msj36), pulsar(a, "6"));
	}

	@Test
	public void alertaSinUbicacionOSinCuenta() throws Exception {
		sos a = abrir(sos.class);
		assertEquals(app.getString(R.string.msj11), pulsar(a, "1"));
		cuenta("ana@correo.pe", "+5111").pagado = true;
		assertEquals(app.getString(R.string.msj6) + "\n" + app.getString(R.string.msj35), pulsar(a, "1"));
		assertEquals("0", servidor.alertas.get(0).get("lat"));
		assertNull(rastreador.tramas.poll(300, TimeUnit.MILLISECONDS));

		servidor.detener();
		assertEquals(app.getString(R.string.msj22), pulsar(a, "1"));
	}

	@Test
	public void tramaConCoordenadasDePocosDecimales() throws Exception {
		cuenta("ana@correo.pe", "+5111").pagado = true;
		ubicar(40.4168, -3.7);
		for (Class<? extends Activity> pantalla : Arrays.asList(sos.class, MainActivity.class)) {
			pulsar(abrir(pantalla), "1");
			for (int i = 0; i < 2; i++) {
				String trama = rastreador.tramas.poll(10, TimeUnit.SECONDS);
				assertTrue(trama, trama != null && trama.contains("+4041680-00370000"));
			}
		}
	}

	@Test
	public void lasPantallasDejanElGpsAlCerrarse() {
		for (Class<? extends Activity> pantalla : Arrays.asList(inicio.class, sos.class, MainActivity.class, config.class))
			Robolectric.buildActivity(pantalla).setup().destroy();
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void llamadaAlContactoDeLaCuenta() throws Exception {
		sos a = abrir(sos.class);
		assertEquals(app.getString(R.string.msj11), aviso(() -> a.findViewById(R.id.btnLlamar).performClick()));
		cuenta("ana@correo.pe", "+51987654321");
		assertEquals(app.getString(R.string.msj34), aviso(() -> a.findViewById(R.id.btnLlamar).performClick()));

		servidor.cuentas.get(ID).pagado = true;
		a.findViewById(R.id.btnLlamar).performClick();
		Intent[] llamada = new Intent[1];
		esperar(() -> (llamada[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CALL, llamada[0].getAction());
		assertEquals(Uri.parse("tel:+51987654321"), llamada[0].getData());

		servidor.detener();
		a.findViewById(R.id.btnLlamar).performClick();
		esperar(() -> !a.myProgressDialog.isShowing());
	}

	@Test
	public void mainActivityEsElMismoSos() throws Exception {
		cuenta("ana@correo.pe", "+5111").pagado = true;
		ubicar(40.416775, -3.70379);
		assertEquals(app.getString(R.string.msj35), pulsar(abrir(MainActivity.class), "1"));
		String trama = rastreador.tramas.poll(10, TimeUnit.SECONDS);
		assertTrue(trama, trama.contains("+4041677-00370379"));
	}
}
