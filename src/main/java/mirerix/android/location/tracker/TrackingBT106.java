/*
 * Sends SMS commands to a BT106 tracker and reads the tracker's SMS replies. Outgoing commands are
 * the password followed by a keyword, sent through SMS. handleMessage and parseMessage sort
 * incoming text in the same order: status replies first (format, begin, admin, password), then the
 * map-link format, then the comma-separated plain format. Location messages become signed latitude
 * and longitude strings, which are merged into the track table before a map refresh and a
 * notification. A password change spans two calls: changePassword stores the new password as
 * pending in preferences, and the tracker's "password...ok!" reply makes handleMessage write it to
 * the entity and clear both keys.
 */
package mirerix.android.location.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import mirerix.MirerixException;
import mirerix.android.PagerTabActivity;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.location.DBHelper;
import mirerix.android.location.IGhostTab;
import mirerix.android.location.OnlineRefresh;
import mirerix.android.sms.SMS;
import mirerix.logic.IEntity;
import mirerix.logic.ITrack;
import mirerix.logic.sqlite.SqliteEntity;
import mirerix.logic.sqlite.SqliteTrack;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

public class TrackingBT106 implements ITracking 
{
	/**
	 * Preference key for the new password that has been sent but not yet confirmed by the tracker.
	 */
	public static final String BT106PWPENDING = "BT106PWPENDING";
	/**
	 * Preference key for the tracker id that the pending password belongs to; handleMessage
	 * compares it with the entity id looked up from the replying number.
	 */
	public static final String BT106PWTRACKERID = "BT106PWTRACKERID";
	/**
	 * Written into both coarse coordinate columns of every saved track row; it is not a
	 * coordinate.
	 */
	private static final double INTEGERMAX = 9999;
	/**
	 * Used for both fine and coarse altitude, since neither parsed format reads an altitude.
	 */
	private static final double ALTITUDE = 0.0;
	private static final String NOTSUPPORT = "BT106 not support this feature";
	private static final String ISENTITY = "Y";
	/**
	 * Set only by the constructor, because init does nothing. handleMessage also casts it to
	 * PagerTabActivity in the password branch.
	 */
	Context context_ = null;
	
	public TrackingBT106(Context context){
		context_ = context;
	}
	/**
	 * Guard called at the start of most methods, so a null context fails with MirerixException
	 * before any SMS or database work.
	 */
	private void check() throws MirerixException
	{
		if(context_ == null)
			throw new MirerixException("NOT INITIALIZED!");
	}	
	@Override
	public void init(Context context)
	{
		
	}

	@Override
	public boolean makeAdmin(String phone, String password, String newAdminPhone) throws MirerixException {
		check();
		SMS sms = new SMS(context_);
		sms.sendSMS(phone, password + "admin" + newAdminPhone);
		return true;
	}
	@Override
	public boolean deleteAdmin(String phone, String password, String adminPhone) throws MirerixException {
		Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
		return false;
	}
	@Override
	public boolean changePassword(String trackerId, String phoneNo, String oldPass, String newPass) throws MirerixException {
		check();
		SMS sms = new SMS(context_);
		
		// the new password is kept pending until the tracker confirms the change
		TrackerLogic tLogic = new TrackerLogic(context_);
		tLogic.savePreferences(context_, BT106PWPENDING, newPass);
		tLogic.savePreferences(context_, BT106PWTRACKERID, trackerId);
		
		sms.sendSMS(phoneNo, oldPass + "password" + newPass);
		return false;
	}

