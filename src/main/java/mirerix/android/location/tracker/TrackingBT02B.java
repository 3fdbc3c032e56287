/*
 * Drives a tracker that is controlled by SMS. Outgoing commands are built as text and sent through
 * SMS, and incoming replies are sorted and acted on. parseMessage only labels a reply by putting
 * it in a ContentValues under a key that names its kind. handleMessage repeats similar text tests
 * and does the work: it updates the stored password through SqliteEntity, writes positions through
 * SqliteTrack, refreshes the online map and posts notifications. Some commands store pending
 * values in shared preferences through TrackerLogic, so the command must be sent before its
 * confirmation reply is handled.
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
 * Implements ITracking around a single Context and keeps no other instance state, so each call
 * builds its own SMS, TrackerLogic and DBHelper helpers.
 */
public class TrackingBT02B implements ITracking {
	/**
	 * Set only by the constructor, because init leaves it unchanged; a null passed to the
	 * constructor stays null, and check then throws.
	 */
	Context context_ = null;

	public TrackingBT02B(Context context) {
		this.context_ = context;
	}

	/**
	 * Written as both coarse latitude and coarse longitude in each track row that this class
	 * stores.
	 */
	private static final double INTEGERMAX = 9999.00;
	/**
	 * Text of the toast shown by resumePassword and formatTracker.
	 */
	private static final String NOTSUPPORT = "BT02B not support this feature";
	/**
	 * Put in the IsEntity column of each track row that this class writes.
	 */
	private static final String ISENTITY = "Y";
	/**
	 * Used for both fine altitude and coarse altitude in stored track rows.
	 */
	private static final double ALTITUDE = 0;
	public static final String BT02BMAKEADMIN = "";
	public static final String BT02BDELETEADMIN = "";
	/**
	 * Preference key for the new password that changePassword leaves pending until handleMessage
	 * sees the PASSWORD confirmation.
	 */
	public static final String BT02BPWPENDING = "BT02BPWPENDING";
	/**
	 * Preference key for the tracker id that the pending password belongs to; the confirmation is
	 * applied only when it equals the sender's entity id.
	 */
	public static final String BT02BPWTRACKERID = "BT02BPWTRACKERID";
	/**
	 * Preference key that handleMessage and saveResumePassword read to find which entity a resume
	 * confirmation applies to.
	 */
	public static final String BT02BPWRESUMETRACKERID = "BT02BPWRESUMETRACKERID";
	/**
	 * Password written to the entity row when a BEGIN reset confirmation or a resume confirmation
	 * is handled.
	 */
	public static final String DEFAULT_PW = "123456";
	public static final String DATE_FORMAT = "yy-mm-dd";
	public static final String DATE_FORMAT2 = "yy-mm-dd hh:mm:ss";

	/**
	 * Throws MirerixException when context_ is null. deleteAdmin, setGeofence, the central number
	 * setters and the network setters do not call it.
	 */
	private void check() throws MirerixException {
		if (context_ == null) {
			throw new MirerixException("NOT INITIALIZED!");
		}
	}

	/**
	 * Saves newAdminPhone in preferences before sending, so the ADMIN confirmation in
	 * handleMessage can name the phone in its notification and then clear the key. The command is
	 * "admin" and the password, then a space and the new phone.
	 */
	@Override
	public boolean makeAdmin(String phone, String password, String newAdminPhone) throws MirerixException {
		check();
		SMS sms = new SMS(context_);
		TrackerLogic tLogic = new TrackerLogic(context_);
		// save to shared preferences for later use
		tLogic.savePreferences(context_, BT02BMAKEADMIN, newAdminPhone);
		// send sms
		String msg = "admin" + password + " " + newAdminPhone;
		sms.sendSMS(phone, msg);
		return true;
	}

	/**
	 * Follows the same pattern as makeAdmin: the phone is saved for the NOADMIN confirmation and
	 * then the command is sent. It returns false even though the SMS was sent, and it does not
	 * call check.
	 */
	@Override
	public boolean deleteAdmin(String phone, String password, String adminPhone) throws MirerixException {
		SMS sms = new SMS(context_);
		TrackerLogic tLogic = new TrackerLogic(context_);
		tLogic.savePreferences(context_, BT02BDELETEADMIN, adminPhone);
		// send sms
		String msg = "noadmin" + password + " " + adminPhone;
		sms.sendSMS(phone, msg);
		return false;
	}

	/**
	 * Stores newPass and trackerId in preferences, then sends the command. The local password does
	 * not change here; it changes only when handleMessage gets the PASSWORD confirmation from a
	 * sender whose entity id equals the saved id. Returns false after sending.
	 */
	@Override
	public boolean changePassword(String trackerId, String phoneNo, String oldPass, String newPass) throws MirerixException {
		check();
		SMS sms = new SMS(context_);
		TrackerLogic tLogic = new TrackerLogic(context_);
		// save pending data
		tLogic.savePreferences(context_, BT02BPWPENDING, newPass);
		tLogic.savePreferences(context_, BT02BPWTRACKERID, trackerId);

		String msg = "password" + oldPass + " " + newPass;
		sms.sendSMS(phoneNo, msg);
		return false;
	}

