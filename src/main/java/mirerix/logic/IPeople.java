/*
 * Describes the people table: names, emails, phones, address and photo per user, with calls to
 * check, merge and list users and to look users up by phone number.
 */
package mirerix.logic;

import android.content.ContentValues;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.util.Util;

public interface IPeople {
    public final static String TABLE_NAME = Util.getClassNameOnly(IPeople.class).substring(1);
    public static enum Columns {
    	UserId, PeopleIndex, FullName, 
    	Email0, Email1, Email2, 
    	Phone0, Phone1, Phone2, 
    	Address0, Address1, City, State, PostalCode, Country,
    	Photo, CreateDate, Checksum;
    }
    
    public String[] getColumnNames() throws MirerixException;
    /**
     * The user key parameter is named fingerPrint here and in hasUser and merge, while the column
     * it matches is UserId.
     */
    public String getUserPhoneNumber(String fingerPrint) throws MirerixException;
    public boolean hasUser(String fingerPrint) throws MirerixException;
    public void merge(String fingerPrint, ContentValues values) throws MirerixException;
    /**
     * Returns a list because one phone number can match several user ids.
     */
    public ArrayList<String> getAllUserId() throws MirerixException;
	/**
	 * Declares no MirerixException, unlike the other methods.
	 */
	public ArrayList<String> getUserIdFromPhoneNumber(String phone);
}
