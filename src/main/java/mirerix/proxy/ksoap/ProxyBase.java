/*
 * Shared base for the SOAP proxies: the constructor fixes one HTTP transport and the request
 * namespace. getSoapEnvelope turns parallel name and value vectors into an envelope whose body is
 * a single operation element.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

public abstract class ProxyBase {
    protected ProxyBase(String wsdlUrl, String namespace) {
        namespace_ = namespace;
        transport_ = new HttpTransportSE(wsdlUrl);
    }

    public SoapEnvelope getSoapEnvelope(final String methodName,
                                        final Vector keys,
                                        final Vector values) {
        final SoapEnvelope soap = new SoapEnvelope(110);
        soap.encodingStyle = encoding_;
        final SoapObject so = new SoapObject(namespace_, methodName);
        // Only keys.size() drives the loop, so values needs at least as many entries; extra values
        // are ignored.
        final int length = keys.size();

        for (int i = 0; i < length; ++i) {
            final Object value = values.elementAt(i);

            // Without an encoding style, a vector value becomes one repeated property per element
            if (value instanceof Vector && encoding_.equals("")) {
                final Vector vector = (Vector)value;
                for (int j = 0; j < vector.size(); ++j) {
                    so.addProperty((String)keys.elementAt(i), vector.elementAt(j));
                }
            }
            else {
                so.addProperty((String)keys.elementAt(i), value);
            }
        }

        // bodyOut holds the request that transport_.call sends.
        soap.bodyOut = so;
        return soap;
    }

    protected HttpTransportSE transport_;

    private String namespace_;
    /**
     * Never reassigned here, so it stays empty.
     */
    private String encoding_ = "";
}
