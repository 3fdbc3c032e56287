package mirerix.account;

import mirerix.MirerixException;
import mirerix.util.SerialVersionUID;

/**
 * <pre>
 *
 * Exception raised for user account errors; the message is passed to MirerixException.
 * </pre>
 */

public class UserException extends MirerixException
{
	public static final long serialVersionUID = SerialVersionUID.GENERATE(UserException.class);

	public UserException()
	{
		super();
	}

	public UserException(String s)
	{
		super(s);
	}

}
