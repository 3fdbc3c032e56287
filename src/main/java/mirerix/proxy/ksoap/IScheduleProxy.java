/*
 * Client-side calls for a remote scheduling service, where each public method becomes one SOAP
 * request and its reply is unpacked into a Java value. Each method follows the same steps. It
 * fills parallel name and value vectors, builds an envelope through the inherited getSoapEnvelope,
 * registers base64 marshalling on that envelope, sends it through the inherited transport_ and
 * reads the result with a type tag that matches its return type. The constructor fixes the
 * endpoint and the type namespace from the host and service name, so every method of one instance
 * talks to the same service. Any failure while sending, reading or casting is rethrown as
 * RemoteException.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

/**
 * Declares no fields of its own, and each call builds a fresh envelope and marshaller, so nothing
 * set up inside one method is reused by the next.
 */
public class IScheduleProxy extends ProxyBase {

    /** Constructor that takes the endpoint of the SOAP service */
    public IScheduleProxy(String host, String service)
    {
        // Both strings are made by plain concatenation. For host "H" and service "Scheduler" the
        // first is "H/Scheduler?WSDL", and the second is the fixed prefix with "Scheduler"
        // appended. A host that already ends in a slash therefore gives a double slash.
        super((host + "/" + service + "?WSDL"), 
              "http://mirerix.com/types/" + service);        
    }
    
    /**
     * Sends the id and schedule name under the operation name stopTask. Nothing is returned, so a
     * normal return means only that the call and the result read finished without an exception.
     */
    public void stopTask(byte[] id, String schedule) throws RemoteException 
    {   
        // params collects the parameter names and paramValues the values, so the two vectors are
        // filled in lockstep and a name and its value sit at the same index.
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);

        // The envelope has to exist before the marshaller is created, because register attaches
        // the marshaller to this envelope.
        SoapEnvelope env = getSoapEnvelope("stopTask", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        // Registration comes before transport_.call because the byte[] id in paramValues is
        // written out when the request is sent, and MarshalBase64 is what lets ksoap2 write byte
        // arrays as base64.
        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	// The result is discarded, but getResult still runs, so anything it throws surfaces as
		  	// RemoteException. In these proxies VOID appears only where the result is ignored,
		  	// INT before an Integer cast, STRING before a String cast and STRING_ARRAY before a
		  	// Vector cast.
		  	env.getResult(SoapEnvelope.VOID);
		    }
        catch (Exception e)
		    {
            // Only the message text carries over, so callers cannot tell a transport failure from
            // a bad result type, and the message may be null.
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Sends four values in the order id, schedule, date, period. The date is passed as the
     * caller's string with no parsing or checking here.
     */
    public void schedulePeriodic(byte[] id, String schedule, String date, int period) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);
        params.addElement("date");
        paramValues.addElement(date);
        params.addElement("period");
        // An int cannot go into a Vector, so it is boxed. The delayed methods do the same for
        // time.
        paramValues.addElement(new Integer(period));

        SoapEnvelope env = getSoapEnvelope("schedulePeriodic", params, paramValues);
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
     * Sends only the id and returns the reply as a String array.
     */
    public String[] getSavedSchedules(byte[] id) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);

        SoapEnvelope env = getSoapEnvelope("getSavedSchedules", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.STRING_ARRAY);
  		 	// A result that is not a Vector fails this cast, and the catch below turns that into
  		 	// RemoteException.
  		 	Vector v =(Vector)o;
		  	
		  	// A null result gives an empty array instead of null. For example, a reply vector of
		  	// three strings gives an array of length 3, and no reply vector gives length 0.
		  	String[] result = new String[(v==null)?0:v.size()];            
		  	// The copy is skipped when there is nothing to copy, which also avoids calling
		  	// copyInto on a null v. An element that is not a String makes copyInto throw, and that
		  	// also ends as RemoteException.
		  	if(result.length>0){v.copyInto(result);}            
		  	return result;
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Same request shape and reply conversion as getSavedSchedules, and only the operation name
     * differs.
     */
    public String[] getActiveSchedules(byte[] id) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);

        SoapEnvelope env = getSoapEnvelope("getActiveSchedules", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.STRING_ARRAY);
  		 	Vector v =(Vector)o;
		  	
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
     * Returns the server's integer as it is, with no mapping to true or false here.
     */
    public int contains(byte[] id, String schedule) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);

        SoapEnvelope env = getSoapEnvelope("contains", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.INT);
		  	// If getResult gives null, unboxing throws NullPointerException, and a non-Integer
		  	// fails the cast. The catch reports either one as RemoteException.
		  	return ((Integer)o).intValue();
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Sends id, schedule and time, with time boxed as an Integer. It has no date parameter, unlike
     * scheduleOnce.
     */
    public void scheduleDelayed(byte[] id, String schedule, int time) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);
        params.addElement("time");
        paramValues.addElement(new Integer(time));

        SoapEnvelope env = getSoapEnvelope("scheduleDelayed", params, paramValues);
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
     * Sends time before period. Both ints are boxed the same way, and the server tells them apart
     * only by their names.
     */
    public void scheduleDelayedPeriodic(byte[] id, String schedule, int time, int period) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);
        params.addElement("time");
        paramValues.addElement(new Integer(time));
        params.addElement("period");
        paramValues.addElement(new Integer(period));

        SoapEnvelope env = getSoapEnvelope("scheduleDelayedPeriodic", params, paramValues);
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
     * The xml argument is added as an ordinary string value, and no parsing or checking happens on
     * this side.
     */
    public void newSchedule(byte[] id, String schedule, String xml) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);
        params.addElement("xml");
        paramValues.addElement(xml);

        SoapEnvelope env = getSoapEnvelope("newSchedule", params, paramValues);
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
     * Sends the same two values as stopTask, but under the operation name deleteSchedule.
     */
    public void deleteSchedule(byte[] id, String schedule) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);

        SoapEnvelope env = getSoapEnvelope("deleteSchedule", params, paramValues);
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
     * Sends id, schedule and date, like schedulePeriodic without the period value.
     */
    public void scheduleOnce(byte[] id, String schedule, String date) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);
        params.addElement("date");
        paramValues.addElement(date);

        SoapEnvelope env = getSoapEnvelope("scheduleOnce", params, paramValues);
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
     * The integer reply is returned unchanged, and a null or non-Integer result ends as
     * RemoteException, as in contains.
     */
    public int isActive(byte[] id, String schedule) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);

        SoapEnvelope env = getSoapEnvelope("isActive", params, paramValues);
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
     * Returns the schedule text sent back by the server.
     */
    public String getSchedule(byte[] id, String schedule) throws RemoteException 
    {   
        Vector params = new Vector();
        Vector paramValues = new Vector();
        
        params.addElement("id");
        paramValues.addElement(id);
        params.addElement("schedule");
        paramValues.addElement(schedule);

        SoapEnvelope env = getSoapEnvelope("getSchedule", params, paramValues);
        MarshalBase64 marshal=new MarshalBase64();

        marshal.register(env);
        
        try {
            transport_.call(null, env);
		  	Object o = env.getResult(SoapEnvelope.STRING);
		  	// A null result is returned as null, while a result of any other type fails the cast
		  	// and becomes RemoteException.
		  	return (String)o;
		    }
        catch (Exception e)
		    {
            throw new RemoteException(e.getMessage());
        }
    }
}
