/*
 * Android action built on the shared visualization action base. Its constructors only forward to
 * the base. Its methods leave admin mode and log out, give a no-op login hook, and open the
 * attendance options screen; each returns true when it completes.
 */
package mirerix.android;

import android.app.Activity;
import android.content.Intent;

import mirerix.MirerixException;
import mirerix.android.attendance.AttendanceOptionsActivity;
import mirerix.service.util.StubManager;
import mirerix.visualization.AbstractAction;

public class Action extends AbstractAction
{
	public Action()
	{
		super();
	}
	
	public Action(String name)
	{
		super(name);
	}
	
	public Action(String name, Object... objects)
	{
		super(name, objects);
	}
	
	/**
	 * The admin flag is cleared and the main menu switched out of admin mode before the stub
	 * logout runs, so if StubManager.logout throws, the menu has already changed.
	 */
	public boolean logout() throws MirerixException
	{
		Global.IsMirerixAdmin = false;
		Global.MainMenu.adminMode(Global.IsMirerixAdmin);
		StubManager.logout();
		return true;
	}
	
	public boolean onLogin()
	{
		return true;
	}
	
	/**
	 * Uses the caller's activity as the launch context, so the options screen opens on top of that
	 * activity's task.
	 */
	public boolean openOptionsActivity(Activity activity)
	{
		Intent intent = new Intent(activity, AttendanceOptionsActivity.class);
		activity.startActivity(intent);
		return true;
	}
}
