/*
 * Client stub for the report service, built the same way as IQueryProxy. Each method packs id and
 * its other arguments into parallel name and value vectors, asks ProxyBase for an envelope,
 * registers base64 marshalling for byte[] values, sends through transport_ and casts the value
 * from getResult. newReport and getReport return byte[], getReportNames turns a Vector result into
 * a String array, and the remaining methods return int, String or nothing. Exceptions from the
 * send onward are rethrown as RemoteException carrying only their message.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

/**
 * Declares no fields; transport_ and getSoapEnvelope come from ProxyBase, so any state between
 * calls lives there and not in this class.
 */
public class IReportProxy extends ProxyBase
{
	/**
	 * Same endpoint derivation as IQueryProxy: serviceName "Report" under serviceBase "base" gives
	 * "base/Report?WSDL", and the namespace is the fixed types prefix followed by "Report".
	 */
	public IReportProxy(String serviceBase,String serviceName)
	{
		super(serviceBase + "/" + serviceName + "?WSDL","http://mirerix.com/types/" + serviceName);
	}

	/**
	 * Sends type as a String and returns the service's int answer; a null result fails on unboxing
	 * and becomes RemoteException.
	 */
	public int generateReport(byte[] id,String type) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("type");
		value.addElement(type);

		SoapEnvelope env = getSoapEnvelope("generateReport",param,value);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(env);

