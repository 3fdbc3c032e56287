/*
 * Recognises the SMS formats of several GPS tracker models, reads tracker records from the local
 * database, and sends location and periodic-tracking commands through the ITracking instance that
 * matches a tracker's stored type. It also keeps key/value settings in the private "trackerApp"
 * preferences file, posts sounded notifications, and checks IMEIs against a bundled imei.db INI
 * resource. Two PIN schemes are derived from an IMEI: a six-digit code built from String hash
 * codes, and a six-character code built from MD5, SHA-1 and SHA-256 digests. Each verify method
 * rebuilds the expected PIN and compares it with the supplied one.
 */
package mirerix.android.location.tracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import mirerix.MirerixException;
import mirerix.android.INI;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.location.DBHelper;
import mirerix.android.location.tracker.pin.HashGeneratorUtils;
import mirerix.logic.IEntity;
import mirerix.logic.sqlite.SqliteEntity;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

public class TrackerLogic {

	public TrackerLogic(Context context) {
		context_ = context;
	}
	
	/**
	 * The context given to the constructor; database helpers, notification lookups and the nested
	 * TrackerLogic instances use it, while several methods build on their own context parameter
	 * instead.
	 */
	private Context context_;
	private static final String PARAM_TRACKER_NAME = "TRACKER_NAME";
	private static final String PARAM_TRACKER_PHONE = "TRACKER_PHONE";
	private static final String PARAM_TRACKER_IMEI = "TRACKER_IMEI";
	private static final String PARAM_TRACKER_TYPE = "TRACKER_TYPE";
	/**
	 * Bundle keys read by priodicTracking; the tracker ID key is read there but its value is not
	 * kept.
	 */
	private static final String PARAM_PERIODIC = "PERIODIC";
	private static final String PARAM_START_TRACK = "tracking";
	private static final String PARAM_STOP_TRACK = "stoptrack";
	private static final String PARAM_TRACKER_ID = "TRACKER_ID";
	private static final String PARAM_TRACKER_PASSWORD = "TRACKER_PASSWORD";
	/**
	 * Name of the private SharedPreferences file shared by the save, get and clear preference
	 * methods.
	 */
	private static final String trackerApp = "trackerApp";
	private static final double ALTITUDE = 0.00;
	private static final double INTEGERMAX = 9999;
	/**
	 * Count and interval in seconds passed to startLocationPeriodicMessage, so a periodic start
	 * always requests 3 reports 30 seconds apart.
	 */
	private static final int COUNT = 3;
	private static final int SECONDSINTERVAL = 30;
	private static final String ISENTITY = "Y";
	
	// Checks whether the message has the first tracker's SMS format
    public static boolean isTrackerOne(String message){
    	String delims = "[,]";
    	// Splits on every comma, so a comma inside a field value would shift all later tokens and
    	// fail the prefix checks.
    	String[] tokens = message.split(delims);
    	// Needs at least five tokens; the "N" and "E" prefixes mean only messages with a northern
    	// latitude and an eastern longitude match.
    	if(tokens.length > 4 && tokens[0].startsWith("Lat:N",0) && tokens[1].startsWith("Lon:E",0) 
    			&& tokens[2].startsWith("Course:",0) && tokens[3].startsWith("Speed:",0) 
    			&& tokens[4].startsWith("DateTime:", 0)){
    		return true;
    	}
    	else{
    		return false;
    	}
    }
    
	// Checks whether the message has the second tracker's SMS format
	public static boolean isTrackerTwoSms(String message){
		String delims = "[,]";
		String[] tokens = message.split(delims);
		// Needs at least nine tokens, and only tokens 1, 2, 3, 5 and 8 are checked; tokens 0, 4, 6
		// and 7 may hold anything.
		if(tokens.length > 8 && tokens[1].startsWith("lat:") && tokens[1].endsWith("N") &&
				tokens[2].startsWith("long:") && tokens[2].endsWith("E") &&
				tokens[3].startsWith("speed:") && tokens[5].startsWith("Batt:") &&
				tokens[5].endsWith("%") && tokens[8].startsWith("imei:")){
			return true;
		}else{		
			return false;
		}
	}
	
