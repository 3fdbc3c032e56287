/*
 * Reads and updates user accounts in the Users table, joined with People for profile fields,
 * through a remote query service reached via StubManager with the key given to the constructor.
 * Most reads follow one sequence: connectQuery opens a query id, doExecuteQuery runs SQL on it,
 * fetchNext(queryid, 0) returns one XML reply, and XMLParser turns that reply into a MemoryTable.
 * The method then converts the table into a list, ContentValues or a single string. Caller values
 * are placed into SQL literals through escapeSql. Writes go through merge, which hands a column
 * map to StubManager.merge; delete uses merge to set a deleted status rather than remove the row.
 */
package mirerix.logic.mirerix;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Locale;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.android.TimeUtils;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.IUsers;
import mirerix.service.util.StubManager;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;

public class MirerixUser implements IUsers {

	/**
	 * Key for every StubManager call in this class; the constructor sets it once, and delete
	 * passes it to a new instance.
	 */
	private String key_ = null;

	public MirerixUser(String key) {
		key_ = key;
	}

	@Override
	public ArrayList<String> getAllUserId() throws MirerixException {
		ArrayList<String> arrayList_ = new ArrayList<String>();
		try {
			byte[] queryid = StubManager.connectQuery(key_);
			// The table and column names come from IUsers, so renaming them there changes this
			// query too.
			StubManager.getQueryStub().doExecuteQuery(queryid,
					"SELECT " + IUsers.Columns.UserId + " FROM "
							+ IUsers.TABLE_NAME, Integer.MAX_VALUE);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			Object[] row = null;
			for (int i = 0; i < mt.rowCount(); i++) {
				row = mt.fetch(i);
				arrayList_.add(row[0] != null ? row[0].toString() : "UserId");
			}
			return arrayList_;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	@Override
	public ArrayList<String> getUserActiveId() throws MirerixException {
		try {
			ArrayList<String> arrayList_ = new ArrayList<String>();
			byte[] queryid = StubManager.connectQuery(key_);
			// Only users whose Status equals the code A are returned, in the row order of the
			// parsed table. A null id becomes the literal UserId.
			StubManager.getQueryStub()
					.doExecuteQuery(
							queryid,
							"SELECT " + IUsers.Columns.UserId + " FROM "
									+ IUsers.TABLE_NAME + " WHERE "
									+ IUsers.Columns.Status + " = 'A'",
							Integer.MAX_VALUE);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			Object[] row = null;
			for (int i = 0; i < mt.rowCount(); i++) {
				row = mt.fetch(i);
				arrayList_.add(row[0] != null ? row[0].toString() : "UserId");
			}
			return arrayList_;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	@Override
	public boolean isMatchUserId(String userid) throws MirerixException {
		ArrayList<String> uId = new ArrayList<String>();
		try {
			byte[] queryid = StubManager.connectQuery(key_);
			// DISTINCT removes repeated ids before matching.
			StubManager.getQueryStub().doExecuteQuery(queryid,
					"SELECT DISTINCT UserId FROM Users", Integer.MAX_VALUE);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			// The list grows by one id per row and is checked after each addition, so the method
			// returns true at the first row equal to userid and false if no row matches. A null id
			// cell throws inside the try, and the method then ends in false.
			for (int i = 0; i < mt.rowCount(); i++) {
				uId.add(mt.fetch(i)[0].toString());
				if (uId.contains(userid)) {
					return true;
				}
			}
		} catch (Exception e) {
			new MirerixException(e.getLocalizedMessage());
		}
		return false;
	}

	@Override
	public boolean isAdmin(String userId) throws MirerixException {
		try {
			// A user counts as admin when a row for the id has AdminMode other than '0'. A NULL
			// AdminMode does not match, because SQL comparisons with NULL are not true. No row, or
			// any failure, gives false.
			MemoryTable mt = StubManager.fetch(
					key_,
					"SELECT DISTINCT UserId FROM Users WHERE UserId='" + escapeSql(userId)
							+ "' AND AdminMode <> '0'", Integer.MAX_VALUE);
			if (mt.rowCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			new MirerixException(e.getLocalizedMessage());
		}
		return false;
	}

	@Override
	public ContentValues getUserDetails(String uid) throws MirerixException {
		try {
			ContentValues standardEventDetails_ = new ContentValues();
			byte[] queryid = StubManager.connectQuery(key_);
			// Because of the inner join, a user present in only one of People or Users yields no
			// row. The limit argument 1 asks for a single row.
			StubManager
					.getQueryStub()
					.doExecuteQuery(
							queryid,
							"SELECT p.UserId, p.FullName, p.Email0, p.Phone0, p.Address0, p.City, p.State, p.PostalCode, p.Country, p.Photo, p.CreateDate, u.Status, u.AdminMode"
									+ " FROM People p INNER JOIN Users u ON p.UserId = u.UserId WHERE p.UserId = '"
									+ escapeSql(uid) + "'", 1);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			if (mt.rowCount() > 0) {
				// TimeUtils.getContentValues turns the table into one ContentValues per row, and
				// only the first is returned. No match, or any failure, gives null.
				ContentValues[] cv = TimeUtils.getContentValues(mt);
				if (cv.length > 0) {
					return cv[0];
				}
			}
		} catch (Exception e) {
			new MirerixException(e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Lists every active user rather than one, and adds u.UpdateDate to the columns. It returns
	 * null rather than an empty array when no user is active, and also returns null after a
	 * failure.
	 */
	public ContentValues[] getUserDetails() throws MirerixException {
		try {
			byte[] queryid = StubManager.connectQuery(key_);
			String sql = "SELECT p.UserId, p.FullName, p.Email0, p.Phone0, p.Address0, p.City, p.State, p.PostalCode, p.Country, p.Photo, p.CreateDate, u.UpdateDate, u.Status, u.AdminMode"
					+ " FROM People p INNER JOIN Users u ON p.UserId = u.UserId "
					+ "WHERE p.UserId = u.UserId AND u.Status = '"
					+ Constants.Status_ACTIVE + "'";
			StubManager.getQueryStub().doExecuteQuery(queryid, sql, Integer.MAX_VALUE);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			if (mt.rowCount() > 0) {
				return TimeUtils.getContentValues(mt);
			}
		} catch (Exception e) {
			new MirerixException(e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	public MemoryTable getActiveUserDetails() throws MirerixException {
		try {
			ContentValues standardEventDetails_ = new ContentValues();
			byte[] queryid = StubManager.connectQuery(key_);
			// The table is returned even when it has no rows. Callers therefore get an empty table
			// when no user is active, and null only after a failure.
			StubManager
					.getQueryStub()
					.doExecuteQuery(
							queryid,
							"SELECT p.UserId, p.FullName, p.Email0, p.Phone0, p.Address0, p.City, p.State, p.PostalCode, p.Country, p.Photo, p.CreateDate, u.Status, u.AdminMode"
									+ " FROM People p INNER JOIN Users u ON p.UserId = u.UserId WHERE p.UserId = p.UserId AND u.Status = '"
									+ Constants.Status_ACTIVE + "'", Integer.MAX_VALUE);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			return new MemoryTable(new XMLParser(xml));
		} catch (Exception e) {
			new MirerixException(e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	public ArrayList<String> retriveAllData() throws MirerixException {
		try {
			ArrayList<String> userDetailsInfo_ = new ArrayList<String>();
			byte[] queryid = StubManager.connectQuery(key_);
			StubManager
					.getQueryStub()
					.doExecuteQuery(
							queryid,
							"SELECT p.UserId, p.FullName, p.CreateDate, u.Status"
									+ " FROM People p INNER JOIN Users u ON p.UserId = u.UserId",
							Integer.MAX_VALUE);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			Object[] row = null;
			// Each row is flattened into four consecutive entries: UserId, FullName, CreateDate
			// and a status label. For example, two users give eight entries, and user i starts at
			// index 4*i. A null cell becomes its column name as text.
			for (int i = 0; i < mt.rowCount(); i++) {
				row = mt.fetch(i);
				userDetailsInfo_.add(row[0] != null ? row[0].toString()
						: "UserId");
				userDetailsInfo_.add(row[1] != null ? row[1].toString()
						: "FullName");
				userDetailsInfo_.add(row[2] != null ? row[2].toString()
						: "CreateDate");
				String status = row[3] != null ? row[3].toString() : "Status";
				if (status.equals("A"))
					status = "Active";
				else if (status.equals("I"))
					status = "Inactive";
				else if (status.equals("P"))
					status = "Pending";
				userDetailsInfo_.add(status);
			}
			return userDetailsInfo_;
		} catch (Exception e) {
			new MirerixException(e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	public ArrayList<String> searchData(String search_) throws MirerixException {
		try {
			// Lower-casing with Locale.ROOT does not depend on the device locale, and quotes are
			// doubled after lower-casing. For example, input Ab'c becomes ab''c inside every LIKE
			// '%...%' pattern.
			search_ = escapeSql(search_ != null ? search_.toLowerCase(Locale.ROOT) : null);
			ArrayList<String> userDetailsInfo_ = new ArrayList<String>();
			byte[] queryid = StubManager.connectQuery(key_);
			// The term is matched as a substring against the profile and account columns. The two
			// tables are joined in the WHERE clause, and DISTINCT drops duplicate output rows.
			StubManager
					.getQueryStub()
					.doExecuteQuery(
							queryid,
							"SELECT DISTINCT p.UserId, p.FullName, p.CreateDate, u.Status"
									+ " FROM People p, Users u"
									+ " WHERE (lower(p.UserId) LIKE '%"
									+ search_
									+ "%' OR lower(p.FullName) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(p.Email0) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(p.Phone0) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(p.Address0) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(p.City) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(p.State) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(p.PostalCode) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(p.Country) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(u.CreateDate) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(u.AccountNo) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(u.AccountType) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(u.Status) LIKE '%"
									+ search_
									+ "%'"
									+ " OR lower(u.DeleteDate) LIKE '%"
									+ search_
									+ "%')"
									+ "  AND p.UserId = u.UserId", Integer.MAX_VALUE);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			Object[] row = null;
			// Output uses the same four-entries-per-user layout and status labels as
			// retriveAllData.
			for (int i = 0; i < mt.rowCount(); i++) {
				row = mt.fetch(i);
				userDetailsInfo_.add(row[0] != null ? row[0].toString()
						: "UserId");
				userDetailsInfo_.add(row[1] != null ? row[1].toString()
						: "FullName");
				userDetailsInfo_.add(row[2] != null ? row[2].toString()
						: "CreateDate");
				String status = row[3] != null ? row[3].toString() : "Status";
				if (status.equals("A"))
					status = "Active";
				else if (status.equals("I"))
					status = "Inactive";
				else if (status.equals("P"))
					status = "Pending";
				userDetailsInfo_.add(status);
			}
			return userDetailsInfo_;
		} catch (Exception e) {
			new MirerixException(e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	public ArrayList<String> searchDataByDate(String searchDateFrom_,
			String searchDateTo_) throws MirerixException {
		try {
			ArrayList<String> userDetailsInfo_ = new ArrayList<String>();
			byte[] queryid = StubManager.connectQuery(key_);
			// BETWEEN includes both bounds, and the two values are compared with CreateDate as
			// given, with no format conversion here. Unlike searchData, this method rethrows
			// failures.
			StubManager
					.getQueryStub()
					.doExecuteQuery(
							queryid,
							"SELECT DISTINCT p.UserId, p.FullName, p.CreateDate, u.Status"
									+ " FROM People p, Users u"
									+ " WHERE p.UserId = u.UserId AND (p.CreateDate BETWEEN '"
									+ escapeSql(searchDateFrom_) + "'" + " AND '"
									+ escapeSql(searchDateTo_) + "')", Integer.MAX_VALUE);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			Object[] row = null;
			// Uses the same four-entry layout and status labels as retriveAllData.
			for (int i = 0; i < mt.rowCount(); i++) {
				row = mt.fetch(i);
				userDetailsInfo_.add(row[0] != null ? row[0].toString()
						: "UserId");
				userDetailsInfo_.add(row[1] != null ? row[1].toString()
						: "FullName");
				userDetailsInfo_.add(row[2] != null ? row[2].toString()
						: "CreateDate");
				String status = row[3] != null ? row[3].toString() : "Status";
				if (status.equals("A"))
					status = "Active";
				else if (status.equals("I"))
					status = "Inactive";
				else if (status.equals("P"))
					status = "Pending";
				userDetailsInfo_.add(status);
			}
			return userDetailsInfo_;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	@Override
	public String getStatusById(String checkId_) throws MirerixException {
		try {
			// Returns the first Status, or null when no row matches. Errors, including a failed
			// cast of a non-string cell, are rethrown.
			byte[] queryid = StubManager.connectQuery(key_);
			String strSQL = "SELECT Status FROM Users WHERE UserId='"
					+ escapeSql(checkId_) + "'";
			StubManager.getQueryStub().doExecuteQuery(queryid, strSQL, 1);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			if (mt.rowCount() > 0) {
				Object[] row = mt.fetch(0);
				return (String) row[0];
			}
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	public String[] getColumnNames() throws MirerixException {
		throw new MirerixException("THIS METHOD IS NOT IMPLEMENTED");
	}

	@Override
	public String getCodeFromUserTable(String userid) throws MirerixException {
		try {
			// Returns the first Code, or null. A failed cast or query also gives null.
			byte[] queryid = StubManager.connectQuery(key_);
			StubManager.getQueryStub().doExecuteQuery(queryid,
					"SELECT Code FROM Users WHERE UserId='" + escapeSql(userid) + "'", 1);
			final String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
			MemoryTable mt = new MemoryTable(new XMLParser(xml));
			if (mt.rowCount() > 0) {
				Object[] row = mt.fetch(0);
				return (String) row[0];
			}
		} catch (Exception e) {
			new MirerixException(e.getLocalizedMessage());
		}
		return null;
	}

	public void merge(String uid, ContentValues values) throws MirerixException {
		// uid is not read. The written row comes entirely from values, and it goes to the "Users"
		// table.
		StubManager.merge(key_, "Users", SqliteUtil.toMap(values));
	}

	@Override
	public void delete(String userid) throws MirerixException {
		// Deletion is a status change through merge; no row is removed. UserId, Status and
		// DeleteDate are written. Failures are rethrown.
		try {
			// A new instance with the same key performs the write, so deletion goes through the
			// same merge path as any other update.
			MirerixUser sqUser = new MirerixUser(key_);
			ContentValues data = new ContentValues();
			data.put(IUsers.Columns.UserId.name(), userid);
			data.put(IUsers.Columns.Status.name(), IUsers.Constants.Status_DELETED.toString());
			// The current date, in the text form returned by toStringDate, records when the user
			// was marked deleted.
			data.put(IUsers.Columns.DeleteDate.name(), new Date().toStringDate());
			// filterValues receives exactly the three columns put above, so only those columns
			// reach StubManager.merge.
			sqUser.merge(userid, QuickUtil.filterValues(data, new String[]{IUsers.Columns.UserId.name(),IUsers.Columns.Status.name(),IUsers.Columns.DeleteDate.name()}));
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	@Override
	public void makeAdmin(String userid, boolean admin, boolean deviceAdmin)
			throws MirerixException {
	}

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
