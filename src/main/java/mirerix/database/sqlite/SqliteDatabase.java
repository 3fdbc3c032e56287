/*
 * Wraps an Android SQLiteDatabase handle as an AbstractDatabase. connect turns a sqlite URL into a
 * file path, opens that file (creating it if needed) and records the connection details. execute
 * and executeQuery run SQL on the handle only while isConnected holds. runScript splits a script
 * into statements and runs them inside one transaction. Table metadata is cached in tables_, which
 * SqliteTables builds lazily in getTables; runScript clears the cache and refresh rebuilds it.
 * begin, end and commit map onto the handle's transaction calls and ignore any exception those
 * calls raise.
 */
package mirerix.database.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Vector;

import mirerix.MirerixException;
import mirerix.database.AbstractDatabase;
import mirerix.database.Table;
import mirerix.database.Tables;
import mirerix.file.FileSystem;
import mirerix.util.SerialVersionUID;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public class SqliteDatabase extends AbstractDatabase implements Serializable {

	public static final long serialVersionUID = SerialVersionUID.GENERATE(SqliteDatabase.class);

	private String hostname_ = "";
	private String path_ = "";
	/**
	 * Stays null until connect or the handle-taking constructor sets it; isConnected treats null
	 * as disconnected.
	 */
	private SQLiteDatabase db_ = null;

	public SqliteDatabase() {
		productCode_ = "sqlite";
		product_ = "SQLite Database";
		description_ = "Android SQLite Database";
	}

	/**
	 * Adopts a handle that is already open: the path comes from the handle and there is no host.
	 */
	public SqliteDatabase(SQLiteDatabase db) {
		productCode_ = "sqlite";
		product_ = "SQLite Database";
		description_ = "Android SQLite Database";
		db_ = db;
		hostname_ = "";
		path_ = db.getPath();
	}
	
	public SqliteDatabase(XMLParser xml) throws XMLParserException {
		super(xml);
		productCode_ = "sqlite";
		product_ = "SQLite Database";
		description_ = "Android SQLite Database";
	}
	
	public SQLiteDatabase getRawDb() {
		return db_;
	}

	public boolean connect(String dburl, String dbname, String user, String pass) throws MirerixException {
		try {
			URI uri = new URI(dburl);
			String protocol = uri.getScheme();
			if (!protocol.equalsIgnoreCase("sqlite")) throw new MirerixException("@VENDOR.UNKNOWN= [" + protocol + "]");
			hostname_ = uri.getHost();
			path_ = uri.getPath();
			String dbpath = path_;
			if (hostname_ != null)
				dbpath = hostname_ + "/" + path_;
			if (dbname != null && dbname.trim().length() > 0)
				dbpath += "/" + dbname;
			db_ = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			// Defaults the name to the last path element; the explicit dbname replaces it below
			// when one is given.
			dbname_ = FileSystem.getFilename(dbpath);
			if (db_ != null) {
				jdbcUrl_ = dburl;
				username_ = user;
				pass_ = pass;
				if (dbname != null && dbname.trim().length() > 0) dbname_ = dbname;
				// Fills the type map, then calls product and isAutoCommit on the new connection.
				getTypeInfo();
				product();
				isAutoCommit();
			}
			// The result is true whenever no exception occurred; failures reach the caller only as
			// MirerixException.
			return true;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	public int create(String filepath) throws MirerixException {
		// Opening with CREATE_IF_NECESSARY and closing at once leaves the file on disk. db_ is not
		// touched, and the result is always 1.
		SQLiteDatabase.openDatabase(filepath, null, SQLiteDatabase.CREATE_IF_NECESSARY).close();
		return 1;
	}

	/**
	 * Deletes the database
	 * @throws MirerixException 
	 */
	public boolean drop(String filepath) throws MirerixException {
		File file = new File(filepath);
		if (!file.exists()) return false;
		// Returns false when the file is missing or cannot be deleted. The open handle in db_ is
		// left as it is.
		return file.delete();
	}

	/**
	 * Run a DB initialization script
	 * Statements end with a semicolon followed by a line break
	 * @param script
	 * @return The statement # and result
	 */
	public String runScript(String script, boolean stoponerror) throws MirerixException {
		String result = "";
		try {
			// The transaction starts before the connection check. If db_ is null, the resulting
			// NullPointerException goes to the outer catch and surfaces as MirerixException.
			db_.beginTransaction();
			if (!isConnected()) return "The database is not connected.";
			// A split point is a semicolon, then optional spaces or line breaks, ending in a line
			// break. "CREATE TABLE a(x);\nINSERT ...;\n" yields "CREATE TABLE a(x)" and "INSERT
			// ...". The last statement keeps its semicolon when the script has no final line
			// break.
			String linebreak = "[;][ \n\r]*[\n\r]";
			String[] stmts = script.split(linebreak);
			// Remove any comment lines
			for (int i = 0; i < stmts.length; i++) {
				stmts[i] = stmts[i].trim();
				// Drops leading comment lines one at a time, cutting at the first \n (or at \r if
				// there is none). A statement made only of comments becomes empty and is skipped
				// later. Lines after the first are not re-trimmed, so an indented comment line is
				// not removed.
				while (stmts[i].startsWith("--")
					 || stmts[i].startsWith("#") 
					 || stmts[i].startsWith("REM")) {
					int index = stmts[i].indexOf("\n");
					if (index == -1) index = stmts[i].indexOf("\r");
					if (index >= 0) stmts[i] = stmts[i].substring(index + 1);
					else stmts[i] = "";
				}
			}
			// Turn line breaks and tabs into spaces
			for (int i = 0; i < stmts.length; i++) {
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < stmts[i].length(); j++) {
					char c = stmts[i].charAt(j);
					// Flattens each statement onto one line, which is also what gets printed to
					// standard output.
					if (c == '\n' || c == '\r') c = ' ';
					if (c == '\t') c = ' ';
		            sb.append(c);
				}
				stmts[i] = sb.toString();
				System.out.println("Statement " + i + ": " + stmts[i]);
			}
			// Run each of the statements
			for (int i = 0; i < stmts.length; i++) {
				boolean ignoreError = false;
				// A leading "~" makes the statement's error go into the report without aborting,
				// even when stoponerror is set.
				if (stmts[i].startsWith("~")) {
					ignoreError = true;
					stmts[i] = stmts[i].substring("~".length()).trim();
				}
				try {
					if (stmts[i].trim().length() == 0) continue;
					// execute returns true whenever the connection is open and the SQL succeeds,
					// so the RESULTSET label marks a successful run, not a query that returned
					// rows.
					if (execute(stmts[i])) {
						result += "[" + i + "] RESULTSET: " + stmts[i] + "\n";
					} else {
						result += "[" + i + "] NO-RESULTSET: " + stmts[i] + "\n";
					}
				} catch (Exception es) {
					result += es.getMessage() + "\n"; // Do not clear result
					// Rethrowing reaches the outer catch, which ends the transaction without
					// marking it successful, so earlier statements roll back. The report built so
					// far goes into the MirerixException text.
					if (!ignoreError && stoponerror) throw es; 
				} catch (Error er) {
					result += er.getMessage() + "\n"; // Do not clear result
					result += "Script: " + stmts[i]; 
					// An Error is wrapped in an Exception so it follows the same abort path.
					if (!ignoreError && stoponerror) throw new Exception(er.getMessage() + ", Script: " + stmts[i]); 
				}
			}
			// Commits every statement, including failed ones marked "~". The table cache is
			// cleared so the next getTables rebuilds it from the new schema.
			commit();
			tables_ = null;
		} catch (Exception es) {
			end();
			throw new MirerixException(result + "\n" + es.getMessage());
		}
		return result;
	}
	
	public void commit() {
		try {
			// Marks the transaction successful before ending it, so endTransaction commits rather
			// than rolls back. Exceptions, for example when no transaction is open, are ignored.
			db_.setTransactionSuccessful();
		} catch (Exception e) {}
		end();
	}
	
	public void begin() {
		try {
			db_.beginTransaction();
		} catch (Exception e) {}
	}

	public void end() {
		try {
			db_.endTransaction();
		} catch (Exception e) {}
	}

	/**
	 * Get a result set (cursor) for a query.
	 * @param sql
	 * @return
	 * @throws MirerixException
	 */
	public ResultSet executeQuery(String sql) throws MirerixException {
		SqliteResultSet rs = null;
		try {
			// Returns null rather than throwing when disconnected. The cursor stays open inside
			// the returned SqliteResultSet.
			if (!isConnected()) return null;
			Cursor cursor = db_.rawQuery(sql, null);
			rs = new SqliteResultSet(cursor);
			return rs;
		} catch (SQLException es) {
			throw new MirerixException(es.getLocalizedMessage());
		}
	}

	/**
	 * Run a low level execute call
	 * @param sql
	 * @return true if the database is connected and the statement was run
	 * @throws MirerixException
	 */
	public boolean execute(String sql) throws MirerixException {
		try {
			if (!isConnected()) return false;
			db_.execSQL(sql);
			return true;
		} catch (SQLException es) {
			throw new MirerixException(es.getLocalizedMessage());
		}
	}
	
	public String[] getTableNames(boolean refresh) {
		// With a cached table list and refresh false, the cached names are returned. Otherwise
		// sqlite_master is queried directly, and tables_ is not updated.
		if (tables_ == null) ; else if (!refresh) return tables_.getTableNames();
		if (!isConnected()) return new String[0];
		String tablequery = ""
				+ "SELECT name FROM sqlite_master WHERE type='table'" ;
		Cursor cursor = db_.rawQuery(tablequery, null);

		Vector<String> tablenames = new Vector<String>();
		while (cursor.moveToNext()) {
			String table = cursor.getString(0);
			// Android creates android_metadata in its databases, so it is left out of user table
			// lists.
			if (table.equals("android_metadata")) continue;
			tablenames.add(table);
		}
		cursor.close();
		return tablenames.toArray(new String[0]);
	}
	
	public boolean isConnected() {
		if (db_ == null) return false;
		return db_.isOpen();
	}

	public boolean exists(String dbpath) {
		File file = new File(dbpath);
		return file.exists();
	}

	public Tables getTables() {
		// Built on first use only; runScript and refresh are what replace the cache.
		if (tables_ == null) {
			tables_ = new SqliteTables(this);
			tables_.refresh();
		}
		return tables_;
	}
	
	public Table newTable(String tablename) {
		return new SqliteTable(this, tablename);
	}
	
	protected void getTypeInfo() {
		try {
			// Several declared names share a JDBC type: CHAR and VARCHAR both map to VARCHAR, and
			// DATETIME and TIMESTAMP both map to TIMESTAMP.
			typemap_.addMap("VARCHAR", 			Types.VARCHAR);
			typemap_.addMap("CHAR", 			Types.VARCHAR);
			typemap_.addMap("INTEGER", 			Types.INTEGER);
			typemap_.addMap("DATE", 			Types.DATE);
			typemap_.addMap("FLOAT", 			Types.FLOAT);
			typemap_.addMap("DOUBLE", 			Types.DOUBLE);
			typemap_.addMap("TIMESTAMP", 		Types.TIMESTAMP);
			typemap_.addMap("DATETIME", 		Types.TIMESTAMP);
			typemap_.addMap("BLOB", 			Types.BLOB);
		} catch (Exception es) {
			es.printStackTrace();
		}
	}

	public boolean refresh() {
		// Unlike getTables, this rebuilds the cache unconditionally and always returns true.
		tables_ = new SqliteTables(this);
		tables_.refresh();
		return true;
	}
}
