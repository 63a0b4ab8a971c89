package Visual.Me;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainTest extends Prueba {

	@Test
	public void abreLaPantallaSegunElEstado() throws Exception {
		abrir(main.class);
		assertEquals(registro.class, siguiente());

		guardar("RECUPERA", "1");
		abrir(main.class);
		assertEquals(login.class, siguiente());

		guardar("RECUPERA", "0", "INGRESO", "1");
		abrir(main.class);
		assertEquals(SetPass.class, siguiente());

		guardar("PASSWORD", registro.getMd5Hash("clave"));
		abrir(main.class);
		assertEquals(inicio.class, siguiente());
	}
}
