package Visual.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

public class RegistroTest extends Prueba {

	registro llenar(String nombre, String correo, String pass1, String pass2) {
		registro a = abrir(registro.class);
		((EditText) a.findViewById(R.id.TxtNombre)).setText(nombre);
		((EditText) a.findViewById(R.id.TxtEmail)).setText(correo);
		((EditText) a.findViewById(R.id.TxtNum)).setText("+51987654321");
		((Spinner) a.findViewById(R.id.spinnerPlan)).setSelection(8);
		((EditText) a.findViewById(R.id.TxtPlan)).setText("Familiar");
		((EditText) a.findViewById(R.id.password1)).setText(pass1);
		((EditText) a.findViewById(R.id.password2)).setText(pass2);
		return a;
	}

	String aceptar(registro a) throws Exception {
		return aviso(() -> menu(a, R.id.action_accept));
	}

	@Test
	public void registraElDispositivoYAbreMain() throws Exception {
		registro a = llenar("Ana Quispe", "ana@correo.pe", "secreta", "secreta");
		assertEquals(a.getString(R.string.msj19), aceptar(a));

		assertEquals("Ana Quispe", servidor.cuentas.get(ID).datos.get("nombre"));
		assertEquals("Perú", servidor.cuentas.get(ID).datos.get("codPlan"));
		assertEquals("1", servidor.cuentas.get(ID).datos.get("tipoUser"));
		assertEquals("1", prefs().getString("INGRESO", null));
		assertEquals(registro.getMd5Hash("secreta"), prefs().getString("PASSWORD", null));
		assertEquals("1", prefs().getString("REPORTE", null));
		assertEquals(main.class, siguiente());
		assertTrue(a.isFinishing());
	}

	@Test
	public void revisaElFormularioAntesDeEnviar() throws Exception {
		assertEquals(app.getString(R.string.msj23), aceptar(llenar("", "ana@correo.pe", "a", "a")));
		assertEquals(app.getString(R.string.msj18), aceptar(llenar("Ana", "ana@correo.pe", "a", "b")));
		assertEquals(app.getString(R.string.msj27), aceptar(llenar("Ana", "ana-correo.pe", "a", "a")));

		registro sinPais = llenar("Ana", "ana@correo.pe", "a", "a");
		((Spinner) sinPais.findViewById(R.id.spinnerPlan)).setSelection(0);
		assertEquals(app.getString(R.string.msj23), aceptar(sinPais));

		registro miembro = llenar("Ana", "ana@correo.pe", "a", "a");
		miembro.findViewById(R.id.checkBox1).performClick();
		assertEquals(app.getString(R.string.msj23), aceptar(miembro));
		assertTrue(servidor.cuentas.isEmpty());
	}

	@Test
	public void respuestasDelServidor() throws Exception {
		cuenta("titular@correo.pe", "+5111");
		registro a = llenar("Ana", "ana@correo.pe", "clave", "clave");
		assertEquals(app.getString(R.string.msj24), aceptar(a));
		assertEquals(registro.getMd5Hash("clave"), prefs().getString("PASSWORD", null));
		assertEquals(main.class, siguiente());

		servidor.cuentas.put("otro", servidor.cuentas.remove(ID));
		assertEquals(app.getString(R.string.msj21), aceptar(llenar("Ana", "titular@correo.pe", "a", "a")));

		registro miembro = llenar("Ana", "ana@correo.pe", "a", "a");
		miembro.findViewById(R.id.checkBox1).performClick();
		((EditText) miembro.findViewById(R.id.correoT)).setText("nadie@correo.pe");
		assertEquals(app.getString(R.string.msj28), aceptar(miembro));

		((EditText) miembro.findViewById(R.id.correoT)).setText("titular@correo.pe");
		assertEquals(app.getString(R.string.msj19), aceptar(miembro));
		assertEquals("0", servidor.cuentas.get(ID).datos.get("tipoUser"));

		servidor.detener();
		assertEquals(app.getString(R.string.msj22), aceptar(llenar("Ana", "ana@correo.pe", "a", "a")));
	}

	@Test
	public void muestraYOcultaElCorreoDelTitularYLasContrasenias() {
		registro a = abrir(registro.class);
		View correo = a.findViewById(R.id.correoT);
		assertEquals(View.INVISIBLE, correo.getVisibility());
		a.findViewById(R.id.checkBox1).performClick();
		assertEquals(View.VISIBLE, correo.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.textViewC).getVisibility());
		a.findViewById(R.id.checkBox1).performClick();
		assertEquals(View.INVISIBLE, correo.getVisibility());

		EditText pass = (EditText) a.findViewById(R.id.password1);
		View ojo = a.findViewById(R.id.imageViewPass);
		ojo.performClick();
		assertTrue(ojo.isSelected());
		assertEquals(InputType.TYPE_CLASS_TEXT, pass.getInputType());
		ojo.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
	}

	@Test
	public void terminosYPlanGrupalSeAbrenYCierran() throws Exception {
		registro a = abrir(registro.class);
		menu(a, R.id.terminos);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(terminos.class.getName(), intent.getComponent().getClassName());
		terminos t = abrir(terminos.class, intent);
		menu(t, R.id.action_volver);
		assertTrue(t.isFinishing());

		a.findViewById(R.id.imageButton1).performClick();
		intent = shadowOf(app).getNextStartedActivity();
		assertEquals(grupo.class.getName(), intent.getComponent().getClassName());
		grupo g = abrir(grupo.class, intent);
		menu(g, R.id.action_volver);
		assertTrue(g.isFinishing());
		assertNull(siguiente());
	}
}
