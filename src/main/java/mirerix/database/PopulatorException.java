/*
 * Populator error carrying a message; serialVersionUID is generated from the class by
 * SerialVersionUID.GENERATE.
 */
package mirerix.database;

import mirerix.MirerixException;
import mirerix.util.SerialVersionUID;

public class PopulatorException extends MirerixException
{
  public static final long serialVersionUID = SerialVersionUID.GENERATE(PopulatorException.class);

  public PopulatorException()
  {
  }

  public PopulatorException(String msg)
  {
    super(msg);
  }
}
