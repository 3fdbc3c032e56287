package mirerix.xml.stream;

import javax.xml.namespace.QName;

/**
 * A pull reader over an XML stream: the events and accessors that XMLStreamReaderImpl gives over kXML.
 */
public interface XMLStreamReader
{
	void close() throws XMLStreamException;
	int getAttributeCount();
	String getAttributeLocalName(int ind);
	QName getAttributeName(int ind);
	String getAttributeNamespace(int ind);
	String getAttributePrefix(int ind);
	String getAttributeType(int ind);
	String getAttributeValue(int ind);
	String getAttributeValue(String namespace, String name);
	String getCharacterEncodingScheme();
	String getElementText() throws XMLStreamException;
	String getEncoding();
	int getEventType();
	String getLocalName();
	Location getLocation();
	QName getName();
	NamespaceContext getNamespaceContext();
	int getNamespaceCount();
	String getNamespacePrefix(int ind);
	String getNamespaceURI();
	String getNamespaceURI(int ind);
	String getNamespaceURI(String prefix);
	String getPIData();
	String getPITarget();
	String getPrefix();
	Object getProperty(String prop) throws IllegalArgumentException;
	String getText();
	char[] getTextCharacters();
	int getTextCharacters(int sourceStart, char[] target, int targetStart, int length) throws XMLStreamException;
	int getTextLength();
	int getTextStart();
	String getVersion();
	boolean hasName();
	boolean hasNext() throws XMLStreamException;
	boolean hasText();
	boolean isAttributeSpecified(int ind);
	boolean isCharacters();
	boolean isEndElement();
	boolean isStandalone();
	boolean isStartElement();
	boolean isWhiteSpace();
	int next() throws XMLStreamException;
	int nextTag() throws XMLStreamException;
	void require(int type, String namespace, String name) throws XMLStreamException;
	boolean standaloneSet();
}
