/*
 * Exposes the operations of a remote SOAP service as ordinary Java methods. Each method builds two
 * Vectors, one of parameter names and one of values, passes them with the operation name to
 * getSoapEnvelope, sends the envelope through the inherited transport_, and reads the reply with a
 * getResult selector chosen by the Java return type. Methods that send or receive byte[] also
 * register ksoap2 base64 marshalling on the envelope before the call. Every failure, whether in
 * sending or in converting the reply, reaches the caller as RemoteException carrying only the
 * caught exception's message.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

public class IBalanceProxy extends ProxyBase{

  /**
   * The first argument is serviceBase, a slash, serviceName and "?WSDL"; the second is a namespace
   * that ends in serviceName. For serviceBase "base" and serviceName "Balance" the first argument
   * becomes "base/Balance?WSDL".
   */
  public IBalanceProxy(String serviceBase, String serviceName) {
    super(serviceBase+"/"+serviceName+"?WSDL", "http://mirerix.com/types/"+serviceName);
  }
  /**
   * The two vectors are kept parallel: the name at index i in fs belongs to the value at index i
   * in ts. A new parameter must be appended to both in the same step, or every later name will sit
   * beside the wrong value.
   */
  public int isLocked(String key) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    SoapEnvelope spe = getSoapEnvelope("isLocked", fs, ts);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      // A null result fails here with NullPointerException and a non-Integer one with
      // ClassCastException; both are caught below and rethrown as RemoteException.
      return ((Integer)obj).intValue();
    }catch(Exception e){
      // Catching Exception also catches local casting and copying errors, not only transport
      // errors. Only getMessage() is passed on, so the original exception and its stack trace are
      // not attached.
      throw new RemoteException(e.getMessage());
    }
  }
  public String[] getBalanceKeys(String key) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    SoapEnvelope spe = getSoapEnvelope("getBalanceKeys", fs, ts);
    try{
      transport_.call(null, spe);
      // The selector passed to getResult follows the return type across these proxies: INT for
      // int, STRING for String, BYTE_ARRAY for byte[], STRING_ARRAY for string arrays and VOID for
      // void calls. Keep it matched when adding an operation.
      Object obj = spe.getResult(SoapEnvelope.STRING_ARRAY);
      Vector vct = (Vector )obj;
      // A null reply yields an empty array, never null. When elements are present, copyInto needs
      // each one to be a String; any other element raises ArrayStoreException, which the catch
      // turns into RemoteException.
      int len = (vct==null)?0:vct.size();
      String[] rec = new String[len];
      if(len>0){vct.copyInto(rec);}
      return rec;
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  /**
   * All five arguments, the date included, are sent as strings, so the caller must format the date
   * before the call.
   */
  public int doBalance(String key, String name, String value, String target, String date) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    fs.addElement("name");
    ts.addElement(name);
    fs.addElement("value");
    ts.addElement(value);
    fs.addElement("target");
    ts.addElement(target);
    fs.addElement("date");
    ts.addElement(date);
    SoapEnvelope spe = getSoapEnvelope("doBalance", fs, ts);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public String getBalanceInfo(String key, String target) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    fs.addElement("target");
    ts.addElement(target);
    SoapEnvelope spe = getSoapEnvelope("getBalanceInfo", fs, ts);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.STRING);
      return (String)obj;
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public String findUser(String key, String username) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    fs.addElement("username");
    ts.addElement(username);
    SoapEnvelope spe = getSoapEnvelope("findUser", fs, ts);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.STRING);
      return (String)obj;
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public byte[] doCommand(String key, String password, String command, byte[] data) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    fs.addElement("password");
    ts.addElement(password);
    fs.addElement("command");
    ts.addElement(command);
    fs.addElement("data");
    ts.addElement(data);
    SoapEnvelope spe = getSoapEnvelope("doCommand", fs, ts);
    // doCommand both sends and receives a byte[], so base64 marshalling is needed in both
    // directions. The registration must come after getSoapEnvelope creates the envelope and before
    // transport_.call sends it.
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.BYTE_ARRAY);
      return (byte[])obj;
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public int doInterLink(String key, String target) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    fs.addElement("target");
    ts.addElement(target);
    SoapEnvelope spe = getSoapEnvelope("doInterLink", fs, ts);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public String getKey(byte[] id) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    SoapEnvelope spe = getSoapEnvelope("getKey", fs, ts);
    // Here base64 is needed only for the outgoing id; the reply is read as a plain string.
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.STRING);
      return (String)obj;
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public void lockBalancer(byte[] id) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    SoapEnvelope spe = getSoapEnvelope("lockBalancer", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      // The value from getResult is discarded. The method returns normally unless the call or
      // getResult throws.
      spe.getResult(SoapEnvelope.VOID);
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public int moveUser(String key, String password, String username, String target) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    fs.addElement("password");
    ts.addElement(password);
    fs.addElement("username");
    ts.addElement(username);
    fs.addElement("target");
    ts.addElement(target);
    SoapEnvelope spe = getSoapEnvelope("moveUser", fs, ts);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public String regenerateKey(String key, int option) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    fs.addElement("option");
    // The int is boxed in an Integer because a Vector holds only objects. In this class only
    // regenerateKey and undoBalance send an int.
    ts.addElement(new Integer(option));
    SoapEnvelope spe = getSoapEnvelope("regenerateKey", fs, ts);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.STRING);
      return (String)obj;
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public int undoBalance(String key, String target, int option) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    fs.addElement("target");
    ts.addElement(target);
    fs.addElement("option");
    ts.addElement(new Integer(option));
    SoapEnvelope spe = getSoapEnvelope("undoBalance", fs, ts);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  /**
   * unlockBalancer matches lockBalancer, with the same single id parameter and the same base64
   * registration. The two differ only in the operation name passed to getSoapEnvelope.
   */
  public void unlockBalancer(byte[] id) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    SoapEnvelope spe = getSoapEnvelope("unlockBalancer", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      spe.getResult(SoapEnvelope.VOID);
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  /**
   * hasUser takes the same key and username as findUser but reads an INT reply instead of a
   * STRING.
   */
  public int hasUser(String key, String username) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("key");
    ts.addElement(key);
    fs.addElement("username");
    ts.addElement(username);
    SoapEnvelope spe = getSoapEnvelope("hasUser", fs, ts);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
}
