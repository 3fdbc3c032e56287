package mirerix.constant;

import mirerix.util.Util;

/*****************************************************************
* class: Currencies                                             *
*                                                               *
* Description: This is load properties to the program           *
*****************************************************************/
public abstract class Currencies {
  /**
   * KEY also names the resource that is loaded, KEY + ".constant".
   */
  public static final String KEY = Util.getClassNameOnly(Currencies.class);
  
  private static Constant constant_ = null;

  /**
   * Loaded lazily on first use. A failure is printed and thrown as an IllegalStateException;
   * constant_ stays null, so the next
   * call tries to load again.
   */
  private static final void load(){
    try{
      if (constant_ == null)
        constant_ = new Constant(KEY);
    }
    catch(Exception e){
      e.printStackTrace();
      throw new IllegalStateException("Could not load " + KEY + ".constant", e);
    }
  }

  public static final String[] getAbbreviations(){
    load();
    return constant_.getKeys();
  }

  public static final String[] getNames(){
    load();
    return constant_.getElements();
  }

  public static final String getName(String abbreviation){
    load();
    return constant_.getElement(abbreviation.toUpperCase());
  }

  public static final String[] getAbbreviations(String startsWith){
    load();
    return constant_.getKeys(startsWith.toUpperCase());
  }

  public static final String version(){
    load();
    return constant_.getVersion();
  }
}
