/*
 * Proxy for a remote SOAP service in which each public method calls one remote operation with the
 * same name as the method. The constructor builds the service location and type namespace from a
 * base URL and a namespace. Each method follows one path: it lists parameter names and values in
 * two vectors, builds an envelope through the inherited getSoapEnvelope, registers Base64
 * marshalling on it, sends it through the inherited transport_, and reads the result with the kind
 * that matches its Java return type. Every method sends the byte[] id first, and most then send a
 * name. Any exception raised while sending or reading is rethrown as RemoteException. This class
 * keeps no state between calls, so it imposes no order on them.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

/**
 * Declares no fields of its own; every method works through getSoapEnvelope and transport_, which
 * both come from ProxyBase.
 */
public class IDatabaseSyncProxy extends ProxyBase {	      
	
/**
 * Builds both strings for ProxyBase by plain concatenation. The location is uRL, a slash, the
 * namespace and a "?WSDL" query. The type namespace is the fixed prefix followed by the same
 * namespace. For example, uRL "base" and namespace "Sync" give "base/Sync?WSDL" and the prefix
 * plus "Sync". Nothing is trimmed, so a uRL that already ends in a slash gives a double slash, and
 * a null argument becomes the text "null".
 */
public IDatabaseSyncProxy(String uRL,String namespace) {
super(uRL+"/"+namespace+"?WSDL","http://mirerix.com/types/"+namespace);
}	


public void setLockTableOnSync(byte[] id, String name) throws RemoteException {
// po collects parameter names and ptr collects their values. Each name is appended together with
// its value, so an entry has the same index in both vectors. Keep that lockstep when adding or
// reordering parameters, because the names and values reach getSoapEnvelope as two separate lists.
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
// The id is added as the raw byte array; it is the argument that needs the Base64 marshaller
// registered below.
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
// The operation name passed here is the Java method name, as in every method of this class. The
// envelope is built and the marshaller registered before the try, so an exception thrown in those
// steps reaches the caller unchanged rather than as RemoteException.
SoapEnvelope stub = getSoapEnvelope("setLockTableOnSync", po, ptr);
// A new MarshalBase64 is registered on each new envelope so that the byte[] id can be written as
// base64 data. Registration has to come before transport_.call, which is where the envelope is
// serialized and sent.
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
// Every transport_.call in this class passes null as its first argument. Sending the request and
// reading the reply both happen inside the try.
transport_.call(null, stub);
// The getResult argument matches the return kind the same way in every method of this class: INT
// for int, STRING for String, STRING_ARRAY for string arrays and VOID where nothing is returned.
// Here the value is read and dropped. The read stays inside try, so anything it throws still
// reaches the caller as RemoteException.
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
// Only the message text is carried into RemoteException, so the original exception's type and
// stack trace stop here. The message is null when the original exception had none.
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends id and name and returns the integer result as received; this method neither checks nor
 * maps the value.
 */
public int newInstance(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("newInstance", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
// The unboxing happens inside the try. A null result throws NullPointerException and a result of
// another type throws ClassCastException; either one is rethrown as RemoteException.
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends the same id and name pair as hasError and reads an INT; the related text is fetched
 * separately by getWarning, which sends the same pair.
 */
public int hasWarning(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("hasWarning", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * After id and name, sends a third parameter, email, under its own name; nothing is returned to
 * the caller.
 */
public void sendEmail(byte[] id, String name, String email) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("email");
ptr.addElement(email);
SoapEnvelope stub = getSoapEnvelope("sendEmail", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends key where most methods send a name. The three values go out as id, key and value, and the
 * Java argument vvalue travels under the wire name "value". getProperties sends the same id and
 * key and reads a STRING.
 */
public void setProperties(byte[] id, String key, String vvalue) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("key");
ptr.addElement(key);
po.addElement("value");
ptr.addElement(vvalue);
SoapEnvelope stub = getSoapEnvelope("setProperties", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

public int hasError(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("hasError", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * The int argument failure is sent under the parameter name "flag", not "failure"; the service
 * sees only that name.
 */
public void rollbackOnFailure(byte[] id, String name, int failure) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("flag");
// A Vector holds objects, so the int is boxed into an Integer before it is added. Every int
// parameter in this class is boxed the same way.
ptr.addElement(new Integer(failure));
SoapEnvelope stub = getSoapEnvelope("rollbackOnFailure", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends the same id and name pair as setDeltaChunkSize, which also sends an int under "unit". Here
 * the result is read as INT and unboxed inside the try.
 */
public int getDeltaChunkSize(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getDeltaChunkSize", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends only id and name with no value, so only the operation name tells it apart from
 * setUnidirectional, which sends the identical pair.
 */
public void setBidirectional(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("setBidirectional", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Only the id is sent. The result is read as STRING_ARRAY and turned into a String array that is never
 * null.
 */
public String[] getInstanceNames(byte[] id) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
SoapEnvelope stub = getSoapEnvelope("getInstanceNames", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING_ARRAY);
Vector ret = (Vector) retObj;
// The array is sized from ret.size(), or zero when the result is null; for example, a reply
// holding three strings gives a String[3].
String[] arr = new String[ret==null ? 0 : ret.size()];
// copyInto is skipped for an empty array, and that skip also keeps a null ret from being
// dereferenced. Strings are copied in vector order. An element that is not a String raises
// ArrayStoreException, which the catch below turns into RemoteException.
if(arr.length > 0) ret.copyInto(arr);
return arr;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * The Java argument value is sent under the parameter name "mixer"; getMixer sends the same id and
 * name and reads a STRING back.
 */
public void setMixer(byte[] id, String name, String value) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("mixer");
ptr.addElement(value);
SoapEnvelope stub = getSoapEnvelope("setMixer", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

public String getMixer(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getMixer", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
// The cast has no null check, so a null result reaches the caller as null rather than as an
// exception. A result that is not a String throws ClassCastException inside the try and becomes
// RemoteException.
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends id and name only. disableRealTime sends the identical pair, and isRealTime reads an INT
 * for it.
 */
public void enableRealTime(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("enableRealTime", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Returns the STRING result without parsing it; a null result is passed through to the caller.
 */
public String getStatus(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getStatus", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Here the wire names differ from the Java names: tname is sent as "source" and dbPair as "name",
 * after id and key. On the wire the order is id, key, source, name.
 */
public String getTableInfo(byte[] id, String key, String tname, String dbPair) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("key");
ptr.addElement(key);
po.addElement("source");
ptr.addElement(tname);
po.addElement("name");
ptr.addElement(dbPair);
SoapEnvelope stub = getSoapEnvelope("getTableInfo", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * setAutoCommit and noAutoCommit send the same id and name pair and differ only in operation name;
 * isAutoCommit reads an INT for that pair.
 */
public void setAutoCommit(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("setAutoCommit", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Like getInstanceNames, sends only the id with no name; the operation returns nothing to the
 * caller.
 */
public void clearInstances(byte[] id) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
SoapEnvelope stub = getSoapEnvelope("clearInstances", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Reads a STRING for the id and name pair; setFilter sends the same pair plus a string under
 * "xml".
 */
public String getFilter(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getFilter", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * The INT result is unboxed inside the try, so a null or non-integer reply surfaces as
 * RemoteException rather than as a runtime exception.
 */
public int isRunning(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("isRunning", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends id, then key, then the Java argument vvalue under the name "command"; there is no name
 * parameter. The STRING result is returned unchanged.
 */
public String getPool(byte[] id, String key, String vvalue) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("key");
ptr.addElement(key);
po.addElement("command");
ptr.addElement(vvalue);
SoapEnvelope stub = getSoapEnvelope("getPool", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Takes the same three parameters, with the same wire names, as getPool. The two differ only in
 * operation name and in reading an INT instead of a STRING.
 */
public int setPool(byte[] id, String key, String vvalue) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("key");
ptr.addElement(key);
po.addElement("command");
ptr.addElement(vvalue);
SoapEnvelope stub = getSoapEnvelope("setPool", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends the same id and name pair as setAutoCommit, so only the operation name separates the two
 * requests.
 */
public void noAutoCommit(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("noAutoCommit", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * The int options is boxed and sent under the singular name "option". canCreateTable reads an INT
 * for the same id and name.
 */
public void setCreateTable(byte[] id, String name, int options) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("option");
ptr.addElement(new Integer(options));
SoapEnvelope stub = getSoapEnvelope("setCreateTable", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends id and name and unboxes an INT. How that value relates to setBidirectional or
 * setUnidirectional is left to the service; this method does not interpret it.
 */
public int isBidirectional(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("isBidirectional", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Returns the INT reply for the id and name pair as received, with no mapping to a boolean.
 */
public int isAutoCommit(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("isAutoCommit", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * The Java argument str goes out under the name "xml"; this method neither checks nor changes the
 * string.
 */
public void setFilter(byte[] id, String name, String str) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("xml");
ptr.addElement(str);
SoapEnvelope stub = getSoapEnvelope("setFilter", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Reads a STRING for the id and name pair. doSync and doBatch each send a schedule string of their
 * own, but this method sends none.
 */
public String getSchedule(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getSchedule", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends six parameters in this order, each under its Java name: id, name, source, target, mapper,
 * schedule. doVerify sends the identical list and differs only in operation name.
 */
public int doSync(byte[] id, String name, String source, String target, String mapper, String schedule) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("source");
ptr.addElement(source);
po.addElement("target");
ptr.addElement(target);
po.addElement("mapper");
ptr.addElement(mapper);
po.addElement("schedule");
ptr.addElement(schedule);
SoapEnvelope stub = getSoapEnvelope("doSync", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Returns the INT reply rather than nothing; this method does not interpret the value.
 */
public int stop(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("stop", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * unit is boxed and sent under "unit". setDeltaChunkSize sends its int under the same name, and
 * getFetcherChunkSize reads an INT for the same id and name.
 */
public void setFetcherChunkSize(byte[] id, String name, int unit) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("unit");
ptr.addElement(new Integer(unit));
SoapEnvelope stub = getSoapEnvelope("setFetcherChunkSize", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * The parameter order differs from doSync: batch comes second, before name. The wire names match
 * the Java names, and the INT result is returned as received.
 */
public int doBatch(byte[] id, String batch, String name, String schedule) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("batch");
ptr.addElement(batch);
po.addElement("name");
ptr.addElement(name);
po.addElement("schedule");
ptr.addElement(schedule);
SoapEnvelope stub = getSoapEnvelope("doBatch", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * The STRING result may be null and is returned unchanged; hasError reads an INT for the same id
 * and name pair.
 */
public String getError(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getError", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Unboxes the INT reply for the id and name pair that setFetcherChunkSize also sends.
 */
public int getFetcherChunkSize(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getFetcherChunkSize", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * noSnapshotMode and useSnapshotMode send the same id and name pair, and isSnapshotMode reads an
 * INT for it.
 */
public void noSnapshotMode(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("noSnapshotMode", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Same shape as setFetcherChunkSize: id, then name, then the boxed int under "unit".
 */
public void setDeltaChunkSize(byte[] id, String name, int unit) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("unit");
ptr.addElement(new Integer(unit));
SoapEnvelope stub = getSoapEnvelope("setDeltaChunkSize", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Reads an INT for the id and name pair. Nothing from setCreateTable's "option" value is sent
 * here; only the service's reply comes back.
 */
public int canCreateTable(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("canCreateTable", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Returns the STRING reply as received, including null; hasWarning reads an INT for the same pair.
 */
public String getWarning(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getWarning", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Boxes and sends two ints: interval under "time", then failure under "flag". "flag" is the same
 * wire name that rollbackOnFailure uses for its failure argument. getFailureMode reads an INT for
 * the same id and name.
 */
public void retryOnFailure(byte[] id, String name, int interval, int failure) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("time");
ptr.addElement(new Integer(interval));
po.addElement("flag");
ptr.addElement(new Integer(failure));
SoapEnvelope stub = getSoapEnvelope("retryOnFailure", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Unlike most readers here, this one has no name parameter: only id and key are sent, and the
 * STRING reply is returned unchanged.
 */
public String getProperties(byte[] id, String key) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("key");
ptr.addElement(key);
SoapEnvelope stub = getSoapEnvelope("getProperties", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Reads an INT for the id and name pair that enableRealTime and disableRealTime send.
 */
public int isRealTime(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("isRealTime", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Returns the STRING reply without splitting or parsing it.
 */
public String getHistory(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getHistory", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Unboxes the INT reply for the pair that useSnapshotMode and noSnapshotMode send.
 */
public int isSnapshotMode(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("isSnapshotMode", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * setFullSync and setDeltaSync send the identical id and name pair; isFullSync reads an INT for
 * it.
 */
public void setFullSync(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("setFullSync", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends the same id and name pair as setBidirectional and returns nothing.
 */
public void setUnidirectional(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("setUnidirectional", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

public void useSnapshotMode(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("useSnapshotMode", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Converts the result the same way as getInstanceNames: a null STRING_ARRAY result gives a
 * zero-length array, and otherwise the strings are copied in vector order. setSecurity sends
 * source and target strings for the same id and name.
 */
public String[] getSecurity(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getSecurity", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING_ARRAY);
Vector ret = (Vector) retObj;
String[] arr = new String[ret==null ? 0 : ret.size()];
if(arr.length > 0) ret.copyInto(arr);
return arr;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * flag is boxed and sent under "flag", the same wire name that rollbackOnFailure and
 * retryOnFailure use.
 */
public void setValidation(byte[] id, String name, int flag) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("flag");
ptr.addElement(new Integer(flag));
SoapEnvelope stub = getSoapEnvelope("setValidation", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends the same id and name pair as setFullSync; only the operation name differs.
 */
public void setDeltaSync(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("setDeltaSync", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

public void disableRealTime(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("disableRealTime", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * The INT reply is returned as received; a null reply becomes RemoteException through the unboxing
 * inside the try.
 */
public int isSyncing(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("isSyncing", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * The parameters go out in the order id, key, name. Unlike getTableInfo, the value sent as "name"
 * here is the Java argument of that name.
 */
public String getDatabaseInfo(byte[] id, String key, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("key");
ptr.addElement(key);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getDatabaseInfo", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * The reply is read as a STRING and is not converted to a number here.
 */
public String getElapsedTime(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getElapsedTime", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Returns the INT reply for the id and name pair. This class tracks no instances, so it does not
 * stop later calls that use the same pair.
 */
public int destroy(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("destroy", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Reads an INT for the pair that setLockTableOnSync and noLockTableOnSync send.
 */
public int isLockTableOnSync(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("isLockTableOnSync", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends four strings, each under its Java name: id, then name, then key and value. Here name comes
 * before key, the reverse of getDatabaseInfo, which sends key before name.
 */
public void setDeltaEngine(byte[] id, String name, String key, String value) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("key");
ptr.addElement(key);
po.addElement("value");
ptr.addElement(value);
SoapEnvelope stub = getSoapEnvelope("setDeltaEngine", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends only id and name and returns the INT reply as received.
 */
public int getFailureMode(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getFailureMode", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

public int isFullSync(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("isFullSync", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends the same id and name pair as setLockTableOnSync; only the operation name separates them.
 */
public void noLockTableOnSync(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("noLockTableOnSync", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Same six parameters, in the same order, as doSync; only the operation name differs, and the INT
 * reply is returned as received.
 */
public int doVerify(byte[] id, String name, String source, String target, String mapper, String schedule) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("source");
ptr.addElement(source);
po.addElement("target");
ptr.addElement(target);
po.addElement("mapper");
ptr.addElement(mapper);
po.addElement("schedule");
ptr.addElement(schedule);
SoapEnvelope stub = getSoapEnvelope("doVerify", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.INT);
return (Integer) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Sends source and target after id and name; getSecurity reads a string array for the same pair.
 */
public void setSecurity(byte[] id, String name, String source, String target) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
po.addElement("source");
ptr.addElement(source);
po.addElement("target");
ptr.addElement(target);
SoapEnvelope stub = getSoapEnvelope("setSecurity", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
stub.getResult(SoapEnvelope.VOID);
return;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

/**
 * Returns the STRING reply, null included. Only the operation name separates this request from
 * getError and getWarning, which send the same pair.
 */
public String getLastMessage(byte[] id, String name) throws RemoteException {
Vector po = new Vector();
Vector ptr = new Vector();
po.addElement("id");
ptr.addElement(id);
po.addElement("name");
ptr.addElement(name);
SoapEnvelope stub = getSoapEnvelope("getLastMessage", po, ptr);
MarshalBase64 mbase64 = new MarshalBase64();
mbase64.register(stub);
try
{
transport_.call(null, stub);
Object retObj = stub.getResult(SoapEnvelope.STRING);
return (String) retObj;
}catch (Exception exc)
{
throw new RemoteException(exc.getMessage());
}

}

}
