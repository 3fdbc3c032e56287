/*
 * Client-side stubs for a remote SOAP service. Each method packs its arguments into two parallel
 * Vectors, one of part names and one of values, and has the inherited getSoapEnvelope build a
 * request for the operation named by a string literal. It registers kSOAP2's base64 marshaller so
 * the byte[] id can be encoded, sends the envelope through the inherited transport_, and reads the
 * reply as nothing, an int, a String or a String array. No method keeps state between calls,
 * because each builds and discards its own envelope. Any exception raised while sending or reading
 * reaches the caller as a RemoteException that carries only the original message.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

/**
 * Declares no fields of its own, so everything about where requests go comes from the two strings
 * passed to the ProxyBase constructor; getSoapEnvelope and transport_ are inherited from it.
 */
public class IConnectionProxy extends ProxyBase
{
    public IConnectionProxy(String serviceBase, String serviceName)
    {
        // The first string is a WSDL location: serviceBase "B" and serviceName "S" give
        // "B/S?WSDL". The second joins a fixed type prefix with serviceName, so both follow
        // serviceName together. No slash is added or stripped, so a serviceBase ending in "/"
        // gives "B//S?WSDL".
        super(serviceBase + "/" + serviceName + "?WSDL", "http://mirerix.com/types/" + serviceName);
    }


    /**
     * Sends four parts, id, username, key and security, and returns nothing, so the caller learns
     * of success only by the absence of a RemoteException.
     */
    public void attachSecurity(byte[] id, String username, String key, String security)
        throws RemoteException
    {
        // op holds part names and value holds the matching values. Each name is added right before
        // its value, so index i in one always pairs with index i in the other, and adding to only
        // one would shift every later pair.
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        op.addElement("security");
        value.addElement(security);
        // The envelope is built only after every pair is in place, and the string literal, not the
        // Java method name, is what names the operation to getSoapEnvelope.
        SoapEnvelope soapEnvelope = getSoapEnvelope("attachSecurity", op, value);
        // The marshaller is registered on this fresh envelope before the call because the id part
        // is a byte[], which kSOAP2 encodes as base64 through MarshalBase64; each call registers
        // on its own envelope.
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);

