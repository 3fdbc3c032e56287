/*
 * Compares two values of mixed database-style types (strings, boxed numbers, BigDecimal and
 * BigInteger, SQL dates and timestamps, CLOBs, BLOBs and byte arrays) and returns a negative, zero
 * or positive int. compareTo picks a private helper from the runtime type of the first argument,
 * and that helper converts the second argument to a common form: BigDecimal for numbers, epoch
 * milliseconds or mirerix.util.Date for times, bytes for binary. Four boolean flags on the
 * instance change how strings match (trim, ignore case, ignore variable length, space-as-null), so
 * set them before comparing. Most mismatches and conversion failures yield -1 instead of throwing.
 */
package mirerix;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Raw java.util.Comparator. Many unmatched or failing pairs return -1 whichever argument comes
 * first, so swapping the arguments does not always negate the result.
 */
public final class Comparator implements java.util.Comparator {
	
	/**
	 * All four flags start false, which means exact, case-sensitive, full-length string
	 * comparison.
	 */
	private boolean trim_ = false;
	private boolean ignoreVariableLength_ = false;
	private boolean ignoreCase_ = false;
	private boolean spaceAsNull_ = false;

	public void setTrim(boolean yes) {
		trim_ = yes;
	}

	public void setIgnoreCase(boolean yes) {
		ignoreCase_ = yes;
	}

	public void setIgnoreVariableLength(boolean yes) {
		ignoreVariableLength_ = yes;
	}

	public boolean isIgnoreCase() {
		return ignoreCase_;
	}

	public boolean isIgnoreVariableLength() {
		return ignoreVariableLength_;
	}

	public boolean isTrim() {
		return trim_;
	}

	/**
	 * Delegates to compareTo, so sorting and direct calls share one set of rules.
	 */
	public int compare(Object o1, Object o2) {
		return compareTo(o1, o2);
	}

	/**
	 * When o2 is a String, the options apply in a fixed order: trim, then truncate to the shorter
	 * length, then lowercase. Any other o2 type makes o1 be parsed as that type.
	 */
	private int compareString(String o1, Object o2) {
		try {
			int com = -1;

			if (o2 instanceof String) {
				String s2 = (String) o2;
				// With space-as-null, a null string and one that is empty after trimming count as
				// equal.
				if (isSpaceAsNull()) {
					if ((o1 == null) && s2.trim().equals("")) {
						return 0;
					} else if ((o2 == null) && o1.trim().equals("")) {
						return 0;
					}
				}
				if (trim_) {
					o1 = o1.toString().trim();
					s2 = s2.toString().trim();
				}
				// Truncation happens after trimming, so padding does not count toward length.
				// Worked example: "abcdef" vs "abc" cuts o1 to "abc" and returns 0. An empty side
				// is never used as the cut length, so "" vs "abc" stays negative.
				if (ignoreVariableLength_ && (o1.length() != s2.length())) {
					if (o1.length() > s2.length()) {
						if (s2.length() > 0) {
							o1 = o1.substring(0, s2.length());
						}
					} else {
						if (o1.length() > 0) {
							s2 = s2.substring(0, o1.length());
						}
					}
				}
				if (ignoreCase_) {
					o1 = o1.toLowerCase();
					s2 = s2.toLowerCase();
				}
				com = o1.compareTo(s2);
			} else if (o2 instanceof Integer) {
				// The numeric parses do not trim and ignore the trim flag, so "12" vs Integer 12
				// gives 0 but " 12" throws and the catch returns -1.
				int value1 = Integer.parseInt(o1);
				int value2 = ((Integer) o2).intValue();
				com = new Integer(value1).compareTo(new Integer(value2));
			} else if (o2 instanceof Long) {
				long value1 = Long.parseLong(o1);
				long value2 = ((Long) o2).longValue();
				com = new Long(value1).compareTo(new Long(value2));
			} else if (o2 instanceof Float) {
				Float f1 = new Float(o1);
				Float f2 = (Float) o2;
				com = f1.compareTo(f2);
			} else if (o2 instanceof Double) {
				Double d1 = new Double(o1);
				Double d2 = (Double) o2;
				com = d1.compareTo(d2);
			} else if (o2 instanceof Date) {
				// For Date and Timestamp operands, both sides are wrapped in mirerix.util.Date,
				// and the result comes from that type's compareTo.
				mirerix.util.Date d1 = new mirerix.util.Date(o1);
				Date date2 = (Date) o2;
				mirerix.util.Date d2 = new mirerix.util.Date(date2.getTime());
				com = d1.compareTo(d2);
			} else if (o2 instanceof Timestamp) {
				mirerix.util.Date date1 = new mirerix.util.Date(o1);
				Timestamp timestamp = (Timestamp) o2;
				mirerix.util.Date date2 = new mirerix.util.Date(timestamp);
				com = date1.compareTo(date2);
			} else if (o2 instanceof BigDecimal) {
				BigDecimal d1 = new BigDecimal(o1);
				BigDecimal d2 = (BigDecimal) o2;
				com = d1.compareTo(d2);
			} else if (o2 instanceof BigInteger) {
				BigInteger d1 = new BigInteger(o1);
				BigInteger d2 = (BigInteger) o2;
				com = d1.compareTo(d2);
			}
			// com keeps its initial -1 when o2 is null or of a type not listed above.
			return com;
		} catch (Exception e) {
			// Any parse or cast failure returns -1. The stack trace is printed only in debug mode.
			if (Debug.isDebug()) {
				e.printStackTrace();
			}
			return -1;
		}
	}

