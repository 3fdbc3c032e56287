package mirerix.xml;

import mirerix.MirerixException;

/**
 * Parser failure type; handlers for MirerixException also catch it.
 */
public class XMLParserException extends MirerixException 
{
	public XMLParserException() 
	{
		super();
		
	}

	public XMLParserException(String msg)
	{
		super(msg);
	}

}
