/*
 * Handles an SMS-driven tracker. getLocationMessage texts a request to the device. The reply is
 * comma-separated text beginning "Lat:N" then "Lon:E". parseMessage turns it into track values,
 * while saveCurrentLocation, which handleMessage calls, stores it, shows it on the online map and
 * posts a notification. The other ITracking commands only show a not-supported toast or return
 * false or zero, without sending anything. The only shared state is the Context given to the
 * constructor; check() throws when it is null, and not every method calls it first.
 */
package mirerix.android.location.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.location.DBHelper;
import mirerix.android.location.IGhostTab;
import mirerix.android.location.OnlineRefresh;
import mirerix.android.sms.SMS;
import mirerix.logic.ITrack;
import mirerix.logic.sqlite.SqliteTrack;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

public class TrackingGT02A  implements ITracking {
        /**
         * Text of the long toast shown by the command methods this class does not carry out.
         */
        private final static String NOTSUPPORT = "GT02A not support this feature";
        private static final String ISENTITY = "Y";
        /**
         * Fixed values written to the coarse columns (9999.00) and to altitude (0.00) of every row
         * built here; none of them is read from the message.
         */
        private static final double INTEGERMAX = 9999.00;
        private static final double ALTITUDE = 0.00;
        public static final String DATE_FORMAT = "yy-mm-dd";
        public static final String DATE_FORMAT2 = "yy-mm-dd hh:mm:ss";
        /**
         * Set only by the constructor; init leaves it untouched, so a null context stays null and
         * check() keeps failing.
         */
        Context context_ = null;
        
        public TrackingGT02A(Context context) {
                context_ = context;
        }
        
