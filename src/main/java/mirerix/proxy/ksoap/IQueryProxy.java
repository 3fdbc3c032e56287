/*
 * Wraps each query-service operation in one SOAP request made through ProxyBase. Every method
 * takes the same path: it puts parameter names and values into two parallel vectors, passes them
 * with the operation name to getSoapEnvelope, registers base64 marshalling so the byte[] id can be
 * written, sends the envelope through transport_, then reads the answer with getResult and casts
 * it to the method's return type. Each method sends id as its first parameter, and newQuery is the
 * only one here that returns a byte[]. Any exception from the send onward is rethrown as
 * RemoteException carrying only its message.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

/**
 * Declares no fields, so transport_ and getSoapEnvelope come from ProxyBase and every method
 * shares whatever state that base keeps; none of the methods here calls another.
 */
public class IQueryProxy extends ProxyBase
{
	/**
	 * Builds both endpoint strings from serviceName. With serviceBase "base" and serviceName
	 * "Query" the first argument is "base/Query?WSDL", and the second is the fixed types prefix
	 * followed by "Query". Only one slash is inserted, so a serviceBase that already ends in a
	 * slash produces a double slash.
	 */
	public IQueryProxy(String serviceBase,String serviceName)
	{
		super(serviceBase + "/" + serviceName + "?WSDL","http://mirerix.com/types/" + serviceName);
	}

