/*
 * Drawer menu items, each pairing a label string resource with a position from 0 to 9. get scans
 * all constants for a matching position and returns null when none matches. Positions can be
 * changed at run time, and because enum constants are shared, the change holds for every caller; a
 * negative position makes isValid false.
 */
package mirerix.android.location;

import android.content.Context;

import mirerix.android.attendance.R;

public enum IDrawer {
	Ghosts(R.string.menu_ghosts, 0), 
	SpyMode(R.string.menu_spymode, 1), 
	PositionHistory(R.string.menu_position_history, 2),
	MyLocation(R.string.menu_myloc, 3),
	InActiveGhost(R.string.menu_inactive_ghost, 4),
	DestinationTagging(R.string.menu_geofence, 5),
	MarkLand(R.string.menu_mark_land, 6),
	Place(R.string.menu_places , 7),
	SOS(R.string.menu_sos , 8),
	Tracker(R.string.menu_tracker , 9)
	;

	/**
	 * value is the label's string resource id, read by toString(Context).
	 */
	int value, itemPosition;

	private IDrawer(int stringId, int position) {
		value = stringId;
		itemPosition = position;
	}

	public static IDrawer get(int position) {
		for (IDrawer item : IDrawer.values())
			if (item.getPosition() == position)
				return item;

		return null;
	}

	public String toString(Context context) {
		return context.getString(value);
	}

	public int getPosition() {
		return itemPosition;
	}

	/**
	 * If two items end up with the same position, get returns whichever comes first in declaration
	 * order.
	 */
	public void setPosition(int position) {
		itemPosition= position;
	}

	public boolean isValid() {
		return itemPosition >= 0;
	}

}
