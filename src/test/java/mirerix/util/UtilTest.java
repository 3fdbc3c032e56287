package mirerix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Properties;

import org.junit.Test;

import mirerix.Tag;
import mirerix.VendorClassFactory;

/**
 * Tests the rules the callers put on mirerix.util.Util: Base32 and hex round trips,
 * scrambling, reflective calls and properties text.
 */
public class UtilTest {

	/** Target of the reflective calls, shaped like a text view and a callback owner. */
	public static class Field {
		private CharSequence text_ = "";
		private CharSequence error_ = "unset";

		public void setText(CharSequence text) { text_ = text; }
		public CharSequence getText() { return text_; }
		public void setError(CharSequence error) { error_ = error; }
		public boolean onChange(Object source) { return source == this; }
		public void fail(String message) throws Exception { throw new IllegalStateException(message); }
		public Field() {}
		public Field(CharSequence text) { text_ = text; }
	}

	@Test
	public void base32RoundTripsLongsAndCoordinates() {
		long[] values = {0, 1, -1, 31, 32, -32, System.currentTimeMillis(), 4294967295L, Long.MAX_VALUE, Long.MIN_VALUE};
		for (long v : values) {
			String text = Util.toMirerixBase32(v);
			assertEquals(v, Util.fromMirerixBase32(text));
			assertEquals(v < 0, text.startsWith("-"));
		}
		// QuickUtil keeps lat/lon as nanodegrees in a BigInteger.
		for (double degrees : new double[] {-33.868820123, 151.209295987, -179.999999999}) {
			long nano = (long) (1e9 * degrees);
			String text = Util.toMirerixBase32(BigInteger.valueOf(nano));
			assertEquals(nano, Util.fromMirerixBase32(text));
		}
		assertEquals(Util.toMirerixBase32(123456789L), Util.toMirerixBase32(BigInteger.valueOf(123456789L)));
	}

	@Test
	public void scrambleIsReversibleAndHidesTheText() {
		String text = "s=SERIAL-0042\nd=2030-01-31\nv=PRO";
		String scrambled = Util.scramble(text);
		assertFalse(scrambled.contains("SERIAL"));
		assertFalse(scrambled.contains("\n"));
		assertEquals(text, Util.unscramble(scrambled));
	}

	@Test
	public void invokeMatchesAssignableTypesAndNulls() throws Exception {
		Field field = new Field();
		// String goes to a CharSequence parameter; the result comes back.
		Util.invoke(field, "setText", new Object[] {"abc"});
		assertEquals("abc", Util.invoke(field, "getText", new Object[] {}));
		// A null argument fits an object parameter (setError(null) clears the error).
		Util.invoke(field, "setError", new Object[] {null});
		assertNull(field.error_);
		// A subclass argument fits a parameter of its super type; the Boolean result is returned.
		assertEquals(Boolean.TRUE, Util.invoke(field, "onChange", new Object[] {field}));
		try {
			Util.invoke(field, "setText", new Object[] {Integer.valueOf(1)});
			fail("an Integer must not fit CharSequence");
		} catch (NoSuchMethodException e) {
		}
		try {
			Util.invoke(field, "fail", new Object[] {"boom"});
			fail("the method's exception must come through");
		} catch (IllegalStateException e) {
			assertEquals("boom", e.getMessage());
		}
	}

	@Test
	public void factoryFitsANullArgumentToAnObjectParameter() throws Exception {
		assertNull(((Field) VendorClassFactory.createObject(Field.class, new Object[] {null})).getText());
	}

	@Test
	public void consoleEndOfInputReachesTheCallerAsAnError() {
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			new Console().getCommand("Port: ", "9008");
			fail("end of input taken as an answer");
		} catch (IllegalStateException e) {
		} finally {
			System.setIn(in);
		}
	}

	@Test
	public void propertiesTextRoundTripsWithTheSeparator() {
		Properties p = new Properties();
		p.setProperty("username", "admin");
		p.setProperty("password", "a=b c");
		for (String separator : new String[] {"\n", "|"}) {
			String text = Util.toPropertiesString(p, separator);
			assertEquals(p, Util.toProperties(text, separator));
		}
		assertEquals(0, Util.toProperties("", "\n").size());
		assertEquals(0, Util.toProperties(null, "\n").size());
		assertEquals("", Util.toPropertiesString(new Properties(), "\n"));
	}

	@Test
	public void hexAndBase64AsBeansAndTablesUseThem() throws Exception {
		Tag tag = new Tag();
		tag.setTag("url", "a<b & \"c\" 'd'");
		String hex = tag.toHex();
		// Bean(String) reads hex only when it starts with "0x"; anything else is decrypted.
		assertTrue(hex, hex.matches("0x([0-9a-f]{2})+"));
		assertEquals("a<b & \"c\" 'd'", new Tag(hex).getTag("url"));
		assertEquals(new String(Util.fromHex(hex)), new String(Util.fromHex(hex.substring(2))));

		// MemoryTable writes Base64 into XML attributes, so it must stay on one line.
		String longText = "column name long enough to pass the seventy-six characters of a MIME line";
		String b64 = Util.toBase64(longText + longText);
		assertFalse(b64.contains("\n"));
		assertEquals(longText + longText, Util.fromBase64(b64));
		assertNull(Util.fromBase64(null));
	}

	@Test
	public void thisClassNamesTheCaller() {
		assertEquals(UtilTest.class.getName(), new ThisClass().getClassName());
	}
}
