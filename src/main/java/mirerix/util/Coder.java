package mirerix.util;

/**
 * 	Turns a digest into printable text: lowercase hex, two digits a byte.
 */
public final class Coder {

	private Coder() {}

	/** Returns the lowercase hex digits of the bytes (no "0x" prefix). */
	public static char[] encode(byte[] data) {
		return Util.getHex(data).substring(2).toCharArray();
	}

}
