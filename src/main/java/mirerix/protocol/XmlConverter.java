/*
 * Converts values to and from the text used in protocol messages. toXML picks the format from the
 * Java type, and fromXML reverses it given the simple class name: Byte as hex, byte[] as Base64,
 * String with XML escaping, String[] as repeated array elements, and int[] as a comma list.
 * toArray reads array content straight from a streaming parser.
 */
package mirerix.protocol;

import java.util.Vector;

import mirerix.util.Base64;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public final class XmlConverter {

	public static final String XML_TAG_ARRAY = "array";

	public static String toXML(Object object) {
		
		String result;
		
		if (object == null) {
			result = "";
		} else if (object instanceof Byte) {
			byte byteValue = ((Byte) object).byteValue();
			byte[] bytes = {byteValue};
			result = Util.getHex(bytes);
		} else if (object instanceof byte[]) {
			byte[] bytes = (byte[]) object;
			result = Base64.encode(bytes);
		} else if (object instanceof String) {
			result = Util.toXmlString(object.toString());
		} else if (object instanceof String[]) {
			String[] array = (String[]) object;
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < array.length; i++) {
				String escaped = Util.toXmlString(array[i]);
				// Each element is escaped and wrapped, so {"a","b"} becomes
				// <array>a</array><array>b</array>, and an empty array becomes the empty string.
				builder.append("<").append(XML_TAG_ARRAY).append(">").append(escaped).append("</")
						.append(XML_TAG_ARRAY).append(">");
			}
			return builder.toString();
		} else if (object instanceof int[]) {
			result = Util.toString(object, "", ",");
		} else {
			result = object.toString();
		}

		return result;
	}

	
	public static Object fromXML(String text, String type) {
		
		Object result = text;
		
		if (text == null)
			return result;
			
		// Type names are compared, ignoring case, against simple class names such as String,
		// byte[] or int[]; an unknown name returns the text as is.
		if (type.equalsIgnoreCase(String.class.getSimpleName())) {
			text = Util.toNormalString(text);
			result = text;
		} else if (type.equalsIgnoreCase(String[].class.getSimpleName())) {
			
			text = text.trim();
			result = text;
			// Blank input returns the empty string, and text with no <array> start tag returns the
			// trimmed String rather than an array.
			if (text.length() == 0)
				return result;
			
			String startTag = "<" + XML_TAG_ARRAY + ">";
			String endTag = "</" + XML_TAG_ARRAY + ">";
			int indexStart = text.indexOf(startTag);
			int indexEnd = 0;
			if (indexStart != -1) {
				
				Vector strings = new Vector();
				
				// collect the content of each <array>...</array> element
				do {
					
					// Each pass takes the content between a start tag and the next end tag, then
					// searches for the next start tag after that end tag. A missing end tag stops
					// the loop and keeps the elements found so far.
					indexEnd = text.indexOf(endTag, indexStart);
					if (indexEnd < 0)
						break;
					
					String string = Util.toNormalString(text.substring(indexStart + startTag.length(), indexEnd));
					strings.add(string);
					indexStart = text.indexOf(startTag, indexEnd);
					
				} while (indexStart >= 0);
				
				result = (String[]) strings.toArray(new String[0]);
				
			}
			
		} else if (type.equalsIgnoreCase(Byte.class.getSimpleName())) {
			byte[] bytes = Util.fromHex(text);
			result = new Byte(bytes[0]);
		} else if (type.equalsIgnoreCase(byte[].class.getSimpleName())) {
			result = Base64.decode(text);
		} else if (type.equalsIgnoreCase(Integer.class.getSimpleName())) {
			result = new Integer(text);
		} else if (type.equalsIgnoreCase(Long.class.getSimpleName())) {
			result = new Long(text);
		} else if (type.equalsIgnoreCase(int[].class.getSimpleName())) {
			// "1,2,3" gives {1,2,3}; an empty item or an item with spaces makes Integer.parseInt
			// throw NumberFormatException.
			String[] numbers = text.split(",");
			int[] array = new int[numbers.length];
			for (int i = 0; i < array.length; i++)
				array[i] = Integer.parseInt(numbers[i]);
			result = array;
		} else if (type.equalsIgnoreCase(Boolean.class.getSimpleName())) {
			// new Boolean gives true only for "true", in any case.
			result = new Boolean(text);
		} else {
			result = text;
		}

		return result;
	}

	
	public static Object toArray(XMLParser parser) throws XMLParserException {

		String text = null;
		boolean isArray = false;

		// Walks the stream event by event, joining all character text until an array end tag is
		// passed. Start tags only advance, except that an array start tag marks that an array has
		// begun.
		XMLStreamReader reader = parser.getReader();
		
		try {
			while (reader.hasNext()) {
				if (reader.isStartElement()) {
					if (reader.getLocalName().equalsIgnoreCase(XML_TAG_ARRAY)) {
						isArray = true;
						reader.next();
					} else {
						reader.next();
					}
				} else if (reader.isEndElement()) {
					// An end tag before any array start tag is an error; like every exception in
					// this loop, it is rethrown wrapped with the [XML.READER] prefix.
					if (!isArray) {
						throw new XMLParserException("@XML.INVALID");
					}
					String localName = reader.getLocalName();
					reader.next();
					if (localName.equals(XML_TAG_ARRAY)) {
						break;
					}
				} else if (reader.isWhiteSpace()) {
					reader.next();
				} else if (reader.isCharacters()) {
					if (text != null) {
						text += reader.getText();
					} else {
						text = reader.getText();
					}
					reader.next();
				} else {
					reader.next();
				}
			}
		} catch (Exception e) {
			throw new XMLParserException("[XML.READER] " + e.toString());
		}

		// Returns the joined text unescaped and trimmed as a String, or null when no character
		// data was read.
		if (text != null) {
			text = Util.toNormalString(text).trim();
		}
		return text;
	}

	
}
