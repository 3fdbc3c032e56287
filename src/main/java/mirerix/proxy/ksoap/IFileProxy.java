/*
 * Client-side stub that calls remote file operations over SOAP through the ksoap2 serialization
 * layer. The constructor builds the service address and namespace from a base and a service name,
 * and hands them to ProxyBase. Every operation follows the same sequence: fill two parallel
 * vectors with argument names and values, ask getSoapEnvelope for a request envelope naming the
 * operation, register base64 marshalling on it, send it through the inherited transport_, then
 * read and convert the result by the method's return type. The class declares no fields, so
 * whatever state calls share lives in ProxyBase, such as transport_. Any exception along the way
 * reaches the caller as a RemoteException carrying only the original message.
 */
package mirerix.proxy.ksoap;

import org.ksoap2.serialization.MarshalBase64;

/**
 * IFileProxy proxy class.
 */
public class IFileProxy extends ProxyBase {
	/**
	 * constructor.
	 * @param serviceBase base url of the web services.
	 * @param serviceName name of the web service.
	 */
	public IFileProxy(String serviceBase, String serviceName) {
		// The endpoint is serviceBase, a slash, serviceName and a WSDL query: for base B and name
		// N it is B/N?WSDL. A slash is always inserted, so a base that already ends in one gives a
		// doubled slash. The namespace is a fixed types prefix with serviceName appended, so each
		// service name gets its own namespace.
		super(serviceBase + "/" + serviceName + "?WSDL", 
			  "http://soap.example/types/" + serviceName);
	}
	
