package mirerix.xml;

import java.io.StringReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

import mirerix.xml.stream.XMLStreamReader;
import mirerix.xml.stream.XMLStreamReaderImpl;

/**
 * Parses an XML text with kXML. Every object read from the text shares the one reader that
 * getReader() returns, so a nested object goes on where its parent stands.
 */
public class XMLParser
{
	private final XMLStreamReader reader_;

	public XMLParser(String xml) throws XMLParserException
	{
		try
		{
			KXmlParser parser = new KXmlParser();
			parser.setInput(new StringReader(xml));
			reader_ = new XMLStreamReaderImpl(parser);
		}
		catch (XmlPullParserException e)
		{
			throw new XMLParserException("@XML.INVALID=" + e.getMessage());
		}
	}

	public XMLStreamReader getReader()
	{
		return reader_;
	}
}
