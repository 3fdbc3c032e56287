/*
 * Client-side calls for a remote security service, which cover security entries, server
 * certificates, public keys, trust modes and tunnels, each sent as one SOAP request. Each method
 * fills parallel name and value vectors, builds an envelope through the inherited getSoapEnvelope
 * and registers MarshalBase64 so the byte[] id is written as base64. It then sends the envelope
 * through the inherited transport_ and reads the result with a tag matching its return type.
 * String arrays are copied out of a Vector, and int results are unboxed from Integer. Every
 * exception inside the send-and-read block is rethrown as RemoteException carrying only the
 * original message.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

/**
 * Has no fields of its own. Every call creates its own envelope and marshaller, and only what the
 * constructor passed to ProxyBase is shared between calls.
 */
public class ISecurityProxy extends ProxyBase {

    /** Constructor that takes the endpoint of the SOAP service */
    public ISecurityProxy(String host, String service)
    {
        // The endpoint is host, a slash, the service name and "?WSDL". For host "H" and service
        // "Security" this gives "H/Security?WSDL", and the namespace is the fixed prefix with
        // "Security" appended.
        super((host + "/" + service + "?WSDL"), 
              "http://mirerix.com/types/" + service);        
    }
    
    /**
     * Returns the string the server sends for the given security name, passing null through
     * unchanged and turning a non-String result into RemoteException.
     */
    public String getSecurityInfo(byte[] id, String security) throws RemoteException 
    {   
        // Names go into params and the matching values into paramValues at the same index, so each
        // name and value must be added together.
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);

