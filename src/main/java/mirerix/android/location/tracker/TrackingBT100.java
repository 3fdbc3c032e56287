/*
 * Sends text commands to a GPS tracker over SMS and interprets the texts it sends back. Command
 * methods build '#command#...#' strings and hand them to SMS. Before sending, makeAdmin,
 * changePassword and resumePassword save the pending value under a preference key. parseMessage
 * only classifies an incoming text, while handleMessage acts on it: it matches the same reply
 * phrases, reads the saved preferences back, writes entity or track rows through the SQLite
 * classes, refreshes the online map tab and posts notifications. Work goes through the Context
 * given to the constructor, and check() rejects a null one.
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
 * The only instance field is context_. Data for a pending request is kept through
 * TrackerLogic.savePreferences rather than in fields, so the command and its later reply are
 * linked only by those keys.
 */
public class TrackingBT100 implements ITracking
{
    public static final String BT100DELETEADMIN = "";
    public static final String BT100MAKEADMIN = "";
    /**
     * Preference key for the new password sent by changePassword. handleMessage writes it to the
     * entity row only after the tracker answers 'change password ok', then clears it.
     */
    public static final String BT100PWPENDING = "BT100PWPENDING";
    /**
     * Preference key for the entity id that the pending password belongs to. The reply is applied
     * only if the sender's entity id equals it.
     */
    public static final String BT100PWTRACKERID = "BT100PWTRACKERID";
    /**
     * Preference key for the entity id that resumePassword targeted. handleMessage and
     * saveResumePassword read it when 'resume password ok' arrives.
     */
    public static final String BT100PWRESUMETRACKERID = "BT100PWRESUMETRACKERID";
    /**
     * Password written to the entity row after a 'begin ok!' or 'resume password ok' reply.
     */
    public static final String DEFAULT_PW          = "123456";
    /**
     * Toast text shown by the commands that are not available on this tracker.
     */
    private static final String NOTSUPPORT         = "BT100 not support this feature";

    /**
     * The parsed texts give no altitude, so both altitude columns of every track row written here
     * get this value.
     */
    private static final double ALTITUDE           = 0.0;
    /**
     * Filler for the coarse latitude and longitude columns; only the fine columns receive parsed
     * coordinates.
     */
    private static final double INTEGERMAX         = 9999.0;
    /**
     * Value stored in the IsEntity column of each track row written here.
     */
    private static final String ISENTITY           = "Y";
    public static final String DATE_FORMAT        = "yy-mm-dd";
    public static final String DATE_FORMAT2        = "yy-mm-dd hh:mm:ss"; 

    /**
     * Set only by the constructor, because init leaves it alone. A null here makes check() throw
     * in the methods that call it.
     */
    Context                     context_           = null;

    public TrackingBT100(final Context context)
    {
        context_ = context;
    }
    
    /**
     * Guards the methods that need context_ by throwing MirerixException when it is null. Several
     * methods, such as deleteAdmin, formatTracker and setGeofence, do not call it.
     */
    private void check() throws MirerixException {
        if (context_ == null)
            throw new MirerixException("NOT INITIALIZED!");
    }  
    
    /**
     * Does nothing, so the Context has to come through the constructor.
     */
    @Override
    public void init(Context context)
    {
    }
    
    @Override
    public boolean setTimeZone(String phone, String password)
        throws MirerixException
    {
        check();
        SMS sms = new SMS(context_);    
        // The zone fields are fixed in the text and only the password varies. The result is false
        // whatever the send does.
        sms.sendSMS(phone, "#timezone#" +  password  + "#" + "E" + "#" + "6" + "#" + "00" + "#");
        return false;
    }
    
    @Override
    public boolean setResetGPRS(String phone, String password, int cmd)
        throws MirerixException
    {
        // Not available for this tracker: nothing is sent and false is returned.
        return false;
    }

    @Override
    public boolean resetTracker(String phoneNo, String password) throws MirerixException {
        check();
        SMS sms = new SMS(context_);
        // The tracker's 'begin ok!' reply is handled in handleMessage, which sets the stored
        // password to DEFAULT_PW.
        sms.sendSMS(phoneNo, "#begin#" +  password  + "#");
        return true;
    }

    @Override
    public boolean changePassword(String trackerId, String phoneNo,
            String oldPassword, String newPassword)
        throws MirerixException {
            check();
            SMS sms = new SMS(context_);
           
            TrackerLogic tLogic = new TrackerLogic(context_);
            // Both preferences must exist when the reply arrives. handleMessage commits the new
            // password only if they are set and the saved tracker id equals the sender's entity
            // id.
            tLogic.savePreferences(context_, BT100PWPENDING, newPassword);
            tLogic.savePreferences(context_, BT100PWTRACKERID, trackerId);
            sms.sendSMS(phoneNo, "#password#" +  oldPassword  + "#" + newPassword  + "#");
           
        // Returns false even after sending; success is known only from the later reply.
        return false;
    }

    @Override
    public boolean resumePassword(String phoneNo, String trackerId, String password) throws MirerixException {
        check();
        // The resume command text carries no password, so the password argument does not enter it.
        String msg = "#resume#";
        TrackerLogic tLogic = new TrackerLogic(context_);
        // Remembered so that only a 'resume password ok' from this same tracker resets the stored
        // password.
        tLogic.savePreferences(context_, BT100PWRESUMETRACKERID, trackerId);
        SMS sms = new SMS(context_);
        sms.sendSMS(phoneNo,msg);
       
        return false;
    }

