/*
 * Drives a BT02A GPS tracker over SMS. Command methods build '#'-delimited text commands and send
 * them to the tracker's phone number. parseMessage and handleMessage sort the tracker's text
 * replies by prefix, suffix and contents. Replies are matched to earlier requests through shared
 * preferences: changePassword, makeAdmin and resumePassword store a pending value or tracker ID
 * before sending, and handleMessage reads and clears it when the confirmation arrives. Location
 * replies are checked against known IMEIs, parsed into coordinates and merged as track rows for
 * the sender's entity, after which the online map is refreshed and a notification is posted.
 */
package mirerix.android.location.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

/**
 * 
 * @Tracker(BT02A) communication with phone number. 
 * 
 */
public class TrackingBT02A implements ITracking{
	/* Fields */
	Context context_ = null;
	public static final String DATE_FORMAT2 = "yy-mm-dd hh:mm:ss";
	public static final String DATE_FORMAT = "yy-mm-dd";
	/**
	 * Written as the entity's password when the tracker confirms a reset ("begin ok!") or a
	 * password resume.
	 */
	public static final String DEFAULT_PW = "123456";
	/**
	 * Preference key for the tracker ID whose password change is waiting for the tracker's
	 * confirmation; it is read and cleared in handleMessage.
	 */
	public static final String BT02APWTRACKERID = "BT02APWTRACKERID";
	/**
	 * Written into both coarse coordinate columns of every track row this class stores; the fine
	 * columns hold the parsed fix.
	 */
	private static final double INTEGERMAX = 9999;
	/**
	 * Altitude stored for both fine and coarse altitude, since the parsed replies carry no
	 * altitude.
	 */
	private static final double ALTITUDE = 0.00;
	private static final String ISENTITY = "Y";
	/**
	 * Toast text shown by the operations this tracker cannot perform, deleteAdmin and
	 * formatTracker.
	 */
	private static final String NOTSUPPORT = "BT02A not support this feature";
	
	/**
	 * BT02a New Password request is go to Pref as well
	 */
	public static final String BT02APWRESUMETRACKERID = "BT02APWRESUMETRACKERID";
	/**
	 * Preference key for the new password sent by changePassword, applied to the entity only when
	 * the matching confirmation arrives.
	 */
	public static final String BT02APWPENDING = "BT02APWPENDING";
	public static final String BT02AMAKEADMIN = "";
	public static final String BT02ADELETEADMIN = "";
	/**
	 * The context can only be set here, because init ignores its argument; check() depends on this
	 * value being non-null.
	 */
	public TrackingBT02A(Context context){
		context_ = context;
	}

	@Override
	public void init(Context c) {
	}

	/**
	 * Guard called at the start of most senders and handlers, so they fail with MirerixException
	 * instead of a null context.
	 */
	private void check() throws MirerixException{
		if(context_ == null){
			throw new MirerixException("NOT INITIALIZED!");
		}
	}
	@Override
	public boolean setIpPort(String phoneNo, String password, String ip,
			String port) throws MirerixException {
		return false;
	}

	@Override
	public boolean setApn(String phoneNo, String passWord, String APNMessage)
			throws MirerixException {
		return false;
	}
	
	@Override
	public boolean setOnLineTracking(String phoneNo, String passWord,int interval,
			int value) throws MirerixException {
		return false;
	}

	@Override
	public boolean setResetGPRS(String phoneNo, String passWord, int ResetTime)
			throws MirerixException {
		return false;
	}

	@Override
	public boolean setTimeZone(String phoneNo, String passWord)
			throws MirerixException {
		
		// The command text is fixed apart from the password, and the result is false even after
		// the SMS is sent.
		check();
		SMS sender = new SMS(context_);
		String timeZoneMsg = "#timezone#"+passWord+"#E#6#00#";
		sender.sendSMS(phoneNo, timeZoneMsg);
		return false;
	}
	
	@Override
	public boolean setCentralNumber(String phoneNo, String passWord,String CentralNumber) throws MirerixException {
		return false;
	}

	@Override
	public boolean deleteCentralNumber(String phoneNo, String passWord,String CentralNumber) throws MirerixException {
		return false;
	}
	/**
	 * @Description : Stores the new admin number and sends the admin command to the tracker.
	 */
	@Override
	public boolean makeAdmin(String phoneNo, String passWord,
			String newAdminNumber) throws MirerixException {
		// The admin number is stored before the SMS goes out, so the "admin ok!" branch of
		// handleMessage can name it in its notification.
		check();
		SMS sender = new SMS(context_);
		//Save new admin number to preference
		TrackerLogic tLogic =  new TrackerLogic(context_);
		tLogic.savePreferences(context_, BT02AMAKEADMIN, newAdminNumber);
		// With password "pw" and number "555", the tracker receives "#admin#pw#555#".
		String adminMsg =  "#admin#"+passWord+"#"+newAdminNumber+"#";
		sender.sendSMS(phoneNo, adminMsg);
		return true;
	}

