/*
 * Loads a properties resource chosen by a kind string and answers lookups on it: lists of keys,
 * single values, keys found from a value, and the "@version" entry. The KIND_ constants reuse each
 * wrapper class's KEY, so passing one of them selects that wrapper's resource. Wrappers such as
 * States and USSalesTaxes each hold one instance and call only these read methods.
 */
package mirerix.constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import mirerix.util.Util;

/*****************************************************************
* class: Constant                                               *
*                                                               *
* Description: This is load properties to the program           *
*****************************************************************/
public final class Constant {
  public static final String KIND_US_STATE_TAXES = USSalesTaxes.KEY;
  public static final String KIND_US_STATES = States.KEY;
  public static final String KIND_WORLD_COUNTRIES = Countries.KEY;

  public Properties properties_ = new Properties();

  public Constant(String kind) throws ConstantException{
    try
    {
      load(kind);
    }
    catch (Exception e)
    {
      // Any load failure, including a missing resource, where getResourceAsStream returns null and
      // load then fails, surfaces as a ConstantException carrying only the cause's message.
      throw new ConstantException("@CONSTANT.LOAD.FAILED=" + e.getMessage());
    }
  }

  protected void load(String propertyName) throws ClassNotFoundException, IOException
  {
    // The resource is named kind + ".constant" and is resolved relative to the mirerix.constant
    // package.
    InputStream in = Constant.class.getResourceAsStream(propertyName + ".constant");
    properties_.load(in);
    in.close();
  }

  public String[] getKeys(){
    return Util.getKeyList(properties_, null, true, false);
  }
  
  public String[] getAllKeys(){
    return Util.getKeyList(properties_, null, false, false);
  }

  public String[] getElements(){
    return Util.getKeyList(properties_, null, true, true);
  }

  public String getElement(String key){
    if (key == null)
      return null;
    // Spaces become underscores and the key is upper-cased, so "new york" is looked up as
    // "NEW_YORK". A null key returns null.
    key = key.replace(' ', '_');
    return properties_.getProperty(key.toUpperCase());
  }

  public String[] getKeys(String value){
    return Util.getKeysFromElement(properties_, value);
  }

  public String getVersion(){
    return properties_.getProperty("@version");
  }
}
