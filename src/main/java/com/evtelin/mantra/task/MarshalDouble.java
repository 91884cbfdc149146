package com.evtelin.mantra.task;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Lets a ksoap2 envelope send and read double values (latitude, longitude) as xsd:double text.
 */
public class MarshalDouble implements Marshal {

    @Override
    public Object readInstance(String text) {
        return Double.parseDouble(text.trim());
    }

    @Override
    public String writeInstance(Object instance) {
        return instance.toString();
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping("http://www.w3.org/2001/XMLSchema", "double", Double.class, this);
    }
}
