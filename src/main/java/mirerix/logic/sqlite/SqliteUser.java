/*
 * Reads and updates user records through a content resolver, building SQL text against the Users
 * table and, for detail and listing queries, joining it with the People table. Every query goes
 * through SqliteResolver with the same URI and the resolver taken from the Context given to the
 * constructor. Results come back as MemoryTable rows and are turned into lists, ContentValues or
 * single strings. Most methods rethrow any failure as a MirerixException that carries only the
 * original message. Writes are done either by merging ContentValues or by running an UPDATE
 * statement directly.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.android.QuickUtil;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.IUsers;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

public class SqliteUser implements IUsers
{  
    /** Create an instance of SqliteUser class.
     *  @param context
     *  Context need ot get the ContentResolver
     */    
    public SqliteUser(Context context)
    {
        // The Context is kept so that delete and makeAdmin can build further SqliteUser and
        // SqliteDevice objects from it.
        context_ = context;
        cr_ = context.getContentResolver();
    }
    /**
     * Escapes single quotes so a value can be placed inside a quoted SQL literal.
     */
    private static String escape(String value)
    {
        // Doubling each quote keeps the value inside its quoted literal, so O'Brien becomes
        // O''Brien; a null input stays null, and string concatenation then writes it as null.
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * @see IUsers.getColumnNames()
     */
    public final String[] getColumnNames() throws MirerixException
    {
        // Column names are looked up from the Users table definition through the resolver.
        return  SqliteResolver.getColumnNames(SqliteResolver.URI,cr_,IUsers.TABLE_NAME);        
    }
    /**
     * @see IUsers#getAllUserId()
     */
    public final ArrayList<String> getAllUserId() throws MirerixException
    {
        ArrayList<String> arrayList_ = new ArrayList<String>();
        // There is no ORDER BY, so the order of the ids is left to the database.
        String     sql =
            "SELECT "   + IUsers.Columns.UserId
          + " FROM "    + IUsers.TABLE_NAME;
        try
        {
            MemoryTable mt= SqliteResolver.fetchAll(SqliteResolver.URI,cr_,sql);
            // Column 0 is the only selected column, UserId, and each value is turned into a String
            // with toString.
            for (int i = 0; i < mt.rowCount(); i++)
                arrayList_.add(mt.fetch(i)[0].toString());
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());};
        return arrayList_;
    }
    /**
     * @see IUsers.getUserActiveId()
     */
    public final ArrayList<String> getUserActiveId() throws MirerixException
    {
        ArrayList<String> arrayList_ = new ArrayList<String>();        
        // Only users whose Status equals the active constant are kept, sorted by UserId.
        String sql =
            "SELECT "   + IUsers.Columns.UserId
            + " FROM "  + IUsers.TABLE_NAME
            + " WHERE " + IUsers.Columns.Status 
            + " = '"    + IUsers.Constants.Status_ACTIVE 
            + "' ORDER BY " + IUsers.Columns.UserId;       
        try
        {
            MemoryTable mt= SqliteResolver.fetchAll(SqliteResolver.URI,cr_,sql);
            for (int i = 0; i < mt.rowCount(); i++)
                arrayList_.add(mt.fetch(i)[0].toString());
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());};    
        return arrayList_;
    }
    /**
     * @see IUsers.isMatchUserId()
     */
    public final boolean isMatchUserId(String userid) throws MirerixException
    {
        try
        {
            // The id counts as a match when at least one Users row has it; duplicates give the
            // same true result.
            int n = SqliteResolver.getRowCount(SqliteResolver.URI,cr_,IUsers.TABLE_NAME,
                    IUsers.Columns.UserId + "='" + escape(userid) + "'");
            return (n > 0);
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());}  
    }
    /**
     * @see IUsers.getUserDetails()
     */
    public final ContentValues getUserDetails(String uid) throws MirerixException
    {
        ContentValues values = null;

        // A null uid returns null at once, without running a query.
        if (uid != null)
        { 
            try
            {
                // The inner join means a user must have rows in both People and Users to be found.
                String  myQuery = "SELECT p.UserId, p.FullName, p.Email0, p.Email1, p.Email2, p.Phone0, p.Phone1, p.Phone2, p.Address0" +
                                  ", p.City, p.State, p.PostalCode, p.Country, p.Photo, p.CreateDate, u.UpdateDate, u.Status, u.AdminMode" +
                                  " FROM People p INNER JOIN Users u ON p.UserId = u.UserId" +
                                  " WHERE p.UserId = '" + escape(uid) + "'";
                MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI,cr_,myQuery);
                ContentValues[] values1 = SqliteUtil.toContentValues(mt);
                // Only the first row is used; when no row matches, values stays null.
                if(values1 != null && values1.length != 0) values = values1[0];
            }
            catch(Exception e){throw new MirerixException(e.getLocalizedMessage());};
        }  
        return values;
    }
    /**
     * @see IUsers.retriveAllData()
     */
    public final ArrayList<String> retriveAllData() throws MirerixException
    {
        try
        {            
            ArrayList<String> userDetailsInfo_ = new ArrayList<String>();
            //TODO use IUsers Interface, constants variables   
            String myQuery = "SELECT p.UserId, p.FullName, p.CreateDate, u.Status FROM People p INNER JOIN Users u ON p.UserId = u.UserId";
            MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI,cr_,myQuery);
            for(int i = 0; i < mt.rowCount(); i++)
            {
                Object[] row = mt.fetch(i);
                // The result is a flat list with four strings per user (id, name, create date,
                // status), so two users give eight entries and user k starts at index 4k.
                userDetailsInfo_.add(QuickUtil.toString(row[mt.getColumnIndex("UserId")],""));
                userDetailsInfo_.add(QuickUtil.toString(row[mt.getColumnIndex("FullName")],""));
                userDetailsInfo_.add(QuickUtil.toString(row[mt.getColumnIndex("CreateDate")],""));
                String status = (String) row[mt.getColumnIndex("Status")];
                if (status.equals("A"))
                    status = "Active";
                else if (status.equals("I"))
                    status = "Inactive";
                else if (status.equals("P"))
                    status = "Pending";
                userDetailsInfo_.add(status);
            }
            return userDetailsInfo_;
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());} 
    }
    /**
     * @see IUsers.searchData()
     */
    public final ArrayList<String> searchData(String search_) throws MirerixException
    {       
        try
        {
            ArrayList<String> userDetailsInfo_ = new ArrayList<String>();
            // The matching is done by SqliteResolver.search over People and Users joined on
            // UserId; the rows are then flattened in the same four-strings-per-user form as
            // retriveAllData.
            MemoryTable mt = SqliteResolver.search(SqliteResolver.URI,cr_,new String[]{"People", IUsers.TABLE_NAME},IUsers.TABLE_NAME + ".UserId=People.UserId",search_);
            for(int i = 0; i < mt.rowCount(); i++)
            {
                Object[] row = mt.fetch(i);
                userDetailsInfo_.add(QuickUtil.toString(row[mt.getColumnIndex("UserId")],""));
                userDetailsInfo_.add(QuickUtil.toString(row[mt.getColumnIndex("FullName")],""));
                userDetailsInfo_.add(QuickUtil.toString(row[mt.getColumnIndex("CreateDate")],""));
                String status = (String) row[mt.getColumnIndex("Status")];
                if(status.equals("A"))
                    status = "Active";
                else if (status.equals("I"))
                    status = "Inactive";
                else if (status.equals("P"))
                    status = "Pending";
                userDetailsInfo_.add(status);
            }
            return userDetailsInfo_;     
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());}
    }
    /**
     * @see IUsers.searchDataByDate()
     */
    public final ArrayList<String> searchDataByDate(String searchDateFrom_, String searchDateTo_)throws MirerixException
    {
        try
        {
            //TODO use IUsers Interface, constants variables
            ArrayList<String> userDetailsInfo_ = new ArrayList<String>();
            // BETWEEN includes both end values, and DISTINCT drops rows that repeat all four
            // columns.
            String     sql =
                "SELECT DISTINCT p.UserId, p.FullName, p.CreateDate, u.Status" +
                " FROM People p, Users u" +
                " WHERE p.UserId = u.UserId AND (p.CreateDate BETWEEN '" + escape(searchDateFrom_) + "' AND '" + escape(searchDateTo_) +"')";
            MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI,cr_,sql);
            for(int i = 0; i < mt.rowCount(); i++)
            {
                Object[] row = mt.fetch(i);
                userDetailsInfo_.add(QuickUtil.toString(row[mt.getColumnIndex("UserId")],""));
                userDetailsInfo_.add(QuickUtil.toString(row[mt.getColumnIndex("FullName")],""));
                userDetailsInfo_.add(QuickUtil.toString(row[mt.getColumnIndex("CreateDate")],""));
                String status = (String) row[mt.getColumnIndex("Status")];
                if(status.equals("A"))
                    status = "Active";
                else if (status.equals("I"))
                    status = "Inactive";
                else if (status.equals("P"))
                    status = "Pending";
                userDetailsInfo_.add(status);
            }
            return userDetailsInfo_;
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());}
    }     
    /**
     * @see IUsers.getStatusById()
     */
    public final String getStatusById(String checkId_)throws MirerixException
    {
        try  //TODO use IUsers Interface, constants variables
        {
            String myQuery = "SELECT Status FROM Users WHERE UserId='"+escape(checkId_)+"'";
            MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI,cr_,myQuery);
            // A user with no Users row yields null instead of a status string.
            if(mt == null || mt.rowCount() == 0)
                return null;
            else
                return mt.fetch(0)[0].toString(); 
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());}
    }
    public String getAdminPhoneNumber(String userId)
    {
        // The result can be one of three things: null when no row exists, the stored value, or
        // this empty string when the query throws, since that exception is only printed and not
        // rethrown.
        String adminPhoneNumber = "";
        try
        {
            String  sql = "SELECT AdminPhone FROM Users WHERE UserId='"+escape(userId)+"'";
            MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI,cr_,sql);
            if(mt == null || mt.rowCount() == 0)
                adminPhoneNumber = null;
            else
                adminPhoneNumber = mt.fetch(0)[0].toString();
        }
        catch(Exception e){e.printStackTrace();};
        return adminPhoneNumber;    
    }
    public boolean isAdmin(String userId)throws MirerixException
    {
        // makeAdmin stores either the user id or the text 0 in AdminMode, so any value other than
        // 0 counts as admin here; for user u7 with AdminMode u7 the count is 1 and the result is
        // true.
        int n = SqliteResolver.getRowCount(SqliteResolver.URI,cr_,IUsers.TABLE_NAME,"UserId='"+ escape(userId) + "' AND AdminMode <> '0'");
        return ((n > 0) ? true:false);
    }
    /**
     * @see IUsers.merge()
     */
    public void merge(String userid, ContentValues values) throws MirerixException
    {
        // The caller's ContentValues is changed in place: UserId is set to the given id and
        // replaces any UserId already in it.
        values.put(IUsers.Columns.UserId.name(),userid);
        SqliteResolver.merge(SqliteResolver.URI,cr_,IUsers.TABLE_NAME,values);
    }
    /**
     * @see IUsers.getCodeFromUserTable()
     */
    public String getCodeFromUserTable(String id_)throws MirerixException
    {
        try
        {
            String s = null;
            String sql = "SELECT Code FROM Users WHERE UserId='"+escape(id_)+"'";
            MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI,cr_,sql);
            // A null result is returned when there is no row, the Code value is null, or it is
            // only whitespace; otherwise the value is returned untrimmed, so a Code of " AB "
            // comes back as " AB ".
            if(mt != null && mt.rowCount() != 0)
            {
                Object o = mt.fetch(0)[0];
                if(o != null && o.toString().trim().length() != 0)
                    s = o.toString();
            }
            return s;
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());}
    }
    /**
     * Marks the user with the given UserId as deleted.
     * @param userid
     * @see IUsers.delete()
     */
    public void delete(String userid) throws MirerixException
    {
        try
        {
            // The user is marked instead of removed: Status is set to the deleted constant and
            // DeleteDate to the current date, and both are written through merge.
            SqliteUser sqUser = new SqliteUser(context_);
            ContentValues data = new ContentValues();
            data.put(IUsers.Columns.UserId.name(),userid);
            data.put(IUsers.Columns.Status.name(),IUsers.Constants.Status_DELETED.toString());
            data.put(IUsers.Columns.DeleteDate.name(), new Date().toStringDate());
            // filterValues limits the values to the three listed columns before they are merged.
            sqUser.merge(userid,QuickUtil.filterValues
                               (data,new String[]{IUsers.Columns.UserId.name(),IUsers.Columns.Status.name(),IUsers.Columns.DeleteDate.name()}));
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());};
    }
    /**
     * @see IUsers.getActiveUserDetails()
     */
    public MemoryTable getActiveUserDetails() throws MirerixException
    {
        try
        {
            // The MemoryTable is returned as fetched, so callers read the columns by the names in
            // this SELECT.
            String  myQuery = "SELECT p.UserId, p.FullName, p.Email0"
                    + ", p.Phone0, p.Address0, p.City, p.State, p.PostalCode, p.Country, p.Photo, p.CreateDate, u.UpdateDate, u.Status"
                    + ", u.AdminMode FROM People p INNER JOIN Users u ON p.UserId = u.UserId WHERE p.UserId = u.UserId AND u.Status = '" + IUsers.Constants.Status_ACTIVE + "'";
            MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI,cr_,myQuery);
            return mt;
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());}    
    }
    /**
     * @param userid
     * @param admin 
     * @param deviceAdmin
     * @see IUsers.makeAdmin()
     */
    public void makeAdmin(String userid, boolean admin, boolean deviceAdmin) throws MirerixException
    {
        try
        {
            // The device is registered before AdminMode is updated, so if setDevice throws, the
            // UPDATE below is never run.
            if(deviceAdmin)
            {
                SqliteDevice sd = new SqliteDevice(context_);
                sd.setDevice(userid,Global.APP_ID,AndroidDevice.DeviceSpec,true);
            }
            // Granting admin writes the user's own id into AdminMode and revoking writes 0, which
            // is the value isAdmin tests against.
            String myQuery = "UPDATE "+IUsers.TABLE_NAME+" SET AdminMode = '" + (admin ? escape(userid) : "0") + "' WHERE UserId = '" + escape(userid) + "'";
            SqliteResolver.execSql(SqliteResolver.URI,cr_,myQuery);
        }
        catch(Exception e){throw new MirerixException(e.getLocalizedMessage());};         
    }
    /**
     * The Context is set once in the constructor.
     */
    private Context context_ = null;    
    /**
     * The resolver is taken from the Context once and used by every query.
     */
    private ContentResolver cr_ = null;    
}
