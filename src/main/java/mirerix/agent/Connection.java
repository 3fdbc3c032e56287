package mirerix.agent;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Delegating java.sql.Connection opened by DatabaseAgent. Plain statements are handed out as
 * timeout-checking Statement wrappers; prepared and callable statements come straight from the
 * driver.
 */
public class Connection implements java.sql.Connection {

  private java.sql.Connection connection_;
  private String url_;
  private int timeout_;
  private long lastUsed_ = System.currentTimeMillis();

  public Connection(java.sql.Connection connection, String url, int timeout) {
    connection_ = connection;
    url_ = url;
    timeout_ = timeout;
  }

  /**
   * Called by the wrappers before each forwarded call. A connection left idle for more than the
   * timeout is first tested by the driver (waiting at most the timeout); a dead one throws, a live
   * one, like any call within the timeout, only restarts the idle clock.
   */
  public void checkTimeout() throws SQLException {
    long now = System.currentTimeMillis();
    if (timeout_ > 0 && now - lastUsed_ > timeout_ * 1000L && !connection_.isValid(timeout_))
      throw new SQLException("@CONNECT.TIMEOUT=The connection to " + url_ + " timed out.");
    lastUsed_ = now;
  }

  public Statement createStatement() throws SQLException {
    return new Statement(this, connection_.createStatement());
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return connection_.prepareStatement(sql);
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    return connection_.prepareCall(sql);
  }

  public String nativeSQL(String sql) throws SQLException {
    return connection_.nativeSQL(sql);
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    connection_.setAutoCommit(autoCommit);
  }

  public boolean getAutoCommit() throws SQLException {
    return connection_.getAutoCommit();
  }

  public void commit() throws SQLException {
    connection_.commit();
  }

  public void rollback() throws SQLException {
    connection_.rollback();
  }

  public void close() throws SQLException {
    connection_.close();
  }

  public boolean isClosed() throws SQLException {
    return connection_.isClosed();
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return connection_.getMetaData();
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    connection_.setReadOnly(readOnly);
  }

  public boolean isReadOnly() throws SQLException {
    return connection_.isReadOnly();
  }

  public void setCatalog(String catalog) throws SQLException {
    connection_.setCatalog(catalog);
  }

  public String getCatalog() throws SQLException {
    return connection_.getCatalog();
  }

  public void setTransactionIsolation(int level) throws SQLException {
    connection_.setTransactionIsolation(level);
  }

  public int getTransactionIsolation() throws SQLException {
    return connection_.getTransactionIsolation();
  }

  public SQLWarning getWarnings() throws SQLException {
    return connection_.getWarnings();
  }

  public void clearWarnings() throws SQLException {
    connection_.clearWarnings();
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return new Statement(this, connection_.createStatement(resultSetType, resultSetConcurrency));
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return connection_.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return connection_.prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  public Map<String, Class<?>> getTypeMap() throws SQLException {
    return connection_.getTypeMap();
  }

  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    connection_.setTypeMap(map);
  }

  public void setHoldability(int holdability) throws SQLException {
    connection_.setHoldability(holdability);
  }

  public int getHoldability() throws SQLException {
    return connection_.getHoldability();
  }

  public Savepoint setSavepoint() throws SQLException {
    return connection_.setSavepoint();
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    return connection_.setSavepoint(name);
  }

  public void rollback(Savepoint savepoint) throws SQLException {
    connection_.rollback(savepoint);
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    connection_.releaseSavepoint(savepoint);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return new Statement(this, connection_.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return connection_.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return connection_.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return connection_.prepareStatement(sql, autoGeneratedKeys);
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return connection_.prepareStatement(sql, columnIndexes);
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return connection_.prepareStatement(sql, columnNames);
  }

  public Clob createClob() throws SQLException {
    return connection_.createClob();
  }

  public Blob createBlob() throws SQLException {
    return connection_.createBlob();
  }

  public NClob createNClob() throws SQLException {
    return connection_.createNClob();
  }

  public SQLXML createSQLXML() throws SQLException {
    return connection_.createSQLXML();
  }

  public boolean isValid(int timeout) throws SQLException {
    return connection_.isValid(timeout);
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    connection_.setClientInfo(name, value);
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    connection_.setClientInfo(properties);
  }

  public String getClientInfo(String name) throws SQLException {
    return connection_.getClientInfo(name);
  }

  public Properties getClientInfo() throws SQLException {
    return connection_.getClientInfo();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    return connection_.createArrayOf(typeName, elements);
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    return connection_.createStruct(typeName, attributes);
  }

  public void setSchema(String schema) throws SQLException {
    connection_.setSchema(schema);
  }

  public String getSchema() throws SQLException {
    return connection_.getSchema();
  }

  public void abort(Executor executor) throws SQLException {
    connection_.abort(executor);
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    connection_.setNetworkTimeout(executor, milliseconds);
  }

  public int getNetworkTimeout() throws SQLException {
    return connection_.getNetworkTimeout();
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return connection_.isWrapperFor(iface);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    return connection_.unwrap(iface);
  }

}
