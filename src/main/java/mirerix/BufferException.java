/*
 * Signals buffer failures, such as adding to a full buffer, by carrying a message through
 * MirerixException.
 */
package mirerix;

import mirerix.util.SerialVersionUID;

public class BufferException extends MirerixException
{
  public static final long serialVersionUID = SerialVersionUID.GENERATE (BufferException.class);
  public BufferException () { super (); }

 public BufferException (String m) { super (m); }
}
