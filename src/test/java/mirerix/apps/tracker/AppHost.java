package mirerix.apps.tracker;

import android.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mirerix.android.location.GhostMainActivity;

/**
 * Plays the host's part: starts the app from its launcher under Robolectric and prints what the
 * main screen shows. Not a test (surefire runs it only when named: see the README, "Starting").
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void start() {
		GhostMainActivity pager = TrackerAppTest.start();
		ActionBar bar = pager.getActionBar();
		System.out.println("| Title: " + bar.getTitle());
		for (int i = 0; i < bar.getTabCount(); i++)
			System.out.println("| Tab " + i + ": " + bar.getTabAt(i).getText());
		print(pager.getFragment(0).getView());
	}

	private static void print(View v) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("|   " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
