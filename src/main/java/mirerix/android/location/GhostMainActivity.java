package mirerix.android.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import mirerix.MirerixException;
import mirerix.activity.SOSActivity;
import mirerix.android.Global;
import mirerix.android.attendance.R;
import mirerix.android.location.offline.MapsforgeViewerFragment;
import mirerix.android.location.tracker.FragmentTrackerList;
import mirerix.android.location.tracker.TrackerCreationActivity;
import mirerix.android.sms.SMSIntercepter;

import welronia.visualization.Dialogs;

/**
 * The ghost-tracking pager: the tabs of LocationMainActivity at their IGhostTab positions, the
 * IDrawer items in its drawer, and menu items for a new ghost, a new tracker and the settings. It
 * takes the SMS of both location protocols and, until this device has its user, opens the
 * registration form.
 */
public class GhostMainActivity extends LocationMainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.CurrentContext = this;
		SMSIntercepter.setReceiver(new LocationMessageFilter(this));
		fillDrawer();
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawer(drawerList);
				try {
					open(IDrawer.get(position));
				} catch (Exception e) {
					Dialogs.openError(GhostMainActivity.this, e.getLocalizedMessage());
				}
			}
		});
		try {
			if (new DBHelper(this).getAdminUserId() == null)
				startActivity(new Intent(this, UserCreationFormActivity.class).putExtra("register", true));
		} catch (MirerixException e) {
			Dialogs.openError(this, e.getLocalizedMessage());
		}
	}

	/** Lists the IDrawer items, at their positions, in the drawer. */
	private void fillDrawer() {
		drawerList.removeAll();
		for (int n = 0; n < IDrawer.values().length; n++) {
			IDrawer item = IDrawer.get(n);
			if (item != null && item.isValid())
				drawerList.add(item.toString(this));
		}
		drawerList.refresh();
	}

	/** Also shows the title, the drawer and the menu in the new language. */
	@Override
	public void changeLocale(String locale) {
		super.changeLocale(locale);
		setTitle(R.string.app_name);
		fillDrawer();
		invalidateOptionsMenu();
	}

	/** Goes to the tab of a drawer item and shows what the item names there. */
	private void open(IDrawer item) throws Exception {
		switch (item) {
		case Ghosts:
			ghosts("", R.string.desc_active_ghosts);
			break;
		case SpyMode:
			ghosts(FragmentGhostList.TRACKING, R.string.desc_tracking_ghosts);
			break;
		case PositionHistory:
			ghosts(GhostMessageHandler.GHOST_TYPE_HAS_LOCATION, R.string.desc_ghosts_has_location);
			break;
		case InActiveGhost:
			ghosts(FragmentGhostList.NOT_TRACKING, R.string.desc_inactive_ghosts);
			break;
		case MyLocation:
			offlineMap().getWidget().autoTrack(true);
			break;
		case DestinationTagging:
		case MarkLand:
			GhostLogic logic = new GhostLogic(this);
			logic.savePreferences(this, getString(R.string.destag), item == IDrawer.DestinationTagging);
			logic.savePreferences(this, getString(R.string.markland), item == IDrawer.MarkLand);
			offlineMap().showMarkers(this);
			break;
		case Place:
			new mirerix.apps.tracker.TrackerLogic(this).displayPlacesMarkers();
			offlineMap().getWidget().refresh(false);
			break;
		case SOS:
			startActivity(new Intent(this, SOSActivity.class));
			break;
		case Tracker:
			select(IGhostTab.Trackers);
			((FragmentTrackerList) getFragment(IGhostTab.Trackers.getPosition())).getTrackers("trackerHasLocation",
					getString(R.string.desc_tracker_has_location));
			break;
		}
	}

	private void ghosts(String listType, int desc) {
		select(IGhostTab.Ghosts);
		((FragmentGhostList) getFragment(IGhostTab.Ghosts.getPosition())).getGhostList(listType, getString(desc));
	}

	private MapsforgeViewerFragment offlineMap() {
		select(IGhostTab.OffLineMap);
		return (MapsforgeViewerFragment) getFragment(IGhostTab.OffLineMap.getPosition());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> screen = item.getItemId() == R.id.item_add_ghost ? UserCreationFormActivity.class
				: item.getItemId() == R.id.add_tracker ? TrackerCreationActivity.class
				: item.getItemId() == R.id.item_setting ? GhostSettingsActivity.class : null;
		if (screen == null)
			return super.onOptionsItemSelected(item);
		startActivity(new Intent(this, screen));
		return true;
	}
}