        try
        {
            // Sending and reading the reply both sit inside the try, so network, fault and parsing
            // failures all end in the same catch.
            transport_.call(null, soapEnvelope);
            // The result is read and then discarded. An exception from reading it still surfaces
            // as RemoteException. Every method here that returns nothing passes VOID.
            soapEnvelope.getResult(SoapEnvelope.VOID);
        }
        catch(Exception ex)
        {
            // Only the message is kept, so the original exception type and stack trace are
            // dropped, and an exception without a message passes null along as the message.
            throw new RemoteException(ex.getMessage());
        }
    }


    /**
     * Sends id and username and returns the reply as a String array, which is never null when the
     * method returns normally.
     */
    public String[] getKeys(byte[] id, String username)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        SoapEnvelope soapEnvelope = getSoapEnvelope("getKeys", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        // Left unassigned here; the return below compiles because the try either assigns it or the
        // catch throws.
        String soapEnvelopeResponse[];

        try
        {
            transport_.call(null, soapEnvelope);
            // Every array-returning method here passes STRING_ARRAY and casts to Vector; keep the
            // argument and the cast in step.
            Object obj = soapEnvelope.getResult(SoapEnvelope.STRING_ARRAY);
            Vector v = (Vector)obj;
            int sz = 0;
            // A null reply and an empty list both give a zero-length array: null gives sz 0 and
            // String[0], while a three-element Vector gives String[3] filled in the same order.
            if(v == null)
                sz = 0;
            else
                sz = v.size();
            soapEnvelopeResponse = new String[sz];
            // copyInto is skipped when sz is 0. An element that is not a String makes copyInto
            // throw ArrayStoreException, and a reply that is not a Vector fails the cast above;
            // both turn into RemoteException.
            if(sz > 0)
                v.copyInto(soapEnvelopeResponse);
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends id, username and key and returns the String reply unchanged; the text is not parsed
     * here, whatever its content.
     */
    public String getExpiration(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("getExpiration", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        String soapEnvelopeResponse = null;

        try
        {
            transport_.call(null, soapEnvelope);
            // Every String-returning method passes STRING. A null result passes the cast and is
            // returned as null; a non-String result throws ClassCastException inside the try.
            Object obj = soapEnvelope.getResult(SoapEnvelope.STRING);
            soapEnvelopeResponse = (String)obj;
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Uses the same three parts as getExpiration, only under another operation name; the reply is
     * returned as a String and may be null.
     */
    public String getSecurityName(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("getSecurityName", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        String soapEnvelopeResponse = null;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.STRING);
            soapEnvelopeResponse = (String)obj;
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Every int-returning method passes INT and casts to Integer. The int is passed through as
     * received; this class gives it no meaning.
     */
    public int isProtected(byte[] id, String username, String key)
        throws RemoteException
    {
        // Sends id, username and key; the reply is unwrapped as described above.
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("isProtected", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            // A null result makes intValue() throw NullPointerException, and a non-Integer result
            // throws ClassCastException. Both are wrapped below, so a missing reply becomes an
            // exception rather than a 0, and a returned 0 means the service sent 0.
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * The date goes out as a String part exactly as given; no format is checked or converted here.
     * Returns nothing, like attachSecurity.
     */
    public void setExpiration(byte[] id, String username, String key, String date)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        op.addElement("date");
        value.addElement(date);
        SoapEnvelope soapEnvelope = getSoapEnvelope("setExpiration", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);

        try
        {
            transport_.call(null, soapEnvelope);
            soapEnvelope.getResult(SoapEnvelope.VOID);
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
    }


    /**
     * Sends id, username and key and returns the int reply; like every int method here it throws
     * rather than defaulting when the reply is absent.
     */
    public int isExpired(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("isExpired", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends only id and username with no key part, and returns the int reply.
     */
    public int count(byte[] id, String username)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        SoapEnvelope soapEnvelope = getSoapEnvelope("count", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * The widest request in this class, with six parts in the order id, username, key, usernames,
     * password, date. Here usernames is one String, whereas share takes an array and sends it as a
     * Vector. The reply is read as a String.
     */
    public String link(byte[] id, String username, String key, String usernames, String password, String date)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        op.addElement("usernames");
        value.addElement(usernames);
        op.addElement("password");
        value.addElement(password);
        op.addElement("date");
        value.addElement(date);
        SoapEnvelope soapEnvelope = getSoapEnvelope("link", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        String soapEnvelopeResponse = null;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.STRING);
            soapEnvelopeResponse = (String)obj;
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends id, username and key and returns the int reply as received.
     */
    public int isLink(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("isLink", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends xml where most methods send key, so the parts are id, username and xml; the xml string
     * is passed on as-is, without parsing or checks.
     */
    public int contains(byte[] id, String username, String xml)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("xml");
        value.addElement(xml);
        SoapEnvelope soapEnvelope = getSoapEnvelope("contains", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Unlike every other method here, this one names its second part "user" rather than
     * "username".
     */
    public int isReadOnly(byte[] id, String user, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        // This literal is the part name put in the request; changing it to match the other methods
        // would change what the service receives.
        op.addElement("user");
        value.addElement(user);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("isReadOnly", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Returns the service's int reply even though it is named like a setter; setReadOnly and
     * setWriteOnly follow the same pattern.
     */
    public int setReadWrite(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("setReadWrite", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends four parts, id, username, key and xml, and returns the int reply; replace sends
     * exactly the same parts under a different operation literal.
     */
    public int add(byte[] id, String username, String key, String xml)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        op.addElement("xml");
        value.addElement(xml);
        SoapEnvelope soapEnvelope = getSoapEnvelope("add", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends id, username, key and a single usernames String, the first four parts of link, and
     * returns nothing.
     */
    public void unlink(byte[] id, String username, String key, String usernames)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        op.addElement("usernames");
        value.addElement(usernames);
        SoapEnvelope soapEnvelope = getSoapEnvelope("unlink", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);

        try
        {
            transport_.call(null, soapEnvelope);
            soapEnvelope.getResult(SoapEnvelope.VOID);
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
    }


    /**
     * Sends id, username, key and password and returns the reply as a String; protect sends the
     * same four parts but reads an int.
     */
    public String getProtected(byte[] id, String username, String key, String password)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        op.addElement("password");
        value.addElement(password);
        SoapEnvelope soapEnvelope = getSoapEnvelope("getProtected", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        String soapEnvelopeResponse = null;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.STRING);
            soapEnvelopeResponse = (String)obj;
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends id, username and key and returns the int reply, with the same null and type handling
     * as isProtected.
     */
    public int isWriteOnly(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("isWriteOnly", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Same three parts and int handling as isWriteOnly, under its own operation literal.
     */
    public int hasEntry(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("hasEntry", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Same four parts as getProtected, but the reply is read as an int instead of a String.
     */
    public int protect(byte[] id, String username, String key, String password)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        op.addElement("password");
        value.addElement(password);
        SoapEnvelope soapEnvelope = getSoapEnvelope("protect", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends id and username like getKeys and converts the reply the same way, so a null or empty
     * list gives a zero-length array.
     */
    public String[] getConnections(byte[] id, String username)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        SoapEnvelope soapEnvelope = getSoapEnvelope("getConnections", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        String soapEnvelopeResponse[];

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.STRING_ARRAY);
            Vector v = (Vector)obj;
            int sz = 0;
            if(v == null)
                sz = 0;
            else
                sz = v.size();
            soapEnvelopeResponse = new String[sz];
            if(sz > 0)
                v.copyInto(soapEnvelopeResponse);
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * The only method here that sends a list and a number: after id, username and key, usernames
     * goes out as a Vector part and flag as an Integer part.
     */
    public int share(byte[] id, String username, String key, String usernames[], int flag)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        op.addElement("usernames");
        // usernames must not be null. Its length is read before the try, so a null array throws
        // NullPointerException straight to the caller instead of a RemoteException.
        int sz = usernames.length;
        // The array is copied into a new Vector in index order, so a request built from an empty
        // array carries an empty Vector.
        Vector v = new Vector();
        for(int ii = 0; ii < sz; ii++)
            v.addElement(usernames[ii]);

        value.addElement(v);
        op.addElement("flag");
        // flag is boxed because the value vector holds objects.
        value.addElement(new Integer(flag));
        SoapEnvelope soapEnvelope = getSoapEnvelope("share", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends id, username and key and returns the String reply without conversion.
     */
    public String getLink(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("getLink", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        String soapEnvelopeResponse = null;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.STRING);
            soapEnvelopeResponse = (String)obj;
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Same request shape as getLink under the operation literal "get"; a null reply is returned as
     * null.
     */
    public String get(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("get", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        String soapEnvelopeResponse = null;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.STRING);
            soapEnvelopeResponse = (String)obj;
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Identical parts to add (id, username, key, xml), so only the operation literal tells the two
     * requests apart, and swapping the literals would swap their effects.
     */
    public int replace(byte[] id, String username, String key, String xml)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        op.addElement("xml");
        value.addElement(xml);
        SoapEnvelope soapEnvelope = getSoapEnvelope("replace", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends id, username and key and returns the int reply.
     */
    public int setReadOnly(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("setReadOnly", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Same parts and int handling as setReadOnly and setReadWrite; only the operation literal
     * differs.
     */
    public int setWriteOnly(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("setWriteOnly", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    /**
     * Sends id, username and key and returns the int reply, failing with RemoteException when the
     * reply is null or not an Integer.
     */
    public int remove(byte[] id, String username, String key)
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("id");
        value.addElement(id);
        op.addElement("username");
        value.addElement(username);
        op.addElement("key");
        value.addElement(key);
        SoapEnvelope soapEnvelope = getSoapEnvelope("remove", op, value);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        int soapEnvelopeResponse = 0;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }
}
