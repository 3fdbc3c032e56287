/*
 * Defines the app record's table name, its column names and the codes stored in AppData, plus the
 * calls that write, read and update that record.
 */
package mirerix.logic;

import android.content.ContentValues;

import mirerix.MirerixException;
import mirerix.util.Util;

public interface IApp {
    public final static String TABLE_NAME = Util.getClassNameOnly(IApp.class).substring(1);
    public static enum Columns {
    	AppId, AppVersion, AppBuild,
    	AppName, AppDate, AppData,
    	DeveloperName, CompanyName, ContactPhone1, ContactPhone2,
    	Address0, Address1, City, State, PostalCode,
    	Country, Email, Checksum;
    }
    
    /**
     * toString returns the stored code rather than the constant name, so AppData_PRO_VERSION
     * prints as PRO.
     */
    public static enum Constants {
    	AppData_FULL("UPGRADED"), AppData_TRIAL_VERSION("TRIAL"), 
    	AppData_PRO_VERSION("PRO"), AppData_ENT_VERSION("ENT");
    	String value;
    	Constants(String v){
    		value = v;
    	}

    	public String toString(){
    		return value;
    	}
    }
    
    public void setApp() throws MirerixException;
    public ContentValues getApp() throws MirerixException;
    public void setAppData(String data) throws MirerixException;
}
