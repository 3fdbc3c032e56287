// Stand-in for the ksoap2 library (not served by any registry here), written from this project's callers.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A soap:Fault reply; its message is the faultstring. */
public class SoapFault extends IOException {
    public String faultstring;

    public SoapFault() {
    }

    public String getMessage() {
        return faultstring;
    }

    /** Called on the Fault start tag; reads faultstring and ends on the Fault end tag. */
    void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("faultstring".equals(parser.getName())) faultstring = parser.nextText();
            else SoapEnvelope.skip(parser);
        }
    }
}