	@Override
	public boolean deleteAdmin(String phoneNo, String passWord,
			String deleteAdminNumber) throws MirerixException {
		// Only shows a toast; no SMS is sent.
		Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
		return false;
	}

	@Override
	public boolean changePassword(String TrackId, String phoneNo,
			String oldPassWord, String newPassWord) throws MirerixException {
		/*
		 * 1. Save to pref BT02APW PENDING
		 * 2. Store tracker id in preferences.
		 * 3. Send password change message to tracker.
		 */
		check();
		SMS sender = new SMS(context_);
		//Save to Prefence, PW PENDING
		TrackerLogic tLogic =  new TrackerLogic(context_);
		// Both the pending password and the tracker ID must be in preferences before the reply
		// arrives. handleMessage applies the password only when the stored ID equals the entity ID
		// of the replying sender.
		tLogic.savePreferences(context_, BT02APWPENDING, newPassWord);
		//Save tracker ID
		tLogic.savePreferences(context_, BT02APWTRACKERID, TrackId);
		// The old password authorises the command and the new one follows, e.g.
		// "#password#old#new#".
		String pwMsg =  "#password#"+oldPassWord+"#"+newPassWord+"#";
		sender.sendSMS(phoneNo, pwMsg);
		// Returns false even though the command was sent; the real outcome arrives later as a
		// reply SMS.
		return false;
	}

	@Override
	public boolean resumePassword(String phoneNo, String TrackId,String password) throws MirerixException{
		/*
		 * Step 1 : save to preference, key is resume and tracker id, message resume
		 * Step 2 : send message
		 * Step 3 : Get MSG resume password OK
		 * Step 4 : Set pwpending to default password in database.
		 * 
		 */
		check();
		// Unlike most commands, this one carries no password.
		String resumeMSG = "#resume#";
		//Save tracker ID to preference
		TrackerLogic tLogic =  new TrackerLogic(context_);
		// The stored ID is what ties the later "resume password ok" reply to this tracker in
		// handleMessage and saveResumePassword.
		tLogic.savePreferences(context_, BT02APWRESUMETRACKERID, TrackId);
		SMS sender = new SMS(context_);
		sender.sendSMS(phoneNo, resumeMSG);
		return false;
	}

	@Override
	public boolean setMovementMode(String phoneNo, String passWord,
			String modeName) throws MirerixException{
		
		check();
		final String MONITOR = "monitor";
		final String TRACKER = "tracker";
		 
		// modeName must be non-null. A value other than "monitor" or "tracker" sends nothing, and
		// the result is false in every case.
		if(modeName.equals(MONITOR))
		{
			SMS sender = new SMS(context_);
			String MonitorMsg =  "#"+MONITOR+"#"+passWord+"#";
			sender.sendSMS(phoneNo, MonitorMsg);	
		}
		else if(modeName.equals(TRACKER))
		{
			SMS sender = new SMS(context_);
			String TrackerMsg =  "#"+TRACKER+"#"+passWord+"#";
			sender.sendSMS(phoneNo, TrackerMsg);	
		}
		return false;
	}

	
	
	/**
	 * @Description : Send SMS to start periodic location messages
	 */
	@Override
	public boolean startLocationPeriodicMessage(String phoneNo, String passWord,
			int interval, int value) throws MirerixException {
		check();
		// The command text is constant, and the result is false after sending.
		String locationMsg =  "#at#30#sum#0#"; //at#30#sum#0
		SMS sender = new SMS(context_);
		sender.sendSMS(phoneNo,locationMsg);
		return false;
	}

	@Override
	public boolean stopLocationPeriodicMessage(String phoneNo,String passWord) throws MirerixException {

		check();
		// Same fixed form as the start command, with "noat" in place of "at".
		String locationMsg =  "#noat#30#sum#0#"; //noat#30#sum#0
		SMS sender = new SMS(context_);
		sender.sendSMS(phoneNo,locationMsg);
		return false;
	}
	/*
	 * Requests a location reply from the tracker.
	 */
	@Override
	public boolean getLocationMessage(String phoneNo, String passWord)throws MirerixException {
		check();
		SMS sender = new SMS(context_);
		// The tracker's answer comes back as a separate SMS, which handleMessage processes; true
		// only means the request was sent.
		String Msg = "#smslink#"+passWord+"#";
		sender.sendSMS(phoneNo, Msg);
		return true;
	}

