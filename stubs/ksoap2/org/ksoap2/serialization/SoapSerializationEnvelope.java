/*
 * Sustituto de ksoap2: sobre SOAP 1.1 cuya respuesta es el primer valor del cuerpo recibido.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public Object getResponse() {
		return ((SoapObject) bodyIn).getProperty(0);
	}
}
