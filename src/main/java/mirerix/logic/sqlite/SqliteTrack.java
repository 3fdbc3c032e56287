/*
 * Gives the Track table's column names and merges Track rows through the content resolver, writing
 * uid into the UserId column of values before each merge.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.ITrack;

public class SqliteTrack implements ITrack
{

	private ContentResolver cr_;

	public SqliteTrack(Context context)
	{
		cr_ = context.getContentResolver();
	}

	public String[] getColumnNames() throws MirerixException
	{
		return SqliteResolver.getColumnNames(SqliteResolver.URI, cr_, "Track");
	}

	public void merge(String uid, ContentValues values)
			throws MirerixException
	{
		// This changes the caller's values object.
		values.put("UserId", uid);
		SqliteResolver.merge(SqliteResolver.URI, cr_, "Track",
				values);
	}

}
