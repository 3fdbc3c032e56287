// Stand-in for the ksoap2 library (not served by any registry here), written from this project's callers.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlSerializer;

/** Writes bodyOut (a SoapObject) as one child element per property, and reads the response. */
public abstract class SoapSerializationEnvelope extends SoapEnvelope {
    /** set by MarshalBase64.register: byte[] values are sent as base64 */
    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first child of the response element (or null); throws the fault if the reply was one. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0)
            return ((SoapObject) bodyIn).getProperty(0);
        return null;
    }

    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut == null) return;
        if (!(bodyOut instanceof SoapObject)) throw new IOException("cannot write body " + bodyOut.getClass().getName());
        SoapObject object = (SoapObject) bodyOut;
        writer.startTag(object.namespace, object.name);
        for (int i = 0; i < object.getPropertyCount(); i++) writeValue(writer, object.names.get(i), object.getProperty(i));
        writer.endTag(object.namespace, object.name);
    }

    private void writeValue(XmlSerializer writer, String name, Object value) throws IOException {
        if (value instanceof Vector || value instanceof Object[]) {
            Object[] items = value instanceof Vector ? ((Vector<?>) value).toArray() : (Object[]) value;
            for (Object item : items) writeValue(writer, name, item);
            return;
        }
        String type, text;
        if (value == null) { type = null; text = null; }
        else if (value instanceof String) { type = "string"; text = (String) value; }
        else if (value instanceof Integer) { type = "int"; text = value.toString(); }
        else if (value instanceof Long) { type = "long"; text = value.toString(); }
        else if (value instanceof byte[] && base64) { type = "base64Binary"; text = Base64.encode((byte[]) value); }
        else throw new IOException("cannot serialize " + name + " of " + value.getClass().getName()
                + (value instanceof byte[] ? " (MarshalBase64 not registered)" : ""));
        writer.startTag("", name);
        if (value == null) writer.attribute(xsi, "nil", "true");
        else {
            writer.attribute(xsi, "type", writer.getPrefix(xsd, true) + ":" + type);
            writer.text(text);
        }
        writer.endTag("", name);
    }
}
