/*
 * A Bean with no fixed keys and no bean id, filled either by setters or from an XMLParser. It
 * counts as valid once it holds at least one value, as reported by Bean's size().
 */
package mirerix.bean;

import java.io.Serializable;

import mirerix.Bean;
import mirerix.util.SerialVersionUID;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/*****************************************************************
* class: UtilityBean                                            *
*                                                               *
* Description: bean based on Bean used as utility               *
*****************************************************************/
@SuppressWarnings("serial")
public class UtilityBean extends Bean implements Serializable{
  /**
   * Computed from the class by SerialVersionUID.GENERATE rather than written as a literal number.
   */
  public static final long serialVersionUID = SerialVersionUID.GENERATE(UtilityBean.class);
  
  public UtilityBean(){
  }

  public UtilityBean(XMLParser xmlParser) throws XMLParserException {
    parseXML(xmlParser);
  }

  public boolean isValid(){
    return size() != 0;
  }
}
