package mirerix.database.sqlite;

import android.database.Cursor;

import mirerix.util.MemoryResultSet;

/**
 * A java.sql.ResultSet over the rows of a Cursor: the rows are read into a MemoryTable and the
 * cursor is closed.
 */
public class SqliteResultSet extends MemoryResultSet
{
	public SqliteResultSet(Cursor cursor)
	{
		super(SqliteUtil.fetchAll(cursor));
		cursor.close();
	}
}
