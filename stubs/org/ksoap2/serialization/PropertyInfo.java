// Stands in for the ksoap2 library's org.ksoap2.serialization.PropertyInfo (not served by any registry here).
package org.ksoap2.serialization;

/** One named request parameter. */
public class PropertyInfo {
    public String name;
    public Object value;
    public Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
