package mirerix.android.location;

import android.content.ContentValues;
import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import mirerix.android.PagerTabActivity;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.logic.IMark;
import mirerix.logic.sqlite.SqliteMark;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

/**
 * Draws stored positions on the online map tab. The context must be the PagerTabActivity whose
 * page at tab.getPosition() is a FragmentGoogleMap.
 */
public class OnlineRefresh {
	private Context context_;
	private IGhostTab tab_;

	public OnlineRefresh(Context context, IGhostTab tab) {
		context_ = context;
		tab_ = tab;
	}

	private FragmentGoogleMap getMapFragment() {
		return (FragmentGoogleMap) ((PagerTabActivity) context_).getFragment(tab_.getPosition());
	}

	/**
	 * Clears the map and draws the latest stored position of id, titled with name; with
	 * fullHistory the earlier positions are joined by a line. Then the map tab is selected.
	 */
	public void showLocation(Context context, String name, String phone, String id, boolean fullHistory) throws Exception {
		MemoryTable mt = new DBHelper(context).getTracks(id);
		if (mt == null)
			return;
		GoogleMap map = getMapFragment().getMap();
		map.clear();
		PolylineOptions line = new PolylineOptions();
		LatLng last = null;
		for (int i = fullHistory ? 0 : mt.rowCount() - 1; i < mt.rowCount(); i++) {
			Object[] row = mt.fetch(i);
			last = new LatLng(Double.parseDouble(row[0].toString()), Double.parseDouble(row[1].toString()));
			line.add(last);
		}
		if (fullHistory)
			map.addPolyline(line);
		map.addMarker(new MarkerOptions().position(last).title(name).snippet(phone)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));
		map.moveCamera(CameraUpdateFactory.newLatLng(last));
		((PagerTabActivity) context_).select(tab_.getPosition());
	}

	public void onReturnCurrentLocation(String userId, String from, boolean history) throws Exception {
		showLocation(context_, new DBHelper(context_).getGhostFullName(userId), from, userId, history);
	}

	public void onReturnTrackingLocation(String userId, boolean history) throws Exception {
		onReturnCurrentLocation(userId, null, history);
	}

	/**
	 * A destination tag sent by the phone from: kept as an active Mark of this device's user,
	 * with the sender's phone in MarkData, and shown on the map.
	 */
	public void onLocationAware(ContentValues cv, String from) throws Exception {
		String markId = cv.getAsString(IMark.Columns.MarkId.name());
		cv.put(IMark.Columns.UserId.name(), new DBHelper(context_).getAdminUserId());
		cv.put(IMark.Columns.MarkData.name(), from);
		cv.put(IMark.Columns.CreateDate.name(), new Date().toString());
		cv.put(IMark.Columns.Status.name(), IMark.Constants.Status_ACTIVE.toString());
		new SqliteMark(context_).merge(markId, QuickUtil.filterValues(cv, IMark.Columns.toArray()));
		FragmentGoogleMap fragment = getMapFragment();
		fragment.addDesTagMarker(fragment.getMap(),
				new LatLng(Double.parseDouble(cv.getAsString(IMark.Columns.FineLatitude.name())),
						Double.parseDouble(cv.getAsString(IMark.Columns.FineLongitude.name()))),
				cv.getAsString(IMark.Columns.MarkName.name()), markId);
	}
}
