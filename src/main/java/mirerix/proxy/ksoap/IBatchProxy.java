/*
 * Exposes a second remote SOAP service as Java methods, using the same pattern: parallel name and
 * value vectors, an envelope from getSoapEnvelope, a call through transport_, and a typed
 * getResult read. Every operation here takes a byte[] id as its first parameter, so every one
 * registers base64 marshalling before sending. Most operations also send a batch string, and some
 * add mapper, source, target or an int flag. Failures of any kind come back as RemoteException,
 * keeping only the message text.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

public class IBatchProxy extends ProxyBase{

  /**
   * The endpoint follows the same rule as the other proxy: serviceBase, "/", serviceName and
   * "?WSDL", with a namespace ending in serviceName.
   */
  public IBatchProxy(String serviceBase, String serviceName) {
    super(serviceBase+"/"+serviceName+"?WSDL", "http://mirerix.com/types/"+serviceName);
  }
  public int deleteBatch(byte[] id, String batch) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    fs.addElement("batch");
    ts.addElement(batch);
    SoapEnvelope spe = getSoapEnvelope("deleteBatch", fs, ts);
    // Registering the ksoap2 base64 marshaller lets the byte[] id be written as base64Binary. It
    // has to run after getSoapEnvelope returns and before transport_.call sends the envelope.
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      // Because Exception is caught, a null or non-Integer reply from the cast above also ends
      // here as RemoteException.
      throw new RemoteException(e.getMessage());
    }
  }
  public String loadBatch(byte[] id, String batch) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    fs.addElement("batch");
    ts.addElement(batch);
    SoapEnvelope spe = getSoapEnvelope("loadBatch", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      // A null result is returned as null here, unlike the int operations, where a null reply ends
      // in RemoteException.
      Object obj = spe.getResult(SoapEnvelope.STRING);
      return (String)obj;
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public int contains(byte[] id, String batch, String mapper) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    fs.addElement("batch");
    ts.addElement(batch);
    fs.addElement("mapper");
    ts.addElement(mapper);
    SoapEnvelope spe = getSoapEnvelope("contains", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public int remove(byte[] id, String batch, int flag) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    fs.addElement("batch");
    ts.addElement(batch);
    fs.addElement("flag");
    // The flag is boxed as an Integer because a Vector holds only objects. remove is the only
    // operation in this class that sends an int.
    ts.addElement(new Integer(flag));
    SoapEnvelope spe = getSoapEnvelope("remove", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public int hasBatch(byte[] id, String batch) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    fs.addElement("batch");
    ts.addElement(batch);
    SoapEnvelope spe = getSoapEnvelope("hasBatch", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  /**
   * removeMappers takes the same id, batch and mapper triple as contains, so the two calls differ
   * only by the name string given to getSoapEnvelope.
   */
  public int removeMappers(byte[] id, String batch, String mapper) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    fs.addElement("batch");
    ts.addElement(batch);
    fs.addElement("mapper");
    ts.addElement(mapper);
    SoapEnvelope spe = getSoapEnvelope("removeMappers", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public int saveBatch(byte[] id, String batch) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    fs.addElement("batch");
    ts.addElement(batch);
    SoapEnvelope spe = getSoapEnvelope("saveBatch", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public void newBatch(byte[] id, String batch) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    fs.addElement("batch");
    ts.addElement(batch);
    SoapEnvelope spe = getSoapEnvelope("newBatch", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      // The result is discarded. newBatch returns normally unless the call or getResult throws.
      spe.getResult(SoapEnvelope.VOID);
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public String[] getBatchNames(byte[] id) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    SoapEnvelope spe = getSoapEnvelope("getBatchNames", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.STRING_ARRAY);
      Vector vct = (Vector )obj;
      // A null reply becomes an empty array. A non-String element makes copyInto throw
      // ArrayStoreException, which the catch reports as RemoteException.
      int len = (vct==null)?0:vct.size();
      String[] rec = new String[len];
      if(len>0){vct.copyInto(rec);}
      return rec;
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  public String[] getMappers(byte[] id, String batch) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    fs.addElement("batch");
    ts.addElement(batch);
    SoapEnvelope spe = getSoapEnvelope("getMappers", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      Object obj = spe.getResult(SoapEnvelope.STRING_ARRAY);
      // getMappers uses the same null-to-empty conversion as getBatchNames. The only differences
      // are the extra batch parameter and the operation name.
      Vector vct = (Vector )obj;
      int len = (vct==null)?0:vct.size();
      String[] rec = new String[len];
      if(len>0){vct.copyInto(rec);}
      return rec;
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
  /**
   * The names sent are the string literals in fs, in the order id, batch, mapper, source, target.
   * Renaming a Java parameter changes nothing in the request, but editing a literal or reordering
   * the pairs does.
   */
  public int add(byte[] id, String batch, String mapper, String source, String target) throws RemoteException{
    Vector fs = new  Vector();
    Vector ts = new  Vector();
    fs.addElement("id");
    ts.addElement(id);
    fs.addElement("batch");
    ts.addElement(batch);
    fs.addElement("mapper");
    ts.addElement(mapper);
    fs.addElement("source");
    ts.addElement(source);
    fs.addElement("target");
    ts.addElement(target);
    SoapEnvelope spe = getSoapEnvelope("add", fs, ts);
    new MarshalBase64().register(spe);
    try{
      transport_.call(null, spe);
      // As in the other int operations, a missing reply cannot be unboxed, so it surfaces as
      // RemoteException rather than as a default value.
      Object obj = spe.getResult(SoapEnvelope.INT);
      return ((Integer)obj).intValue();
    }catch(Exception e){
      throw new RemoteException(e.getMessage());
    }
  }
}
