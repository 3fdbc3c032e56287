// Stand-in for the ksoap2 library (not served by any registry here), written from this project's callers.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Posts an envelope to one URL over HttpURLConnection and parses the reply into it. */
public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();
        byte[] body = request.toByteArray();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }

        int code = connection.getResponseCode();
        // a fault comes with HTTP 500; its envelope is in the error stream
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if ((code / 100 != 2 && code != 500) || in == null)
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + " from " + url);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
        } finally {
            in.close();
        }

        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(reply.toByteArray()), null);
        try {
            envelope.parse(parser);
        } catch (XmlPullParserException e) {
            if (code == 500) throw new IOException("HTTP 500 " + connection.getResponseMessage() + " from " + url);
            throw e;
        }
    }
}
