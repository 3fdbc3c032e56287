package mirerix;

import mirerix.util.SerialVersionUID;

/**
 * Base class for all synchronized tables.
 */
public abstract class Sync extends Library {
	/** Version uid */
	public static final long serialVersionUID = SerialVersionUID.GENERATE(Sync.class);
}
