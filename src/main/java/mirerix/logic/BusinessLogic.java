/*
 * Coordinates the attendance app's data operations. For each record kind (users, people, events,
 * cards, attendance, participants) it picks either a local SQLite store built from the Context or
 * a remote Mirerix store built from the key, normalizes incoming ContentValues in place, merges
 * them into local tables and can send a confirmation SMS. Incoming SMS bodies are parsed into
 * Message objects and dispatched by type code to save, acknowledge or notify handlers, which reply
 * through AsyncSMS. checkAttendance reads the latest attendance entry to choose check-in or
 * check-out, then doAttend stamps the times and merges the row. Static helpers build the app
 * descriptor, run the startup device checks and send templated invitations to event participants.
 */
package mirerix.logic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;

import mirerix.MirerixException;
import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.android.Message;
import mirerix.android.QuickUtil;
import mirerix.android.TimeUtils;
import mirerix.android.attendance.R;
import mirerix.android.attendance.UserCreationActivity;
import mirerix.android.gps.GPSLocation;
import mirerix.android.sms.AsyncSMS;
import mirerix.android.sms.SMS;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.mirerix.MirerixApp;
import mirerix.logic.mirerix.MirerixAttend;
import mirerix.logic.mirerix.MirerixCard;
import mirerix.logic.mirerix.MirerixEvent;
import mirerix.logic.mirerix.MirerixParticipant;
import mirerix.logic.mirerix.MirerixPeople;
import mirerix.logic.mirerix.MirerixUser;
import mirerix.logic.sqlite.SqliteApp;
import mirerix.logic.sqlite.SqliteAttend;
import mirerix.logic.sqlite.SqliteCard;
import mirerix.logic.sqlite.SqliteDevice;
import mirerix.logic.sqlite.SqliteEvent;
import mirerix.logic.sqlite.SqliteParticipant;
import mirerix.logic.sqlite.SqlitePeople;
import mirerix.logic.sqlite.SqliteUser;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.visualization.util.AscyncNotify;

import welronia.visualization.Dialogs;

public class BusinessLogic 
{
	
	
	/**
	 * Builds every Sqlite* store, and doubles as the Activity needed for SMS; the write methods
	 * cast it to Activity only when sendSMS is true, after an instanceof check.
	 */
	private Context 			context_;
	/**
	 * Passed to every Mirerix* remote store; setApp skips the remote registration when it is null.
	 */
	private String				key_;	
	
	
	/**
	 * Builds the row that describes this app installation. AppId and AppName both take
	 * Global.APP_ID. Checksum is Date.millis() divided by 1000 with integer division, so 1,234,567
	 * ms becomes 1234.
	 */
	public static final ContentValues getAppContentValues(Context context)
	{
		ContentValues	values_ = new ContentValues();

		values_.put("AppId",		Global.APP_ID);
		values_.put("AppVersion", QuickUtil.getAppVersion(context));
		values_.put("AppBuild", QuickUtil.getAppBuild(context));
		values_.put("AppName", Global.APP_ID);
		values_.put("AppDate", getValue(context, R.string.app_date));
		values_.put("Checksum", new Date().millis() / 1000);
				
		return values_;		
	}
	
	public static final String getValue(Context context_, int id)
	{
		// Resolves a string resource; a null result is mapped to "" so callers can put the value
		// straight into ContentValues.
		String v = context_.getResources().getString(id);
		if (v == null) v = "";
		return v;
	}
	
	
	
	//----------------------------------------------------------------------------------------
	//Instance
	//----------------------------------------------------------------------------------------
	public BusinessLogic(Context context, String databaseKey)
	{
		context_ = context;
		key_ = databaseKey;
	}
	
	public ArrayList<String> getActiveUserList(boolean remote) throws MirerixException
	{
		IUsers u;
		
		// Both branches satisfy IUsers, so the caller gets the same list of active ids from either
		// store.
		if (remote) u = new MirerixUser(key_);
		else		u = new SqliteUser(context_);			
		
		return u.getUserActiveId();
	}
	
	public MemoryTable getEventList(boolean remote, boolean past, boolean active, boolean deleted, boolean completed, boolean canceled) throws MirerixException
	{
		IEvent e;
		
		// The five flags pass unchanged to IEvent.getEventList, which decides how they filter.
		if (remote) e = new MirerixEvent(key_);
		else		e = new SqliteEvent(context_);			
		
		return e.getEventList(past, active, deleted, completed, canceled);		
		
	}
	
	public boolean isUserActive(String userid_, boolean remote) throws MirerixException
	{
		IUsers u;
		
		if (remote) u = new MirerixUser(key_);
		else		u = new SqliteUser(context_);			
		
		// The literal is the receiver, so a null status (unknown user) gives false rather than an
		// exception; only "A" in any case counts as active.
		return "A".equalsIgnoreCase(u.getStatusById(userid_));
	}
	
	
	
