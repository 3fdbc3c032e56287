package mirerix.android.location.tracker.pin;

import java.security.MessageDigest;

/**
 * Digests of a text as lower-case hex, two digits per byte.
 */
public class HashGeneratorUtils {
	public static String generateMD5(String text) throws Exception {
		return hash(text, "MD5");
	}

	public static String generateSHA1(String text) throws Exception {
		return hash(text, "SHA-1");
	}

	public static String generateSHA256(String text) throws Exception {
		return hash(text, "SHA-256");
	}

	private static String hash(String text, String algorithm) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
