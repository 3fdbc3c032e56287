/*
 * Defines the contract for the user table: short status and option codes, the column set, the
 * table name, and lookups and updates keyed by user id. Callers compare the string from
 * getStatusById with a constant's toString code, as ImportUser does with Status_ACTIVE, and
 * MakeAdmin uses TABLE_NAME to count local rows.
 */
package mirerix.logic;

import android.content.ContentValues;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

public interface IUsers
{
    /**
     * Each constant carries a short stored code, such as "A" for active, and toString returns that
     * code rather than the enum name, so the constants can be concatenated or compared directly
     * against stored values.
     */
    enum Constants
    {
        Status_PENDING("P"),
        Status_ACTIVE("A"),
        Status_INACTIVE("I"),
        Status_DELETED("D"),
        Optional_SERVICEON("SON"),
        Optional_SERVICEOFF("SOFF");

        Constants(String v) { value = v; }
        @Override
        public String toString() { return value; }
        String value;
    }

    enum Columns
    {
        UserId,
        UpdateDate,
        DeleteDate,
        Status,
        AccountNo,
        AccountType,
        MirerixId,
        DatabaseKey,
        AdminPhone,
        AdminMode,
        Optional,
        Code,
        Checksum
    }

    /**
     * Drops the first character of the name Util.getClassNameOnly returns for this interface, so a
     * name of IUsers would give Users.
     */
    public static final String TABLE_NAME=Util.getClassNameOnly(IUsers.class).substring(1);

    ArrayList<String> getUserActiveId() throws MirerixException;
    ArrayList<String> getAllUserId() throws MirerixException;

    ArrayList<String> searchData(String userId) throws MirerixException;

    ArrayList<String> searchDataByDate(String startdate, String enddate) throws MirerixException;

    void makeAdmin(String userId, boolean active, boolean service) throws MirerixException;

    public void delete(String userId) throws MirerixException;

    ContentValues getUserDetails(String userId) throws MirerixException;
    MemoryTable getActiveUserDetails() throws MirerixException;


    ArrayList<String> retriveAllData() throws MirerixException;


    String[] getColumnNames() throws MirerixException;

    String getCodeFromUserTable(String userEnrid) throws MirerixException;

    /**
     * ImportUser treats a null result as "user not found", so implementations return null for an
     * unknown id.
     */
    public String getStatusById(String userId) throws MirerixException;

    boolean isAdmin(String userEnrid) throws MirerixException;

    boolean isMatchUserId(String userEnrid) throws MirerixException;

}