	public void setApp() throws MirerixException
	{
		// Remote registration runs first; if it throws, the local registration below is not
		// reached.
		if (key_ != null) new MirerixApp(context_, key_).setApp();
		if (context_ != null) new SqliteApp(context_).setApp();
	}
	
	
	/**
	 * Presence means getStatusById returned non-null. With only one flag set, that store's answer
	 * is returned. With both set, the result is true only when both stores have the user, e.g.
	 * local has it and remote does not gives false. With neither flag set, the result is false.
	 */
	public boolean containsUser(String userid, boolean local, boolean remote) throws MirerixException
	{
		boolean r = false;
		boolean r1 = false;
		boolean r2 = false;
		
		if (local) {
			SqliteUser u = new SqliteUser(context_);
			String s = u.getStatusById(userid);
			r1 = (s != null);
			if (!remote) return r1;
		}
		
		if (remote) {			
			MirerixUser u = new MirerixUser(key_);
			String s = u.getStatusById(userid);
			r2 = (s != null);
			
			if (!local) return r2;			
		}
				
		// Reached only when both flags are set or neither is; neither gives false.
		r = (local && remote) ? (r1 && r2) : false;  
		
		return r;	
	}
	
	/**
	 * Same flag combination as containsUser, but presence comes from hasUser on the people stores.
	 */
	public boolean containsPeople(String userid, boolean local, boolean remote) throws MirerixException
	{
		boolean r = false;
		boolean r1 = false;
		boolean r2 = false;
		
		if (local) {
			SqlitePeople u = new SqlitePeople(context_);
			r1 = u.hasUser(userid);
			if (!remote) return r1;
		}
		
		if (remote) {			
			MirerixPeople u = new MirerixPeople(key_);
			r2 = u.hasUser(userid);
			if (!local) return r2;			
		}
				
		r = (local && remote) ? (r1 && r2) : false;  

		return r;	
	}	
	
