/*
 * Client stubs for a remote mixer service, with one Java method per SOAP operation. Each method
 * packs its arguments into two parallel vectors of names and values and asks the inherited
 * getSoapEnvelope for a request envelope. It then registers Base64 marshalling on that envelope,
 * sends it through the inherited transport_, and turns the envelope's result into the Java return
 * type. Each call builds a fresh envelope, so calls share only what the base class holds. Any
 * exception raised inside a try block is rethrown as RemoteException carrying only the original
 * message, so the original exception type and stack trace are lost.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

public class IMixerProxy extends ProxyBase
{

  /**
   * Passes the base class a descriptor location and a namespace, both derived from serviceName.
   * For serviceBase "base" and serviceName "Mixer", the location is "base/Mixer?WSDL" and the
   * namespace is the fixed types prefix followed by "Mixer".
   */
  public IMixerProxy(String serviceBase, String serviceName)
  {
    // The slash is inserted here, so a serviceBase that already ends in "/" yields a doubled slash
    // in the location.
    super(serviceBase + "/" + serviceName + "?WSDL",
          "http://mirerix.com/types/" + serviceName);

  }

  /**
   * Returns an empty array rather than null when the service sends no result.
   */
  public String[] getMixersNames(byte[] id) throws RemoteException
  {
    // Every method in this class follows the same steps: build the envelope, register Base64,
    // call, read the result with getResult, and convert it. The getResult argument goes with the
    // return shape: STRING_ARRAY for string arrays, INT for ints, STRING for strings, BYTE_ARRAY
    // for byte arrays and VOID for void calls. Keep that pairing when a return type changes.
    Vector keys = new Vector();  Vector values = new Vector();
    // keys and values are parallel: the name at each index of keys labels the value at the same
    // index of values. Adding a name without its value shifts every later pair out of step.
    keys.addElement("id"); values.addElement(id);
    // The operation name string is sent unchanged and must match the service's operation exactly.
    // Exceptions raised here or by register are outside the try, so they reach the caller
    // unwrapped.
    SoapEnvelope envelope = getSoapEnvelope("getMixersNames", keys,values);
    // MarshalBase64 is the ksoap2 marshaller that writes byte[] values as base64Binary, which is
    // how the byte[] id argument gets encoded.
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      Object result = envelope.getResult(SoapEnvelope.STRING_ARRAY);
       java.util.Vector res = (java.util.Vector) result;
       // A null result maps to size 0. For example, an absent list gives String[0], while a
       // three-element Vector gives String[3] filled in the same order.
       int size = ((res == null? 0: res.size()));
       String[] ret =  new String[size];
       // copyInto throws ArrayStoreException if any element is not a String. That exception, or a
       // ClassCastException when the result is not a Vector, is caught below and becomes a
       // RemoteException.
       if(size > 0)
        res.copyInto(ret);
      return ret;
    }
    catch(Exception e)
    {
      // Only the message is kept, and it can be null for exceptions such as NullPointerException.
      throw new RemoteException(e.getMessage());
    }
  }

  public String[] listMixerAliases(byte[] id, String mixer) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    SoapEnvelope envelope = getSoapEnvelope("listMixerAliases", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      Object result = envelope.getResult(SoapEnvelope.STRING_ARRAY);
       java.util.Vector res = (java.util.Vector) result;
       int size = ((res == null? 0: res.size()));
       String[] ret =  new String[size];
       if(size > 0)
        res.copyInto(ret);
      return ret;
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Unboxes the result as an Integer. A null result throws NullPointerException, which the catch
   * turns into a RemoteException rather than a default value.
   */
  public int hasCallback(byte[] id, String mixer, String alias) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    keys.addElement("alias"); values.addElement(alias);
    SoapEnvelope envelope = getSoapEnvelope("hasCallback", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      Object result = envelope.getResult(SoapEnvelope.INT);
       int ret = ((Integer) result).intValue();
      return ret;
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Sends seven named parameters. id and data are both byte arrays, so both rely on the Base64
   * registration below.
   */
  public void setCallback(byte[] id, String mixer, String alias, String mapper, String key, byte[] data, String option) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    keys.addElement("alias"); values.addElement(alias);
    keys.addElement("mapper"); values.addElement(mapper);
    keys.addElement("key"); values.addElement(key);
    keys.addElement("data"); values.addElement(data);
    keys.addElement("option"); values.addElement(option);
    SoapEnvelope envelope = getSoapEnvelope("setCallback", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      // The VOID result is read and discarded. The read stays inside the try, so a failure while
      // reading it is reported as RemoteException like any other call failure.
      envelope.getResult(SoapEnvelope.VOID);
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  public String getMapperName(byte[] id, String mixer, String alias) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    keys.addElement("alias"); values.addElement(alias);
    SoapEnvelope envelope = getSoapEnvelope("getMapperName", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      Object result = envelope.getResult(SoapEnvelope.STRING);
       // A null result passes through the cast, so callers can receive null here, unlike the array
       // methods, which return an empty array.
       String ret = ((String) result);
      return ret;
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  public int hasMixerAlias(byte[] id, String mixer, String alias) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    keys.addElement("alias"); values.addElement(alias);
    SoapEnvelope envelope = getSoapEnvelope("hasMixerAlias", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      Object result = envelope.getResult(SoapEnvelope.INT);
       int ret = ((Integer) result).intValue();
      return ret;
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  public int hasMixers(byte[] id, String mixer) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    SoapEnvelope envelope = getSoapEnvelope("hasMixers", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      Object result = envelope.getResult(SoapEnvelope.INT);
       int ret = ((Integer) result).intValue();
      return ret;
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  public int removeMixers(byte[] id, String mixer) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    SoapEnvelope envelope = getSoapEnvelope("removeMixers", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      Object result = envelope.getResult(SoapEnvelope.INT);
       int ret = ((Integer) result).intValue();
      return ret;
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  public byte[] getCallback(byte[] id, String mixer, String alias) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    keys.addElement("alias"); values.addElement(alias);
    SoapEnvelope envelope = getSoapEnvelope("getCallback", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      Object result = envelope.getResult(SoapEnvelope.BYTE_ARRAY);
       // As with the string results, a null result is returned as null rather than as an empty
       // array.
       byte[] ret = ((byte[]) result);
      return ret;
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  public void newMixers(byte[] id, String mixer) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    SoapEnvelope envelope = getSoapEnvelope("newMixers", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      envelope.getResult(SoapEnvelope.VOID);
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  public void addMixer(byte[] id, String mixer, String alias) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    keys.addElement("alias"); values.addElement(alias);
    SoapEnvelope envelope = getSoapEnvelope("addMixer", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      envelope.getResult(SoapEnvelope.VOID);
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  public void removeMixer(byte[] id, String mixer, String alias) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    keys.addElement("alias"); values.addElement(alias);
    SoapEnvelope envelope = getSoapEnvelope("removeMixer", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      envelope.getResult(SoapEnvelope.VOID);
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Calls the operation named getMappersName, which is a separate name from getMapperName above;
   * each method sends only its own name string.
   */
  public String getMappersName(byte[] id, String mixer, String alias) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    keys.addElement("alias"); values.addElement(alias);
    SoapEnvelope envelope = getSoapEnvelope("getMappersName", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      Object result = envelope.getResult(SoapEnvelope.STRING);
       String ret = ((String) result);
      return ret;
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Six parameters are sent in the order listed, and only id is encoded as Base64.
   */
  public String applyMixers(byte[] id, String mixer, String name, String source, String target, String option) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    keys.addElement("name"); values.addElement(name);
    keys.addElement("source"); values.addElement(source);
    keys.addElement("target"); values.addElement(target);
    keys.addElement("option"); values.addElement(option);
    SoapEnvelope envelope = getSoapEnvelope("applyMixers", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      Object result = envelope.getResult(SoapEnvelope.STRING);
       String ret = ((String) result);
      return ret;
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * key, value and target are each copied element by element into a new Vector and sent as a
   * single value under its own name. For key {"a","b"}, the "key" entry holds a two-element
   * Vector.
   */
  public String[] testMixer(byte[] id, String mixer, String name, String[] key, String[] value, String[] target) throws RemoteException
  {
    Vector keys = new Vector();  Vector values = new Vector();
    keys.addElement("id"); values.addElement(id);
    keys.addElement("mixer"); values.addElement(mixer);
    keys.addElement("name"); values.addElement(name);
    keys.addElement("key");
     // A null array throws NullPointerException here, before the try, so it reaches the caller
     // unwrapped rather than as RemoteException. The lengths of the three arrays are not checked
     // against one another.
     int _l = key.length;
     Vector _k = new Vector();
     for(int _i = 0; _i < _l; ++_i) _k.addElement(key[_i]);
    // The Vector itself is the value paired with "key"; _l and _k are then reused for the next
    // array, so each array needs its own new Vector, as below.
    values.addElement(_k);
    keys.addElement("value");
     _l = value.length;
     _k = new Vector();
     for(int _i = 0; _i < _l; ++_i) _k.addElement(value[_i]);
    values.addElement(_k);
    keys.addElement("target");
     _l = target.length;
     _k = new Vector();
     for(int _i = 0; _i < _l; ++_i) _k.addElement(target[_i]);
    values.addElement(_k);
    SoapEnvelope envelope = getSoapEnvelope("testMixer", keys,values);
    new MarshalBase64().register(envelope) ;
    try
    {
      transport_.call(null, envelope);
      // Uses the same conversion as getMixersNames, so a null result becomes an empty array.
      Object result = envelope.getResult(SoapEnvelope.STRING_ARRAY);
       java.util.Vector res = (java.util.Vector) result;
       int size = ((res == null? 0: res.size()));
       String[] ret =  new String[size];
       if(size > 0)
        res.copyInto(ret);
      return ret;
    }
    catch(Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }


};
