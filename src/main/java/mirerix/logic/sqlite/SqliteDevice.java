/*
 * Stores and reads device records in the Device table, keyed by user and application, through a
 * content resolver taken once in the constructor. Each query builds its SQL text directly and puts
 * every argument in as an escaped literal through quote. setDevice stamps the caller's values with
 * the keys, an install flag and a fresh CreateDate, then merges them. getDevice, hasEntry and
 * isInstalled read those rows back.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.IDevice;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

/**
 * Implements {@link IDevice} for SQLite
 */
public class SqliteDevice implements IDevice {

	/********************************************************************************
	 * Opens to the sqlite device table through the given context.
	 * @param context - Application Context required to get the Context Resolver.
	 ********************************************************************************/
	public SqliteDevice(Context context) {
		cr_ = context.getContentResolver();
	}

	/**
	 * Set once by the constructor and shared by every query and merge in this class.
	 */
	private ContentResolver cr_;

	/**
	 * Doubles any single quote and wraps the text in single quotes, so O'Neil becomes 'O''Neil'.
	 * String.valueOf turns null into the text "null", so a null argument matches the literal word
	 * null rather than SQL NULL.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/* (non-Javadoc)
	 * @see mirerix.logic.IDevice#getDevice(java.lang.String, java.lang.String)
	 */
	@Override
	public ContentValues[] getDevice(
			String userid,
			String appid
	) throws MirerixException {
		String sql = "SELECT * FROM Device WHERE UserId=" + quote(userid) + " AND AppId=" + quote(appid);
		// A null userid drops the UserId filter, so the query returns the rows of every user for
		// this AppId.
		if ( userid == null ) {
			sql = "SELECT * FROM Device WHERE AppId=" + quote(appid);
		}
		MemoryTable mt = SqliteResolver.fetchAll( SqliteResolver.URI, cr_, sql );
		ContentValues[] values = SqliteUtil.toContentValues(mt);
		// An empty result becomes null, so callers must test for null rather than for a zero
		// length.
		if ( values == null || values.length == 0 ) {
			values = null;
		}
		return values;
	}

	/* (non-Javadoc)
	 * @see mirerix.logic.IDevice#setDevice(java.lang.String, java.lang.String, android.content.ContentValues, boolean)
	 */
	@Override
	public void setDevice(
			String userid,
			String appid,
            ContentValues values,
			boolean installed
	) throws MirerixException {
		try {
			// Writes into the caller's ContentValues, replacing any UserId, AppId, IsInstalled or
			// CreateDate it already held.
			values.put( "UserId",	userid );
			values.put( "AppId", appid );
			// The flag is stored as "T" or "F", and isInstalled matches only 'T'.
			values.put( "IsInstalled", installed ? "T" : "F" );
			// CreateDate is reset on every call, including merges that update an existing row.
			values.put( "CreateDate", (new Date()).toString() );
			SqliteResolver.merge( SqliteResolver.URI, cr_, "Device", values );
		} catch ( Exception e ) {
			// Any failure is rethrown as MirerixException, keeping only the message.
			throw new MirerixException(e.getLocalizedMessage());
		}
	} // end setDevice

	/* (non-Javadoc)
	 * @see mirerix.logic.IDevice#hasEntry(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int hasEntry(
			String userid,
            String appid,
            String serial
	) throws MirerixException {
		ContentValues values = new ContentValues();
		values.put( "UserId",	userid );
		values.put( "AppId", appid );
		values.put( "Serial", serial );
        // Returns how many rows match all three keys, so 0 means no entry.
        return SqliteResolver.getRowCount( SqliteResolver.URI, cr_, "Device", "UserId=" + quote(userid) + " AND AppId=" + quote(appid) + " AND Serial=" + quote(serial) );
	}

	/* (non-Javadoc)
	 * @see mirerix.logic.IDevice#isInstalled(java.lang.String, java.lang.String)
	 */
	@Override
	public String isInstalled( String userid, String appid ) throws MirerixException {
		String serial = null;
		String sql = "SELECT Serial FROM Device WHERE UserId=" + quote(userid) + " AND AppId=" + quote(appid) + " AND IsInstalled='T'";
		MemoryTable mt = SqliteResolver.fetchAll( SqliteResolver.URI, cr_, sql );
		// Only the first installed row is read. No installed row gives null, and an installed row
		// whose Serial is NULL gives "", so callers can tell the two cases apart.
		if ( mt != null && mt.rowCount() != 0 ) {
			serial = (String) mt.fetch(0)[0];
			if ( serial == null ) serial = "";
		}
		return serial;
	}
}