	//--------------------------------------------------------------------------------------
	public void doUser(String userid, ContentValues data, boolean sendSMS, boolean saveInMirerix, boolean syncWithMirerixAfterSave) throws MirerixException
	{
		// Validates a user record, completes it and merges it into the local people and user
		// tables. data is modified in place. Existence is checked on the local store only. A new
		// user needs a non-blank phone and gets a CreateDate when none is given. An existing user
		// loses any incoming CreateDate and gets a fresh UpdateDate, so the stored creation time
		// is kept. Any exception, including the method's own, is rethrown as a new
		// MirerixException that carries only the localized message.
		try {
			if (sendSMS) {
				// Checked before any write, so a context that cannot send SMS fails without
				// touching the database.
				if ( !(context_ instanceof Activity) ) throw new MirerixException("The context is not an activity. You need to pass Activity in order to send SMS");
			}
			
			
			// An explicit userid argument wins; the UserId column in data is only the fallback.
			if (userid == null) userid = data.getAsString(IUsers.Columns.UserId.name()); 
			if (userid == null) throw new MirerixException("Failed to create user. UserId may not be NULL.");			
			
			boolean newUser_ = !containsUser(userid, true, false);  
			
			if (newUser_) {
			
				String createDate = data.getAsString(IPeople.Columns.CreateDate.name());
				if (createDate == null) data.put(IPeople.Columns.CreateDate.name(), new Date().toString());
				
				String phone = data.getAsString(IPeople.Columns.Phone0.name());
				// A phone that is blank after trimming also fails, e.g. "  ". The trimmed value
				// replaces the original, so the stored number and the SMS destination match.
				if (phone == null || phone.trim().length() == 0) throw new MirerixException("No phone number provided. User must provide their phone number.");

				data.put(IPeople.Columns.Phone0.name(), phone.trim());
				
			}else {
				data.remove(IPeople.Columns.CreateDate.name());
				data.put(IUsers.Columns.UpdateDate.name(), new Date().toString());
			}
			
			if (!data.containsKey(IPeople.Columns.PeopleIndex.name())) data.remove(IPeople.Columns.PeopleIndex.name());
			// AccountNo and AccountType default to the string "0" when absent or null.
			if (data.getAsString(IUsers.Columns.AccountNo.name()) == null) data.put(IUsers.Columns.AccountNo.name(), "0");
			if (data.getAsString(IUsers.Columns.AccountType.name()) == null) data.put(IUsers.Columns.AccountType.name(), "0");
			data.put(IUsers.Columns.UserId.name(), userid);
			// Current Unix time in whole seconds, as a string; see getChecksum.
			data.put(IUsers.Columns.Checksum.name(), getChecksum());
			
			data.getAsString(IUsers.Columns.AdminMode.name());
			String adminPhone = data.getAsString(IUsers.Columns.AdminPhone.name());
			
			// AdminPhone is stored as "" rather than left absent or null.
			if (adminPhone == null) {
				adminPhone = "";
				data.put(IUsers.Columns.AdminPhone.name(), adminPhone);
			}
			
					
			SqlitePeople sqPeople = new SqlitePeople(context_);
			SqliteUser sqUser = new SqliteUser(context_);		
			
			// Each table gets only the keys that match its own column names, so one combined
			// ContentValues can feed both merges; people is written before user.
			sqPeople.merge(userid, QuickUtil.filterValues(data, sqPeople.getColumnNames()));
			sqUser.merge(userid, QuickUtil.filterValues(data, sqUser.getColumnNames()));
			
			//Send SMS
			if (sendSMS) {
				Toast.makeText(context_, "Sending confirmation by SMS.", Toast.LENGTH_SHORT).show();
				
				// The SMS body encodes the whole normalized record with type "SU" and this
				// device's number as "@fr". On the receiving device, processMessage routes "SU" to
				// process_MT_SaveUser, which calls doUser with the same data.
				Message message_ = new Message();
				message_.setMessage(data);
				message_.setType("SU");	
				message_.setProperty("@fr", AndroidDevice._PhoneNumber);
				
				//SMS message			
				SMS sms = new SMS((Activity) context_);
				String m = message_.getMessage();
				sms.sendSMS(data.getAsString(IPeople.Columns.Phone0.name()), m);
			}
			
			
		}catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	//--------------------------------------------------------------------------------------
	public void doPeople(String userid, ContentValues data, boolean sendSMS, boolean saveInMirerix, boolean syncWithMirerixAfterSave) throws MirerixException
	{
		// Follows the same steps as doUser, but writes only the people table and checks existence
		// with containsPeople on the local store. There is no SMS, no account or admin defaults
		// and no UpdateDate. Any failure is rethrown as a MirerixException that carries only the
		// message.
		try {			
			if (userid == null) userid = data.getAsString(IUsers.Columns.UserId.name()); 
			if (userid == null) throw new MirerixException("Failed to create user. UserId may not be NULL.");			
			
			boolean newUser_ = !containsPeople(userid, true, false);  
			
			if (newUser_) {
			
				String createDate = data.getAsString(IPeople.Columns.CreateDate.name());
				if (createDate == null) data.put(IPeople.Columns.CreateDate.name(), new Date().toString());
				
				String phone = data.getAsString(IPeople.Columns.Phone0.name());
				if (phone == null || phone.trim().length() == 0) throw new MirerixException("No phone number provided. User must provide their phone number.");

				data.put(IPeople.Columns.Phone0.name(), phone.trim());
				
			}else {
				data.remove(IPeople.Columns.CreateDate.name());
			}
			
			if (!data.containsKey(IPeople.Columns.PeopleIndex.name())) data.remove(IPeople.Columns.PeopleIndex.name());
			
			data.put(IPeople.Columns.Checksum.name(), getChecksum());
			
			
			SqlitePeople sqPeople = new SqlitePeople(context_);
				
			sqPeople.merge(userid, QuickUtil.filterValues(data, sqPeople.getColumnNames()));				
	
		}catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	
	public final boolean checkAttendance(String checkId_, String cardNo, String eventid, String noteMessage_) throws MirerixException
	{
		// Every lookup below passes remote=false, so this instance uses its context and local
		// stores.
		BusinessLogic blogic_ = new BusinessLogic(context_, Global.ConnectionKey);
		
		// With no user id given, the card number is resolved to its owner; an unregistered card
		// stops the check here.
		if (checkId_ == null) {
			checkId_ = blogic_.getCard(false).getUserOfCard(cardNo);
			if (checkId_ == null) throw new MirerixException("The card is not registered for any user.");
		}
		
		// The user must be a participant of the event whose status matches Status_ACCEPTED as
		// text.
		boolean rc = blogic_.getParticipant(false).isParticipantRegistered(checkId_, eventid, IParticipant.Constants.Status_ACCEPTED.toString());
		
		if (rc == false) {
			// The rejection message names the user and the event, which costs two extra lookups on
			// this failure path only.
			ContentValues values = blogic_.getUser(false).getUserDetails(checkId_);
			String name = values.getAsString(IPeople.Columns.FullName.name());
			ContentValues eventDetail = blogic_.getEvent(false).getEventDetail(eventid);
			String eventName = eventDetail.getAsString(IEvent.Columns.Name.name());
			
			throw new MirerixException(name + " ("+ checkId_ +") is not registered for this event - " + eventName + " (" + eventid + ")");
		}
		
	
		rc = true;		// true: Checkin,   False: Checkout
		
		

		ContentValues 	values = new ContentValues();
				
		
		// -1 means there is no earlier entry and skips the wait. Any other value under 60 rejects
		// the tap, e.g. 45 throws and 60 passes.
		int diff = blogic_.getAttend(false).getLastTimeDiff(checkId_, eventid);
		if (diff != -1) {
			if ( diff < 60) {
				throw new MirerixException("This card cannot be used for 1 minute.");	
			}		
		}		
		
		String cin = blogic_.getAttend(false).getLastCheckInTimestamp(checkId_, eventid);
		
		// An open check-in is a timestamp that isCheckedOut reports as not closed. With no
		// check-in yet, or with the last one closed, the tap becomes a new IN entry.
		if (cin != null && !blogic_.getAttend(false).isCheckedOut(checkId_, eventid, cin)) {
			boolean checkoutRequired = blogic_.getEvent(false).isCheckOutRequired(eventid);
			// An open check-in on an event that does not need checkout is refused rather than
			// recorded a second time.
			if (!checkoutRequired) {
				ContentValues vuser = blogic_.getUser(false).getUserDetails(checkId_);
				ContentValues vevent = blogic_.getEvent(false).getEventDetail(eventid);
				throw new MirerixException("This event does not require checkout. User " + vuser.getAsString(IPeople.Columns.FullName.name()) + " has already checkin for event " + vevent.getAsString(IEvent.Columns.Name.name()) + ".");
			}
			
			rc = false;
			values.put(IAttend.Columns.EntryType.name(), IAttend.Constants.EntryType_OUT.toString());
			values.put(IAttend.Columns.NoteOut.name(), noteMessage_);
			// A GPS position is stored only when the device flag says GPS is on; the text of
			// removeUpdates() is the stored value.
			if (AndroidDevice._IsGpsEnabled) values.put(IAttend.Columns.GpsOut.name(), new GPSLocation(context_).removeUpdates().toString());
		}else {
			values.put(IAttend.Columns.EntryType.name(), IAttend.Constants.EntryType_IN.toString());
			values.put(IAttend.Columns.NoteIn.name(), noteMessage_);
			if (AndroidDevice._IsGpsEnabled) values.put(IAttend.Columns.GpsIn.name(), new GPSLocation(context_).removeUpdates().toString());
		}
		
		// doAttend fills in the user, event, phones, timestamps and checksum before merging. SMS
		// is off here, and true is returned for a check-in, false for a check-out.
		blogic_.doAttend(checkId_, eventid, values, false, false, false);
		
		return rc;
	}
	
	//--------------------------------------------------------------------------------------
	private void doAttend(String userid, String eventid, ContentValues data, boolean sendSMS, boolean saveInMirerix, boolean syncWithMirerixAfterSave) throws MirerixException
	{
		// Completes an attendance row and merges it keyed by user and event. data must hold
		// EntryType. IN stamps CheckIn now and nulls CheckOut. Any other type copies the last
		// check-in time and stamps CheckOut now, so a check-out row carries the CheckIn of the
		// entry it closes. process_MT_SaveTable also calls this with both ids taken from the
		// message data.
		try {			
		
			if (sendSMS) {
				if ( !(context_ instanceof Activity) ) throw new MirerixException("The context is not an activity. You need to pass Activity in order to send SMS");
			}
			
			
			if (userid == null) userid = data.getAsString(IAttend.Columns.UserId.name()); 
			if (userid == null) throw new MirerixException("Failed to create user. UserId may not be NULL.");			
			

			// A missing event id falls back to the literal "default", so rows built from messages
			// without an EventId still have a key.
			if (eventid == null) eventid = "default";
			
			data.put(IAttend.Columns.UserId.name(), userid);
			data.put(IAttend.Columns.EventId.name(), eventid);			
			
			String fromPhone = AndroidDevice._PhoneNumber;
			// FromPhone is "0" when this device's number is unknown.
			if (fromPhone == null) fromPhone = "0";
			data.put(IAttend.Columns.FromPhone.name(), fromPhone);
			
			String entryType = data.getAsString(IAttend.Columns.EntryType.name());		
			// A null EntryType throws NullPointerException here, which the catch turns into a
			// MirerixException.
			if (entryType.equals(IAttend.Constants.EntryType_IN.toString())) {
					data.put(IAttend.Columns.CheckIn.name(), new Date().toString());
					data.putNull(IAttend.Columns.CheckOut.name());
			}else {
					// Read before the merge, so it returns the open check-in being closed, not
					// this row.
					String checkInTime = getAttend(false).getLastCheckInTimestamp(userid, eventid);
					data.put(IAttend.Columns.CheckIn.name(), checkInTime);
					data.put(IAttend.Columns.CheckOut.name(), new Date().toString());
			}
			data.put(IAttend.Columns.Checksum.name(), getChecksum());		
			
			
			// ToPhone is the user's stored phone from the people table and is also the SMS
			// destination below.
			String toPhone = getPeople(false).getUserPhoneNumber(userid);
			data.put(IAttend.Columns.ToPhone.name(), toPhone);		
			
			SqliteAttend sqAttend = new SqliteAttend(context_);				
			// Only keys named in IAttend.Columns are kept.
			sqAttend.merge(userid, eventid, QuickUtil.filterValues(data, IAttend.Columns.toArray()));			
			
			if (sendSMS) {
				// create message	
				Message message_ = new Message();
				message_.setMessage(data);
				message_.setType("ST");	
				message_.setProperty("@tb", "Attend");
				
				//SMS message			
				SMS sms = new SMS((Activity) context_);
				String m = message_.getMessage();
				Toast.makeText(context_, "Sending confirmation by SMS.", Toast.LENGTH_SHORT).show();
				sms.sendSMS(toPhone, m);
			}
	
		}catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}	

	
	private String getChecksum()
	{		
		// Integer division drops the milliseconds, e.g. 1,700,000,000,999 ms gives "1700000000";
		// two saves in the same second get the same value.
		return "" +  System.currentTimeMillis() / 1000;
		
	}
	
	public void doCard(String userid, ContentValues data, boolean sendSMS, boolean saveInMirerix, boolean syncWithMirerixAfterSave) throws MirerixException
	{
		// Saves a card according to its Status, which data must hold. DELETED stamps DeleteDate
		// and merges only user, card number, status, delete date and checksum. INACTIVE merges
		// user, card number, status and checksum. Any other status looks the card number up: an
		// unknown card, or one owned by another user, is merged with every card column, while a
		// card this user already owns is only set active. After the save, the user must have a
		// stored phone whether or not sendSMS is set, so a missing phone fails after the database
		// change is made.
		try {
			if (sendSMS) {
				if ( !(context_ instanceof Activity) ) throw new MirerixException("The context is not an activity. You need to pass Activity in order to send SMS");
			}
			
			
			if (userid == null) userid = data.getAsString(ICard.Columns.UserId.name()); 
			if (userid == null) throw new MirerixException("Failed to create user. UserId may not be NULL.");			
			data.put(ICard.Columns.UserId.name(), userid);		
			
			data.put(ICard.Columns.Checksum.name(), getChecksum());
			
			
			SqliteCard sqCard = new SqliteCard(context_);
			
			String status = data.getAsString(ICard.Columns.Status.name());
			
			if (status.equals(ICard.Constants.Status_DELETED.toString())) {
				
				data.put(ICard.Columns.DeleteDate.name(), new Date().toString());
									
				ContentValues filteredData = QuickUtil.filterValues(data, new String[]{ ICard.Columns.UserId.name(), 
																						ICard.Columns.CardNo.name(), 
																						ICard.Columns.Status.name(), 
																						ICard.Columns.DeleteDate.name(), 
																						ICard.Columns.Checksum.name() } ); 			
				
				sqCard.merge(userid, filteredData);
				
			}else if (status.equals(ICard.Constants.Status_INACTIVE.toString())) {
				
				ContentValues filteredData = QuickUtil.filterValues(data, new String[]{ ICard.Columns.UserId.name(), 
																						ICard.Columns.CardNo.name(), 
																						ICard.Columns.Status.name(), 							
																						ICard.Columns.Checksum.name() } ); 		
				
				data.put(ICard.Columns.DeleteDate.name(), new Date().toString());
				sqCard.merge(userid, filteredData);				
				
			}else {				
				String cardNo = data.getAsString(ICard.Columns.CardNo.name());				
			
				ContentValues values = getCard(false).getDataForEditCard(cardNo);
				if (values == null) {					
					sqCard.merge(userid, QuickUtil.filterValues(data, sqCard.getColumnNames()));
				}else {
					String uid = values.getAsString(ICard.Columns.UserId.name());						
					// Ownership is compared with exact, case-sensitive equality.
					if (uid.equals(userid)) {
						sqCard.setStatus(userid, cardNo, ICard.Constants.Status_ACTIVE.toString());
					}else {
						sqCard.merge(userid, QuickUtil.filterValues(data, sqCard.getColumnNames()));
					}
				}		
			}
			
			//Send SMS
			String toPhone = getPeople(false).getUserPhoneNumber(userid);
			if (toPhone == null || toPhone.trim().length() == 0) throw new MirerixException("Phone number not found for user " + userid);
			
			if (sendSMS) {
				Toast.makeText(context_, "Sending confirmation by SMS.", Toast.LENGTH_SHORT).show();
				
				// The SMS carries the card record with type "ST" and "@tb" set to Card; on the
				// receiving side, process_MT_SaveTable calls doAttend only when "@tb" is Attend.
				Message message_ = new Message();
				message_.setMessage(data);
				message_.setType("ST");
				message_.setProperty("@tb", "Card");					
				
				//SMS message			
				SMS sms = new SMS((Activity) context_);					
				String m = message_.getMessage();					
				sms.sendSMS(toPhone, m);				
			}
	
		}catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	
	
	//----------------------------------------------------------------------------------------
	//init instances
	//----------------------------------------------------------------------------------------
	public ICard getCard(boolean remote) throws MirerixException 
	{
		// Each factory call builds a new store: remote ones take the key, local ones take the
		// context.
		return (remote) ? new MirerixCard(key_) : new SqliteCard(context_);
	}
	
	public IEvent getEvent(boolean remote) throws MirerixException 
	{
		return (remote) ? new MirerixEvent(key_) : new SqliteEvent(context_);
	}
	
	public IUsers getUser(boolean remote) throws MirerixException 
	{
		return (remote) ? new MirerixUser(key_) : new SqliteUser(context_);
	}
	
	public IAttend getAttend(boolean remote) throws MirerixException 
	{
		return (remote) ? new MirerixAttend(key_) : new SqliteAttend(context_);
	}
	
	public IPeople getPeople(boolean remote) throws MirerixException 
	{
		return (remote) ? new MirerixPeople(key_) : new SqlitePeople(context_);
	}	
	
	public IParticipant getParticipant(boolean remote) throws MirerixException 
	{
		return (remote) ? new MirerixParticipant(key_) : new SqliteParticipant(context_);
	}	
	
	
	//----------------------------------------------------------------------------------------------------------------------------------
	//
	//  SMS - Message Management
	//
	//----------------------------------------------------------------------------------------------------------------------------------	
	
	public boolean processMessage(Context context, String fromPhone, String body) throws MirerixException
	{
		// Parses an incoming SMS body and dispatches on its type. "SU" saves a user and replies
		// "S"; "ST" saves an attendance row and hands the message to AsyncSMS; "S" replies "A";
		// "A" and "E" show a notification. The method returns false only for a missing or blank
		// type. Any other type returns true, including codes that match no branch.
		boolean result = false;
		
		Message 	m_ = new Message();
		m_.setMessage(body);
		
		String mt = m_.getType();
		
		if (mt == null || mt.trim().length() == 0) return false;
		
		result = true;
		
		// A full exchange runs as follows: doUser sends "SU"; the receiving device saves the user
		// and replies "S"; the first device answers "A"; and the receiver of "A" shows the
		// acknowledgement.
		if (mt.equals("SU")) {
			
			process_MT_SaveUser(context, fromPhone, m_);
			
		}else if (mt.equals("ST")) {			
			
			process_MT_SaveTable(context, fromPhone, m_);
			
		}else if (mt.equals("S")) {
		
			sendAcknowledge(context, fromPhone, m_);
			
		}else if (mt.equals("A")) {
		
			process_MT_Acknowledge(m_);
			
		}else if (mt.equals("E")) {
			
			process_MT_Exception(m_);
		}
		
		return result;
	}
	
	private void process_MT_Acknowledge(Message m_)
	{
		// "@ds" carries the text to show; a fixed success text is used when it is absent.
		String notify = m_.getProperty("@ds");
		if (notify == null) notify = "Operation successfully completed.";
		new AscyncNotify().execute("mirerix", "Acknowledge", notify);		
	}
	
	private void process_MT_Exception(Message m_)
	{
		// Same as process_MT_Acknowledge, with a failure text as the default.
		String notify = m_.getProperty("@ds");
		if (notify == null) notify = "Operation FAILED.";
		new AscyncNotify().execute("mirerix", "Exception", notify);		
	}
		
	private void process_MT_SaveUser(Context context, String fromPhone, Message m_) throws MirerixException
	{
		// The message is turned back into ContentValues, and doUser gets a null userid so the
		// UserId column supplies it. No SMS is sent from doUser; a success reply goes back to the
		// sender instead.
		ContentValues values = m_.toContentValues();
		doUser(null, values, false, false, false);	
		
		m_.getProperty(IUsers.Columns.AdminPhone.name());
		
		// send back confirmation
		m_.setProperty("@ds", "User information saved successfully.");			
		sendSuccess(context, fromPhone, m_);
	}	
	
	private void process_MT_SaveTable(Context context, String fromPhone, Message m_) throws MirerixException
	{
		ContentValues values = m_.toContentValues();
		
		// A message without "@tb" makes this throw NullPointerException, which is not caught here
		// and leaves processMessage.
		if (m_.getProperty("@tb").equalsIgnoreCase("Attend")) {
			doAttend(null, null, values, false, false, false);
		}
		
		// The array here holds only the message object, unlike the reply helpers, which pass a
		// phone number and the encoded text.
		new AsyncSMS(context).execute(new Object[]{ m_} );		
	}	
	
	
		private void sendSuccess(final Context context, final String phone, final Message message) throws MirerixException
		{
			// The reply carries the original message id from getMessageId(false), type "S", this
			// device's number as "@fr", and "@ds" only when it is non-blank. It is sent
			// asynchronously to the number the request came from.
			Message confirm_ = new Message();
			confirm_.setProperty("@id", message.getMessageId(false));
			confirm_.setType("S");
			confirm_.setProperty("@fr", AndroidDevice._PhoneNumber);
			String notify = message.getProperty("@ds");
			if (notify != null && notify.trim().length() > 0) {
				confirm_.setProperty("@ds", notify);
			}					
			new AsyncSMS(context).execute(new Object[]{phone, confirm_.getMessage()} );			
		}	
		
		private void sendException(final Context context, final String phone, final Message message) throws MirerixException
		{
			// Builds the same reply as sendSuccess, but with type "E" and without "@fr".
			Message confirm_ = new Message();
			confirm_.setProperty("@id", message.getMessageId(false));
			confirm_.setType("E");
			
			String notify = message.getProperty("@ds");
			if (notify != null && notify.trim().length() > 0) {
				confirm_.setProperty("@ds", notify);
			}					
			new AsyncSMS(context).execute(new Object[]{phone, confirm_.getMessage()} );			
		}			
		
		
		private void sendAcknowledge(final Context context, final String phone, final Message message) throws MirerixException
		{
			// Builds the same reply, but with type "A" and without "@fr"; it answers an incoming
			// "S", which closes the exchange.
			Message confirm_ = new Message();
			confirm_.setProperty("@id", message.getMessageId(false));
			confirm_.setType("A");
			
			String notify = message.getProperty("@ds");
			if (notify != null && notify.trim().length() > 0) {
				confirm_.setProperty("@ds", notify);
			}					
			new AsyncSMS(context).execute(new Object[]{phone, confirm_.getMessage()} );			
		}			
	
	
	
	public final ContentValues[] select(String tableName, String columns, String where) throws MirerixException
	{
		try {		
			// The pieces are joined verbatim, e.g. ("Card", "UserId", "Status='A'") gives "SELECT
			// UserId FROM Card WHERE Status='A'"; where must not be empty, because WHERE is always
			// added.
			String myQuery = "SELECT " + columns + " FROM " + tableName + " WHERE " + where;		
			MemoryTable  mt = SqliteResolver.fetchAll(SqliteResolver.URI, context_.getContentResolver(), myQuery);
			ContentValues[] values  = SqliteUtil.toContentValues(mt);			
			// No rows gives null, not an empty array, so callers must check for null.
			return (values == null || values.length == 0) ? null : values;
			
		}catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}	
	
	public void doEvent(String eventId, ContentValues data, boolean saveInMirerix, boolean syncWithMirerixAfterSave) throws MirerixException
	{
		// Saves an event locally under eventId, which comes from the argument or else from data.
		// The next serial is read on every call, but it is written as EventIndex (a string) only
		// when the event does not exist yet, so an existing event keeps its index unless data
		// itself carries one. Only IEvent columns are merged.
		try {
			if (eventId == null) eventId = data.getAsString(IEvent.Columns.EventId.name()); 
			if (eventId == null) throw new MirerixException("Failed to create Event. UserId may not be NULL.");			
											
			if (!data.containsKey(IEvent.Columns.EventId.name())) data.remove(IEvent.Columns.EventId.name());
			
			SqliteEvent sqEvent = new SqliteEvent(context_);
			
			int startSerial = sqEvent.getNextSerial();
			
			if (!sqEvent.hasEvent(eventId)) data.put(IEvent.Columns.EventIndex.name(), startSerial+"");
			sqEvent.merge(eventId, QuickUtil.filterValues(data, IEvent.Columns.toArray()));

		}catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}	
	

	public void doParticipant(String eventId, ContentValues data, boolean saveInMirerix, boolean syncWithMirerixAfterSave) throws MirerixException
	{
		// Saves one participant row under the event id, keeping only IParticipant columns; the id
		// comes from the argument or else from data.
		try {
			if (eventId == null) eventId = data.getAsString(IEvent.Columns.EventId.name()); 
			if (eventId == null) throw new MirerixException("Failed to create Participant. EventId may not be NULL.");			
											
			SqliteParticipant sqParticipant = new SqliteParticipant(context_);
			
			ContentValues values = QuickUtil.filterValues(data, IParticipant.Columns.toArray());
			
			sqParticipant.merge(eventId, values);			
			
		}catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}	
	

	public MemoryTable computeAttendance(MemoryTable mt) throws MirerixException 
	{
		// Turns attendance rows, which need CheckIn and CheckOut columns, into a report with DATE,
		// IN, OUT and HOUR. IN and OUT are hour and minute joined by ":". A row with no check-out
		// gets an empty OUT and HOUR, which computeHours skips, but its date still counts as a
		// day.
		try {
			MemoryTable report = new MemoryTable("ATTENDANCE", new String[]{"DATE", "IN", "OUT", "HOUR"});		
			
			for (int i=0; i<mt.rowCount(); i++) {
				Object[] row = mt.fetch(i);
				
				ArrayList<String> a_ = new  ArrayList<String>();
				
				// retrieve check in
				String checkInTime_ = (String)row[ mt.getColumnIndex(IAttend.Columns.CheckIn.name()) ]; 		
				
				String date_ = new Date(checkInTime_).toStringDate();
				a_.add(date_);
				
				Date in_ = new Date(checkInTime_);
				String inTime_ = in_.getHour() + ":" + in_.getMinute();
				a_.add(inTime_);
				
				// retrieve checkout
				String checkOutTime_ = (String)row[ mt.getColumnIndex(IAttend.Columns.CheckOut.name()) ];
				if (checkOutTime_ == null) {				
					a_.add("");
					a_.add("");
				}else {
					// check hour and minute
					Date out_ = new Date(checkOutTime_);
					String outTime_ = out_.getHour() + ":" + out_.getMinute();
					a_.add(outTime_);
				
					// HOUR is text from TimeUtils; computeHours expects it in the form "h:m" with
					// integer parts.
					String totalTime = TimeUtils.getDifferenceDetweenTime(checkInTime_, checkOutTime_);
					a_.add( totalTime );				
				}
				
				report.insert( a_.toArray() );
			}
			
			return report;
			
		}catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	public void computeHours(MemoryTable report, String userid_, int[] dd, double[] thours, int[] hh, int[] mm) throws MirerixException 
	{
		// Sums HOUR and counts distinct DATE values. The results come back through element 0 of
		// the caller's arrays. Example: "2:30" and "1:45" give 2 + 0.5 + 1 + 0.75 = 4.25, so
		// thours is 4.25, hh is 4 and mm is 15.
		double  hours = 0;		
		
		for (int i=0; i<report.rowCount(); i++) {
			String h = (String)report.fetch(new String[]{"HOUR"}, i)[0];			
			if (h == null || h.trim().length() == 0) continue;
			
			String[] split = h.split(":");			
			// A HOUR value without ":" or with a non-integer part throws here, and that exception
			// is not wrapped.
			hours+= Integer.parseInt(split[0]);
			hours+= Integer.parseInt(split[1]) / 60.0;					
		}
									
		// count number of days.
		HashSet<String> dayCount = new HashSet<String>();
		// Several rows on the same date count as one day, e.g. check-ins on two dates across five
		// rows give 2.
		for (int i=0; i<report.rowCount(); i++) {
			String dt = (String)report.fetch(new String[]{"DATE"}, i)[0];
			dayCount.add(dt);		
		}
		
		int days = dayCount.size();
		
		
		dd[0] = days;
		thours[0] = hours;
		hh[0] =  (int)hours;
		// The fraction of an hour is turned into minutes and truncated, e.g. 0.25 h gives 15.
		mm[0] = (int)((hours - ((int)hours)) * 60);
	}	
	
	
	public static void createUserAccount(Activity context)
	{
		// Opens the registration screen in administrator mode with SMS off; the screen reads the
		// extras header, sms, register and admin.
		Intent intent = new Intent(context, UserCreationActivity.class);
		intent.putExtra("header", "Please enter your information as an administrator.");
		intent.putExtra("sms", false);
		intent.putExtra("register", true);
		intent.putExtra("admin", true);
		context.startActivity(intent);			
	}
	
	public static boolean init(Activity context) throws Exception
	{
		// Gates startup. With no active local user, it opens admin account creation and returns
		// false. Otherwise, exactly one device row for APP_ID must exist, its user must be among
		// the active users (or it throws), and that user becomes Global.UserId. This device's
		// serial must then have an entry for that user and app; if so, IsAdminDevice is set and
		// true is returned. Otherwise an error dialog is shown and the result is false.
		boolean result = false;
		
		SqliteUser sqliteUser = new SqliteUser(context);		
		
		ArrayList<String> users = sqliteUser.getUserActiveId();
		if (users.size() == 0) {
			createUserAccount(context);
		}else {			
			
			SqliteDevice device = new SqliteDevice(context);
			
			ContentValues[] devices = device.getDevice(null, Global.APP_ID);
			
			// Zero or several device rows both end here with false, and no dialog is shown.
			if (devices == null || devices.length != 1){
				return result;
				
			}else {				
								
				String userid = devices[0].getAsString(IDevice.Columns.UserId.name());
				
				if (!users.contains(userid)) throw new MirerixException("Failed to find userid " + userid + " in the user database.");
				
				Global.UserId = userid;	
								
				// In single-user mode the same check runs first and returns early; in both modes
				// an unregistered serial ends with an error dialog and false.
				if (Global.SINGLE_USER_MODE) {					
					int entryCount = device.hasEntry(Global.UserId, Global.APP_ID, AndroidDevice._Serial);
					if (entryCount == 0) {
						Dialogs.openError(context, "This device is not registered to use this software.");
						return result;
					}
				}
			
				int entryCount = device.hasEntry(Global.UserId, Global.APP_ID, AndroidDevice._Serial);
				if (entryCount == 0) {
					Dialogs.openError(context, "This device is not registered to use this software.");
				}else {
					Global.IsAdminDevice = sqliteUser.isAdmin(Global.UserId);
					result = true;
				}					
			}
		}
		
		return result;
	}

	
	public final static HashMap<String,String> sendMessage(Context context, String eventid_, String subject, String message, boolean sms, ArrayList<String> userids, IParticipant.Constants withStatus, boolean all) throws MirerixException
	{
		// Fills a message template for each chosen participant and sends it by SMS or by email.
		// With all set, every registered participant is chosen. Otherwise, both the status filter
		// (null means any) and the user-id list (null means any) must match. Recipients are keyed
		// by address, so participants who share a phone or email get only the message of the one
		// read last. The returned map lists each phone with its sent text or an "@FAILED=" note;
		// in email mode it stays empty.
		HashMap<String,String> emails = new HashMap<String,String>();
		HashMap<String,String> phones = new HashMap<String,String>();
		HashMap<String,String> output = new HashMap<String,String>();
		
		SqliteEvent e = new SqliteEvent(context);
		
		ContentValues v = e.getEventDetail(eventid_);
		String eventName = v.getAsString(IEvent.Columns.Name.name());
		String eventDate = v.getAsString(IEvent.Columns.StartDate.name());
		String eventIndex = v.getAsString(IEvent.Columns.EventIndex.name());
		
		Date startDate = new Date(eventDate);
		// A start time of exactly 00:00 is shown as a date only; any other time is formatted with
		// the time included.
		if (startDate.getHour() == 0 && startDate.getMinute() == 0) {
			eventDate = startDate.toFormatedDate(true, false, false);
		}else {
			eventDate = startDate.toFormatedDate(true, true, false);
		}
		
		SqliteParticipant p = new SqliteParticipant(context);
		
		
		MemoryTable m = p.getRegisteredParticipants(eventid_);
		
		// Only a null table triggers this; a table with no rows yields empty maps and nothing is
		// sent.
		if (m == null) throw new MirerixException("Please add participants into the event before inviting them.");
		
		
		for (int i=0; i<m.rowCount(); i++) {
			Object[] row = m.fetch(i);
						
			IParticipant.Constants participantStatus = IParticipant.Constants.getConstant( (String)row[m.getColumnIndex(IParticipant.Columns.Status.name())] );
			
			String userid = (String)row[m.getColumnIndex(IPeople.Columns.UserId.name())]; 			
			
			// all bypasses both filters, e.g. all=true with withStatus set still includes every
			// status.
			if (all || ((withStatus == null || participantStatus == withStatus) && (userids == null || userids.contains(userid)))) {
								
				String email = (String)row[m.getColumnIndex(IPeople.Columns.Email0.name())]; 
				String phone = (String)row[m.getColumnIndex(IPeople.Columns.Phone0.name())];
				String fullname = (String)row[m.getColumnIndex(IPeople.Columns.FullName.name())];
				String serial = (String)row[m.getColumnIndex(IParticipant.Columns.Serial.name())];
				
				String msg = message;								
										
				String eventSerial = SqliteEvent.generateEventParticipantSerial(eventIndex, serial);
				
				// Name and event text go through quoteReplacement, so "$" or "\" in them appear
				// literally in the message.
				msg = msg.replaceAll("\\$SERIAL\\$", eventSerial);			
				msg = msg.replaceAll("\\$NAME\\$", Matcher.quoteReplacement(fullname)).replaceAll("\\$EVENT\\$", Matcher.quoteReplacement(eventName)).replaceAll("\\$DATE\\$", eventDate);
			
				// A blank address is skipped; a repeated address overwrites the earlier entry.
				if (email != null && email.trim().length() > 0) emails.put(email, msg);
				if (phone != null && phone.trim().length() > 0) phones.put(phone, msg);
			}			
		}
		
		if (sms) {
			SMS ssms = new SMS(context);
		
			Iterator<String> iterator = phones.keySet().iterator();
			while (iterator.hasNext()) {
				
				String ph = iterator.next();
				String msg = phones.get(ph);
				
				// Each phone's outcome is recorded, so one failure does not stop the remaining
				// sends.
				boolean sent = ssms.sendSMS(ph, msg);
				
				if (sent) {
					output.put(ph, msg);
				}else {
					output.put(ph, "@FAILED=" + "failed to send SMS to " + ph);
				}
			}
			
		}else {
		
			Iterator<String> iterator = emails.keySet().iterator();
			while (iterator.hasNext()) {
				String em = iterator.next();
				String msg = emails.get(em);
				
				// Each address is emailed separately, and the outcome is not recorded in output.
				QuickUtil.sendEmail(context, new String[]{em}, null, subject, msg, null);
			}
		}
		
		return output;
	}

	
}