    @Override
    public boolean setCentralNumber(String phoneNo, String password, String newCentralPhone) throws MirerixException {
        return false;
    }

    @Override
    public boolean makeAdmin(String phoneNo, String password, String newAdminPhone) throws MirerixException {
        check();
        SMS sms = new SMS(context_);
        TrackerLogic tLogic = new TrackerLogic(context_);
        // Saved so that the 'admin ok!' branch of handleMessage can name the new admin phone in
        // its notification and then clear the key.
        tLogic.savePreferences(context_, BT100MAKEADMIN, newAdminPhone);
        sms.sendSMS(phoneNo, "#admin#" +  password  + "#" + newAdminPhone  + "#");
        return true;
    }

    @Override
    public boolean deleteAdmin(String phoneNo, String password, String adminPhone) throws MirerixException {
        // Nothing is sent; a long Toast tells the user that the feature is unsupported.
        Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public boolean deleteCentralNumber(String phoneNo, String password, String centralPhone) throws MirerixException {
        return false;
    }

    @Override    
    public boolean getLocationMessage(String phoneNo, String password) throws MirerixException
    {
        check();
        SMS sms = new SMS(context_);    
        // The tracker answers with a location link, which handleMessage routes to
        // saveCurrentLocation.
        sms.sendSMS(phoneNo, "#smslink#" +  password  + "#");
        return true;
    }
    
    @Override
    public boolean startLocationPeriodicMessage(String phoneNo, String password, int messageCount, int intervalInSeconds)
        throws MirerixException
    {
        // Fixed command text: the password, messageCount and intervalInSeconds do not enter it, so
        // every call sends the same text.
        String msg= "#at#30#sum#0#";
        check();
        SMS sms = new SMS(context_);    
        sms.sendSMS(phoneNo, msg);
        return false;
    }
    
    @Override
    public boolean stopLocationPeriodicMessage(String phoneNo, String password)
        throws MirerixException
    {
        check();
        // Fixed stop text: it does not include the password.
        String msg = "#noat#30#sum#0#";
        SMS sms = new SMS(context_);    
        sms.sendSMS(phoneNo, msg);
        return false;
    }

    /**
     * Classifies a reply without acting on it. The result holds one key naming the reply type,
     * with the trimmed text as its value. It is null when no pattern matches, or when a location
     * link lacks a valid IMEI. Tests run in order and the first match wins. Only the
     * MirerixException from check() is caught and rethrown; other runtime errors, such as a null
     * msg, pass through unchanged.
     */
    @Override
    public ContentValues parseMessage(String msg) throws MirerixException {
        try {
            check();
            String s = msg.trim();
            ContentValues message = new ContentValues();
            // First space-separated word, used for the location-link test. For a text with no
            // space it is the whole text.
            String word0 = getItemFromMsg(s,"[ ]", 0);
            // Each phrase test also checks the prefix and suffix, so a phrase quoted inside a
            // longer text does not match.
            if (s.contains("begin ok!") && s.startsWith("begin") && s.endsWith("ok!"))
                message.put("resetTracker", s);
            else if (s.contains("admin ok!") && s.startsWith("admin") && s.endsWith("ok!"))
                message.put("makeAdmin", s);
            else if (s.contains("no admin ok") && s.startsWith("no")&s.endsWith("ok!"))
                message.put("makeAdmin", s);
            else if (s.contains("change password ok") && s.startsWith("change") && s.endsWith("ok"))
                message.put("changePassword", s);
            else if (s.contains("resume password ok") && s.startsWith("resume"))
                message.put("resumePassword", s);
            else if (word0 != null && word0.contains("maps.google.com") && (word0.contains("=N") || word0.contains("=S")) )
            {
                // A location link counts only if it carries an IMEI token that TrackerLogic
                // accepts; otherwise the whole result becomes null.
                String imei2 = getIMEI(s);
                if (imei2 != null)
                {
                    if (new TrackerLogic(context_).isValidIMEI(imei2))                
                        message.put("maps.google.com", s);
                    else
                        message = null;
                }
                else
                    message = null;
            }
            else if (s.contains("stop oil ok!") && s.startsWith("stop") && s.endsWith("ok!"))
                message.put("stopoil", s);
            else if (s.contains("supply oil ok!") && s.startsWith("supply") && s.endsWith("ok!"))
                message.put("supplyoil", s);
            else if (s.contains("ACC ON OK") && s.startsWith("ACC") && s.endsWith("OK"))
                message.put("accon", s);
            else if (s.contains("ACC OFF OK") && s.startsWith("ACC") && s.endsWith("OK"))
                message.put("accoff", s);
            else if (s.contains("cut power alert!") && s.startsWith("cut") && s.endsWith("alert!"))
                message.put("cutpower", s);
            else if (s.contains("!!!IMEI:") && s.startsWith("ACC"))
                message.put("acc", s);
            else if (s.contains("monitor ok!!") && s.startsWith("monitor") && s.endsWith("ok!!"))
                message.put("move", s);
            else if (s.contains("tracker ok!") && s.startsWith("tracker") && s.endsWith("ok!"))
                message.put("track", s);
            else if (s.contains("SOS"))
                message.put("SOS", s);
            else
            {
                // Unrecognized text yields null rather than an empty ContentValues. SOS is tested
                // just before this, so a text matching an earlier pattern is classified by that
                // pattern even if it contains 'SOS'.
                message = null;
            }
        return message;
        } catch(MirerixException e)
        {
            // Rewraps with only the message text, so the original exception is not chained.
            throw new MirerixException(e.getLocalizedMessage());
        }
    }

    /**
     * Checks the IMEI in a location text before saving. An IMEI that TrackerLogic rejects posts
     * notification 11. A valid IMEI not registered for this sender posts notification 12. Only an
     * IMEI passing both checks reaches saveLocation and returns true. A text with no IMEI token
     * matches no branch and returns false without any notification. Any exception, including one
     * from saveLocation, is rewrapped as MirerixException.
     */
    @Override
    public boolean saveCurrentLocation(String from, String msg)
        throws MirerixException {
         try {
             boolean result = false;
             String imei = getIMEI(msg);
             if (imei != null && (new TrackerLogic(context_).isValidIMEI(imei) == false))
             {
                 String notificationMessage = context_.getString(R.string.tracker_error_notification_11);
                 new TrackerLogic(context_).setInValidTrackerNotification(context_,
                     notificationMessage, imei, R.drawable.ic_tracker);
                 result = false;
             }
             else if (imei != null && !new TrackerLogic(context_).isExistIMEI(imei, from))
             {
                 String notificationMessage = context_.getString(R.string.tracker_error_notification_12);
                 new TrackerLogic(context_).setInValidTrackerNotification(context_,
                     notificationMessage, imei, R.drawable.ic_tracker);
                 result = false;
             }
             else if (imei != null && new TrackerLogic(context_).isValidIMEI(imei) && new TrackerLogic(context_).isExistIMEI(imei, from))
             {
                 // saveLocation can still store nothing, for example for 0,0 coordinates or an
                 // unknown sender, yet true is returned.
                 saveLocation(from, msg);
                 result = true;
             }                
             return result;
         } catch(Exception e)
         {
             throw new MirerixException(e.getLocalizedMessage());
         }
    }

    /**
     * Parses a location-link text and writes one track row for the sender, then shows it on the
     * online map and posts a tracking notification. Parsing errors from short or malformed texts
     * are rewrapped as MirerixException.
     */
    private void saveLocation(String from, String msg)
        throws MirerixException {
        try {
            // Read before parsing and passed unchanged to showLocation at the end.
            boolean historyResult = new TrackerLogic(context_).viewTrackingHistory(context_);
            float speed = 0.0f;
            // TrackStamp comes from a new mirerix Date built here, not from any time in the text.
            String formatedate = new Date().toString();
            // Null when the sender number is not a known entity; in that case no row is written
            // below.
            String id  = new DBHelper(context_).getEntityId(from);
           
            String delims = "[ ]";
            String[] tokens = msg.split(delims);
            // tokens[0] is the link itself. The split is on a single space, so repeated spaces
            // give empty tokens and shift the later indexes.
            String word1 = tokens[0].toString();
            if (word1 != null && word1.contains("maps.google.com") && (word1.contains("=N") || word1.contains("=S")))
            {
                String delims2 = "[=]";
                // Keeps the text after the first '=' and before any second '='; substring(0)
                // returns the same text.
                String word2s = word1.split(delims2)[1];
                String word2 = word2s.substring(0);
               
                delims2 = "[,]";
                String[] coordTokens = word2.split(delims2);
                // A leading S or W becomes a minus sign and the letter is dropped.
                // 'N22.54,E113.95' gives 22.54 and 113.95, while 'S33.9,W18.4' gives -33.9 and
                // -18.4.
                String latitude = (coordTokens[0].startsWith("S") ? "-" : "") + coordTokens[0].substring(1);
                String longitude = (coordTokens[1].startsWith("W") ? "-" : "") + coordTokens[1].substring(1);
                       
                double lat_ = Double.parseDouble(latitude);
                double lon_ = Double.parseDouble(longitude);               
               
                // Speed is expected as the third space-separated word. This is read before the 0,0
                // check, so a text with fewer than three words throws
                // ArrayIndexOutOfBoundsException, which is rewrapped below.
                String word3 = tokens[2].toString();
               
                String trackerName = "";
                
                // The first column of the first row is used as the display name; it stays empty
                // when no row is found.
                MemoryTable mt = new DBHelper(context_).getEachTrackerDetails(id);
                if (mt != null && mt.rowCount() != 0)
                    trackerName =  mt.fetch(0)[0].toString();

                // Coordinates of 0,0 mean no GPS fix: the user is notified and no row is written.
                if (lat_ == 0.0 && lon_ == 0.0)
                {
                    String notificationMessage = context_.getResources().getString(R.string.tracker_error_notification_locatoin_outoff_gps);
                    new TrackerLogic(context_).setNotification(context_,
                         trackerName, notificationMessage, R.drawable.ic_tracker);
                }
                
                // A null id skips storing without any notification.
                if (!(lat_ == 0.0 && lon_ == 0.0) && id != null)
                {
                    if (word3.startsWith("Speed:"))
                        speed = Float.parseFloat(word3.substring(6));
                    
                    ContentValues values = new ContentValues();
                    values.put(ITrack.Columns.UserId.name(), id);
                    values.put(ITrack.Columns.TrackStamp.name(), formatedate);
                    values.put(ITrack.Columns.FineLatitude.name(), latitude);
                    values.put(ITrack.Columns.FineLongitude.name(), longitude);
                    values.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
                    values.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
                    values.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
                    values.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
                    values.put(ITrack.Columns.Speed.name(), speed);
                    values.put(ITrack.Columns.IsEntity.name(), ISENTITY);
                   
                    //add to db
                    SqliteTrack sqliteTrack = new SqliteTrack(context_);
                    // The row is written with merge, keyed by entity id. The values first pass
                    // through filterValues together with the table's column names.
                    sqliteTrack.merge(id, QuickUtil.filterValues(values, sqliteTrack.getColumnNames())); 
                   
                    OnlineRefresh tabOnline =
                        new OnlineRefresh(context_, IGhostTab.OnLineMap);
                    // Runs after the merge, so the map tab is refreshed once the new point is
                    // stored.
                    tabOnline.showLocation(context_, trackerName, from, id, historyResult);
                    String notificationMessage = context_.getResources().getString(R.string.tracker_bt02a_tracking);
                    new TrackerLogic(context_).setNotification(context_,
                         trackerName, notificationMessage, R.drawable.ic_tracker);
                }
            }
            return;
        }
        catch (Exception e)
        {
            throw new MirerixException(e.getLocalizedMessage());
        }
    }
   
    /**
     * Returns a new mirerix Date. Any exception is rethrown as a plain Exception that keeps only
     * its message.
     */
    public Date getFormatedate()
        throws Exception {
        try {
            return new Date();        
        }catch (Exception e)
        {
            throw new Exception(e.getLocalizedMessage());
        }
    }
    
    /**
     * Sets the stored password of the tracker saved under BT100PWRESUMETRACKERID to DEFAULT_PW and
     * notifies. msg is not read. It returns true even when no id was saved and nothing was
     * written. The preference is not cleared here; handleMessage clears it after this call.
     */
    public boolean saveResumePassword(String msg, String nameTracker)
        throws MirerixException {
        try {
            boolean result = true;
            ContentValues cValues = new ContentValues();
            TrackerLogic tLogic = new TrackerLogic(context_);
            String entityId =  tLogic.getPreferences(context_, BT100PWRESUMETRACKERID, null);
            if (entityId != null)
            {
                cValues.put(IEntity.Columns.EntityId.name(), entityId);
                cValues.put(IEntity.Columns.Password.name(), DEFAULT_PW);
                SqliteEntity sqliteEntity = new SqliteEntity(context_);
                sqliteEntity.merge(entityId, cValues);
               
                new TrackerLogic(context_).setNotification(context_, nameTracker, "Reset successful", R.drawable.ic_tracker);
            }
            return result;
        }
        catch(Exception e)
        {
            throw new MirerixException(e.getLocalizedMessage());
        }
    }
    
    /**
     * Returns the last space-separated token that contains 'IMEI', minus its first five
     * characters, or null if there is none. For example, 'x IMEI:123456789012345' gives
     * '123456789012345'. The match is case-sensitive, so 'imei:' tokens are not found. A token
     * shorter than five characters, such as the bare word IMEI, makes substring throw.
     */
    public String getIMEI(final String inputString)
    {
        String imei="IMEI";
        String imei2 = null;
        String delims = "[ ]";
        String[] tokens = inputString.split(delims);
       
        for (int i = 0; i < tokens.length; i++)
        {
            String word1 = tokens[i].toString();
           
            if (word1.contains(imei))
            {
                // Later matches overwrite earlier ones, so the last IMEI token wins.
                imei2 = word1.substring(5);
            }
        }
        return imei2;
    }

    @Override
    public boolean setOnLineTracking(String phoneNo, String password, int intervalMoving,
            int intervalStatic) throws MirerixException
    {
        // Online tracking is not available here: nothing is sent and false is returned.
        return false;
    }

    @Override
    public boolean formatTracker(String phoneNo, String password) throws MirerixException
    {
        // Nothing is sent; a short Toast reports the feature as unsupported.
        Toast.makeText(context_, NOTSUPPORT, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Acts on an incoming tracker text from the number 'from'. Branch order matters: SOS is tested
     * first, so any text containing 'SOS' is handled as an alarm even if it also matches a later
     * phrase. Returns true when the text was recognized and handled. Returns false for unknown
     * text, or when a reply does not belong to the sender's pending request. Any exception,
     * including failures from short or malformed texts, is rewrapped as MirerixException.
     */
    @Override
    public boolean handleMessage(String from, String msg)
        throws MirerixException
    {
        check();
        try {
            String s = msg.trim();
            boolean historyResult = new TrackerLogic(context_).viewTrackingHistory(context_);
            String delims = "[ ]";
            String[] tokens = s.split(delims);
            String word1 = tokens[0].toString();
            // The sender's entity id and display name are looked up once for all branches. The
            // name falls back to the phone number when there are no tracker details.
            String id  = new DBHelper(context_).getEntityId(from);
            MemoryTable mt = new DBHelper(context_).getEachTrackerDetails(id);
            String trackerName = from;
           
            if (mt != null && mt.rowCount() != 0)
                trackerName =  mt.fetch(0)[0].toString();

            if (s.contains("SOS"))
            {
                // A last word containing '0.000000' means no fix, so the alarm is raised without a
                // location.
                boolean msgValidation = !(tokens[tokens.length - 1].contains("0.000000"));          
                if (msgValidation)
                {
                    String PREFIMEI = "imei:";
                    int imeiLength = 15;           
                    String item = getItemFromMsg(s,"[!]", 1);
                    // The IMEI is the 15 characters right after the five-character 'imei:' in the
                    // second '!'-separated piece. A piece 'imei:123456789012345 ...' gives
                    // '123456789012345'. A piece shorter than 20 characters throws.
                    String imei_ = item.substring(PREFIMEI.length(), PREFIMEI.length() + imeiLength);
                   
                    String coord = tokens[tokens.length - 1];
                    String delims_ = "[,]";
                    // The last word is split on commas: field 0 is stored as latitude and field 2
                    // as longitude. '22.54,N,113.95,E' gives 22.54 and 113.95, and the letter
                    // fields do not change the stored text.
                    String token_[] = coord.split(delims_);
                    String latitude = token_[0].trim();
                    String longitude = token_[2].trim();
                   
                    String notificationMessage = "Emergency SOS Location";
                    // Posted before the IMEI check, so a tracker not registered for this sender
                    // still raises this notification, but no row is written and no ring follows.
                    new TrackerLogic(context_).setNotification(context_, trackerName,
                             notificationMessage, R.drawable.ic_tracker);
                   
                    if (new TrackerLogic(context_).isExistIMEI(imei_, from))
                    {
                        ContentValues cvalues = new ContentValues();
                        cvalues.put(ITrack.Columns.UserId.name(), id);
                        // Unlike saveLocation, no Speed value is put in this row.
                        cvalues.put(ITrack.Columns.TrackStamp.name(), new Date().toString());
                        cvalues.put(ITrack.Columns.FineLatitude.name(), latitude);
                        cvalues.put(ITrack.Columns.FineLongitude.name(), longitude);
                        cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
                        cvalues.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
                        cvalues.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
                        cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
                        cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);
                       
                        //add to db
                        SqliteTrack sqliteTrack = new SqliteTrack(context_);
                        sqliteTrack.merge(id, QuickUtil.filterValues(cvalues, sqliteTrack.getColumnNames())); 
                       
                        OnlineRefresh tabOnline =
                                new OnlineRefresh(context_, IGhostTab.OnLineMap);
                        tabOnline.showLocation(context_, trackerName, from, id, historyResult);
                    
                        notificationMessage =
                            context_.getResources().getString(R.string.sos_alert);            
                        new TrackerLogic(context_).setNotification(context_,
                            trackerName, notificationMessage, R.drawable.ic_tracker);
                        new TrackerLogic(context_).setEmergencyRing(context_);
                    }
                }
                else
                {
                    String notificationMessage =
                        context_.getResources().getString(R.string.sos_alert_without_location);              
                    new TrackerLogic(context_).setNotification(context_,
                         trackerName, notificationMessage, R.drawable.ic_tracker);
                    new TrackerLogic(context_).setEmergencyRing(context_);
                }
                return true;
            }
            else if (s.contains("begin ok!") && s.startsWith("begin") && s.endsWith("ok!"))
            {
                // Unknown sender: false is returned and nothing is written.
                if (id == null)
                    return false;
                ContentValues cValues = new ContentValues();
                cValues.put(IEntity.Columns.EntityId.name(), id);
                // The stored password is set to DEFAULT_PW by merging on the entity id.
                cValues.put(IEntity.Columns.Password.name(), DEFAULT_PW);
                SqliteEntity sqliteEntity = new SqliteEntity(context_);
                sqliteEntity.merge(id, cValues);
               
                new TrackerLogic(context_).setNotification(context_,
                    trackerName, "Reset successful", R.drawable.ic_tracker);
                return true;
            }             
            else if (s.contains("admin ok!") && s.startsWith("admin") && s.endsWith("ok!"))
            {
                TrackerLogic tLogic = new TrackerLogic(context_);
                // Reads the phone saved by makeAdmin, shows it in the notification, then clears
                // the key.
                String newAdminPhone =  tLogic.getPreferences(context_, BT100MAKEADMIN, null);
               
                new TrackerLogic(context_).setNotification(context_, trackerName,
                     newAdminPhone + " Authorization ok", R.drawable.ic_tracker);
                tLogic.clearPreferences(BT100MAKEADMIN, context_);
                return true;
            }
            else if (s.contains("no admin ok!") && s.startsWith("no")&s.endsWith("ok!"))
            {
                TrackerLogic tLogic = new TrackerLogic(context_);
                // Reads this preference for the notification, then clears it.
                String deleteAdminPhone =  tLogic.getPreferences(context_, BT100DELETEADMIN, null);
               
                new TrackerLogic(context_).setNotification(context_,
                    trackerName, deleteAdminPhone + " authorization cancle", R.drawable.ic_tracker);
                tLogic.clearPreferences(BT100DELETEADMIN, context_);
                return true;
            }
            else if (s.contains("change password ok") && s.startsWith("change") && s.endsWith("ok"))
            {
                TrackerLogic tLogic = new TrackerLogic(context_);
                String password = tLogic.getPreferences(context_,BT100PWPENDING, null);
                String entityId =  tLogic.getPreferences(context_, BT100PWTRACKERID, null);
               
                // Applies only when both preferences exist and the saved tracker id equals the
                // sender's entity id. Otherwise it returns false and leaves the preferences for a
                // later reply.
                if (password != null && entityId != null && entityId.equals(id))
                {
                    ContentValues cv = new ContentValues();
                    cv.put(IEntity.Columns.EntityId.name(), entityId);
                    cv.put(IEntity.Columns.Password.name(), password);
                    SqliteEntity sqliteEntity = new SqliteEntity(context_);
                    sqliteEntity.merge(entityId, cv);
                   
                    tLogic.clearPreferences(BT100PWPENDING, context_);
                    tLogic.clearPreferences(BT100PWTRACKERID, context_);
               
                    // context_ must be a PagerTabActivity whose Trackers tab holds a
                    // FragmentTrackerList. Otherwise the cast throws, and it is rewrapped only
                    // after the password was already merged and both preferences cleared.
                    FragmentTrackerList fDlist_ =
                        (FragmentTrackerList )((PagerTabActivity )context_)
                        .getFragment(IGhostTab.Trackers.getPosition());
                    fDlist_.showTrackerList();
               
                    new TrackerLogic(context_).setNotification(context_,
                        trackerName, "password successfully changed", R.drawable.ic_tracker);
                    return true;
                }
                else
                    return false;
            }
            else if (s.contains("resume password ok") && s.startsWith("resume"))
            {
                TrackerLogic tLogic = new TrackerLogic(context_);
                String entityId = tLogic.getPreferences(context_, BT100PWRESUMETRACKERID, null);
                // Ignores a resume reply unless it comes from the tracker saved by resumePassword.
                if (id == null || !id.equals(entityId))
                    return false;
                // saveResumePassword rereads the same preference, so the key can be cleared only
                // after this call.
                boolean resumed = saveResumePassword(s, trackerName);
                tLogic.clearPreferences(BT100PWRESUMETRACKERID, context_);
                return resumed;
            }
            else if (word1 != null && word1.contains("maps.google.com") && (word1.contains("=N") || word1.contains("=S")) )
            {
                // Returns true even when saveCurrentLocation rejects the IMEI or stores nothing.
                saveCurrentLocation(from, s);
                return true;
            }
            else if (s.contains("stop oil ok!") && s.startsWith("stop") && s.endsWith("ok!"))
            {
                String notificationMessage = "Stop Oil Ok";
                new TrackerLogic(context_).setNotification(context_,
                    trackerName, notificationMessage, R.drawable.ic_tracker);
                // Stop oil also rings the emergency tone; supply oil and the ACC replies below
                // only notify.
                new TrackerLogic(context_).setEmergencyRing(context_);
                return true;
            }
            else if (s.contains("supply oil ok!") && s.startsWith("supply oil ok") && s.endsWith("ok!"))
            {
                // The prefix test here uses the whole phrase, which is stricter than
                // parseMessage's 'supply'.
                String notificationMessage = "Supply Oil Ok";
                new TrackerLogic(context_).setNotification(context_,
                    trackerName, notificationMessage, R.drawable.ic_tracker);
                return true;
            }
            else if (s.contains("ACC ON OK") && s.startsWith("ACC ON OK") && s.endsWith("OK"))
            {
                String notificationMessage = "ACC ON OK";
                new TrackerLogic(context_).setNotification(context_,
                    trackerName, notificationMessage, R.drawable.ic_tracker);
                return true;
            }
            else if (s.contains("ACC OFF OK") && s.startsWith("ACC OFF OK") && s.endsWith("OK"))
            {
                String notificationMessage = "ACC OFF OK";
                new TrackerLogic(context_).setNotification(context_,
                    trackerName, notificationMessage, R.drawable.ic_tracker);
                return true;
            }
            else if (s.contains("cut power alert!") && s.startsWith("cut") && s.endsWith("alert!"))
            {
                String PREFIMEI = "imei:";
                int imeiLength = 15;           
                String item = getItemFromMsg(s,"[!]", 1);
                // Same IMEI rule as in the SOS branch: 15 characters after the first five of the
                // second '!'-separated piece.
                String imei_ = item.substring(PREFIMEI.length(), PREFIMEI.length() + imeiLength);
               
                // ref is the third space-separated word of that piece, read as comma fields such
                // as '22.54,N,113.95,E'. A trailing 'E' is required to treat it as a position.
                String ref = getItemFromMsg(getItemFromMsg(s,"[!]", 1),"[ ]", 2);
                if (ref.endsWith("E") && new TrackerLogic(context_).isValidIMEI(imei_) && new TrackerLogic(context_).isExistIMEI(imei_, from))
                {
                    // Fields 0 and 2 are stored as they stand, so the example gives 22.54 and
                    // 113.95.
                    String latitude = getItemFromMsg(ref,",", 0);
                    String longitude = getItemFromMsg(ref,",", 2);
                   
                    ContentValues cvalues = new ContentValues();
                    cvalues.put(ITrack.Columns.UserId.name(), id);
                    cvalues.put(ITrack.Columns.TrackStamp.name(), new Date().toString());
                    cvalues.put(ITrack.Columns.FineLatitude.name(), latitude);
                    cvalues.put(ITrack.Columns.FineLongitude.name(), longitude);
                    cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
                    cvalues.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
                    cvalues.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
                    cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
                    cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);
                   
                    //add to db
                    SqliteTrack sqliteTrack = new SqliteTrack(context_);
                    sqliteTrack.merge(id, QuickUtil.filterValues(cvalues, sqliteTrack.getColumnNames()));
                   
                    OnlineRefresh tabOnline =
                            new OnlineRefresh(context_, IGhostTab.OnLineMap);
                    tabOnline.showLocation(context_, trackerName, from, id, historyResult);
                   
                    String notificationMessage =
                            context_.getResources().getString(R.string.power_cut_alert);              
                    new TrackerLogic(context_).setNotification(context_,
                         trackerName, notificationMessage, R.drawable.ic_tracker);
                    new TrackerLogic(context_).setEmergencyRing(context_);
                }
                else
                {
                    // Reached when ref lacks the trailing E or either IMEI check fails: the alert
                    // and ring still fire, but no row is written.
                    String notificationMessage =
                            context_.getResources().getString(R.string.power_cut_alert_without_location);
                    new TrackerLogic(context_).setNotification(context_,
                        trackerName, notificationMessage, R.drawable.ic_tracker);
                    new TrackerLogic(context_).setEmergencyRing(context_);
                }          
                return true;
            }
            else if (s.contains("!!!IMEI:") && s.startsWith("ACC"))
            {
                // The IMEI is the 15 characters after the first ':' in the whole text, so
                // '...IMEI:123456789012345...' gives '123456789012345'.
                String imei_ = s.substring(s.indexOf(":") + 1, s.indexOf(":") + 16);
                if (new TrackerLogic(context_).isValidIMEI(imei_) && new TrackerLogic(context_).isExistIMEI(imei_, from))
                {
                    // A position is read only when the text has an 'N' and a ',E'; otherwise only
                    // the alert is posted and no row is written.
                    if (s.contains("N") && s.contains(",E"))
                    {
                        // ref starts at the first 'N' in the whole text. For ref
                        // 'N22.54,E113.95,...', latitude drops everything through the 'N' to give
                        // '22.54', and longitude drops everything through the 'E' to give
                        // '113.95'.
                        String ref = s.substring(s.indexOf("N"));
                        String latitude = getItemFromMsg(ref,",", 0);
                        latitude = latitude.substring(latitude.indexOf("N") + 1);
                       
                        String longitude = getItemFromMsg(ref,",", 1);
                        longitude = longitude.substring(longitude.indexOf("E") + 1);
                        ContentValues cvalues = new ContentValues();
                        cvalues.put(ITrack.Columns.UserId.name(), id);
                        cvalues.put(ITrack.Columns.TrackStamp.name(), new Date().toString());
                        cvalues.put(ITrack.Columns.FineLatitude.name(), latitude);
                        cvalues.put(ITrack.Columns.FineLongitude.name(), longitude);
                        cvalues.put(ITrack.Columns.FineAltitude.name(), ALTITUDE);
                        cvalues.put(ITrack.Columns.CoarseLatitude.name(), INTEGERMAX);
                        cvalues.put(ITrack.Columns.CoarseLongitude.name(), INTEGERMAX);
                        cvalues.put(ITrack.Columns.CoarseAltitude.name(), ALTITUDE);
                        cvalues.put(ITrack.Columns.IsEntity.name(), ISENTITY);
                       
                        //add to db
                        SqliteTrack sqliteTrack = new SqliteTrack(context_);
                        sqliteTrack.merge(id, QuickUtil.filterValues(cvalues, sqliteTrack.getColumnNames()));
                       
                        OnlineRefresh tabOnline =
                                new OnlineRefresh(context_, IGhostTab.OnLineMap);
                        tabOnline.showLocation(context_, trackerName, from, id, historyResult);
                    }
                    // This notification and the ring follow whether or not a position was stored.
                    String notificationMessage =
                        context_.getResources().getString(R.string.acc_notification);              
                    new TrackerLogic(context_).setNotification(context_,
                         trackerName, notificationMessage, R.drawable.ic_tracker);
                     new TrackerLogic(context_).setEmergencyRing(context_);
                }
                else
                {
                    // Invalid or unregistered IMEI: the alert goes out without a location, with a
                    // leading space added to its text.
                    String notificationMessage =
                         context_.getResources().getString(R.string.acc_notification_without_location);                   
                    new TrackerLogic(context_).setNotification(context_,
                        trackerName, " " + notificationMessage, R.drawable.ic_tracker);
                    new TrackerLogic(context_).setEmergencyRing(context_);
                }
                return true;
            }            
            else if (s.contains("monitor ok!!") && s.startsWith("monitor") && s.endsWith("ok!!"))
            {
                String notificationMessage = "voice surveillance mode ok";
                new TrackerLogic(context_).setNotification(context_,
                    trackerName, notificationMessage, R.drawable.ic_tracker);
                return true;
            }
            else if (s.contains("tracker ok!") && s.startsWith("tracker") && s.endsWith("ok!"))
            {
                String notificationMessage = "track mode ok";
                new TrackerLogic(context_).setNotification(context_,
                    trackerName, notificationMessage, R.drawable.ic_tracker);
                return true;
            }
            else
            {
                // Unrecognized text: false is returned and nothing is done.
                return false;
            }
        } catch (Exception e)
        {
            // Every failure inside, including casts and index errors, reaches the caller as
            // MirerixException with only the message kept.
            throw new MirerixException(e.getLocalizedMessage());
        }
    }

    @Override
    public boolean setMovementMode(String phoneNo, String password, String mode)
        throws MirerixException {
        check();
        // Sends '#mode#password#' only when mode equals one of these three names; any other mode
        // sends nothing. False is returned in every case.
        String[] trackingStatus = { "monitor", "tracker", "call" };
        if ( mode.equals(trackingStatus[0]))
        {
            SMS sms = new SMS(context_);    
            sms.sendSMS(phoneNo, "#" +  trackingStatus[0]  + "#" + password + "#");
        }
        else if (mode.equals(trackingStatus[1]))
        {
            SMS sms = new SMS(context_);    
            sms.sendSMS(phoneNo, "#" +  trackingStatus[1]  + "#" + password + "#");
        }
        else if (mode.equals(trackingStatus[2]))
        {
            SMS sms = new SMS(context_);    
            sms.sendSMS(phoneNo, "#" +  trackingStatus[2]  + "#" + password + "#");
        }
        return false;
    }

    @Override
    public boolean setGeofenceCircle(double centerLatitude,
            double centerLongitude, double radious)
        throws MirerixException {
        // Circle geofences are not sent to this tracker; only check() runs before false is
        // returned.
        check();
        return false;
    }

    @Override
    public boolean setGeofenceRect(double latitude1, double longitude1,
            double latitude2, double longitude2) throws MirerixException {
        // Rectangle geofences are not sent either; only check() runs.
        check();
        return false;
    }
    
    @Override
    public boolean setGeofence(String phoneNo, String password,
            boolean status, double radious)
        throws MirerixException {
        // When status is true, the radius is sent in Java's double text form, so a radius of 100
        // gives '#stockade#pw#100.0#'. When it is false, the cancel command is sent. False is
        // returned either way.
        if (status)
        {
            String msg = "#stockade#" +  password  + "#" + radious + "#";
            SMS sms = new SMS(context_);
            sms.sendSMS(phoneNo,msg );
        }
        else
        {
            String msg = "#nostockade#" +  password  + "#";
            SMS sms = new SMS(context_);
            sms.sendSMS(phoneNo,msg);
        }
        return false;
    }

    @Override
    public double getMilage(String phoneNo, String password) throws MirerixException
    {
        // Mileage is not queried; 0.0 is returned after check().
        check();
        return 0.0;
    }
    
    @Override
    public boolean setRelay(String phoneNo, String password, 
            boolean newState, int index) throws MirerixException
    {
        check();
        Intent intent = new Intent(context_, TrackerRelayActivity.class);
        intent.putExtra("PHONE_NUMBER", phoneNo);
        intent.putExtra("PASSWORD", password);
     
        // Index 1 supplies oil and 2 stops oil, both with the password. Indexes 3 and 4 switch ACC
        // on and off without it. Other values send nothing. handleMessage handles the replies, and
        // false is returned here in every case.
        if (index == 1)
        {
            SMS sms = new SMS(context_);    
            sms.sendSMS(phoneNo, "#supplyoil#" +  password + "#");
        }
        else if (index == 2)
        {
            SMS sms = new SMS(context_);    
            sms.sendSMS(phoneNo, "#stopoil#" +  password + "#");
        }
        else if (index == 3)
        {
            SMS sms = new SMS(context_);    
            sms.sendSMS(phoneNo, "#ACC#ON#" );
        }
        else if (index == 4)
        {
            SMS sms = new SMS(context_);    
            sms.sendSMS(phoneNo,"#ACC#OFF#");
        }
        return false;
    }
     
    @Override
    public boolean setAlarm(String phoneNo, String password, 
            boolean newState, int index) throws MirerixException
    {
        // Alarms are not sent to this tracker; only check() runs.
        check();
        return false;
    }

    @Override
    public boolean setIpPort(String phoneNo, String password, String centerIp,
            String centerPort) throws MirerixException
    {
        return false;
    }

    @Override
    public boolean setApn(String phoneNo, String password,
            String apnmsg)
        throws MirerixException
    {
        return false;
    }

    /**
     * Splits msg with the regex delims and returns the piece at location; for example ('a b c', '[
     * ]', 1) gives 'b'. String.split drops trailing empty pieces, so an index past the last
     * non-empty piece throws ArrayIndexOutOfBoundsException. A null msg throws
     * NullPointerException.
     */
    public static String getItemFromMsg(final String msg, final String delims,
            final int location)
    {
        String tokens[] = msg.split(delims);
        return tokens[location].toString();
    }

}
