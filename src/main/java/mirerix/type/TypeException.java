/*
 * Checked exception for type-mapping errors, such as an SQL type with no mapping, offering the
 * four standard message and cause constructors.
 */
package mirerix.type;

import mirerix.util.SerialVersionUID;

public class TypeException extends Exception
{
	public static final long serialVersionUID = SerialVersionUID.GENERATE(TypeException.class);

	public TypeException()
	{
		super();
	}

	public TypeException(String msg)
	{
		super(msg);
	}

	public TypeException(Throwable cause)
	{
		super(cause);
	}

	public TypeException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
