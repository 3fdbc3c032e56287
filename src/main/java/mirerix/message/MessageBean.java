package mirerix.message;

import java.io.Serializable;
import java.util.Arrays;

import mirerix.Bean;
import mirerix.MirerixException;
import mirerix.util.SerialVersionUID;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 * SOA Message Bean Model, a model to hold parameter description for the
 * messages.
 **/

public class MessageBean
  extends Bean
  implements Serializable
{
  public static final long serialVersionUID = SerialVersionUID.GENERATE(MessageBean.class);
  
  public final static String TYPE_STRING = "@string";
  public final static String TYPE_BYTES = "@bytes";
  public final static String TYPE_STREAM = "@stream";
  public final static String TYPE_MAP = "@map";
  public final static String TYPE_OBJECT = "@object";
  public final static String TYPE_NVP = "@nvp";
  public final static String TYPE_BEAN = "@bean";
  public final static String TYPE_QUERY = "@query";
  
  private final static String[] types_ = new String[]
    {TYPE_STRING, TYPE_BYTES, TYPE_STREAM, TYPE_MAP, TYPE_OBJECT, TYPE_NVP, TYPE_BEAN, TYPE_QUERY};
  static
  {
    // binarySearch in containsType needs the array sorted, so it is sorted once here.
    java.util.Arrays.sort(types_); // sort
  }

  /**
   * check if the type is a valid schema type.
   */
  public static boolean containsType(String type)
  {
    // This is an exact, case-sensitive match: "@bytes" is found but "@BYTES" is not, while getData
    // compares types ignoring case.
    return (java.util.Arrays.binarySearch(types_, type) >= 0) ? true : false;
  }
  
  public MessageBean()
  {
    super();
  }

  /**
   * Constructor with xml parser object.
   */
  public MessageBean(XMLParser parser)
    throws XMLParserException
  {
    super(parser);
  }
  public boolean isValid()
  {
    return true; //a message bean is always valid.
  }
  
  /**
   * Expiration of the message
   */
  public long getExpiration()
  {
    long v = 0L;
    try
    {
      // Absent, blank, non-numeric or non-String values all yield 0, since every exception is
      // swallowed.
      String str = (String)getValue("expiration", "");
      if (str != null && str.trim().length() != 0)
      {
        v = Long.parseLong(str);
      }
    }
    catch (Exception ignored)
    {}
    return v;
  }
  
  /**
   * set the message expiration.
   * @throws MirerixException 
   */
  public void setExpiration(long expiration)
    throws MirerixException
  {
    setValue("expiration", String.valueOf(expiration));
  }
  
  /**
   * from string is a drill to the property, from. The message recipient
   * who sends the message to me.
   * <br>default: ""
   */
  public String getFrom()
  {
    return getValue("from", "").toString();
  }

  /**
   * sets the 'from' property of the message, this is a drill to the
   * from property.
   */
  public void setFrom(String from)
    throws MirerixException
  {
    setValue("from", from);
  }
  
  /**
   * the message key received from other side, this is generated at the
   * source queue, so if any of the other side has issues, the key must
   * be checked.
   * <br>default: ""
   */
  public String getMessageKey()
  {
    return getValue("key", "").toString();
  }

  /**
   * sets the message key, this is a drill to the key property.
   * @throws MirerixException
   */
  public void setMessageKey(String messageKey)
    throws MirerixException
  {
    setValue("key", messageKey);
  }
  
  /**
   * to string is a drill to the property, to. The message recipient
   * that I am sending the message to.
   * <br>default: ""
   */
  public String getTo()
  {
    return getValue("to", "").toString();
  }

  /**
   * sets the 'to' property of the message, this is a drill to the
   * to property.
   */
  public void setTo(String to)
    throws MirerixException
  {
    setValue("to", to);
  }
  
  /**
   * timestamp string is a drill to the property, timestamp. The time
   * stamp that the message was generated.
   * <br>default: ""
   */
  public String getTimestamp()
  {
    return getValue("timestamp", "").toString();
  }

  /**
   * sets the timestamp property of the message, this is a drill to the
   * timestamp property.
   */
  public void setTimestamp(String timestamp)
    throws MirerixException
  {
    setValue("timestamp", timestamp);
  }
  
  /**
   * type string is a drill to the property, type. This specifies the
   * message type of the data.
   * <br>default: "0"
   */
  public String getType()
  {
    // The default "0" matches none of the TYPE_ constants, so getData returns the text as stored.
    return getValue("type", "0").toString();
  }

  /**
   * sets the type property of the message, this is a drill to the
   * type property.
   **/
  public void setType(String type)
    throws MirerixException
  {
    setValue("type", type);
  }

  /**
   * get the data that has been converted into the known type.
   */
  public Object getData()
  {
    Object bytes = getValue("data", null);
    Object result = bytes;
    if (bytes instanceof String)
    {
      // Only text values are converted; other stored objects are returned as given.
      String text = (String)bytes;
      result = text;
      // Only @bytes is decoded. Every other type, including the default, returns the stored
      // string.
      String type = getType();
      // convert string to corresponding type
      if (type.equalsIgnoreCase(MessageBean.TYPE_STRING))
      {
      }
      else if (type.equalsIgnoreCase(MessageBean.TYPE_BYTES))
      {
        // byte[] is base64 encoded.
        result = Util.fromBase64(text);
      }
      else
      {
        // other types are returned as stored.
      }
    }
    return result;
  }
  /**
   * sets the object into the the bean variable, data. Method uses
   * a quick check to determine the data type.
   **/
  public void setData(Object data)
    throws MirerixException
  {
    if (data instanceof String)
    {
      setValue("data", data);
    }
    else if (data instanceof byte[])
    {
      // Bytes are stored as base64 text. The type is not set here, so callers must set TYPE_BYTES
      // for getData to decode it back.
      setValue("data", Util.toBase64( (byte[]) data));
    }
    else
    {
      // Other objects, and null, are stored as given.
      setValue("data", data);
    }
  }
}
