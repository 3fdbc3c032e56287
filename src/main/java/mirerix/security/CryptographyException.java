/*
 * Exception that Cryptography raises when encrypting or decrypting data fails.
 */
package mirerix.security;

import mirerix.MirerixException;

public class CryptographyException extends MirerixException
{
    public CryptographyException()
    {
        super();
    }

    public CryptographyException(String message)
    {
        super(message);
    }
}
