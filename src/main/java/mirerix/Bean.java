/*
 * Holds string name/value pairs plus a bean id and maps them to and from a single XML element
 * whose attributes carry the values. A bean can be rebuilt from XML, from a "0x"-prefixed hex
 * string, or from text decrypted with the default key of Cryptography. It is written back out by
 * toXML, toHex or toEncrypted. Subclasses pick the element name with setTag and decide validity in
 * isValid(), which toXML and toString check before producing output.
 */
package mirerix;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import mirerix.security.Cryptography;
import mirerix.util.SerialVersionUID;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public abstract class Bean implements Serializable, Cloneable
{
  public static final String XML_TAG = "bean";
  public static final String XML_BEANID = "beanid";
  public static final long serialVersionUID = SerialVersionUID.GENERATE (Bean.class);

  private Properties
    values_ = new Properties ();
  protected String
    beanid_ = "@bean",
    condition_ = "",
    xmlTag_ = XML_TAG;

  public Bean () {}
  /**
   * A "0x" prefix sends the whole string, prefix included, to Util.fromHex; any other string is
   * treated as ciphertext. Parsing runs inside this constructor, before any subclass constructor
   * body, so a setTag call made there is not yet in effect.
   */
  public Bean (String string) throws MirerixException
  {
    if (string.startsWith ("0x"))
      parseXML (new XMLParser (new String (Util.fromHex (string))));
    else
    {
      //not in Hex...
      Cryptography c = new Cryptography ();
      c.defaultKey ();
      String text = c.decrypt (string);
      parseXML (new XMLParser (text));
    }
  }
  public Bean (XMLParser xml) throws XMLParserException {parseXML (xml);}
  
  protected void setTag (String name) { xmlTag_ = name; }
  
  protected void parseXML (XMLParser xml) throws XMLParserException
  {
    try
    {
      XMLStreamReader xsr = xml.getReader ();
      boolean rc = false;
      while (xsr.hasNext ())
      {
        if (xsr.isStartElement ())
        {
          String tag = xsr.getLocalName ();
          if (tag.equalsIgnoreCase (xmlTag_))
          {
            rc = true;
            for (int i = 0; i < xsr.getAttributeCount (); i++)
            {
              String name = xsr.getAttributeLocalName (i);
              String value = xsr.getAttributeValue(i);
              // Normalised before the null check, so the check applies to the converted value.
              value = Util.toNormalQuotable(value);
              if (name.equalsIgnoreCase (XML_BEANID))
                beanid_ = value;
              else if (null != value)
                setValue (name, value);
            }
            xsr.next (); //end-element
          }
          else
          {
            xsr.next (); //Non-Bean start-element...
          }
        }
        else if (xsr.isEndElement ())
        {
          if (rc == false) throw new XMLParserException ("@XML.INVALID");
          xsr.next (); //Bean-ending element...
          break;
        }
        else if (xsr.isWhiteSpace ())
        {
          xsr.next ();
          continue;
        }
        else
        {
          //other string beyond start and end elements...
          xsr.next ();
        }
      }
    }//try
    catch (Exception xmle) {throw new XMLParserException ("[XML.READER] " + xmle.toString ());}
  }
  
  /**
   * Returns the stored value, or the fallback el when the name has no entry.
   */
  protected Object getValue (java.lang.String name, java.lang.String el)
  {
    Object obj = this.values_.get (name);
    if (obj != null) return obj;
    return el;
  }
  
  public java.lang.String getBeanId () { return this.beanid_; }
  public void setBeanId (java.lang.String beanid) { this.beanid_ = beanid; }

  /**
   * A null value deletes the entry, so setValue(name, null) is how a key is cleared; a null name
   * is rejected.
   */
  protected void setValue (java.lang.String name, Object value) throws MirerixException
  {
    if (null == name) throw new MirerixException ("@BEAN.VALUE.NULL");
    if (value == null) values_.remove (name);
    else values_.put (name, value);
  }
  
  protected boolean isAssigned (String s)
  { if (s == null || s.length () == 0) return false; return true; }

  public String[] getKeys ()
  {
    String[] k = new String[values_.size()];
    int i = 0;
    for (Enumeration en = values_.keys (); en.hasMoreElements ();)
    { String s = (String) en.nextElement (); k[i++] = s; }
    return k;
  }

  /**
   * Example: " a , b" splits into "a" and "b" after trimming, and the result is true only if both
   * have values. A null or blank list yields false without touching condition_, which otherwise
   * keeps the list for toXML's error message.
   */
  public boolean isValid (String condition)
  {
    boolean rc = false;
    if (null == condition || condition.trim().length () == 0) return rc;
    condition_ = condition;
    String[] k = condition.split (",");
    for (int i = 0; i < k.length; i++)
    {
      String key = k[i].trim();
      Object o = getValue (key, null);
      if (o == null) return false;
    }
    return true;
  }
  
  public abstract boolean isValid ();
  
  public int size () {return values_.size ();}

  /**
   * Example: with bean id "x" and colour=red, the result is <bean beanid="x" colour="red"/>.
   * Attribute order follows the Properties enumeration, and every value passes through
   * Util.toXmlQutoable.
   */
  public String toXML () throws MirerixException
  {
    if (!isValid ()) throw new MirerixException ("@BEAN.INVALID.CONDITION=:" + condition_);
    String msg = "<" + xmlTag_;
    msg += " " + XML_BEANID + "=\"" + Util.toXmlQutoable(String.valueOf (getBeanId ())) + "\"";
    Enumeration p_e = values_.keys ();
    while (p_e.hasMoreElements ())
    {
      String k = (String) p_e.nextElement ();
      String v = (String) getValue (k, null);
      if (null != v) msg += " " + k + "=\"" + Util.toXmlQutoable(v.toString ()) + "\"";
    }
    msg += "/>";
    return msg;
  }
  
  public String toEncrypted () throws MirerixException
  {
    Cryptography c = new Cryptography ();
    c.defaultKey ();
    return c.encrypt (this.toXML ());
  }

  public String toString ()
  {
    String msg = "";
    if (!isValid ())
    {msg += "@BEAN.INVALID.CONDITION"; return msg;}
    msg += "Tag:" + xmlTag_ + "\n";
    msg += "BeanID: " + getBeanId () + "\n";
    Enumeration p_e = values_.keys ();
    while (p_e.hasMoreElements ())
    {
      String k = (String) p_e.nextElement ();
      String v = (String) getValue (k, null);
      if (null != v) msg += " " + k + "=" + v.toString () + "\n";
    }
    return msg;
  }

  /**
   * Only the values are compared, not beanid_ or the tag, so two beans that differ only in id are
   * equal; hashCode follows the same rule.
   */
  public boolean equals (Object obj)
  {
    Bean compareto = (Bean) obj;
    if (values_.equals (compareto.values_)) return true;
    return false;
  }

  public int hashCode ()
  {
    return values_.hashCode ();
  }

  /**
   * Returns the live table, so edits made through it change this bean.
   */
  public Properties getProperties () { return this.values_; }
  
  public void setProperties (Properties p) {this.values_ = p;}
  
  /**
   * Encodes the XML's bytes in the platform default charset. On an invalid bean the exception is
   * printed and null is returned.
   */
  public String toHex ()
  {
    String rc = null;
    try
    {
      String xml = toXML ();
      byte [] b = xml.getBytes ();
      rc = Util.getHex (b);
    }
    catch (MirerixException se)
    {se.printStackTrace();}
    return rc;
  }
  /**
   * Copies the Properties table so the clone's keys can change independently; beanid_ and the tag
   * strings are shared, which is harmless because strings are immutable.
   */
  public Object clone () throws CloneNotSupportedException
  {
    Bean b = (Bean) super.clone ();
    b.values_ = (Properties) values_.clone();
    return b;
  }
}
