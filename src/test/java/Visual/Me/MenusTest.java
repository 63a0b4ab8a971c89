package Visual.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

public class MenusTest extends Prueba {

	Class<?> elegir(Activity a, int id) throws Exception {
		menu(a, id);
		return siguiente();
	}

	@Test
	public void inicioAbreCadaPantalla() throws Exception {
		inicio a = abrir(inicio.class);
		assertEquals(sos.class, elegir(a, R.id.sos));
		assertEquals(Recomendar.class, elegir(a, R.id.recomendar));
		assertEquals(verMapa.class, elegir(a, R.id.mobi));
		assertEquals(inicial.class, elegir(a, R.id.config));
		menu(a, R.id.info);
		Intent ayuda = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ayuda.getAction());
		assertEquals("http://www.tracker.example/faq/aa.php", ayuda.getDataString());
	}

	@Test
	public void menusDeSosMapaYConfig() throws Exception {
		guardar("INGRESO", "1");
		sos s = abrir(sos.class);
		verMapa m = abrir(verMapa.class);
		assertEquals(SetPass.class, elegir(s, R.id.config));
		assertEquals(SetPass.class, elegir(m, R.id.config));
		guardar("PASSWORD", registro.getMd5Hash("clave"));
		assertEquals(inicial.class, elegir(s, R.id.config));
		assertEquals(inicial.class, elegir(m, R.id.config));

		assertEquals(verMapa.class, elegir(s, R.id.mobi));
		assertEquals(main.class, elegir(s, R.id.home));
		assertEquals(app.getString(R.string.msj33), aviso(() -> menu(s, R.id.info)));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(sos.class, elegir(m, R.id.sos));
		assertEquals(verMapa.class, elegir(abrir(config.class), R.id.mobi));
	}

	@Test
	public void elMapaMuestraLaPaginaDelDispositivo() {
		verMapa a = abrir(verMapa.class);
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals("http://203.0.113.10:8080/movil_vsat/indexMap.php?" + ID, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void recomendarEnviaElTexto() {
		Recomendar a = abrir(Recomendar.class);
		Intent selector = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals(app.getString(R.string.msj7), envio.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(a.isFinishing());
	}
}
