/*
 * Declares the common contract for controlling tracker devices of several models, plus a factory
 * enum that picks the implementation class for a chosen model. Callers get an ITracking from
 * TRACKERS.getInstance with a Context, then call command methods that take the device number and
 * pass, return a boolean, and may throw MirerixException. Incoming text goes through handleMessage
 * with the sender's number, and parseMessage turns a message string into ContentValues.
 * TRACKERS.toArray lists model names in declaration order, so an index into that array maps back
 * to values()[index].
 */
package mirerix.android.location.tracker;

import android.content.ContentValues;
import android.content.Context;

import mirerix.MirerixException;

public interface ITracking {
	public boolean resetTracker(String number, String pass) throws MirerixException;
	public boolean formatTracker(String number, String pass) throws MirerixException;
	public double getMilage(String number, String pass) throws MirerixException;
	public boolean changePassword(String number, String pass, String currentPassword, String newPassword) throws MirerixException;
	public boolean makeAdmin(String number, String pass, String value) throws MirerixException;
	public boolean deleteAdmin(String number, String pass, String value) throws MirerixException;
	public boolean setTimeZone(String number, String pass) throws MirerixException;
	public boolean setRelay(String number, String pass, boolean value, int opId) throws MirerixException;
	public boolean setMovementMode(String number, String pass, String mode) throws MirerixException;
	public boolean setResetGPRS(String number, String pass, int mode) throws MirerixException;
	public boolean setGeofence(String number, String pass, boolean isSet, double perimeter) throws MirerixException;
	public boolean setAlarm(String number, String pass, boolean value, int index) throws MirerixException;
	public boolean setCentralNumber(String number, String pass, String value) throws MirerixException;
	public boolean deleteCentralNumber(String number, String pass, String value) throws MirerixException;
	public boolean resumePassword(String number, String pass, String value) throws MirerixException;
	public boolean getLocationMessage(String number, String pass) throws MirerixException;
	public boolean saveCurrentLocation(String number, String pass) throws MirerixException;
	public boolean setApn(String number, String pass, String value) throws MirerixException;
	public boolean setIpPort(String number, String pass, String ip, String port) throws MirerixException;
	public boolean startLocationPeriodicMessage(String number, String pass, int delay, int times) throws MirerixException;
	public boolean stopLocationPeriodicMessage(String number, String pass) throws MirerixException;
	/**
	 * Unlike the other commands, the two geofence shape setters take no number or pass, only
	 * coordinates and, for the circle, a border value.
	 */
	public boolean setGeofenceCircle(double centerLat, double centerLon, double border) throws MirerixException;
	public boolean setGeofenceRect(double lat1, double lon1, double lat2, double lon2) throws MirerixException;
	public boolean setOnLineTracking(String number, String pass, int period, int duration) throws MirerixException;

	public boolean handleMessage(String number, String message) throws MirerixException;
	public ContentValues parseMessage(String message) throws MirerixException;
	
	
	/**
	 * Each constant carries a display string that toString returns; for all six constants it
	 * equals the constant's name, so toString and name() agree.
	 */
	public static enum TRACKERS
	{
		GT02A ("GT02A"),		
		BT106 ("BT106"),
		TK109 ("TK109"),
		BT02A ("BT02A"),
		BT02B ("BT02B"),
		BT100 ("BT100");
		
		String value=null;
		
		TRACKERS(String s)
		{			
			this.value = s;
		}
		public String toString()
		{
			return this.value;
		}
		
		/**
		 * Builds a new implementation object on every call and hands it the given Context. A null
		 * trackerType makes the switch throw NullPointerException. No current constant reaches the
		 * default branch, so a constant added without a case here would return null.
		 */
		public static ITracking getInstance(Context context, TRACKERS trackerType)
		{
			ITracking tracker=null;
			switch (trackerType) {
				case GT02A:
					tracker = new TrackingGT02A (context);
					break;
				case BT106:
					tracker = new TrackingBT106 (context);
					break;
				case TK109:
					tracker = new TrackingTK109 (context);
					break;
				case BT02A:
					tracker = new TrackingBT02A (context);
					break;
				case BT02B:
					tracker = new TrackingBT02B (context);
					break;
				case BT100:
					tracker = new TrackingBT100 (context);
					break;
				default:
					break;
			}
			return tracker;
		}
		
		/**
		 * Uses name() rather than toString, in values() order; for example ret[2] is "TK109" and
		 * values()[2] is TK109, so a position picked from this array converts straight back to the
		 * constant.
		 */
		public static String[] toArray()
		{
			TRACKERS[] values = TRACKERS.values();
		    String[] ret = new String[values.length];
		    for (int i = 0; i < ret.length; i++)
		    	ret[i] = values[i].name();
		    return ret;
		}
	}

	
	/**
	 * Receives a Context separately from the one getInstance passes to each implementation's
	 * constructor.
	 */
	public void init(Context context);
}
