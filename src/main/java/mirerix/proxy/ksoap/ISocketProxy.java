/*
 * Client stubs that call a remote SOAP service, one operation per method, over the HTTP transport
 * set up in ProxyBase. Each method puts its argument names and values into two parallel vectors,
 * has getSoapEnvelope build the request body from them, and registers base64 marshalling so byte
 * arrays can travel. It then sends the envelope through transport_ and converts the returned
 * result to a Java type. Every method sends the byte[] id first. Any exception thrown while
 * sending, reading or converting the result is rethrown as RemoteException carrying only the
 * original message.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

public class ISocketProxy extends ProxyBase {
    /**
     * Builds the WSDL address by joining serviceBase and serviceName with a slash and appending
     * "?WSDL", so base "b" and name "S" give "b/S?WSDL". The request namespace is the fixed types
     * prefix followed by serviceName. Nothing is trimmed, so a serviceBase ending in "/" produces
     * a double slash.
     */
    public ISocketProxy(String serviceBase, String serviceName) {
        super(serviceBase + "/" + serviceName + "?WSDL",
              "http://mirerix.com/types/" + serviceName);
    }

    /**
     * Sends only the id and returns the STRING_ARRAY result copied into a String[].
     */
    public String[] getServerNames(byte[] id) throws RemoteException {
        // names and values are parallel lists that getSoapEnvelope pairs by index. Each addElement
        // on one must be matched on the other in the same order, and that order is also the order
        // the arguments appear in the request.
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);

        final SoapEnvelope soap = getSoapEnvelope("getServerNames", names, values);
        // Registering MarshalBase64 on this envelope lets byte[] values such as id be written and
        // read as base64. It is repeated in every method because each call builds a fresh
        // envelope.
        new MarshalBase64().register(soap);

        try {
            // The call is given a null SOAP action; the operation to run is named by the body
            // element that getSoapEnvelope created.
            transport_.call(null, soap);
            // The argument to getResult pairs with the cast below. Across this class, STRING_ARRAY
            // goes with a Vector of strings, INT with an Integer, BYTE_ARRAY with a byte[], STRING
            // with a String and INT_ARRAY with a Vector of integers. VOID goes with a result that
            // is discarded. Keep the argument and
            // the cast in step when a return type changes.
            Object response = soap.getResult(SoapEnvelope.STRING_ARRAY);
            final Vector vector = (Vector) response;
            // A null result is treated as an empty list rather than an error and gives a
            // zero-length array. A vector of three names gives a String[3] in the same order.
            final int length = (vector == null) ? 0 : vector.size();
            final String r[] = new String[length];
            if (length > 0) {
                // copyInto needs every element to be a String. Any other element type throws
                // ArrayStoreException, which the catch below reports as RemoteException.
                vector.copyInto(r);
            }

            return r;
        }
        catch (Exception e) {
            // Exceptions from the call, the result lookup, the cast or the copy all end here. Only
            // the message is kept, so no cause is attached, and the message may be null.
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Same flow and result conversion as getServerNames, with name sent after id.
     */
    public String[] connectedClients(byte[] id, String name) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);

        final SoapEnvelope soap = getSoapEnvelope("connectedClients", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.STRING_ARRAY);
            final Vector vector = (Vector) response;
            final int length = (vector == null) ? 0 : vector.size();
            final String r[] = new String[length];
            if (length > 0) {
                vector.copyInto(r);
            }

            return r;
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends five arguments in the order id, name, alias, key, time. Nothing is returned, so the
     * caller learns of a problem only through RemoteException.
     */
    public void setTimeout(byte[] id, String name, String alias, String key, int time) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("key");
        values.addElement(key);
        names.addElement("time");
        // The int is boxed into an Integer because Vector holds only objects; getSoapEnvelope then
        // adds it like any other value.
        values.addElement(new Integer(time));

        final SoapEnvelope soap = getSoapEnvelope("setTimeout", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            // The value of the VOID lookup is dropped; its only effect here is that an exception
            // it throws reaches the catch.
            soap.getResult(SoapEnvelope.VOID);
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * The argument order differs from setTimeout: time goes between name and alias here, and the
     * request carries the arguments in exactly this order.
     */
    public int connect(byte[] id, String name, int time, String alias, String key) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("time");
        values.addElement(new Integer(time));
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("key");
        values.addElement(key);

        final SoapEnvelope soap = getSoapEnvelope("connect", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            // A null result makes the unboxing throw NullPointerException, and a non-Integer
            // result throws ClassCastException. Both become RemoteException rather than a default
            // value.
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends id and name and returns the INT result, unboxed as in connect.
     */
    public int getExpiration(byte[] id, String name) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);

        final SoapEnvelope soap = getSoapEnvelope("getExpiration", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * A two-argument call with no return value; its result is handled as in setTimeout.
     */
    public void stopServer(byte[] id, String name) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);

        final SoapEnvelope soap = getSoapEnvelope("stopServer", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            soap.getResult(SoapEnvelope.VOID);
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Two ints, number and time, are boxed separately and sent in the order id, number, name,
     * time, option. The INT result is unboxed as in connect.
     */
    public int startServer(byte[] id, int number, String name, int time, String option) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("number");
        values.addElement(new Integer(number));
        names.addElement("name");
        values.addElement(name);
        names.addElement("time");
        values.addElement(new Integer(time));
        names.addElement("option");
        values.addElement(option);

        final SoapEnvelope soap = getSoapEnvelope("startServer", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Returns the BYTE_ARRAY result directly. A null result comes back as null, because only the
     * string-list and int-list methods turn null into an empty array.
     */
    public byte[] readData(byte[] id, String name, String alias, String key, int time) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("key");
        values.addElement(key);
        names.addElement("time");
        values.addElement(new Integer(time));

        final SoapEnvelope soap = getSoapEnvelope("readData", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.BYTE_ARRAY);
            // A result that is not a byte[] fails this cast with ClassCastException, which is
            // reported as RemoteException.
            return (byte[]) response;
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * data is the last argument and is a byte[]. With MarshalBase64 registered it is sent
     * base64-encoded, like id. Returns the INT result, unboxed as in connect.
     */
    public int setResponse(byte[] id, String name, String alias, String type, byte[] data) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("type");
        values.addElement(type);
        names.addElement("data");
        values.addElement(data);

        final SoapEnvelope soap = getSoapEnvelope("setResponse", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Converts the INT_ARRAY result to int[] in two steps: copyInto fills an Integer[], and then
     * each element is unboxed.
     */
    public int[] getPortRange(byte[] id) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);

        final SoapEnvelope soap = getSoapEnvelope("getPortRange", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT_ARRAY);
            final java.util.Vector vector = (java.util.Vector) response;
            // A null result yields an empty int[]. A vector holding 8000 and 8099 gives {8000,
            // 8099}. Any number of values is passed through unchanged.
            final int length = (vector == null) ? 0 : vector.size();
            final Integer r[] = new Integer[length];
            if (length > 0) {
                vector.copyInto(r);
            }

            final int rr[] = new int[length];
            for (int i = 0; i < length; ++i) {
                // A null element makes intValue throw NullPointerException, which is reported as
                // RemoteException.
                rr[i] = r[i].intValue();
            }

            return rr;
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Returns the INT answer as received. No mapping to boolean is done here, so callers must
     * interpret the number.
     */
    public int isServerRunning(byte[] id, String name) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);

        final SoapEnvelope soap = getSoapEnvelope("isServerRunning", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * id is the only argument; the INT result is unboxed as in connect.
     */
    public int getAvailablePort(byte[] id) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);

        final SoapEnvelope soap = getSoapEnvelope("getAvailablePort", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Uses the same argument list and order as setTimeout and readData: id, name, alias, key,
     * time. The VOID result is handled as in setTimeout.
     */
    public void closeRead(byte[] id, String name, String alias, String key, int time) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("key");
        values.addElement(key);
        names.addElement("time");
        values.addElement(new Integer(time));

        final SoapEnvelope soap = getSoapEnvelope("closeRead", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            soap.getResult(SoapEnvelope.VOID);
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * period is boxed to Integer and sent third. Returns the INT result.
     */
    public int renewLease(byte[] id, String name, int period) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("period");
        values.addElement(new Integer(period));

        final SoapEnvelope soap = getSoapEnvelope("renewLease", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Six string arguments follow id, in the order source, alias1, route1, target, alias2, route2.
     * Swapping any pair of addElement calls would send values under the wrong names, and nothing
     * on this side would raise an error.
     */
    public void setRoute(byte[] id, String source, String alias1, String route1, String target, String alias2, String route2) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("source");
        values.addElement(source);
        names.addElement("alias1");
        values.addElement(alias1);
        names.addElement("route1");
        values.addElement(route1);
        names.addElement("target");
        values.addElement(target);
        names.addElement("alias2");
        values.addElement(alias2);
        names.addElement("route2");
        values.addElement(route2);

        final SoapEnvelope soap = getSoapEnvelope("setRoute", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            soap.getResult(SoapEnvelope.VOID);
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Uses the same arguments and order as closeRead; the VOID result is handled as in setTimeout.
     */
    public void closeWrite(byte[] id, String name, String alias, String key, int time) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("key");
        values.addElement(key);
        names.addElement("time");
        values.addElement(new Integer(time));

        final SoapEnvelope soap = getSoapEnvelope("closeWrite", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            soap.getResult(SoapEnvelope.VOID);
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * The string-list result is converted as in getServerNames, so a null result gives an empty
     * array.
     */
    public String[] getRoute(byte[] id, String name, String alias, String key) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("key");
        values.addElement(key);

        final SoapEnvelope soap = getSoapEnvelope("getRoute", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.STRING_ARRAY);
            final Vector vector = (Vector) response;
            final int length = (vector == null) ? 0 : vector.size();
            final String r[] = new String[length];
            if (length > 0) {
                vector.copyInto(r);
            }

            return r;
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Ends with type and option rather than key and time. The BYTE_ARRAY result is returned as in
     * readData, with null passed through.
     */
    public byte[] getRequest(byte[] id, String name, String alias, String type, String option) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("type");
        values.addElement(type);
        names.addElement("option");
        values.addElement(option);

        final SoapEnvelope soap = getSoapEnvelope("getRequest", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.BYTE_ARRAY);
            return (byte[]) response;
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends id and name; the INT result is unboxed as in connect.
     */
    public int getConnectLimit(byte[] id, String name) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);

        final SoapEnvelope soap = getSoapEnvelope("getConnectLimit", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * data goes last and is sent base64-encoded through the registered MarshalBase64. No value is
     * returned, and failures surface only as RemoteException.
     */
    public void writeData(byte[] id, String name, String alias, String key, byte[] data) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("key");
        values.addElement(key);
        names.addElement("data");
        values.addElement(data);

        final SoapEnvelope soap = getSoapEnvelope("writeData", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            soap.getResult(SoapEnvelope.VOID);
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends id and name; the INT result is unboxed as in connect.
     */
    public int getTimeout(byte[] id, String name) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);

        final SoapEnvelope soap = getSoapEnvelope("getTimeout", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * The single STRING result is cast to String. Null passes through as null, and a non-String
     * result throws ClassCastException, which is reported as RemoteException.
     */
    public String getClientInfo(byte[] id, String name, String alias, String key) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("key");
        values.addElement(key);

        final SoapEnvelope soap = getSoapEnvelope("getClientInfo", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.STRING);
            return (String) response;
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * unit is boxed and sent third. No value is returned.
     */
    public void setConnectLimit(byte[] id, String name, int unit) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("unit");
        values.addElement(new Integer(unit));

        final SoapEnvelope soap = getSoapEnvelope("setConnectLimit", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            soap.getResult(SoapEnvelope.VOID);
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Returns the raw INT answer, as isServerRunning does, and leaves its meaning to the caller.
     */
    public int isConnected(byte[] id, String name, String alias, String key) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("key");
        values.addElement(key);

        final SoapEnvelope soap = getSoapEnvelope("isConnected", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends the same four arguments as isConnected; the INT result is unboxed as in connect.
     */
    public int disconnect(byte[] id, String name, String alias, String key) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);
        names.addElement("key");
        values.addElement(key);

        final SoapEnvelope soap = getSoapEnvelope("disconnect", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends id and name; the INT result is unboxed as in connect.
     */
    public int connectedClientCount(byte[] id, String name) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);

        final SoapEnvelope soap = getSoapEnvelope("connectedClientCount", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.INT);
            return ((Integer) response).intValue();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * alias follows id and name. The result is converted as in getServerNames, so a null result
     * gives an empty array.
     */
    public String[] getChannels(byte[] id, String name, String alias) throws RemoteException {
        final Vector names = new Vector();
        final Vector values = new Vector();
        names.addElement("id");
        values.addElement(id);
        names.addElement("name");
        values.addElement(name);
        names.addElement("alias");
        values.addElement(alias);

        final SoapEnvelope soap = getSoapEnvelope("getChannels", names, values);
        new MarshalBase64().register(soap);

        try {
            transport_.call(null, soap);
            Object response = soap.getResult(SoapEnvelope.STRING_ARRAY);
            final Vector vector = (Vector) response;
            final int length = (vector == null) ? 0 : vector.size();
            final String r[] = new String[length];
            if (length > 0) {
                vector.copyInto(r);
            }

            return r;
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