	/**
	 * Sends smslink followed by the password, and returns true once the send call returns.
	 */
	@Override
	public boolean getLocationMessage(String phoneNo, String password) throws MirerixException {
		check();
		SMS sms = new SMS(context_);
		String msg = "smslink" + password;
		sms.sendSMS(phoneNo, msg);
		return true;
	}

	/**
	 * Labels a reply and acts on nothing except IMEI lookups. The trimmed message is put under one
	 * key naming its kind, or null is returned when nothing matches or a location or fence reply
	 * fails its IMEI test. Tests run in order, and the first match wins.
	 */
	@Override
	public ContentValues parseMessage(String message) throws MirerixException {
		try {
			check();
			message = message.trim();
			ContentValues cv = new ContentValues();
			// Takes the first line of the trimmed message. Splitting always yields at least one
			// element, so index 0 exists even when there is no newline.
			String first = getItemFromMsg(message, "[\\n]", 0);

			// Each config reply must both start and end with fixed text, so a message that only
			// quotes the phrase is not taken.
			if (message.contains("BEGIN,CONFIG OK") && message.startsWith("BEGIN,") && message.endsWith("OK")) {
				// reset tracker
				cv.put("resetTracker", message);
			} else if (message.contains("ADMIN,CONFIG OK") && message.startsWith("ADMIN,") && message.endsWith("OK")) {
				cv.put("makeAdmin", message);
			} else if (message.contains("NOADMIN,CONFIG OK") && message.startsWith("NOADMIN,") & message.endsWith("OK")) {
				// NOADMIN replies go under the same makeAdmin key as ADMIN replies. The ADMIN test
				// above cannot catch them because it requires the "ADMIN," prefix.
				cv.put("makeAdmin", message);
			} else if (message.contains("PASSWORD,CONFIG OK") && message.startsWith("PASSWORD") && message.endsWith("OK")) {
				cv.put("changePassword", message);
			} else if (message.contains("resume password ok") && message.startsWith("resume")) {
				cv.put("resumePassword", message);
			} else if (first != null && first.contains("maps.google.com") && (first.contains("=N") || first.contains("=S"))) {
				// get location message
				String imei = getIMEI(message);
				if (imei != null) {
					imei = imei.trim();
				}

				if (imei != null && new TrackerLogic(context_).isValidIMEI(imei)) {
					cv.put("maps.google.com", message);
				} else {
					cv = null;
				}
			} else if (message.contains("DY CONFIG OK") && message.startsWith("DY") && message.endsWith("OK")) {
				// stop oil message
				cv.put("stopoil", message);
			} else if (message.contains("TY,CONFIG OK") && message.startsWith("TY") && message.endsWith("OK")) {
				// supply oil message
				cv.put("supplyoil", message);
			} else if (message.contains("ACC ON OK") && message.startsWith("ACC") && message.endsWith("OK")) {
				// car acc on message
				cv.put("accon", message);
			} else if (message.contains("cut power alert!") && message.startsWith("cut") && message.endsWith("alert!")) {
				// cut power message
				cv.put("cutpower", message);
			} else if (message.contains("Acc ON!!!")) {
				// car on message
				cv.put("acc", message);
			} else if (message.contains("CENTERNUM,CONFIG") && message.startsWith("CENTERNUM") && message.endsWith("OK")) {
				cv.put("centernum", message);
			} else {
				// The first 15 characters are taken as the IMEI, and a shorter message throws
				// StringIndexOutOfBoundsException, which the catch below does not wrap. With an
				// accepted IMEI the method returns at once. Otherwise the geo entry stays and the
				// config tests below still run, so the result keeps geo only together with one of
				// those keys, and is null without one.
				if (message.contains("stockade") && message.endsWith("ok")) {
					String imei = message.substring(0, 15);
					// Fence
					cv.put("geo", message);
					if (new TrackerLogic(context_).isValidIMEI(imei)) {
						return cv;
					}
				}
				if (message.contains("alarm!") && message.contains("Fence")) {
					String imei = message.substring(0, 15);
					cv.put("geo", message);
					if (new TrackerLogic(context_).isValidIMEI(imei)) {
						return cv;
					}
				}
				// These config replies match on contains alone; handleMessage also checks their
				// prefix and suffix.
				if (message.contains("ADMINIP,CONFIG OK")) {
					cv.put("adminip", message);
				} else if (message.contains("APN,CONFIG OK")) {
					cv.put("apn", message);
				} else if (message.contains("ITV,CONFIG OK")) {
					cv.put("itv", message);
				} else if (message.contains("GPRS,CONFIG OK")) {
					cv.put("gprs", message);
				} else {
					cv = null;
				}
			}
			return cv;
		} catch (MirerixException e) {
			// Only the message text goes into the new exception.
			throw new MirerixException(e.getLocalizedMessage());
		}

	}

