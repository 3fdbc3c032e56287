// Stand-in for the ksoap2 library (not served by any registry here), written from this project's callers.
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** A SOAP 1.1 envelope: writes the request, parses the reply into bodyIn. */
public abstract class SoapEnvelope {
    public Object bodyIn;
    public Object bodyOut;
    /** "" writes no encodingStyle attribute (literal). */
    public String encodingStyle = "";
    public String env = "http://schemas.xmlsoap.org/soap/envelope/";
    public String enc = "http://schemas.xmlsoap.org/soap/encoding/";
    public String xsi = "http://www.w3.org/2001/XMLSchema-instance";
    public String xsd = "http://www.w3.org/2001/XMLSchema";

    public SoapEnvelope(int version) {
        if (version != 110) throw new IllegalArgumentException("only SOAP 1.1 (110) is supported: " + version);
    }

    /** Writes the whole envelope; the project's own envelope (mirerix.proxy.ksoap.SoapEnvelope) gives it. */
    public abstract void write(XmlSerializer writer) throws IOException;

    /** No header entries are sent. */
    public void writeHeader(XmlSerializer writer) throws IOException {
    }

    /** The base envelope has no body content; SoapSerializationEnvelope writes bodyOut. */
    public void writeBody(XmlSerializer writer) throws IOException {
    }

    /** Reads Envelope, skips any Header, and hands the Body to parseBody. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (env.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parseBody(parser);
        // a fault is left on its end tag (see parseBody), unless a subclass already stepped past it
        if (parser.getEventType() == XmlPullParser.END_TAG && "Fault".equals(parser.getName())) parser.nextTag();
        parser.require(XmlPullParser.END_TAG, env, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, env, "Envelope");
    }

    /**
     * Called on the Body start tag. A soap:Fault becomes a SoapFault in bodyIn and the parser stays on
     * the Fault end tag; any other first child becomes a SoapObject (its children SoapPrimitive, or
     * SoapObject when they have child elements) and the parser ends on the Body end tag.
     */
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        if (parser.nextTag() == XmlPullParser.END_TAG) return;
        if (env.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
            return;
        }
        bodyIn = read(parser, true);
        while (parser.nextTag() == XmlPullParser.START_TAG) skip(parser);
    }

    private Object read(XmlPullParser parser, boolean container) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace(), name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(xsi, "nil"));
        SoapObject object = container ? new SoapObject(ns, name) : null;
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) object = new SoapObject(ns, name);
                String child = parser.getName();
                object.addProperty(child, read(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in " + name, parser, null);
            }
        }
        if (object != null) return object;
        return nil ? null : new SoapPrimitive(text.toString());
    }

    /** Skips the element whose start tag is current; ends on its end tag. */
    static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, null);
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end of document", parser, null);
        }
    }
}
