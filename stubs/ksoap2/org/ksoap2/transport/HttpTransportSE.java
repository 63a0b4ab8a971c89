/*
 * Sustituto de ksoap2: envía el sobre SOAP 1.1 por HTTP POST (HttpURLConnection)
 * con la cabecera SOAPAction y deja el cuerpo de la respuesta en bodyIn.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;
	public boolean debug;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] peticion = sobre((SoapObject) envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		conexion.setDoOutput(true);
		conexion.setRequestMethod("POST");
		conexion.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conexion.setRequestProperty("SOAPAction", soapAction);
		OutputStream salida = conexion.getOutputStream();
		salida.write(peticion);
		salida.close();

		int codigo = conexion.getResponseCode();
		InputStream entrada = codigo < 400 ? conexion.getInputStream() : conexion.getErrorStream();
		if (entrada == null)
			throw new IOException("HTTP " + codigo);
		ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = entrada.read(buffer)) > 0; )
			respuesta.write(buffer, 0, n);
		entrada.close();
		if (debug)
			responseDump = respuesta.toString("UTF-8");
		envelope.bodyIn = cuerpo(respuesta.toByteArray());
	}

	private static String sobre(SoapObject operacion) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body><n0:")
				.append(operacion.getName()).append(" xmlns:n0=\"").append(escapar(operacion.getNamespace())).append("\">");
		for (int i = 0; i < operacion.getPropertyCount(); i++) {
			Object valor = operacion.getProperty(i);
			xml.append('<').append(operacion.getPropertyName(i)).append('>')
					.append(valor == null ? "" : escapar(valor.toString()))
					.append("</").append(operacion.getPropertyName(i)).append('>');
		}
		return xml.append("</n0:").append(operacion.getName()).append("></v:Body></v:Envelope>").toString();
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** El primer elemento del Body, con el texto de cada hijo como propiedad. */
	private static SoapObject cuerpo(byte[] xml) throws IOException {
		Document documento;
		try {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			documento = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new IOException("Respuesta SOAP ilegible", e);
		}
		Node body = documento.getElementsByTagNameNS(ENV, "Body").item(0);
		List<Element> contenido = body == null ? new ArrayList<Element>() : elementos(body);
		if (contenido.isEmpty())
			throw new IOException("Respuesta SOAP sin cuerpo");
		Element respuesta = contenido.get(0);
		if ("Fault".equals(respuesta.getLocalName()) && ENV.equals(respuesta.getNamespaceURI()))
			throw new IOException("SOAP Fault: " + respuesta.getTextContent().trim());
		SoapObject objeto = new SoapObject(respuesta.getNamespaceURI(), respuesta.getLocalName());
		for (Element hijo : elementos(respuesta))
			objeto.addProperty(hijo.getLocalName(), hijo.getTextContent());
		return objeto;
	}

	private static List<Element> elementos(Node padre) {
		List<Element> lista = new ArrayList<Element>();
		for (Node hijo = padre.getFirstChild(); hijo != null; hijo = hijo.getNextSibling())
			if (hijo.getNodeType() == Node.ELEMENT_NODE)
				lista.add((Element) hijo);
		return lista;
	}
}
