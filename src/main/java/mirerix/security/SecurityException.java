package mirerix.security;

import mirerix.MirerixException;

/** Thrown when the security supplied was not valid
 */
public class SecurityException extends MirerixException  {
    /** Creates a new security exception object without a message
     */
    public SecurityException()   {

    }
    /** Creates a new security exception object based on the supplied
     * string
     * @param message of the exception: this is the exception message
     */
    public SecurityException(String message) {
        // Most messages from Security start with an @-prefixed key, often followed by '=' and
        // detail text.
        super(message);
    }
}
