/*
 * Describes the mark table, which holds named map points with fine and coarse latitude, longitude
 * and altitude, icon and photo data, and a status code. Its calls only look up a phone number for
 * a mark and merge rows.
 */
package mirerix.logic;

import android.content.ContentValues;

import mirerix.MirerixException;
import mirerix.util.Util;

public interface IMark {
    public final static String TABLE_NAME = Util.getClassNameOnly(IMark.class).substring(1);
	public static enum Columns {
		/**
		 * The coordinates come in two sets, Fine and Coarse, each with latitude, longitude and
		 * altitude.
		 */
		MarkId, UserId, CreateDate, MarkName, Description, MarkData, MarkIcon, MarkPhoto, 
		FineLatitude, FineLongitude, FineAltitude,
		CoarseLatitude, CoarseLongitude, CoarseAltitude,
		Status, Checksum;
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
		 * The same six one-letter codes as IEvent and ISchedule.
		 */
		Status_ACTIVE("A"), Status_DELETED("D"), Status_COMPLETED("C"), 
		Status_CANCELED("X"), Status_EXPIRED("E"), Status_TRUE("T");
		String value;
		Constants(String v){
			value = v;
		}
		
		public String toString(){
			return value;
		}
	}
	
	public String getPhoneNumberFromMark(String markid) throws MirerixException;
	public void merge(String markid, ContentValues values) throws MirerixException;
}