	@Override
	public boolean handleMessage(String from, String message) throws MirerixException 
	{
		// Any exception in parsing or handling, including an index past the end of a split,
		// reaches the caller as a MirerixException carrying only the message text.
		try{
			check();
			
			// May be null for an unknown number; the password branch compares with
			// id.equals(userid), so a null id never matches.
			String userid = new DBHelper(context_).getEntityId(from);
			String trackerName = "";
			
			// Uses column 0 of the first row as the tracker name; with no rows the name stays
			// empty in the notifications.
			MemoryTable mt = new DBHelper(context_).getEachTrackerDetails(userid);			
			if (mt != null && mt.rowCount() != 0) 
				trackerName = mt.fetch(0)[0].toString();//0 is the trackername
		
			String delims = "[\n]";
    		// Only the first line is tested for the link format; later lines are read by
    		// getImeiFromLink.
    		String firstLine = message.split(delims)[0].toString().trim();
			
			// Order matters. Status replies are matched first, then the link format, and the plain
			// comma format last, because isBT106msg reads fields 1, 2 and 8. A message with fewer
			// than nine comma-separated fields is not taken as that format.
			if(message.trim().contains("format ok!") && message.trim().startsWith("format") && message.trim().endsWith("ok!")){
				new TrackerLogic(context_).setNotification(context_, trackerName, "format ok", R.drawable.ic_tracker);			
				return true;
			}
			else if(message.trim().contains("begin ok!") && message.trim().startsWith("begin") && message.trim().endsWith("ok!")){
				new TrackerLogic(context_).setNotification(context_, trackerName, "Reset ok", R.drawable.ic_tracker);			
				return true;
			}
			else if(message.trim().startsWith("admin") && message.trim().endsWith("ok!")){
				// Strips every non-digit, e.g. "admin 5550100 ok!" gives "5550100".
				String phone = message.trim().replaceAll("\\D", "");			
				new TrackerLogic(context_).setNotification(context_, trackerName, phone + " Authorization ok", R.drawable.ic_tracker);			
				return true;
			}
			else if(message.trim().startsWith("password") && message.trim().endsWith("ok!")){
				String pw = null, id = null;
				
				TrackerLogic tLogic = new TrackerLogic(context_);								
				pw = tLogic.getPreferences(context_, BT106PWPENDING, null);
				id = tLogic.getPreferences(context_, BT106PWTRACKERID, null);
				if(pw != null && id != null && id.equals(userid))
				{
					ContentValues cv = new ContentValues();
					cv.put(IEntity.Columns.EntityId.name(), id);
					cv.put(IEntity.Columns.Password.name(), pw);
					new SqliteEntity(context_).merge(id, cv);
					
					tLogic.clearPreferences(BT106PWPENDING, context_);
					tLogic.clearPreferences(BT106PWTRACKERID, context_);
					
					((FragmentTrackerList)((PagerTabActivity)context_).getFragment(IGhostTab.Trackers.getPosition())).showTrackerList();
					new TrackerLogic(context_).setNotification(context_, trackerName, "password successfully changed", R.drawable.ic_tracker);			
					return true;
				}
			}
			else if(firstLine != null && firstLine.contains("maps.google.com") && firstLine.contains("=") && (firstLine.contains("N,") || firstLine.contains("S,"))){ //saved format
				saveCurrentLocation(from, message);
				return true;			
			}
			else if(isBT106msg(message)){ //plain format
				saveMsgFromCall(from, message);
				return true;
			}			
			return false;
		}
		catch(Exception ex){
			throw new MirerixException(ex.getLocalizedMessage());
		}
	}

	@Override
	public boolean getLocationMessage(String phoneNo, String password) throws MirerixException {
		// Sends password + "smslinkone"; the reply is handled by handleMessage if it matches one
		// of its formats.
		check();
		SMS sms = new SMS(context_);
		sms.sendSMS(phoneNo, password + "smslinkone");
		return true;
	}
	
	@Override
	public ContentValues parseMessage(String message) throws MirerixException 
	{
		try{
			check();
			ContentValues cv = new ContentValues();
			
			String delims = "[\n]";
    		String firstLine = message.split(delims)[0].toString().trim();
			
			if(message.trim().contains("format ok!") && message.trim().startsWith("format") && message.trim().endsWith("ok!")){
				cv.put("format",message);			
			}
			else if(message.trim().contains("begin ok!") && message.trim().startsWith("begin") && message.trim().endsWith("ok!")){
				cv.put("resetTracker",message);			
			}
			else if(message.trim().startsWith("admin") && message.trim().endsWith("ok!")){
				cv.put("makeAdmin",message);			
			}
			else if(message.trim().startsWith("password") && message.trim().endsWith("ok!")){
				cv.put("changePassword",message);			
			}
			else if(firstLine != null && firstLine.contains("maps.google.com") && firstLine.contains("=") && (firstLine.contains("N,") || firstLine.contains("S,"))){ //saved format
				cv.put("maps.google.com",message);			
			}
			else if(isBT106msg(message)){ //plain format
				cv.put("BT106",message);			
			}
			else {
				cv = null;
			}
			
			return cv;
		}catch(Exception ex)
		{
			throw new MirerixException(ex.getLocalizedMessage()); 
		}
	}

	/**
	 * Overload that sends password + msg directly. The two-argument interface version below only
	 * shows a toast.
	 */
	public void resetTracker(String devicePhoneNo, String password, String msg) throws MirerixException {
		check();
		SMS sms = new SMS(context_);
		sms.sendSMS(devicePhoneNo, password + msg);
	}

	@Override
	public boolean resetTracker(String phone, String password) throws MirerixException {
		check();
		Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
		return false;
	}
	
