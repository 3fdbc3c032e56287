/*
 * Describes the map table: a map id, a name, a bounding box in longitude and latitude, a file name
 * and size, and a status. Its calls list maps, find maps for a point, read details, validate a map
 * file, delete a map and merge rows.
 */
package mirerix.logic;

import android.content.ContentValues;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.util.Util;

public interface IMap {
    public final static String TABLE_NAME = Util.getClassNameOnly(IMap.class).substring(1);
	public static enum Columns {
    	/**
    	 * LeftLong/RightLong and BottomLat/TopLat hold the rectangle's bounds; Filename refers to
    	 * the map file on disk.
    	 */
    	MapId,MapName,CreateDate,LeftLong,RightLong,BottomLat,TopLat,Filename,Size,Status,Checksum;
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
		 * Only two status codes exist here, A and D.
		 */
		Status_ACTIVE("A"), Status_DELETED("D");
		String value;
		Constants(String v){
			value = v;
		}
		
		public String toString(){
			return value;
		}
	}
	
	public ArrayList<String> getMapIds(boolean isActive) throws MirerixException;
	/**
	 * Returns a list of ids, since more than one map can contain the given point.
	 */
	public ArrayList<String> findMapFor(double aLatitude, double aLongitude) throws MirerixException;
	public ContentValues getMapDetails(String mapid, boolean active) throws MirerixException;
	public void checkValidMap(String filepath, String mapid) throws MirerixException;
	/**
	 * basedir is given together with the id, and the result reports whether the delete happened.
	 */
	public boolean deleteMap(String basedir, String mapid) throws MirerixException;
	public void merge(String mapid, ContentValues values) throws MirerixException;
}
