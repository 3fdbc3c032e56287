/*
 * Handles an SMS-driven tracker whose location reply holds lines separated by carriage returns,
 * beginning "Lat:" and "Long:", each followed by a hemisphere letter. getLocationMessage texts the
 * request. parseMessage turns a reply into track values without storing it. saveCurrentLocation,
 * reached through handleMessage, stores the position for the sender's entity, refreshes the online
 * map and posts a notification. Southern and western letters make a coordinate negative, and a
 * zero coordinate counts as no fix. The Context from the constructor is the only shared state, and
 * check() rejects a null one.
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

public class TrackingTK109 implements ITracking{
        /**
         * Text of the long toast shown by the command methods this class does not carry out.
         */
        private final static String NOTSUPPORT = "TK109 not support this feature";
        private static final String ISENTITY = "Y";
        /**
         * Fixed values written to the coarse columns (9999.00) and to both altitudes (0.00) of
         * every row built here; none of them comes from the message.
         */
        private static final double INTEGERMAX = 9999.00;
        private static final double ALTITUDE = 0.00;
       
        /**
         * Set only by the constructor; init leaves it untouched, so a null context stays null and
         * check() keeps failing.
         */
        Context context_ = null;
        
        public TrackingTK109(Context context) {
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
        public boolean makeAdmin(String phone, String password, String newAdminPhone)throws MirerixException {
                check();
        	Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
                return false;
        }        
        /**
         * No check() runs here, unlike makeAdmin, so the toast is made with whatever context_
         * holds.
         */
        public boolean deleteAdmin(String phone, String password, String adminPhone) throws MirerixException{
        	Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
        return false;
        }    
        public boolean changePassword(String trackerId, String phoneNo, String oldPass, String newPass) throws MirerixException {
                check();
        	Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
                // Reports false since only the notice is shown and nothing is sent.
                return false;
        }    
        public boolean resetTracker(String phone, String password) throws MirerixException {
                Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();                
                return false;
        }    
        public boolean resumePassword(String phone, String trackerId, String password)   throws MirerixException {
                Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
                return false;
        }
        /**
         * The request body is "666" followed directly by the password, so password 123456 gives
         * "666123456". True is returned once sendSMS returns.
         */
        public boolean getLocationMessage(String phoneNo, String password) throws MirerixException {
                check();
                SMS sms = new SMS(context_);
                String msgBody = "666"+password;              
                sms.sendSMS(phoneNo, msgBody);                
                return true;
        }
        public boolean startLocationPeriodicMessage(String phoneNo,
                        String password, int count, int secondsInterval) throws MirerixException {
                Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
                return false;
        }
        /**
         * Shows the not-supported toast and reports false, with no check() first.
         */
        public boolean stopLocationPeriodicMessage(String phoneNo, String password) throws MirerixException {
                Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show(); 
                return false;
        }      
        /**
         * Builds values without storing them. It needs at least three lines, the first starting
         * "Lat:" and the second "Long:"; otherwise it returns null. No TrackStamp or UserId is set
         * here, unlike saveCurrentLocation.
         */
        public ContentValues parseMessage(String message) throws MirerixException {
                try {
                        check();       
                        ContentValues values = null;                            
                        // Splits on carriage returns only; a reply that uses bare line feeds stays
                        // one token and fails the length check.
                        String delims = "[\r]";
                        String[] tokens = message.split(delims);                        
                        if (tokens != null && tokens.length > 2 &&
                                tokens[0].startsWith("Lat:",0) && tokens[1].startsWith("Long:",0)) {
                                // lat keeps the hemisphere letter, e.g. "N22.5" from "Lat:N22.5",
                                // so the sign test below can read it.
                                String lat = tokens[0].substring(4);
                                String long_ = tokens[1].substring(5);
                                // After the four-character "Lat:" and the five-character "Long:",
                                // one more character is dropped. So "Lat:N22.5" and "Long:E114.0"
                                // give 22.5 and 114.0, and a dropped S or W makes the value
                                // negative.
                                String latitude_ = lat.substring(1,new StringBuffer( lat).length());
                                String longitude_ = long_.substring(1,new StringBuffer(long_).length());
                                double latitude = Double.parseDouble(latitude_);
                                double longitude = Double.parseDouble(longitude_);
                                // The sign is applied after parsing, so "Lat:S33.9" gives -33.9.
                                // Any other first letter leaves the value positive.
                                if (lat.startsWith("S") || lat.startsWith("s"))
                                        latitude = -latitude;
                                if (long_.startsWith("W") || long_.startsWith("w"))
                                        longitude = -longitude;
                                // The zero test runs after the sign is applied; null is returned
                                // before any values object is created.
                                if (latitude == 0 || longitude ==0)
                                        return null;
                                values = new ContentValues();
                                values.put(ITrack.Columns.FineLatitude.name(), latitude);
                                values.put(ITrack.Columns.FineLongitude.name(), longitude);
                                values.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
                                values.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
                                values.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
                                values.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
                                values.put(ITrack.Columns.IsEntity.name(), ISENTITY);
                        }                          
                        return values;   
                } catch (Exception e) {
                        // Every failure, including a coordinate that is not a number or a null
                        // message, is rethrown as MirerixException carrying only the original
                        // message text.
                        throw new MirerixException(e.getLocalizedMessage());
                }
                
        }
        /**
         * The commands from here to setAlarm send nothing and return false, or 0 for mileage, most
         * of them after check().
         */
        public boolean setGeofence(String phone, String password, boolean on,
                        double radious) throws MirerixException {
                return false;
        }
        public boolean setMovementMode(String phoneNo, String password, String mode) throws MirerixException {
                check();
        		return false;
        }
        public boolean setGeofenceRect(double lat1, double long1, double lat2,
                        double long2) throws MirerixException {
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
        public boolean setAlarm(String phoneNo, String password, boolean on, int alarmIndex) throws MirerixException {                
                check();
                return false;
        }
        
 	/**
 	 * Stores the reply for the sender's entity, refreshes the map and notifies, and returns true
 	 * only after all three. Returns false when a coordinate is zero or the sender maps to no
 	 * entity. There is no length or prefix test, so a text with fewer than two lines, or with
 	 * first lines too short for the substrings, fails at indexing. That failure comes out as
 	 * MirerixException, like every other failure.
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
                      
 			String delims = "[\r]";
 			String[] tokens = message.split(delims);    
 			// The first four and five characters are removed by position alone; the rest is read
 			// as in parseMessage, letter first.
 			String lat = tokens[0].substring(4);
 			String long_ = tokens[1].substring(5);
 			String latitude_ = lat.substring(1,new StringBuffer( lat).length());
 			String longitude_ = long_.substring(1,new StringBuffer(long_).length());
 			double latitude = Double.parseDouble(latitude_);
 			double longitude = Double.parseDouble(longitude_);
 			if (lat.startsWith("S") || lat.startsWith("s"))
 				latitude = -latitude;
 			if (long_.startsWith("W") || long_.startsWith("w"))
 				longitude = -longitude;
 			// The entity test comes after parsing, so a bad number from an unknown sender still
 			// throws instead of returning false.
 			if (latitude == 0 || longitude ==0 || entityId == null)
 				return saved;
 			ContentValues cvalues = new ContentValues();
 			cvalues.put(ITrack.Columns.UserId.name(), entityId);
 			cvalues.put(ITrack.Columns.TrackStamp.name(), dateTime);
 			// The signed doubles are stored here, not the message text.
 			cvalues.put(ITrack.Columns.FineLatitude.name(), latitude);
 			cvalues.put(ITrack.Columns.FineLongitude.name(), longitude);
 			cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
 			cvalues.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
 			cvalues.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
 			cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
 			cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);
 			SqliteTrack sqliteTrack = new SqliteTrack(context_);
 			// The row is passed through filterValues with the table's column names and then merged
 			// under the entity id.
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
                	 
 			return saved;
 		}
 		catch (Exception e) {
 			throw new MirerixException(e.getLocalizedMessage());
 		}
 	}
	@Override
	public boolean formatTracker(String phone, String password)throws MirerixException {
		 // Short toast here, while the other unsupported commands use the long one.
		 Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_SHORT).show(); 
		return false;
	}
	@Override
	public boolean handleMessage(String from, String message) throws MirerixException {		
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
	public boolean setCentralNumber(String phone, String password, String newCentralPhone)throws MirerixException {
		return false;
	}
	@Override
	public boolean deleteCentralNumber(String phone, String password, String centralPhone)throws MirerixException {
		return false;
	}
	@Override
	public boolean setIpPort(String phone, String password, String ip, String port)throws MirerixException {
		return false;
	}
	@Override
	public boolean setApn(String phone, String password, String apnmsg)throws MirerixException {
		return false;
	}
	@Override
	public boolean setOnLineTracking(String phone, String password,int intervalMoving, int intervalStatic)throws MirerixException {
		return false;
	}
	@Override
	public boolean setResetGPRS(String phone, String password, int cmd)throws MirerixException {
		return false;
	}
	@Override
	public boolean setTimeZone(String phoneNo, String password)throws MirerixException {
		return false;
	}
}
