package mirerix.android.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IAttend;
import mirerix.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTrackingActivityTest {
	private Activity activity;
	private BusinessLogic bl;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Global.initDatabase(activity);
		bl = new BusinessLogic(activity, null);
		ContentValues d = new ContentValues();
		d.put("FullName", "Ada");
		d.put("Phone0", "555");
		d.put("Status", "A");
		bl.doUser("u1", d, false, false, false);
	}

	@After
	public void tearDown() {
		AndroidDevice._IsGpsEnabled = AndroidDevice._IsGpsSupported = false;
	}

	private void at(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private GoogleMap map(String userId) {
		return Robolectric.buildActivity(AttendanceTrackingActivity.class,
				new Intent(activity, AttendanceTrackingActivity.class).putExtra("USER_ID", userId)).setup().get().googleMap;
	}

	private static void assertAt(LatLng p, double lat, double lon) {
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lon, p.longitude, 1e-9);
	}

	@Test
	public void checkInAndOutPositionsAreMarkedAndJoinedWithTheCameraOnTheCheckOut() throws Exception {
		AndroidDevice.isGpsAvailable(activity);
		assertTrue(AndroidDevice._IsGpsEnabled);
		at(23.75, 90.38);
		assertTrue(bl.checkAttendance("u1", null, "default", "in"));
		IAttend att = bl.getAttend(false);
		String cin = att.getLastCheckInTimestamp("u1", "default");
		Date earlier = new Date(cin);
		earlier.addMinutes(-2);
		att.updateAttendance("u1", "default", cin, earlier.toString(), null);
		at(23.76, 90.39);
		assertFalse(bl.checkAttendance("u1", null, "default", "out"));

		GoogleMap map = map(" u1 ");
		List<MarkerOptions> m = map.getMarkers();
		assertEquals(2, m.size());
		assertAt(m.get(0).getPosition(), 23.75, 90.38);
		assertEquals("Check In at " + earlier, m.get(0).getSnippet());
		assertEquals(R.drawable.ic_marker, m.get(0).getIcon().resourceId);
		assertAt(m.get(1).getPosition(), 23.76, 90.39);
		assertTrue(m.get(1).getSnippet().startsWith("Check Out at "));
		assertEquals(R.drawable.ic_out_marker, m.get(1).getIcon().resourceId);
		assertEquals("u1", m.get(1).getTitle());
		assertEquals(1, map.getPolylines().size());
		List<LatLng> line = map.getPolylines().get(0).getPoints();
		assertAt(line.get(0), 23.75, 90.38);
		assertAt(line.get(1), 23.76, 90.39);
		assertEquals(Color.RED, map.getPolylines().get(0).getColor());
		assertAt(map.getCameraTarget(), 23.76, 90.39);
		assertEquals(16, map.getCameraZoom(), 0);
		// each position was read once; no listener stays registered with the location manager
		assertTrue(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void attendanceWithoutPositionsGetsNoMarkers() throws Exception {
		assertTrue(bl.checkAttendance("u1", null, "default", "in"));
		GoogleMap map = map("u1");
		assertTrue(map.getMarkers().isEmpty());
		assertNull(map.getCameraTarget());
	}
}
