/*
 * Shared string key constants named changed, header and event id.
 */
package mirerix.android;

public interface IExtra {
	public static final String EXTRA_CHANGED = "changed";
	public static final String EXTRA_HEADER = "header";
	public static final String EXTRA_EVENTID = "eventid";
}