	@Override
	public boolean setGeofence(String phone, String password, boolean on, double radious) throws MirerixException {
		return false;
	}

	@Override
	public boolean setCentralNumber(String phone, String password, String newCentralPhone) throws MirerixException {
		return false;
	}

	@Override
	public boolean deleteCentralNumber(String phone, String password, String centralPhone) throws MirerixException {
		return false;
	}

	@Override
	public boolean setIpPort(String phone, String password, String ip, String port) throws MirerixException {
		return false;
	}

	@Override
	public boolean setApn(String phone, String password, String apnmsg) throws MirerixException {
		return false;
	}

	@Override
	public boolean setOnLineTracking(String phone, String password, int intervalMoving, int intervalStatic) throws MirerixException {
		return false;
	}

	@Override
	public boolean setResetGPRS(String phone, String password, int cmd) throws MirerixException {
		return false;
	}

	@Override
	public boolean setTimeZone(String phoneNo, String password) throws MirerixException {
		return false;
	}

	@Override
	public boolean setAlarm(String phoneNo, String password, boolean on, int alarmIndex) throws MirerixException {
		// check runs first, so a null context still throws before false is returned.
		check();
		return false;
	}

	@Override
	public boolean setRelay(String phoneNo, String password, boolean on, int relayIndex) throws MirerixException {
		check();
		return false;
	}
	@Override
	public boolean startLocationPeriodicMessage(String phoneNo, String password, int count, int secondsInterval) throws MirerixException {
		check();
		return false;
	}
	@Override
	public boolean stopLocationPeriodicMessage(String phoneNo, String password) throws MirerixException {
		Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
		return false;
	}
	@Override
	public boolean setMovementMode(String phoneNo, String password, String mode) throws MirerixException {
		check();
		return false;
	}
	@Override
	public boolean setGeofenceRect(double lat1, double long1, double lat2, double long2) throws MirerixException {
		check();
		return false;
	}
	@Override
	public boolean setGeofenceCircle(double centerLat, double centerLong, double radius) throws MirerixException {
		check();
		return false;
	}
	
	@Override
	public double getMilage(String phoneNo, String password) throws MirerixException {
		check();
		return 0;
	}

	@Override
	public boolean formatTracker(String phone, String password) throws MirerixException {		
		check();
		new SMS(context_).sendSMS(phone, "format");
		return true;
	}

	@Override
	public boolean resumePassword(String phone, String trackerId, String password) throws MirerixException {
		Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
		return false;
	}
	
