// Stands in for the ksoap2 library's org.ksoap2.serialization.Marshal (not served by any registry here).
package org.ksoap2.serialization;

/** Turns values of one type into element text and back; register() adds it to an envelope. */
public interface Marshal {
    Object readInstance(String text);

    String writeInstance(Object instance);

    void register(SoapSerializationEnvelope envelope);
}
