package mirerix.type;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/**
 * Class for managing SQL/JDBC datatype pairs. <p>
 * 
 */
public class TypeMap
{
	/**
	 * Opening tags match this name ignoring case, but the closing tag must match it exactly.
	 */
	public static final String XML_TAG	= "type.map";

	// Private Data Members
	private Hashtable types_ = new Hashtable();

	/**
	 * Default constructor for this class.
	 */
	public TypeMap()
	{
	}

	/**
	 * Reads mapping elements until the closing type.map tag and leaves the reader just past that
	 * tag. A mapping element or end tag that comes before any type.map start tag is rejected. Each
	 * mapping needs both sql and jdbc attributes.
	 */
	public TypeMap(XMLParser parser) throws XMLParserException, XMLParserException
	{
		XMLStreamReader reader = parser.getReader();
		boolean tagOccurred = false;

		try
		{
			while (reader.hasNext())
			{
				// Start element found
				if (reader.isStartElement())
				{
					// Get tag name
					String element = reader.getLocalName();

					// Tag is 'type.map'
					if (element.equalsIgnoreCase(XML_TAG))
					{
						tagOccurred = true;
						reader.next();
					}
					// Tag is 'mapping'
					else if (element.equalsIgnoreCase("mapping"))
					{
						// check to make sure type.map tag occurred
						if (!tagOccurred)
						{
							throw new XMLParserException("@XML.INVALID");
						}

						// Grab sql and jdbc datatypes
						String sqlType = reader.getAttributeValue(null, "sql");
						// A missing jdbc or sql attribute gives null. That throws
						// NullPointerException in getJdbcType or in the Hashtable put, and the
						// catch below reports it as an XMLParserException.
						String jdbcTypeName = reader.getAttributeValue(null, "jdbc");
						// A jdbc name that is not recognised becomes Types.OTHER instead of
						// failing the parse.
						int jdbcType = getJdbcType(jdbcTypeName);

						// Add type
						addMap(sqlType, jdbcType);

						// Move cursor
						reader.next();
					}
					else
					{
						// Move cursor
						reader.next();
					}
				}
				// End element found
				else if (reader.isEndElement())
				{
					// make sure type.map tag was encountered
					if (!tagOccurred)
					{
						throw new XMLParserException("@XML.INVALID");
					}

					// check to see if it is the 'type.map' tag
					String element = reader.getLocalName();

					// Move cursor
					reader.next();

					// The cursor has already moved past this end tag, so breaking here leaves the
					// reader after type.map.
					if (element.equals(XML_TAG))
					{
						break;
					}
				}
				else
				{
					// Move cursor
					reader.next();
				}
			}
		}
		catch (Exception e)
		{
			// Every exception is rewrapped with its message appended, including the
			// XMLParserExceptions thrown above. For example, a mapping before type.map ends up as
			// "@XML.INVALID=@XML.INVALID".
			throw new XMLParserException("@XML.INVALID=" + e.getMessage());
		}
	}

	/**
	 * Get the datatype name for the specified JDBC datatype.
	 * 
	 * @param jdbcType the index of the datatype
	 * @return the datatype name
	 */
	public static String getJdbcTypeName(int jdbcType)
	{
		// Any value not listed below gives "UNKNOWN".
		String type = "UNKNOWN";

		switch (jdbcType)
		{
			case Types.ARRAY:
				type = "ARRAY";
				break;
			case Types.BIGINT:
				type = "BIGINT";
				break;
			case Types.BINARY:
				type = "BINARY";
				break;
			case Types.BIT:
				type = "BIT";
				break;
			case Types.BLOB:
				type = "BLOB";
				break;
			case Types.BOOLEAN:
				type = "BOOLEAN";
				break;
			case Types.CHAR:
				type = "CHAR";
				break;
			case Types.CLOB:
				type = "CLOB";
				break;
			case Types.DATALINK:
				type = "DATALINK";
				break;
			case Types.DATE:
				type = "DATE";
				break;
			case Types.DECIMAL:
				type = "DECIMAL";
				break;
			case Types.DISTINCT:
				type = "DISTINCT";
				break;
			case Types.DOUBLE:
				type = "DOUBLE";
				break;
			case Types.FLOAT:
				type = "FLOAT";
				break;
			case Types.INTEGER:
				type = "INTEGER";
				break;
			case Types.JAVA_OBJECT:
				type = "JAVA_OBJECT";
				break;
			case Types.LONGVARBINARY:
				type = "LONGVARBINARY";
				break;
			case Types.LONGVARCHAR:
				type = "LONGVARCHAR";
				break;
			case Types.NULL:
				type = "NULL";
				break;
			case Types.NUMERIC:
				type = "NUMERIC";
				break;
			case Types.OTHER:
				type = "OTHER";
				break;
			case Types.REAL:
				type = "REAL";
				break;
			case Types.REF:
				type = "REF";
				break;
			case Types.SMALLINT:
				type = "SMALLINT";
				break;
			case Types.STRUCT:
				type = "STRUCT";
				break;
			case Types.TIME:
				type = "TIME";
				break;
			case Types.TIMESTAMP:
				type = "TIMESTAMP";
				break;
			case Types.TINYINT:
				type = "TINYINT";
				break;
			case Types.VARBINARY:
				type = "VARBINARY";
				break;
			case Types.VARCHAR:
				type = "VARCHAR";
				break;
		}

		return type;
	}

