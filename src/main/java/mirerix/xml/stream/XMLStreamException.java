package mirerix.xml.stream;

/**
 * A fault met while reading an XML stream, with where it was met when that is known.
 */
public class XMLStreamException extends Exception
{
	private static final long serialVersionUID = 1L;

	private Location location_;

	public XMLStreamException(String message)
	{
		super(message);
	}

	public XMLStreamException(String message, Location location)
	{
		super(location == null ? message : message + " (line " + location.getLineNumber() + ", column " + location.getColumnNumber() + ")");
		location_ = location;
	}

	public Location getLocation()
	{
		return location_;
	}
}
