/*
 * Client proxy for a remote messaging service reached over SOAP through ksoap2, where every public
 * method performs one remote operation using the same steps. A method fills two parallel vectors
 * with parameter names and argument values, builds an envelope for the named operation, and
 * registers base64 marshalling so byte arrays can be carried. It then sends the envelope through
 * the inherited transport and reads the typed result back from that same envelope. Any exception
 * during the call or while reading the result is rewrapped as RemoteException carrying only the
 * original message, so the exception type and stack are lost.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

/**
 * Result type codes passed to getResult: INT int, STRING string, BYTE_ARRAY byte data,
 * STRING_ARRAY string set, VOID no result.
 */
public class IMessageProxy extends ProxyBase
{
  /**
   * Builds the WSDL location as serviceBase, a slash, serviceName and "?WSDL", so base "B" and
   * name "Msg" give "B/Msg?WSDL". The namespace is a fixed types prefix followed by the same
   * service name.
   */
  public IMessageProxy(String serviceBase, String serviceName)
  {
    super(serviceBase+"/"+serviceName+"?WSDL","http://mirerix.com/types/"+serviceName);
  }

  /**
   * Sends id, time and owner and returns the reply bytes. The result is cast to byte[], so a reply
   * of another type fails the cast inside the try and reaches the caller as RemoteException.
   */
  public byte[] messageGetData(byte[] id, long time, String owner) throws RemoteException
  {
    byte[] retval = null;
    String oper = "messageGetData";
    // params holds element names and args holds values. They are filled in step, each name added
    // just before its value, so entry i of params names entry i of args.
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("time");
    // The long time is boxed as a Long because a Vector holds only objects.
    args.addElement(new Long(time));

    params.addElement("owner");
    args.addElement(owner);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    // Registering MarshalBase64 lets the envelope write byte[] arguments such as id as base64 and
    // read base64 results back into byte arrays. It is done per call because each call creates a
    // new envelope.
    new MarshalBase64().register(envelope);

    try
    {
      // The reply is written into the same envelope, so getResult can only be read after call
      // returns.
      transport_.call(null,envelope);
      // BYTE_ARRAY is byte data. A null result is returned as null rather than raised.
      retval = (byte[])envelope.getResult(SoapEnvelope.BYTE_ARRAY);
    }
    catch (Exception e)
    {
      // Every failure, including a failed cast on the result, becomes a RemoteException with only
      // the message text; the cause and its type are not kept.
      throw new RemoteException(e.getMessage());
    }

    return retval;
  }

