/*
 * Adapts a kXML pull parser to the XMLStreamReader interface, mostly by forwarding each call to
 * the wrapped parser. Two event numberings coexist here. next() and nextTag() return stream
 * constants produced by getMappedEventType. getEventType() returns the pull parser's raw code, and
 * hasName, hasText, isStartElement and isEndElement also test raw codes. currentTag_ keeps the raw
 * code of the last next() or nextTag(), and only hasNext() and isCharacters() read it. Errors from
 * next() and require() become XMLStreamException through rethrow, which attaches the current
 * location.
 */
package mirerix.xml.stream;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLStreamReaderImpl implements XMLStreamReader
{
	private KXmlParser parser_=new KXmlParser();
	
	/**
	 * Raw pull parser code of the last event reached through next() or nextTag(). It is -1 until
	 * one of them succeeds, and it keeps its old value when nextTag() fails.
	 */
	private int currentTag_=-1;
	
	public XMLStreamReaderImpl(KXmlParser parser)
	{
		parser_=parser;
	}
	
	@Override
	public void close() throws XMLStreamException 
	{

	}

	@Override
	public int getAttributeCount() 
	{
		return parser_.getAttributeCount();
	}

	@Override
	public String getAttributeLocalName(int ind) 
	{
		return getAttributeName(ind).getLocalPart();
	}

	@Override
	  public  QName  getAttributeName(int ind)
	{
		// The QName gets the parser's name as its local part, with no namespace or prefix, so
		// getAttributeLocalName returns exactly that name.
		String atname=parser_.getAttributeName(ind);
		return new QName(atname);
    }

	@Override
	public   String  getAttributeNamespace(int ind) 
	{
		return parser_.getAttributeNamespace(ind);
	}

	@Override
	public   String  getAttributePrefix(int ind) 
	{
		return parser_.getAttributePrefix(ind);
	}

	@Override
	public   String  getAttributeType(int ind)  
	{
		return parser_.getAttributeType(ind);
	}

	@Override
	public   String  getAttributeValue(int ind)  
	{
		return parser_.getAttributeValue(ind);
	}

	@Override
	public   String  getAttributeValue(String namespace, String name)
	{
		return parser_.getAttributeValue(namespace, name);
	}

	@Override
	public String getCharacterEncodingScheme() 
	{
		return parser_.getInputEncoding();
	}

	@Override
	public String getElementText() throws XMLStreamException 
	{
		 // getEventType() yields the parser's own event type, so map it before comparing
		 if ( getMappedEventType(getEventType()) != XMLStreamConstants.START_ELEMENT) 
		 {
		      throw new XMLStreamException("parser must be on START_ELEMENT to read next text", getLocation());
		 }
		 // next() returns mapped stream constants, so the loop needs no further mapping. Text such
		 // as "a", a CDATA "b" and "c" yields "abc", and the reader is left on the element's
		 // END_ELEMENT.
		 int eventType = next();
		 StringBuffer content = new StringBuffer();
		 while(eventType != XMLStreamConstants.END_ELEMENT) 
		 {
			 if(eventType == XMLStreamConstants.CHARACTERS  
			 		|| eventType == XMLStreamConstants.CDATA
		            || eventType == XMLStreamConstants.SPACE
		            || eventType == XMLStreamConstants.ENTITY_REFERENCE) 
			 {
				 content.append(getText());
		      }
			 else if(eventType == XMLStreamConstants.PROCESSING_INSTRUCTION
		            || eventType == XMLStreamConstants.COMMENT) 
			 {
		      // skipping
			 } 
			 else if(eventType == XMLStreamConstants.END_DOCUMENT) 
			 {
				 throw new XMLStreamException("unexpected end of document when reading element text content");
			    
			 } 
			 else if(eventType == XMLStreamConstants.START_ELEMENT) 
			 {
				 throw new XMLStreamException("element text content may not contain START_ELEMENT", getLocation());
			 } 
			 else 
			 {
				 // An event code with no stream constant returns -1 and ends up here.
				 throw new XMLStreamException("Unexpected event type "+eventType, getLocation());
			 }
			 	eventType = next();
		  }
		  return content.toString();
	}

	@Override
	public String getEncoding() 
	{
		return parser_.getInputEncoding();
	}

	@Override
	public int  getEventType() 
	{

		// Starts at the raw END_TAG code, so a parser error reports an end tag instead of
		// propagating. The result is a pull parser code, not a stream constant.
		int I=XmlPullParser.END_TAG;
		try
		{
			I=parser_.getEventType();
		}
		catch(XmlPullParserException e)
		{
		}
		return I;
	}

	@Override
	public String getLocalName() 
	{
		return parser_.getName();
	}

	@Override
	public LocationImpl getLocation() 
	{
		// A new LocationImpl is built on each call from the parser's current state, with empty
		// public and system identifiers.
		return new  LocationImpl(parser_.getDepth(),parser_.getColumnNumber(),parser_.getLineNumber(),"","");
	}

	@Override
	public QName  getName() 
	{
		String name=parser_.getName();
		return new QName(name);
	}

	@Override
	public NamespaceContext  getNamespaceContext() 
	{
		return null;
	}

	@Override
	public int getNamespaceCount() 
	{
		// The pull parser counts the namespaces declared on all open elements up to this depth.
		// getNamespacePrefix and getNamespaceURI(int) index into that same cumulative range.
		return parser_.getNamespaceCount(parser_.getDepth());
	}

	@Override
	public String getNamespacePrefix(int ind) 
	{
		return parser_.getNamespacePrefix(ind);
	}

	@Override
	public String getNamespaceURI() 
	{
		return parser_.getNamespace();
	}

	@Override
	public String getNamespaceURI(int ind) 
	{
		return parser_.getNamespaceUri(ind);
	}

	@Override
	public String getNamespaceURI(String prefix) 
	{
		return parser_.getNamespace(prefix);
	}

	/**
	 * Strips the first run of non-blanks and the blanks after it. For "xml-stylesheet
	 * href='a.css'" this gives "href='a.css'", and a target with no data gives an empty string.
	 */
	@Override
	public String  getPIData() 
	{
		// On a processing instruction the parser's text is the target, blanks, then the data.
		return parser_.getText().replaceFirst("^\\S+\\s*", "");
	}

	@Override
	public String  getPITarget() 
	{
		  // Splits at the first whitespace character only, so [0] is "xml-stylesheet" for the text
		  // above, or the whole text when it has no blank.
		  return parser_.getText().split("\\s", 2)[0];
	}

	@Override
	public String getPrefix() 
	{
		return parser_.getPrefix();
	}

	@Override
	public Object getProperty(String prop) throws IllegalArgumentException 
	{
		return parser_.getProperty(prop);
	}

	@Override
	public String getText() 
	{
		return parser_.getText();
	}

	@Override
	public char[] getTextCharacters() 
	{
		// The parser writes the text's start and length into buf, which is then dropped. Read the
		// returned array with getTextStart() and getTextLength().
		int[] buf=new int[2];
		return parser_.getTextCharacters(buf);
	}

	@Override
	public int getTextCharacters(int sourceStart, char[] target, int targetStart, int length)
			throws XMLStreamException {
		return 0;
	}

	@Override
	public int getTextLength() 
	{
		// getTextCharacters puts the start in slot 0 and the length in slot 1. For "abc" at index
		// 10 of the buffer, the array becomes {10, 3} and this returns 3.
		int  buffer[] = new int[2];
		parser_.getTextCharacters(buffer);
		return (buffer[1]);
	}

	@Override
	public int getTextStart() 
	{
		// Same scratch array as getTextLength(), read at slot 0: 10 in that example.
		int  buffer[] = new int[2];
		parser_.getTextCharacters(buffer);
		return (buffer[0]);
	}

	@Override
	public String getVersion() 
	{
		return (String)parser_.getProperty(
				"http://xmlpull.org/v1/doc/properties.html#xmldecl-version");
	}

	@Override
	public boolean hasName() 
	{
		try
		{
		    if(parser_.getEventType()==XmlPullParser.START_TAG||
					parser_.getEventType()==XmlPullParser.END_TAG
		    	  )
		    {
		    	return true;
		    }
		}
		catch(XmlPullParserException e)
		{
		}

		return false;
	}

	@Override
	public boolean hasNext() throws XMLStreamException 
	{
		try
		{
			// Before any event has been read, this advances the parser to the first tag, so a
			// first hasNext() call moves the stream. Only the raw END_DOCUMENT code gives false;
			// any other stored value, including -1, gives true.
			if(currentTag_<0) this.nextTag();
			return (currentTag_==XmlPullParser.END_DOCUMENT)?false:true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	@Override
	public boolean hasText() 
	{
		try
		{
			if( parser_.getEventType()==XmlPullParser.TEXT)
			{
				return true;
			}
		}
		catch(XmlPullParserException e)
		{
		}
		return false;
	}

	@Override
	public boolean isAttributeSpecified(int ind) 
	{
		return false;
	}

	@Override
	public boolean isCharacters() 
	{
		// Tests the stored raw code rather than the parser, so it turns true only after next()
		// lands on text.
		return currentTag_==XmlPullParser.TEXT;
	}

	@Override
	public boolean isEndElement() 
	{
		try
		{
			if( parser_.getEventType()==XmlPullParser.END_TAG
				|| parser_.getEventType()==XmlPullParser.END_DOCUMENT
			)
				{
					return true;
				}
			
				
		}
		catch(XmlPullParserException e)
		{
		}

		return false;	
	}

	@Override
	public boolean isStandalone() 
	{
		return Boolean.TRUE.equals(parser_.getProperty(
				"http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone"));
	}

	@Override
	public boolean isStartElement() 
	{
		try
		{
		    if(parser_.getEventType()==XmlPullParser.START_TAG
			)
			{
				return true;
			}
		}
		catch(XmlPullParserException e)
		{
		}
		return false;
	}

	@Override
	public boolean isWhiteSpace() 
	{
		try
		{
			// The pull parser throws when the current event is not text, and that case comes back
			// as false.
			return parser_.isWhitespace();
		}
		catch(XmlPullParserException e)
		{
		}
		return false;
	}

	@Override
	public int  next() throws XMLStreamException 
	{
		try
		{
			// Keeps the raw code for hasNext() and isCharacters(), while callers get the mapped
			// one. Parser or I/O errors are passed on as XMLStreamException.
			currentTag_=parser_.next();
			return getMappedEventType(this.currentTag_);
		}
		catch(XmlPullParserException e)
		{
			rethrow(e);
		}
		catch(IOException e)
		{
			rethrow(e);
		}

		
		// rethrow always throws, but Java's flow analysis cannot see that, so this return is
		// required yet never reached.
		return -1;
	}

	@Override
	public int nextTag() throws XMLStreamException 
	{
		try
		{
			// The pull parser's nextTag() skips whitespace-only text and demands a start or end
			// tag. On failure the error is swallowed and -1 is returned.
			this.currentTag_=parser_.nextTag();

			return getMappedEventType(this.currentTag_);
		}
		catch(XmlPullParserException e)
		{
		}
		catch(IOException e)
		{
		}
		return -1;		
	}

	@Override
	public void require(int type, String namespace, String name)throws XMLStreamException 
	{
		try
		{
			// type reaches the pull parser unmapped, so callers must pass a raw XmlPullParser
			// code, not an XMLStreamConstants value. A mismatch surfaces as XMLStreamException.
			parser_.require(type, namespace, name);
		}
		catch(XmlPullParserException e)
		{
			rethrow(e);
		}
		catch(IOException e)
		{
			rethrow(e);
		}
	}

	@Override
	public boolean standaloneSet() 
	{
		return false;
	}
	
	// Passes a parser or I/O error on to the caller
	private void rethrow(Exception e) throws XMLStreamException
	{
		throw new XMLStreamException(e.getMessage(), getLocation());
	}
	
	// Maps a pull parser event type to the matching stream constant, -1 if there is none
	private  int getMappedEventType(int tag) 
	{
		  // Raw and mapped codes overlap with different meanings. Raw START_TAG 2 maps to
		  // START_ELEMENT 1, while stream code 2 means END_ELEMENT. Raw IGNORABLE_WHITESPACE has
		  // no case and gives -1.
		  int ret=-1;

		  switch( tag) {
			case XmlPullParser.TEXT:
				  ret = XMLStreamConstants.CHARACTERS;
	          break;
			case XmlPullParser.END_DOCUMENT:
				  ret = XMLStreamConstants.END_DOCUMENT;
	          break;
			case XmlPullParser.END_TAG:
				  ret = XMLStreamConstants.END_ELEMENT;
	          break;
			case XmlPullParser.START_TAG:
				  ret = XMLStreamConstants.START_ELEMENT;
	          break;
			case XmlPullParser.CDSECT:
				  ret = XMLStreamConstants.CDATA;
			  break;
			case XmlPullParser.COMMENT:
				  ret = XMLStreamConstants.COMMENT;
			  break;
			case XmlPullParser.DOCDECL:
				  ret = XMLStreamConstants.DTD;
			  break;
			case XmlPullParser.ENTITY_REF:
				  ret = XMLStreamConstants.ENTITY_REFERENCE;
			  break;
			case XmlPullParser.PROCESSING_INSTRUCTION:
				  ret = XMLStreamConstants.PROCESSING_INSTRUCTION;
			  break;
			case XmlPullParser.START_DOCUMENT:
				  ret = XMLStreamConstants.START_DOCUMENT;
				  break;
		  }
		  return  ret;
		
	}
	

}
