/*
 * Gates features while neither PRO_VERSION nor ENT_VERSION is set and Global.RELEASE is true; in
 * that state each check shows a toast and runs the upgrade menu action on the activity. The public
 * static flags and limits are shared, mutable state read by every check.
 */
package mirerix.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.attendance.R;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IDevice;
import mirerix.logic.sqlite.SqliteDevice;
import mirerix.util.Date;

import welronia.visualization.Dialogs;

/**
 * Restrict certain functionality of the trial version.
 */
public abstract class Trial {

	public static boolean PRO_VERSION = false;
	public static boolean ENT_VERSION = false;
	/**
	 * With the limit at 0 the size check below is met even with no active users, so every call in
	 * restricted mode redirects to the upgrade action.
	 */
	public static int USER_LIMIT = 0;
	public static int EVENT_LIMIT = 1;
	public static String UPGRADE_DESCRIPTION = "<<NO UPGRADE DESCRIPTION PROVIDED>>";

	public static String PUBLIC_KEY = null;

	public Trial() {

	}

	public Trial(Context context) {

	}

	public static final void checkUserLimitRestriction(Activity activity,
			String key) throws MirerixException {
		if (!Trial.PRO_VERSION && !Trial.ENT_VERSION && Global.RELEASE) {
			BusinessLogic bl = new BusinessLogic(activity, key);
			// Counts the active user ids seen through a BusinessLogic built with the caller's key.
			ArrayList<String> users = bl.getUser(false).getUserActiveId();
			if (users.size() >= Trial.USER_LIMIT) {
				// user limit reached
				Toast.makeText(
						activity,
						"The trial version is limited to " + Trial.USER_LIMIT
								+ " user only. Please UPGRADE !",
						Toast.LENGTH_LONG).show();

				Global.MainMenu.doAction(activity, R.id.menuSettingUpgrade);
			}
		}
	}

	public static final boolean checkNonTrialVersion(Activity activity)
			throws MirerixException {
		boolean allowed = true;
		if (!Trial.PRO_VERSION && !Trial.ENT_VERSION && Global.RELEASE) {
			Toast.makeText(activity,
					"You must upgrade to use this feature. Please UPGRADE !",
					Toast.LENGTH_LONG).show();
			Global.MainMenu.doAction(activity, R.id.menuSettingUpgrade);
			// False only in restricted mode, so callers should skip the feature on false.
			allowed = false;
		}
		return allowed;
	}

	public static final void checkTrialPeriod(Activity activity)
			throws MirerixException {
		if (!Trial.PRO_VERSION && !Trial.ENT_VERSION && Global.RELEASE) {
			SqliteDevice sd = new SqliteDevice(activity);
			ContentValues[] cv = sd.getDevice(Global.UserId, Global.APP_ID);
			// A missing device row shows an error dialog and skips the trial-period check, with no
			// upgrade redirect.
			if (cv.length == 0) {
				Dialogs.openError(activity, "This app is not installed properly.");
			} else {
				ContentValues v = cv[0];
				String strDate = v.getAsString(IDevice.Columns.CreateDate.name());
				Date installDate = new Date(strDate);
				Date lastDate = new Date("2014-07-21");
				// An install date earlier than the fixed cutoff is replaced by the cutoff, so the
				// trial is counted from the later of the two.
				if (lastDate.difference(installDate) > 0) {
					installDate = lastDate;
				}
				Date today = new Date();
				long diff = today.difference(installDate);
				// Expiry only shows the toast and runs the upgrade action; nothing here blocks the
				// caller afterwards.
				if (diff >= 90) {
					Toast.makeText(activity,
					"Your trial period has ended. Please UPGRADE !",
					Toast.LENGTH_LONG).show();
					
					Global.MainMenu.doAction(activity, R.id.menuSettingUpgrade);
				}
			}
		}
	}
}
