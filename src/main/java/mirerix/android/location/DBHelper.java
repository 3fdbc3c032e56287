package mirerix.android.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.IMark;
import mirerix.util.MemoryTable;

/**
 * Queries for the location screens. Each runs through the provider's query on one table, with
 * the values as selection arguments; a query with no rows gives null.
 */
public class DBHelper {
	private static final String ACTIVE = "A";
	private static final String TRACKER_ACTIVE = "Status=?";
	private Context context_;

	public DBHelper(Context context) {
		context_ = context;
	}

	private Cursor cursor(String table, String[] columns, String selection, String order, String... args) {
		return context_.getContentResolver().query(SqliteResolver.getUri(table), columns, selection, args, order);
	}

	private MemoryTable query(String table, String[] columns, String selection, String order, String... args) throws MirerixException {
		try {
			Cursor c = cursor(table, columns, selection, order, args);
			try {
				MemoryTable mt = SqliteUtil.fetchAll(c);
				return mt.rowCount() == 0 ? null : mt;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	private String first(String table, String column, String selection, String... args) throws MirerixException {
		MemoryTable mt = query(table, new String[] { column }, selection, null, args);
		return mt == null || mt.fetch(0)[0] == null ? null : mt.fetch(0)[0].toString();
	}

	public MemoryTable getTrackerDetails() throws MirerixException {
		return query("Entity", new String[] { "EntityId", "EntityName", "Phone0", "Type", "Optional", "IMEI", "Password" }, TRACKER_ACTIVE, null, ACTIVE);
	}

	public ContentValues getTrackerDetails(Context context, String phone) throws MirerixException {
		try {
			Cursor c = cursor("Entity", null, "Phone0=? AND Status=?", null, phone, ACTIVE);
			try {
				if (!c.moveToFirst()) return null;
				ContentValues cv = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, cv);
				return cv;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	public MemoryTable getTrackerId(Context context) throws MirerixException {
		return query("Entity", new String[] { "EntityId" }, TRACKER_ACTIVE, null, ACTIVE);
	}

	public MemoryTable getEntitys() throws MirerixException {
		return query("Entity", null, TRACKER_ACTIVE, null, ACTIVE);
	}

	public MemoryTable getTrackerListFromTrackTable() throws MirerixException {
		return query("Entity", new String[] { "EntityId", "EntityName", "Phone0", "Type", "Optional" },
				"Status=? AND EntityId IN (SELECT UserId FROM Track)", null, ACTIVE);
	}

	public MemoryTable getEachTrackerDetails(String id) throws MirerixException {
		return query("Entity", new String[] { "EntityName" }, "EntityId=?", null, id);
	}

	public MemoryTable getTrackerType(String id) throws MirerixException {
		return query("Entity", new String[] { "Type" }, "EntityId=?", null, id);
	}

	public MemoryTable getTrackerPassword(String id) throws MirerixException {
		return query("Entity", new String[] { "Password" }, "EntityId=?", null, id);
	}

	public MemoryTable getTrackerIMEI(String id) throws MirerixException {
		return query("Entity", new String[] { "IMEI" }, "EntityId=?", null, id);
	}

	public MemoryTable getPhones() throws MirerixException {
		return query("Entity", new String[] { "Phone0" }, TRACKER_ACTIVE, null, ACTIVE);
	}

	public String getEntityId(String phone) throws MirerixException {
		return first("Entity", "EntityId", "Phone0=? AND Status=?", phone, ACTIVE);
	}

	/** The positions of one user or tracker, oldest first. */
	public MemoryTable getTracks(String id) throws MirerixException {
		return query("Track", new String[] { "FineLatitude", "FineLongitude" }, "UserId=?", "TrackStamp", id);
	}

	public MemoryTable getActiveUsersDetails() throws MirerixException {
		return query("People", new String[] { "UserId", "FullName", "Phone0" },
				"UserId IN (SELECT UserId FROM Users WHERE Status=?)", null, ACTIVE);
	}

	public String getGhostFullName(String userId) throws MirerixException {
		return first("People", "FullName", "UserId=?", userId);
	}

	public boolean isGhostExist(String userId) throws MirerixException {
		return first("Users", "UserId", "UserId=?", userId) != null;
	}

	/** The user registered on this device for this app. */
	public String getAdminUserId() throws MirerixException {
		return first("Device", "UserId", "AppId=?", Global.APP_ID);
	}

	public String getMarkName(String markId) throws MirerixException {
		return first("Mark", "MarkName", "MarkId=?", markId);
	}

	public MemoryTable getActiveGeofencePoint() throws MirerixException {
		return query("Mark", null, "Status=?", null, ACTIVE);
	}

	public MemoryTable getActiveMarkLandPoint() throws MirerixException {
		return query("Mark", null, "Status=?", null, IMark.Constants.Status_TRUE.toString());
	}
}
