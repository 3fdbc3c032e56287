package mirerix.util;

/**
 * 	Base64 text of bytes in the standard alphabet, written on one line (no wrapping).
 * 	Backed by android.util.Base64; decoding skips line breaks and blanks.
 */
public final class Base64 {

	private Base64() {}

	/** Returns the Base64 text of the bytes. */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** Returns the bytes of a Base64 text. */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}

	/** Returns the bytes of Base64 text given as ASCII bytes. */
	public static byte[] decodeBytes(byte[] text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}

}