	/**
	 * Returns the auto-commit state as the raw int the service sends back, with no mapping to
	 * boolean; a null result fails on unboxing and becomes RemoteException.
	 */
	public int isAutoCommit(byte[] id) throws RemoteException
	{
		// param and value are parallel: the name at index i labels the value at index i. Each
		// addElement pair must therefore be added together and in the same order.
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		// getSoapEnvelope builds the request from the operation name and both vectors. This call
		// and the marshal registration sit outside the try, so exceptions thrown there reach the
		// caller unwrapped instead of as RemoteException.
		SoapEnvelope env = getSoapEnvelope("isAutoCommit",param,value);

		// MarshalBase64 maps byte[] to base64Binary on the envelope. It must be registered before
		// the send, or the byte[] id could not be serialized.
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(env);

		try 
		{
			// Sends the request and fills env with the response, which getResult reads on the next
			// line.
			transport_.call(null,env);
			// In both proxies the getResult argument stays paired with one handling of the result.
			// INT goes with Integer, STRING with String, BYTE_ARRAY with byte[], STRING_ARRAY with
			// Vector, VOID with a discarded result and LONG with Long. Keep the argument and the cast in step.
			Object ret = env.getResult(SoapEnvelope.INT);
			return ((Integer)ret);
		} 
		catch (Exception e)
		{
			// Only the message text is passed on; the original exception's type and cause are not
			// handed to RemoteException here.
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Sends id and key and returns the bytes the service answers with; the result has the same
	 * byte[] type as the id every method in this class takes.
	 */
	public byte[] newQuery(byte[] id,String key) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("key");
		value.addElement(key);

		SoapEnvelope env = getSoapEnvelope("newQuery",param,value);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(env);

		try 
		{
			transport_.call(null,env);
			Object ret = env.getResult(SoapEnvelope.BYTE_ARRAY);
			// A null result is returned as null rather than failing, because casting null to
			// byte[] succeeds.
			return ((byte[])ret);
		}
		catch (Exception e) 
		{
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Sends flag as an int and returns nothing; getTimeout reads an int back for the same id.
	 */
	public void setTimeout(byte[] id,int flag) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("flag");
		// flag is wrapped in an Integer so that it fits the Object vector.
		value.addElement(new Integer(flag));

		SoapEnvelope env = getSoapEnvelope("setTimeout",param,value);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(env);

		try 
		{
			transport_.call(null,env);
			// The value from getResult is discarded; only an exception raised while reading it
			// matters, and that exception becomes RemoteException.
			env.getResult(SoapEnvelope.VOID);
		}
		catch (Exception e)
		{
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Like doDelete, sends id with an xml string and returns nothing; the two methods differ only
	 * in the operation name.
	 */
	public void doMerge(byte[] id,String xml) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("xml");
		value.addElement(xml);

		SoapEnvelope env = getSoapEnvelope("doMerge",param,value);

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
	 * Sends four parameters in the order id, passphrase, key, xml. Reordering the addElement pairs
	 * changes the order handed to getSoapEnvelope.
	 */
	public void doFeed(byte[] id,String passphrase,String key,String xml) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("passphrase");
		value.addElement(passphrase);

		param.addElement("key");
		value.addElement(key);

		param.addElement("xml");
		value.addElement(xml);

		SoapEnvelope env = getSoapEnvelope("doFeed",param,value);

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
	 * Reads an int for id with no other argument, the same shape as getTimeout and isConnected.
	 */
	public int getDefaultFetchSize(byte[] id) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		SoapEnvelope env = getSoapEnvelope("getDefaultFetchSize",param,value);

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
	 * Returns the service's String answer for the table called name; a null result passes through
	 * as null, since a String cast accepts null.
	 */
	public String getTableInfo(byte[] id,String name) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("name");
		value.addElement(name);

		SoapEnvelope env = getSoapEnvelope("getTableInfo",param,value);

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

	/**
	 * Returns the int the service reports for command, unlike doExecuteQuery, which discards its
	 * result.
	 */
	public int doExecuteUpdate(byte[] id,String command) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("command");
		value.addElement(command);

		SoapEnvelope env = getSoapEnvelope("doExecuteUpdate",param,value);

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

	public void doDelete(byte[] id,String xml) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("xml");
		value.addElement(xml);

		SoapEnvelope env = getSoapEnvelope("doDelete",param,value);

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
	 * Sends command with an int option and returns nothing, so the caller of this method sees no
	 * output from the command.
	 */
	public void doExecuteQuery(byte[] id,String command,int option) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("command");
		value.addElement(command);

		param.addElement("option");
		value.addElement(new Integer(option));

		SoapEnvelope env = getSoapEnvelope("doExecuteQuery",param,value);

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
	 * Every argument except id is a String here, including option, unlike doExecute and
	 * doExecuteQuery, where option is an int.
	 */
	public String createDatabase(byte[] id,String key,String target,String option) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("key");
		value.addElement(key);

		param.addElement("target");
		value.addElement(target);

		param.addElement("option");
		value.addElement(option);

		SoapEnvelope env = getSoapEnvelope("createDatabase",param,value);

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

	/**
	 * unit is boxed like the other int parameters, and the answer comes back as a single String
	 * whatever unit is.
	 */
	public String fetchNext(byte[] id,int unit) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("unit");
		value.addElement(new Integer(unit));

		SoapEnvelope env = getSoapEnvelope("fetchNext",param,value);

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

	public int getTimeout(byte[] id) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		SoapEnvelope env = getSoapEnvelope("getTimeout",param,value);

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
	 * Returns one String for id alone; a null result is passed back as null.
	 */
	public String getDatabaseInfo(byte[] id) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		SoapEnvelope env = getSoapEnvelope("getDatabaseInfo",param,value);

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

	/**
	 * Answers with an int, not a boolean; a missing result fails on unboxing and becomes
	 * RemoteException.
	 */
	public int isConnected(byte[] id) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		SoapEnvelope env = getSoapEnvelope("isConnected",param,value);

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
	 * The only method here that sends name, command and option together. All three are Strings,
	 * and the answer is a String.
	 */
	public String doCommand(byte[] id,String name,String command,String option) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("name");
		value.addElement(name);

		param.addElement("command");
		value.addElement(command);

		param.addElement("option");
		value.addElement(option);

		SoapEnvelope env = getSoapEnvelope("doCommand",param,value);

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

	/**
	 * Sends only id and returns nothing; nothing in this class stops later calls from using the
	 * same id.
	 */
	public void closeQuery(byte[] id) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		SoapEnvelope env = getSoapEnvelope("closeQuery",param,value);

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
	 * Turns the STRING_ARRAY result into a String array, so callers never receive the Vector
	 * itself.
	 */
	public String[] getViewNames(byte[] id) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		SoapEnvelope env = getSoapEnvelope("getViewNames",param,value);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(env);

		try 
		{
			transport_.call(null,env);
			Object ret = env.getResult(SoapEnvelope.STRING_ARRAY);
			// A result that is not a Vector makes this cast throw ClassCastException, which the
			// caller receives as RemoteException.
			Vector<?> valueList = (Vector<?>)ret;
			// A null result gives an empty array, not null. For a Vector of three names the array
			// has length 3.
			String retVector[] = new String[valueList == null ? 0 : valueList.size()];
			// copyInto is skipped for an empty array, which also avoids touching a null valueList.
			// Otherwise it copies the elements in order, and an element that is not a String
			// throws ArrayStoreException, caught below.
			if (retVector.length > 0) valueList.copyInto(retVector);
			return (retVector);
		}
		catch (Exception e)
		{
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Takes the same arguments as doExecuteQuery but reads an INT result back instead of
	 * discarding it.
	 */
	public int doExecute(byte[] id,String command,int option) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("command");
		value.addElement(command);

		param.addElement("option");
		value.addElement(new Integer(option));

		SoapEnvelope env = getSoapEnvelope("doExecute",param,value);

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
	 * The only method here that reads a Long, via getResult(SoapEnvelope.LONG). A null result fails on unboxing
	 * and becomes RemoteException.
	 */
	public long getRowCount(byte[] id,String name) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("name");
		value.addElement(name);

		SoapEnvelope env = getSoapEnvelope("getRowCount",param,value);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(env);

		try
		{
			transport_.call(null,env);
			Object ret = env.getResult(SoapEnvelope.LONG);
			return ((Long)ret);
		} 
		catch (Exception e)
		{
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Sends flag as an int, matching the int type that isAutoCommit returns.
	 */
	public void setAutoCommit(byte[] id,int flag) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		param.addElement("flag");
		value.addElement(new Integer(flag));

		SoapEnvelope env = getSoapEnvelope("setAutoCommit",param,value);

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
	 * Converts the Vector result the same way getViewNames does: null becomes an empty array, and
	 * elements are copied in order.
	 */
	public String[] getTableNames(byte[] id) throws RemoteException
	{
		Vector<String> param = new Vector<String>();
		Vector<Object> value = new Vector<Object>();

		param.addElement("id");
		value.addElement(id);

		SoapEnvelope env = getSoapEnvelope("getTableNames",param,value);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(env);

		try 
		{
			transport_.call(null,env);
			Object ret = env.getResult(SoapEnvelope.STRING_ARRAY);
			Vector<?> valueList = (Vector<?>)ret;
			String retVector[] = new String[valueList == null ? 0 : valueList.size()];
			if (retVector.length > 0) valueList.copyInto(retVector);
			return (retVector);
		}
		catch (Exception e)
		{
			throw new RemoteException(e.getMessage());
		}
	}
}
