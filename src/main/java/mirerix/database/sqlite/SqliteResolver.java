/*
 * Client-side stubs that reach a ContentProvider through ContentResolver.call, one method per
 * CALL_ name. Each stub puts one argument in the call's string parameter and the rest into an
 * extras Bundle under the KEY_ names, so the provider must read the same keys. Replies go through
 * getOrThrow, where an "exception" entry becomes a MirerixException and a "return" entry becomes
 * the result. No state is kept between calls.
 */
package mirerix.database.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import mirerix.MirerixException;
import mirerix.util.MemoryTable;

public class SqliteResolver {

	public static final String KEY_exception = "exception";
	public static final String KEY_return = "return";
	public static final String KEY_string = "string";
	public static final String KEY_names = "names";
	public static final String KEY_values = "values";
	public static final String KEY_object = "object";
	public static final String KEY_array = "array";
	public static final String KEY_int = "int";
	public static final String KEY_name = "name";
	public static final String KEY_boolean1 = "boolean1";
	public static final String KEY_boolean2 = "boolean2";
	public static final String KEY_boolean3 = "boolean3";

	public static final String CALL_fetchAll = "fetchAll";
	public static final String CALL_fetchTable = "fetchTable";
	public static final String CALL_search = "search";
	public static final String CALL_getTableNames = "getTableNames";
	public static final String CALL_getColumnNames = "getColumnNames";
	public static final String CALL_merge1 = "merge";
	public static final String CALL_merge2 = "merge2";
	public static final String CALL_merge3 = "merge3";
	public static final String CALL_getRowCount = "getRowCount";
	public static final String CALL_removeAll = "removeAll";
	public static final String CALL_setDatabase = "setDatabase";
	public static final String CALL_getDatabase = "getDatabase";
	public static final String CALL_sync = "sync";
	public static final String CALL_execSql = "execSql";
	public static final String CALL_begin = "begin";
	public static final String CALL_end = "end";
	public static final String CALL_commit = "commit";
	
	/**
	 * Public and not final. getUri reads its current value on every call.
	 */
	public static Uri URI = Uri.parse("content://sqlite");

	/**
	 * A null bundle gives null. An "exception" entry is thrown as MirerixException with its text.
	 * Otherwise the "return" entry is the result.
	 */
	private static final Object getOrThrow(Bundle result) throws MirerixException {
		if (result == null) return null;
		Object ex = result.get(KEY_exception);
		if (ex != null) throw new MirerixException(ex.toString());
		return result.get(KEY_return);
	}

	public static Uri getUri(String name) {
		String authority = name.startsWith("/") ? name.substring(1) : name;
		return Uri.parse(URI.toString() + "/" + authority);
	}

	/**
	 * Fetch all rows from the tables based on a script
	 */
	public static final MemoryTable fetchAll(Uri uri, ContentResolver prov, String script) throws MirerixException {
		Bundle result = prov.call(uri, CALL_fetchAll, script, null);
		// The cast throws ClassCastException if the provider returns something other than a
		// MemoryTable; a null bundle gives null.
		return (MemoryTable) getOrThrow(result);
	}
	
	/**
	 * Fetch a table by name
	 */
	public static final MemoryTable fetchTable(Uri uri, ContentResolver prov, String table) throws MirerixException {
		Bundle result = prov.call(uri, CALL_fetchTable, table, null);
		return (MemoryTable) getOrThrow(result);
	}

	/**
	 * Search a set of tables.
	 * @param tableNames The tables to search, in order
	 * @param condition
	 * @param searchTerm
	 * @return
	 * @throws MirerixException
	 */
	public static final MemoryTable search(Uri uri, ContentResolver prov, String[] tableNames, String condition, String searchTerm) throws MirerixException {
		Bundle next = new Bundle();
		next.putStringArray(KEY_names, tableNames);
		next.putString(KEY_string, condition);
		// The table names and the condition travel in the extras, while the search term is the
		// call's string argument.
		MemoryTable table = (MemoryTable) getOrThrow(prov.call(uri, CALL_search, searchTerm, next));
		return table;
	}
	
	public static final String[] getTableNames(Uri uri, ContentResolver prov) throws MirerixException {
		Bundle result = prov.call(uri, CALL_getTableNames, null, null);
		// Yields null if the provider returns no bundle.
		return (String[]) getOrThrow(result);
	}
	
