package mirerix;

/**
 * A library is a collection of algorithms that should be either synced with another library or compared to another library.
 */
public class Library implements ILibrary {
    /** Current id_ */
    private static long id_ = 0;
    /** Storage for current status of the library */
    private Status status_ = new Status();
	/** Storage for unique id_ of this object */
	protected final long objectID_ = Library.createID();
	/**
	 * Creates a unique identifier
	 * @return long Unique identifier of library
	 */
	synchronized public static long createID() {
	    // The counter is static and shared by every Library subclass. It is synchronized on the
	    // class, so concurrent constructions get distinct ids, starting at 0.
	    return id_++;
	}
	/**
	 * Returns the unique object id.
	 * @return long    Unique object id of library
	 */
	public final long getID() {
	    // This is fixed when the field initializer runs and never changes afterwards.
	    return this.objectID_;
	}
    /**
     * Logs a string to the status log.
     * @param s A string
     */
    protected void log(Object s) {
        status_.log(s);
    }
    /**
     * Logs a warning.
     * @param w Warning entry
     */
    protected void warning(Object w) {
        status_.warning(w);
    }
    /**
     * Logs an error.
     * @param e Error entry
     */
    protected void error(Object e) {
        status_.error(e);
    }
    /**
     * Returns the status of the library
     * @return Status    Current status log
     */
    public final Status getStatus() {
        return status_;
    }
	/**
	 * Raises an exception if condition fails.
	 * @param condition false if some condition is violated
	 * @exception MirerixException Raised if an assertion is violated. 
	 */
	public final static void assertion(boolean condition, String exception) throws MirerixException {
	    if (!condition) {
	        // The description is appended after '=', so ErrorMessages expands the result to
	        // "[MIRERIX.ASSERTION.FAILED] " followed by the description.
	        throw new MirerixException("@MIRERIX.ASSERTION.FAILED" + "=" + MirerixException.getDescription(exception));
	    }
	}
}