	// Parses the second tracker's SMS fields; always reports the message as not valid
	public static boolean isValidTrackerTwoSms(String message){
		String delims = "[,]";
    	String[] tokens = message.split(delims);
    	if(tokens.length > 2){
    		// Drops the "lat:" prefix, and the next line drops the last character (the hemisphere
    		// letter), so "lat:12.345678N" gives "12.345678".
    		String lat_ = tokens[1].substring(4);	
			StringBuffer bufferLat = new StringBuffer(lat_);
			String latitude = lat_.substring(0,(bufferLat.length() - 1));
			
			String lon_ = tokens[2].substring(5);
			StringBuffer bufferLon = new StringBuffer(lon_);
			String longitude = lon_.substring(0,(bufferLon.length() - 1));
			
			String dateTime = tokens[4].substring(0);
			if(latitude.equals("0.000000") || longitude.equals("0.000000") || !dateTime.equals("")){
			}
    	}
		return false;
	}
  	
  	// Checks whether the message has the second tracker's map link format
  	public static boolean isTrackerTwoLink(String message){
  		String delims = "[\n]";
  		String[] tokens = message.split(delims);
  		// The prefix is tested on the untrimmed first line, so leading whitespace fails the match,
  		// while the trailing "E" is tested after trimming. The link must also be followed by at
  		// least two more lines.
  		if(tokens.length > 2 && tokens[0].startsWith("http://www.maps.google.com/?q=") && 
  				tokens[0].trim().endsWith("E") && isValidTrackerTwoLink(message)){
  			return true;
  		}else{		
  			return false;
  		}
  	}
  	
  	// Checks that the map link carries a non-zero latitude or longitude
  	public static boolean isValidTrackerTwoLink(String message){
  		String delims = "[\n]";
    	String[] tokens = message.split(delims);
    	// Reads the first line before the length check; splitting on newlines always yields at
    	// least one element, so this does not fail on a single-line message.
    	String one = tokens[0].trim().substring(0);
    	if(tokens.length > 2){
    		String delims_ = "[=]";
    		String latlon[] = one.split(delims_);
    		// Everything after the first '=' is the coordinate pair; this relies on the caller
    		// having already matched the "?q=" prefix, otherwise index 1 does not exist.
    		String latlong = latlon[1].substring(0);
    		
    		String _delims = "[,]";
    		String _tokens[] = latlong.split(_delims);
    		String lat_ = _tokens[0].substring(0);
    		String lon_ = _tokens[1].substring(0);
    		
    		StringBuffer bufferLat = new StringBuffer(lat_);
			// Removes the trailing hemisphere letter, e.g. "?q=12.345678N,98.765432E" gives
			// "12.345678" and "98.765432".
			String latitude = lat_.substring(0,(bufferLat.length() - 1));
			StringBuffer bufferLon = new StringBuffer(lon_);
			String longitude = lon_.substring(0,(bufferLon.length() - 1));
			
			// A fix counts as valid when either coordinate differs from "0.000000"; only a zero
			// pair returns false.
			if(!latitude.equals("0.000000")){
				return true;
			}
			if(!longitude.equals("0.000000")){
				
				return true;
			}
    	}
		return false;
  	}
	
