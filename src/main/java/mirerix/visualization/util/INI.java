package mirerix.visualization.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An INI project. It is stored as a Hashtable of Properties under
 * the hash table entry key matching the name of the [section]
 */
public class INI
{
	/** Matches comments in the 'ini' project */
	public static final String COMMENT = "^[\\s]*\\;(.)*";

	/** Matches a group. A group is either a section, a property or a comment */
	public static final String GROUP = "(^[\\s]*\\;(.)*)|(^[\\s]*\\[[a-zA-Z0-9_ \\-\\.]+\\][\\s]*)|(^[\\s]*[a-zA-Z0-9_ \\-\\.]+=(.)*)";

	/** Matches [section] in project */
	public static final String SECTION = "^[\\s]*\\[[a-zA-Z0-9_ \\-\\.]+\\][\\s]*";

	/** Matches a property in the project */
	public static final String PROPERTY = "^[\\s]*[a-zA-Z0-9_ \\-\\.]+=(.)*";

	/** Stores / retrieves the properties by section name */
	private Hashtable properties_ = new Hashtable();

	/** Stores the order of keys in lookup */
	private Vector order_ = new Vector();

	/**
	 * Initialize INI project from an input stream
	 * @param in input stream of a .ini file
	 * @throws IOException if the input stream cannot be parsed
	 */
	public INI(InputStream in)
		throws IOException
	{
		// Bufferize the stream for faster parsing
		byte[] b = new byte[65536];

		// Append the data here
		ByteArrayOutputStream sb = new ByteArrayOutputStream();

		// Read blocks in the stream...
		int n;
		// read returns -1 only at end of stream, so the whole stream is held in memory before
		// parsing.
		do
		{
			n = in.read(b);
			if (n > 0)
			{
				// The bytes are decoded once at the end with the platform default charset, the
				// same one store() uses to encode, so no character is split between blocks.
				sb.write(b, 0, n);
			}
		}
		while (n >= 0);

		// Parse what we've read
		parse(sb.toString());
	}

	/**
	 * Initialize project from a string with the .ini format
	 * @param ini content in .ini format
	 */
	public INI(String ini)
	{
		parse(ini);
	}

	/**
	 * Parse the INI project into the properties_ hashtable
	 * @param ini content in .ini format
	 */
	private void parse(String ini)
	{
		// Match either a section definition or a group with
		// this pattern
		Pattern group = Pattern.compile(GROUP, Pattern.MULTILINE);

		// Parse all sections / properties
		Matcher matcher = group.matcher(ini);

		// Hack to retrieve items before first section
		String section = "";
		// The empty name stands for lines before the first [section]. It is always the first entry
		// of getSections(), even when there are no such lines.
		order_.add(section);

		// The first section of the project does not have a name..
		Properties properties = new Properties();

		// Search for all sections
		while (matcher.find())
		{
			// Section starts here
			int start = matcher.start();
			// Lines that fit none of the three shapes are never found and are dropped silently.
			// These include blank lines and keys with characters other than letters, digits, '_',
			// ' ', '-' and '.'.
			int end = matcher.end();

			// Retrieve the group
			String line = ini.substring(start, end).trim();

			// Catch comment
			if (Pattern.matches(COMMENT, line))
			{
				Logger.LOG.log("@trace ---COMMENT SKIPPED");
			}

			// Catch section
			else if (Pattern.matches(SECTION, line))
			{
				// Trim the [] around the section name
				section = line.substring(1, line.length() - 1);
				// A repeated section name is added again here, so getSections() lists it twice.
				// Once it holds a property, its fresh Properties replaces the earlier one under
				// the same key.
				order_.add(section);
				Logger.LOG.log("@trace ---SECTION: " + section);

				// Create an empty list of properties associated with section
				properties = new Properties();
			}

			// Catch property
			else if (Pattern.matches(PROPERTY, line))
			{
				Logger.LOG.log("@trace ---PROPERTY");

				// Split into a key/value pair
				String[] keyValue = line.split("=", 2);
				// Convert symbols
				String value = keyValue[1].trim().
					replaceAll("\\\\\\\\", "\\$\\{\\}").
					replaceAll("\\\\", "").
					replaceAll("\\$\\{\\}", "\\\\");
				// Sections enter properties_ only when their first property is read. A section
				// with none is listed by getSections(), but getProperties() returns null for it.
				// The key is the trimmed text before the first '=', and everything after it,
				// including further '=' signs, is the value. A repeated key in one section keeps
				// its last value.
				properties.setProperty(keyValue[0].trim(), value);

				// Add the properties
				properties_.put(section, properties);
			}
		}
	}

