/*
 * Stand-in for the SOAP library the app was written against: a request (method and its
 * parameters in order) or a parsed reply element (its child elements in order).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<String>();
    final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** A reply's child element: its text, or "anyType{}" when it is empty. */
    public Object getProperty(int index) {
        // Reply values are plain Strings here; ksoap2 gives SoapPrimitive objects, so only their
        // toString() agrees.
        return values.get(index);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }
}
