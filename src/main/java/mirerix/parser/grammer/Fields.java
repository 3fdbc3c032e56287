/*
 * Describes one column of a parsed table (name, JDBC type, size, array count and uniqueness) and
 * reads such columns out of a grammar string. parserFields scans the string with the COLUMN_ATTRIB
 * regex, applies parseName and parseTypeSize to each match and rejects duplicates through
 * getFieldIndex. convertTo later turns a raw text value into the column's Java type. The regex
 * constants also describe comma-separated records made of quoted or unquoted fields.
 */
package mirerix.parser.grammer;

import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mirerix.parser.ParserException;
import mirerix.type.TypeMap;

public class Fields
{
	public final static String LINE_TERMINATION = "[(\\n)|(\\r)]{1,2}";
	public final static String ALLOWED_UNQUOTED = "([^\\n\"\\r\\,]+)";
	public final static String ALLOWED_QUOTED = "([^\"]+)";
	public final static String FIELD_QUOTED = "(\"" + ALLOWED_QUOTED + "\")+" ;
	public final static String FIELD_UNQUOTED = "("+ ALLOWED_UNQUOTED+")";
	/**
	 * A field is either one or more double-quoted runs placed back to back, or an unquoted run
	 * that holds no quote, comma, CR or LF.
	 */
	public final static String FIELD = "((\"" + ALLOWED_QUOTED + "\")+|(" + ALLOWED_UNQUOTED + "))";
	public final static String FIELDS = "(" + FIELD +",)|(" + FIELD + LINE_TERMINATION + ")";
	public final static String RECORD = FIELD + "(," + FIELD + ")*" + LINE_TERMINATION;
	public final static String ARRAY_MARKER = "(\\[[0-9]+\\])*";
	public final static String SIZE_MARKER = "(:[0-9]+)*";
	public final static String COLUMNNAME = "([a-zA-Z_0-9]+[\\*]?)";
	/**
	 * Column markers start with a type prefix: # integer, % unicode text, . byte, @ float, @@
	 * double, $ char, & date. A trailing * marks the name as unique, optional [n] array markers
	 * may follow, and for # and % a :n suffix gives a size.
	 */
	public final static String COLUMN_INTEGER = "(#" + COLUMNNAME +  ARRAY_MARKER + SIZE_MARKER + ")";
	public final static String COLUMN_UNICODE = "(%" + COLUMNNAME +  ARRAY_MARKER + SIZE_MARKER + ")";
	public final static String COLUMN_BYTE = "(\\." + COLUMNNAME +  ARRAY_MARKER + ")";
	public final static String COLUMN_FLOAT = "(@" + COLUMNNAME +  ARRAY_MARKER + ")";
	public final static String COLUMN_DOUBLE = "(@@" + COLUMNNAME +  ARRAY_MARKER + ")";
	public final static String COLUMN_CHAR = "(\\$" + COLUMNNAME +  ARRAY_MARKER + ")";
	public final static String COLUMN_DATE = "(\\&" + COLUMNNAME +  ARRAY_MARKER + ")";
	public final static String NEWLINE = "[(\\\n)|(\\\r)]{1,2}";
	public final static String COLUMN_ATTRIB = "(" + COLUMN_INTEGER + "|" + COLUMN_UNICODE + "|" + COLUMN_BYTE + "|" + COLUMN_FLOAT + "|" + COLUMN_DOUBLE + "|" + COLUMN_DATE + "|" + COLUMN_CHAR + ")";
	public final static int DEFAULT_VARCHAR_SIZE = 40;
	
	private String record_ = null;
	public int Type = java.sql.Types.VARCHAR;
	public int Size = 0;
	public int Array = 0;
	public boolean Unique = false;
	public String Name;

	/**
	 * The default name is the current time in milliseconds, and the type defaults to VARCHAR of
	 * size 255; markers that no type branch in parserFields handles keep these values.
	 */
	public Fields()
	{
		Name = Long.toString(new Date().getTime());
		Type = java.sql.Types.VARCHAR;
		Size = 255;
	}

	public Fields(String name, int type, int size)
	{
		Name = name;
		Type = type;
		Size = size;
	}

	public static String parseName(String name)
	{
		// search the starting position of the array marker or the size marker.
		int startPos = name.indexOf('[');
		if (startPos < 0) startPos = name.indexOf(':');
		if (startPos < 0) startPos = name.length();
		
		// take the column name between the type prefix and the markers.
		String colName = name.substring(1, startPos);

		// check for validity of the column name, construct a valid name.
		if (!colName.matches(COLUMNNAME))
		{
			colName = colName.substring(1);
		}
		return colName;
	}

	/**
	 * Returns the number after the first ':', or 0 when there is none; for example "%name:20"
	 * gives 20. A tail that is not a plain integer makes parseInt throw NumberFormatException.
	 */
	public static int parseTypeSize(String name)
	{
		int sp = name.indexOf(':');
		return (sp < 0) ? 0 : Integer.parseInt(name.substring(sp + 1));
	}

