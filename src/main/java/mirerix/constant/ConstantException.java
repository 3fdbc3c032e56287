/*
 * Exception raised by Constant when a resource cannot be loaded, and by States and USSalesTaxes
 * when a state cannot be found. It adds nothing beyond its MirerixException parent.
 */
package mirerix.constant;

import mirerix.MirerixException;
import mirerix.util.SerialVersionUID;

/*****************************************************************
* class: ConstantException                                      *
*                                                               *
* Description: This exception is used by Constant family        *
*****************************************************************/
@SuppressWarnings("serial")
public class ConstantException extends MirerixException{
  public static final long serialVersionUID = SerialVersionUID.GENERATE(ConstantException.class);

  public ConstantException(){}
  public ConstantException(String value){super(value);}
}
