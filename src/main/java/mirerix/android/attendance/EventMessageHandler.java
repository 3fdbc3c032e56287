/*
 * Handles SMS registrations for events. A text made only of a serial such as "#42#" is looked up
 * as a participant. Depending on the participant's status and on the event's expiry and deadline,
 * the participant may be marked accepted, and a reply goes back to the sender through AsyncSMS.
 * intercept is the filter entry point and turns failures into an error dialog. process does the
 * work and reports whether a reply was sent.
 */
package mirerix.android.attendance;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.sms.AsyncSMS;
import mirerix.android.sms.IReceiverFilter;
import mirerix.logic.IEvent;
import mirerix.logic.IParticipant;
import mirerix.logic.IPeople;
import mirerix.logic.sqlite.SqliteEvent;
import mirerix.logic.sqlite.SqliteParticipant;

import welronia.visualization.Dialogs;

public class EventMessageHandler implements IReceiverFilter  {
	private Context context_;
	final String MESSAGE_SOURCE = "SMS";
	/**
	 * The whole trimmed message must be a hash, one or more digits, then a hash. "#42#" matches,
	 * while "#42# hi" and "#4a#" do not.
	 */
	public static final String MESSAGE_PATTERN = "\\#[0-9]+\\#";
	
	public EventMessageHandler(Context context) {
		this.context_ = context;
	}
	
	
	public boolean process(String phoneNumber, String smsMessage) throws MirerixException {
		try {
			SqliteEvent sqliteEvent = new SqliteEvent(context_);
			SqliteParticipant sqliteParticipant = new SqliteParticipant(context_);
			
			if (smsMessage == null) return false;
			smsMessage = smsMessage.trim();
			Pattern p = Pattern.compile(MESSAGE_PATTERN);
			Matcher m = p.matcher(smsMessage);
			// matches() covers the full text, so start is always 0 and end is the text length.
			// serialNumber below is therefore the entire message with its hash marks, e.g. "#42#".
			boolean foundIt = m.matches();
			int start = 0, end = 0;
			String serialNumber = "";
			
			if (!foundIt) return false;
			start = m.start();
			end = m.end();
			serialNumber = smsMessage.substring(start, end);
			

			ContentValues participantDetails = sqliteParticipant.getParticipantWithSerial(serialNumber);
			if (participantDetails != null) {

				String fullname = participantDetails.getAsString(IPeople.Columns.FullName.name());
				String status = participantDetails.getAsString(IParticipant.Columns.Status.name());
				String eventname = participantDetails.getAsString(IEvent.Columns.Name.name());
				String eventid = participantDetails.getAsString(IEvent.Columns.EventId.name());
				String userid = participantDetails.getAsString(IParticipant.Columns.UserId.name());
				String serial = participantDetails.getAsString(IParticipant.Columns.Serial.name());

				String reply = fullname + ", ";
				// Order matters. An accepted or rejected status is reported before expiry and
				// deadline are checked. Only a participant in neither state, on an event that has
				// not expired and whose deadline has not passed, is switched to accepted.
				if (status.equalsIgnoreCase(IParticipant.Constants.Status_ACCEPTED.toString())) {
					reply += "you are already registered for '" + eventname + "'.";
				} else if (status.equalsIgnoreCase(IParticipant.Constants.Status_REJECTED.toString())) {
					reply += "your registration was rejected for '" + eventname + "'.";
				} else if (sqliteEvent.isExpired(eventid)) {
					reply += "'" + eventname + "' event is expired.";
				} else if (sqliteEvent.isBeyondDeadline(eventid, null)) {
					reply += "registration for event '" + eventname + "' has closed.";
				} else {
					sqliteParticipant.updateStatus(eventid, userid, IParticipant.Constants.Status_ACCEPTED.toString());
					reply += "you are registered for event '" + eventname + "'. Thank You.";
				}

				AsyncSMS  sms = new AsyncSMS(context_);
				// A reply is sent for every matched participant, and true is returned even when no
				// status changed.
				sms.execute(phoneNumber, reply);				
				
				return true;
			} else {
				// An unknown serial sends no reply and falls through to return false.
				System.out.println("Serial number out Of range");
			}

		} catch (Exception e) {
			// In release builds an error is logged and the method returns false. Otherwise it
			// is rethrown as a MirerixException.
			if (!Global.RELEASE) throw new MirerixException(e.getLocalizedMessage());
			Log.e("EventMessageHandler", "Failed to process SMS message", e);
		}
		return false;
	}

	
	@Override
	public boolean intercept(String phoneNumber, String smsMessage) {
		boolean processed = false;
		try {
			processed = this.process(phoneNumber, smsMessage);
		} catch (Exception e) {
			Dialogs.openError(context_, e.getLocalizedMessage());
		}
		return processed;
	}

	@Override
	public boolean canBroadcast() {
		return false;
	}
	
	/**
	 * Current local time as text. Calendar.MONTH counts from 0, hence the +1. Calendar.HOUR
	 * is the 12-hour hour, so 3 pm gives 3. Fields are not zero-padded, so 9:05:07 prints as
	 * "9:5:7".
	 */
	public String dateTime (){
		String timestamp = "";
		Calendar ci = Calendar.getInstance();
		int year = ci.get(Calendar.YEAR);
		int month = 1 + ci.get(Calendar.MONTH);
		int day_m = ci.get(Calendar.DAY_OF_MONTH);
		int hour = ci.get(Calendar.HOUR);
		int minute = ci.get(Calendar.MINUTE);
		int second = ci.get(Calendar.SECOND);
		timestamp = year + "-" + month + "-" + day_m + " " + hour+":"+minute+":"+second;
		return (timestamp);
	}


	@Override
	public boolean skip(String phoneNumber, String message) {
		return false;
	}


	@Override
	public boolean isAutoConcatenate() {
		return true;
	}
}
