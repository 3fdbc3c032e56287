/*
 * Shows one user's recorded attendance on a Google map. onCreate loads the map fragment, reads the
 * user id from the launching intent and passes it to showLocation, which queries the Attend table
 * and plots each row's check-in and check-out positions. A query failure appears as an error
 * dialog instead of closing the screen. The fields location, gps1 and gps2 are scratch values that
 * each pass of the plotting loop reuses.
 */
package mirerix.android.attendance;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.android.gps.GPSLocation;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.util.MemoryTable;

import welronia.visualization.Dialogs;

public class AttendanceTrackingActivity extends Activity   {
	public String user_id;
	Location location;
	/**
	 * Zoom level the camera animates to after each check-out move.
	 */
	final int zoom = 16;
	GoogleMap googleMap;
	LatLng gps1,gps2;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_);
		
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// The launching intent must carry a USER_ID extra. Surrounding spaces are removed before
		// the id is used in the query and in the marker titles.
		user_id = getIntent().getStringExtra("USER_ID").trim();

		try {
			showLocation(user_id);
		} catch (MirerixException e) {
			Dialogs.openError(this, e.getLocalizedMessage());
		}
	}


	/**
	 * Each Attend row adds a check-in marker, a check-out marker and, when it has both, a red line
	 * between its own two positions.
	 */
	private void showLocation(String userId) throws MirerixException{
		// quotes are doubled so the user id stays inside the SQL literal
		String myQuery = "SELECT GpsIn, GpsOut, CheckIn, CheckOut FROM Attend WHERE UserId = '" + userId.replace("'", "''") + "'";
		// Columns come back in SELECT order, so row[0] is GpsIn, row[1] GpsOut, row[2] CheckIn and
		// row[3] CheckOut.
		MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI,
				getContentResolver(), myQuery);
		for (int i = 0; i < mt.rowCount(); i++) {

			Object[] row = mt.fetch(i);
			// Both points are cleared for each row, so a line never joins one row's check-in to an
			// earlier row's check-out.
			gps1 = gps2 = null;
			String gpsIn = QuickUtil.toString(row[0], "");
			String checkIn = QuickUtil.toString(row[2], "");

			// When parse gives null for the stored text, no check-in marker is placed and gps1
			// stays null, so no line is drawn for this row.
			location = new GPSLocation(getApplicationContext()).removeUpdates().parse(gpsIn);
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				gps1 = new LatLng(latitude, longitude);

				googleMap.addMarker(new MarkerOptions()
						.position(gps1)
						.title(""+userId)
						.snippet("Check In at " + checkIn)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_marker)));
			}

			String gpsOut = QuickUtil.toString(row[1], "");
			String checkOut = QuickUtil.toString(row[3], "");

			location = new GPSLocation(getApplicationContext()).removeUpdates().parse(gpsOut);
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				gps2 = new LatLng(latitude, longitude);

				googleMap.addMarker(new MarkerOptions()
						.position(gps2)
						.title("" + userId)
						.snippet("Check Out at " + checkOut)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_out_marker)));

				// The camera jumps to each check-out in turn and then zooms to 16 over 1500 ms.
				// After the loop it rests on the last row that had a check-out. Rows with only a
				// check-in never move it.
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(gps2));
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), 1500, null);

			}

			if (gps1 != null && gps2 != null) {
				PolylineOptions polylineOptions = new PolylineOptions();
				polylineOptions.color(Color.RED);
				polylineOptions.width(3);
				polylineOptions.add(gps1, gps2);
				googleMap.addPolyline(polylineOptions);
			}


		}

	}
}