	public static final String[] getColumnNames(Uri uri, ContentResolver prov, String tablename) throws MirerixException {
		Bundle result = prov.call(uri, CALL_getColumnNames, tablename, null);
		return (String[]) getOrThrow(result);
	}

	/**
	 * Merge a record into a table
	 * @param uri
	 * @param prov
	 * @param tableName
	 * @param fields
	 * @param values
	 * @throws MirerixException
	 */
	public static final void merge(Uri uri, ContentResolver prov, String tableName, String[] fields, Object[] values) throws MirerixException {
		Bundle next = new Bundle();
		// fields and values are parallel arrays. The Object[] is stored as a Serializable, so its
		// elements must be serializable when the Bundle is parceled.
		next.putStringArray(KEY_names, fields);
		next.putSerializable(KEY_values, values);
		getOrThrow(prov.call(uri, CALL_merge1, tableName, next));
	}
	
	public static final void merge(Uri uri, ContentResolver prov, String tableName, MemoryTable values) throws MirerixException {
		Bundle next = new Bundle();
		// Sends the whole MemoryTable serialized under KEY_object; merge2 tells the provider which
		// form arrives.
		next.putSerializable(KEY_object, values);
		getOrThrow(prov.call(uri, CALL_merge2, tableName, next));
	}

	public static final void merge(Uri uri, ContentResolver prov, String tableName, ContentValues values) throws MirerixException {
		Bundle next = new Bundle();
		// ContentValues travels as a Parcelable under the same key, so the call name merge3 is
		// what distinguishes it.
		next.putParcelable(KEY_object, values);
		getOrThrow(prov.call(uri, CALL_merge3, tableName, next));
	}

	public static final int getRowCount(Uri uri, ContentResolver prov, String table, String where) throws MirerixException {
		Bundle next = new Bundle();
		next.putString(KEY_string, where);
		Integer count = (Integer) getOrThrow(prov.call(uri, CALL_getRowCount, table, next));
		// Unboxing throws NullPointerException when the bundle is null or has no "return" entry;
		// removeAll behaves the same way.
		return count;
	}
	
	public static final int removeAll(Uri uri, ContentResolver prov, String table) throws MirerixException {
		Bundle result = prov.call(uri, CALL_removeAll, table, null);
		Integer count = (Integer) getOrThrow(result);
		return count;
	}
	
	public static final void setDatabase(Uri uri, ContentResolver prov, SqliteDatabase conn) throws MirerixException {
		Bundle next = new Bundle();
		// Sends the whole wrapper object serialized under KEY_object.
		next.putSerializable(KEY_object, conn);
		getOrThrow(prov.call(uri, CALL_setDatabase, null, next));
	}

	public static final SqliteDatabase getDatabase(Uri uri, ContentResolver prov) throws MirerixException {
		Bundle result = prov.call(uri, CALL_getDatabase, null, null);
		SqliteDatabase db = (SqliteDatabase) getOrThrow(result);
		return db;
	}

	public static final void sync(Uri uri, ContentResolver prov, String key, String[] tables, boolean localToRemote, boolean remoteToLocal, boolean async) throws MirerixException {
		Bundle next = new Bundle();
		// The flags go in order: localToRemote in boolean1, remoteToLocal in boolean2 and async in
		// boolean3. The key is the string argument.
		next.putStringArray(KEY_array, tables);
		next.putBoolean(KEY_boolean1, localToRemote);
		next.putBoolean(KEY_boolean2, remoteToLocal);
		next.putBoolean(KEY_boolean3, async);
		getOrThrow(prov.call(uri, CALL_sync, key, next));
	}

	public static final void execSql(Uri uri, ContentResolver prov, String sql) throws MirerixException {
		Bundle result = prov.call(uri, CALL_execSql, sql, null);
		getOrThrow(result);
	}

	public static final void begin(Uri uri, ContentResolver prov) throws MirerixException {
		// begin, end and commit send no arguments; only an "exception" entry in the reply has any
		// effect.
		Bundle result = prov.call(uri, CALL_begin, null, null);
		getOrThrow(result);
	}

	public static final void end(Uri uri, ContentResolver prov) throws MirerixException {
		Bundle result = prov.call(uri, CALL_end, null, null);
		getOrThrow(result);
	}

	public static final void commit(Uri uri, ContentResolver prov) throws MirerixException {
		Bundle result = prov.call(uri, CALL_commit, null, null);
		getOrThrow(result);
	}
}
