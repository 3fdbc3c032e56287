/*
 * Client-side stubs for a remote payment service. Each public method puts its arguments into two
 * parallel vectors, one of names and one of values, and builds an envelope for the operation named
 * by a string. It registers base64 marshalling on that envelope, sends it through the inherited
 * transport_, and converts the reply to the Java return type. Every method takes a byte[] id as
 * its first argument, and each call builds its own envelope, so no state carries between calls
 * apart from what ProxyBase holds. Failures in the transport call or the result conversion reach
 * the caller as a RemoteException carrying only the original message text.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

/**
 * Declares no fields of its own: transport_ and getSoapEnvelope are inherited from ProxyBase, so
 * every method here depends on the base class having been set up by this constructor.
 */
public class IPaymentProxy extends ProxyBase {
	/**
	 * Derives both base-class arguments from the same target name, for example addr "A" and target
	 * "T" give "A/T?WSDL" as the first argument and a namespace ending in "/types/T" as the
	 * second.
	 */
	public IPaymentProxy(String addr, String target) {
		super(addr+"/"+target+"?WSDL", "http://mirerix.com/types/"+target);
	}

	public String credentialLoad(byte[] id, String name) throws RemoteException {
		// keys and values are parallel: the name at index i labels the value at index i, so each
		// addElement pair must stay on one line together, and dropping or reordering one half
		// would mislabel every later argument.
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "name"); values.addElement( name);
		// The operation string must match the remote operation name exactly. Building the envelope
		// and registering the marshaller happen before the try block, so a failure there is not
		// converted to RemoteException.
		SoapEnvelope msg = getSoapEnvelope( "credentialLoad", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			// The base64 marshaller is registered on msg before this call, so the byte[] id can be
			// encoded when the envelope is sent. No action string is passed, only null.
			transport_.call( null, msg);
			// Across this class the argument to getResult follows the cast below it: STRING before
			// a String cast, INT before Integer, BYTE_ARRAY before byte[], STRING_ARRAY before a
			// Vector of Strings, and VOID where nothing is returned. A new method must keep its
			// argument consistent with its cast.
			Object result = msg.getResult( SoapEnvelope.STRING);
			// A null result passes through the cast and is returned as null rather than raising an
			// error.
			return (String) result;
		} catch (Exception e) {
			// Any exception from the call, the getResult step or the cast is rethrown as
			// RemoteException with just its message. The original type and stack trace are not
			// attached, and the message may itself be null.
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Sends thirteen arguments: the byte[] id followed by twelve Strings, each under its own key
	 * name. A caller must pass them in the signature's order, because adjacent String parameters
	 * cannot be told apart by type.
	 */
	public void cardAdd(byte[] id, String key, String type, String number, String option, String date, String owner, String address, String address2, String loc, String state, String zip, String country) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "key"); values.addElement( key);
		keys.addElement( "type"); values.addElement( type);
		keys.addElement( "number"); values.addElement( number);
		keys.addElement( "option"); values.addElement( option);
		keys.addElement( "date"); values.addElement( date);
		keys.addElement( "owner"); values.addElement( owner);
		keys.addElement( "address"); values.addElement( address);
		keys.addElement( "address2"); values.addElement( address2);
		keys.addElement( "loc"); values.addElement( loc);
		keys.addElement( "state"); values.addElement( state);
		keys.addElement( "zip"); values.addElement( zip);
		keys.addElement( "country"); values.addElement( country);
		// The key strings above, not the Java parameter names, are what label each value for the
		// service. Renaming a parameter is harmless, but changing a key string changes what the
		// service receives.
		SoapEnvelope msg = getSoapEnvelope( "cardAdd", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			// The returned object is ignored. The method completes normally unless transport_.call
			// or getResult throws.
			Object result = msg.getResult( SoapEnvelope.VOID);
			return;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Same flow as credentialLoad, with name and key added after id, and the reply is returned as
	 * a String.
	 */
	public String getPayment(byte[] id, String name, String key) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "name"); values.addElement( name);
		keys.addElement( "key"); values.addElement( key);
		SoapEnvelope msg = getSoapEnvelope( "getPayment", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING);
			return (String) result;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public String processPayment(byte[] id, String text, int value, String unit) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "text"); values.addElement( text);
		// The int is boxed into an Integer because the values vector holds objects. The key
		// "value" here is a number, unlike the String under the same key in setReturnURL.
		keys.addElement( "value"); values.addElement( new Integer( value));
		keys.addElement( "unit"); values.addElement( unit);
		SoapEnvelope msg = getSoapEnvelope( "processPayment", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING);
			return (String) result;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Returns an int taken from the reply rather than void, so the caller receives whatever status
	 * number the service sends.
	 */
	public int stopProcessing(byte[] id) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		SoapEnvelope msg = getSoapEnvelope( "stopProcessing", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.INT);
			// If the reply is null, intValue() throws a NullPointerException, which the catch
			// turns into a RemoteException. A reply that is not an Integer fails the same way
			// through a ClassCastException.
			return ((java.lang.Integer) result).intValue();
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public String[] getPaymentNames(byte[] id, String option) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "option"); values.addElement( option);
		SoapEnvelope msg = getSoapEnvelope( "getPaymentNames", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING_ARRAY);
			// Converts the reply to an array for the caller. A null reply gives len 0 and an empty
			// String[0], never null. A reply of three names gives an array of length 3 in the same
			// order.
			Vector _xsresult = ((java.util.Vector) result);
			int len = (_xsresult == null) ? 0 : _xsresult.size();
			String[] items = new String[len];
			// copyInto is skipped when len is 0 because _xsresult may be null. If an element is
			// not a String, copyInto raises an ArrayStoreException, which the catch reports as a
			// RemoteException.
			if( len > 0) _xsresult.copyInto( items);
			return items;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public String getLastMessage(byte[] id) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		SoapEnvelope msg = getSoapEnvelope( "getLastMessage", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING);
			return (String) result;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Sends the new value under the key "value" and returns nothing, so the only sign of success
	 * is that no RemoteException is thrown.
	 */
	public void setReturnURL(byte[] id, String value) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "value"); values.addElement( value);
		SoapEnvelope msg = getSoapEnvelope( "setReturnURL", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.VOID);
			return;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Takes only the id and returns the reply String, or null if the reply is null.
	 */
	public String getPaymentType(byte[] id) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		SoapEnvelope msg = getSoapEnvelope( "getPaymentType", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING);
			return (String) result;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Same single-id request shape as getPaymentType, under the "getPaymentURL" operation.
	 */
	public String getPaymentURL(byte[] id) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		SoapEnvelope msg = getSoapEnvelope( "getPaymentURL", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING);
			return (String) result;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Unlike the other methods, this one asks getResult for BYTE_ARRAY and casts to byte[]. A null
	 * reply is returned as null.
	 */
	public byte[] newPayment(byte[] id, String name, String source) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "name"); values.addElement( name);
		keys.addElement( "source"); values.addElement( source);
		SoapEnvelope msg = getSoapEnvelope( "newPayment", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.BYTE_ARRAY);
			return (byte[]) result;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Sends id and key, and returns the reply cast to String.
	 */
	public String getRefund(byte[] id, String key) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "key"); values.addElement( key);
		SoapEnvelope msg = getSoapEnvelope( "getRefund", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING);
			return (String) result;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * The xml argument is sent as an ordinary String value under the key "xml". Nothing is parsed
	 * or checked on this side before sending.
	 */
	public void credentialSave(byte[] id, String name, String xml) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "name"); values.addElement( name);
		keys.addElement( "xml"); values.addElement( xml);
		SoapEnvelope msg = getSoapEnvelope( "credentialSave", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.VOID);
			return;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Uses the same null-to-empty array conversion as getPaymentNames, so callers can loop over
	 * the result without a null check.
	 */
	public String[] credentialList(byte[] id) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		SoapEnvelope msg = getSoapEnvelope( "credentialList", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING_ARRAY);
			Vector _xsresult = ((java.util.Vector) result);
			int len = (_xsresult == null) ? 0 : _xsresult.size();
			String[] items = new String[len];
			if( len > 0) _xsresult.copyInto( items);
			return items;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Removes by name with no reply value; the outcome is known only from whether an exception is
	 * thrown.
	 */
	public void credentialDelete(byte[] id, String name) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "name"); values.addElement( name);
		SoapEnvelope msg = getSoapEnvelope( "credentialDelete", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.VOID);
			return;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Takes the same id and key pair as cardGetInfo and returns nothing.
	 */
	public void cardRemove(byte[] id, String key) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "key"); values.addElement( key);
		SoapEnvelope msg = getSoapEnvelope( "cardRemove", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.VOID);
			return;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Single-id request; a null reply is returned as null.
	 */
	public String getStatus(byte[] id) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		SoapEnvelope msg = getSoapEnvelope( "getStatus", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING);
			return (String) result;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Returns the service's int reply, so a null reply surfaces as a RemoteException through the
	 * intValue() unboxing.
	 */
	public int setRecurrance(byte[] id, String option) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "option"); values.addElement( option);
		SoapEnvelope msg = getSoapEnvelope( "setRecurrance", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.INT);
			return ((java.lang.Integer) result).intValue();
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Same vector-to-array conversion as credentialList; an absent reply yields an empty array.
	 */
	public String[] cardNames(byte[] id) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		SoapEnvelope msg = getSoapEnvelope( "cardNames", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING_ARRAY);
			Vector _xsresult = ((java.util.Vector) result);
			int len = (_xsresult == null) ? 0 : _xsresult.size();
			String[] items = new String[len];
			if( len > 0) _xsresult.copyInto( items);
			return items;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Sends three String filters after the id, each under its own key. A null filter is still
	 * added as an element, and how it is encoded is left to the envelope.
	 */
	public String[] listTransactions(byte[] id, String name, String source, String target) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "name"); values.addElement( name);
		keys.addElement( "source"); values.addElement( source);
		keys.addElement( "target"); values.addElement( target);
		SoapEnvelope msg = getSoapEnvelope( "listTransactions", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING_ARRAY);
			Vector _xsresult = ((java.util.Vector) result);
			int len = (_xsresult == null) ? 0 : _xsresult.size();
			String[] items = new String[len];
			if( len > 0) _xsresult.copyInto( items);
			return items;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * The only method that sends both username and name. Both are Strings, so swapping them
	 * compiles but sends each value under the other's key.
	 */
	public int deletePayment(byte[] id, String username, String name, String option) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "username"); values.addElement( username);
		keys.addElement( "name"); values.addElement( name);
		keys.addElement( "option"); values.addElement( option);
		SoapEnvelope msg = getSoapEnvelope( "deletePayment", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.INT);
			return ((java.lang.Integer) result).intValue();
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Single-id call with no reply value; success is shown only by the absence of an exception.
	 */
	public void closePayment(byte[] id) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		SoapEnvelope msg = getSoapEnvelope( "closePayment", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.VOID);
			return;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Returns the service's number as an int rather than a boolean, so the caller decides which
	 * values count as present.
	 */
	public int hasInstance(byte[] id) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		SoapEnvelope msg = getSoapEnvelope( "hasInstance", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.INT);
			return ((java.lang.Integer) result).intValue();
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Sends id and key and returns the reply cast to String, or null if the reply is null.
	 */
	public String cardGetInfo(byte[] id, String key) throws RemoteException {
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement( "id"); values.addElement( id);
		keys.addElement( "key"); values.addElement( key);
		SoapEnvelope msg = getSoapEnvelope( "cardGetInfo", keys, values);
		(new org.ksoap2.serialization.MarshalBase64()).register(msg);
		try {
			transport_.call( null, msg);
			Object result = msg.getResult( SoapEnvelope.STRING);
			return (String) result;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

}