        // The operation name and both vectors go to getSoapEnvelope together, so the vectors must
        // be complete before this call.
        SoapEnvelope env = getSoapEnvelope("getSecurityInfo", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        // Registering before transport_.call is what lets the byte[] id be written as base64 in
        // the request.
        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.STRING);
		  	return (String)o;
		    }
        catch (Exception e)
		    {
            // Only the message survives, so a network failure, a failed cast and a null unboxing
            // all look the same to the caller.
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Sends four strings after the id, in the order security, text, alias. The int reply is
     * returned as it is.
     */
    public int addServerCertificate(byte[] id, String security, String text, String alias) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);
        params.addElement("text");
        paramValues.addElement(text);
        params.addElement("alias");
        paramValues.addElement(alias);

        SoapEnvelope env = getSoapEnvelope("addServerCertificate", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.INT);
		  	// A null result makes unboxing throw NullPointerException, and the catch turns it into
		  	// RemoteException, so this method never returns a default value.
		  	return ((Integer)o).intValue();
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    public void disable(byte[] id, String security) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);

        SoapEnvelope env = getSoapEnvelope("disable", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	// The result is ignored, but getResult still runs so that any exception it raises is
		  	// reported. In these proxies VOID is passed only where nothing is returned.
		  	env.getResult(SoapEnvelope.VOID);
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Sends id and security and returns the server's int unchanged. It differs from startTunnel
     * only in the operation name.
     */
    public int stopTunnel(byte[] id, String security) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);

        SoapEnvelope env = getSoapEnvelope("stopTunnel", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.INT);
		  	return ((Integer)o).intValue();
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Same request and reply handling as stopTunnel, under the operation name startTunnel.
     */
    public int startTunnel(byte[] id, String security) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);

        SoapEnvelope env = getSoapEnvelope("startTunnel", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.INT);
		  	return ((Integer)o).intValue();
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Nothing is returned, so success means the call and result read completed without throwing.
     */
    public void deleteSecurity(byte[] id, String security) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);

        SoapEnvelope env = getSoapEnvelope("deleteSecurity", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	env.getResult(SoapEnvelope.VOID);
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * The alias picks which certificate's key the server returns, and the bytes come back as a
     * byte array.
     */
    public byte[] certGetPublicKey(byte[] id, String security, String alias) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);
        params.addElement("alias");
        paramValues.addElement(alias);

        SoapEnvelope env = getSoapEnvelope("certGetPublicKey", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	// BYTE_ARRAY is used only here, before a byte[] cast. Reading the base64 reply as
		  	// byte[] depends on the MarshalBase64 registration above.
		  	Object o = env.getResult(SoapEnvelope.BYTE_ARRAY);
		  	// A null result is returned as null, and any non-byte[] result fails the cast and
		  	// becomes RemoteException.
		  	return (byte[])o;
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Returns the alias-specific reply as a String array built from the reply Vector.
     */
    public String[] getServerCertificate(byte[] id, String security, String alias) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);
        params.addElement("alias");
        paramValues.addElement(alias);

        SoapEnvelope env = getSoapEnvelope("getServerCertificate", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.STRING_ARRAY);
  		 	// A non-Vector result fails here and is reported as RemoteException.
  		 	Vector v =(Vector)o;
		  	
		  	// No reply vector gives an empty array, not null. A vector of two strings gives a
		  	// length-2 array.
		  	String[] result = new String[(v==null)?0:v.size()];            
		  	// Skipping copyInto for an empty result also avoids dereferencing a null v. A
		  	// non-String element makes copyInto throw, which is caught below.
		  	if(result.length>0){v.copyInto(result);}            
		  	return result;
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * The second value goes out under the name "name", not "security" as in setTrustMode, so the
     * two methods do not share a parameter name.
     */
    public String getTrustMode(byte[] id, String name) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("name");
        paramValues.addElement(name);

        SoapEnvelope env = getSoapEnvelope("getTrustMode", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.STRING);
		  	return (String)o;
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Uses the same Java name and operation name as IScheduleProxy.contains. Which service answers
     * depends only on the host and service given to each proxy's constructor.
     */
    public int contains(byte[] id, String security) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);

        SoapEnvelope env = getSoapEnvelope("contains", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.INT);
		  	return ((Integer)o).intValue();
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * The first string goes out under the name "schedule", not "security", followed by source and
     * target. The int reply is returned unchanged.
     */
    public int setTunnel(byte[] id, String schedule, String source, String target) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);
        params.addElement("source");
        paramValues.addElement(source);
        params.addElement("target");
        paramValues.addElement(target);

        SoapEnvelope env = getSoapEnvelope("setTunnel", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.INT);
		  	return ((Integer)o).intValue();
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Same two values as disable, under the operation name enable, and nothing is returned.
     */
    public void enable(byte[] id, String security) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);

        SoapEnvelope env = getSoapEnvelope("enable", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	env.getResult(SoapEnvelope.VOID);
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Returns the server's integer unchanged, with no translation to a boolean here.
     */
    public int isTunneling(byte[] id, String security) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);

        SoapEnvelope env = getSoapEnvelope("isTunneling", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.INT);
		  	return ((Integer)o).intValue();
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Creates nothing locally. It only sends id and security under newSecurity and waits for the
     * result read to finish.
     */
    public void newSecurity(byte[] id, String security) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);

        SoapEnvelope env = getSoapEnvelope("newSecurity", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	env.getResult(SoapEnvelope.VOID);
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Sends option as a plain string after id and security, with no checking of its value on this
     * side.
     */
    public void setTrustMode(byte[] id, String security, String option) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);
        params.addElement("option");
        paramValues.addElement(option);

        SoapEnvelope env = getSoapEnvelope("setTrustMode", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	env.getResult(SoapEnvelope.VOID);
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Takes only the id, and the String array is built from the reply Vector as in
     * getServerCertificate.
     */
    public String[] getSavedSecurities(byte[] id) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);

        SoapEnvelope env = getSoapEnvelope("getSavedSecurities", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.STRING_ARRAY);
  		 	// A non-Vector result fails this cast and ends as RemoteException through the catch
  		 	// below.
  		 	Vector v =(Vector)o;
		  	
		  	// A null reply gives a length-0 array, so callers always get an array object back on
		  	// success.
		  	String[] result = new String[(v==null)?0:v.size()];            
		  	if(result.length>0){v.copyInto(result);}            
		  	return result;
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Sends eight values with no security name. The name, unit, title, loc, state, country and
     * date strings follow the id in this order and are passed on unchecked.
     */
    public String generateCertificate(byte[] id, String name, String unit, String title, String loc, String state, String country, String date) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("name");
        paramValues.addElement(name);
        params.addElement("unit");
        paramValues.addElement(unit);
        params.addElement("title");
        paramValues.addElement(title);
        params.addElement("loc");
        paramValues.addElement(loc);
        params.addElement("state");
        paramValues.addElement(state);
        params.addElement("country");
        paramValues.addElement(country);
        params.addElement("date");
        paramValues.addElement(date);

        SoapEnvelope env = getSoapEnvelope("generateCertificate", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.STRING);
		  	// A null result is returned as null, and a result of another type becomes
		  	// RemoteException.
		  	return (String)o;
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Takes the same three inputs as getServerCertificate but returns the server's int instead of
     * the certificate strings.
     */
    public int removeServerCertificate(byte[] id, String security, String alias) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("security");
        paramValues.addElement(security);
        params.addElement("alias");
        paramValues.addElement(alias);

        SoapEnvelope env = getSoapEnvelope("removeServerCertificate", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.INT);
		  	// A null or non-Integer result cannot be unboxed here, so it surfaces as
		  	// RemoteException, not as a default number.
		  	return ((Integer)o).intValue();
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
}
