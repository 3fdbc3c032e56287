package mirerix.util;

/**
 * 	Tells the name of the class whose code creates it, read from the call stack, so a
 * 	class can find its own package and resources without naming itself.
 */
public class ThisClass {

	private final String className_;

	public ThisClass() {
		// Element 0 is this constructor, element 1 the code that called "new ThisClass()".
		className_ = new Throwable().getStackTrace()[1].getClassName();
	}

	/** Returns the fully qualified name of the class that created this object. */
	public String getClassName() {
		return className_;
	}

}
