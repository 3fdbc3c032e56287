/*
 * Describes the entity table: contact, address and login columns, status and service-option codes,
 * and calls that list entity ids and look up an entity's phone number.
 */
package mirerix.logic;

import android.content.ContentValues;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.util.Util;

public interface IEntity {
    public final static String TABLE_NAME = Util.getClassNameOnly(IEntity.class).substring(1);
    public static enum Columns {
    	EntityId, EntityIndex, EntityName,
    	Email0, Email1, Email2,
    	Phone0, Phone1, Phone2,
    	Address0, Address1, City, State, PostalCode, Country,
    	Photo, Type, Password, IMEI, Status, Optional, CreateDate, Checksum;
    }
    
    /**
     * Status codes are single letters, while the Optional codes are SON and SOFF; toString returns
     * these codes.
     */
    public static enum Constants {
    	Status_ACTIVE("A"), Status_DELETED("D"),
    	Optional_SERVICEON("SON"), Optional_SERVICEOFF("SOFF");

    	String value;
    	Constants(String v){
    		value = v;
    	}

    	public String toString(){
    		return value;
    	}
    }

    public ArrayList<String> getAllEntityId() throws MirerixException;
    public String[] getColumnNames() throws MirerixException;
    public String getUserPhoneNumber(String userid) throws MirerixException;
    
    /**
     * entityId selects the row into which values are merged.
     */
    public void merge(String entityId, ContentValues values) throws MirerixException;
}
