/*
 * Exposes a SqliteDatabase through an Android ContentProvider. insert, query and update take the
 * table name from the Uri's last path segment and go straight to the raw database; delete and
 * getType do nothing. call dispatches named operations, matched without regard to case, to private
 * helpers and SqliteUtil. database_ and tables_ stay null until a "setDatabase" call supplies
 * them; before that, failures in call are reported in the result bundle, insert prints its error,
 * and query or update throw.
 */
package mirerix.database.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import mirerix.android.Global;
import mirerix.database.Table;
import mirerix.util.MemoryTable;

public class SqliteContentProvider extends ContentProvider implements ContentProvider.PipeDataWriter<Cursor> {

	SqliteDatabase database_ = null;
	/**
	 * Table collection cached by setDatabase; most helpers look tables up here, while
	 * getColumnNames and _search ask database_ again.
	 */
	SqliteTables tables_ = null;

	//~ methods ....................................................................................................................

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
	return 0;
	}

	@Override
	public String getType(Uri uri) {
	return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
	Uri newUri = null;

	String table = uri.getLastPathSegment();

	try {
	long rowid = database_.getRawDb().insert(table, null, values);
	// The new Uri is the resolver base plus the row id, without the table name; for example row 5
	// gives SqliteResolver.URI + "/5".
	newUri = Uri.parse(SqliteResolver.URI + "/" + rowid);
	} catch (Exception e) {
	// On failure the error is printed and null is returned.
	e.printStackTrace();
	}

	return newUri;
	}

	@Override
	public boolean onCreate() {
	return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
	String[] selectionArgs, String sortOrder) {
	String table = uri.getLastPathSegment();
	
	return database_.getRawDb().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	// Dispatches a named operation; errors are reported under the "exception" key
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// An unknown method name falls through every branch and returns this empty bundle.
		Bundle bundle = new Bundle();

		try {
			if (method.equalsIgnoreCase("fetchAll")) {
				MemoryTable mt = _fetchAll(arg);
				if (mt == null) {
					// A null result from a fetch or lookup is returned as a null bundle rather
					// than an empty one.
					bundle = null;
				} else {
					bundle.putSerializable("return", mt);
				}
			} else if (method.equalsIgnoreCase("fetchTable")) {
				MemoryTable mt = _fetchTable(arg);
				if (mt == null) {
					bundle = null;
				} else {
					bundle.putSerializable("return", mt);
				}
			} else if (method.equalsIgnoreCase("getTableNames")) {
				String[] names = _getTableNames();
				if (names == null) {
					bundle = null;
				} else {
					bundle.putStringArray("return", names);
				}
			} else if (method.equalsIgnoreCase("getColumnNames")) {
				SqliteTable table = (SqliteTable)database_.getTables().get(arg);
				if (table == null) {
					bundle = null;
				} else {
					String[] names = table.getColumnNames();
					bundle.putStringArray("return", names);
				}
			} else if (method.equalsIgnoreCase("search")) {
				// The search condition comes from "string" and the table names from "names", while
				// arg carries the search string.
				String condition = extras.getString("string");
				String[] tableNames = extras.getStringArray("names");
				MemoryTable mt = _search(tableNames, condition, arg);
				
				if (mt == null) {
					bundle = null;
				} else {
					bundle.putSerializable("return", mt);
				}
			} else if (method.equalsIgnoreCase("merge")) {
				String[] columnMap = extras.getStringArray("names");
				Object[] values = (Object[])extras.getSerializable("values");
				
				_merge1(arg, columnMap, values);
			} else if (method.equalsIgnoreCase("merge2")) {
				MemoryTable mt = (MemoryTable)extras.getSerializable("object");
				_merge2(arg, mt);
				
			} else if (method.equalsIgnoreCase("merge3")) {
				ContentValues cv = (ContentValues)extras.getParcelable("object");
				
				_merge3(arg, cv);
			} else if (method.equalsIgnoreCase("getRowCount")) {
				String where = extras.getString("string");
				
				
				int n = _getRowCount(arg, where);
				// Results are placed under "return"; merge, setDatabase, sync, execSql and the
				// transaction calls put nothing there.
				bundle.putInt("return", n);
			} else if (method.equalsIgnoreCase("removeAll")) {
				int n = _removeAll(arg);
				bundle.putInt("return", n);
			} else if (method.equalsIgnoreCase("setDatabase")) {
				SqliteDatabase db = (SqliteDatabase)extras.getSerializable("object"); 
				setDatabase(db);
			} else if (method.equalsIgnoreCase("getDatabase")) {
				bundle.putSerializable("return", database_);				
			} else if (method.equalsIgnoreCase("sync")) {
				String[] tableNames = extras.getStringArray("array");
				boolean localToRemote = extras.getBoolean("boolean1");
				boolean remoteToLocal = extras.getBoolean("boolean2");
				boolean async = extras.getBoolean("boolean3");

				// The asynchronous path needs the global current context; the synchronous one
				// passes null as its last argument.
				if (async)
					SqliteUtil.syncAsync(Global.CurrentContext, database_, arg, tableNames, localToRemote, remoteToLocal);
				else SqliteUtil.sync(database_, arg, tableNames, localToRemote, remoteToLocal, null);
			} else if (method.equalsIgnoreCase("execSql")) {
				database_.getRawDb().execSQL(arg);
			} else if (method.equalsIgnoreCase("begin")) {
				database_.begin();
			} else if (method.equalsIgnoreCase("end")) {
				database_.end();
			} else if (method.equalsIgnoreCase("commit")) {
				database_.commit();
			}
		} catch(Exception e) {
			// The error message goes under "exception" in the same bundle; callers must check this
			// key because call itself never throws.
			bundle.putString("exception", e.getLocalizedMessage());
		}

		return bundle;
	}

	@Override
	public void writeDataToPipe(ParcelFileDescriptor output, Uri uri,
	String mimeType, Bundle opts, Cursor args) {

	}

	private void setDatabase(SqliteDatabase database) {
	database_ = database;
	// Replaces both fields together so later lookups use the new database's tables.
	tables_ = (SqliteTables)database_.getTables();
	}

	private int _removeAll(String tableName) throws Exception {
		Table table = tables_.get(tableName);
		
		if (table == null) {
			// The missing-table message reaches the caller through the "exception" key in call.
			throw new Exception("Table " + tableName + " not found.");
		}

		return SqliteUtil.removeAll((SqliteTable)table);
	}

	private MemoryTable _fetchAll(String sql) throws Exception {
		MemoryTable mt = SqliteUtil.fetchAll(database_, sql);
		
		return mt;
	}

	private MemoryTable _fetchTable(String tableName) throws Exception {
		MemoryTable mt = SqliteUtil.fetchAll((SqliteTable)tables_.get(tableName));
		
		return mt;
	}
	
	private String[] _getTableNames() throws Exception {
		return database_.getTableNames(false);
	}

	private MemoryTable _search(String[] tableNames, String condition, String searchString) throws Exception {
		// The result array keeps the order of tableNames; a name not found leaves a null entry.
		SqliteTable[] tables = new SqliteTable[tableNames.length];
		for (int i = 0; i < tables.length; i++) {
			tables[i] = (SqliteTable)database_.getTables().get(tableNames[i]);
		}
		
		MemoryTable mt = SqliteUtil.search(tables, condition, searchString);
		
		return mt;
	}

	private void _merge1(String tableName, String[] columnMap, Object[] values) throws Exception {
		Table table = tables_.get(tableName);

		// No missing-table check here; a null lookup is passed to SqliteUtil.merge as is.
		SqliteUtil.merge((SqliteTable)table, columnMap, values);
	}

	private void _merge2(String tableName, MemoryTable mt) throws Exception {
		Table table = tables_.get(tableName);

		SqliteUtil.merge((SqliteTable)table, mt);
	}
	
	private void _merge3(String tableName, ContentValues cv) throws Exception {
		Table table = tables_.get(tableName);

		SqliteUtil.merge((SqliteTable)table, cv);
	}

	private int _getRowCount(String tableName, String where) throws Exception {
		Table table = tables_.get(tableName);

		int n = SqliteUtil.getRowCount((SqliteTable)table, where);
		
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
		String table = uri.getLastPathSegment();

		// Returns the raw database's count of updated rows for the table named in the Uri.
		int n = database_.getRawDb().update(table, values, whereClause, whereArgs);
		
		return n;
	}
}