		try 
		{
			transport_.call(null,env);
			Object ret = env.getResult(SoapEnvelope.INT);
			return ((Integer)ret);
		} 
		catch (Exception e)
		{
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * option is a String here, and the Vector result is converted to an array the same way as in
	 * the query proxy.
	 */
	public String[] getReportNames(byte[] id,String option) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("option");
		value.addElement(option);

		SoapEnvelope env = getSoapEnvelope("getReportNames",param,value);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(env);

		try
		{
			transport_.call(null,env);
			Object ret = env.getResult(SoapEnvelope.STRING_ARRAY);

			Vector<?> valueList = (Vector<?>)ret;
			// A null result yields an empty array rather than null; a Vector of two names gives an
			// array of length 2.
			String retVector[] = new String[valueList == null ? 0 : valueList.size()];
			// Copying is skipped when the array is empty, so a null valueList is never
			// dereferenced. An element that is not a String throws ArrayStoreException, which ends
			// as RemoteException.
			if (retVector.length > 0) valueList.copyInto(retVector);

			return (retVector);
		}
		catch (Exception e)
		{
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Reads an int for id alone, the same shape as hasInstance.
	 */
	public int getCount(byte[] id) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		SoapEnvelope env = getSoapEnvelope("getCount",param,value);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(env);

		try
		{
			transport_.call(null,env);
			Object ret = env.getResult(SoapEnvelope.INT);
			return ((Integer)ret);
		}
		catch (Exception e) 
		{
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Sends text with id and returns nothing. setReportTitle has the same parameters and differs
	 * only in the operation name.
	 */
	public void setReportData(byte[] id,String text) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

    	param.addElement("text");
    	value.addElement(text);
    	
        SoapEnvelope env = getSoapEnvelope("setReportData",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
    	try
    	{
    		transport_.call(null,env);
        	env.getResult(SoapEnvelope.VOID);
    	}
    	catch (Exception e) 
        {
            throw new RemoteException(e.getMessage());
        }
	}
	
	/**
	 * Sends only id and discards the result; nothing here blocks later calls with the same id.
	 */
	public void closeReport(byte[] id) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

        SoapEnvelope env = getSoapEnvelope("closeReport",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
    	try
    	{
    		transport_.call(null,env);
        	env.getResult(SoapEnvelope.VOID);
    	}
    	catch (Exception e) 
        {
            throw new RemoteException(e.getMessage());
        }
	}

	/**
	 * Returns an int rather than a boolean, so the caller must interpret the value; a null result
	 * fails on unboxing.
	 */
	public int hasReport(byte[] id,String name) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

    	param.addElement("name");
    	value.addElement(name);
    	
        SoapEnvelope env = getSoapEnvelope("hasReport",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
    	try
    	{
    		transport_.call(null,env);
    		Object ret = env.getResult(SoapEnvelope.INT);
    		return ((Integer)ret);
    	}
    	catch (Exception e) 
        {
            throw new RemoteException(e.getMessage());
        }
	}

	/**
	 * Sets the type for id as a whole, while getReportType takes a report name and reads a type
	 * back.
	 */
	public void setReportType(byte[] id,String type) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

    	param.addElement("type");
    	value.addElement(type);
    	
        SoapEnvelope env = getSoapEnvelope("setReportType",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
    	try
    	{
    		transport_.call(null,env);
        	env.getResult(SoapEnvelope.VOID);
    	}
    	catch (Exception e) 
        {
            throw new RemoteException(e.getMessage());
        }
	}

	/**
	 * Sends id and name and returns the service's bytes; a null result comes back as null because
	 * the byte[] cast accepts it.
	 */
	public byte[] newReport(byte[] id,String name) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

    	param.addElement("name");
    	value.addElement(name);
    	
        SoapEnvelope env = getSoapEnvelope("newReport",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
    	try
    	{
    		transport_.call(null,env);
      	  	Object ret = env.getResult(SoapEnvelope.BYTE_ARRAY);
      	  	return ((byte[])ret);

    	}
    	catch (Exception e) 
        {
            throw new RemoteException(e.getMessage());
        }
	}

	/**
	 * Takes text plus a String option, the same parameter layout as setReportFooter.
	 */
	public void setReportHeader(byte[] id,String text,String option) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

    	param.addElement("text");
    	value.addElement(text);

    	param.addElement("option");
    	value.addElement(option);
    	
        SoapEnvelope env = getSoapEnvelope("setReportHeader",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
    	try
    	{
    		transport_.call(null,env);
        	env.getResult(SoapEnvelope.VOID);
    	}
    	catch (Exception e) 
        {
            throw new RemoteException(e.getMessage());
        }
	}
	
	/**
	 * Returns an int for the named report, unlike closeReport, which returns nothing.
	 */
	public int deleteReport(byte[] id,String name) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

    	param.addElement("name");
    	value.addElement(name);
    	
        SoapEnvelope env = getSoapEnvelope("deleteReport",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
       	try
    	{ 
       		transport_.call(null,env);
       		Object ret = env.getResult(SoapEnvelope.INT);
       		return ((Integer)ret);
    	}
    	catch (Exception e) 
        {
            throw new RemoteException(e.getMessage());
        }
	}

	/**
	 * Sends text without an option, unlike setReportHeader and setReportFooter.
	 */
	public void setReportTitle(byte[] id,String text) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

    	param.addElement("text");
    	value.addElement(text);
    	
        SoapEnvelope env = getSoapEnvelope("setReportTitle",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
    	try
    	{
    		transport_.call(null,env);
        	env.getResult(SoapEnvelope.VOID);
    	}
    	catch (Exception e) 
        {
            throw new RemoteException(e.getMessage());
        }
	}

	/**
	 * Same parameters and handling as setReportHeader; only the operation name differs.
	 */
	public void setReportFooter(byte[] id,String text,String option) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

    	param.addElement("text");
    	value.addElement(text);

    	param.addElement("option");
    	value.addElement(option);
    	
        SoapEnvelope env = getSoapEnvelope("setReportFooter",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
    	try
    	{
    		transport_.call(null,env);
        	env.getResult(SoapEnvelope.VOID);
    	}
    	catch (Exception e) 
        {
            throw new RemoteException(e.getMessage());
        }
	}

	/**
	 * Reads an int for id alone, with the same null-unboxing failure as the other int methods.
	 */
	public int hasInstance(byte[] id) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

        SoapEnvelope env = getSoapEnvelope("hasInstance",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
    	try
    	{
    		transport_.call(null,env);
    		Object ret = env.getResult(SoapEnvelope.INT);
    		return ((Integer)ret);
    	}
    	catch (Exception e)
        {
            throw new RemoteException(e.getMessage());
        }
	}

	/**
	 * Returns the report named name as bytes. getResult(SoapEnvelope.BYTE_ARRAY) pairs with the byte[] cast as
	 * elsewhere.
	 */
	public byte[] getReport(byte[] id,String name) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

		param.addElement("name");
		value.addElement(name);

        SoapEnvelope env = getSoapEnvelope("getReport",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);

    	try
    	{
    		transport_.call(null,env);
    		Object ret = env.getResult(SoapEnvelope.BYTE_ARRAY);
    		// A null result is returned as null, not as an empty array.
    		return ((byte[])ret);
    	}
    	catch (Exception e)
        {
            throw new RemoteException(e.getMessage());
        }
	}

	/**
	 * Returns the service's String for the named report; a null result passes through as null.
	 */
	public String getReportType(byte[] id,String name) throws RemoteException
	{
        Vector<String> param = new Vector<String>();
        Vector<Object> value = new Vector<Object>();

        param.addElement("id");
        value.addElement(id);

    	param.addElement("name");
    	value.addElement(name);
    	
        SoapEnvelope env = getSoapEnvelope("getReportType",param,value);
        
    	MarshalBase64 marshal = new MarshalBase64();
    	marshal.register(env);
    	
    	try
    	{
    		transport_.call(null,env);
    		Object ret = env.getResult(SoapEnvelope.STRING);
    		return ((String)ret);
    	}
    	catch (Exception e)
        {
            throw new RemoteException(e.getMessage());
        }
	}
}
