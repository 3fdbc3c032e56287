package mirerix.security;

import mirerix.MirerixException;

/**
 * This exception is thrown when an error occurs while attempting to use a port.
 */
public class PortException extends MirerixException
{
    /**
     * Creates a port exception with the default error message
     */
    public PortException()
    {
        super();
    }
    
    /**
     * Creates a port exception with the supplied error message.
     * @param message Error message.
     */
    public PortException(String message)
    {
        super(message);
    }
}
