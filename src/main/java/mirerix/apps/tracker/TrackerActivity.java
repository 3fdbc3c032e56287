package mirerix.apps.tracker;

import android.os.Bundle;

import mirerix.activity.MirerixMainActivity;
import mirerix.android.Global;
import mirerix.android.location.GhostMainActivity;

/**
 * The app's launcher: the splash sets up the database and starts the main pager.
 */
public class TrackerActivity extends MirerixMainActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Global.APP_TITLE_ID = R.string.app_name;
		Global.APP_ICON = R.drawable.ic_tracker;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getAppID() {
		return "tracker";
	}

	@Override
	protected Class getLauncherClass() {
		return GhostMainActivity.class;
	}

	@Override
	public boolean onInit() {
		return true;
	}
}