        /**
         * Guard used by most command and parse methods; it throws MirerixException before any
         * toast, SMS or parse when no Context was given.
         */
        private void check () throws MirerixException {
                if (context_ == null)
                        throw new MirerixException("NOT INITIALIZED!");
        }
        /**
         * Does nothing; the Context must come through the constructor.
         */
        public void init(Context context) {
        }
        public boolean makeAdmin(String phone, String password,
                        String newAdminPhone) throws MirerixException {
                check();
                Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
                return false;
        }        
        public boolean deleteAdmin(String phone, String password, String adminPhone) throws MirerixException{
                // No check() runs here, unlike makeAdmin, so the toast is made with whatever
                // context_ holds.
                Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
                return false;
        }    
        public boolean changePassword(String trackerId, String phoneNo, String oldPass, String newPass) throws MirerixException {
                Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();     
                return false;
        }    
        public boolean resetTracker(String phone, String password) throws MirerixException {
                check();
                Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();                
                return false;
        }    
        public boolean resumePassword(String phone, String trackerId, String password)   throws MirerixException {
                Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();     
                return false;
        }
        /**
         * The SMS body is "where", a comma, the password and "#", so password 123456 gives
         * "where,123456#". True is returned once sendSMS returns.
         */
        public boolean getLocationMessage(String phoneNo, String password) throws MirerixException {
                check();
                SMS sms = new SMS(context_);
                String msgBody = "where"+","+password+"#";              
                sms.sendSMS(phoneNo, msgBody);                
                return true;
        }
        public boolean startLocationPeriodicMessage(String phoneNo,
                        String password, int count, int secondsInterval) throws MirerixException {
                check();
                Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
                return false;
        }
        /**
         * Returns false with no toast and no check().
         */
        public boolean stopLocationPeriodicMessage(String phoneNo, String password) throws MirerixException {
                return false;
        }      
        /**
         * Builds ContentValues from a reply without storing them. Returns null when the text does
         * not match the expected form or when either coordinate parses to zero. A null message or
         * a non-numeric coordinate becomes a MirerixException.
         */
        public ContentValues parseMessage(String message) throws MirerixException {
                try {
                        check();                 
                        ContentValues values = null;                              
                        // The timestamp is taken at parse time, not from the message, and becomes
                        // the TrackStamp.
                        String dateTime = new Date().toString();                      
                        String delims = "[,]";
                        // Splitting on commas: "Lat:N22.5,Lon:E114.0,x" gives three tokens, the
                        // fewest the check below accepts.
                        String[] tokens = message.split(delims);                        
                        // Only the north and east prefixes match, so a reply that starts with S or
                        // W leaves values null.
                        if (tokens != null && tokens.length > 2 &&
                                tokens[0].startsWith("Lat:N",0) && tokens[1].startsWith("Lon:E",0)) {
                                values = new ContentValues();
                                // substring(5) drops the five-character prefix, so "Lat:N22.5"
                                // yields "22.5".
                                String lat = tokens[0].substring(5);
                                String lon = tokens[1].substring(5);
                                double latitude = Double.parseDouble(lat);
                                double longitude = Double.parseDouble(lon);                     
                                // A zero coordinate counts as no fix; the values object already
                                // created is dropped and null is returned.
                                if (latitude == 0 || longitude ==0)
                                        return null;
                                values.put(ITrack.Columns.TrackStamp.name(), dateTime);
                                values.put(ITrack.Columns.FineLatitude.name(), latitude);   
                                values.put(ITrack.Columns.FineLongitude.name(), longitude);
                                values.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);  
                                values.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
                                values.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
                                values.put(ITrack.Columns.IsEntity.name(), ISENTITY);
                        }                                      
                        return values;        
                } catch (Exception e) {
                        throw new MirerixException(e.getLocalizedMessage());
                }               
        }
        /**
         * The commands from here to setAlarm send nothing and return false, or 0 for mileage, most
         * of them after check().
         */
        public boolean setGeofence(String phone, String password, boolean on, double radious) throws MirerixException {
                return false;
        }
        public boolean setMovementMode(String phoneNo, String password, String mode) throws MirerixException {
                check();
                return false;
        }

        public boolean setGeofenceRect(double lat1, double long1, double lat2, double long2) throws MirerixException {
                check();
                return false;
        }
        public boolean setGeofenceCircle(double centerLat, double centerLong, double radius) throws MirerixException{
                check();
                return false;
        }
        public double getMilage(String phoneNo, String password) throws MirerixException {
                check();
                return 0;
        }        
        
        public boolean setRelay(String phoneNo, String password, boolean on, int relayIndex) throws MirerixException {
                check();
                return false;
        }        
        public boolean setAlarm(String phoneNo, String password, boolean on, int alarmIndex) throws MirerixException{
                check();
                return false;
        }
        
 	/**
 	 * Parses the same comma format as parseMessage and, for a known sender, stores the position,
 	 * refreshes the online map and posts a notification. Returns true only when all of that ran.
 	 * Returns false when the text does not match, a coordinate is zero or the sender's number maps
 	 * to no entity. Any exception, including one from the database or the map, is rethrown as
 	 * MirerixException with its message.
 	 */
 	public boolean saveCurrentLocation(String from, String message) throws MirerixException {
 		try {                		
 			TrackerLogic tr = new TrackerLogic(context_);   		
 			// Read before parsing so the map refresh below knows whether to draw the whole
 			// history.
 			boolean fullHistory = tr.viewTrackingHistory(context_);                        
 			//get current date    
 			String dateTime = new Date().toString();
 			boolean saved = false;           
 			//get entity id from the sender's number               
 			String entityId = new DBHelper(context_).getEntityId(from);
                      
 			String delims = "[,]";
 			String[] tokens = message.split(delims);             
 			if (tokens != null && tokens.length > 2 &&
 					tokens[0].startsWith("Lat:N",0) && tokens[1].startsWith("Lon:E",0)) {                       
 				String lat = tokens[0].substring(5);
 				String lon= tokens[1].substring(5);                               
 				double latitude = Double.parseDouble(lat);
 				double longitude = Double.parseDouble(lon); 
 				if (latitude == 0 || longitude ==0 || entityId == null)
 					return saved;
 				ContentValues cvalues = new ContentValues();
 				cvalues.put(ITrack.Columns.UserId.name(), entityId);
 				cvalues.put(ITrack.Columns.TrackStamp.name(), dateTime);
 				// Here the coordinates go in as the parsed text, while parseMessage puts the
 				// numeric values.
 				cvalues.put(ITrack.Columns.FineLatitude.name(), lat);
 				cvalues.put(ITrack.Columns.FineLongitude.name(), lon);
 				cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
 				cvalues.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
 				cvalues.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
 				cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
 				cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);
 				SqliteTrack sqliteTrack = new SqliteTrack(context_);
 				// The row is passed through filterValues with the table's column names and then
 				// merged under the entity id.
 				sqliteTrack.merge(entityId, QuickUtil.filterValues(cvalues, sqliteTrack.getColumnNames()));
 				//show the tracker on the map and notify
 				String trackerName = "";
 				DBHelper db = new DBHelper(context_);  
 				// The first column of the first row becomes the display name; with no row the name
 				// stays empty.
 				MemoryTable mt = db.getEachTrackerDetails(entityId);
 				if(mt!=null && mt.rowCount()!=0)  
 					trackerName  = mt.fetch(0)[0].toString();                                   
 				// The map refresh and the notification come only after the row has been merged.
 				OnlineRefresh lpa = new OnlineRefresh(context_,IGhostTab.OnLineMap);
 				lpa.showLocation(context_, trackerName, from,entityId,fullHistory);
 				TrackerLogic tracking = new TrackerLogic(context_);
 				tracking.setNotification(context_, trackerName, "Tracked", R.drawable.ic_tracker);
 				saved=true;
 			}
 			return saved;
 		}
 		catch (Exception e) {
 			throw new MirerixException(e.getLocalizedMessage());
 		}
 	}
 	public boolean formatTracker(String phone, String password) throws MirerixException {
        // Short toast here, while the other unsupported commands use the long one.
        Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_SHORT).show();        
        return false;}
 	/**
 	 * Returns a new Date; a failure while building it is rethrown as a plain Exception with the
 	 * same message.
 	 */
 	public Date getFormatedate()throws Exception{
 		Date myformatedate=null;
 		try{
 			myformatedate = new Date();
 		}
 		catch(Exception exc){throw new Exception(exc.getLocalizedMessage());}
 		return myformatedate;
 	}
	@Override
	public boolean handleMessage(String from, String message)throws MirerixException {
		// The result of the save is dropped, so this always reports false. Parse and storage
		// errors still escape as MirerixException.
		saveCurrentLocation(from,message);
		return false;
	}
	/**
	 * The central-number, IP/port, APN, online-tracking, GPRS-reset and time-zone commands all
	 * return false without check(), toast or SMS.
	 */
	@Override
	public boolean setCentralNumber(String phone, String password,
			String newCentralPhone) throws MirerixException {
		return false;
	}
	@Override
	public boolean deleteCentralNumber(String phone, String password,
			String centralPhone) throws MirerixException {
		return false;
	}
	@Override
	public boolean setIpPort(String phone, String password, String ip,
			String port) throws MirerixException {
		return false;
	}
	@Override
	public boolean setApn(String phone, String password, String apnmsg)
			throws MirerixException {
		return false;
	}
	@Override
	public boolean setOnLineTracking(String phone, String password,
			int intervalMoving, int intervalStatic) throws MirerixException {
		return false;
	}
	@Override
	public boolean setResetGPRS(String phone, String password, int cmd)
			throws MirerixException {
		return false;
	}
	@Override
	public boolean setTimeZone(String phoneNo, String password)
			throws MirerixException {
		return false;
	}

}
