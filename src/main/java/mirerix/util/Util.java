package mirerix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import mirerix.database.Column;
import mirerix.database.Table;

/**
 * 	Static routines shared by the whole library: text and array helpers, XML escaping,
 * 	Base64/Base32/hex, keys, properties text, reflection, resources and name lookups.
 * 	Routines that mirerix.visualization.util.Util already has are taken from there.
 */
public final class Util {

	/** Text of strings turned into bytes and back */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** The 32 symbols of the Base32 text, by value (no I, L, O or S) */
	private static final String BASE32 = "0123456789ABCDEFGHJKMNPQRTUVWXYZ";

	private static final String DIGITS = "0123456789";
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final SecureRandom random_ = new SecureRandom();

	/** The last value handed out by generateTimeSerialKey */
	private static long lastSerial_ = 0;

	private Util() {}

	//----------------------------------------------------------
	// Text and arrays

	/** Returns the class name without its package, e.g. "IUsers". */
	public static String getClassNameOnly(Class<?> cls) {
		return cls.getSimpleName();
	}

	/** Replaces every occurrence of find; a null replacement counts as "". */
	public static String replace(String text, String find, String with) {
		return mirerix.visualization.util.Util.replace(text, find, with == null ? "" : with);
	}

	/** Returns the text without surrounding blanks, "" for null. */
	public static String trim(String text) {
		return text == null ? "" : text.trim();
	}

	/** Returns the text with all whitespace taken out. */
	public static String toCompactString(String text) {
		return text.replaceAll("\\s+", "");
	}

	/** Returns false if the text holds any of the restricted characters. */
	public static boolean isNameValid(String text, String restrictedChars) {
		for (int i = 0; i < text.length(); i++) {
			if (restrictedChars.indexOf(text.charAt(i)) >= 0) {
				return false;
			}
		}
		return true;
	}

	/** Splits the text at each separator, trimming the parts if asked. */
	public static String[] stringToArray(String text, String separator, boolean trim) {
		String[] items = text.split(Pattern.quote(separator));
		if (trim) {
			for (int i = 0; i < items.length; i++) {
				items[i] = items[i].trim();
			}
		}
		return items;
	}

