// Stand-in for the ksoap2 library (not served by any registry here), written from this project's callers.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** An element with named properties, kept in the order added. */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** Fills info.name; the Hashtable is not used. */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.name = names.get(index);
    }
}
