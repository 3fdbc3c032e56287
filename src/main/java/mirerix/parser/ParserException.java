package mirerix.parser;

import mirerix.MirerixException;

/**
 * ParserException.java
 * Thrown by parser classes.
 */
public class ParserException extends MirerixException 
{
    public ParserException()
    {
    }
    /**
     * The message is passed on unchanged to MirerixException.
     */
    public ParserException(String message)
    {
        super(message);
    }
}
