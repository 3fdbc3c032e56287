/*
 * Keeps card details as values in the Bean store under keys such as number, type, expiration and
 * cvv2. Setters check their input before writing, and getters fall back to an empty string. The
 * card type is either a stored type name or is worked out from the number's leading digits.
 * Expiration is stored as one "month/year" string and split back into two ints on read. Each
 * constructor sets the bean id "@card".
 */
package mirerix.bean;

import mirerix.Bean;
import mirerix.MirerixException;
import mirerix.util.Check;
import mirerix.util.SerialVersionUID;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/*****************************************************************
* class: CardBean                                               *
*                                                               *
* Description: used to store credit card information            *
*****************************************************************/
@SuppressWarnings("serial")
public class CardBean extends Bean{
  public static final long serialVersionUID = SerialVersionUID.GENERATE(CardBean.class);
  
  public static enum CardType{MASTERCARD, VISA, DISCOVER, AMEX}
  
  public CardBean(){
    setBeanId("@card");
  }
  
  public CardBean(String value) throws MirerixException {
    super(value);
    setBeanId("@card");
  }

  public CardBean(XMLParser xmlParser) throws XMLParserException {
    setBeanId("@card");
    parseXML(xmlParser);
  }

  public CardType getCreditCardType() throws MirerixException {
    CardType type;
    // A stored type takes priority over the number, and valueOf throws IllegalArgumentException
    // unless the text exactly matches an enum name.
    String typeString = (String)getValue("type", null);
    if (typeString != null)
      type = CardType.valueOf(typeString);
    else{
      String number = getNumber();
      // Leading-digit examples: "37..." gives AMEX, "6..." DISCOVER, "4..." VISA and "5..."
      // MASTERCARD. An empty number matches no prefix and throws.
      if (number.startsWith("34") || number.startsWith("37"))
        type = CardType.AMEX;
      else if (number.startsWith("6"))
        type = CardType.DISCOVER;
      else if (number.startsWith("4"))
        type = CardType.VISA;
      else if (number.startsWith("5"))
        type = CardType.MASTERCARD;
      else
        throw new MirerixException("[PAYMENT.UNRECOGNIZED.NUMBER] The card number cannot be recognized and cannot be processed.");
    }
    return type;
  }
  
  public void setCreditCardType(String value) throws MirerixException {
    // value must not be null. Upper-casing lets "visa" pass, and the upper-cased text is what gets
    // stored, so getCreditCardType can pass it straight to valueOf.
    String type = value.toUpperCase();
    if (!type.equals(""+CardType.AMEX) && !type.equals(""+CardType.DISCOVER) && !type.equals(""+CardType.MASTERCARD) &&!type.equals(""+CardType.VISA))
      throw new MirerixException("@PAYMENT.UNKNOWN.CARDTYPE= : " + type);
    setValue("type", type);
  }
  
  public int[] getExpiration(){
    String expiration = getValue("expiration", "").toString();
    int[] exp;
    try{
      // A limit of 2 splits only at the first slash, so "5/2030" gives {5, 2030}. A missing part
      // or a non-number lands in the catch and yields {0, 0}, which isValid treats as having no
      // expiration.
      String[] split = expiration.split("/",2);
      int month = Integer.parseInt(split[0]);
      int year = Integer.parseInt(split[1]);
      exp = new int[]{month, year};
    }
    catch(Exception e){
      exp = new int[2];
    }
    return exp;
  }

  public void setExpiration(int month, int year) throws MirerixException {
    if (month < 1 || month > 12)
      throw new MirerixException("@CARDBEAN.INVALID.EXPIRATION= : month = " + month);

    // two-digit years are taken as 20xx
    if (year < 100)
      year += 2000;

    // Checked after the two-digit expansion, so 11 passes as 2011 and 10 fails as 2010.
    // Three-digit years up to 2010 also fail.
    if (year < 2011 || year > 2100)
      throw new MirerixException("@CARDBEAN.INVALID.EXPIRATION= : year = " + year);

    // For example, month 5 with year 30 is stored as "5/2030".
    setValue("expiration", month + "/" + year);
  }

  public String getNumber() {
    return getValue("number", "").toString();
  }

  /**
   * Returns only the last decrypt characters: "123456" with 4 gives "3456". Zero, a negative count
   * or a count longer than the number returns the whole number.
   */
  public String getNumber(int decrypt)
  {
    String number = getNumber();
    if (number == null)
      number = null;
    else if (decrypt > 0 && decrypt <= number.length())
      number = number.substring(number.length()-decrypt);
    return number;
  }

  public void setNumber(String value) throws MirerixException {
    // Only null and empty are rejected; digits and length are not checked.
    if (value == null || value.length() == 0)
      throw new MirerixException("[PAYMENT.INVALID.NUMBER] Invalid card number cannot be null or empty.");
    setValue("number", value);
  }

  public String getSecurityCode() {
    return (String)getValue("cvv2", "");
  }

  public void setSecurityCode(String value) throws MirerixException {
    // Appending "" turns a null argument into the text "null".
    setValue("cvv2", value + "");
  }
  
  public String getZip() {
    return getValue("zip", "").toString();
  }

  public void setZip(String value) throws MirerixException{
    setValue("zip", value);
  }
  
  public boolean isValid() {
    // Needs a non-empty number and name and a month parsed from the expiration. The security code
    // only has to be non-null, so an empty code passes.
    return (getNumber().length() != 0 && getSecurityCode() != null && getName().length() != 0 && getExpiration()[0] != 0);
  }
  
  public void setAddress1(String value) throws MirerixException {
    setValue("address1", value);
  }
 
  public String getAddress1() {
    return getValue("address1", "").toString();
  }
  
  public void setAddress2(String value) throws MirerixException{
    setValue("address2", value);
  }
  
  public String getAddress2() {
    return getValue("address2", "").toString();
  }
  
  public String getState(){
    return getValue("state", "").toString();
  }
  
  public void setState(String state) throws MirerixException{
    setValue("state", state);
  }
  
  public void setCity(String value) throws MirerixException {
    setValue("city", value);
  }

  public String getCity() {
    return getValue("city", "").toString();
  }

  public String getName() {
    return getValue("name", "").toString();
  }

  public void setName(String value) throws MirerixException {
    // If the check throws, nothing is stored.
    Check.checkPersonName(value);
    setValue("name", value);
  }

  public String getCountry(){
    return getValue("country", "").toString();
  }
  
  public void setCountry(String value) throws MirerixException {
    Check.checkCountry(value);
    setValue("country", value);
  }
}
