package mirerix;

import mirerix.util.SerialVersionUID;

/**
 * Interface that declares every library to be serializable and have a unique ID.
 */
public interface ILibrary {
	/** Version uid */
	public static final long serialVersionUID = SerialVersionUID.GENERATE(ILibrary.class);
	/** Status: sync has successfully completed. */
	public static final int SYNC_DONE_SUCCESSFUL = 0;
	/** Status: error occurred while synchronizing records. */
	public static final int SYNC_FAILED = -1;
	/** Status: sync has not started. */
	public static final int SYNC_NOT_STARTED = -2;
	/** Status: sync is running without errors. */
	public static final int SYNC_RUNNING = 1;
	/** Status: sync has completed with failures. */
	public static final int SYNC_DONE_WITH_FAILURE = 2;
	/** String describing demo user. */
	public static final String USERTYPE_DEMO = "demo";
	/** String describing basic user. */
	public static final String USERTYPE_BASIC = "basic";
	/** String describing custom user. */
	public static final String USERTYPE_CUSTOM = "custom";
	/** String describing online user. */
	public static final String USERTYPE_ONLINE = "online";
	/** String describing power user. */
	public static final String USERTYPE_POWER = "power";
	/** String describing administrative user. */
	public static final String USERTYPE_ADMIN = "admin";
	/**
	 * Returns the unique object ID of the library.
	 * @return long Unique object ID
	 */
	public long getID();
}
