/*
 * String key constants for a user id and a full name.
 */
package mirerix.android;

public interface IMessage {
	public static final String $UserId = "UserId";
	public static final String $FullName = "FullName";
}