	public static Fields[] parserFields(String pattern) throws ParserException
	{
		boolean valid = false;
		Vector<Fields> cols = new Vector<Fields>();
		
		// Matches are taken from left to right, so the returned columns keep the order in which
		// they appear in the grammar.
		Pattern regex = Pattern.compile(COLUMN_ATTRIB);
		Matcher m = regex.matcher(pattern);
		
		while(m.find())
		{
			int sp = m.start();
			int ep = m.end();
			
			String name = pattern.substring(sp, ep);			
			Fields f = new Fields();
			f.Array = 0;
			f.Name = parseName(name);

			// The star is stripped from the name and recorded as Unique, so "id*" becomes a unique
			// column named "id".
			if (f.Name.endsWith("*"))
			{
				f.Name = f.Name.substring(0, f.Name.length() - 1);
				f.Unique = true;
			}

			// check for character type.
			if (name.matches(COLUMN_UNICODE))
			{
				// A % column without a size gets DEFAULT_VARCHAR_SIZE, so "%name" becomes
				// VARCHAR(40) and "%name:20" becomes VARCHAR(20).
				int tsize = parseTypeSize(name);
				tsize = (tsize == 0) ? DEFAULT_VARCHAR_SIZE : tsize;
				f.Size = tsize;
				f.Type = java.sql.Types.VARCHAR;
			}

			// check for date type.
			else if (name.matches(COLUMN_DATE))
			{
				// no need to parse the type size.
				f.Size = 8;
				f.Type = java.sql.Types.TIMESTAMP;
			}

			// check for single precision floating point type.
			else if (name.matches(COLUMN_FLOAT))
			{
				int tsize = parseTypeSize(name);
				f.Size = 4;
				f.Type = java.sql.Types.FLOAT;
			}

			// check for double precision floating point type.
			else if (name.matches(COLUMN_DOUBLE))
			{
				// A "@@x" marker reaches this branch because COLUMN_FLOAT needs a name character
				// right after a single @.
				f.Size = 8;
				f.Type = java.sql.Types.DOUBLE;
			}

			// check for integer type.
			else if (name.matches(COLUMN_INTEGER))
			{
				int tsize = parseTypeSize(name);
				tsize = (tsize == 0) ? 4 : tsize;
				f.Size = tsize;
				f.Size = 4;
				f.Type = java.sql.Types.INTEGER;
			}

			// check for byte type.
			else if (name.matches(COLUMN_BYTE))
			{
				f.Size = 1;
				f.Type = java.sql.Types.CHAR;
			}
			
			// check if the column already exists.
			if (getFieldIndex(cols.toArray(new Fields[0]), f.Name) >= 0)
			{
				// Names are compared case-insensitively, so "Id" after "id" counts as a duplicate
				// and the whole parse fails.
				throw new ParserException("[BINARY.PARSER] duplicate columns found.");
			}
			
			// $ columns match none of the branches above and keep the VARCHAR type and size 255
			// from the Fields constructor.
			cols.add(f);
			valid = true;
		}
		
		// A grammar with no column marker at all is rejected instead of yielding an empty array.
		if (!valid)
		{
			throw new ParserException("[GRAMMER.PARSER] Invalid grammer. Field names not found.");
		}
		return cols.toArray(new Fields[0]);
	}

	public String getTypeName()
	{
		return TypeMap.getJdbcTypeName(Type);
	}

	/**
	* Convenience method
	* @param fs the fields
	* @param fieldName field name.
	* @return return the field index on success, -1 otherwise.
	*/
	public static int getFieldIndex(Fields[] fs, String fieldName)
	{
		for (int i=0; i<fs.length; i++)
		{
			if (fs[i].Name.equalsIgnoreCase(fieldName))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only CHAR, INTEGER, FLOAT and DOUBLE columns are converted; other types return the string
	 * unchanged, and null returns null. Text that is not a valid number, such as "abc" in an
	 * INTEGER column, makes the wrapper constructor throw NumberFormatException.
	 */
	public Object convertTo(String value)
	{
		Object obj = value;
		if (value instanceof String)
		{
			// convert to appropriate value.
			switch(Type)
			{
				case java.sql.Types.CHAR:
					obj = new Byte(value);
					break;

				case java.sql.Types.INTEGER:
					obj = new Integer(value);
					break;

				case java.sql.Types.FLOAT:
					obj = new Float(value);
					break;

				case java.sql.Types.DOUBLE:
					obj = new Double(value);
					break;
			}
		}
		return obj;
	}

	public String toString()
	{
		return "field:[Name=" + Name + ",Size=" + Size + ",ArraySize=" + Array + ",Type=" + TypeMap.getJdbcTypeName(Type) + ",Unique=" + Unique + "]";
	}
}
