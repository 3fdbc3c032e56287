package mirerix.account;

import mirerix.MirerixException;
import mirerix.util.SerialVersionUID;

/**
 * Thrown to indicate that user has failed in logging into the system. 
 * 
 */
public class LoginException extends MirerixException
{
    /**
     * Default serial version id.
     */
    public static final long serialVersionUID = SerialVersionUID.GENERATE(LoginException.class);

    public LoginException()
    {
        super();
    }
    /**
     * @param message
     */
    public LoginException(String message)
    {
        super(message);
    }
}
