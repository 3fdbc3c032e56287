package mirerix;

/**
 * Use only when you have to determine the size of objects. Only objects and basic types are considered.
 */
public class SizeOf {
	/** Object size. */
	public static final int OBJECT = 8;
	/** Size in bytes of a boolean. */
	public static final int BOOLEAN = 1;
	/** Size in bytes of a byte. */
	public static final int BYTE = 1;
	/** Size in bytes of a char. */
	public static final int CHAR = 2;
	/** Size in bytes of a short. */
	public static final int SHORT = 2;
	/** Size in bytes of a float. */
	public static final int FLOAT = 4;
	/** Size in bytes of a int. */
	public static final int INTEGER = 4;
	/** Size in bytes of a reference */
	public static final int REFERENCE = 4;
	/** Size in bytes of a double. */
	public static final int DOUBLE = 8;
	/** Size in bytes of a long. */
	public static final int LONG = 8;
}
