/*
 * Client stubs that call remote mapper operations over SOAP, with one public method for each
 * operation. Each method lists its arguments as name and value pairs and gets an envelope for that
 * operation from the inherited getSoapEnvelope. It then registers base64 marshalling, sends the
 * envelope through the inherited transport_, and converts the reply to the Java return type. Each
 * call builds its own vectors and envelope, and the only state the calls reuse is transport_. Any
 * exception raised while sending or reading the reply is rethrown as a RemoteException that
 * carries only its message.
 */
package mirerix.proxy.ksoap;

public class IMapperProxy extends ProxyBase {

	public IMapperProxy(String serviceBase, String serviceName) {
		// The WSDL location is the base, a slash, the service name and ?WSDL, and the second
		// argument is a fixed types prefix followed by the same service name. For serviceBase B
		// and serviceName Mapper, the first argument is B/Mapper?WSDL.
		super(serviceBase + "/" + serviceName + "?WSDL", "http://mirerix.com/types/" + serviceName);
	}

	public void replace(byte[] id,java.lang.String username,java.lang.String xml)
		throws RemoteException {
		// names and values are parallel: the entry at index i of names labels the entry at index i
		// of values. Each addElement pair must therefore be added together and in the same order.
		java.util.Vector names=new java.util.Vector();
		java.util.Vector values=new java.util.Vector();
		names.addElement("id");
		values.addElement(id);
		names.addElement("username");
		values.addElement(username);
		names.addElement("xml");
		values.addElement(xml);
		SoapEnvelope env=null;
		env=getSoapEnvelope("replace",names,values);
		// Registering MarshalBase64 lets ksoap2 write the byte[] id as base64Binary. It is
		// registered again on every new envelope, because each call builds its own.
		new org.ksoap2.serialization.MarshalBase64().register(env);
		try {
			transport_.call(null,env);
			// The reply value is read and discarded, so an error raised while reading it still
			// reaches the catch below.
			env.getResult(SoapEnvelope.VOID);
		} catch(Exception ex) {
		         // Only the message survives the wrap, so the original exception type and stack
		         // trace are not passed on. ex.getMessage() can be null, as it is for a bare
		         // NullPointerException.
		         throw new RemoteException(ex.getMessage());
		}
	}

	public java.lang.String[] kind(byte[] id,java.lang.String username,java.lang.String mapper)
		throws RemoteException {
		java.util.Vector names=new java.util.Vector();
		java.util.Vector values=new java.util.Vector();
		names.addElement("id");
		values.addElement(id);
		names.addElement("username");
		values.addElement(username);
		names.addElement("mapper");
		values.addElement(mapper);
		SoapEnvelope env=null;
		env=getSoapEnvelope("kind",names,values);
		new org.ksoap2.serialization.MarshalBase64().register(env);
		try {
			transport_.call(null,env);
			// Every method with the same return type passes the same constant to getResult. Keep
			// these constants matched to the return type.
			Object value=env.getResult(SoapEnvelope.STRING_ARRAY);
		java.util.Vector vec=null; vec=(java.util.Vector)value;
		// A null reply gives an empty array rather than null. For a reply vector of three strings,
		// the array has length three.
		java.lang.String[] result=new java.lang.String[(vec==null)?0:vec.size()];
		// copyInto is skipped for a zero-length array because vec may be null in that case. A
		// non-String element makes copyInto throw ArrayStoreException, which the catch turns into
		// a RemoteException.
		if (result.length>0) vec.copyInto(result);
		return result;
		} catch(Exception ex) {
		         throw new RemoteException(ex.getMessage());
		}
	}

	public int contains(byte[] id,java.lang.String username,java.lang.String mapper,java.lang.String option)
		throws RemoteException {
		java.util.Vector names=new java.util.Vector();
		java.util.Vector values=new java.util.Vector();
		names.addElement("id");
		values.addElement(id);
		names.addElement("username");
		values.addElement(username);
		names.addElement("mapper");
		values.addElement(mapper);
		names.addElement("option");
		values.addElement(option);
		SoapEnvelope env=null;
		env=getSoapEnvelope("contains",names,values);
		new org.ksoap2.serialization.MarshalBase64().register(env);
		try {
			transport_.call(null,env);
			Object value=env.getResult(SoapEnvelope.INT);
		// A null reply throws NullPointerException here and a non-Integer reply throws
		// ClassCastException. Both end up as a RemoteException.
		return ((Integer)value).intValue();
		} catch(Exception ex) {
		         throw new RemoteException(ex.getMessage());
		}
	}

	public void deleteMapper(byte[] id,java.lang.String username,java.lang.String mapper,java.lang.String option)
		throws RemoteException {
		java.util.Vector names=new java.util.Vector();
		java.util.Vector values=new java.util.Vector();
		names.addElement("id");
		values.addElement(id);
		names.addElement("username");
		values.addElement(username);
		names.addElement("mapper");
		values.addElement(mapper);
		names.addElement("option");
		values.addElement(option);
		SoapEnvelope env=null;
		env=getSoapEnvelope("deleteMapper",names,values);
		new org.ksoap2.serialization.MarshalBase64().register(env);
		try {
			transport_.call(null,env);
			env.getResult(SoapEnvelope.VOID);
		} catch(Exception ex) {
		         throw new RemoteException(ex.getMessage());
		}
	}

