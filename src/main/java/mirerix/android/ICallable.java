/*
 * A callback that takes any number of arguments of any type.
 */
package mirerix.android;

public interface ICallable {
	public void onCall(Object... params);
}
