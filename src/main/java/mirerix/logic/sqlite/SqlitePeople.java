/*
 * Reads and writes People rows through the content resolver: it lists user ids and column names,
 * checks whether a user exists, maps between UserId and Phone0, and merges rows keyed by UserId.
 * The two phone lookups print failures and return a value instead of throwing.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.IPeople;
import mirerix.util.MemoryTable;

public class SqlitePeople implements IPeople
{

	private ContentResolver cr_;

	public SqlitePeople(Context context)
	{
		cr_ = context.getContentResolver();

	}

	public final String[] getColumnNames() throws MirerixException
	{
		return SqliteResolver.getColumnNames(SqliteResolver.URI, cr_,
				TABLE_NAME);
	}

	public final ArrayList<String> getAllUserId()
			throws MirerixException
	{
		ArrayList<String> arrayList_ = new ArrayList<String>();
		try
		{
			// Returns every UserId in the table, and an empty list when the table is empty.
			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_,
					"SELECT " + Columns.UserId + " FROM " + TABLE_NAME);

			for (int i = 0; i < mt.rowCount(); i++)
			{
				arrayList_.add(mt.fetch(i)[0].toString());
			}
			return arrayList_;
		}
		catch (Exception e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	public final boolean hasUser(String userid)
			throws MirerixException
	{

		try
		{
			String myQuery = "SELECT 1 FROM People WHERE UserId="
					+ DatabaseUtils.sqlEscapeString(userid);
			MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_,
					myQuery);
			// True only when at least one row matches.
			return (mt == null || mt.rowCount() == 0) ? false
					: (mt.rowCount() > 0);
		}
		catch (Exception e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
    /**
     * Gives Phone0 of the first matching row, or null when no row matches. A failure is printed,
     * and the method then returns the initial empty string instead of throwing.
     */
    public String getUserPhoneNumber(String userId)
    {
        String userPhoneNumber = "";
        String sql;
        try
        {
            sql = "SELECT " + Columns.Phone0.name() + " FROM "
                        + TABLE_NAME + " WHERE " + Columns.UserId.name() + "="
                        + DatabaseUtils.sqlEscapeString(userId);

            MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, sql);
            if(mt == null || mt.rowCount() == 0)
            {
                userPhoneNumber = null;
            }
            else
            {
                userPhoneNumber = mt.fetch(0)[0].toString();
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }

       
        return userPhoneNumber;
    }

	public void merge(String uid, ContentValues values)
			throws MirerixException
	{
		// uid overwrites any UserId already in values before the merge.
		values.put(Columns.UserId.name(), uid);
		SqliteResolver
				.merge(SqliteResolver.URI, cr_, TABLE_NAME, values);
	}

    /**
     * Returns the UserId of every row whose Phone0 equals phone, so several ids come back when
     * users share a number. It returns null, not an empty list, when none match or the query
     * fails.
     */
    public ArrayList<String>  getUserIdFromPhoneNumber(String phone)
    {

        String sql;
        try
        {
            sql = "SELECT " + Columns.UserId.name() + " FROM "
                        + TABLE_NAME + " WHERE " + Columns.Phone0.name() + "="
                        + DatabaseUtils.sqlEscapeString(phone);

            MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, sql);
            ArrayList<String> userIds = null;
            if(mt == null || mt.rowCount() == 0)
            {
                userIds = null;
            }
            else
            {
                userIds = new ArrayList<String>();
                for(int i = 0; i < mt.rowCount(); i++)
                {
                    userIds.add(mt.fetch(i)[0].toString());
                }
            }

 return userIds;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