	/*
	 * Classifies a tracker message; returns null if it is not recognized.
	 */
	@Override
	public ContentValues parseMessage(String message) throws MirerixException {
		// Each recognised reply gives a ContentValues with one key naming the reply kind, holding
		// the trimmed message. An unrecognised reply gives null.
		try {
			check();
			String msg = message.trim();
			ContentValues cv = new ContentValues();
			// The first space-separated token is used for the location test below. split never
			// returns an empty array here, because the first element is kept even when the message
			// is empty.
			String first = getItemFromMsg(msg, "[ ]", 0);
			// Branch order matters. Each test pairs a contains() check with prefix and suffix
			// checks, so, for example, "no admin ok!" skips the admin branch because it does not
			// start with "admin".
			if(msg.contains("begin ok!") && msg.startsWith("begin") && msg.endsWith("ok!")) {
				cv.put("resetTracker", msg);
			}
			else if(msg.contains("admin ok!") && msg.startsWith("admin") && msg.endsWith("ok!")) {
				cv.put("makeAdmin", msg);
			}
			else if(msg.contains("no admin ok") && msg.startsWith("no") & msg.endsWith("ok!")) {
				cv.put("makeAdmin", msg);
			}
			else if(msg.contains("change password ok") && msg.startsWith("change") && msg.endsWith("ok")) {
				cv.put("changePassword", msg);
			}
			else if(msg.contains("resume password ok") && msg.startsWith("resume")) {
				cv.put("resumePassword", msg);
			}
			else if(first != null && first.contains("maps.google.com") && (first.contains("=N") || first.contains("=S"))) {
				String imei = getIMEI(msg);
				if(imei != null && new TrackerLogic(context_).isValidIMEI(imei)) {
					cv.put("maps.google.com", msg);
				} else {
					cv = null;
				}
			}
			else if(msg.contains("stop oil ok!") && msg.startsWith("stop") && msg.endsWith("ok!")) {
				cv.put("stopoil", msg);
			}
			else if(msg.contains("supply oil ok!") && msg.startsWith("supply") && msg.endsWith("ok!")) {
				cv.put("supplyoil", msg);
			}
			else if(msg.contains("ACC ON OK") && msg.startsWith("ACC") && msg.endsWith("OK")) {
				cv.put("accon", msg);
			}
			else if(msg.contains("ACC OFF OK") && msg.startsWith("ACC") && msg.endsWith("OK")) {
				cv.put("accoff", msg);
			}
			else if(msg.contains("cut power alert!") && msg.startsWith("cut") && msg.endsWith("alert!")) {
				cv.put("cutpower", msg);
			}
			else if(msg.contains("!!!IMEI:") && msg.startsWith("ACC")) {
				cv.put("acc", msg);
			}
			else if(msg.contains("monitor ok!!") && msg.startsWith("monitor") && msg.endsWith("ok!!")) {
				cv.put("move", msg);
			}
			else if(msg.contains("tracker ok!") && msg.startsWith("tracker") && msg.endsWith("ok!")) {
				cv.put("track", msg);
			}
			else {
				cv = null;
			}
			// Only MirerixException is caught and rethrown here. A null message or any runtime
			// failure propagates unchanged.
			return cv;
		} catch (MirerixException e) {
			// Re-wrapping keeps only the message text of the original exception.
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	@Override
	public boolean setRelay(String phoneNo, String passWord,boolean cutOff,int RelayIndex) throws MirerixException {
		
		/*
		 * RelayIndex == 1 means Supply Oil.
		 * RelayIndex == 2 means Stop Oil.
		 * RelayIndex == 3 means ACC On.
		 * RelayIndex == 4 means ACC Off.
		 */
		check();
		// The phone number and password are placed on this intent, but the commands below are sent
		// directly by SMS.
		Intent tracelayIntent = new Intent(context_, TrackerRelayActivity.class);
		tracelayIntent.putExtra("PHONE_NUMBER", phoneNo);
		tracelayIntent.putExtra("PASSWORD", passWord);
		// Any index outside 1–4 sends nothing and still returns false.
		if(RelayIndex == 1){
			//Supply Oil
			//Direct Message invoke
			SMS sender = new SMS(context_);
			String Msg = "#supplyoil#"+passWord+"#";
			sender.sendSMS(phoneNo, Msg);
		}
		else if(RelayIndex == 2){
			//Stop Oil
			SMS sender = new SMS(context_);
			String Msg = "#stopoil#"+passWord+"#";
			sender.sendSMS(phoneNo, Msg);
		}
		else if(RelayIndex == 3){
			//ACC ON
			SMS sender = new SMS(context_);
			// The ACC commands carry no password, unlike the oil commands.
			String Msg = "#ACC#ON#";
			sender.sendSMS(phoneNo, Msg);
		}
		else if(RelayIndex == 4){
			//ACC OFF
			SMS sender = new SMS(context_);
			String Msg = "#ACC#OFF#";
			sender.sendSMS(phoneNo, Msg);
		}
		
		return false;
	}

	@Override
	public boolean setAlarm(String phoneNo, String passWord, boolean on,
			int alarmIndex) throws MirerixException {
		// Only checks initialisation; no command is sent.
		check();
		return false;
	}

	/**
	 * Returns the current time as a mirerix Date, rethrowing any failure with only its message.
	 */
	public Date getFormatedate() throws Exception {
		try {
			return new Date();
		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}
	}

	/**
	 * Sends the reset command to the tracker.
	 * @phone 
	 * @password 
	 */
	@Override
	public boolean resetTracker(String phone, String password)
			throws MirerixException {
		// The "begin ok!" reply makes handleMessage reset the stored password to DEFAULT_PW.
		check();
		SMS sender = new SMS(context_);
		String restartMsg = "#begin#"+password+"#";
		sender.sendSMS(phone, restartMsg);
		return true;
	}

	@Override
	public double getMilage(String phoneNo,String passWord) throws MirerixException{
		
		// No mileage is queried; after the context check the result is always 0.
		check();
		return 0;
	}

	@Override
	public boolean setGeofenceRect(double Latitude1, double Longitude1,
			double Latitude2, double Longitude2) throws MirerixException{
		
		// Rectangular and circular geofences are not sent to this tracker; the result is false
		// after the context check.
		check();
		return false;
	}

	@Override
	public boolean setGeofenceCircle(double CenterLatitude,
			double CenterLongitude, double RadiusInMiles)
			throws MirerixException{
		
		check();
		return false;
	}

	/**
	 * Scans the space-separated tokens for one containing "IMEI" and drops its first five
	 * characters, so "IMEI:X" gives "X". A later matching token overwrites an earlier one. The
	 * result is null when none matches. A matching token shorter than five characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getIMEI(String message) {
		String _imei = "IMEI";
		String delims0 = "[ ]";
		String tokens0[] = message.split(delims0);
		String imei =null;
		for(int i=0;i<tokens0.length;i++)
		{
			String first_ = tokens0[i].toString();
			if(first_.contains(_imei))
			{
				imei = first_.substring(5);
			}
		}
		return imei;
	} 
	/*
	 * Saves the location if the message's IMEI belongs to a known tracker.
	 */
	@Override
	public boolean saveCurrentLocation(String from,String message) throws MirerixException {
		try {
			// True only when the fix was handed to saveLocation. A missing IMEI, an unknown IMEI
			// or an IMEI not registered to this sender returns false.
			boolean check = false;
			String imei = getIMEI(message);
			if (imei != null) {
				// Unknown IMEIs and IMEIs not tied to the sender each get their own error
				// notification, so the user can tell the two cases apart.
				if (!new TrackerLogic(context_).isValidIMEI(imei)) {
					// Out of valid Tracker!
					String Error = context_.getString(R.string.tracker_error_notification_11);
					new TrackerLogic(context_).setInValidTrackerNotification(context_, Error, imei,R.drawable.ic_tracker);
				} else if (!new TrackerLogic(context_).isExistIMEI(imei, from)) {
					// IMEI not registered for this sender
					String Error = context_.getString(R.string.tracker_error_notification_12);
					new TrackerLogic(context_).setInValidTrackerNotification(context_, Error, imei,R.drawable.ic_tracker);
				} else if (new TrackerLogic(context_).isValidIMEI(imei)&& new TrackerLogic(context_).isExistIMEI(imei, from)) {
					this.saveLocation(from, message);
					check = true;
				}
			}
			return check;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	
	/**
	 * Parses a location reply, stores it as a track row for the sender's entity, refreshes the
	 * online map and notifies. Any failure is rethrown as MirerixException.
	 */
	private void saveLocation(String from,String message) throws MirerixException {

		try {
			// Read once here and passed to OnlineRefresh, which uses it to decide whether to show
			// full history.
			boolean fullQualTrace = new TrackerLogic(context_).viewTrackingHistory(context_);
			float speed = 0;
			// The stamp is the phone's current time when the SMS is processed, not a time taken
			// from the message.
			String date = new Date().toString();
			DBHelper dbhelper = new DBHelper(context_);
			// Maps the sender's phone number to an entity ID. A null result means the fix is
			// parsed but not stored.
			String entityid = dbhelper.getEntityId(from);

			String Latitude = null;
			
			String delims0 = "[ ]";
			String tokens0[] = message.split(delims0);
			String first = tokens0[0].toString();
			if (first != null && first.contains("maps.google.com")&& (first.contains("=N") || first.contains("=S"))) {

				String delims1 = "[=]";
				// Needs an '=' in the first token and a ',' after it; otherwise the indexes below
				// fail and the error is rethrown as MirerixException.
				String tokens1[] = first.split(delims1);

				// The first token is split at '=' and then at ','. The leading hemisphere letter
				// becomes the sign: "…=N22.5,E114.0" gives Latitude "22.5" and Longitude "114.0",
				// "…=S22.5,W114.0" gives "-22.5" and "-114.0". The values are stored as text.
				Latitude = tokens1[1].substring(0);
				String delims2 = "[,]";
				String tokens2[] = Latitude.split(delims2);
				Latitude = (tokens2[0].startsWith("S") ? "-" : "") + tokens2[0].substring(1);
				String Longitude = (tokens2[1].startsWith("W") ? "-" : "") + tokens2[1].substring(1);

				double lat_ = Double.parseDouble(Latitude);
				double lon_ = Double.parseDouble(Longitude);
				// The speed must be the third space-separated token. A message with fewer tokens
				// fails here and surfaces as MirerixException.
				String second = tokens0[2].toString();
				String trackerName = "";
				// Get tracker Name from tracker id.
				MemoryTable mt = new DBHelper(context_).getEachTrackerDetails(entityid);
				if(null != mt && mt.rowCount() != 0){
					trackerName = mt.fetch(0)[0].toString();
				}
				// A 0,0 fix gives an "out of GPS" notification instead of a stored row.
				if (lat_ == 0 && lon_ == 0) {
					String msg = context_.getResources().getString(R.string.tracker_error_notification_locatoin_outoff_gps);
					new TrackerLogic(context_).setNotification(context_, trackerName, msg,R.drawable.ic_tracker);
				}

				// A fix is saved unless both coordinates are zero, and only when the sender maps to
				// a known entity.
				if (!(lat_ == 0 && lon_ == 0) && entityid != null) {
					// "Speed:12.5" gives 12.5. A third token without this prefix leaves speed at
					// 0.
					if (second.startsWith("Speed:")) {
						String speed_String = second.substring(6);
						speed = Float.parseFloat(speed_String);
					}

					ContentValues cvalues = new ContentValues();
					cvalues.put(ITrack.Columns.UserId.name(), entityid);
					cvalues.put(ITrack.Columns.TrackStamp.name(), date);

					cvalues.put(ITrack.Columns.FineLatitude.name(), Latitude);
					cvalues.put(ITrack.Columns.FineLongitude.name(), Longitude);
					cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);

					cvalues.put(ITrack.Columns.CoarseLatitude.name(),INTEGERMAX);
					cvalues.put(ITrack.Columns.CoarseLongitude.name(),INTEGERMAX);
					cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);

					cvalues.put(ITrack.Columns.Speed.name(), speed);
					cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);
					SqliteTrack sqliteTrack = new SqliteTrack(context_);
					// filterValues keeps only the keys that are real columns of the track table,
					// and merge stores the row under the entity ID.
					sqliteTrack.merge(entityid,QuickUtil.filterValues(cvalues,sqliteTrack.getColumnNames()));
					
					// Refresh Direct Following PhoneNumber
					OnlineRefresh showOnline = new OnlineRefresh(context_,IGhostTab.OnLineMap);
					// The map refresh and the tracking notification run only after a row is saved.
					showOnline.showLocation(context_, trackerName, from,entityid,fullQualTrace);
					
					// Notify tracking update
					String nmsg = context_.getResources().getString(R.string.tracker_bt02a_tracking);
					new TrackerLogic(context_).setNotification(context_, trackerName, nmsg,R.drawable.ic_tracker);
					
				}

			}
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}

	}
	/**  @desc : Handles a reply message from the tracker.
	 **/
	@Override
	public boolean handleMessage(String from, String message) throws MirerixException {
		// Runs before the try block, so an uninitialised context surfaces as the original
		// MirerixException, not a re-wrapped one.
		check();

		try {
			message = message.trim();
			boolean check = false;
			// Each branch returns true when it acted. Replies that match no branch, or whose
			// conditions inside a branch fail, return false.
			boolean fullHistory = new TrackerLogic(context_).viewTrackingHistory(context_);
			String delims0 = "[ ]";
			String tokens0[] = message.split(delims0);
			String first = tokens0[0].toString();
			final String NO = "no";
			// Look up tracker name
			DBHelper dbhelper = new DBHelper(context_);
			// The entity ID looked up from the sender's number is the key for password updates and
			// track rows below. The reset and change-password branches do nothing when it is null.
			String trackerId = dbhelper.getEntityId(from);
			String trackerName = "";
			MemoryTable mt = dbhelper.getEachTrackerDetails(trackerId);
			if(null != mt && mt.rowCount() != 0){
				trackerName = mt.fetch(0)[0].toString();
			}
			// Reset confirmed: password goes back to default
			if(message.contains("begin ok!") && message.startsWith("begin") && message.endsWith("ok!"))
			{
				if(null != trackerId){
					ContentValues cValues = new ContentValues();
					cValues.put(IEntity.Columns.EntityId.name(), trackerId);
					cValues.put(IEntity.Columns.Password.name(),DEFAULT_PW);
					SqliteEntity sqliteEntity = new SqliteEntity(context_);
					sqliteEntity.merge(trackerId, cValues);
					new TrackerLogic(context_).setNotification(context_, trackerName, "Reset successful",R.drawable.ic_tracker);
					check = true;
				}
			} 
			
			else if(message.contains("admin ok!") && message.startsWith("admin") && message.endsWith("ok!"))
			{
				//Read admin from preference and clear it
				TrackerLogic tLogic =  new TrackerLogic(context_);
				// Reads the number stored by makeAdmin, which may be null if nothing was stored;
				// the notification then shows "null". The key is cleared afterwards.
				String newAdminphone = tLogic.getPreferences(context_, BT02AMAKEADMIN, null); 
				new TrackerLogic(context_).setNotification(context_, trackerName, newAdminphone+" Authorization ok",R.drawable.ic_tracker);
				tLogic.clearPreferences(BT02AMAKEADMIN, context_);
				check = true;
			}
			else if(message.contains("no admin ok!") && message.startsWith(NO) & message.endsWith("ok!"))
			{
				//Read admin from preference and clear it
				TrackerLogic tLogic =  new TrackerLogic(context_);
				String deleteAdminphone = tLogic.getPreferences(context_, BT02ADELETEADMIN, null); 
				new TrackerLogic(context_).setNotification(context_, trackerName, deleteAdminphone+" authorization cancle",R.drawable.ic_tracker);
				tLogic.clearPreferences(BT02ADELETEADMIN, context_);
				check = true;
			}
						
			else if (message.contains("change password ok") && message.startsWith("change")&& message.endsWith("ok")) {
				//Need to save new password
				TrackerLogic tLogic =  new TrackerLogic(context_);
				String pw = tLogic.getPreferences(context_, BT02APWPENDING, null);
				String id = tLogic.getPreferences(context_, BT02APWTRACKERID, null);
				// The pending password is applied only to the tracker that requested it. A reply
				// from any other sender leaves the preferences in place and returns false.
				if(null != pw && null != id && id.equals(trackerId)){
					ContentValues cv = new ContentValues();
					cv.put(IEntity.Columns.EntityId.name(), id);
					cv.put(IEntity.Columns.Password.name(), pw);
					SqliteEntity sqliteEntity = new SqliteEntity(context_);
					sqliteEntity.merge(id, cv);
					//Clear Preference saved Data
					tLogic.clearPreferences(BT02APWPENDING, context_);
					tLogic.clearPreferences(BT02APWTRACKERID, context_);
					
					//Update Display Password based on Tracker id Here.
					FragmentTrackerList trackerList = (FragmentTrackerList) ((PagerTabActivity) context_).getFragment(IGhostTab.Trackers.getPosition());
					// The context must be a PagerTabActivity whose tracker tab holds a
					// FragmentTrackerList. Otherwise the cast fails and surfaces as
					// MirerixException.
					trackerList.showTrackerList();
					new TrackerLogic(context_).setNotification(context_, trackerName, "password successfully changed",R.drawable.ic_tracker);
					 check = true;
				}
			}
			else if (message.contains("resume password ok") && message.startsWith("resume")) {
				//Get tracker id and reset password as default password.
				TrackerLogic tLogic =  new TrackerLogic(context_);
				String resumeId = tLogic.getPreferences(context_, BT02APWRESUMETRACKERID, null);
				// The resume applies only when the replying sender's entity ID matches the ID
				// stored by resumePassword.
				if(null != resumeId && resumeId.equals(trackerId)){
					check = saveResumePassword(message,trackerName);
				}
			}
			else if (first != null && first.contains("maps.google.com")&& (first.contains("=N") || first.contains("=S"))) 
			{
				// The result is true as soon as this branch matches, even when saveCurrentLocation
				// rejects the IMEI and stores nothing.
				this.saveCurrentLocation(from, message);
				check = true;
			}

			
			else if (message.contains("stop oil ok!") && message.startsWith("stop")&& message.endsWith("ok!")) {
				
				new TrackerLogic(context_).setNotification(context_, trackerName, "Stop Oil Ok",R.drawable.ic_tracker);
				// Stop-oil, cut-power and ACC alerts also sound the emergency ring; the other
				// confirmations only notify.
				new TrackerLogic(context_).setEmergencyRing(context_);
				check = true;
			}
			else if (message.contains("supply oil ok!") && message.startsWith("supply oil ok")&& message.endsWith("ok!")) {
				
				new TrackerLogic(context_).setNotification(context_, trackerName, "Supply Oil Ok",R.drawable.ic_tracker);
				check = true;
			}
			else if (message.contains("ACC ON OK") && message.startsWith("ACC ON OK")&& message.endsWith("OK")) {
				
				new TrackerLogic(context_).setNotification(context_, trackerName, "ACC ON OK",R.drawable.ic_tracker);
				check = true;
			}
			else if (message.contains("ACC OFF OK") && message.startsWith("ACC OFF OK")&& message.endsWith("OK")) {
				
				new TrackerLogic(context_).setNotification(context_, trackerName, "ACC OFF OK",R.drawable.ic_tracker);
				check = true;
			}
			else if (message.contains("cut power alert!") && message.startsWith("cut")&& message.endsWith("alert!")) {
				String PREFIMEI = "imei:";
				int PREFIMEILENGTH = PREFIMEI.length();
				// Takes the text between the first and second '!' and reads the 15 characters
				// after its five-character "imei:" prefix. A shorter segment throws and is
				// rethrown as MirerixException.
				String imei = getItemFromMsg(message, "[!]", 1).substring(PREFIMEILENGTH,PREFIMEILENGTH+15);
				String temp = getItemFromMsg(message, "[!]", 1);
				String latlon = getItemFromMsg(temp, "[ ]", 2);
				// A row is stored only when the third space-separated item ends in "E" and the
				// IMEI is known and registered to this sender. With "a,b,c,E", the latitude is "a"
				// and the longitude is "c".
				if (latlon.endsWith("E") &&new TrackerLogic(context_).isValidIMEI(imei) && new TrackerLogic(context_).isExistIMEI(imei, from)) {
					//It only invoke due to gps received.
					String lat = getItemFromMsg(latlon, ",", 0);
					String lon = getItemFromMsg(latlon, ",", 2);
					ContentValues cvalues = new ContentValues();
					cvalues.put(ITrack.Columns.UserId.name(), trackerId);
					cvalues.put(ITrack.Columns.TrackStamp.name(), new Date().toString());

					cvalues.put(ITrack.Columns.FineLatitude.name(), lat);
					cvalues.put(ITrack.Columns.FineLongitude.name(), lon);
					cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);

					cvalues.put(ITrack.Columns.CoarseLatitude.name(),INTEGERMAX);
					cvalues.put(ITrack.Columns.CoarseLongitude.name(),INTEGERMAX);
					cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);

					cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);
					SqliteTrack sqliteTrack = new SqliteTrack(context_);
					sqliteTrack.merge(trackerId,QuickUtil.filterValues(cvalues,sqliteTrack.getColumnNames()));
					// Add to navigation
					OnlineRefresh showOnline = new OnlineRefresh(context_,IGhostTab.OnLineMap);
					showOnline.showLocation(context_, trackerName, from,trackerId,fullHistory);
					
				}
				// The notification and ring fire whether or not a location was stored.
				new TrackerLogic(context_).setNotification(context_, trackerName, "Cut Power",R.drawable.ic_tracker);
				new TrackerLogic(context_).setEmergencyRing(context_);
				check = true;
			}
			else if (message.contains("!!!IMEI:") && message.startsWith("ACC")) {
				String str = message;
				// The IMEI is the 15 characters right after the first ':' in the message.
				String imei = str.substring(str.indexOf(":")+1, str.indexOf(":")+16);
				if(new TrackerLogic(context_).isValidIMEI(imei) && new TrackerLogic(context_).isExistIMEI(imei, from)){
					if(str.contains("N") && str.contains(",E")){
						// From the first "N" onward, the first comma field minus its "N" is the
						// latitude and the second minus its "E" is the longitude, e.g.
						// "N22.5,E114.0" gives "22.5" and "114.0". Southern or western fixes are
						// not stored.
						String set = str.substring(str.indexOf("N"));
						String lat = getItemFromMsg(set, ",", 0).substring(getItemFromMsg(set, ",", 0).indexOf("N")+1);
						String lon = getItemFromMsg(set, ",", 1).substring(getItemFromMsg(set, ",", 1).indexOf("E")+1);
						ContentValues cvalues = new ContentValues();
						cvalues.put(ITrack.Columns.UserId.name(), trackerId);
						cvalues.put(ITrack.Columns.TrackStamp.name(), new Date().toString());

						cvalues.put(ITrack.Columns.FineLatitude.name(), lat);
						cvalues.put(ITrack.Columns.FineLongitude.name(), lon);
						cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);

						cvalues.put(ITrack.Columns.CoarseLatitude.name(),INTEGERMAX);
						cvalues.put(ITrack.Columns.CoarseLongitude.name(),INTEGERMAX);
						cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);

						cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);
						SqliteTrack sqliteTrack = new SqliteTrack(context_);
						sqliteTrack.merge(trackerId,QuickUtil.filterValues(cvalues,sqliteTrack.getColumnNames()));
						// Add to navigation
						OnlineRefresh showOnline = new OnlineRefresh(context_,IGhostTab.OnLineMap);
						showOnline.showLocation(context_, trackerName, from,trackerId,fullHistory);
					}
					new TrackerLogic(context_).setNotification(context_, trackerName, "Acc",R.drawable.ic_tracker);
					new TrackerLogic(context_).setEmergencyRing(context_);
					// Returns true only for a known IMEI; otherwise the branch falls through and
					// the method returns false.
					return check = true;
				}
				
			}
			else if (message.contains("monitor ok!!") && message.startsWith("monitor")&& message.endsWith("ok!!")) {
				
				new TrackerLogic(context_).setNotification(context_, trackerName, "voice surveillance mode ok",R.drawable.ic_tracker);
				check = true;
			}
			else if (message.contains("tracker ok!") && message.startsWith("tracker")&& message.endsWith("ok!")) {
				
				new TrackerLogic(context_).setNotification(context_, trackerName, "track mode ok",R.drawable.ic_tracker);
				check = true;
			}

			// Any exception in the handlers, including bad indexes while parsing, is rethrown as
			// MirerixException carrying only its message.
			return check;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}

	}
	
	public boolean saveResumePassword(String Msg,String trackerName) throws MirerixException{
		/**
		 *  If ok, password will reset as default password "123456" of particular tracker id saved.
		 */
		try{
			ContentValues cv = new ContentValues();
			TrackerLogic tLogic =  new TrackerLogic(context_);
			// Depends on the ID stored by resumePassword; with no stored ID nothing is written,
			// but the result is still true.
			String id = tLogic.getPreferences(context_, BT02APWRESUMETRACKERID, null);
			if(null!=id){
				cv.put(IEntity.Columns.EntityId.name(), id);
				// The stored password goes back to DEFAULT_PW without any value taken from the
				// reply text.
				cv.put(IEntity.Columns.Password.name(), DEFAULT_PW);
				SqliteEntity sqliteEntity = new SqliteEntity(context_);
				sqliteEntity.merge(id, cv);
				new TrackerLogic(context_).setNotification(context_, trackerName, "Reset successful",R.drawable.ic_tracker);
			}
			return true;
		}
		catch(Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	@Override
	public boolean setGeofence(String phone, String password, boolean on,double radious) throws MirerixException {
		
		if (on) {
			//Set On
			String GeofenceMsg = "#stockade#"+password+"#"+radious+"#";
			SMS sender = new SMS(context_);
			sender.sendSMS(phone, GeofenceMsg);
		} else {
			//Set Off
			String GeofenceMsg = "#nostockade#"+password+"#";
			SMS sender = new SMS(context_);
			sender.sendSMS(phone, GeofenceMsg);
		}
		
		return false;
	}

	/**
	 * delimits is a regular expression, and trailing empty tokens are dropped by split. For "a b
	 * c" with "[ ]", row 1 is "b". A row past the last token throws
	 * ArrayIndexOutOfBoundsException, which callers turn into MirerixException.
	 */
	public static String getItemFromMsg(String inMsg, String delimits,int rowNo) {
		String tokens0[] = inMsg.split(delimits);
		return tokens0[rowNo].toString();
	}

	@Override
	public boolean formatTracker(String phone, String password) throws MirerixException {
		// Like deleteAdmin, this only shows a toast; no command is sent.
		Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_SHORT).show();
		return false;
	}
	
}