	/**
	 * Returns the properties specified by the implied section name sans the []
	 * @param section - name of the section WITHOUT the [] (null for first section)
	 * @return properties list associated with section or null if not found
	 */
	public Properties getProperties(String section)
	{
		// null and "" both give the properties found before the first section.
		return (section == null) ? (Properties)properties_.get("") : (Properties)properties_.get(section);
	}

	/**
	 * Set/Replace property list associated with section
	 * @param section - name of section WITHOUT the [] --- section will be created if it does not exists
	 * @param properties - property list associated with section (if section is "", this
	 * method will set the properties NOT associated with any section --- which is usually
	 * not wishable unless you know what you are doing)
	 */
	public void setProperties(String section, Properties properties)
	{
		// This adds nothing to getSections(), so a section created here is written by toString()
		// but not listed.
		properties_.put(section, properties);
	}

	/**
	 * @return an array w/ sections in the .ini file
	 */
	public String[] getSections()
	{
		return (String[])order_.toArray(new String[0]);
	}

	/**
	 * Return project as <code>String</code>
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		// Get properties keys sorted
		String[] keys = (String[])properties_.keySet().
						toArray(new String[0]);
		// Output follows sorted section order, not file order. The empty name sorts first, so its
		// properties come before any header.
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++)
		{
			Properties p = (Properties)properties_.get(keys[i]);

			// Store into a string buffer
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try
			{
				// Blank names get no [header] line.
				if (keys[i].trim().length() > 0)
					buffer.append("[" + keys[i] + "]\n");
				// Lines are written as parse reads them: backslashes doubled and a leading space
				// kept by a backslash.
				for (java.util.Iterator it = p.keySet().iterator(); it.hasNext();)
				{
					String key = (String)it.next();
					String value = p.getProperty(key).replaceAll("\\\\", "\\\\\\\\");
					buffer.append(key + "=" + (value.startsWith(" ") ? "\\" : "") + value + "\n");
				}
				buffer.append("\n");
				bos.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		return buffer.toString();
	}

	/**
	 * Store project to output stream
	 * @param os regular stream
	 * @throws IOException if store cannot be performed
	 */
	public void store(OutputStream os)
		throws IOException
	{
		String out = toString();
		os.write(out.getBytes());
	}

	/**
	 * Test the class
	 * @param args unused
	 */
	public static void main(String[] args)
	{
		try
		{
			Logger.LOG.log("@info You must visually inspect the result.");

			// Instantiate an ini parser
			INI parser = new INI(INI.class.getResourceAsStream("_test.ini"));
			System.out.println(parser);

			// Retrieve sections
			String[] sections = parser.getSections();
			for (int i = 0; i < sections.length; i++)
			{
				Logger.LOG.log("@info "+sections[i]);
				Logger.LOG.log("@trace "+parser.getProperties(sections[i]));
			}

			// Load another file
			parser = new INI(INI.class.getResourceAsStream("visualization.ini"));

			// Retrieve sections
			sections = parser.getSections();
			for (int i = 0; i < sections.length; i++)
			{
				Logger.LOG.log("@info "+sections[i]);
				Logger.LOG.log("@trace "+parser.getProperties(sections[i]));
			}

			Logger.LOG.log("# DONE");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
