/*
 * Writes and reads rows of the Mark table through the content resolver, with merge keyed by MarkId
 * and a lookup that reads MarkData for one MarkId.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.IMark;
import mirerix.util.MemoryTable;

/**
 * SQLite implementation of the mark
 */
public class SqliteMark implements IMark
{

	private ContentResolver cr_;

	public SqliteMark(Context context)
	{
		cr_ = context.getContentResolver();
	}

	public void merge(String markid, ContentValues values)
			throws MirerixException
	{
		// The given markid overwrites any MarkId already in values, and the caller's values object
		// is changed.
		values.put(Columns.MarkId.name(), markid);
		SqliteResolver.merge(SqliteResolver.URI, cr_, "Mark",
				values);

	}

    /**
     * Reads MarkData for the mark. Gives null when no row matches; a failed query is printed
     * and rethrown.
     */
    public String getPhoneNumberFromMark(String markid ) throws MirerixException
    {
        String userPhoneNumber = "";
        String sql ;
        try
        {
            // The markid is escaped with sqlEscapeString. Only the first column of the first row
            // is read.
            sql = "SELECT " + Columns.MarkData.name() + " FROM "
                        + TABLE_NAME + " WHERE " + Columns.MarkId.name() + "="
                        + DatabaseUtils.sqlEscapeString(markid);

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
            throw e;
        }

            return userPhoneNumber;
    }

}
