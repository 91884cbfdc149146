// Stands in for the ksoap2 library's org.ksoap2.serialization.SoapObject (not served by any registry here).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A named element in a namespace with ordered properties (request method or reply body). */
public class SoapObject {
    public final String namespace;
    public final String name;
    public final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            buf.append(info.name).append('=').append(info.value).append("; ");
        }
        return buf.append('}').toString();
    }
}
