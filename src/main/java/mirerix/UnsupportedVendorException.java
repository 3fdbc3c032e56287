package mirerix;

import mirerix.util.SerialVersionUID;

/**
 * Exception raised if a vendor related method has been invoked with an
 * invalid or unsupported vendor parameter.
 */
public class UnsupportedVendorException extends MirerixException
{
    /**
     * The unique serialVersionUID value.
     */
    public static final long serialVersionUID =
            SerialVersionUID.GENERATE(UnsupportedVendorException.class);

    /**
     * Constructor without additional message
     */
    public UnsupportedVendorException()
    {
    }

    /**
     * constructor with specific error message
     *
     * @param message
     *            the message to be displayed
     */
    public UnsupportedVendorException(String message)
    {
        // Only a message is passed to the superclass. No cause is attached, so any underlying
        // failure must be described in the message text.
        super(message);
    }
}