	/**
	 * Sends the uncompress operation with id and name and returns the service's int answer
	 * unchanged; no value is checked or translated here.
	 */
	public int uncompress(byte [] id, String name) throws RemoteException {
	
		
		// The two vectors must stay in step: the value at index i belongs to the name at index i.
		// Each addElement on one is therefore matched by one on the other, in the same order.
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	// id is a byte array, so writing it depends on the base64 marshaller registered on the
    	// envelope below.
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	// The operation name is passed as a literal and must match the remote operation exactly,
    	// including case, since XML element names are case-sensitive.
    	SoapEnvelope env = getSoapEnvelope("uncompress", argNames, argValues);
    	// Registration has to come before transport_.call, because both writing the request and
    	// parsing the response use the marshallers present on the envelope at that moment.
    	new MarshalBase64().register(env);
    	try {
    		// The first argument is the SOAP action, which is null here and in every other method.
    		// The response is parsed back into the same env object, and getResult reads from that
    		// object.
    		transport_.call(null, env);
    		// The constant passed to getResult follows the return type throughout this class: INT
    		// for int, STRING for String, BYTE_ARRAY for byte[], STRING_ARRAY for String[] and VOID
    		// for no value. A new or changed operation must use the constant that matches its
    		// return type.
    		Object o = env.getResult(SoapEnvelope.INT);

    		// A missing value makes the unboxing throw NullPointerException, and a value of
    		// another type makes the cast throw ClassCastException. The catch below turns both
    		// into RemoteException, so an int method never returns a default.
    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		// Only the message survives this wrapping, so the exception type and stack trace are
    		// lost. The message can also be null, for example for some NullPointerExceptions.
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Same request shape as uncompress, sending id and name. The int answer is returned as is, so
	 * any count or status it encodes is the service's.
	 */
	public int getFileCount(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	// The operation name here must match the remote operation; a mismatch shows up only as a
    	// failure at call time, wrapped as RemoteException.
    	SoapEnvelope env = getSoapEnvelope("getFileCount", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Three string-like arguments go out in the order id, source, name, which is the order they
	 * are added to the vectors.
	 */
	public int removeDirectory(byte [] id, String source, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("source");
    	argValues.addElement(source);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("removeDirectory", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		// INT matches the int return type, following the convention noted on uncompress.
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Four arguments go out in the order id, name, unit, option; a String answer is returned
	 * without conversion.
	 */
	public String searchBy(byte [] id, String name, int unit, String option) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	argNames.addElement("unit");
    	// unit is a primitive int and a Vector holds only objects, so it is boxed as an Integer
    	// before being stored.
    	argValues.addElement(new java.lang.Integer(unit));
    	argNames.addElement("option");
    	argValues.addElement(option);
    	

    	SoapEnvelope env = getSoapEnvelope("searchBy", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		// STRING is for String results. The cast below lets a null result through, so
    		// the caller gets null instead of an exception.
    		Object o = env.getResult(SoapEnvelope.STRING);

    		String retval = 
    	(String)(o);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id and key and returns the String the service answers; that String may be null, as
	 * noted on searchBy.
	 */
	public String getProperty(byte [] id, String key) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("key");
    	argValues.addElement(key);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("getProperty", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		// STRING matches the String return type.
    		Object o = env.getResult(SoapEnvelope.STRING);

    		String retval = 
    	(String)(o);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Takes the same three arguments as removeDirectory and sends them in the same order.
	 */
	public int createDirectory(byte [] id, String source, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("source");
    	argValues.addElement(source);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("createDirectory", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id, name and data, and returns nothing. data is a byte array like id, so both travel
	 * base64-encoded: every 3 bytes become 4 characters, so a 300-byte array adds 400 characters
	 * to the request.
	 */
	public void put(byte [] id, String name, byte [] data) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	argNames.addElement("data");
    	argValues.addElement(data);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("put", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		// The decoded value is read and then dropped. VOID is the one used by the
    		// other methods that return nothing. Only an exception from the call or from reading
    		// the result reaches the caller.
    		env.getResult(SoapEnvelope.VOID);

    		return;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Same argument layout as createDirectory (id, source, name). Only the operation name sent
	 * differs.
	 */
	public int rename(byte [] id, String source, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("source");
    	argValues.addElement(source);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("rename", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Takes only id and converts a list answer into a String array.
	 */
	public String [] listProperty(byte [] id) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("listProperty", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		// STRING_ARRAY is for list results, which arrive as a Vector.
    		Object o = env.getResult(SoapEnvelope.STRING_ARRAY);

    		// If the service answers with something other than a Vector, this cast throws
    		// ClassCastException, which the catch turns into RemoteException.
    		java.util.Vector v = (java.util.Vector)o;
    		// A null vector gives a zero-length array rather than null, so callers can loop over
    		// the result without a null check. With 3 elements, n is 3 and an array of length 3 is
    		// made.
    		int n = v == null ? 0 : v.size();
    		String retval[] = new String[n];
    		// The n > 0 guard keeps copyInto from running on a null vector. copyInto throws
    		// ArrayStoreException if an element is not a String, and the catch wraps that as well.
    		if (n > 0) v.copyInto(retval);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Returns the service's int answer, not a boolean. Callers must interpret its values, which
	 * this method passes through unchanged.
	 */
	public int isLocked(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("isLocked", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id, name and option, and converts the list answer exactly as listProperty does.
	 */
	public java.lang.String[] listFiltered(byte [] id, String name, String option) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	argNames.addElement("option");
    	argValues.addElement(option);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("listFiltered", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		// Returns an empty array for a null answer, as in listProperty.
    		Object o = env.getResult(SoapEnvelope.STRING_ARRAY);

    		java.util.Vector v = (java.util.Vector)o;
    		int n = v == null ? 0 : v.size();
    		String retval[] = new java.lang.String[n];
    		if (n > 0) v.copyInto(retval);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * unit is boxed as an Integer like in searchBy, and the answer comes back as a single String,
	 * which may be null.
	 */
	public String getXML(byte [] id, String name, int unit) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	argNames.addElement("unit");
    	argValues.addElement(new java.lang.Integer(unit));
    	
    	

    	SoapEnvelope env = getSoapEnvelope("getXML", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.STRING);

    		String retval = 
    	(String)(o);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id, key and value, and returns nothing. As with put, a normal return means only that
	 * the call and reading the result threw nothing.
	 */
	public void setProperty(byte [] id, String key, String value) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("key");
    	argValues.addElement(key);
    	argNames.addElement("value");
    	argValues.addElement(value);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("setProperty", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		env.getResult(SoapEnvelope.VOID);

    		return;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * The answer is an int, so callers read whatever values the service uses; nothing here maps
	 * them to true or false.
	 */
	public int isBinary(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("isBinary", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * The result is a String rather than a number, so no numeric parsing or range check happens
	 * here; parsing is left to the caller.
	 */
	public String getFileSize(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("getFileSize", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.STRING);

    		String retval = 
    	(String)(o);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id and name and returns the int answer unchanged.
	 */
	public int setReadWrite(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("setReadWrite", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Same shape as isBinary: an int answer, passed through without interpretation.
	 */
	public int isReadOnly(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("isReadOnly", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Returns the String answer as decoded, with null passed through.
	 */
	public String getSummary(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("getSummary", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.STRING);

    		String retval = 
    	(String)(o);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id and name and returns the service's int answer. No local check is made before the
	 * request.
	 */
	public int deleteFile(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("deleteFile", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Arguments go out as id, source, target; swapping the two addElement pairs for source and
	 * target would swap their meaning at the service.
	 */
	public int move(byte [] id, String source, String target) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("source");
    	argValues.addElement(source);
    	argNames.addElement("target");
    	argValues.addElement(target);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("move", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		// A non-Integer or missing answer becomes RemoteException, as in uncompress.
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * The int answer is not converted to a boolean; callers compare it against the values the
	 * service uses.
	 */
	public int exists(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("exists", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Same shape as isBinary and isLocked: id and name in, int out.
	 */
	public int isASCII(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("isASCII", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Like move but with a fourth argument, flag, sent last and boxed as an Integer.
	 */
	public int copy(byte [] id, String source, String target, int flag) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("source");
    	argValues.addElement(source);
    	argNames.addElement("target");
    	argValues.addElement(target);
    	argNames.addElement("flag");
    	// Boxing is needed because the Vector stores only objects.
    	argValues.addElement(new java.lang.Integer(flag));
    	
    	

    	SoapEnvelope env = getSoapEnvelope("copy", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Returns the String answer, with null passed through, as in getSummary.
	 */
	public String getFileInfo(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("getFileInfo", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.STRING);

    		String retval = 
    	(String)(o);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id and name under the compress operation and returns its int answer unchanged.
	 */
	public int compress(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("compress", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Returns the String answer as is; no format or length check is made on it here.
	 */
	public String getMD5(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("getMD5", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.STRING);

    		String retval = 
    	(String)(o);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Same arguments and base64 handling as put, but sent as the append operation; nothing is
	 * returned.
	 */
	public void append(byte [] id, String name, byte [] data) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	argNames.addElement("data");
    	argValues.addElement(data);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("append", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		// VOID, as in put and setProperty.
    		env.getResult(SoapEnvelope.VOID);

    		return;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * The answer is a String, not a parsed date, so its format is whatever the service sends.
	 */
	public String getFileDate(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("getFileDate", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.STRING);

    		String retval = 
    	(String)(o);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id, name, source and unit; source is a long and unit is an int, and both are boxed.
	 * The answer is a byte array.
	 */
	public byte [] getMore(byte [] id, String name, long source, int unit) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	argNames.addElement("source");
    	// A long needs a Long wrapper to be stored in the Vector, just as the int unit needs an
    	// Integer.
    	argValues.addElement(new java.lang.Long(source));
    	argNames.addElement("unit");
    	argValues.addElement(new java.lang.Integer(unit));
    	
    	

    	SoapEnvelope env = getSoapEnvelope("getMore", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		// BYTE_ARRAY is for byte[] results, decoded through the base64 marshaller
    		// registered above.
    		Object o = env.getResult(SoapEnvelope.BYTE_ARRAY);

    		// The cast lets a null answer through, so the caller gets null, not an empty array.
    		// Any other non-byte-array value throws ClassCastException, which is wrapped.
    		byte [] retval = 
    	(byte [])(o);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id and name and converts the list answer as listProperty does, with null becoming an
	 * empty array.
	 */
	public String [] list(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("list", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.STRING_ARRAY);

    		java.util.Vector v = (java.util.Vector)o;
    		int n = v == null ? 0 : v.size();
    		String retval[] = new String[n];
    		if (n > 0) v.copyInto(retval);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Returns the int answer unchanged, like the other int-valued queries.
	 */
	public int isDirectory(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("isDirectory", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id and name and returns the decoded byte array, which may be null as in getMore.
	 */
	public byte [] get(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("get", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		// BYTE_ARRAY relies on the base64 marshaller registered on this envelope.
    		Object o = env.getResult(SoapEnvelope.BYTE_ARRAY);

    		byte [] retval = 
    	(byte [])(o);
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
	/**
	 * Sends id and name under the setReadOnly operation and returns the int answer unchanged;
	 * setReadWrite sends the same arguments.
	 */
	public int setReadOnly(byte [] id, String name) throws RemoteException {
	
		
		java.util.Vector argNames = new java.util.Vector();
    	java.util.Vector argValues = new java.util.Vector();
    	
    	argNames.addElement("id");
    	argValues.addElement(id);
    	argNames.addElement("name");
    	argValues.addElement(name);
    	
    	

    	SoapEnvelope env = getSoapEnvelope("setReadOnly", argNames, argValues);
    	new MarshalBase64().register(env);
    	try {
    		transport_.call(null, env);
    		Object o = env.getResult(SoapEnvelope.INT);

    		int retval = 
    	((java.lang.Integer)o).intValue();
    		return retval;
    	}
    	catch (Exception e) {
    		throw new RemoteException(e.getMessage());
    	}

	}
}
