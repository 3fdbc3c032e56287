package mirerix.agent;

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
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Delegating java.sql.ResultSet returned by DatabaseAgent.executeQuery. Like Statement, each
 * forwarded call first lets the owning Connection run checkTimeout.
 */
public class ResultSet implements java.sql.ResultSet {

  private java.sql.ResultSet resultSet_;
  private Statement statement_;
  private Connection connection_;

  public ResultSet(Statement statement, java.sql.ResultSet resultSet) throws SQLException {
    resultSet_ = resultSet;
    statement_ = statement;
    connection_ = (Connection)statement.getConnection();
  }

  public boolean next() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.next();
  }

  public void close() throws SQLException {
    connection_.checkTimeout();
    resultSet_.close();
  }

  public boolean wasNull() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.wasNull();
  }

  public String getString(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getString(columnIndex);
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBoolean(columnIndex);
  }

  public byte getByte(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getByte(columnIndex);
  }

  public short getShort(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getShort(columnIndex);
  }

  public int getInt(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getInt(columnIndex);
  }

  public long getLong(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getLong(columnIndex);
  }

  public float getFloat(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getFloat(columnIndex);
  }

  public double getDouble(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getDouble(columnIndex);
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBigDecimal(columnIndex, scale);
  }

  public byte[] getBytes(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBytes(columnIndex);
  }

  public Date getDate(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getDate(columnIndex);
  }

  public Time getTime(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getTime(columnIndex);
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getTimestamp(columnIndex);
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getAsciiStream(columnIndex);
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getUnicodeStream(columnIndex);
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBinaryStream(columnIndex);
  }

  public String getString(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getString(columnLabel);
  }

  public boolean getBoolean(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBoolean(columnLabel);
  }

  public byte getByte(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getByte(columnLabel);
  }

  public short getShort(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getShort(columnLabel);
  }

  public int getInt(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getInt(columnLabel);
  }

  public long getLong(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getLong(columnLabel);
  }

  public float getFloat(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getFloat(columnLabel);
  }

  public double getDouble(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getDouble(columnLabel);
  }

  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBigDecimal(columnLabel, scale);
  }

  public byte[] getBytes(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBytes(columnLabel);
  }

  public Date getDate(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getDate(columnLabel);
  }

  public Time getTime(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getTime(columnLabel);
  }

  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getTimestamp(columnLabel);
  }

  public InputStream getAsciiStream(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getAsciiStream(columnLabel);
  }

  public InputStream getUnicodeStream(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getUnicodeStream(columnLabel);
  }

  public InputStream getBinaryStream(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBinaryStream(columnLabel);
  }

  public SQLWarning getWarnings() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getWarnings();
  }

  public void clearWarnings() throws SQLException {
    connection_.checkTimeout();
    resultSet_.clearWarnings();
  }

  public String getCursorName() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getCursorName();
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getMetaData();
  }

  public Object getObject(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getObject(columnIndex);
  }

  public Object getObject(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getObject(columnLabel);
  }

  public int findColumn(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.findColumn(columnLabel);
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getCharacterStream(columnIndex);
  }

  public Reader getCharacterStream(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getCharacterStream(columnLabel);
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBigDecimal(columnIndex);
  }

  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBigDecimal(columnLabel);
  }

  public boolean isBeforeFirst() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.isBeforeFirst();
  }

  public boolean isAfterLast() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.isAfterLast();
  }

  public boolean isFirst() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.isFirst();
  }

  public boolean isLast() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.isLast();
  }

  public void beforeFirst() throws SQLException {
    connection_.checkTimeout();
    resultSet_.beforeFirst();
  }

  public void afterLast() throws SQLException {
    connection_.checkTimeout();
    resultSet_.afterLast();
  }

  public boolean first() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.first();
  }

  public boolean last() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.last();
  }

  public int getRow() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getRow();
  }

  public boolean absolute(int row) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.absolute(row);
  }

  public boolean relative(int rows) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.relative(rows);
  }

  public boolean previous() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.previous();
  }

  public void setFetchDirection(int direction) throws SQLException {
    connection_.checkTimeout();
    resultSet_.setFetchDirection(direction);
  }

  public int getFetchDirection() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getFetchDirection();
  }

  public void setFetchSize(int rows) throws SQLException {
    connection_.checkTimeout();
    resultSet_.setFetchSize(rows);
  }

  public int getFetchSize() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getFetchSize();
  }

  public int getType() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getType();
  }

  public int getConcurrency() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getConcurrency();
  }

  public boolean rowUpdated() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.rowUpdated();
  }

  public boolean rowInserted() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.rowInserted();
  }

  public boolean rowDeleted() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.rowDeleted();
  }

  public void updateNull(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNull(columnIndex);
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBoolean(columnIndex, x);
  }

  public void updateByte(int columnIndex, byte x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateByte(columnIndex, x);
  }

  public void updateShort(int columnIndex, short x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateShort(columnIndex, x);
  }

  public void updateInt(int columnIndex, int x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateInt(columnIndex, x);
  }

  public void updateLong(int columnIndex, long x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateLong(columnIndex, x);
  }

  public void updateFloat(int columnIndex, float x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateFloat(columnIndex, x);
  }

  public void updateDouble(int columnIndex, double x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateDouble(columnIndex, x);
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBigDecimal(columnIndex, x);
  }

  public void updateString(int columnIndex, String x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateString(columnIndex, x);
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBytes(columnIndex, x);
  }

  public void updateDate(int columnIndex, Date x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateDate(columnIndex, x);
  }

  public void updateTime(int columnIndex, Time x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateTime(columnIndex, x);
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateTimestamp(columnIndex, x);
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateAsciiStream(columnIndex, x, length);
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBinaryStream(columnIndex, x, length);
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateCharacterStream(columnIndex, x, length);
  }

  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateObject(columnIndex, x, scaleOrLength);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateObject(columnIndex, x);
  }

  public void updateNull(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNull(columnLabel);
  }

  public void updateBoolean(String columnLabel, boolean x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBoolean(columnLabel, x);
  }

  public void updateByte(String columnLabel, byte x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateByte(columnLabel, x);
  }

  public void updateShort(String columnLabel, short x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateShort(columnLabel, x);
  }

  public void updateInt(String columnLabel, int x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateInt(columnLabel, x);
  }

  public void updateLong(String columnLabel, long x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateLong(columnLabel, x);
  }

  public void updateFloat(String columnLabel, float x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateFloat(columnLabel, x);
  }

  public void updateDouble(String columnLabel, double x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateDouble(columnLabel, x);
  }

  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBigDecimal(columnLabel, x);
  }

  public void updateString(String columnLabel, String x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateString(columnLabel, x);
  }

  public void updateBytes(String columnLabel, byte[] x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBytes(columnLabel, x);
  }

  public void updateDate(String columnLabel, Date x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateDate(columnLabel, x);
  }

  public void updateTime(String columnLabel, Time x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateTime(columnLabel, x);
  }

  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateTimestamp(columnLabel, x);
  }

  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateAsciiStream(columnLabel, x, length);
  }

  public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBinaryStream(columnLabel, x, length);
  }

  public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateCharacterStream(columnLabel, x, length);
  }

  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateObject(columnLabel, x, scaleOrLength);
  }

  public void updateObject(String columnLabel, Object x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateObject(columnLabel, x);
  }

  public void insertRow() throws SQLException {
    connection_.checkTimeout();
    resultSet_.insertRow();
  }

  public void updateRow() throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateRow();
  }

  public void deleteRow() throws SQLException {
    connection_.checkTimeout();
    resultSet_.deleteRow();
  }

  public void refreshRow() throws SQLException {
    connection_.checkTimeout();
    resultSet_.refreshRow();
  }

  public void cancelRowUpdates() throws SQLException {
    connection_.checkTimeout();
    resultSet_.cancelRowUpdates();
  }

  public void moveToInsertRow() throws SQLException {
    connection_.checkTimeout();
    resultSet_.moveToInsertRow();
  }

  public void moveToCurrentRow() throws SQLException {
    connection_.checkTimeout();
    resultSet_.moveToCurrentRow();
  }

  /**
   * Returns the wrapping Statement, not the driver's, and skips the timeout check.
   */
  public java.sql.Statement getStatement() throws SQLException {
    return statement_;
  }

  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getObject(columnIndex, map);
  }

  public Ref getRef(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getRef(columnIndex);
  }

  public Blob getBlob(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBlob(columnIndex);
  }

  public Clob getClob(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getClob(columnIndex);
  }

  public Array getArray(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getArray(columnIndex);
  }

  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getObject(columnLabel, map);
  }

  public Ref getRef(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getRef(columnLabel);
  }

  public Blob getBlob(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getBlob(columnLabel);
  }

  public Clob getClob(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getClob(columnLabel);
  }

  public Array getArray(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getArray(columnLabel);
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getDate(columnIndex, cal);
  }

  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getDate(columnLabel, cal);
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getTime(columnIndex, cal);
  }

  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getTime(columnLabel, cal);
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getTimestamp(columnIndex, cal);
  }

  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getTimestamp(columnLabel, cal);
  }

  public URL getURL(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getURL(columnIndex);
  }

  public URL getURL(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getURL(columnLabel);
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateRef(columnIndex, x);
  }

  public void updateRef(String columnLabel, Ref x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateRef(columnLabel, x);
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBlob(columnIndex, x);
  }

  public void updateBlob(String columnLabel, Blob x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBlob(columnLabel, x);
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateClob(columnIndex, x);
  }

  public void updateClob(String columnLabel, Clob x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateClob(columnLabel, x);
  }

  public void updateArray(int columnIndex, Array x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateArray(columnIndex, x);
  }

  public void updateArray(String columnLabel, Array x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateArray(columnLabel, x);
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getRowId(columnIndex);
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getRowId(columnLabel);
  }

  public void updateRowId(int columnIndex, RowId x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateRowId(columnIndex, x);
  }

  public void updateRowId(String columnLabel, RowId x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateRowId(columnLabel, x);
  }

  public int getHoldability() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getHoldability();
  }

  public boolean isClosed() throws SQLException {
    connection_.checkTimeout();
    return resultSet_.isClosed();
  }

  public void updateNString(int columnIndex, String x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNString(columnIndex, x);
  }

  public void updateNString(String columnLabel, String x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNString(columnLabel, x);
  }

  public void updateNClob(int columnIndex, NClob x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNClob(columnIndex, x);
  }

  public void updateNClob(String columnLabel, NClob x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNClob(columnLabel, x);
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getNClob(columnIndex);
  }

  public NClob getNClob(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getNClob(columnLabel);
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getSQLXML(columnIndex);
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getSQLXML(columnLabel);
  }

  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateSQLXML(columnIndex, x);
  }

  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateSQLXML(columnLabel, x);
  }

  public String getNString(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getNString(columnIndex);
  }

  public String getNString(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getNString(columnLabel);
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getNCharacterStream(columnIndex);
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getNCharacterStream(columnLabel);
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNCharacterStream(columnIndex, x, length);
  }

  public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNCharacterStream(columnLabel, x, length);
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateAsciiStream(columnIndex, x, length);
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBinaryStream(columnIndex, x, length);
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateCharacterStream(columnIndex, x, length);
  }

  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateAsciiStream(columnLabel, x, length);
  }

  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBinaryStream(columnLabel, x, length);
  }

  public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateCharacterStream(columnLabel, x, length);
  }

  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBlob(columnIndex, inputStream, length);
  }

  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBlob(columnLabel, inputStream, length);
  }

  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateClob(columnIndex, reader, length);
  }

  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateClob(columnLabel, reader, length);
  }

  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNClob(columnIndex, reader, length);
  }

  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNClob(columnLabel, reader, length);
  }

  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNCharacterStream(columnIndex, x);
  }

  public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNCharacterStream(columnLabel, x);
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateAsciiStream(columnIndex, x);
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBinaryStream(columnIndex, x);
  }

  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateCharacterStream(columnIndex, x);
  }

  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateAsciiStream(columnLabel, x);
  }

  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBinaryStream(columnLabel, x);
  }

  public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateCharacterStream(columnLabel, x);
  }

  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBlob(columnIndex, inputStream);
  }

  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateBlob(columnLabel, inputStream);
  }

  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateClob(columnIndex, reader);
  }

  public void updateClob(String columnLabel, Reader reader) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateClob(columnLabel, reader);
  }

  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNClob(columnIndex, reader);
  }

  public void updateNClob(String columnLabel, Reader reader) throws SQLException {
    connection_.checkTimeout();
    resultSet_.updateNClob(columnLabel, reader);
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getObject(columnIndex, type);
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    connection_.checkTimeout();
    return resultSet_.getObject(columnLabel, type);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return resultSet_.isWrapperFor(iface);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    return resultSet_.unwrap(iface);
  }

}
