package mirerix.database.sqlite;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.database.AbstractDatabase;
import mirerix.database.Column;
import mirerix.database.DatabaseUtility;
import mirerix.database.GenericBlob;
import mirerix.database.Table;
import mirerix.database.Tables;
import mirerix.service.util.StubManager;
import mirerix.type.TypeException;
import mirerix.util.MemoryTable;
import mirerix.util.Util;
import mirerix.visualization.VisualizationException;
import mirerix.visualization.util.ProgressAsyncTask;
import mirerix.xml.XMLParser;

import welronia.visualization.Dialogs;

/**
 * Static helpers for SQLITE databases. The private constructor and the abstract modifier keep the
 * class from being instantiated.
 */
public abstract class SqliteUtil {
	private SqliteUtil(){}
	/**
	 * Fetch the entire contents of a cursor. This function would fail if it uses 
	 * excess RAM. Never use it on large table without multiple restrictive conditions.
	 * 
	 * @param cur Cursor from where data is to be fetched
	 * 
	 * @return MemoryTable object storing contents if succeeded
	 */	
	public final static MemoryTable fetchAll(Cursor cur) {				
		String[] colNames = cur.getColumnNames();
		int rowCount = cur.getCount();
		MemoryTable mt = new MemoryTable(cur.toString(),colNames);
		/*
		 * The data type will be set only if some records 
		 * are present.
		 */
		if(rowCount>0) {
			// Column types are set once, from the first row's storage classes. A value that is
			// NULL in that row types its column as "NULL" for the whole table.
			boolean determineDatatype = true;
			while(cur.moveToNext()) {			 
				if(determineDatatype) {
					/*
					 * This block is executed only once and before filling the first row of MemoryTable object.
					 */
					determineDatatype = false;
					
					try {
						/* Set the data type of each column individually */
						for(int i=0; i<colNames.length; i++) {
							int type = cur.getType(i);
							switch(type) {
							case Cursor.FIELD_TYPE_NULL:
								mt.setColumnType(i,"NULL");
								break;
							case Cursor.FIELD_TYPE_INTEGER:
								mt.setColumnType(i,"INTEGER");
								break;
							case Cursor.FIELD_TYPE_FLOAT:
								mt.setColumnType(i,"FLOAT");
								break;
							case Cursor.FIELD_TYPE_STRING:
								mt.setColumnType(i,"VARCHAR");
								break;
							case Cursor.FIELD_TYPE_BLOB:
								mt.setColumnType(i,"BLOB");
								break;
							}
						}
					}catch(TypeException te) {
						te.printStackTrace();
					}
				}
				Object[] rowdata = new Object[colNames.length];
				for(int i=0; i<colNames.length; i++) {
					// Each value is read by its own storage class, so a row may hold types that
					// differ from the column type set above.
					int type = cur.getType(i);
					switch(type) {
						case Cursor.FIELD_TYPE_NULL:
							rowdata[i] = null;
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							rowdata[i] = cur.getLong(i);
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							rowdata[i]=cur.getFloat(i);
							break;
						case Cursor.FIELD_TYPE_STRING:
							rowdata[i] = cur.getString(i);
							break;
						case Cursor.FIELD_TYPE_BLOB:
							rowdata[i] = cur.getBlob(i);
							break;
					}
				}
				mt.insert(rowdata);
			} /*while(cur.next())*/
			return mt;
		}
		return mt;
	}
	/**
	 * Fetch the entire contents behind a content URI. This function would fail if it uses 
	 * excess RAM. Never use it on large table without multiple restrictive conditions.
	 * 
	 * @param uri Content URI from where data is to be fetched
	 * @param cr Content resolver used for the query
	 * 
	 * @return MemoryTable object storing contents if succeeded
	 */	
	public final static MemoryTable fetchAll(Uri uri, ContentResolver cr) {		
		Cursor cur = cr.query(uri, null, null, null, null);
		try {
			return fetchAll(cur);
		} finally {
			if (cur != null) cur.close();
		}
	}
	
	public final static void putAll(Uri uri, ContentResolver cr, MemoryTable memoryTable) 
		throws VisualizationException
	{
		// The work is done on a copy, so the caller's table is left as it is.
		MemoryTable mt = new MemoryTable(memoryTable);
		String[] colNames = mt.getColumnNames();
		String[] colTypes = mt.getColumnTypes();
		int[] pk = mt.getUniqueColumnIndices();
		String[] unique = new String[pk.length]; 
		for (int i = 0; i < pk.length; i++) {
			unique[i] = mt.getColumnName(pk[i]);			
		}
		
		for (int ii = 0; ii < mt.rowCount(); ii++) {
			Object[] row = mt.fetch(ii);
			ContentValues values = new ContentValues();
			for (int j = 0; j < colNames.length; j++) {
				if (row[j] == null) {
					values.putNull(colNames[j]);
				} else if (colTypes[j].equalsIgnoreCase("BLOB")) {
					values.put(colNames[j], (byte[]) row[j]);
				} else if (colTypes[j].equalsIgnoreCase("FLOAT")) {
					values.put(colNames[j], (Float) row[j]);
				} else if (colTypes[j].equalsIgnoreCase("INTEGER")) {
					values.put(colNames[j], ((Number) row[j]).longValue());
				} else if (row[j] instanceof byte[]) {
					values.put(colNames[j], (byte[]) row[j]);
				} else if ((row[j] instanceof Float) || (row[j] instanceof Double)) {
					values.put(colNames[j], ((Number) row[j]).doubleValue());
				} else if (row[j] instanceof Number) {
					values.put(colNames[j], ((Number) row[j]).longValue());
				} else if (row[j] instanceof String) {
					values.put(colNames[j], (String) row[j]);	
				} 
			}
			// Each row is inserted first. Any exception from the insert leads to an update of the
			// row matched by the unique columns.
			try {
				cr.insert(uri, values);
			} catch (Exception e) {
				// Insert failed, so update the row identified by its unique columns
				try {
					if (unique.length == 0) throw e;
					String where = "";
					String[] selection = new String[unique.length];
					for (int z = 0; z < unique.length; z++) {
						if (z > 0) {
							where = where + " AND ";
						}
						where = where + unique[z] + "=?";
						// Each unique value is bound as text. A null unique value throws here and
						// ends up as the VisualizationException below.
						selection[z] = mt.fetch(pk[z], ii).toString();							
					}
					cr.update(uri, values, where, selection);
				} catch (Exception e1) {
					// The first failing row stops the loop, and rows written before it stay
					// written.
					throw new VisualizationException("@SQLITE.PUT=Uri = " + uri + ". Reason: " + e1.getLocalizedMessage());
				}
			}			
		}		
	}
	
