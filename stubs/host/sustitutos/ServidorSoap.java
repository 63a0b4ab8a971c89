/*
 * Sustituto del servidor SOAP del fabricante (…/ws/, …/visualme/ y …/service/server.php),
 * que no se puede tener aquí. La aplicación le llega por el proxy HTTP de la JVM
 * (http.proxyHost=127.0.0.1, http.proxyPort=puerto de este servidor): recibe la URI
 * absoluta y atiende las cinco operaciones que la aplicación llama, con una cuenta
 * por dispositivo, todo calculado de las peticiones.
 * El servicio se paga: toda cuenta queda sin pagar (-1) y nada aquí la marca pagada.
 */
package sustitutos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServidorSoap {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public static class Cuenta {
		public final Map<String, String> datos;
		public final String codigo;
		public boolean pagado;

		public Cuenta(Map<String, String> datos, String codigo) {
			this.datos = datos;
			this.codigo = codigo;
		}
	}

	/** Cuentas por id de dispositivo (mac). */
	public final Map<String, Cuenta> cuentas = new ConcurrentHashMap<String, Cuenta>();
	/** Alertas recibidas: los parámetros de cada servicioActivado. */
	public final List<Map<String, String>> alertas = new CopyOnWriteArrayList<Map<String, String>>();
	/** Correos enviados con el código de acceso. */
	public final List<String> correos = new CopyOnWriteArrayList<String>();

	private final SecureRandom azar = new SecureRandom();
	private final HttpServer servidor;

	public ServidorSoap(int puerto) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", this::atender);
		servidor.start();
	}

	public void detener() {
		servidor.stop(0);
	}

	private void atender(HttpExchange intercambio) throws IOException {
		String respuesta;
		int estado = 200;
		try {
			Element operacion = hijos(DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
					.parse(intercambio.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0)).get(0);
			Map<String, String> parametros = new HashMap<String, String>();
			for (Element p : hijos(operacion))
				parametros.put(p.getLocalName(), p.getTextContent());
			String nombre = operacion.getLocalName();
			String valor = operar(intercambio.getRequestURI().getPath(), nombre, parametros);
			respuesta = "<ns1:" + nombre + "Response xmlns:ns1=\"" + operacion.getNamespaceURI() + "\"><return>"
					+ valor + "</return></ns1:" + nombre + "Response>";
			System.out.println("[servidor SOAP] " + nombre + " " + parametros + " -> " + valor);
		} catch (Exception e) {
			estado = 500;
			respuesta = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + e.getMessage()
					+ "</faultstring></SOAP-ENV:Fault>";
		}
		byte[] cuerpo = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
				+ "\"><SOAP-ENV:Body>" + respuesta + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		intercambio.sendResponseHeaders(estado, cuerpo.length);
		OutputStream salida = intercambio.getResponseBody();
		salida.write(cuerpo);
		salida.close();
	}

	private String operar(String ruta, String operacion, Map<String, String> p) {
		String clave = ruta.replaceAll("^/|/server\\.php$", "") + "/" + operacion;
		switch (clave) {
		case "visualme/registrarUsuario":
			return registrarUsuario(p);
		case "ws/activarCuenta": {
			Cuenta cuenta = cuentas.get(p.get("mac"));
			return cuenta == null ? "-1" : cuenta.codigo.equals(p.get("codigo")) ? "1" : "0";
		}
		case "ws/recuperarCodigoAcceso": {
			Cuenta cuenta = cuentas.get(p.get("mac"));
			if (cuenta == null)
				return "0";
			String correo = "Para: " + cuenta.datos.get("correo") + " - Su código de acceso es " + cuenta.codigo;
			correos.add(correo);
			System.out.println("[servidor SOAP] correo enviado: " + correo);
			return "1";
		}
		case "service/validarServicio": {
			Cuenta cuenta = cuentas.get(p.get("id"));
			return cuenta == null ? "0" : !cuenta.pagado ? "-1" : cuenta.datos.get("numero");
		}
		case "service/servicioActivado": {
			Cuenta cuenta = cuentas.get(p.get("id"));
			if (cuenta == null)
				return "0";
			if (!cuenta.pagado)
				return "-1";
			alertas.add(p);
			return "1";
		}
		default:
			throw new IllegalArgumentException("Operación desconocida: " + clave);
		}
	}

	private synchronized String registrarUsuario(Map<String, String> p) {
		if (cuentas.containsKey(p.get("mac")))
			return "-1";
		boolean titularExiste = false;
		for (Cuenta cuenta : cuentas.values()) {
			if (cuenta.datos.get("correo").equalsIgnoreCase(p.get("correo")))
				return "0";
			titularExiste |= cuenta.datos.get("correo").equalsIgnoreCase(p.get("correoTitular"));
		}
		if ("0".equals(p.get("tipoUser")) && !titularExiste)
			return "-4";
		cuentas.put(p.get("mac"), new Cuenta(p, String.format("%06d", azar.nextInt(1000000))));
		return "1";
	}

	private static List<Element> hijos(Node padre) {
		List<Element> lista = new ArrayList<Element>();
		for (Node hijo = padre.getFirstChild(); hijo != null; hijo = hijo.getNextSibling())
			if (hijo.getNodeType() == Node.ELEMENT_NODE)
				lista.add((Element) hijo);
		return lista;
	}
}
