// Stand-in for the kobjects Base64 class of the ksoap2 library (not served by any registry here),
// written from this project's callers.
package org.kobjects.base64;

/** Standard base64 (RFC 4648 alphabet, '=' padding, no line breaks). */
public class Base64 {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] data) {
        StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xff;
            out.append(ALPHABET[n >> 18 & 63]).append(ALPHABET[n >> 12 & 63]);
            out.append(i + 1 < data.length ? ALPHABET[n >> 6 & 63] : '=');
            out.append(i + 2 < data.length ? ALPHABET[n & 63] : '=');
        }
        return out.toString();
    }

    /** Whitespace is skipped; decoding stops at the first '='. */
    public static byte[] decode(String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(text.length() * 3 / 4);
        int buffer = 0, bits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=') break;
            if (Character.isWhitespace(c)) continue;
            int v = c >= 'A' && c <= 'Z' ? c - 'A' : c >= 'a' && c <= 'z' ? c - 'a' + 26
                    : c >= '0' && c <= '9' ? c - '0' + 52 : c == '+' ? 62 : c == '/' ? 63 : -1;
            if (v < 0) throw new IllegalArgumentException("not base64: '" + c + "' at " + i);
            buffer = (buffer << 6 | v) & 0xffff;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write(buffer >> bits & 0xff);
            }
        }
        return out.toByteArray();
    }
}