	/**
	 * Get the datatype name java.lang class name for the specified JDBC datatype.
	 * 
	 * @param jdbcType the index of the datatype
	 * @return the datatype java.lang class name
	 */
	public static String getJavaTypeName(int jdbcType)
	{
		// Get Data Type Name
		String type = "Object";

		// Returns a Java type name as text, not a Class. Values not listed give "Object". Note
		// that BIGINT gives "BigInteger", and DECIMAL and NUMERIC give "java.math.BigDecimal".
		switch (jdbcType)
		{
			case Types.ARRAY:
				type = "Object[]";
				break;
			case Types.BIGINT:
				type = "BigInteger";
				break;
			case Types.BINARY:
				type = "byte[]";
				break;
			case Types.BIT:
				type = "boolean";
				break;
			case Types.BLOB:
				type = "byte[]";
				break;
			case Types.BOOLEAN:
				type = "boolean";
				break;
			case Types.CHAR:
				type = "String";
				break;
			case Types.CLOB:
				type = "char[]";
				break;
			case Types.DATALINK:
				type = "Object";
				break;
			case Types.DATE:
				type = "java.sql.Date";
				break;
			case Types.DECIMAL:
				type = "java.math.BigDecimal";
				break;
			case Types.DISTINCT:
				type = "Object";
				break;
			case Types.DOUBLE:
				type = "double";
				break;
			case Types.FLOAT:
				type = "float";
				break;
			case Types.INTEGER:
				type = "int";
				break;
			case Types.JAVA_OBJECT:
				type = "Object";
				break;
			case Types.LONGVARBINARY:
				type = "byte[]";
				break;
			case Types.LONGVARCHAR:
				type = "char[]";
				break;
			case Types.NULL:
				type = "null";
				break;
			case Types.NUMERIC:
				type = "java.math.BigDecimal";
				break;
			case Types.OTHER:
				type = "Object";
				break;
			case Types.REAL:
				type = "float";
				break;
			case Types.REF:
				type = "Object";
				break;
			case Types.SMALLINT:
				type = "short";
				break;
			case Types.STRUCT:
				type = "Object";
				break;
			case Types.TIME:
				type = "java.sql.Time";
				break;
			case Types.TIMESTAMP:
				type = "java.sql.Timestamp";
				break;
			case Types.TINYINT:
				type = "byte";
				break;
			case Types.VARBINARY:
				type = "byte[]";
				break;
			case Types.VARCHAR:
				type = "String";
				break;
		}

		return type;
	}