	public int autoMapDatabase(byte[] id,java.lang.String username,java.lang.String source,java.lang.String target,java.lang.String mapper)
		throws RemoteException {
		java.util.Vector names=new java.util.Vector();
		java.util.Vector values=new java.util.Vector();
		names.addElement("id");
		values.addElement(id);
		names.addElement("username");
		values.addElement(username);
		names.addElement("source");
		values.addElement(source);
		names.addElement("target");
		values.addElement(target);
		names.addElement("mapper");
		values.addElement(mapper);
		SoapEnvelope env=null;
		env=getSoapEnvelope("autoMapDatabase",names,values);
		new org.ksoap2.serialization.MarshalBase64().register(env);
		try {
			transport_.call(null,env);
			Object value=env.getResult(SoapEnvelope.INT);
		return ((Integer)value).intValue();
		} catch(Exception ex) {
		         throw new RemoteException(ex.getMessage());
		}
	}

	public void deleteSelected(byte[] id,java.lang.String username,java.lang.String[] mapper,java.lang.String option)
		throws RemoteException {
		java.util.Vector names=new java.util.Vector();
		java.util.Vector values=new java.util.Vector();
		names.addElement("id");
		values.addElement(id);
		names.addElement("username");
		values.addElement(username);
		names.addElement("mapper");
		java.util.Vector child=new java.util.Vector();
		// The array is copied into a Vector so it is sent as a single list-valued parameter. This
		// loop runs before the try, so a null mapper array throws NullPointerException directly
		// rather than RemoteException.
		for (int i=0,len=mapper.length; i<len; i++) {
		  child.addElement(mapper[i]);
		}
		values.addElement(child);
		names.addElement("option");
		values.addElement(option);
		SoapEnvelope env=null;
		env=getSoapEnvelope("deleteSelected",names,values);
		new org.ksoap2.serialization.MarshalBase64().register(env);
		try {
			transport_.call(null,env);
			env.getResult(SoapEnvelope.VOID);
		} catch(Exception ex) {
		         throw new RemoteException(ex.getMessage());
		}
	}

	public java.lang.String[] list(byte[] id,java.lang.String username,java.lang.String option)
		throws RemoteException {
		java.util.Vector names=new java.util.Vector();
		java.util.Vector values=new java.util.Vector();
		names.addElement("id");
		values.addElement(id);
		names.addElement("username");
		values.addElement(username);
		names.addElement("option");
		values.addElement(option);
		SoapEnvelope env=null;
		env=getSoapEnvelope("list",names,values);
		new org.ksoap2.serialization.MarshalBase64().register(env);
		try {
			transport_.call(null,env);
			Object value=env.getResult(SoapEnvelope.STRING_ARRAY);
		java.util.Vector vec=null; vec=(java.util.Vector)value;
		java.lang.String[] result=new java.lang.String[(vec==null)?0:vec.size()];
		if (result.length>0) vec.copyInto(result);
		// The same null-to-empty conversion as in kind applies here, so callers always get an
		// array, possibly of length zero.
		return result;
		} catch(Exception ex) {
		         throw new RemoteException(ex.getMessage());
		}
	}

	public void save(byte[] id,java.lang.String username,java.lang.String xml)
		throws RemoteException {
		java.util.Vector names=new java.util.Vector();
		java.util.Vector values=new java.util.Vector();
		names.addElement("id");
		values.addElement(id);
		names.addElement("username");
		values.addElement(username);
		names.addElement("xml");
		values.addElement(xml);
		SoapEnvelope env=null;
		env=getSoapEnvelope("save",names,values);
		new org.ksoap2.serialization.MarshalBase64().register(env);
		try {
			transport_.call(null,env);
			env.getResult(SoapEnvelope.VOID);
		} catch(Exception ex) {
		         throw new RemoteException(ex.getMessage());
		}
	}

	public java.lang.String load(byte[] id,java.lang.String username,java.lang.String mapper,java.lang.String option)
		throws RemoteException {
		java.util.Vector names=new java.util.Vector();
		java.util.Vector values=new java.util.Vector();
		names.addElement("id");
		values.addElement(id);
		names.addElement("username");
		values.addElement(username);
		names.addElement("mapper");
		values.addElement(mapper);
		names.addElement("option");
		values.addElement(option);
		SoapEnvelope env=null;
		env=getSoapEnvelope("load",names,values);
		new org.ksoap2.serialization.MarshalBase64().register(env);
		try {
			transport_.call(null,env);
			Object result=env.getResult(SoapEnvelope.STRING);
		// A null reply is returned as null. Any other non-String reply fails the cast and is
		// rethrown as RemoteException.
		return (java.lang.String)result;
		} catch(Exception ex) {
		         throw new RemoteException(ex.getMessage());
		}
	}

	public int share(byte[] id,java.lang.String username,java.lang.String mapper,java.lang.String option,java.lang.String[] usernames,int flag)
		throws RemoteException {
		java.util.Vector names=new java.util.Vector();
		java.util.Vector values=new java.util.Vector();
		names.addElement("id");
		values.addElement(id);
		names.addElement("username");
		values.addElement(username);
		names.addElement("mapper");
		values.addElement(mapper);
		names.addElement("option");
		values.addElement(option);
		names.addElement("usernames");
		java.util.Vector child=new java.util.Vector();
		// As in deleteSelected, a null usernames array fails here, outside the try, without being
		// wrapped. An empty array sends an empty list.
		for (int i=0,len=usernames.length; i<len; i++) {
		  child.addElement(usernames[i]);
		}
		values.addElement(child);
		names.addElement("flag");
		// flag is boxed because Vector holds only objects.
		values.addElement(new Integer(flag));
		SoapEnvelope env=null;
		env=getSoapEnvelope("share",names,values);
		new org.ksoap2.serialization.MarshalBase64().register(env);
		try {
			transport_.call(null,env);
			Object value=env.getResult(SoapEnvelope.INT);
		// The int result goes through the same Integer unboxing as contains, so a missing reply
		// surfaces as RemoteException.
		return ((Integer)value).intValue();
		} catch(Exception ex) {
		         throw new RemoteException(ex.getMessage());
		}
	}
}
