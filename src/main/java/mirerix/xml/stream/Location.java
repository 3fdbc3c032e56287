package mirerix.xml.stream;

/**
 * Where a reader stands in its stream.
 */
public interface Location
{
	int getCharacterOffset();

	int getColumnNumber();

	int getLineNumber();

	String getPublicId();

	String getSystemId();
}
