// Stands in for the ksoap2 library's org.ksoap2.SoapEnvelope (not served by any registry here).
package org.ksoap2;

/** A SOAP 1.1 envelope: bodyOut is the request body, bodyIn the parsed reply (or a SoapFault). */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("only SOAP 1.1 (VER11) is supported: " + version);
        }
    }
}
