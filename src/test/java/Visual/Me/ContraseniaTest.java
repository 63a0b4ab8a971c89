package Visual.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

public class ContraseniaTest extends Prueba {

	static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	@Test
	public void setPassGuardaLaContraseniaYSigue() throws Exception {
		guardar("INGRESO", "1");
		SetPass a = abrir(SetPass.class);
		assertEquals(app.getString(R.string.msj23), aviso(() -> menu(a, R.id.action_accept)));
		escribir(a, R.id.password1, "nueva");
		escribir(a, R.id.password2, "otra");
		assertEquals(app.getString(R.string.msj18), aviso(() -> menu(a, R.id.action_accept)));
		assertNull(prefs().getString("PASSWORD", null));

		escribir(a, R.id.password2, "nueva");
		menu(a, R.id.action_accept);
		assertEquals(registro.getMd5Hash("nueva"), prefs().getString("PASSWORD", null));
		assertEquals(main.class, siguiente());
		assertTrue(a.isFinishing());
	}

	@Test
	public void inicialPideLaContraseniaGuardada() throws Exception {
		guardar("INGRESO", "1", "PASSWORD", registro.getMd5Hash("clave"));
		inicial a = abrir(inicial.class);
		escribir(a, R.id.password1, "otra");
		assertEquals(app.getString(R.string.msj2), aviso(() -> menu(a, R.id.action_accept)));
		assertNull(siguiente());

		escribir(a, R.id.password1, "clave");
		menu(a, R.id.action_accept);
		assertEquals(config.class, siguiente());
	}

	@Test
	public void contraseniaOlvidadaSeRecuperaConElCodigoDeAcceso() throws Exception {
		String codigo = cuenta("ana@correo.pe", "+5111").codigo;
		guardar("INGRESO", "1", "PASSWORD", registro.getMd5Hash("clave"));
		menu(abrir(inicial.class), R.id.action_recuperar);
		assertEquals("1", prefs().getString("RECUPERA", null));
		assertNull(prefs().getString("PASSWORD", null));
		assertEquals(main.class, siguiente());

		abrir(main.class);
		assertEquals(login.class, siguiente());
		login a = abrir(login.class);
		assertEquals(app.getString(R.string.msj13), aviso(() -> menu(a, R.id.action_recuperar)));
		assertTrue(servidor.correos.get(0).contains("ana@correo.pe") && servidor.correos.get(0).contains(codigo));

		assertEquals(app.getString(R.string.msj12), aviso(() -> menu(a, R.id.action_accept)));
		escribir(a, R.id.codigoAcceso, "000000".equals(codigo) ? "111111" : "000000");
		assertEquals(app.getString(R.string.msj10), aviso(() -> menu(a, R.id.action_accept)));

		escribir(a, R.id.codigoAcceso, codigo);
		menu(a, R.id.action_accept);
		esperar(() -> a.isFinishing());
		assertEquals("1", prefs().getString("INGRESO", null));
		assertEquals("0", prefs().getString("RECUPERA", null));
		assertEquals(main.class, siguiente());
		abrir(main.class);
		assertEquals(SetPass.class, siguiente());
	}

	@Test
	public void loginSinCuentaOSinServidor() throws Exception {
		login a = abrir(login.class);
		escribir(a, R.id.codigoAcceso, "123456");
		assertEquals(app.getString(R.string.msj11), aviso(() -> menu(a, R.id.action_accept)));
		assertEquals(app.getString(R.string.msj29), aviso(() -> menu(a, R.id.action_recuperar)));

		servidor.detener();
		assertEquals(app.getString(R.string.msj30), aviso(() -> menu(a, R.id.action_accept)));
		assertEquals(app.getString(R.string.msj29), aviso(() -> menu(a, R.id.action_recuperar)));
	}
}