	// Method for get the TrackerType
	public String getTrackerType(String entityId)throws MirerixException{
		try{
			String type = "";
			DBHelper dbHelper = new DBHelper(context_);
			MemoryTable mt = dbHelper.getTrackerType(entityId);
			if(mt != null){
				// Takes the first column of the first row; the result stays "" when the helper
				// returns no table, and any failure is rethrown as MirerixException with the
				// original message.
				type = mt.fetch(0)[0].toString();
			}
			return type;
		}catch(Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	// Method for get the TrackerPassword
	public String getTrackerPassword(String entityId) throws MirerixException{
		try{
			String password = "";
			DBHelper dbHelper = new DBHelper(context_);
			MemoryTable mt = dbHelper.getTrackerPassword(entityId);
			if(mt != null){
				password = mt.fetch(0)[0].toString();
			}
			return password;
		}catch(Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	// check the positions of the both String
	public static boolean isEnd(int position1, int position2){
		return position1 == position2;
	}
	
	// Method for get and set the preferences
	public void savePreferences(Context context,String key, String value){
		// commit() writes synchronously, so a value read right after this call sees the new
		// setting.
		SharedPreferences sharedPreferences = context.getSharedPreferences(trackerApp, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	//getting values
	public String getPreferences(Context context, String key, String defValue){
		SharedPreferences pref = context.getSharedPreferences(trackerApp, Context.MODE_PRIVATE);
		return pref.getString(key, defValue);
	}
	
	public void clearPreferences(String key, Context context) {
	  SharedPreferences preferences = context.getSharedPreferences(trackerApp, Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = preferences.edit();
	  editor.remove(key);
	  editor.commit();
	}
	
	public void deleteTracker(String userid) throws MirerixException{
		try{
			SqliteEntity sqEntity = new SqliteEntity(context_);
			ContentValues data = new ContentValues();
			data.put(IEntity.Columns.EntityId.name(), userid);
			// Rather than deleting the row, the entity is merged under its id with its Status set
			// to the deleted constant; only the EntityId and Status names are passed to
			// filterValues.
			data.put(IEntity.Columns.Status.name(), IEntity.Constants.Status_DELETED.toString());
			data.put(IEntity.Columns.CreateDate.name(), new Date().toStringDate());
			sqEntity.merge(
					userid, 
					QuickUtil.filterValues(
							data,
							new String[] {IEntity.Columns.EntityId.name(),IEntity.Columns.Status.name()}));
		}catch(Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	public void getCurrentPositon(Context context, String trackerId) throws MirerixException{
		try{
			SqliteEntity sqliteEntity = new SqliteEntity(context);
			String toPhone = sqliteEntity.getUserPhoneNumber(trackerId);
			// Type and password are both read from the database for this tracker; either comes
			// back as "" when no row is found, and "" matches no tracker branch.
			String trackerType = new TrackerLogic(context_).getTrackerType(trackerId);
			String trackerPassword = new TrackerLogic(context_).getTrackerPassword(trackerId);
			          
			// Each branch picks the ITracking implementation whose enum name equals the stored
			// type and asks it to send a location request to the tracker's phone; an unlisted type
			// sends nothing.
			if(trackerType.equals(ITracking.TRACKERS.GT02A.toString()) && trackerPassword.length() >= 0){
				ITracking trackerS = ITracking.TRACKERS.getInstance(context, ITracking.TRACKERS.GT02A);
				trackerS.getLocationMessage(toPhone,trackerPassword);
			}else if(trackerType.equals(ITracking.TRACKERS.BT106.toString()) && trackerPassword.length() >= 0){
				ITracking trackerS = ITracking.TRACKERS.getInstance(context, ITracking.TRACKERS.BT106);
				trackerS.getLocationMessage(toPhone,trackerPassword);
			}else if(trackerType.equals(ITracking.TRACKERS.TK109.toString()) && trackerPassword.length() >= 0){
				ITracking trackerS = ITracking.TRACKERS.getInstance(context, ITracking.TRACKERS.TK109);
				trackerS.getLocationMessage(toPhone,trackerPassword);
			}else if(trackerType.equals(ITracking.TRACKERS.BT02A.toString()) && trackerPassword.length() >= 0){
				ITracking trackerS = ITracking.TRACKERS.getInstance(context, ITracking.TRACKERS.BT02A);
				trackerS.getLocationMessage(toPhone,trackerPassword);
			}else if(trackerType.equals(ITracking.TRACKERS.BT02B.toString()) && trackerPassword.length() >= 0){
				ITracking trackerS = ITracking.TRACKERS.getInstance(context, ITracking.TRACKERS.BT02B);
				trackerS.getLocationMessage(toPhone,trackerPassword);
			}else if(trackerType.equals(ITracking.TRACKERS.BT100.toString()) && trackerPassword.length() >= 0){
				ITracking trackerS = ITracking.TRACKERS.getInstance(context, ITracking.TRACKERS.BT100);
				trackerS.getLocationMessage(toPhone,trackerPassword);
			}
		}catch(Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	public void priodicTracking(Context context, Bundle bundle) throws MirerixException{
		try{
			bundle.getString(PARAM_TRACKER_ID);
			String periodic = bundle.getString(PARAM_PERIODIC);
			String trackerType = bundle.getString(PARAM_TRACKER_TYPE);
			String phone = bundle.getString(PARAM_TRACKER_PHONE);
			String password = bundle.getString(PARAM_TRACKER_PASSWORD); 
			// valueOf throws for a type string that is not a TRACKERS name; that exception and a
			// missing bundle value both come out as MirerixException.
			ITracking.TRACKERS tracker = ITracking.TRACKERS.valueOf(trackerType);
			ITracking tracking = ITracking.TRACKERS.getInstance(context, tracker);

			// The PERIODIC value holds the state to change from: SERVICEON sends the stop command,
			// SERVICEOFF sends the start command with COUNT and SECONDSINTERVAL, and any other
			// value does nothing.
			if(periodic.equals(IEntity.Constants.Optional_SERVICEON.toString())){
				tracking.stopLocationPeriodicMessage(phone, password);
			}else if(periodic.equals(IEntity.Constants.Optional_SERVICEOFF.toString())){
				tracking.startLocationPeriodicMessage(phone, password, COUNT, SECONDSINTERVAL);
			}
		}
		catch(Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	public static String getConvertedDate(String inputDate){
		String date = "";
		try {
		    SimpleDateFormat fromUser = new SimpleDateFormat("dd/MM/yy HH:mm");
		    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		    // Reorders a "dd/MM/yy HH:mm" text into "yyyy-MM-dd HH:mm"; the two-digit year is
		    // expanded by SimpleDateFormat's rule of placing it within 80 years before and 20
		    // after the current time.
		    date = myFormat.format(fromUser.parse(inputDate));
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		// Returns "" when the input cannot be parsed, so callers get an empty string instead of an
		// exception.
		return date;
	}
	
	public boolean isExistPhone(String phone ,DBHelper dbHelper) throws MirerixException{
		try{
			boolean result = false;
			MemoryTable mt = dbHelper.getPhones();
			if(mt != null && mt.rowCount() > 0){
				// Linear scan over the first column of every stored phone row; it returns on the
				// first exact, case-sensitive string match.
				for(int row=0; row<mt.rowCount(); row++){
					String phone_ = mt.fetch(row)[0].toString();
					if(phone_.equals(phone)){
						result = true;
						return result;
					}
				}
			}
			return result;
		}catch(MirerixException e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	public boolean viewTrackingHistory(Context context) throws Exception{
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Reads the default shared preferences, not the "trackerApp" file, and treats a
			// missing setting as true.
			return prefs.getBoolean("trackingHistory",true);
		}catch(Exception e){
			throw new Exception(e.getLocalizedMessage());
		}
	}
		
	public void setNotification(Context context, String ghostName, String title, String message, int icon){
		// Building a notification.
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(ghostName+" "+ title);
		mBuilder.setContentText(message);
		mBuilder.setTicker(ghostName+" "+title);
		mBuilder.setSmallIcon(icon);
		mBuilder.setSound(soundUri);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		
		//Creating a instance for NotificationManager Service
		NotificationManager mNotificationManager = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);
		// All three notification methods post with id 0, so each new notification replaces the one
		// currently shown instead of stacking.
		mNotificationManager.notify(0, mBuilder.build());
	}
	
	public void setInValidTrackerNotification(Context context, String title, String imei, int icon){
		// Building a notification.
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(imei);
		mBuilder.setTicker(title);
		mBuilder.setSmallIcon(icon);
		mBuilder.setSound(soundUri);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
				
		//Creating a instance for NotificationManager Service
		NotificationManager mNotificationManager = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(0, mBuilder.build());
	}
	
	public void setNotification(Context context, String title, String msg, int icon){
		// Building a notification.
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(msg);
		mBuilder.setTicker(title);
		mBuilder.setSmallIcon(icon);
		mBuilder.setSound(soundUri);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		
		//Creating a instance for NotificationManager Service
		NotificationManager mNotificationManager = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(0, mBuilder.build());
	}
	
	public void setEmergencyRing(Context context){
		MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.emergency_alert);
		// Releasing in the completion callback frees the player once the alert has played, because
		// no other reference to it is kept.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mPlayer.start();
	}
	
	public static INI getImeiDb() throws MirerixException {
		try {
			// Loads "imei.db" as a class resource from this class's package and parses it as INI;
			// an IOException while reading is rethrown as MirerixException.
			INI ini = new INI(TrackerLogic.class.getResourceAsStream("imei.db"));
			return ini;
		} catch (IOException e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	public static String hasImei(INI ini, String imei) {
		return ini.hasProperty(imei);
	}

	public static String getProperty(INI ini, String section, String key) {
		return ini.getProperty(section, key);
	}
	
	public boolean isValidIMEI(String imei) throws MirerixException{
		try{
			INI ini = getImeiDb();
			String trackerType = hasImei(ini, imei);
			
			// The IMEI is valid only when the string returned by hasImei equals one of the tracker
			// names from ITracking.TRACKERS.toArray().
			String trackers[] = ITracking.TRACKERS.toArray();
			List<String> list = Arrays.asList(trackers);
			if(list.contains(trackerType)){
				return true;
			}
			return false;
		}catch(MirerixException e){
			throw new MirerixException(e.getLocalizedMessage());		
		}
	}
	
	public  boolean isExistIMEI(String imei, String from) throws MirerixException{
		boolean result = false;
		try{
			DBHelper dbHelper = new DBHelper(context_);
			// The sender's phone is resolved to an entity id first, and only the IMEI in the first
			// row stored for that entity is compared.
			String entityId = dbHelper.getEntityId(from);
			
			MemoryTable mt = new DBHelper(context_).getTrackerIMEI(entityId);
			if(mt != null && mt.rowCount() > 0){
				String imei_ = mt.fetch(0)[0].toString();
				if(imei_.equals(imei)){
					result = true;
				}
			}
			return result;
		}catch(MirerixException e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
    public int getLastNthDigit(long hashcode, int base, int beginIndex) {
        // Returns the beginIndex-th digit from the right; e.g. hashcode 123456, base 10,
        // beginIndex 3 gives 123456 / 100 = 1234.56, then % 10 = 4.56, cast to 4.
        return (int) ((hashcode / Math.pow(base, beginIndex - 1)) % base);
    }

    public String getPinCode(String imei) {

        // Two hash sources: the hash code of the reversed IMEI, and the hash code of the reversed
        // decimal digits of the IMEI's own hash code.
        long reverseHashCode = Math.abs(new StringBuffer(imei).reverse().toString().hashCode());
        long hashCode = Math.abs(imei.hashCode());
        
        String hashCodeReverse = new StringBuffer(Long.toString(hashCode)).reverse().toString();
        long hashCodeHC = Math.abs(hashCodeReverse.hashCode());

        // Digits are taken alternately from the two hashes; the first and fifth both use digit 3
        // of hashCodeHC, so they are always equal.
        String pin1st = Integer.toString(getLastNthDigit(hashCodeHC, 10, 3));
        String pin2nd = Integer.toString(getLastNthDigit(reverseHashCode, 10, 1));
        String pin3rd = Integer.toString(getLastNthDigit(hashCodeHC, 10, 2));
        
        String pin4th = Integer.toString(getLastNthDigit(reverseHashCode, 10, 4));
        String pin5th = Integer.toString(getLastNthDigit(hashCodeHC, 10, 3));
        String pin6th = Integer.toString(getLastNthDigit(reverseHashCode, 10, 2));

        return (pin1st + pin2nd + pin3rd + pin4th + pin5th + pin6th);

    }
	
	public String getOnlinePin(String imei) throws Exception{
		String md5Hash = HashGeneratorUtils.generateMD5(imei);
	    String sha1Hash = HashGeneratorUtils.generateSHA1(imei);
	    String sha256Hash = HashGeneratorUtils.generateSHA256(imei);
	    
	    // Each pair mixes characters from two digests at fixed positions, so the digest strings
	    // must be at least 40 characters (SHA-256), 32 (SHA-1) and 18 (MD5) long, or charAt
	    // throws.
	    String md5HashPin = Character.toString(md5Hash.charAt(9))+Character.toString(sha256Hash.charAt(39));
	    String sha1HashPin = Character.toString(sha256Hash.charAt(15))+Character.toString(sha1Hash.charAt(31));
	    String sha256HashPin = Character.toString(sha1Hash.charAt(13))+Character.toString(md5Hash.charAt(17));
	    
	    String pin = md5HashPin+sha1HashPin+sha256HashPin;
	    // Upper-casing makes the PIN case-insensitive in content but not in comparison:
	    // isVerifiedOnlinePin uses equals, so a lower-case entry does not match.
	    return pin.toUpperCase();
	}
	
	public boolean isVerifiedPin(String pin, String phone) throws MirerixException{
		try{
			DBHelper _dbHelper = new DBHelper(context_);
			// The tracker details looked up by phone must carry an "IMEI" entry; when there are no
			// details the PIN is rejected without computing anything.
			ContentValues cv = _dbHelper.getTrackerDetails(context_, phone);
			if(cv != null){
				String imei = (String) cv.get("IMEI");
				TrackerLogic logic = new TrackerLogic(context_);
				String conPin = logic.getPinCode(imei);
				if(pin.equals(conPin)){
					return true;
				}
			}
			return false;
		}catch(MirerixException e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	public boolean isVerifiedOnlinePin(String pin, String imei) throws Exception{
		try{
			String onlinePin = getOnlinePin(imei);
			// Recomputes the digest-based PIN from the given IMEI and compares it exactly; hashing
			// failures are rethrown as a plain Exception with the same message.
			return pin.equals(onlinePin) ? true : false;
		}catch(Exception e){
			throw new Exception(e.getLocalizedMessage());
		}
	}
	
}
