/*
 * Reads a lazily loaded table whose values hold up to four comma-separated rates per state. It
 * returns them as doubles in the order sales, food, prescription drug and non-prescription drug.
 * parse finds the state as a key first and otherwise goes through States to a name, strips each
 * field down to its number, and fills missing fields from the first rate. Every public getter
 * calls load before parse, because parse reads constant_ without loading it.
 */
package mirerix.constant;

import mirerix.util.Util;

/*****************************************************************
* class: USSalesTaxes                                           *
*                                                               *
* Description: Return state taxes                               *
*****************************************************************/
public abstract class USSalesTaxes {
  public static final String KEY = Util.getClassNameOnly(USSalesTaxes.class);
  
  private static Constant constant_ = null;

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

  private static double[] parse(String state) throws ConstantException{
    String tax = constant_.getElement(state);
    // If the input is not a key here, it is treated as a state that States can turn into a name.
    // States.getName throws ConstantException by itself when neither of its lookups matches.
    if (tax == null){
      String stateName = States.getName(state);
      if (stateName == null){
        String[] states = States.getAbbreviations(state);
        if (states == null || states.length == 0)
          throw new ConstantException("@CONSTANT.TAX.FAILED=State not found : " + state);
        stateName = States.getName(states[0]);
      }
      tax = constant_.getElement(stateName);
    }
    // One slot for each of the four rate kinds; a value with more than four comma fields throws
    // ArrayIndexOutOfBoundsException in the loop below.
    String[] taxes = new String[4];
    String[] split = tax.split(",");
    for (int i = 0; i < split.length; i++){
      String item = split[i].trim();
      String taxrate = "";
      boolean comment = false;
      // Digits, '.' and '*' outside parentheses are kept and '%' is dropped. "6.25%
      // (state)" yields "6.25".
      for (int j = 0; j < item.length(); j++){
        char c = item.charAt(j);
        if (comment == false && Character.isDigit(c))
          taxrate += c;
        else if (c == '(')
          comment = true;
        else if (c == ')')
          comment = false;
        else if(c == '%')
          continue;
        else if (comment == false && (c == '.' || c == '*'))
          taxrate += c;
      }
      // A field that keeps nothing, such as "(exempt)", is stored as an empty string, which the
      // next loop replaces with the sales rate.
      taxes[i] = taxrate;
    }
    
    double[] taxrates = new double[taxes.length];

    // Worked example: "6%, *, (exempt), 3.5%" gives the strings "6", "*", "", "3.5" and the rates
    // {6.0, 0.0, 6.0, 3.5}. A missing field (null) or an empty field copies index 0, and any '*'
    // means zero. An empty first field keeps its default of 0.0.
    for (int i = 0; i < taxrates.length; i++){
      if (taxes[i] == null)
        taxrates[i] = taxrates[0];
      else
      {
        String trimmed = taxes[i].trim();
        if (trimmed == null || trimmed.length() == 0)
        {
          taxrates[i] = taxrates[0];
          continue;
        }
        else if(trimmed.indexOf('*') >= 0)
        {
          taxrates[i] = 0;
          continue;
        }
        else if(taxes[i] != null)
          taxrates[i] = Double.parseDouble(trimmed);
      }
    }
    return taxrates;
  }

  /**
   * Returns the table's keys, which are the same keys that parse tries first.
   */
  public static final String[] getStates(){
    load();
    return constant_.getKeys();
  }

  public static final double getSalesTaxRate(String state) throws ConstantException{
    load();
    // Each call loads the table if needed and parses the state's entry again.
    return parse(state)[0];
  }

  public static final double getFoodTaxRate(String state) throws ConstantException{
    load();
    return parse(state)[1];
  }

  public static final double getPrescriptionDrugTaxRate(String state) throws ConstantException{
    load();
    return parse(state)[2];
  }

  public static final double getNonPrescriptionDrugTaxRate(String state) throws ConstantException{
    load();
    return parse(state)[3];
  }

  /**
   * One parse returns all four rates, in a new array on each call.
   */
  public static final double[] getTaxRates(String state) throws ConstantException{
    load();
    return parse(state);
  }

  public static final String version(){
    load();
    return constant_.getVersion();
  }
}