	/**
	 * Not supported for this device: after check the call returns false and sends nothing.
	 */
	@Override
	public boolean setMovementMode(String phoneNo, String password, String mode) throws MirerixException {
		check();
		return false;
	}

	/**
	 * Not supported: returns false after check, and nothing is sent.
	 */
	@Override
	public boolean setGeofenceRect(double lat1, double long1, double lat2, double long2) throws MirerixException {
		check();
		return false;
	}

	/**
	 * Not supported: returns false after check, and nothing is sent.
	 */
	@Override
	public boolean setGeofenceCircle(double centerLat, double centerLong, double radius) throws MirerixException {
		check();
		return false;

	}

	/**
	 * Not supported: returns 0 after check.
	 */
	@Override
	public double getMilage(String phoneNo, String password) throws MirerixException {
		check();
		return 0;
	}

	/**
	 * Maps relayIndex to a command written right after the password: 1 sends TY, 2 sends DY, 3 and
	 * 4 send ACC ending " 1" or " 0", and 5 and 6 send extpower ending " 1" or " 0". Any other
	 * index sends nothing. The on flag does not choose between the paired indexes. Always returns
	 * false.
	 */
	@Override
	public boolean setRelay(String phoneNo, String password, boolean on, int relayIndex) throws MirerixException {
		check();
		Intent intent = new Intent(context_, TrackerRelayActivity.class);
		intent.putExtra("PHONE_NUMBER", phoneNo);
		intent.putExtra("PASSWORD", password);

		if (relayIndex == 1) {
			// supply oil
			SMS sms = new SMS(context_);
			String msg = "TY" + password;
			sms.sendSMS(phoneNo, msg);
		} else if (relayIndex == 2) {
			// stop oil
			SMS sms = new SMS(context_);
			String msg = "DY" + password;
			sms.sendSMS(phoneNo, msg);
		} else if (relayIndex == 3) {
			SMS sms = new SMS(context_);
			String msg = "ACC" + password + " 1";
			sms.sendSMS(phoneNo, msg);
		} else if (relayIndex == 4) {
			SMS sms = new SMS(context_);
			String msg = "ACC" + password + " 0";
			sms.sendSMS(phoneNo, msg);
		} else if (relayIndex == 5) {
			SMS sms = new SMS(context_);
			String msg = "extpower" + password + " 1";
			sms.sendSMS(phoneNo, msg);
		} else if (relayIndex == 6) {
			SMS sms = new SMS(context_);
			String msg = "extpower" + password + " 0";
			sms.sendSMS(phoneNo, msg);
		}
		return false;
	}

	/**
	 * Not supported: returns false after check.
	 */
	@Override
	public boolean setAlarm(String phoneNo, String password, boolean on, int alarmIndex) throws MirerixException {
		check();
		return false;
	}

	/**
	 * Does nothing; the context reaches this class only through the constructor.
	 */
	@Override
	public void init(Context context) {

	}

	/**
	 * Saves a location reply only when an IMEI is found, TrackerLogic accepts it and it is
	 * registered for the sender number. An IMEI that is not accepted, or not linked to the sender,
	 * raises a tracker notification instead. With no IMEI line the result is false and no
	 * notification is posted. Any exception comes back as MirerixException.
	 */
	@Override
	public boolean saveCurrentLocation(String from, String message) throws MirerixException {
		try {
			boolean saveSuccess = false;
			String imei = getIMEI(message);
			if (imei != null) {
				imei = imei.trim();
			}
			if (imei != null && (!new TrackerLogic(context_).isValidIMEI(imei))) {
				String note = context_.getString(R.string.tracker_error_notification_11);
				new TrackerLogic(context_).setInValidTrackerNotification(context_, note, imei,R.drawable.ic_tracker);
			} else if (imei != null && !new TrackerLogic(context_).isExistIMEI(imei, from)) {
				String note = context_.getString(R.string.tracker_error_notification_12);
				new TrackerLogic(context_).setInValidTrackerNotification(context_, note, imei,R.drawable.ic_tracker);
			} else if (imei != null && new TrackerLogic(context_).isValidIMEI(imei) && new TrackerLogic(context_).isExistIMEI(imei, from)) {
				saveLocation(from, message);
				saveSuccess = true;
			}
			return saveSuccess;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}

	}

