package mirerix.util;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import mirerix.type.TypeException;
import mirerix.type.TypeMap;

/**
 * A java.sql.ResultSet over a MemoryTable, whose rows it reads and fills in place. Columns count
 * from 1. insertRow() appends an empty row and makes it the current row, and the updateX calls
 * that follow fill it; there is no separate insert row. Only the members the tree uses are
 * supported; the others throw SQLFeatureNotSupportedException.
 */
public class MemoryResultSet implements ResultSet
{
	private MemoryTable table_;
	/**
	 * The current row counted from 1; 0 stands before the first row and rowCount()+1 after the
	 * last.
	 */
	private int row_ = 0;
	private boolean closed_ = false;

	/**
	 * Constructs a result set over the given memory table.
	 */
	public MemoryResultSet (MemoryTable table)
	{
		table_ = table;
	}
	/**
	 * Constructs a result set over a new empty table with the given name and columns.
	 */
	public MemoryResultSet (String tableName, String[] columns)
	{
		table_ = new MemoryTable(tableName, columns);
	}
	/**
	 * Constructs a result set over a new table taking its name, columns, type names and sizes from
	 * the metadata of rs. With copyRows, the rows after the cursor of rs are copied too, which
	 * leaves rs after its last row; without, rs is not moved.
	 */
	public MemoryResultSet (ResultSet rs, boolean copyRows) throws SQLException
	{
		ResultSetMetaData meta = rs.getMetaData();
		String[] columns = new String[meta.getColumnCount()];
		for (int i=0; i<columns.length; i++) columns[i] = meta.getColumnName(i+1);
		table_ = new MemoryTable(meta.getTableName(1), columns);
		try
		{
			for (int i=0; i<columns.length; i++)
			{
				table_.setColumnType(i, TypeMap.getJdbcTypeName(meta.getColumnType(i+1)));
				table_.setColumnSize(i, meta.getPrecision(i+1));
			}
		}
		catch (TypeException e)
		{
			throw new SQLException(e.getMessage());
		}
		if (copyRows)
		{
			while (rs.next())
			{
				this.insertRow();
				for (int i=1; i<=columns.length; i++) this.updateObject(i, rs.getObject(i));
			}
			this.beforeFirst();
		}
	}
	/**
	 * Gets the memory table holding the rows.
	 */
	public MemoryTable getMemoryTable ()
	{
		return table_;
	}
	/**
	 * Replaces the memory table and moves before its first row.
	 */
	public void setMemoryTable (MemoryTable table)
	{
		table_ = table;
		row_ = 0;
	}
	/**
	 * Gets the number of rows in the table.
	 */
	public int getRows ()
	{
		return table_.rowCount();
	}
	/**
	 * Gets the current row of the table (not a copy) after checking the column index.
	 */
	private Object[] getCurrentRow (int column) throws SQLException
	{
		Object[] row = (row_ >= 1) ? table_.fetch(row_-1) : null;
		if (row == null) throw new SQLException("There is no current row.");
		if (column < 1 || column > row.length) throw new SQLException("Invalid column index "+column+".");
		return row;
	}
	public boolean next () throws SQLException
	{
		if (row_ <= table_.rowCount()) row_++;
		return row_ <= table_.rowCount();
	}
	public void beforeFirst () throws SQLException
	{
		row_ = 0;
	}
	/**
	 * Moves to the given row, counted from the end when negative. Rows out of range leave the
	 * cursor before the first or after the last row, and 0 moves before the first row.
	 */
	public boolean absolute (int row) throws SQLException
	{
		int count = table_.rowCount();
		if (row < 0) row = count+1+row;
		row_ = (row < 0) ? 0 : (row > count) ? count+1 : row;
		return row_ >= 1 && row_ <= count;
	}
	/**
	 * Gets the current row number, or 0 when there is no current row.
	 */
	public int getRow () throws SQLException
	{
		return (row_ >= 1 && row_ <= table_.rowCount()) ? row_ : 0;
	}
	public Object getObject (int columnIndex) throws SQLException
	{
		return getCurrentRow(columnIndex)[columnIndex-1];
	}
	public String getString (int columnIndex) throws SQLException
	{
		Object value = getObject(columnIndex);
		return (value == null) ? null : value.toString();
	}
	/**
	 * Appends a row of nulls and makes it the current row.
	 */
	public void insertRow () throws SQLException
	{
		table_.insert(new Object[table_.columnCount()]);
		row_ = table_.rowCount();
	}
	/**
	 * Stores the value as it is in the current row.
	 */
	public void updateObject (int columnIndex, Object x) throws SQLException
	{
		getCurrentRow(columnIndex)[columnIndex-1] = x;
	}
	public void updateString (int columnIndex, String x) throws SQLException
	{
		updateObject(columnIndex, x);
	}
	public void updateInt (int columnIndex, int x) throws SQLException
	{
		updateObject(columnIndex, new Integer(x));
	}
	/**
	 * Only marks the result set closed; the table and its rows stay readable.
	 */
	public void close () throws SQLException
	{
		closed_ = true;
	}
	public boolean isClosed () throws SQLException
	{
		return closed_;
	}
	/**
	 * Gets metadata reading the table as it is at each call: its name, column names, JDBC types
	 * of the column type names and column sizes as precision.
	 */
	public ResultSetMetaData getMetaData () throws SQLException
	{
		return new ResultSetMetaData()
		{
			public int getColumnCount () throws SQLException { return table_.columnCount(); }
			public String getColumnName (int column) throws SQLException { return table_.getColumnName(column-1); }
			public String getTableName (int column) throws SQLException { return table_.getTableName(); }
			public int getColumnType (int column) throws SQLException { return TypeMap.getJdbcType(table_.getColumnType(column-1)); }
			public int getPrecision (int column) throws SQLException { return table_.getColumnSize(column-1); }
			public boolean isAutoIncrement (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public boolean isCaseSensitive (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public boolean isSearchable (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public boolean isCurrency (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public int isNullable (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public boolean isSigned (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public int getColumnDisplaySize (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public String getColumnLabel (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public String getSchemaName (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public int getScale (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public String getCatalogName (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public String getColumnTypeName (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public boolean isReadOnly (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public boolean isWritable (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public boolean isDefinitelyWritable (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public String getColumnClassName (int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public boolean isWrapperFor (Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
			public <T> T unwrap (Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		};
	}
	public boolean wasNull () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean getBoolean (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public byte getByte (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public short getShort (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getInt (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public long getLong (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public float getFloat (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public double getDouble (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public BigDecimal getBigDecimal (int columnIndex, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public byte[] getBytes (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Date getDate (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Time getTime (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Timestamp getTimestamp (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public InputStream getAsciiStream (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public InputStream getUnicodeStream (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public InputStream getBinaryStream (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getString (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean getBoolean (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public byte getByte (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public short getShort (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getInt (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public long getLong (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public float getFloat (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public double getDouble (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public BigDecimal getBigDecimal (String columnLabel, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public byte[] getBytes (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Date getDate (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Time getTime (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Timestamp getTimestamp (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public InputStream getAsciiStream (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public InputStream getUnicodeStream (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public InputStream getBinaryStream (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLWarning getWarnings () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void clearWarnings () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getCursorName () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int findColumn (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getCharacterStream (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getCharacterStream (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public BigDecimal getBigDecimal (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public BigDecimal getBigDecimal (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isBeforeFirst () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isAfterLast () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isFirst () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isLast () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void afterLast () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean first () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean last () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean relative (int rows) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean previous () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setFetchDirection (int direction) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getFetchDirection () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setFetchSize (int rows) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getFetchSize () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getType () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getConcurrency () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean rowUpdated () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean rowInserted () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean rowDeleted () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNull (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBoolean (int columnIndex, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateByte (int columnIndex, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateShort (int columnIndex, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateLong (int columnIndex, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateFloat (int columnIndex, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateDouble (int columnIndex, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBigDecimal (int columnIndex, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBytes (int columnIndex, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateDate (int columnIndex, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateTime (int columnIndex, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateTimestamp (int columnIndex, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream (int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream (int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream (int columnIndex, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateObject (int columnIndex, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNull (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBoolean (String columnLabel, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateByte (String columnLabel, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateShort (String columnLabel, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateInt (String columnLabel, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateLong (String columnLabel, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateFloat (String columnLabel, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateDouble (String columnLabel, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBigDecimal (String columnLabel, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateString (String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBytes (String columnLabel, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateDate (String columnLabel, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateTime (String columnLabel, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateTimestamp (String columnLabel, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream (String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream (String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream (String columnLabel, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateObject (String columnLabel, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateObject (String columnLabel, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRow () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void deleteRow () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void refreshRow () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void cancelRowUpdates () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void moveToInsertRow () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void moveToCurrentRow () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Statement getStatement () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject (int columnIndex, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Blob getBlob (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Clob getClob (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject (String columnLabel, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Blob getBlob (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Clob getClob (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Date getDate (int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Date getDate (String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Time getTime (int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Time getTime (String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Timestamp getTimestamp (int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Timestamp getTimestamp (String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRef (int columnIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRef (String columnLabel, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob (int columnIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob (String columnLabel, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob (int columnIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob (String columnLabel, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateArray (int columnIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateArray (String columnLabel, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId (int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId (String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getHoldability () throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNString (int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNString (String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob (int columnIndex, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob (String columnLabel, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob getNClob (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob getNClob (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML (int columnIndex, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML (String columnLabel, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getNString (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getNString (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getNCharacterStream (int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getNCharacterStream (String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream (int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream (String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream (int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream (int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream (int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream (String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream (String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream (String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob (int columnIndex, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob (String columnLabel, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob (int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob (String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob (int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob (String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream (int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream (String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream (int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream (int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream (int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream (String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream (String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream (String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob (int columnIndex, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob (String columnLabel, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob (int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob (String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob (int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob (String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T getObject (int columnIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T getObject (String columnLabel, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isWrapperFor (Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T unwrap (Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
