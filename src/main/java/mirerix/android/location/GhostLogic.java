package mirerix.android.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.mapsforge.core.model.LatLong;

import mirerix.MirerixException;
import mirerix.android.Message;
import mirerix.android.attendance.R;
import mirerix.android.location.tracker.TrackerLogic;
import mirerix.android.sms.SMS;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.IMark;
import mirerix.logic.ITrack;
import mirerix.logic.IUsers;
import mirerix.logic.sqlite.SqliteTrack;
import mirerix.logic.sqlite.SqliteUser;
import mirerix.util.Date;

/**
 * The ghost side of the SMS protocol (replies to start, stop and current-location requests), the
 * watcher's requests, what a watcher keeps of the replies, and settings shared by the location
 * screens, kept in the default preferences.
 */
public class GhostLogic {
	private static final String APPROVAL = "ghostTrackingApproval";
	private static final String RADIUS = "ghostTagRadius";
	private static final long MIN_TIME = 60000;
	private static final float MIN_DISTANCE = 50;
	/** The running trackings, by the phone the positions go to. */
	private static final Hashtable<String, LocationListener> TRACKING = new Hashtable<String, LocationListener>();
	private Context context_;

	public GhostLogic(Context context) {
		context_ = context;
	}

	/**
	 * Keeps the position of a reply as a Track row of its user and as the user's marker on the
	 * offline map. False when the message has no user or position.
	 */
	public static boolean isSavedGhostLocation(Context context, Message message) throws Exception {
		String userId = message.getProperty(IUsers.Columns.UserId.name());
		String lat = message.getProperty(ITrack.Columns.FineLatitude.name());
		String lon = message.getProperty(ITrack.Columns.FineLongitude.name());
		if (userId == null || lat == null || lon == null)
			return false;
		ContentValues v = new ContentValues();
		v.put(ITrack.Columns.TrackStamp.name(), new Date().toString());
		v.put(ITrack.Columns.FineLatitude.name(), lat);
		v.put(ITrack.Columns.FineLongitude.name(), lon);
		new SqliteTrack(context).merge(userId, v);
		OfflineRefresh.MarkerType type = new OfflineRefresh.MarkerType();
		type.gps = true;
		type.icon = R.drawable.ic_marker;
		type.userid = userId;
		type.name = type.displayText = new DBHelper(context).getGhostFullName(userId);
		type.latLong = new LatLong(Double.parseDouble(lat), Double.parseDouble(lon));
		OfflineRefresh.getInstance(userId).add(userId, type);
		return true;
	}

	/** Whether this phone lets others track it (off until set). */
	public static boolean isApprove(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(APPROVAL, false);
	}

	/**
	 * Sends each GPS position to from as RTL, and replies SSS, or SSF when GPS is off. A tracking
	 * already running for from is replaced.
	 */
	public void START(String userId, String from) throws Exception {
		LocationManager lm = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);
		boolean on = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (on) {
			stopTracking(lm, from);
			Reply reply = new Reply(Message.MT_ReturnTrackingLocation, userId, from);
			TRACKING.put(from, reply);
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, reply);
		}
		send(from, on ? Message.MT_ServiceStartSuccess : Message.MT_ServiceStartFail, userId, null);
	}

	/** Ends the tracking for from and replies SPS, or SPR when none was running. */
	public void STOP(String userId, String from) throws Exception {
		LocationManager lm = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);
		send(from, stopTracking(lm, from) ? Message.MT_ServiceStopSuccess : Message.MT_ServiceStopReturn, userId, null);
	}

	private static boolean stopTracking(LocationManager lm, String from) {
		LocationListener l = TRACKING.remove(from);
		if (l != null)
			lm.removeUpdates(l);
		return l != null;
	}

	public void saveOptionalOn(String userId) throws MirerixException {
		saveOptional(userId, IUsers.Constants.Optional_SERVICEON);
	}

	public void saveOptionalOff(String userId) throws MirerixException {
		saveOptional(userId, IUsers.Constants.Optional_SERVICEOFF);
	}

	private void saveOptional(String userId, IUsers.Constants value) throws MirerixException {
		ContentValues v = new ContentValues();
		v.put(IUsers.Columns.Optional.name(), value.toString());
		new SqliteUser(context_).merge(userId, v);
	}

	/** Replies RCL to from with the last known fix, or with the next GPS fix when none is known. */
	public void getCurrentLocation(Context context, String userId, String from) throws Exception {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null)
			fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (fix != null)
			send(from, Message.MT_ReturnCurrentLocation, userId, fix);
		else
			lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, new Reply(Message.MT_ReturnCurrentLocation, userId, from), null);
	}

	/** Sends a message of type carrying userId, and the position of fix when given, to the phone to. */
	void send(String to, String type, String userId, Location fix) throws MirerixException {
		Message m = new Message();
		m.setType(type);
		m.setProperty(IUsers.Columns.UserId.name(), userId);
		if (fix != null) {
			m.setProperty(ITrack.Columns.FineLatitude.name(), String.valueOf(fix.getLatitude()));
			m.setProperty(ITrack.Columns.FineLongitude.name(), String.valueOf(fix.getLongitude()));
		}
		new SMS(context_).sendSMS(to, m.getMessage());
	}

	/** Sends each fix it gets to a watcher. */
	private class Reply implements LocationListener {
		private String type_, userId_, to_;

		Reply(String type, String userId, String to) {
			type_ = type;
			userId_ = userId;
			to_ = to;
		}

		@Override
		public void onLocationChanged(Location location) {
			try {
				send(to_, type_, userId_, location);
			} catch (MirerixException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	/** Tells that a ghost reached one of its destination tags (an LE message). */
	public void onLocationAwareEntered(ContentValues cv) throws Exception {
		String name = new DBHelper(context_).getGhostFullName(cv.getAsString(IUsers.Columns.UserId.name()));
		new TrackerLogic(context_).setNotification(context_, name, "reached", cv.getAsString(IMark.Columns.MarkName.name()),
				R.drawable.ic_tag_marker);
	}

	/** The radius of destination tags in meters. */
	public String getTagCircleRadius(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(RADIUS, "100");
	}

	public void sortList(ArrayList<GhostUserInfo> list) {
		Collections.sort(list, new Comparator<GhostUserInfo>() {
			@Override
			public int compare(GhostUserInfo a, GhostUserInfo b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
	}

	public boolean getPreferences(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public void savePreferences(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public boolean viewTrackingHistory(Context context) throws Exception {
		return new TrackerLogic(context).viewTrackingHistory(context);
	}

	/** Geofences go to the stand-ins of mirerix.android.location.geofence, which are always there. */
	public boolean servicesConnected(Context context) {
		return true;
	}

	/** The user a mark belongs to; null for an unknown mark. */
	public String getUserIdFromMarker(Context context, String markId) throws MirerixException {
		Cursor c = context.getContentResolver().query(SqliteResolver.getUri(IMark.TABLE_NAME),
				new String[] { IMark.Columns.UserId.name() }, "MarkId=?", new String[] { markId }, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