	/**
	 * Reads coordinates from the first line and speed from the second, then stores a track row for
	 * the sender's entity and refreshes the online map. Nothing is stored when both coordinates
	 * are zero; that case posts an out-of-GPS notification instead.
	 */
	private void saveLocation(String from, String message) throws MirerixException {
		try {
			// save current location into backend db

			boolean fullHistory = new TrackerLogic(context_).viewTrackingHistory(context_);
			float _speed = 0;
			// Extract coordinate
			double lat_;
			double lon_;
			String TrackerName = "";
			// The timestamp is when this phone handles the message; no time is read from the
			// tracker text.
			String dateTime = new Date().toString();
			DBHelper dbh = new DBHelper(context_);
			String entityId = dbh.getEntityId(from);

			// split first line for coordinate
			String delims = "[\\n]";// tokennizer first line
			String[] tokens = message.split(delims);

			String first = tokens[0].toString();// latlong message

			// Same first-line test as parseMessage. If it fails, nothing is saved and no error is
			// raised.
			if (first != null && first.contains("maps.google.com") && (first.contains("=N") || first.contains("=S"))) {
				delims = "[=]";// tokennizer
				// Worked example: a first line ending "q=S33.86,W151.20" splits on '=' to
				// "S33.86,W151.20" and then on ',' to "S33.86" and "W151.20". The leading letter
				// is dropped, and S or W becomes a minus sign, giving "-33.86" and "-151.20". Any
				// other letter leaves the value positive.
				String latlong = first.split(delims)[1].substring(0);
				delims = "[,]";
				String[] tokens_ = latlong.split(delims);
				String latitude = (tokens_[0].startsWith("S") ? "-" : "") + tokens_[0].substring(1);
				String longitude = (tokens_[1].startsWith("W") ? "-" : "") + tokens_[1].substring(1);

				lat_ = Double.parseDouble(latitude);
				lon_ = Double.parseDouble(longitude);

				// save it into db for later use
				String second = tokens[1].toString().trim();

				// The second line must exist, or ArrayIndexOutOfBoundsException surfaces as
				// MirerixException. Example: "Speed:45.5km/h" loses its prefix to become
				// "45.5km/h", then its last four characters, giving 45.5. Without the prefix,
				// speed stays 0.
				if (second.startsWith("Speed:")) {
					second = second.substring("Speed:".length());
					int end = "km/h".length();
					String speed = second.substring(0, second.length() - end);
					_speed = Float.parseFloat(speed);
				}

				// get each tracker details
				MemoryTable mt = new DBHelper(context_).getEachTrackerDetails(entityId);
				// The first column of the first row becomes the tracker name used in
				// notifications; with no row the name stays empty.
				if (!(mt == null || mt.rowCount() == 0)) {
					TrackerName = mt.fetch(0)[0].toString();
				}
				// if lat, long = 0 , show the message.
				if (lat_ == 0 && lon_ == 0) {
					String msg = context_.getResources().getString(R.string.tracker_error_notification_locatoin_outoff_gps);
					new TrackerLogic(context_).setNotification(context_,
							TrackerName, msg, R.drawable.ic_tracker);
				}
				// if location is different from '0' then save it.
				if (!(lat_ == 0 && lon_ == 0)) {
					// A sender number with no entity gets no row and no tracking notification.
					if (entityId != null) {
						ContentValues cvalues = new ContentValues();
						cvalues.put(ITrack.Columns.UserId.name(), entityId);
						cvalues.put(ITrack.Columns.TrackStamp.name(), dateTime);
						// Latitude and longitude are stored as the signed strings built above, not
						// as the parsed doubles.
						cvalues.put(ITrack.Columns.FineLatitude.name(), latitude);
						cvalues.put(ITrack.Columns.FineLongitude.name(), longitude);
						cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
						cvalues.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
						cvalues.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
						cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
						cvalues.put(ITrack.Columns.Speed.name(), _speed);
						cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);

						SqliteTrack sqliteTrack = new SqliteTrack(context_);
						// filterValues keeps only keys that are columns of the track table, then
						// merge writes the row under entityId.
						sqliteTrack.merge(entityId, QuickUtil.filterValues(cvalues, sqliteTrack.getColumnNames()));
						// get tracker name and its vehicle.
						OnlineRefresh refresh = new OnlineRefresh(context_, IGhostTab.OnLineMap);
						refresh.showLocation(context_, TrackerName, from, entityId, fullHistory);

						String nmsg = context_.getResources().getString(R.string.tracker_bt02a_tracking);
						new TrackerLogic(context_).setNotification(context_,
								TrackerName, nmsg, R.drawable.ic_tracker);
					}
				}
			}
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the current Date, and rethrows any exception as a plain Exception that carries only
	 * its message.
	 */
	public Date getFormatedate() throws Exception {
		try {
			return new Date();
		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}
	}

	/**
	 * Sends begin plus the password. The stored password is reset only when handleMessage receives
	 * the BEGIN confirmation.
	 */
	@Override
	public boolean resetTracker(String phone, String password) throws MirerixException {
		check();
		String msg = "begin" + password;
		SMS sms = new SMS(context_);
		sms.sendSMS(phone, msg);
		return true;
	}

	/**
	 * Not supported: shows a long toast and returns false.
	 */
	@Override
	public boolean resumePassword(String phone, String trackerId, String password) throws MirerixException {
		check();
		Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Called by handleMessage for a resume confirmation. Writes DEFAULT_PW to the entity whose id
	 * is stored under BT02BPWRESUMETRACKERID and posts a notification. msg is not read. Returns
	 * true even when no id is stored, and the key is not cleared here.
	 */
	public boolean saveResumePassword(String msg, String TrackerName) throws MirerixException {
		try {
			ContentValues cv = new ContentValues();
			TrackerLogic tLogic = new TrackerLogic(context_);

			// get details from preferences
			String id = tLogic.getPreferences(context_, BT02BPWRESUMETRACKERID, null);
			if (id != null) {
				// if there are pending data
				cv.put(IEntity.Columns.EntityId.name(), id);
				cv.put(IEntity.Columns.Password.name(), DEFAULT_PW);
				SqliteEntity sqliteEntity = new SqliteEntity(context_);
				sqliteEntity.merge(id, cv);
				String nmsg = context_.getString(R.string.tracker_bt02a_password_resume_successfull);
				new TrackerLogic(context_).setNotification(context_,
						TrackerName, " " + nmsg, R.drawable.ic_tracker);
			}
			return true;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * Sends fixed command text; password, count and secondsInterval are not used. Returns false
	 * after sending.
	 */
	@Override
	public boolean startLocationPeriodicMessage(String phoneNo, String password, int count, int secondsInterval) throws MirerixException {
		check();
		String msg = "#at#30#sum#0#";
		SMS sms = new SMS(context_);
		sms.sendSMS(phoneNo, msg);
		return false;
	}

	/**
	 * Sends fixed command text with the password unused, and returns false after sending.
	 */
	@Override
	public boolean stopLocationPeriodicMessage(String phoneNo, String password) throws MirerixException {
		check();
		String msg = "#noat#30#sum#0#";
		SMS sms = new SMS(context_);
		sms.sendSMS(phoneNo, msg);
		return false;
	}

	/**
	 * Scans every line and keeps the last one containing "IMEI:", minus its first five characters.
	 * The cut is made at the start of the line, so the label must begin the line. Example:
	 * "IMEI:123456789012345" gives "123456789012345". Returns null when no line has the label.
	 */
	public String getIMEI(String message) {
		String _imei = "IMEI:";
		String delimit = "[\\n]";
		String[] tokens_ = message.split(delimit);
		String first_;
		String imei = null;
		for (int i = 0; i < tokens_.length; i++) {
			first_ = tokens_[i].toString();
			if (first_.contains(_imei)) {
				imei = first_.substring(_imei.length());
			}
		}
		return imei;
	}


	/**
	 * Not supported: shows a short toast and returns false.
	 */
	@Override
	public boolean formatTracker(String phone, String password) throws MirerixException {
		check();
		Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Handles a reply from the number in from. It looks up the sender's entity id, stored password
	 * and name, then runs the first branch that matches. A true result means a branch finished its
	 * work. The branch order follows parseMessage. Exceptions are rethrown as MirerixException
	 * carrying only the message.
	 */
	@Override
	public boolean handleMessage(String from, String message) throws MirerixException {
		check();
		try {
			message = message.trim();
			String TrackerName = "";
			boolean success = false;

			boolean fullHistory = new TrackerLogic(context_).viewTrackingHistory(context_);

			// split & tokennizer message
			String delims = "[\\n]";// tokennizer first line
			String[] tokens = message.split(delims);

			String first = tokens[0].toString();// latlong message

			// get trackerId by phone
			String trackerId = new DBHelper(context_).getEntityId(from);
			// trackerId is null for an unknown sender. The BEGIN branch skips its write then, and
			// the password and resume branches act only when their stored id equals it.
			String trackerPassword = new TrackerLogic(context_).getTrackerPassword(trackerId);
			// get tracker name
			MemoryTable mt = new DBHelper(context_).getEachTrackerDetails(trackerId);
			if (!(mt == null || mt.rowCount() == 0)) {
				TrackerName = mt.fetch(0)[0].toString();
			}

			// reset the password
			if (message.contains("BEGIN,CONFIG OK") && message.startsWith("BEGIN,") && message.endsWith("OK")) {

				if (trackerId != null) {
					// save record to db
					ContentValues cValues = new ContentValues();
					cValues.put(IEntity.Columns.EntityId.name(), trackerId);
					cValues.put(IEntity.Columns.Password.name(), DEFAULT_PW);
					SqliteEntity sqliteEntity = new SqliteEntity(context_);

					sqliteEntity.merge(trackerId, cValues);
					// show notification
					String nmsg = context_.getResources().getString(R.string.tracker_bt02a_reset_successfull);
					new TrackerLogic(context_).setNotification(context_,
							TrackerName, " " + nmsg, R.drawable.ic_tracker);
					success = true;
				}

				// make/Delete admin
			} else if (message.contains("ADMIN,CONFIG OK") && message.startsWith("ADMIN,") && message.endsWith("OK")) {
				TrackerLogic tLogic = new TrackerLogic(context_);
				// The phone saved by makeAdmin is read back for the notification text, and then
				// the key is cleared.
				String newAdminphone = tLogic.getPreferences(context_, BT02BMAKEADMIN, null);
				String nmsg = context_.getResources().getString(R.string.tracker_bt02a_admin_successfull);
				new TrackerLogic(context_).setNotification(context_,
						TrackerName, newAdminphone + " " + nmsg, R.drawable.ic_tracker);

				// clear the preferences after saving
				tLogic.clearPreferences(BT02BMAKEADMIN, context_);
				success = true;
			} else if (message.contains("NOADMIN,CONFIG OK") && message.startsWith("NOADMIN,") & message.endsWith("OK")) {
				TrackerLogic tLogic = new TrackerLogic(context_);
				String daphone = tLogic.getPreferences(context_, BT02BDELETEADMIN, null);
				String nmsg = context_.getResources().getString(R.string.tracker_bt02a_admin_cancel);
				new TrackerLogic(context_).setNotification(context_,
						TrackerName, daphone + " " + nmsg, R.drawable.ic_tracker);

				// clear the preferences after saving
				tLogic.clearPreferences(BT02BDELETEADMIN, context_);
				success = true;

				// change password
			} else if (message.contains("PASSWORD,CONFIG OK") && message.startsWith("PASSWORD") && message.endsWith("OK")) {
				TrackerLogic tLogic = new TrackerLogic(context_);
				String pw = tLogic.getPreferences(context_, BT02BPWPENDING, null);
				String id = tLogic.getPreferences(context_, BT02BPWTRACKERID, null);
				// Applies the pending password only when both preferences are set and the saved id
				// equals the sender's entity id. Otherwise nothing changes, the keys stay, and
				// false is returned.
				if (pw != null && id != null && id.equals(trackerId)) {
					// if there are pending data
					ContentValues cv = new ContentValues();
					cv.put(IEntity.Columns.EntityId.name(), id);
					cv.put(IEntity.Columns.Password.name(), pw);
					SqliteEntity sqliteEntity = new SqliteEntity(context_);

					// The entity row is written and both keys are cleared before the tracker tab
					// is refreshed. That refresh casts context_ to PagerTabActivity and the
					// fragment to FragmentTrackerList, so any other context raises a
					// ClassCastException, reported as MirerixException after the password is
					// already stored.
					sqliteEntity.merge(id, cv);

					// clear the preferences after saving
					tLogic.clearPreferences(BT02BPWPENDING, context_);
					tLogic.clearPreferences(BT02BPWTRACKERID, context_);

					// execute TrackerList List to refresh
					((FragmentTrackerList)((PagerTabActivity) context_).getFragment(IGhostTab.Trackers.getPosition())).showTrackerList();
					String nmsg = context_.getResources().getString(R.string.tracker_bt02a_password_change_successfull);
					new TrackerLogic(context_).setNotification(context_,
							TrackerName, " " + nmsg, R.drawable.ic_tracker);
					success = true;

				}

				// resume password
			} else if (message.contains("resume password ok") && message.startsWith("resume")) {
				String resumeId = new TrackerLogic(context_).getPreferences(context_, BT02BPWRESUMETRACKERID, null);
				if (resumeId != null && resumeId.equals(trackerId)) {
					success = saveResumePassword(message, TrackerName);
				}

				// save latest location
			} else if (first != null && first.contains("maps.google.com") && (first.contains("=N") || first.contains("=S"))) {
				// Its return value is not used, so success is true even when the IMEI checks
				// reject the message.
				saveCurrentLocation(from, message);
				success = true;

				// stop oil message
			} else if (message.contains("DY CONFIG OK") && message.startsWith("DY") && message.endsWith("OK")) {

				String nmsg = context_.getResources().getString(R.string.tracker_bt02a_stopoil);
				new TrackerLogic(context_).setNotification(context_, TrackerName, " " + nmsg, R.drawable.ic_tracker);
				
				// ringer alert
				new TrackerLogic(context_).setEmergencyRing(context_);
				success = true;

				// supply oil message
			} else if (message.contains("TY,CONFIG OK") && message.startsWith("TY") && message.endsWith("OK")) {

				String nmsg = context_.getResources().getString(R.string.tracker_bt02a_supplyoil);
				new TrackerLogic(context_).setNotification(context_, TrackerName, " " + nmsg, R.drawable.ic_tracker);
				
				success = true;

				// car status on
			} else if (message.contains("ACC,CONFIG") && message.startsWith("ACC") && message.endsWith("OK")) {
				// This confirmation only posts a notification; nothing is stored.
				String nmsg = context_.getResources().getString(R.string.tracker_bt02a_acc);
				new TrackerLogic(context_).setNotification(context_,
						TrackerName, " " + nmsg, R.drawable.ic_tracker);
				
				success = true;

			} else {
				// car status on
				if (message.contains("Acc ON!!!")) {
					//car on
					String _delimit = "[,]";
					// This test is not part of the else-if chain, so an "Acc ON!!!" message still
					// goes on to the tests below. The IMEI is the text before the first comma. A
					// location request with the stored password is sent back only when that IMEI
					// is accepted and linked to the sender, but the notification and ring happen
					// in every case. success stays false unless a later test matches.
					String imei = message.split(_delimit)[0].toString();

					if (new TrackerLogic(context_).isValidIMEI(imei) && new TrackerLogic(context_).isExistIMEI(imei, from)) {
						// send sms for Latlon
						SMS sms = new SMS(context_);
						String msg = "smslink" + trackerPassword;
						sms.sendSMS(from, msg);
					}
					String nmsg = context_.getResources().getString(R.string.acc_notification);
					new TrackerLogic(context_).setNotification(context_,
							TrackerName, " " + nmsg, R.drawable.ic_tracker);
					
					// ringer alert
					new TrackerLogic(context_).setEmergencyRing(context_);
				}

				// central phone
				if (message.contains("CENTERNUM,CONFIG") && message.startsWith("CENTERNUM") && message.endsWith("OK")) {
					String nmsg = context_.getResources().getString(R.string.tracker_bt02a_central);
					new TrackerLogic(context_).setNotification(context_,
							TrackerName, " " + nmsg, R.drawable.ic_tracker);
					success = true;

					// Geofence
				} else if (message.contains("stockade") && message.endsWith("ok")) {

					// save to notification
					String msggeofence = context_.getResources().getString(R.string.tracker_geofence_notification);
					// A fence reply ending in lower-case ok only gets a notification; no position
					// is read from it.
					new TrackerLogic(context_).setNotification(context_,TrackerName, msggeofence, R.drawable.ic_tracker);
					success = true;

				} else {
					// Geofence
					if (message.contains("alarm!") && message.contains("Fence")) {
						// Text must follow the first '!' and contain a comma. Worked example: for
						// "lat:2250,lon:11350" after the '!', the parts after each ':' are "2250"
						// and "11350", which the divide by 100 below turns into 22.5 and 113.5. A
						// token without ':' is used whole, since indexOf returns -1 and the start
						// becomes 0.
						String latlng = message.split("[!]")[1].toString();
						String delimit = "[,]";
						String lat;
						String lon;
						String[] tokens_ = latlng.split(delimit);
						lat = tokens_[0].substring(tokens_[0].indexOf(":") + 1, tokens_[0].length());
						lon = tokens_[1].substring(tokens_[1].indexOf(":") + 1, tokens_[1].length());

						// As in parseMessage, the first 15 characters are the IMEI; the link to
						// the sender is not checked here. When both coordinates are empty, the
						// message counts as handled, with a notification and no stored row.
						String imei = message.substring(0, 15);
						
						// if lat, long are empty, show the message.
						if (lat.equals("") && lon.equals("")) {
							String msg = context_.getResources().getString(R.string.tracker_error_notification_locatoin_outoff_gps);
							new TrackerLogic(context_).setNotification(context_, TrackerName, "Geofence !!"+msg, R.drawable.ic_tracker);
							success = true;
							return success;
						}
						

						// When the IMEI is rejected or only one coordinate is empty, no row is
						// written and the config tests below still run. Values are divided by 100
						// as read, with no sign applied, and no speed is stored.
						if (new TrackerLogic(context_).isValidIMEI(imei) && !lat.equals("") && !lon.equals("")) {

							// save to dbHelper
							double latitude = Double.parseDouble(lat) / 100;
							double longitude = Double.parseDouble(lon) / 100;

							// save it into db for later use
							ContentValues cvalues = new ContentValues();
							cvalues.put(ITrack.Columns.UserId.name(), trackerId);
							cvalues.put(ITrack.Columns.TrackStamp.name(), new Date().toString());
							cvalues.put(ITrack.Columns.FineLatitude.name(), latitude);
							cvalues.put(ITrack.Columns.FineLongitude.name(), longitude);
							cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
							cvalues.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
							cvalues.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
							cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
							cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);

							SqliteTrack sqliteTrack = new SqliteTrack(context_);
							sqliteTrack.merge(trackerId, QuickUtil.filterValues(cvalues, sqliteTrack.getColumnNames()));
							// get tracker name and its vehicle.
							OnlineRefresh refresh = new OnlineRefresh(context_, IGhostTab.OnLineMap);
							refresh.showLocation(context_, TrackerName, from, trackerId, fullHistory);
							// show notification
							new TrackerLogic(context_)
									.setNotification(context_, TrackerName, "Geofence !!!", R.drawable.ic_tracker);
							success = true;
							return success;
						}
					}
					// Also reached when a fence alarm fails its IMEI test.
					if (message.contains("ADMINIP,CONFIG OK") && message.startsWith("ADMINIP") && message.endsWith("OK")) {
						new TrackerLogic(context_).setNotification(context_, TrackerName, " IP Config Ok", R.drawable.ic_tracker);
						success = true;
					} else if (message.contains("APN,CONFIG OK") && message.startsWith("APN") && message.endsWith("OK")) {
						new TrackerLogic(context_).setNotification(context_, TrackerName, " APN Config Ok", R.drawable.ic_tracker);
						success = true;
					} else if (message.contains("ITV,CONFIG OK") && message.startsWith("ITV") && message.endsWith("OK")) {
						new TrackerLogic(context_).setNotification(context_, TrackerName, " Interval Config Ok", R.drawable.ic_tracker);
						success = true;
					} else if (message.contains("GPRS,CONFIG OK") && message.startsWith("GPRS") && message.endsWith("OK")) {
						new TrackerLogic(context_).setNotification(context_, TrackerName, " GPRS Config Ok", R.drawable.ic_tracker);
						success = true;
					}
				}
			}
			return success;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}

	}

	/**
	 * On sends stockade, the password, the radius as Java prints a double (100.0 for 100) and a
	 * fixed trailing 3. Off sends nostockade with the password. Returns false either way, and
	 * check is not called.
	 */
	@Override
	public boolean setGeofence(String phone, String password, boolean on, double radious) throws MirerixException {
		if (on) {
			// On geofence
			String msg = "stockade" + password + " " + radious + " 3";
			SMS sms = new SMS(context_);
			sms.sendSMS(phone, msg);
		} else {
			// Off geofence
			String msg = "nostockade" + password;
			SMS sms = new SMS(context_);
			sms.sendSMS(phone, msg);
		}
		return false;
	}

	/**
	 * Splits msg by the regex delims and returns the token at position. Index 0 always exists, and
	 * an out-of-range position throws ArrayIndexOutOfBoundsException.
	 */
	public static String getItemFromMsg(String msg, String delims, int position) {
		String[] token = msg.split(delims);
		return token[position].toString();
	}

	/**
	 * Sends centernum, the password and the new number separated by a space, and returns true.
	 */
	@Override
	public boolean setCentralNumber(String phone, String password, String newCentralPhone) throws MirerixException {
		String msg = "centernum" + password + " " + newCentralPhone;
		SMS sms = new SMS(context_);
		sms.sendSMS(phone, msg);
		return true;
	}

	/**
	 * Sends centernum with only the password; centralPhone is not put in the text. Returns true.
	 */
	@Override
	public boolean deleteCentralNumber(String phone, String password, String centralPhone) throws MirerixException {
		String msg = "centernum" + password;
		SMS sms = new SMS(context_);
		sms.sendSMS(phone, msg);
		return true;
	}

	/**
	 * Joins the password, ip and port with single spaces after adminip, and returns false after
	 * sending.
	 */
	@Override
	public boolean setIpPort(String phone, String password, String ip, String port) throws MirerixException {
		String msg = "adminip" + password + " " + ip + " " + port;
		SMS sms = new SMS(context_);
		sms.sendSMS(phone, msg);
		return false;
	}
	
	/**
	 * Sends apn, the password and apnmsg separated by a space, and returns false.
	 */
	@Override
	public boolean setApn(String phone, String password, String apnmsg) throws MirerixException {
		String msg = "apn" + password + " " + apnmsg;
		SMS sms = new SMS(context_);
		sms.sendSMS(phone, msg);
		return false;
	}
	
	/**
	 * Sends ITV, the password and both intervals as decimal integers separated by spaces, and
	 * returns false.
	 */
	@Override
	public boolean setOnLineTracking(String phone, String password, int intervalMoving, int intervalStatic) throws MirerixException {
		String msg = "ITV" + password + " " + intervalMoving + " " + intervalStatic;
		SMS sms = new SMS(context_);
		sms.sendSMS(phone, msg);
		return false;
	}
	
	/**
	 * cmd is not used; the text always ends in " 0". Returns false.
	 */
	@Override
	public boolean setResetGPRS(String phone, String password, int cmd) throws MirerixException {
		String msg = "GPRS" + password + " 0";
		SMS sms = new SMS(context_);
		sms.sendSMS(phone, msg);
		return false;
	}
	
	/**
	 * Sends timezone, the password and a fixed " 6", and returns false.
	 */
	@Override
	public boolean setTimeZone(String phone, String password) throws MirerixException {
		check();
		SMS sms = new SMS(context_);
		sms.sendSMS(phone, "timezone"+password+" 6");
		
		return false;
	}

}
