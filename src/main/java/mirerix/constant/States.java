/*
 * Gives static access to a lazily loaded States table. getName first tries the input as a key. If
 * that finds nothing, it asks Constant for the keys that match the input as a value and returns
 * the name of the first one, throwing ConstantException when there is none. USSalesTaxes relies on
 * this to accept a state given either as a key or as a value.
 */
package mirerix.constant;

import mirerix.util.Util;

/*****************************************************************
* class: States                                                 *
*                                                               *
* Description: This is load properties to the program           *
*****************************************************************/
public abstract class States {
  public static final String KEY = Util.getClassNameOnly(States.class);
  
  /**
   * Shared by every method and null until the first successful load.
   */
  private static Constant constant_ = null;

  /**
   * Loaded lazily on first use. A failure is printed and thrown, and constant_ stays null, so the
   * next call tries to load again.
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

  public static final String getName(String abbreviation) throws ConstantException{
    load();
    // getElement upper-cases the key again and also turns spaces into underscores.
    String name = constant_.getElement(abbreviation.toUpperCase());
    if (name == null){
      // The raw input is passed here, and getAbbreviations upper-cases it before searching values.
      String[] states = States.getAbbreviations(abbreviation);
      if (states == null || states.length == 0)
        throw new ConstantException("@CONSTANT.TAX.FAILED=State not found : " + abbreviation);
      // When several keys match, the first one wins.
      name = States.getName(states[0]);
    }
    return name;
  }

  public static final String[] getAbbreviations(String startsWith) throws ConstantException{
    load();
    return constant_.getKeys(startsWith.toUpperCase());
  }

  public static final String version(){
    load();
    return constant_.getVersion();
  }
}
