/*
 * Describes the event table: its column names, a default event id, status codes, and calls for
 * fees, deadlines, listings, serial numbers, status and deletion. Events can be looked up either
 * by their string id or by a numeric index/serial.
 */
package mirerix.logic;

import android.content.ContentValues;
import android.content.Context;

import mirerix.MirerixException;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

public interface IEvent {
    public final static String TABLE_NAME = Util.getClassNameOnly(IEvent.class).substring(1);
	/**
	 * Plain event id value, unlike the codes in Constants.
	 */
	public final static String DEFAULT_EVENT = "default";
	public static enum Columns {
    	EventId, EventIndex, Name, Address, PartyId, PartySize, CreateDate, UpdateDate, SkipCheckOut, EventFee, Note, Deadline, StartDate, EndDate, CreatedBy, Status;
    	/**
    	 * Returns names in declaration order, so index i matches the ordinal of Columns constant
    	 * i.
    	 */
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
		 * toString gives the one-letter stored code, for example Status_CANCELED gives X.
		 */
		Status_ACTIVE("A"), Status_DELETED("D"), Status_COMPLETED("C"), Status_CANCELED("X"), Status_EXPIRED("E"), Status_TRUE("T");
		String value;
		Constants(String v){
			value = v;
		}
		
		public String toString(){
			return value;
		}
	}
	
	public double getEventFee(String eventid) throws MirerixException;
	public MemoryTable findEventsOnDate(String date) throws MirerixException;
	public boolean isCheckOutRequired(String eventid) throws MirerixException;
	public boolean isBeyondDeadline(String eventID, String date) throws MirerixException;
	public ContentValues getEventDetail(String eventid) throws MirerixException;
	/**
	 * Maps a numeric serial back to the string EventId, the key taken by the other methods.
	 */
	public String getEventIdFromIndex(int eventserial) throws MirerixException;
	/**
	 * Each flag selects one group of events to include: past, active, deleted, completed or
	 * canceled.
	 */
	public MemoryTable getEventList(boolean past, boolean active, boolean deleted, boolean completed, boolean canceled) throws MirerixException;
	public boolean hasEvent(String eventid) throws MirerixException;
	public int getNextSerial() throws MirerixException;
	public String getParticipantWithSerial(String serialNumber) throws MirerixException;
	public String getStatus(String eventid) throws MirerixException;
	public boolean isExpired(String eventid) throws MirerixException;
	/**
	 * Takes a Context and a prompt string, unlike the other calls that take only ids.
	 */
	public void deleteEvent(Context context, String eventid, String prompt) throws MirerixException;
	/**
	 * Takes the enum rather than a raw code string, so only the listed statuses can be passed.
	 */
	public void setStatus(String eventid, Constants status) throws MirerixException;
	public void merge(String eventid, ContentValues values) throws MirerixException;
}