	/** Joins the items with the separator between them. */
	public static String arrayToString(String[] items, String separator) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) text.append(separator);
			text.append(items[i]);
		}
		return text.toString();
	}

	/** Joins the items with the separator between them. */
	public static String getDelimitedString(String[] items, String separator) {
		return arrayToString(items, separator);
	}

	/** Changes every item to upper or lower case, in the given array, and returns it. */
	public static String[] changeCase(String[] items, boolean upper) {
		for (int i = 0; i < items.length; i++) {
			items[i] = upper ? items[i].toUpperCase() : items[i].toLowerCase();
		}
		return items;
	}

	/** Index of the object in the array, or -1 (see mirerix.visualization.util.Util). */
	public static int searchStringArray(Object objectToSearch, Object[] whereToSearch, boolean sortArray, boolean ignoreCase) {
		return mirerix.visualization.util.Util.searchStringArray(objectToSearch, whereToSearch, sortArray, ignoreCase);
	}

	/** Returns the items of the first array that the second does not hold; never null. */
	public static Object[] searchArray(Object[] items, Object[] whereToSearch, boolean sortArray) {
		Vector<Object> missing = new Vector<Object>();
		for (int i = 0; i < items.length; i++) {
			if (searchStringArray(items[i], whereToSearch, sortArray, false) < 0) {
				missing.add(items[i]);
			}
		}
		return missing.toArray();
	}

	/** Null-safe equality; arrays, primitive ones too, are compared by content. */
	public static boolean equals(Object a, Object b) {
		return Arrays.deepEquals(new Object[]{a}, new Object[]{b});
	}

	/** Renders arrays (of any kind) item by item as "a, b, c"; other values as String.valueOf. */
	public static String toString(Object value) {
		return toString(value, "", ", ");
	}

	/**
	 * 	Renders arrays (of any kind) with each item put between quote and the items joined
	 * 	by the separator, e.g. int[]{1,2,3} with "" and "," gives "1,2,3". Other values are
	 * 	rendered by String.valueOf.
	 */
	public static String toString(Object value, String quote, String separator) {
		if (value == null || !value.getClass().isArray()) {
			return String.valueOf(value);
		}
		StringBuilder text = new StringBuilder();
		int length = Array.getLength(value);
		for (int i = 0; i < length; i++) {
			if (i > 0) text.append(separator);
			text.append(quote).append(toString(Array.get(value, i), quote, separator)).append(quote);
		}
		return text.toString();
	}

	/** Returns the stack trace as printed by printStackTrace. */
	public static String getStackTrace(Throwable throwable) {
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		throwable.printStackTrace(writer);
		writer.flush();
		return text.toString();
	}

	//----------------------------------------------------------
	// XML escaping (null stays null)

	/** Escapes text for an XML attribute value: &amp; &lt; &gt; &quot; &apos;. */
	public static String toXmlQutoable(String text) {
		if (text == null) return null;
		return toXmlString(text).replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** Reverse of toXmlQutoable. */
	public static String toNormalQuotable(String text) {
		if (text == null) return null;
		return toNormalString(text.replace("&quot;", "\"").replace("&apos;", "'"));
	}

	/** Escapes text for an XML element: &amp; &lt; &gt;. */
	public static String toXmlString(String text) {
		if (text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Reverse of toXmlString. */
	public static String toNormalString(String text) {
		if (text == null) return null;
		// &amp; goes last, so "&amp;lt;" gives "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	//----------------------------------------------------------
	// Encodings

	/** Returns "0x" and two lowercase hex digits a byte (see mirerix.visualization.util.Util). */
	public static String getHex(byte[] bytes) {
		return mirerix.visualization.util.Util.getHex(bytes);
	}

	/** Reverse of getHex; the "0x" prefix is optional. */
	public static byte[] fromHex(String hex) {
		return mirerix.visualization.util.Util.fromHex(hex);
	}

	/** Base64 of a byte[] as is, or of the UTF-8 bytes of any other value's toString(). */
	public static String toBase64(Object value) {
		byte[] data = (value instanceof byte[]) ? (byte[]) value : value.toString().getBytes(UTF8);
		return Base64.encode(data);
	}

	/** Decodes Base64 into a UTF-8 string; null gives null. */
	public static String fromBase64(String text) {
		if (text == null) return null;
		return new String(Base64.decode(text), UTF8);
	}

	/** Compact Base32 text of a number; negatives get a leading "-". */
	public static String toMirerixBase32(long value) {
		return toMirerixBase32(BigInteger.valueOf(value));
	}

	/** Compact Base32 text of a number; negatives get a leading "-". */
	public static String toMirerixBase32(BigInteger value) {
		// BigInteger writes radix 32 with 0-9 and a-v; each digit is mapped to our symbol.
		String digits = value.abs().toString(32);
		StringBuilder text = new StringBuilder(value.signum() < 0 ? "-" : "");
		for (int i = 0; i < digits.length(); i++) {
			text.append(BASE32.charAt(Character.digit(digits.charAt(i), 32)));
		}
		return text.toString();
	}

	/** Reverse of toMirerixBase32; throws NumberFormatException on a foreign symbol. */
	public static long fromMirerixBase32(String text) {
		boolean negative = text.startsWith("-");
		BigInteger value = BigInteger.ZERO;
		for (int i = negative ? 1 : 0; i < text.length(); i++) {
			int digit = BASE32.indexOf(text.charAt(i));
			if (digit < 0) {
				throw new NumberFormatException("Not a Base32 symbol: " + text.charAt(i));
			}
			value = value.shiftLeft(5).or(BigInteger.valueOf(digit));
		}
		return (negative ? value.negate() : value).longValue();
	}

	/** Returns the 32 lowercase hex digits of the MD5 of the string's UTF-8 bytes; null gives null. */
	public static String getStringMd5(String text) {
		if (text == null) return null;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
			return getHex(digest).substring(2);
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reversible scrambling of a text into Base64 (see unscramble). */
	public static String scramble(String text) {
		byte[] data = text.getBytes(UTF8);
		mask(data);
		return Base64.encode(data);
	}

	/** Reverse of scramble. */
	public static String unscramble(String text) {
		byte[] data = Base64.decode(text);
		mask(data);
		return new String(data, UTF8);
	}

	/** XORs every byte with a mask that depends on its position; applying it twice restores the data. */
	private static void mask(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			data[i] ^= (byte) (0x5A + 31 * i);
		}
	}

	//----------------------------------------------------------
	// Keys

	/** Random key of the given length: digits and upper case letters (lower case if asked). */
	public static String generateKey(int length, boolean lowerCase) {
		return randomText(length, DIGITS + (lowerCase ? LETTERS.toLowerCase() : LETTERS));
	}

	/** Random key of the given length: digits only, or digits and upper case letters. */
	public static String generateRandomKey(int length, boolean withLetters) {
		return randomText(length, withLetters ? DIGITS + LETTERS : DIGITS);
	}

	/**
	 * 	Key of the given length made from the current time in milliseconds, as Base32.
	 * 	Each call takes a later millisecond than the one before, so keys within one run
	 * 	differ. Longer text keeps its last characters, shorter is padded with "0".
	 */
	public static synchronized String generateTimeSerialKey(int length) {
		lastSerial_ = Math.max(lastSerial_ + 1, System.currentTimeMillis());
		String key = toMirerixBase32(lastSerial_);
		if (key.length() > length) {
			return key.substring(key.length() - length);
		}
		StringBuilder text = new StringBuilder();
		while (text.length() + key.length() < length) {
			text.append(BASE32.charAt(0));
		}
		return text.append(key).toString();
	}

	private static String randomText(int length, String symbols) {
		StringBuilder text = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			text.append(symbols.charAt(random_.nextInt(symbols.length())));
		}
		return text.toString();
	}

	//----------------------------------------------------------
	// Properties

	/** Reads "key=value" entries parted by the separator; null or empty text gives empty Properties. */
	public static Properties toProperties(String text, String separator) {
		Properties properties = new Properties();
		if (text == null) return properties;
		String[] entries = text.split(Pattern.quote(separator));
		for (int i = 0; i < entries.length; i++) {
			// The value starts after the first "=", so values may hold "=".
			int split = entries[i].indexOf('=');
			if (split > 0) {
				properties.setProperty(entries[i].substring(0, split).trim(), entries[i].substring(split + 1));
			}
		}
		return properties;
	}

	/** Writes the properties as "key=value" entries parted by the separator (reverse of toProperties). */
	public static String toPropertiesString(Properties properties, String separator) {
		StringBuilder text = new StringBuilder();
		for (String key : properties.stringPropertyNames()) {
			if (text.length() > 0) text.append(separator);
			text.append(key).append('=').append(properties.getProperty(key));
		}
		return text.toString();
	}

	/** Keys or values of the properties (see mirerix.visualization.util.Util). */
	public static String[] getKeyList(Properties properties, String startWithValue, boolean ignoreNumericAndSymbols, boolean getAsValue) {
		return mirerix.visualization.util.Util.getKeyList(properties, startWithValue, ignoreNumericAndSymbols, getAsValue);
	}

	/** Keys whose value starts with the given text, ignoring case. */
	public static String[] getKeysFromElement(Properties properties, String value) {
		Vector<String> keys = new Vector<String>();
		for (String key : properties.stringPropertyNames()) {
			if (properties.getProperty(key).toUpperCase().startsWith(value.toUpperCase())) {
				keys.add(key);
			}
		}
		return keys.toArray(new String[0]);
	}

	//----------------------------------------------------------
	// Resources

	/** Loads a resource named relative to the class; gives empty Properties if it fails. */
	public static Properties loadProperty(Class<?> cls, String name) {
		Properties properties = new Properties();
		InputStream in = cls.getResourceAsStream(name);
		if (in != null) {
			try {
				properties.load(in);
				in.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				properties.clear();
			}
		}
		return properties;
	}

	/** Loads a resource by its path from the class path root; null if there is none. */
	public static byte[] loadResource(String path) throws IOException {
		InputStream in = Util.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
		if (in == null) return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally {
			in.close();
		}
	}

	//----------------------------------------------------------
	// Reflection, threads, network, tables

	/**
	 * 	Calls the public method of the given name whose parameters take the arguments
	 * 	(a String fits CharSequence, a null fits any object parameter) and returns its result.
	 * 	An exception thrown by the method itself is passed on as it is.
	 */
	public static Object invoke(Object target, String method, Object[] args) throws Exception {
		Method[] methods = target.getClass().getMethods();
		for (int m = 0; m < methods.length; m++) {
			Class<?>[] types = methods[m].getParameterTypes();
			if (!methods[m].getName().equals(method) || types.length != args.length) continue;
			boolean fits = true;
			for (int i = 0; i < types.length && fits; i++) {
				fits = (args[i] == null) ? !types[i].isPrimitive() : boxedType(types[i]).isInstance(args[i]);
			}
			if (fits) {
				try {
					return methods[m].invoke(target, args);
				}
				catch (InvocationTargetException e) {
					if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
					throw e;
				}
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + method);
	}

	/** The wrapper class of a primitive parameter type; other types as they are. */
	private static Class<?> boxedType(Class<?> type) {
		if (!type.isPrimitive()) return type;
		return Array.get(Array.newInstance(type, 1), 0).getClass();
	}

	/** Sleeps for the given seconds; an interrupt ends the sleep early. */
	public static void pause(int seconds) {
		try {
			Thread.sleep(seconds * 1000L);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Reverse lookup: the host name of an IP address. */
	public static String getIP2Host(String ip) throws UnknownHostException {
		return InetAddress.getByName(ip).getHostName();
	}

	/** Forward lookup: the IP address of a host name. */
	public static String getHost2IP(String host) throws UnknownHostException {
		return InetAddress.getByName(host).getHostAddress();
	}

	/** Marks the columns of the memory table that are primary keys of the table as unique. */
	public static void setPrimaryKeys(Table table, MemoryTable memoryTable) {
		Column[] keys = table.getPrimaryKeys();
		for (int i = 0; i < keys.length; i++) {
			int index = memoryTable.getColumnIndex(keys[i].getName());
			if (index >= 0) {
				memoryTable.setUnique(index);
			}
		}
	}

}
