/*
 * Stand-in for the SOAP library the app was written against (no registry serves it): the
 * envelope, holding the request to send (bodyOut) and the parsed reply (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1 as the .NET service speaks it. */
    public static final int VER10 = 100;

    public Object bodyOut;
    public Object bodyIn;

    /**
     * The version is ignored; ksoap2 keeps it to choose the envelope's namespaces.
     */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
