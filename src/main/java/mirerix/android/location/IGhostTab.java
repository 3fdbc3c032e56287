/*
 * Tabs of the location pager, each with a label string id, a position from 0 to 5 and an optional
 * fragment class. get finds a tab by position and returns null when none matches.
 * LocationMainActivity reads these values in its constructor, so setters on these shared constants
 * take effect only if they are called before that activity is built.
 */
package mirerix.android.location;

import android.app.Activity;

import mirerix.android.attendance.R;

public enum IGhostTab {
	Ghosts(R.string.tab_ghosts, 0),
	OnLineMap(R.string.tab_online_map, 1),
	OffLineMap(R.string.tab_offline_map, 2),
	Reference(R.string.tab_reference, 3),
	Trackers(R.string.tab_tracker, 4),
	HajjRules(R.string.tab_hajjrules, 5);
	
	int value, tabposition;
	/**
	 * Null by default; LocationMainActivity then uses its own fragment, and only Reference and
	 * HajjRules instantiate a class set here.
	 */
	Class fragment_ = null;

	private IGhostTab(int stringId, int position)
	{
		value = stringId;
		tabposition = position;
	}
	
	public static IGhostTab get(int position)
	{
		for (IGhostTab item : IGhostTab.values())
			if (item.getPosition() == position)
				return item;

		return null;
	}

	public void setPosition(int position) {
		tabposition = position;
	}
	
	public void setFragment(Class fragment)
	{
		fragment_ = fragment;
	}
	
	public Class getFragmentClass()
	{
		return fragment_;
	}

	public String toString(Activity context) {
		return context.getString(value);
	}

	public void setString(int stringId)
	{
		value = stringId;
	}
	
	/**
	 * Returns the raw string resource id, which LocationMainActivity passes to add as the tab
	 * label.
	 */
	public int getString()
	{
		return value;
	}
	
	public int getPosition()
	{
		return tabposition;
	}

	public boolean isValid()
	{
		return tabposition >= 0;
	}

}