	/**
	 * This function drops all tables from SQLITE database. If would return
	 * false in case it fails to drop any table.
	 * 
	 * @param database SQLITE database
	 * 
	 * @return true if all tables are dropped, else false
	 */
	public final static boolean dropAll(SqliteDatabase database) {
		String[] tableNames = database.getTableNames(false);
		boolean success = true;
		for(int i=0; i<tableNames.length; i++) {
			try {
				// A failure on one table does not stop the rest; it only makes the result false.
				database.execute("drop table "+tableNames[i]);
			}catch(Exception e) {
				success = false;
				e.printStackTrace();
			}
		}
		return success;
	}
	/**
	 * SQLITE table data synchronization function. It fetches the data from
	 * the tables of SQLITE database and syncs them with the corresponding remote
	 * database.
	 * 
	 * @param database SQLITE database
	 * @param connectionKey Connection key of the remote database
	 * @param tables Labels of tables to be synchronized. If null then all tables will be synced.
	 * 
	 * @throws MirerixException whenever lower level exceptions occur or any kind of check fails
	 */
	public final static void sync(SqliteDatabase database, String connectionKey, String[] tables, 
			boolean localToRemote, boolean remoteToLocal, SyncAction... task)
		throws MirerixException 
	{
		try {
			byte[] queryid = StubManager.connectQuery(connectionKey);
			String[] tableNames = tables; 
			// With no table labels given, every table of the remote query is synced.
			if(tableNames==null)
				tableNames = StubManager.getQueryStub().getTableNames(queryid);
			int max = 0;
			if (localToRemote) max += tableNames.length;
			if (remoteToLocal) max += tableNames.length;
			// A negative value hands the step count to the progress bar as its maximum. For
			// example, 3 tables synced both ways give -6, then steps 0 to 5.
			if ((task!=null)&&(task.length>0)) task[0].progress(-max);
			
			int progress = 0;
			for(int i=0; i<tableNames.length; i++) {				
				Table table = database.getTables().get(tableNames[i]);
				if (localToRemote) {
					MemoryTable mt = fetchAll((SqliteTable)table);
					StubManager.getQueryStub().doMerge(queryid, mt.toXML());
					if ((task!=null)&&(task.length>0)) task[0].progress(progress++);
				}				
				if (remoteToLocal) {
					// Remote rows are merged one at a time, so each one overwrites a local row
					// with the same primary key or is added as a new row.
					MemoryTable mt = StubManager.fetch(connectionKey, "SELECT * FROM "+tableNames[i], 0);
					for(int j=0; j<mt.rowCount(); j++) {
						Object rowdata[] = mt.fetch(j);
						merge((SqliteTable)table, mt.getColumnNames(), rowdata);
					}
					if((task!=null)&&(task.length>0)) task[0].progress(progress++);					
				}
			}											
		}catch(Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	public final static void syncAsync(Context context, SqliteDatabase database, String connectionKey, 
			String[] tables, boolean localToRemote, boolean remoteToLocal) 
		throws MirerixException 
	{
		SyncAction action = new SyncAction(context, database, connectionKey, tables,
				localToRemote, remoteToLocal);
		action.execute();
	}//SyncAsync
	
	/**
	 * Merge the values in a table. Merge means that values in passed parameter values will be
	 * inserted in table if there is no coincidence of primary keys in table. However, if there 
	 * is coincidence in primary keys then input values will over-write existing ones. 
	 * The primary key of table must exist and should match in input parameters. Non-primary keys
	 * must have same name. Values must to same data types.
	 * 
	 * @param table_ Input table inside which values are to be merged
	 * @param columnMap Column names from where primary keys may be expected
	 * @param values Corresponding values for the above parameter
	 * 
	 * @throws MirerixException if the insert or the update fails
	 */
	public final static void merge(SqliteTable table_, String[] columnMap, Object values[]) 
		throws MirerixException
	{
		ContentValues cv = new ContentValues();
		SQLiteDatabase db_ = ((SqliteDatabase)table_.getDatabase()).getRawDb();
		try {
			for(int i=0; i<columnMap.length; i++) {
				// columnMap and values are parallel arrays. A name the table lacks is skipped
				// together with its value.
				if(table_.hasColumnName(columnMap[i])) {					
					// Keys are lowercased here, and the update below looks up primary key values
					// by their lowercased names, so both must stay in step.
					String key = columnMap[i].toLowerCase();					
					if(values[i]==null) {
						cv.putNull(key);
					} else if(values[i] instanceof Boolean) {
						cv.put(key, (Boolean)values[i]);				
					} else if(values[i] instanceof Byte) {
						cv.put(key,(Byte)values[i]);
					} else if(values[i] instanceof byte[]) {
						cv.put(key, (byte[])values[i]);
					} else if(values[i] instanceof Double) {
						cv.put(key, (Double)values[i]);
					} else if(values[i] instanceof Float) {
						cv.put(key, (Float)values[i]);					
					} else if(values[i] instanceof Integer) {
						cv.put(key, (Integer)values[i]);
					} else if(values[i] instanceof Long) {
						cv.put(key, (Long)values[i]);
					} else if(values[i] instanceof Short) {
						cv.put(key,(Short)values[i]);
					} else if(values[i] instanceof String) {
						cv.put(key, (String)values[i]);
					//TODO confirm if it will be Generic blob, the "CLOB" and "BLOB" are two separate interfaces
						} else if (values[i] instanceof GenericBlob) {
							// Blob bytes are read from position 1, since blob positions start at
							// one. An empty blob is stored as NULL.
							GenericBlob blob = (GenericBlob)values[i];
							if (blob.length()==0)  cv.putNull(key);  
							else cv.put(key, blob.getBytes(1, (int)blob.length()));						
					} else if ((values[i] instanceof Timestamp) || 
							(values[i] instanceof Date) || (values[i] instanceof Time)) {
						// Dates and times are stored as their text form.
						cv.put(key, values[i].toString());
					} else {
						cv.put(key, values[i].toString());
					}
				}
			}
			// Insert is tried first. A unique or primary key clash raises
			// SQLiteConstraintException, which switches to updating the existing row below.
			db_.insertOrThrow(table_.getTableName(), null, cv);			
		}catch (SQLiteConstraintException e) {
			//We assume here that column with unique constraint contains the primary key of this table.
			e.getLocalizedMessage().indexOf("not unique");			
			final Column [] pk = table_.getPrimaryKeys();
			String whereClause = "";
			Vector<String> whereArgs = new Vector<String>();
			// The where clause matches the primary key columns in order. For example, keys id and
			// code give "id=? AND code=? ", with whereArgs holding their values as text.
			for (int i = 0; i < pk.length; i++) {
				if (i > 0) whereClause += "AND ";					
				whereClause += pk[i].getName() + '=';
				
				int index = Util.searchStringArray(pk[i], table_.getColumns(), false, true);
				if (index >= 0) {
					Object o = cv.get(pk[i].getName().toLowerCase());
					String whereValue = "NULL";
					if (o != null) {
						whereValue = "?";
						whereArgs.add(o.toString());
					}
					whereClause += (whereValue+ ' ');			
				} //if index>=0
				// Key columns are taken out of the values, so the update rewrites only the non-key
				// columns of the matched row.
				cv.remove(pk[i].getName().toLowerCase());
			}//for
			try {
				db_.update(table_.getTableName(), cv, whereClause, whereArgs.toArray(new String[0]));				
			} catch (Exception ee) {
				throw new MirerixException(ee.getLocalizedMessage());
			}				 
		} catch (SQLException e) {
			throw new MirerixException(e.getLocalizedMessage());
		}	
				
	}//function merge
	
	public final static void insert(SQLiteDatabase db, String tableName, ContentValues values) 
		throws MirerixException 
	{
		db.insert(tableName, null, values);
	}
	
	public final static void update(SQLiteDatabase db, String tableName, ContentValues values
			, String whereClause) 
		throws MirerixException 
	{
		db.update(tableName, values, whereClause, null);
	}
	
	/**
	 * Fetch the entire result of an SQL query. This function would fail if it uses 
	 * excess RAM. Never use it on large table without multiple restrictive conditions.
	 * 
	 * @param database SQLITE database
	 * @param sql SQL query to be run
	 * 
	 * @return MemoryTable object storing contents if succeeded
	 */	
	public final static MemoryTable fetchAll(SqliteDatabase database, String sql) 
		throws Exception 
	{		
			Cursor cursor = database.getRawDb().rawQuery(sql,null);
			try {
				return fetchAll(cursor);
			} finally {
				cursor.close();
			}
	}
	/**
	 * Fetch the entire contents of SQLITE table. This function would fail if it uses 
	 * excess RAM. Never use it on large table without multiple restrictive conditions.
	 * 
	 * @param table SQLITE table from where data is to be fetched
	 * 
	 * @return MemoryTable object storing contents if succeeded
	 */
	public final static MemoryTable fetchAll(SqliteTable table) 
		throws Exception 
	{
		SQLiteDatabase db_ = ((SqliteDatabase)table.getDatabase()).getRawDb();
		String tableName = table.getTableName();
		String sql = "select * from "+tableName;		
		Vector vector = new Vector();
		Cursor cur = db_.rawQuery(sql, null);		
		try {
		int rowCount = cur.getCount();
		String[] colNames = table.getColumnNames();
		MemoryTable mt = new MemoryTable(table.getTableName(),colNames);
		// Primary key columns are flagged unique so that putAll can build its update condition
		// from them.
		Column[] pk = table.getPrimaryKeys();
		if(pk!=null) {
			for(int i=0; i<pk.length; i++) {
				mt.setUnique(table.getColumnIndex(pk[i].getName()));
			}
		}
		if(rowCount>0) {
			boolean determineDatatype = true;
			while(cur.moveToNext()) {			 
				if(determineDatatype) {
					determineDatatype = false;
					try {
						// Types come from the table schema rather than from the stored values,
						// unlike fetchAll(Cursor).
						for(int i=0; i<colNames.length; i++) {					
							mt.setColumnType(i, table.getColumn(i).getColumnType());
						}
					}catch(TypeException te) {
						te.printStackTrace();
					}
				}//determine data type
				
				// Values are placed by cursor position, so table.getColumnNames() must list
				// columns in the order select * returns them.
				Object rowdata[] = new Object[colNames.length];
				for(int i=0; i<colNames.length; i++) {
					int type = cur.getType(i);
					switch(type) {
						case Cursor.FIELD_TYPE_NULL:
							rowdata[i] = null;
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							rowdata[i] = cur.getLong(i);
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							rowdata[i]=cur.getFloat(i);
							break;
						case Cursor.FIELD_TYPE_STRING:
							rowdata[i] = cur.getString(i);
							break;
						case Cursor.FIELD_TYPE_BLOB:
							rowdata[i] = cur.getBlob(i);
							break;
					}
				}
				mt.insert(rowdata);
			} /*while(cur.next())*/
			return mt;
		}
		return mt;
		} finally {
			cur.close();
		}
	}
	/**
	 * Delete data from database 
	 * 
	 * @param db SQLITE database
	 * 
	 * @return True if deleted, false otherwise
	 * 
	 * @throws MirerixException If lower level exceptions occur. 
	 */
	public final static boolean deleteDatabase(SqliteDatabase db) throws MirerixException {
		try {
			SQLiteDatabase sd = db.getRawDb();
			// The call is made reflectively by name. Any result other than a Boolean counts as not
			// deleted.
			Object r = Util.invoke(sd, "deleteDatabase", new Object[]{new File(sd.getPath())});
			if (r instanceof Boolean) return (Boolean) r;
			return false;
		}catch(Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	/**
	 * This function is used to load SQLITE Database on SQLITE. It will create one if
	 * not exist already.
	 * 
	 * @param DbPath Name of SQLITE database file
	 * @param delete If true then the existing database is dropped and created again.
	 * 
	 * @return SQLITE database object.
	 * 
	 * @throws MirerixException If connection creation fails.
	 */
	public final static SqliteDatabase createDatabase(String DbPath, 
			boolean delete) throws MirerixException 
	{
		SqliteDatabase database = new SqliteDatabase();
		boolean create = false;
		if (delete) {
			database.drop(DbPath);
			create = true;
		} else {
			if (!database.exists(DbPath)) {
				database.create(DbPath);
				create = true;
			}
		}
		if(create) database.create(DbPath);
		boolean ok = database.connect("sqlite://"+DbPath, "", "", "");
		if (!ok) {
			throw new MirerixException("Failed to connect to database : "+database.getDatabaseName());
		}
		database.refresh();
		database.getTables();		
		// Even after a successful connect, a missing raw database is treated as failure.
		if (database.getRawDb()==null) {
			throw new MirerixException("Could not create database.");			
		}
		return database;
	}

	/**
	 * This function is used to load SQLITE Database on SQLITE. It will create one if
	 * not exist already.
	 * 
	 * @param context Context object
	 * @param dbname Name of SQLITE database file
	 * @param delete If true then the existing database is dropped and created again.
	 * 
	 * @return SQLITE database object.
	 * 
	 * @throws MirerixException If connection creation fails.
	 */
	public final static SqliteDatabase createDatabase(Context context, String dbname,  
			boolean delete) throws MirerixException 
	{
		String DbPath = QuickUtil.getAppDir(context)+"/"+dbname;
		SqliteDatabase database = createDatabase(DbPath, delete);
		return database;
	}

	/**
	 * Get difference in tables between local SQLITE and remote database for synchronization.
	 * 
	 * @param sqlite Mirerix database object for SQLITE database.
	 * @param queryid ID of query returned on connecting with database via StubManager.
	 * 
	 * @return Array of names of those SQLITE tables for which corresponding remote tables are not present.
	 * 
	 * @throws Exception whenever lower level exceptions occur.
	 */
	public final static String[] getTableDiff(SqliteDatabase sqlite, byte[] queryid) 
		throws Exception
	{
		String xml = StubManager.getQueryStub().getDatabaseInfo(queryid);
		AbstractDatabase mysql = new AbstractDatabase(new XMLParser(xml)) {};
		String[] sqliteTables = sqlite.getTableNames(true);
		// Table names on both sides are lowercased so the comparison ignores case.
		String[] mysqlTables = Util.changeCase(mysql.getTableNames(false), false);
		sqliteTables = Util.changeCase(sqliteTables, false);
		Object[] uncommon = Util.searchArray(sqliteTables, mysqlTables, false);
		String[] diff = new String[uncommon.length]; 
		for (int i = 0; i < uncommon.length; i++) {
			diff[i] = uncommon[i].toString();
		}
		// Column lists are compared only when the name comparison found no differing tables.
		if ((uncommon==null)||(uncommon.length<=0)) {
			Tables msTables = sqlite.getTables();
			Tables myTables = mysql.getTables();
			for (int i = 0; i < sqliteTables.length; i++) {
				String tableName = sqliteTables[i];			
				Table msTable = msTables.get(tableName);
				Table myTable = myTables.get(tableName);
				String[] msColumns = msTable.getColumnNames();
				String[] myColumns = myTable.getColumnNames(); 
				Util.changeCase(msColumns, false);
				Util.changeCase(myColumns, false);
				uncommon = Util.searchArray(msColumns, myColumns, false);
				if ((uncommon!=null)&&(uncommon.length>0)) {
					return new String[]{tableName};
				}
			}
			diff = new String[0];
		}	
		return diff;
	}
	/**
	 * Create SQLITE LIKE query, search the tables and fetch the tuples
	 * where given string occurs as substring.
	 * 
	 * @param table SQLITE table
	 * @param search Search string
	 * 
	 * @return Return <code>MemoryTable</code> of all matching tuples
	 */
	public final static MemoryTable search(SqliteTable table, String search) 
		throws Exception 
	{
		try {
			SqliteDatabase database = (SqliteDatabase)table.getDatabase();
			SQLiteDatabase db = database.getRawDb();
			String[] columnNames = table.getColumnNames();			
			String searchFields = "";			
			String[] args = new String[columnNames.length];
			// Each column gets its own placeholder with the same pattern. For example, search "ab"
			// over columns a and b gives "lower(a) LIKE ? OR lower(b) LIKE ? " with args "%ab%"
			// twice.
			for(int i=0; i<columnNames.length; ++i) {
				if (i>0) searchFields += "OR ";
				// Only the column value is lowercased, so the search string must be lowercase to
				// match regardless of case. Any % and _ in it act as LIKE wildcards.
				searchFields += "lower("+columnNames[i]+") LIKE ? ";
				args[i] = "%"+search+"%";
			}
			String sql = "SELECT DISTINCT * FROM "+table.getTableName()+" "+"WHERE "+searchFields;
			Cursor cursorb = db.rawQuery(sql,args);
			MemoryTable mt = fetchAll(cursorb);
			cursorb.close();
			return mt;
		}catch(Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	/**
	 * Create SQLITE LIKE query, search the tables and fetch the tuples
	 * where given string occurs as substring.
	 * 
	 * @param table Array of tables SQLITE tables to be joined and search easily
	 * @param condition Join condition e.g. table1.A=table2.A , separate condition should 
	 * be provided for every join to be performed. It can be null
	 * @param search Search string
	 * 
	 * @return Return <code>MemoryTable</code> of all matching tuples
	 * 
	 * @throws Exception when table contains tables from different databases
	 */
	public final static MemoryTable search(SqliteTable[] table, String condition, String search) 
		throws Exception 
	{
		if(table.length==0) throw new Exception("The table array provided for search. It has zero length.");
		SqliteDatabase database = (SqliteDatabase)table[0].getDatabase();
		if (table.length>1) {
			for (int i = 1; i < table.length; i++) {
				SqliteDatabase b = (SqliteDatabase) table[i].getDatabase();
				// All tables must share one database object, compared by identity, because they
				// are queried together through one connection.
				if (b!=database) {
					throw new Exception("Search could not be performed on tables belonging to two different databases: "+
							database.getDatabaseName()+" & "+b.getDatabaseName());
				}
			}
		}
		try {			
			SQLiteDatabase db = database.getRawDb();			
			String searchFields = "";
			Vector<String> args = new Vector<String>();
			HashSet commonCols = new HashSet();
			for(int n=0; n<table.length; n++) {
				String tableName = table[n].getTableName(); 
				String[] columnNames = table[n].getColumnNames();	
				for(int i=0; i<columnNames.length; ++i) {
					// A column name already searched in an earlier table is not searched again in
					// later tables.
					if (!commonCols.contains(columnNames[i])) {
						if(searchFields.length()>0) searchFields += "OR ";
						searchFields += "lower("+tableName+"."+columnNames[i]+") LIKE ? ";
						args.add("%"+search+"%");
						commonCols.add(columnNames[i]);
					}
				}
			}			
			// The tables are listed without a join, so without a condition every combination of
			// rows is searched.
			String sql = "SELECT DISTINCT * FROM ";
			for (int i=0; i<table.length; i++) {
				if (i>0) sql += ",";
				sql += table[i].getTableName();
			}
			sql += (" WHERE ("+searchFields+") ");
			if ((condition!=null)&&(condition.trim().length()>0)) {
				// The condition is appended as raw SQL and is not bound.
				sql += (" AND "+condition);
			}
			Cursor cursorb = db.rawQuery(sql,args.toArray(new String[0]));
			MemoryTable mt = fetchAll(cursorb);
			cursorb.close();
			return mt;
		}catch(Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}	
	/**
	 * Convert a Meomory Table into array of content values.
	 * 
	 * @param mt Memory Table to be converted
	 * 
	 * @return Array of content values equivalent to <code>mt</code>.
	 */
	public final static ContentValues[] toContentValues(MemoryTable mt)
	{
		// A null table gives null, and an empty one gives an empty array.
		if(mt==null) return null;
		if(mt.rowCount()==0) return new ContentValues[0];
		int i, j;
		Vector v = new Vector();
		for (i = 0; i < mt.rowCount(); i++) {
			Object[] row = mt.fetch(i);
			ContentValues values = new ContentValues();
			for (j = 0; j < mt.columnCount(); j++) {
				String name = mt.getColumnName(j);
				if (row[j] == null) {
					values.putNull(name);
				} else if (row[j] instanceof String) {
					values.put(name, row[j].toString());
				} else if (row[j] instanceof byte[]) {
					values.put(name, (byte[]) row[j]);
				} else if (row[j] instanceof Integer) {
					values.put(name, (Integer) row[j]);
				} else if (row[j] instanceof Double) {
					values.put(name, (Double) row[j]);
				} else if (row[j] instanceof Boolean) {
					values.put(name, (Boolean) row[j]);
				} else if (row[j] instanceof Byte) {
					values.put(name, (Byte) row[j]);
				} else if (row[j] instanceof Float) {
					values.put(name, (Float) row[j]);
				} else if (row[j] instanceof Long) {
					values.put(name, (Long) row[j]);
				} else if (row[j] instanceof Short) {
					values.put(name, (Short) row[j]);
				} else if (row[j] instanceof Integer) {
					values.put(name, (Integer) row[j]);
				} else if (row[j] instanceof BigInteger) {
					// BigInteger is narrowed to long and BigDecimal to double. Values of any other
					// type are left out of the row.
					values.put(name, ((BigInteger) row[j]).longValue());
				} else if (row[j] instanceof BigDecimal) {
					values.put(name, ((BigDecimal) row[j]).doubleValue());
				}
			}// for j

			v.add(values);
		}// for i

		return (ContentValues[]) v.toArray(new ContentValues[0]);
	}
	/**
	 * Count the tuples in table that match all given values.
	 * 
	 * @param table Table 
	 * @param rows Column values to be matched
	 * 
	 * @return Number of matching tuples, 0 if the count could not be read.
	 * 
	 * @throws MirerixException whenever some lower level exception occurs
	 */
	public final static int hasEntry(SqliteTable table, ContentValues rows) 
		throws MirerixException
	{		 
		SQLiteDatabase db = ((SqliteDatabase)table.getDatabase()).getRawDb();
		String condition = " where ";
		Set<String> keys = rows.keySet();		
		String[] args = new String[keys.size()];
		int count = 0;
		// rows must not be null. With no keys, every row is counted.
		for(String key : keys) {
			if (count>0) condition += " AND ";
			// A null value is bound as the text "null", so it does not match SQL NULL.
			args[count++] = String.valueOf(rows.getAsString(key));
			condition += key+"=?";
		}
		String sql = "SELECT count(*) from "+table.getTableName();
		String[] selectionArgs = null;
		if ((rows!=null)&&(rows.size()>0)) {
			sql += condition;
			selectionArgs = args;
		}		
		Cursor cursor = db.rawQuery(sql,selectionArgs);
		if (cursor!=null) {
			try {
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
			} finally {
				cursor.close();
			}
		}
		return 0;
	}
	/** 
	 * Merge a memory table with table in SQLITE database. If primary key of any row exists in table then it over-writes.
	 * Otherwise it adds it to end of table.
	 * 
	 * @param table Table in SQLITE database. 
	 * @param mt Memory table.
	 * 
	 * @throws Exception when it is not possible to synchronize.
	 */	  
	public final static void merge(SqliteTable table, MemoryTable mt) 
		throws Exception
	{
		String[] columnMap = mt.getColumnNames(); 
		Object[] values = null;
		for (int i = 0; i < mt.rowCount(); i++) {
			values = mt.fetch(i);
			merge(table, columnMap, values);
		}//for(i)
	}
	/**
	 * Merge values in a row of table in SQL. If duplication occurs then it will update the existing
	 * row. Otherwise it will insert a new row.
	 *  
	 * @param table SQL table
	 * @param values Input values
	 *  
	 * @throws Exception whenever error occurs
	 */
	public final static void merge(SqliteTable table, ContentValues values) 
		throws Exception
	{
		String[] columnMap = new String[values.size()]; 
		Object[] valueMap = new Object[values.size()];
		int i=0;
		Set<String> keys = values.keySet();
		for(String key : keys) {
			// Keys are lowercased to match the lowercased names that merge writes.
			columnMap[i] = key.toLowerCase();
			valueMap[i++] = values.get(key);
		}		
		merge(table, columnMap, valueMap);
	}
	
	/**
	 * Union of attribute values of various content values excluding
	 * null values. 
	 * 
	 * @param values Array of content values.
	 * 
	 * @return Output content values.
	 */
	public final static ContentValues unionNotNull(ContentValues ... values) {		
		ContentValues cv = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			ContentValues cloned = new ContentValues();
			cloned.putAll(values[i]);			
			// Nulls are stripped from a copy so a later null cannot hide an earlier value, while a
			// later non-null value wins. For example, {a=1,b=2} and {a=null,b=3} give {a=1,b=3}.
			removeNullValues(cloned);			
			cv.putAll(cloned);			
		}
		return cv;
	}
	
	/**
	 * Remove all null values from content values.
	 * 
	 * @param cv Content values.
	 */
	public final static void removeNullValues(ContentValues cv) {		
		HashSet<String> set = new HashSet<String>();
		Set<String> keys = cv.keySet(); 
		for(String key :keys) {				
			Object o = cv.get(key);				
			if (o==null) {
				set.add(key);
			}
		}
		// Keys are collected first and removed afterwards, so the key set is not changed while it
		// is being iterated.
		for (String key : set) {
			cv.remove(key);
		}
	}
	
	/**
	 * Convert content values into a memory table. This function 
	 * does not perform any type check and is quite liberal about it.
	 * If there is any type mismatch, then it remains uncaught.
	 * 
	 * @param table Table whose structure the memory table takes.
	 * @param values Content values. It should not be null.
	 * 
	 * @return Memory table holding one row with the given values.
	 * 
	 * @throws Exception whenever lower level exception occurs
	 */
	public final static MemoryTable toMemoryTable(Table table, ContentValues values) 
		throws Exception
	{
		MemoryTable mt = DatabaseUtility.getMemoryTable(table);
		Set<String> keys = values.keySet();		
		Object[] row = new Object[mt.columnCount()];
		for(String key : keys) {
			// Keys without a matching column are dropped, and columns without a key stay null.
			if (mt.hasColumn(key)) {
				row[mt.getColumnIndex(key)] = values.get(key);
			} 
		}
		mt.insert(row);
		return mt;
	}

	/**
	 * Convert content values into a memory table. This function 
	 * does not perform any type check and is quite liberal about it.
	 * If there is any type mismatch, then it remains uncaught.
	 * 
	 * @param tableName Name of the memory table.
	 * @param values Content values. It should not be null.
	 * 
	 * @return Memory table holding one row with the given values.
	 * 
	 * @throws Exception whenever lower level exception occurs
	 */
	public final static MemoryTable toMemoryTable(String tableName, ContentValues values) 
		throws Exception
	{			
		Set<String> keys = values.keySet();	
		MemoryTable mt = new MemoryTable(tableName, keys.toArray(new String[0]));		
		Object[] row = new Object[mt.columnCount()];
		for(String key : keys) {
			// Every key becomes a column, so all values land in the single row.
			if (mt.hasColumn(key)) {
				row[mt.getColumnIndex(key)] = values.get(key);
			} 
		}
		mt.insert(row);
		return mt;
	}
	
	/**
	 * Convert content values into a map. This function 
	 * does not perform any type check, but rather it is liberal.
	 * If there is any type mismatch, then it remains uncaught.
	 * 
	 * @param values Content values to be converted, It should not be null.
	 * 
	 * @return Return map of values equivalent of <code>values</code>.
	 * 
	 * @throws MirerixException whenever some lower level exception occurs
	 */
	public final static Map toMap(ContentValues values) 
		throws MirerixException
	{
		Set<String> keys = values.keySet();
		HashMap map = new HashMap();
		for(String key : keys) {
			map.put(key, values.get(key));
		}
		return map;
	}	

	/**
	 * Get row count in a table with given condition, if any.  
	 * @param table Input table.
	 * @param condition Input row restriction condition.
	 * @return It is equal to -1 if no cursor is returned.
	 * @throws MirerixException
	 */
	public final static int getRowCount(SqliteTable table, String condition) 
		throws MirerixException
	{			
		SqliteDatabase database = (SqliteDatabase)table.getDatabase();
		SQLiteDatabase db = database.getRawDb();
		String sql = "SELECT count(*) FROM "+table.getTableName();
		if ((condition!=null)&&(condition.trim().length()>0)) {
			sql += (" WHERE "+condition);
		}
		Cursor cursor = db.rawQuery(sql,null);
		int rowCount = 0;
		if (cursor!=null) {
			if (cursor.moveToFirst()) {				
				// The count is read as text and parsed. The method returns -1 only when no cursor
				// comes back, and 0 when the cursor has no row.
				String count = cursor.getString(0);
				rowCount = Integer.parseInt(count);
			}
			cursor.close();
		} else {
			rowCount = -1;
		}
		return rowCount;
	}

	/**
	 * @param table Drop this table
	 * 
	 * @throws MirerixException If some error or exception occurs.
	 */
	public final static void dropTable(SqliteTable table) throws MirerixException {
		SqliteDatabase d = (SqliteDatabase)table.getDatabase();
		d.execute("DROP TABLE "+table.getTableName());
	}
	
	/**
	 * @param table Delete contents of this table.
	 * 
	 * @return Number of rows left in the table after the delete.
	 * 
	 * @throws MirerixException If some error or exception occurs.
	 */
	public final static int removeAll(SqliteTable table) 
		throws MirerixException
	{
		SqliteDatabase d = (SqliteDatabase)table.getDatabase();
		// The delete is skipped on an empty table. The return value is the count left afterwards,
		// 0 on success.
		int n = getRowCount(table, null);
		if (n==0) {
			return 0;
		}
		d.execute("DELETE FROM "+table.getTableName());
		return getRowCount(table, null);		
	}
	
	public final static void setContentValue(ContentValues values, String key, Object o) 
		throws MirerixException
	{		
		String k = key.toString();
		if (o==null) {
			values.putNull(k);
		} else {
			if (o instanceof String ) {
				values.put(k, o.toString());
			} else if (o instanceof Integer) {
				values.put(k, (Integer) o);					
			} else if (o instanceof Float) {
				values.put(k, (Float) o);
			} else if (o instanceof Double) {
				values.put(k, (Double) o);
			} else if (o instanceof Boolean) {
				values.put(k, (Boolean) o);
			} else if (o instanceof Byte) {
				values.put(k, (Byte) o);
			} else if (o instanceof byte[]) {
				values.put(k, (byte[]) o);
			} else if (o instanceof Long) {
				values.put(k, (Long) o);
			 } else if (o instanceof Short) {
				values.put(k, (Short) o);
			} else {
				// Types not listed above are rejected rather than stored as text.
				throw new MirerixException("Object type is supported. "+ 
						"Type = "+o.getClass());				
			}
		} // If o is non-null
	}
	
	public final static ContentValues toContentValues(Properties properties) 
	throws MirerixException
{
	// Each property goes through setContentValue, so a value of an unsupported type aborts the
	// whole conversion.
	if(properties==null) return null;
	ContentValues values = new ContentValues();	
	Set keys = properties.keySet();		
	for (Object key : keys) {
		String k = key.toString();
		Object o = properties.get(key);							
		setContentValue(values, k, o);			
	}	
	return values;
}

	public final static void filterContentValues(ContentValues values, String[] tobeRemoved) {
		// Keys that are not present are ignored. tobeRemoved must not be null.
		for (String key : tobeRemoved) {			
			values.remove(key);
		}
	}
	
	/**
	 * Builds a horizontal dialog on a 0 to 100 scale. Pressing back cancels it.
	 */
	private static ProgressDialog getProgressDialog(Context context_) {
		final ProgressDialog mProgressDialog = new ProgressDialog(context_) {
            @Override
            public void onBackPressed() {
                cancel();
                super.onBackPressed();
            }
        };
        mProgressDialog.setMessage("Syncing...");
        mProgressDialog.setTitle("Mirerix Sync");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return mProgressDialog;
	}
	
	public final static void sync(SqliteDatabase source, SqliteDatabase target,
			String[] tables, boolean sourceToTarget, boolean targetToSource, 
			ProgressAsyncTask... task)
		throws MirerixException 
	{
		try {
			String[] tableNames = tables; 
			if(tableNames==null)
				tableNames = source.getTableNames(false);
			int max = 0;
			if (sourceToTarget) max += tableNames.length;
			if (targetToSource) max += tableNames.length;
			if ((task!=null)&&(task.length>0)) task[0].showProgress("Syncing...", -max);
			
			int progress = 0;
			for(int i=0; i<tableNames.length; i++) {				
				SqliteTable sourceTable = (SqliteTable)source.getTables().get(tableNames[i]);
				SqliteTable targetTable = (SqliteTable)target.getTables().get(tableNames[i]);
				// Tables missing on either side are skipped but still counted in the progress
				// maximum.
				if ((targetTable==null)||(sourceTable==null)) continue;
				
				if (sourceToTarget) {
					MemoryTable mt = fetchAll(sourceTable);
					merge(targetTable, mt);
					if ((task!=null)&&(task.length>0)) task[0].showProgress("Syncing "+
							tableNames[i]+" forward ["+mt.rowCount()+" rows]", progress++);
				}				
				// This pass runs after the forward one, so the target rows it reads already
				// include what was just merged in.
				if (targetToSource) {
					MemoryTable mt = fetchAll(targetTable);
					merge(sourceTable, mt);
					if ((task!=null)&&(task.length>0)) task[0].showProgress("Syncing "+
							tableNames[i]+" reverse ["+mt.rowCount()+" rows]", progress++);					
				}										
			}											
		}catch(Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}	
	
	/**
	 * Runs sync on a background thread, with a progress bar on the UI thread and an error dialog
	 * if sync fails.
	 */
	public static  class SyncAction extends AsyncTask<String, Integer, String> {
		private boolean loginPrompt_ = false; 
		private String msg_ = null; 
		private boolean rebind_ = false; 
		private Object callback_ = null;
		private ProgressDialog bar_ = null;
		protected boolean localToRemote_ = false;
		protected boolean remoteToLocal_ = false;
		protected Context context_;
		private SqliteDatabase database_;
		protected String key_;
		protected String[] tables_;

		public SyncAction(Context context, SqliteDatabase database, 
				String connectionKey, String[] tables, boolean localToRemote, boolean remoteToLocal) 
		{
			this.context_ = context;
			database_ = database;			
			key_ = connectionKey;
			tables_ = tables;
			localToRemote_ = localToRemote;
			remoteToLocal_ = remoteToLocal;
		}
		
		@Override
		protected void onPostExecute(String result) {			
			if (bar_!=null) {
				bar_.dismiss();
			}
			bar_ = null;
			if (msg_!=null) {		
				Dialogs.openError(context_, msg_);
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When the user is not logged in, only the login is started and no progress bar is
			// shown.
			if (!StubManager.isLogged()) {
				StubManager.connect(context_, true, true, this);
			} else {	
				if(bar_!=null) {
					bar_.dismiss();
				}            
				// Pressing back cancels the dialog before the default handling runs.
				bar_ = new ProgressDialog(context_) {
					@Override
					public void onBackPressed() {
						cancel();
						super.onBackPressed();
					}
				};
				bar_.setMessage("Sync...");
				bar_.setTitle("Mirerix Sync");
				bar_.setIndeterminate(false);
				bar_.setMax(100);
				bar_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				bar_.show();		
			}			
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The bar exists only when onPreExecute found the user logged in.
			if (bar_!=null) {
				bar_.setProgress(progress[0]);
			}
		}

		public void progress(int v) {
			// Negative values set the maximum rather than a step, matching the call in sync.
			if (v<0) {
				if (bar_!=null) bar_.setMax(-v);
			} else {
				publishProgress(v);
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				sync();
			} catch (Exception e) {
				// Errors are kept here and shown by onPostExecute on the UI thread, because
				// doInBackground runs off that thread.
				msg_ = e.getLocalizedMessage();
			}
			return null;
		}
		
		protected void sync() throws Exception {
			// Reset so that an error from an earlier run is not shown again.
			msg_ = null;
			SqliteUtil.sync(database_, key_, tables_, localToRemote_, remoteToLocal_, this);
		}
	}
	
}