	/**
	 * Get the JDBC datatype value for the specified name.
	 * 
	 * @param jdbcTypeName the JDBC datatype name
	 * @return the JDBC datatype value
	 */
	public static int getJdbcType(String jdbcTypeName)
	{
		// This starting value is overwritten on every path, and names that match nothing end as
		// Types.OTHER.
		int type = Types.BIGINT;

		// Matching ignores case, and a null name throws NullPointerException. Besides the Types
		// names, the aliases DATETIME, INT, STRING, BYTE, SHORT, LONG, BYTE[] and CHAR[] are
		// accepted. Aliases don't round-trip: getJdbcTypeName(getJdbcType("string")) is "VARCHAR".
		if (jdbcTypeName.equalsIgnoreCase("ARRAY"))
		{
			type = Types.ARRAY;
		}
		else if (jdbcTypeName.equalsIgnoreCase("BIGINT"))
		{
			type = Types.BIGINT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("BINARY"))
		{
			type = Types.BINARY;
		}
		else if (jdbcTypeName.equalsIgnoreCase("BIT"))
		{
			type = Types.BIT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("BLOB"))
		{
			type = Types.BLOB;
		}
		else if (jdbcTypeName.equalsIgnoreCase("BOOLEAN"))
		{
			type = Types.BOOLEAN;
		}
		else if (jdbcTypeName.equalsIgnoreCase("CHAR"))
		{
			type = Types.CHAR;
		}
		else if (jdbcTypeName.equalsIgnoreCase("CLOB"))
		{
			type = Types.CLOB;
		}
		else if (jdbcTypeName.equalsIgnoreCase("DATALINK"))
		{
			type = Types.DATALINK;
		}
		else if (jdbcTypeName.equalsIgnoreCase("DATE"))
		{
			type = Types.DATE;
		}
		else if (jdbcTypeName.equalsIgnoreCase("DATETIME"))
		{
			type = Types.TIMESTAMP;
		}
		else if (jdbcTypeName.equalsIgnoreCase("DECIMAL"))
		{
			type = Types.DECIMAL;
		}
		else if (jdbcTypeName.equalsIgnoreCase("DISTINCT"))
		{
			type = Types.DISTINCT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("DOUBLE"))
		{
			type = Types.DOUBLE;
		}
		else if (jdbcTypeName.equalsIgnoreCase("FLOAT"))
		{
			type = Types.FLOAT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("INTEGER"))
		{
			type = Types.INTEGER;
		}
		else if (jdbcTypeName.equalsIgnoreCase("INT"))
		{
			type = Types.INTEGER;
		}
		else if (jdbcTypeName.equalsIgnoreCase("JAVA_OBJECT"))
		{
			type = Types.JAVA_OBJECT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("LONGVARBINARY"))
		{
			type = Types.LONGVARBINARY;
		}
		else if (jdbcTypeName.equalsIgnoreCase("LONGVARCHAR"))
		{
			type = Types.LONGVARCHAR;
		}
		else if (jdbcTypeName.equalsIgnoreCase("NULL"))
		{
			type = Types.NULL;
		}
		else if (jdbcTypeName.equalsIgnoreCase("NUMERIC"))
		{
			type = Types.NUMERIC;
		}
		else if (jdbcTypeName.equalsIgnoreCase("OTHER"))
		{
			type = Types.OTHER;
		}
		else if (jdbcTypeName.equalsIgnoreCase("REAL"))
		{
			type = Types.REAL;
		}
		else if (jdbcTypeName.equalsIgnoreCase("REF"))
		{
			type = Types.REF;
		}
		else if (jdbcTypeName.equalsIgnoreCase("SMALLINT"))
		{
			type = Types.SMALLINT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("STRUCT"))
		{
			type = Types.STRUCT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("TIME"))
		{
			type = Types.TIME;
		}
		else if (jdbcTypeName.equalsIgnoreCase("TIMESTAMP"))
		{
			type = Types.TIMESTAMP;
		}
		else if (jdbcTypeName.equalsIgnoreCase("TINYINT"))
		{
			type = Types.TINYINT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("VARBINARY"))
		{
			type = Types.VARBINARY;
		}
		else if (jdbcTypeName.equalsIgnoreCase("VARCHAR"))
		{
			type = Types.VARCHAR;
		}
		else if (jdbcTypeName.equalsIgnoreCase("STRING"))
		{
			type = Types.VARCHAR;
		}
		else if (jdbcTypeName.equalsIgnoreCase("BYTE"))
		{
			type = Types.TINYINT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("SHORT"))
		{
			type = Types.SMALLINT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("LONG"))
		{
			type = Types.BIGINT;
		}
		else if (jdbcTypeName.equalsIgnoreCase("BYTE[]"))
		{
			type = Types.BLOB;
		}
		else if (jdbcTypeName.equalsIgnoreCase("CHAR[]"))
		{
			type = Types.CLOB;
		}
		else
		{
			type = Types.OTHER;
		}

		return type;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Lines appear in Hashtable enumeration order, which is unspecified. JDBC values with no
		// name show as UNKNOWN.
		String map = "Type Mapping Information: (Database:JDBC)\n";
		Enumeration keys = types_.keys();

		// Read map
		while (keys.hasMoreElements())
		{
			// Get sql type
			String sqlType = (String) keys.nextElement();

			// Get jdbc type
			int jdbcType = ((Integer) types_.get(sqlType)).intValue();

			// Get jdbc type name
			String jdbcTypeName = TypeMap.getJdbcTypeName(jdbcType);

			// Add to map
			map += " " + sqlType + " :: " + jdbcTypeName + "\n";
		}

		return map;
	}

