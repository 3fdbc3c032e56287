/*
 * Rebuilds the table list of a SqliteDatabase from sqlite_master. For each table name except
 * android_metadata, it creates a table via database_.newTable, marks it as a plain table,
 * refreshes its columns and adds it only if that refresh succeeded.
 */
package mirerix.database.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

import mirerix.database.AbstractDatabase;
import mirerix.database.Table;
import mirerix.database.Tables;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public class SqliteTables extends Tables {

	public SqliteTables(AbstractDatabase conn) {
		super(conn);
	}

	public SqliteTables(XMLParser xml) throws XMLParserException, XMLParserException {
		super(xml);
	}
	
	public boolean refresh() {
		// The raw handle is fetched before the connection check; database_ must be a
		// SqliteDatabase.
		SQLiteDatabase db = ((SqliteDatabase) database_).getRawDb();
		if (!database_.isConnected()) return false;
		String[] tablenames;
		String tablequery = ""
				+ "SELECT name FROM sqlite_master WHERE type='table'" ;
		Cursor cursor = db.rawQuery(tablequery, null);
		Vector<String> tables = new Vector<String>();
		while (cursor.moveToNext()) {
			String table = cursor.getString(0);
			if (table.equals("android_metadata")) continue;
			tables.add(table);
		}
		cursor.close();
		tablenames = tables.toArray(new String[0]);
		// The old entries are cleared only after the name query has succeeded.
		clear();
		for (int i = 0; i < tablenames.length; i++) {
			String tablename = tablenames[i];
			Table table = database_.newTable(tablename);
			table.setTableType(Table.typeTable);
			boolean newmade = table.refresh();
			// Add the table
			if (newmade)
				add(table);
		}
		return true;
	}
}