	/**
	 * Reads the whole CLOB into text first; the length is cast to int, and a read failure leaves
	 * text null.
	 */
	private int compareClob(java.sql.Clob o1, Object o2) {
		int result = -1;

		String text = null;
		if (o1 != null) {
			try {
				text = o1.getSubString(1, (int) o1.length());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Exactly one side is null. When only o2 is null, the result is 0 only if the CLOB text is
		// a single NUL character (new char[1]); otherwise it is -1.
		if (((o1 == null) && (o2 != null)) || ((o1 != null) && (o2 == null))) {
			result = -1;
			try {
				if (o2 == null) {
					result = text.equals(new String(new char[1])) ? 0 : -1;
				} else {
					result = -1;
				}
			} catch (Exception e) {
				// A null text (after a failed read) throws inside the try and ends up as -1 here.
				result = -1;
			}
		} else {
			result = -1;
			try {
				if (o2 instanceof String) {
					String s2 = (String) o2;
					if (isSpaceAsNull() && (o1 == null) && s2.trim().equals("")) {
						result = 0;
					} else {
						// Trim and case folding reach the string side only as shown: the CLOB text
						// itself is never trimmed, and variable-length truncation is not applied
						// here.
						if (trim_) {
							s2 = s2.toString().trim();
						}
						if (isIgnoreCase()) {
							text = text.toLowerCase();
							s2 = s2.toLowerCase();
						}
						result = text.compareTo(s2);
					}
				} else if (o2 instanceof Integer) {
					int value1 = Integer.parseInt(text);
					int value2 = ((Integer) o2).intValue();
					result = new Integer(value1).compareTo(new Integer(value2));
				} else if (o2 instanceof Long) {
					long value1 = Long.parseLong(text);
					long value2 = ((Long) o2).longValue();
					result = new Long(value1).compareTo(new Long(value2));
				} else if (o2 instanceof Float) {
					Float f1 = new Float(text);
					Float f2 = (Float) o2;
					result = f1.compareTo(f2);
				} else if (o2 instanceof Double) {
					Double d1 = new Double(text);
					Double d2 = (Double) o2;
					result = d1.compareTo(d2);
				} else if (o2 instanceof Date) {
					mirerix.util.Date d1 = new mirerix.util.Date(text);
					Date date2 = (Date) o2;
					mirerix.util.Date d2 = new mirerix.util.Date(date2.getTime());
					result = d1.compareTo(d2);
				} else if (o2 instanceof Timestamp) {
					mirerix.util.Date date1 = new mirerix.util.Date(text);
					Timestamp timestamp = (Timestamp) o2;
					mirerix.util.Date date2 = new mirerix.util.Date(timestamp);
					result = date1.compareTo(date2);
				} else if (o2 instanceof BigDecimal) {
					BigDecimal d1 = new BigDecimal(text);
					BigDecimal d2 = (BigDecimal) o2;
					result = d1.compareTo(d2);
				} else if (o2 instanceof BigInteger) {
					BigInteger d1 = new BigInteger(text);
					BigInteger d2 = (BigInteger) o2;
					result = d1.compareTo(d2);
				}
			} catch (Exception b) {
				if (Debug.isDebug()) {
					b.printStackTrace();
				}
				result = -1;
			}
		}

		return result;
	}

	/**
	 * A null first value sorts before a non-null second, and a non-null first after a null second.
	 * Otherwise o2 is turned into a BigDecimal and compared by value, ignoring scale, so 2.0 vs 2
	 * gives 0.
	 */
	private int compareBigDecimal(BigDecimal b1, Object o2) {
		int result = -1;

		if ((b1 == null) && (o2 != null)) {
			result = -1;
		} else if ((b1 != null) && (o2 == null)) {
			result = 1;
		} else {
			try {
				if (o2 instanceof BigDecimal) {
					BigDecimal b2 = (BigDecimal) o2;
					return b1.compareTo(b2);
				} else if (o2 instanceof Float) {
					// Float and Double go in through their exact binary value, so
					// BigDecimal("0.1") compared with Double 0.1 is not 0.
					BigDecimal b2 = new BigDecimal(((Float) o2).doubleValue());
					return b1.compareTo(b2);
				} else if (o2 instanceof String) {
					String s2 = (String) o2;
					// The string is trimmed before parsing, so " 12 " vs Integer 12 gives 0.
					BigDecimal b2 = new BigDecimal(s2.trim());
					return b1.compareTo(b2);
				} else if (o2 instanceof Integer) {
					BigDecimal b2 = new BigDecimal(((Integer) o2).doubleValue());
					return b1.compareTo(b2);
				} else if (o2 instanceof Long) {
					BigDecimal b2 = new BigDecimal(((Long) o2).longValue());
					return b1.compareTo(b2);
				} else if (o2 instanceof BigInteger) {
					BigDecimal b2 = new BigDecimal(((BigInteger) o2).toString());
					return b1.compareTo(b2);
				} else if (o2 instanceof Double) {
					BigDecimal b2 = new BigDecimal(((Double) o2).doubleValue());
					return b1.compareTo(b2);
				} else if (o2 instanceof Date) {
					// For date operands, b1 is read as epoch milliseconds; longValue drops any
					// fractional part.
					long millis = new java.util.Date(b1.longValue()).getTime();
					Date date = (Date) o2;
					return new Long(millis).compareTo(new Long(date.getTime()));
				} else if (o2 instanceof Timestamp) {
					long millis = new java.util.Date(b1.longValue()).getTime();
					Timestamp timestamp = (Timestamp) o2;
					return new Long(millis).compareTo(new Long(timestamp.getTime()));
				}
			} catch (Exception b) {
				if (Debug.isDebug()) {
					b.printStackTrace();
				}
			}
			// Reached only when no branch returned, either because o2's type is unlisted or
			// because conversion threw.
			result = -1;
		}
		return result;
	}

	/**
	 * Numeric o2 values are read as epoch milliseconds, truncated toward zero by longValue.
	 */
	private int compareDate(Date date, Object o2) {
		int result = -1;
		long millis;

		if ((date == null) && (o2 != null)) {
			result = -1;
		} else if ((date != null) && (o2 == null)) {
			result = 1;
		} else {
			try {
				if (o2 instanceof Long) {
					millis = new java.util.Date(((Long) o2).longValue()).getTime();
					return new Long(date.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof Integer) {
					millis = new java.util.Date(((Integer) o2).longValue()).getTime();
					return new Long(date.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof Double) {
					millis = new java.util.Date(((Double) o2).longValue()).getTime();
					return new Long(date.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof Float) {
					millis = new java.util.Date(((Float) o2).longValue()).getTime();
					return new Long(date.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof String) {
					mirerix.util.Date date11 = new mirerix.util.Date(date);
					mirerix.util.Date date2 = new mirerix.util.Date((String) o2);
					return date11.compareTo(date2);
				} else if (o2 instanceof BigInteger) {
					millis = new java.util.Date(((BigInteger) o2).longValue()).getTime();
					return new Long(date.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof BigDecimal) {
					millis = new java.util.Date(((BigDecimal) o2).longValue()).getTime();
					return new Long(date.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof Timestamp) {
					// Date-to-Timestamp and Date-to-Date compare whole seconds: 1500 ms and 1999
					// ms both become 1 and give 0. Integer division also maps -500 and 500 ms both
					// to 0.
					return new Long(date.getTime() / 1000).compareTo(new Long(((Timestamp) o2).getTime() / 1000));
				} else if (o2 instanceof Date) {
					return new Long(date.getTime() / 1000).compareTo(new Long(((Date) o2).getTime() / 1000));
				}
			} catch (Exception b) {
				if (Debug.isDebug()) {
					b.printStackTrace();
				}
			}
			result = -1;
		}
		return result;
	}

	/**
	 * Unlike compareDate, Date and Timestamp operands are compared here at full millisecond
	 * precision. Timestamp-to-Timestamp also counts nanoseconds through Timestamp.compareTo.
	 */
	private int compareTimestamp(Timestamp timestamp, Object o2) {
		int result = -1;
		long millis;

		if ((timestamp == null) && (o2 != null)) {
			result = -1;
		} else if ((timestamp != null) && (o2 == null)) {
			result = 1;
		} else {
			try {
				if (o2 instanceof Long) {
					millis = new java.util.Date(((Long) o2).longValue()).getTime();
					return new Long(timestamp.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof Integer) {
					// An Integer is compared directly as a millisecond count.
					return new Long(timestamp.getTime()).compareTo(new Long(((Integer) o2).intValue()));
				} else if (o2 instanceof Float) {
					millis = new java.util.Date(((Float) o2).longValue()).getTime();
					return new Long(timestamp.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof Double) {
					millis = new java.util.Date(((Double) o2).longValue()).getTime();
					return new Long(timestamp.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof String) {
					mirerix.util.Date date1 = new mirerix.util.Date(timestamp);
					mirerix.util.Date date2 = new mirerix.util.Date((String) o2);
					return date1.compareTo(date2);
				} else if (o2 instanceof BigInteger) {
					millis = new java.util.Date(((BigInteger) o2).longValue()).getTime();
					return new Long(timestamp.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof BigDecimal) {
					millis = new java.util.Date(((BigDecimal) o2).longValue()).getTime();
					return new Long(timestamp.getTime()).compareTo(new Long(millis));
				} else if (o2 instanceof Date) {
					return new Long(timestamp.getTime()).compareTo(new Long(((Date) o2).getTime()));
				} else if (o2 instanceof Timestamp) {
					return timestamp.compareTo((Timestamp) o2);
				}
			} catch (Exception b) {
				if (Debug.isDebug()) {
					b.printStackTrace();
				}
			}
			result = -1;
		}
		return result;
	}

	/**
	 * LOB and String operands are read into bytes (CLOB and String text in the platform default
	 * charset). Equal means same length and same bytes. Any length difference returns -1.
	 */
	private int compareByteArray(byte[] b1, Object o2) {
		int result = -1;

		if ((b1 == null) && (o2 != null)) {
			result = -1;
		} else if ((b1 != null) && (o2 == null)) {
			result = 1;
		} else {
			result = 0;
			byte[] b2 = null;
			try {
				int size = 0;
				if (o2 instanceof Blob) {
					size = (int) ((Blob) o2).length();
					if (size == 0) {
						b2 = new byte[0];
					} else {
						b2 = ((Blob) o2).getBytes(1, size);
					}
				} else if (o2 instanceof Clob) {
					size = (int) ((Clob) o2).length();
					if (size == 0) {
						b2 = new byte[0];
					} else {
						b2 = ((Clob) o2).getSubString(1, size).getBytes();
					}
				} else if (o2 instanceof byte[]) {
					b2 = (byte[]) o2;
					// A one-byte array holding zero is treated as equal to an empty first array.
					if ((b2.length == 1) && (b2[0] == 0) && (b1.length == 0)) {
						return 0;
					}
				} else if (o2 instanceof String) {
					b2 = ((String) o2).getBytes();
				}

				// If o2 was of an unlisted type, b2 is still null here, so this line throws and
				// the catch returns -1.
				if (b1.length == b2.length) {
					for (int i = 0; i < b1.length; i++) {
						// Bytes are signed, so the first difference can fall outside -1..1. For
						// example, (byte)0x80 minus 1 gives -129.
						result = b1[i] - b2[i];
						if (result != 0) {
							return result;
						}
					}
				} else {
					result = -1;
				}
			} catch (Exception e) {
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Two nulls are equal. A null o1 matches no branch and returns -1. A null o2 goes to the
	 * helper chosen by o1.
	 */
	public int compareTo(Object o1, Object o2) {
		int result = 0;

		if ((o1 == null) && (o2 == null)) {
			result = 0;
		} else {
			result = -1;
			try {
				// The Comparable branch is tried first, so a Clob that is also Comparable goes to
				// compareClob. Clobs and Blobs that are not Comparable use the byte paths below.
				if (o1 instanceof Comparable) {
					if (o1 instanceof String) {
						result = compareString((String) o1, o2);
					} else if (o1 instanceof Integer) {
						// Integer, Float and Double go through double into BigDecimal. A Long is
						// converted exactly, so values above 2^53 keep their precision.
						result = compareBigDecimal(new BigDecimal(((Integer) o1).doubleValue()), o2);
					} else if (o1 instanceof Long) {
						result = compareBigDecimal(new BigDecimal(((Long) o1).longValue()), o2);
					} else if (o1 instanceof Float) {
						result = compareBigDecimal(new BigDecimal(((Float) o1).doubleValue()), o2);
					} else if (o1 instanceof Double) {
						result = compareBigDecimal(new BigDecimal(((Double) o1).doubleValue()), o2);
					} else if (o1 instanceof BigDecimal) {
						result = compareBigDecimal((BigDecimal) o1, o2);
					} else if (o1 instanceof BigInteger) {
						result = compareBigDecimal(new BigDecimal(((BigInteger) o1).toString()), o2);
					} else if (o1 instanceof Date) {
						result = compareDate((Date) o1, o2);
					} else if (o1 instanceof Timestamp) {
						result = compareTimestamp((Timestamp) o1, o2);
					} else if (o1 instanceof java.sql.Clob) {
						result = compareClob((java.sql.Clob) o1, o2);
					} else if (o1.getClass().equals(o2.getClass())) {
						result = ((Comparable) o1).compareTo(o2);
					}
				} else if (o1 instanceof java.sql.Clob) {
					// The CLOB text is turned into default-charset bytes so it can be compared
					// byte by byte with BLOBs and arrays.
					int size = (int) ((java.sql.Clob) o1).length();
					if (size == 0) {
						result = compareByteArray(new byte[0], o2);
					} else {
						result = compareByteArray(((java.sql.Clob) o1).getSubString(1, size).getBytes(), o2);
					}
				} else if (o1 instanceof java.sql.Blob) {
					int size = (int) ((java.sql.Blob) o1).length();
					if (size == 0) {
						result = compareByteArray(new byte[0], o2);
					} else {
						result = compareByteArray(((java.sql.Blob) o1).getBytes(1, size), o2);
					}
				} else if (o1 instanceof byte[]) {
					result = compareByteArray((byte[]) o1, o2);
				}
			} catch (Exception e) {
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Affects only the string comparisons that check isSpaceAsNull.
	 */
	public void setSpaceAsNull(boolean spaceAsNull) {
		spaceAsNull_ = spaceAsNull;
	}

	public boolean isSpaceAsNull() {
		return spaceAsNull_;
	}
	
	/**
	 * Equality is identity, so two comparators with the same flags are still not equal.
	 */
	public boolean equals(Object obj) {
		return this == obj;
	}
}