	/**
	 * Add JDBC map to group.
	 * 
	 * @param dbType the database datatype
	 * @param jdbcType the JDBC datatype value
	 */
	public void addMap(String dbType, int jdbcType)
	{
		// A repeated SQL type replaces its earlier mapping. Hashtable rejects a null key with
		// NullPointerException.
		types_.put(dbType, new Integer(jdbcType));
	}

	/**
	 * Get database datatype for the specified JDBC datatype.
	 * 
	 * @param jdbcType the JDBC datatype value
	 * @return the database datatype name, or null if none is mapped
	 */
	public String getDbType(int jdbcType)
	{
		String dbType = null;
		// Several SQL types can share one JDBC type. The first one in enumeration order wins, and
		// that order is not insertion order.
		Enumeration keys = types_.keys();

		// Read map
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			Integer elementType = (Integer) types_.get(key);

			if ((elementType.intValue() == jdbcType))
			{
				dbType = key;
				break;
			}
		}

		return dbType;
	}

	/**
	 * Get the SQL/JDBC datatype pair at the specified map index.
	 * 
	 * @param index the map index to get the pair from
	 * @return the SQL datatype name and the JDBC datatype name, or "NULL" for both if not found
	 */
	public String[] getMap(int index)
	{
		// The index counts in Hashtable enumeration order, so the same index may name a different
		// pair after addMap. A negative or too large index gives the "NULL" pair.
		int i = 0;
		String[] maps = new String[2];
		Enumeration keys = types_.keys();

		// Read through map
		while (keys.hasMoreElements())
		{
			// Get sql datatype name
			String sqlType = (String) keys.nextElement();

			// Get map at specified index
			if (i == index)
			{
				// Get jdbc datatype value
				int jdbcType = ((Integer) types_.get(sqlType)).intValue();

				// Get jdbc datatype name
				String jdbcTypeName = TypeMap.getJdbcTypeName(jdbcType);

				// Pack map
				maps[0] = sqlType;
				maps[1] = jdbcTypeName;
				return maps;
			}

			// Increment counter
			i++;
		}

		// Map wasnt found
		maps[0] = "NULL";
		maps[1] = "NULL";

		return maps;
	}

	/**
	 * Return the number of maps in the datatype map.
	 * 
	 * @return the number of maps in the datatype map
	 */
	public int count()
	{
		return types_.size();
	}

	/**
	 * Returns the names of all the SQL datatypes in the map.
	 * 
	 * @return a String array of SQL datatypes
	 */
	public String[] getSqlTypes()
	{
		int count = 0;
		// Names come in the same enumeration order that getMap(int) counts in, as long as the map
		// is not changed in between.
		String[] types = new String[types_.size()];
		Enumeration keys = types_.keys();

		// Read through map
		while (keys.hasMoreElements())
		{
			// Get sql datatype name
			String sqlType = (String) keys.nextElement();
			types[count++] = sqlType;
		}

		return types;
	}

	/**
	 * Get JDBC datatype value.
	 * 
	 * @param sqlType the SQL datatype name
	 * @return the JDBC datatype value
	 * @throws TypeException
	 */
	public int getMap(String sqlType) throws TypeException
	{
		// Get JDBC type
		Integer jdbcType = (Integer) types_.get(sqlType);

		// Check to make sure type was found
		if (jdbcType == null)
		{
			// An unmapped type fails here instead of returning a default. A null sqlType throws
			// NullPointerException from the Hashtable before this check.
			throw new TypeException("@TYPE.INVALID.MAP");
		}

		return jdbcType.intValue();
	}
}
