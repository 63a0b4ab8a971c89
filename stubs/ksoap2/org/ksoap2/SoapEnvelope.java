/*
 * Sustituto de la biblioteca ksoap2 (ningún registro la sirve aquí): solo los
 * miembros que la aplicación usa. Sobre SOAP 1.1: el cuerpo que se envía y el
 * que se recibe.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}
}
