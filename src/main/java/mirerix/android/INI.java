/*
 * Parses INI text into one Properties object per section, keeps the order in which sections
 * appear, and writes the data back as INI text. Both constructors end in parse; the stream
 * constructor first reads the whole stream into memory. Key lookups search sections in the order
 * they appeared, so the first match wins. toString writes sections sorted by name and escapes
 * values so that parse reads them back the same way.
 */
package mirerix.android;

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

import mirerix.visualization.util.Logger;

public class INI {
	/**
	 * SECTION matches a bracketed name made of letters, digits, underscore, space, dash and dot.
	 * PROPERTY matches a key, then '=', then anything. COMMENT matches a line that starts with
	 * ';'. Lines that match none of these are skipped.
	 */
	public static final String SECTION  = "^[\\s]*\\[[a-zA-Z0-9_ \\-\\.]+\\][\\s]*";
	public static final String PROPERTY = "^[\\s]*[a-zA-Z0-9_ \\-\\.]+=(.)*";
	public static final String COMMENT  = "^[\\s]*\\;(.)*";
	public static final String GROUP    = "(" + COMMENT + ")|(" + SECTION + ")|(" + PROPERTY + ")";
		
	/**
	 * properties_ maps a section name to its Properties; order_ lists section names in the order
	 * they appear, starting with "" for lines before the first header.
	 */
	private Hashtable properties_ = new Hashtable();	
	private Vector order_ = new Vector();

	public INI(InputStream in) throws IOException {
		// Reads in 64 KiB chunks until read returns -1; a zero-length read just loops again.
		byte[] buf = new byte[1<<16];
		int len;
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		do {
			len = in.read(buf);
			if (len > 0)
				sb.write(buf, 0, len);
		} while (len >= 0);
		// The bytes are turned into text with the platform default charset.
		parse(sb.toString());
	}

	public INI(String ini) {
		parse(ini);
	}

	private void parse(String ini) {
		Pattern p = Pattern.compile(GROUP, Pattern.MULTILINE);
		Matcher m = p.matcher(ini);

		// "" is always recorded in order_, but its Properties is stored only once a property is
		// seen, so getProperties("") can return null.
		String section = "";
		order_.add(section);
		Properties p_section = new Properties();
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			// Trimmed because the leading whitespace class in each pattern can make a match start
			// on earlier blank lines.
			String group = ini.substring(start, end).trim();
			
			if(Pattern.matches(COMMENT, group)) {
				Logger.LOG.log("@trace ---COMMENT SKIPPED");
				continue;
			}
			
			if (Pattern.matches(SECTION, group)) {
				// Removes the brackets: "[ui]" gives "ui". A repeated header adds its name to
				// order_ again and starts a new Properties, which replaces the earlier one as soon
				// as a property follows.
				section = group.substring(1, group.length() - 1);
				order_.add(section);
				Logger.LOG.log("@trace ---SECTION: " + section);
				p_section = new Properties();
				continue;
			}
			
			if (Pattern.matches(PROPERTY, group)) {
				Logger.LOG.log("@trace ---PROPERTY");
				// Split at the first '=' only, so "k = a=b" gives key "k" and value "a=b".
				String[] parts = group.split("=", 2);
				// Unescapes the value: a double backslash first becomes a placeholder, then every
				// remaining single backslash is removed, then the placeholder becomes one
				// backslash. Raw a\\b\c becomes a\bc, and a leading backslash keeps leading spaces
				// that trim would otherwise remove.
				String value = parts[1].trim()
				    .replaceAll("\\\\\\\\","\\${}")
					.replaceAll("\\\\", "")
					.replaceAll("\\$\\{\\}", "\\\\");
				p_section.setProperty(parts[0].trim(), value);
				// Put on every property so that a section enters the map only once it holds at
				// least one key.
				properties_.put(section, p_section);
				continue;
			}
		}
	}

	public Properties getProperties(String section) {
		// A null section means the unnamed section "".
		return section == null ? 
			(Properties)properties_.get("") : (Properties)properties_.get(section);
	}
	
	public void setProperties(String section, Properties props) {
		properties_.put(section, props);
	}

	public String[] getSections() {
		// The unnamed section "" is always first, and names appear as often as their headers did.
		return (String[])order_.toArray(new String[0]);
	}

	@Override
	public String toString() {
		StringBuffer st = new StringBuffer();
		// Output follows sorted key order, not order_; "" sorts first and gets no header line.
		String[] skeys = (String[])properties_.keySet().toArray(new String[0]);
		Arrays.sort(skeys);
		for (int i = 0; i < skeys.length; i++) {
			Properties props = (Properties)properties_.get(skeys[i]);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				if (skeys[i].trim().length() > 0) {
					st.append("[" + skeys[i] + "]\n");
				}
				for (java.util.Iterator it = props.keySet().iterator(); it.hasNext();) {
					String key = (String)it.next();
					// Doubles each backslash, and a value starting with a space gets a leading
					// backslash, which reverses parse: a value " x" is written as k=\ x.
					String value = props.getProperty(key).replaceAll("\\\\", "\\\\\\\\");
					st.append(key + "=" + (value.startsWith(" ") ? "\\" : "") + value + "\n");
				}
				st.append("\n");
				out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return st.toString();
	}

	public void store(OutputStream out) throws IOException {
		String data = toString();
		// Encoded with the platform default charset, matching the stream constructor.
		out.write(data.getBytes());
	}

	/**
	 * Returns the name of the first section in order_ that contains key, or null if none does.
	 */
	public String hasProperty(String key) {
		String[] skeys = getSections();
		for (int i = 0; i < skeys.length; i++) {
			Properties p = getProperties(skeys[i]);
			if (p != null && p.containsKey(key)) {
				return skeys[i];
			}
		}
		return null;
	}
	
	/**
	 * When several sections hold the same key, the value from the earliest section is returned.
	 */
	public String getProperty(String key) {
		String[] skeys = getSections();
		for (int i = 0; i < skeys.length; i++) {
			Properties p = getProperties(skeys[i]);
			if (p != null && p.containsKey(key)) {
				return p.getProperty(key);
			}
		}
		return null;
	}
		
	public String getProperty(String section, String key) { // looks directly in the given section only
		Properties p = getProperties(section);			
		if(p != null && p.containsKey(key)) {
			return p.getProperty(key);
		}
		return null;
	}

	/**
	 * Manual check that parses two classpath resources and logs each section for inspection.
	 */
	public static void main(String[] args) {
		try {
			Logger.LOG.log("@info You must visually inspect the result.");
			INI ini = new INI(INI.class.getResourceAsStream("_test.ini"));
			System.out.println(ini);

			String[] sections = ini.getSections();
			for (int i = 0; i < sections.length; i++) {
				Logger.LOG.log("@info " + sections[i]);
				Logger.LOG.log("@trace " + ini.getProperties(sections[i]));
			}

			ini = new INI(INI.class.getResourceAsStream("visualization.ini"));
			sections = ini.getSections();
			for (int i = 0; i < sections.length; i++) {
				Logger.LOG.log("@info " + sections[i]);
				Logger.LOG.log("@trace " + ini.getProperties(sections[i]));
			}

			Logger.LOG.log("# DONE");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