  /**
   * Sends only the id. Nothing is returned, but a fault or transport failure still reaches the
   * caller as RemoteException.
   */
  public void closeConnect(byte[] id) throws RemoteException
  {
    String oper = "closeConnect";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      // VOID means no result, and the value read here is discarded.
      envelope.getResult(SoapEnvelope.VOID);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Sends a byte payload together with a text key and an int time, and returns the integer the
   * service replies with.
   */
  public int publishData(byte[] id, String key, byte[] data, int time) throws RemoteException
  {
    Integer retval = null;
    String oper = "publishData";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    params.addElement("data");
    args.addElement(data);

    params.addElement("time");
    args.addElement(new Integer(time));

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      // If the reply holds no value, the cast yields null and intValue throws inside the try, so
      // the caller sees a RemoteException rather than a NullPointerException.
      retval = (Integer)envelope.getResult(SoapEnvelope.INT);
      return retval.intValue();
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * All three arguments go out unchanged. As with the other void operations, the reply is read and
   * ignored, so only failures matter to the caller.
   */
  public void addressBookAdd(byte[] id, String key, String type) throws RemoteException
  {
    String oper = "addressBookAdd";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    params.addElement("type");
    args.addElement(type);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      envelope.getResult(SoapEnvelope.VOID);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Same shape as messageGetData without the owner argument: the long time is boxed and the base64
   * result is cast to byte[].
   */
  public byte[] consumeData(byte[] id, long time) throws RemoteException
  {
    byte[] retval = null;
    String oper = "consumeData";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("time");
    args.addElement(new Long(time));

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (byte[])envelope.getResult(SoapEnvelope.BYTE_ARRAY);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }

    return retval;
  }

  /**
   * The integer reply is returned unchanged; no mapping to a boolean is done here.
   */
  public int addressBookContains(byte[] id, String key) throws RemoteException
  {
    Integer retval = null;
    String oper = "addressBookContains";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (Integer)envelope.getResult(SoapEnvelope.INT);
      return retval.intValue();
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Turns the STRING_ARRAY result, which arrives as a Vector, into a String array.
   */
  public String[] addressBookUsers(byte[] id) throws RemoteException
  {
    Vector vec;
    String oper = "addressBookUsers";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      vec = (Vector)envelope.getResult(SoapEnvelope.STRING_ARRAY);

      // A null vector is treated as empty, so the method returns a zero-length array and never
      // null. With three names in the vector, count is 3 and all three are copied.
      int count  = vec == null ? 0 : vec.size();
      String[] retval = new String[count];

      // copyInto is skipped when count is 0 because vec may be null in that case. Every element
      // must be a String, or copyInto throws ArrayStoreException, which the catch turns into
      // RemoteException.
      if (count > 0)
        vec.copyInto(retval);

      return retval;
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Sends id and key and returns the integer reply. A null or non-Integer reply becomes
   * RemoteException, as in the other int-returning methods.
   */
  public int messageRemove(byte[] id, String key) throws RemoteException
  {
    Integer retval = null;
    String oper = "messageRemove";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (Integer)envelope.getResult(SoapEnvelope.INT);
      return retval.intValue();
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Sends the same two arguments as messageRemove, but under the operation name unsubscribe.
   */
  public int unsubscribe(byte[] id, String key) throws RemoteException
  {
    Integer retval = null;
    String oper = "unsubscribe";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (Integer)envelope.getResult(SoapEnvelope.INT);
      return retval.intValue();
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

    /**
     * Mirrors addressBookAdd without the type argument; the reply is read as VOID and dropped.
     */
    public void addressBookRemove(byte[] id, String key) throws RemoteException
  {
    String oper = "addressBookRemove";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      envelope.getResult(SoapEnvelope.VOID);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Sends id, key and name in that order and returns the integer reply unchanged.
   */
  public int subscribe(byte[] id, String key, String name) throws RemoteException
  {
    Integer retval = null;
    String oper = "subscribe";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    params.addElement("name");
    args.addElement(name);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (Integer)envelope.getResult(SoapEnvelope.INT);
      return retval.intValue();
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Takes an owner instead of a time. The reply is cast to String and returned, and a non-string
   * reply fails the cast inside the try.
   */
  public String messageAvailable(byte[] id, String owner) throws RemoteException
  {
    String retval = null;
    String oper = "messageAvailable";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("owner");
    args.addElement(owner);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      // STRING is a string. A null result is returned as null.
      retval = (String)envelope.getResult(SoapEnvelope.STRING);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }

    return retval;
  }

  /**
   * Sends one text to several recipients. The usernames array is copied element by element into a
   * Vector, which is then added to args as a single argument value.
   */
  public int messageSendText(byte[] id, String[] usernames, String text, String type, String owner, int time) throws RemoteException
  {
    Integer retval = null;
    String oper = "messageSendText";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("usernames");
    // usernames is read before the try, so a null array throws NullPointerException directly
    // instead of RemoteException. An empty array yields an empty Vector that is still sent.
    int len        = usernames.length;
    Vector userset = new Vector();

    for (int i = 0; i < len; ++i)
      userset.addElement(usernames[i]);

    args.addElement(userset);

    params.addElement("text");
    args.addElement(text);

    params.addElement("type");
    args.addElement(type);

    params.addElement("owner");
    args.addElement(owner);

    params.addElement("time");
    // Here time is an int boxed as Integer, while the get and consume operations send a long boxed
    // as Long. The boxed class decides whether ksoap2 writes the value as an int or a long.
    args.addElement(new Integer(time));

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (Integer)envelope.getResult(SoapEnvelope.INT);
      return retval.intValue();
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Takes the same arguments as messageGetData, but the reply is read as a string instead of
   * base64 bytes.
   */
  public String messageGetText(byte[] id, long time, String owner) throws RemoteException
  {
    String retval = null;
    String oper = "messageGetText";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("time");
    args.addElement(new Long(time));

    params.addElement("owner");
    args.addElement(owner);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (String)envelope.getResult(SoapEnvelope.STRING);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }

    return retval;
  }

  /**
   * Sends id, key, name and an int type. The result is read as base64 bytes, which is the same
   * Java type as the id parameter of every method here.
   */
  public byte[] doConnect(byte[] id, String key, String name, int type) throws RemoteException
  {
    byte[] retval = null;
    String oper = "doConnect";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    params.addElement("name");
    args.addElement(name);

    params.addElement("type");
    args.addElement(new Integer(type));

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (byte[])envelope.getResult(SoapEnvelope.BYTE_ARRAY);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }

    return retval;
  }

  /**
   * Keyed by key rather than by time and owner. Returns the reply string as it was cast.
   */
  public String messagePeekText(byte[] id, String key) throws RemoteException
  {
    String retval = null;
    String oper = "messagePeekText";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (String)envelope.getResult(SoapEnvelope.STRING);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }

    return retval;
  }

  /**
   * Text counterpart of publishData: data is a String rather than bytes, so base64 marshalling
   * applies here only to id.
   */
  public int publishText(byte[] id, String key, String data, int time) throws RemoteException
  {
    Integer retval = null;
    String oper = "publishText";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    params.addElement("data");
    args.addElement(data);

    params.addElement("time");
    args.addElement(new Integer(time));

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (Integer)envelope.getResult(SoapEnvelope.INT);
      return retval.intValue();
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Text counterpart of consumeData, with the long time boxed as Long and the reply read as a
   * string.
   */
  public String consumeText(byte[] id, long time) throws RemoteException
  {
    String retval = null;
    String oper = "consumeText";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("time");
    args.addElement(new Long(time));

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (String)envelope.getResult(SoapEnvelope.STRING);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }

    return retval;
  }

  /**
   * Takes the same arguments as messageGetText under the operation name messageGet, and returns
   * the reply as a string.
   */
  public String messageGet(byte[] id, long time, String owner) throws RemoteException
  {
    String retval = null;
    String oper = "messageGet";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("time");
    args.addElement(new Long(time));

    params.addElement("owner");
    args.addElement(owner);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (String)envelope.getResult(SoapEnvelope.STRING);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }

    return retval;
  }

  /**
   * Returns the integer reply unchanged; no conversion to a boolean is made.
   */
  public int messageContainsKey(byte[] id, String key) throws RemoteException
  {
    Integer retval = null;
    String oper = "messageContainsKey";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (Integer)envelope.getResult(SoapEnvelope.INT);
      return retval.intValue();
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Sends id and key and returns the reply string as is, with a non-string reply failing the cast
   * inside the try.
   */
  public String messageContentType(byte[] id, String key) throws RemoteException
  {
    String retval = null;
    String oper = "messageContentType";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("key");
    args.addElement(key);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (String)envelope.getResult(SoapEnvelope.STRING);
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }

    return retval;
  }

  /**
   * As in addressBookUsers, a null STRING_ARRAY reply becomes a zero-length array. Here owner is
   * sent as the second argument.
   */
  public String[] messageKeys(byte[] id, String owner) throws RemoteException
  {
    Vector vec;
    String oper = "messageKeys";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("owner");
    args.addElement(owner);

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      vec = (Vector)envelope.getResult(SoapEnvelope.STRING_ARRAY);

      int count  = vec == null ? 0 : vec.size();
      String[] retval = new String[count];

      if (count > 0)
        vec.copyInto(retval);

      return retval;
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Byte counterpart of messageSendText. Arguments go in the order id, usernames, data, type,
   * owner, time, and data is sent through the base64 marshalling registered below.
   */
  public int messageSendData(byte[] id, String[] usernames, byte[] data, String type, String owner, int time) throws RemoteException
  {
    Integer retval = null;
    String oper = "messageSendData";
    Vector params = new Vector();
    Vector args = new Vector();

    params.addElement("id");
    args.addElement(id);

    params.addElement("usernames");
    // As in messageSendText, a null usernames array fails here with NullPointerException rather
    // than RemoteException, before any request is built.
    int len        = usernames.length;
    Vector userset = new Vector();

    for (int i = 0; i < len; ++i)
      userset.addElement(usernames[i]);

    args.addElement(userset);

    params.addElement("data");
    args.addElement(data);

    params.addElement("type");
    args.addElement(type);

    params.addElement("owner");
    args.addElement(owner);

    params.addElement("time");
    args.addElement(new Integer(time));

    SoapEnvelope envelope = getSoapEnvelope(oper,params,args);

    new MarshalBase64().register(envelope);

    try
    {
      transport_.call(null,envelope);
      retval = (Integer)envelope.getResult(SoapEnvelope.INT);
      return retval.intValue();
    }
    catch (Exception e)
    {
      throw new RemoteException(e.getMessage());
    }
  }
}