	@Override
	public boolean saveCurrentLocation(String from, String message) throws MirerixException {
		try
		{
			String imei = getImeiFromLink(message);

			if(new TrackerLogic(context_).isValidIMEI(imei) == false)
			{
				String notification = context_.getString(R.string.tracker_error_notification_11);
				new TrackerLogic(context_).setInValidTrackerNotification(context_,notification,imei, R.drawable.ic_tracker);
				return false;
			}
			else if(new TrackerLogic(context_).isExistIMEI(imei,from)== false)
			{
				String notification = context_.getString(R.string.tracker_error_notification_12);
				new TrackerLogic(context_).setInValidTrackerNotification(context_,notification,imei, R.drawable.ic_tracker);
				return false;
			}
			else if (new TrackerLogic(context_).isValidIMEI(imei)==true && new TrackerLogic(context_).isExistIMEI(imei,from)==true)
			{
				saveCurrentLocation_FromLink(from, message);	
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(Exception ex)
		{
			throw new MirerixException(ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Worked example: a first line ending "...maps.google.com/maps?q=22.5N,114.1W" splits on '='
	 * to "22.5N,114.1W", then on ',' to "22.5N" and "114.1W". These give latitude "22.5" and
	 * longitude "-114.1".
	 */
	private boolean saveCurrentLocation_FromLink(String from, String message) throws MirerixException {
		try{
			boolean viewTrackerHistory = new TrackerLogic(context_).viewTrackingHistory(context_);
			// The track stamp is the time of handling, not a time read from the message.
			String UTCTime_str = new Date().toString();
			String userid = new DBHelper(context_).getEntityId(from);			
			 
			String delims = "[\n]";
    		String firstLine = message.split(delims)[0].toString().trim();
    		
    		if(firstLine != null && firstLine.contains("maps.google.com") && firstLine.contains("=") && (firstLine.contains("N,") || firstLine.contains("S,"))){
    			
    			delims = "[=]";
    			// Takes the text between the first and second '=' only. A first line with no text
    			// after '=' throws here and is rethrown as MirerixException.
    			String latlong = firstLine.split(delims)[1].substring(0);
    			
    			delims = "[,]";
    			String[] tokens3 = latlong.split(delims);

    			String lat = tokens3[0].substring(0);
    			String lon = tokens3[1].substring(0);
    			
    			// drop the trailing hemisphere letter; S and W become a minus sign
    			String latitude = (lat.endsWith("S") ? "-" : "") + lat.substring(0, new StringBuffer(lat).length()-1);
    			String longitude = (lon.endsWith("W") ? "-" : "") + lon.substring(0, new StringBuffer(lon).length()-1);    			

    			double lat_ = Double.parseDouble(latitude);
    			double lon_ = Double.parseDouble(longitude);
    			
    			// Nothing is stored when both coordinates parse to exactly 0 or the sender is
    			// not a known entity. The strings are stored, not the parsed doubles.
    			if(!(lat_ == 0 && lon_ == 0) && userid != null){
    				ContentValues cvalues = new ContentValues();
    				cvalues.put(ITrack.Columns.UserId.name(), userid); //Entity Id
    				cvalues.put(ITrack.Columns.TrackStamp.name(), UTCTime_str);
    				cvalues.put(ITrack.Columns.FineLatitude.name(), latitude);
    				cvalues.put(ITrack.Columns.FineLongitude.name(), longitude);
    				cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
    				cvalues.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
    				cvalues.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
    				cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
    				cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);		

    				SqliteTrack sqliteTrack = new SqliteTrack(context_);
    				// Passes the values through QuickUtil.filterValues with the track table's
    				// column names before merging under the entity id.
    				sqliteTrack.merge(userid, QuickUtil.filterValues(cvalues,sqliteTrack.getColumnNames())); 
    				 
        			String trackerName = "";
        			MemoryTable mt = new DBHelper(context_).getEachTrackerDetails(userid);			
        			if (mt != null && mt.rowCount() != 0) 
        				trackerName = mt.fetch(0)[0].toString();//0 is the trackername
        			
    				// The map refresh and the "Tracked" notification happen only after the row is
    				// merged.
    				OnlineRefresh refresh = new OnlineRefresh(context_, IGhostTab.OnLineMap);
    				refresh.showLocation(context_, trackerName, from,userid,viewTrackerHistory);
    				new TrackerLogic(context_).setNotification(context_, trackerName, "Tracked", R.drawable.ic_tracker);    				
    				
    				return true;
    			}
    			else {
    				return false;
    			}
    			
    		}
			// Reached only when the first line fails the same link test that handleMessage used to
			// route here.
			return false;
		}
		catch(Exception ex)
		{
			throw new MirerixException(ex.getLocalizedMessage());
		}	
	}
	
	/**
	 * Needs more than four comma fields. Field 1 loses its first 4 characters (the length of
	 * "lat:") and its last one; field 2 loses its first 5 ("long:") and its last one. Example:
	 * "lat:22.500000N" gives "22.500000". Returns false when either value is exactly "0.000000" or
	 * field 4 is empty. Fields too short for these cuts throw.
	 */
	public boolean isValidTrackerTwoSms(String message)
	{
		
		String delims = "[,]";
		String[] tokens = message.split(delims);

		if (tokens.length > 4)
		{
			String lat_ = tokens[1].substring(4);
			StringBuffer bufferLat = new StringBuffer(lat_);
			String latitude = lat_.substring(0, bufferLat.length()-1);
			String lon_ = tokens[2].substring(5);
			StringBuffer bufferLon = new StringBuffer(lon_);
			String longitude = lon_.substring(0, bufferLon.length()-1);
			String dateTime = tokens[4].substring(0);
		
			if (latitude.equals("0.000000") || longitude.equals("0.000000") || (dateTime.equals("")))
				return false;
			return true;
		}
		return false;
	}	
	
	/**
	 * Requires at least nine comma fields: field 1 starts with "lat:" and ends with N or S, field
	 * 2 starts with "long:" and ends with E or W, and field 8 starts with "imei:". The length test
	 * comes first, so shorter messages return false instead of throwing on the indexes.
	 */
	public boolean isBT106msg(String msg)
	{
		String PREFLAT, PREFLONG, PREFIMEI;
		PREFLAT = "lat:";
		PREFLONG = "long:";
		PREFIMEI = "imei:";		

		String delims = "[,]";
		String[] tokens = msg.split(delims);
		if (tokens.length < 9)
			return false;

		String lat = tokens[1].toString();
		String lon = tokens[2].toString();
		String imei = tokens[8].toString();

		return (lat.startsWith(PREFLAT) && (lat.endsWith("N") || lat.endsWith("S")) && lon.startsWith(PREFLONG) && (lon.endsWith("E") || lon.endsWith("W")) && imei.startsWith(PREFIMEI));
	}
		
	/**
	 * Stores a plain-format position for the sending number. The IMEI field is only checked for
	 * its prefix here and is not validated the way saveCurrentLocation validates it. Returns
	 * nothing, so a skipped save is silent.
	 */
	public void saveMsgFromCall(String from, String msg) throws MirerixException
	{
		try
		{
			boolean viewTrackerHistory = new TrackerLogic(context_).viewTrackingHistory(context_);
			String UTCTime_str = new Date().toString();
			String userid = new DBHelper(context_).getEntityId(from);
			 
			String PREFLAT, PREFLONG, PREFIMEI;
			PREFLAT = "lat:";
			PREFLONG = "long:";
			PREFIMEI = "imei:";		

			String delims = "[,]";
			String[] tokens = msg.split(delims);

			// Assumes nine or more fields as isBT106msg checked; a shorter message throws and is
			// rethrown as MirerixException.
			String lat = tokens[1].toString();
			String lon = tokens[2].toString();
			String imei_ = tokens[8].toString();
			
			// Example: "lat:22.5S" and "long:114.1W" give "-22.5" and "-114.1". The cuts run
			// before the prefix test below, so a field shorter than its prefix plus one letter
			// throws at this point.
			String latitude = (lat.endsWith("S") ? "-" : "") + lat.substring(PREFLAT.length(), lat.length() - 1);
			String longitude = (lon.endsWith("W") ? "-" : "") + lon.substring(PREFLONG.length(), lon.length() - 1);	

			if (lat.startsWith(PREFLAT) && (lat.endsWith("N") || lat.endsWith("S")) && lon.startsWith(PREFLONG) && (lon.endsWith("E") || lon.endsWith("W")) && imei_.startsWith(PREFIMEI))
			{
				// A non-numeric value makes parseDouble throw, and that is rethrown as a
				// MirerixException.
				double lat_ = Double.parseDouble(latitude);
				double lon_ = Double.parseDouble(longitude);
			
				// Same rule as the link format: an exact 0,0 position or an unknown sender stores
				// nothing.
				if(!(lat_ == 0 && lon_ == 0) && userid != null){
					ContentValues cvalues = new ContentValues();
					cvalues.put(ITrack.Columns.UserId.name(), userid); //Entity Id
					cvalues.put(ITrack.Columns.TrackStamp.name(), UTCTime_str);
					cvalues.put(ITrack.Columns.FineLatitude.name(), latitude);
					cvalues.put(ITrack.Columns.FineLongitude.name(), longitude);
					cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
					cvalues.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
					cvalues.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
					cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
					cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);					
					SqliteTrack sqliteTrack = new SqliteTrack(context_);
					sqliteTrack.merge(userid, QuickUtil.filterValues(cvalues,sqliteTrack.getColumnNames())); 
			
					String trackerName = "";
					MemoryTable mt = new DBHelper(context_).getEachTrackerDetails(userid);			
					if (mt != null && mt.rowCount() != 0) 
						trackerName = mt.fetch(0)[0].toString();//0 is the trackername
		
					OnlineRefresh refresh = new OnlineRefresh(context_, IGhostTab.OnLineMap);
					refresh.showLocation(context_, trackerName, from,userid,viewTrackerHistory);
					new TrackerLogic(context_).setNotification(context_, trackerName, "Tracked", R.drawable.ic_tracker);			
				}
			}		
		}
		catch(Exception ex)
		{
			throw new MirerixException(ex.getLocalizedMessage());
		}		
	}
	
	/**
	 * Returns field 8 without "imei:", e.g. "imei:123" gives "123". It assumes nine fields, and
	 * fewer throw ArrayIndexOutOfBoundsException.
	 */
	public String getIMEIFromCall(String message)
	{
		String PREFIMEI = "imei:";

		String delims = "[,]";
		String[] tokens = message.split(delims);

		String imei_ = tokens[8].toString();
		return imei_.substring(PREFIMEI.length());
		
	}
	/**
	 * Takes the sixth line (index 5), trims it and drops the first five characters. A message with
	 * fewer than six lines throws, and saveCurrentLocation rethrows that as MirerixException.
	 */
	public String getImeiFromLink(String message)
	{
		String PREFIMEI = "imei:";
		
		String delims = "[\n]";
		String imei = message.split(delims)[5].toString().trim(); //actual imei
		return imei.substring(PREFIMEI.length());
	}
}
