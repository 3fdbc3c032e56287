/*
 * Describes the attendance table: its column names, the entry-type codes, and queries and updates
 * keyed by user and event. Many calls also take a check-in timestamp to pick one visit among
 * several for the same pair. Results come back as single strings, ContentValues rows or
 * MemoryTable sets.
 */
package mirerix.logic;

import android.content.ContentValues;

import mirerix.MirerixException;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

public interface IAttend {
    /**
     * Same derivation as the other interfaces: the first character of the name from
     * Util.getClassNameOnly is removed.
     */
    public final static String TABLE_NAME = Util.getClassNameOnly(IAttend.class).substring(1);
    public static enum Columns {
    	UserId, CheckIn, EventId, CheckOut,
	    GpsIn, GpsOut, EntryType, FromPhone, 
	    ToPhone, NoteIn, NoteOut, Code,Checksum;
    	
    	/**
    	 * Builds the names in declaration order, so position i matches the ordinal of Columns
    	 * constant i.
    	 */
    	public static String[] toArray() {
    		Columns[] cc = Columns.values();
    		String[] ret = new String[cc.length];
    		for(int i = 0; i < ret.length; i++) {
    			ret[i] = cc[i].name();
    		}
    		return ret;
    	}
    }
    
    public static enum Constants {
    	EntryType_IN("I"), EntryType_OUT("O");

    	String value;
    	Constants(String v){
    		value = v;
    	}

    	public String toString(){
    		return value;
    	}
    }
    
    public int getLastTimeDiff(String userid, String eventid) throws MirerixException;
    /**
     * The checkIn argument selects which visit's check-out time to return, for when a user has
     * several visits to one event.
     */
    public String getCheckOutTimestamp(String userid, String eventid, String checkIn) throws MirerixException;
    public ContentValues getDetails(String userid, String eventid, String checkIn) throws MirerixException;
    public String getLastCheckInTimestamp(String userid, String eventid) throws MirerixException;
    public String getLastCheckOutTimestamp(String userid, String eventid) throws MirerixException;
    public MemoryTable getEventAttendance(String eventid, String startDate, String endDate) throws MirerixException;
    public MemoryTable search(String userid, String eventid, String checkin, String checkout) throws MirerixException;
    public boolean isCheckedIn(String userid, String eventid) throws MirerixException;
    public boolean isCheckedOut(String userid, String eventid, String checkInTimestamp) throws MirerixException;
    public void merge(String userid, String eventid, ContentValues values) throws MirerixException;
    /**
     * oldCheckIn finds the existing row, and newCheckIn and newCheckOut replace its times, so the
     * check-in can itself be changed.
     */
    public void updateAttendance(String userid, String eventid, String oldCheckIn, String newCheckIn, String newCheckOut) throws MirerixException;

}
