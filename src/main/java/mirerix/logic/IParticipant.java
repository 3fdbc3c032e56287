/*
 * Describes the participant table that links users and cards to events with a serial, source and
 * status. Status codes are two-letter strings, and Constants.getConstant maps a stored code back
 * to its enum. Its calls list participants per event or events per user, look a participant up by
 * serial, and update, delete or merge participant rows.
 */
package mirerix.logic;

import android.content.ContentValues;

import mirerix.MirerixException;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

public interface IParticipant {
    public final static String TABLE_NAME = Util.getClassNameOnly(IParticipant.class).substring(1);
	public static enum Columns {
    	/**
    	 * Serial is the per-event participant number that getParticipantSerial and
    	 * getParticipantWithSerial work with.
    	 */
    	EventId, CardNo, UserId, RegDate, Serial, Message, Source, Status, Note;
    	
    	public static final String[] toArray() {
    		Columns[] cc = Columns.values();
    		String[] ret = new String[cc.length];
    		for(int i = 0; i < ret.length; i++) {
    			ret[i] = cc[i].name();
    		}
    		return ret;
    	}
    }
    
	public static enum Constants {
		/**
		 * toString yields two-letter codes, for example Status_ACCEPTED gives OK.
		 */
		Status_INVITED("IN"), Status_ACCEPTED("OK"), Status_REJECTED("RE"), 
		Status_UNDECIDED("UN"), Status_OTHER("OT"),
		Status_SMS("SM"), Status_EMAIL("EM"), Status_PENDING("PE"), 
		Status_REQUEST("UR");
		String value;
		Constants(String v){
			value = v;
		}
		
		public String toString(){
			return value;
		}
		
		/**
		 * Scans every constant and compares codes with equals: "OK" gives Status_ACCEPTED, and
		 * null or an unknown code such as "ZZ" gives null.
		 */
		final public static Constants getConstant(String value) {
			if(value != null) {
				Constants[] cc = values();
				for(Constants c : cc)
					if(c.toString().equals(value))
						return c;
			}
			return null;
		}
	}
	
	/**
	 * Holds five of the nine codes, INVITED, ACCEPTED, REJECTED, PENDING and REQUEST, leaving out
	 * UNDECIDED, OTHER, SMS and EMAIL.
	 */
	final static String[] status = { 
			Constants.Status_INVITED.toString(),
			Constants.Status_ACCEPTED.toString(),
			Constants.Status_REJECTED.toString(),
			Constants.Status_PENDING.toString(), 
			Constants.Status_REQUEST.toString()
	};
	
	/**
	 * Holds the same five codes in the same order as status.
	 */
	final static String[] status_ = {
			Constants.Status_INVITED.toString(),
			Constants.Status_ACCEPTED.toString(),
			Constants.Status_REJECTED.toString(),
			Constants.Status_PENDING.toString(), 
			Constants.Status_REQUEST.toString()
	};
	
	public MemoryTable getEventsForUser(String userid) throws MirerixException;
	public String getParticipantSerial(String eventid, String userid) throws MirerixException;
	/**
	 * Returns the whole participant row for a serial, while getParticipantSerial goes from an
	 * event and user pair to the serial.
	 */
	public ContentValues getParticipantWithSerial(String serialNumber) throws MirerixException;
	/**
	 * eventid is typed Object here, unlike the String ids in the other methods.
	 */
	public boolean isParticipantRegistered(String userid, Object eventid, String status) throws MirerixException;
	public MemoryTable getParticipants(String eventid) throws MirerixException;
	public MemoryTable getRegisteredParticipants(String eventid) throws MirerixException;
	public ContentValues getParticipantInfo(String eventid, String userid) throws MirerixException;
	
	public void updateStatus(String eventid, String userid, String status) throws MirerixException;
	public void delete(String eventid, String user) throws MirerixException;
	
	public void merge(String eventid, ContentValues values) throws MirerixException;
}
