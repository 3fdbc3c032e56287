/*
 * Describes the location track table, with one row per user and TrackStamp holding fine and coarse
 * position, speed and compass, and calls to list its columns and merge rows.
 */
package mirerix.logic;

import android.content.ContentValues;

import mirerix.MirerixException;
import mirerix.util.Util;

public interface ITrack {
    public final static String TABLE_NAME = Util.getClassNameOnly(ITrack.class).substring(1);
	public static enum Columns {
    	UserId, TrackStamp, FineLatitude, FineLongitude, FineAltitude,
    	/**
    	 * The table has no Checksum column, unlike most of the other tables.
    	 */
    	CoarseLatitude, CoarseLongitude, CoarseAltitude, Speed, Compass, IsEntity;
    }
    
    public String[] getColumnNames() throws MirerixException;
    public void merge(String fingerPrint, ContentValues values) throws MirerixException;
}
