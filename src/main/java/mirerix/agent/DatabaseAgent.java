/*
 * Runs SQL over one JDBC connection that it owns and replaces on each connect. connect opens the
 * connection on a helper thread and polls for it, so a driver that hangs can be given up after the
 * timeout; the other methods then use the stored connection_. execute and commit honour a
 * Connect's read-only flag. The metadata helpers (type map, view names, version, description,
 * product name) fall back to empty or default values on error. fetchAll_ copies a whole table into
 * a MemoryTable.
 */
package mirerix.agent;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import mirerix.Connect;
import mirerix.Debug;
import mirerix.MirerixException;
import mirerix.database.AbstractDatabase;
import mirerix.database.Agent;
import mirerix.database.FetchException;
import mirerix.type.TypeMap;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

public class DatabaseAgent extends Agent {
  
  public final static int DEFAULT_TIMEOUT = 120;
  public static final int ERROR_CONNECT_READONLY = -2;
  public static final int ERROR_CONNECT_WRITEONLY = -3;
  public static final int ERROR_DATABASE_EXIST = 0;
  /**
   * Set only by connect and closed by close; several methods use it without a null check, so
   * connect must succeed first.
   */
  private java.sql.Connection connection_ = null;
  public final static boolean USE_WRAPPER = true;
  
  public DatabaseAgent() {
    name_ = "jdbc";
  }
  
  public java.sql.ResultSet executeQuery(String sql) throws MirerixException {
    try {
      java.sql.Statement st = getStatement();
      java.sql.ResultSet resultSet = st.executeQuery(sql);
      // The result is wrapped together with its statement in this package's ResultSet type. Any
      // failure, including creating the statement, becomes a MirerixException prefixed with
      // "@DATABASE.EXCEPTION=".
      return new ResultSet((Statement)st, resultSet);
    } catch (Exception e) {
      throw new MirerixException("@DATABASE.EXCEPTION= " + e.getLocalizedMessage());
    }
  }
  
  public boolean execute(Connect connect, String sql) throws MirerixException {
    // Blank SQL is rejected before a statement is taken.
    if (Util.trim(sql).length() == 0) throw new MirerixException("@DATABASE.INVALID.SQL");
    try {
      boolean ret;

      java.sql.Statement st = getStatement();
      try {
      // Read-only connects accept only SQL whose lowercase text starts with "select", so " select"
      // with a leading space is refused. The statement is closed in finally whether the SQL runs
      // or is refused.
      if (connect.isReadOnly() && !sql.toLowerCase().startsWith("select"))  
        throw new MirerixException("@CONNECT.READ.ONLY=SQL: "+sql);
      ret = st.execute(sql);
      } finally {
        st.close();
      }
      return ret;

    } catch (SQLException e) {
      // Driver errors are rethrown with the SQL appended; the read-only refusal is not a
      // SQLException and passes through unchanged.
      throw new MirerixException(e.getLocalizedMessage()+": "+sql);
    }
  }
  
  public boolean connect(
    final String jdbcUrl, 
    final String dbname,
    final String username, 
    final String password,
    final int timeout
  ) throws MirerixException {
    boolean retVal = false;
    // An empty URL or a null username returns false without any connection attempt.
    if (jdbcUrl.equals("") || username == null) return retVal; 
    // One-element arrays let the thread hand back its connection or error; result also serves as
    // the lock for all three arrays.
    final String [] exception = new String[1];
    final java.sql.Connection [] result = new java.sql.Connection[1];
    final boolean [] abandoned = new boolean[1];
    Thread thread = new Thread() {
      public void run() {
        try {
          DriverManager.setLoginTimeout(timeout);
          java.sql.Connection c;
          if (username == null || username.equals("")) {
            c = new Connection(DriverManager.getConnection(jdbcUrl), jdbcUrl, timeout);
          } else {
            c = new Connection(DriverManager.getConnection(jdbcUrl, username, password), jdbcUrl, timeout);
          }
          synchronized (result) {
            // If the caller has already given up, the late connection is closed here instead of
            // being left open.
            if (abandoned[0]) c.close(); else result[0] = c;
          }
        } catch(SQLException sqle) {
          log(Util.getStackTrace(sqle));
          synchronized (result) {
            exception[0] = sqle.getLocalizedMessage();
          }
        }
      }
    };
    thread.start();
    // Wait about one second per tick until connected, failed or timed out
    int ticks = timeout + 5;
    // Polls up to timeout + 6 times; with timeout 120, ticks runs from 125 down to 0, giving 126
    // checks before it goes below zero.
    while (ticks >= 0) {
      synchronized (result) {
        if (result[0] != null || exception[0] != null) break;
      }
      Util.pause(1);
      ticks--;
    }
    java.sql.Connection conn;
    String error;
    synchronized (result) {
      conn = result[0];
      error = exception[0];
      // Marking abandoned under the lock ensures that a connection arriving afterwards is closed
      // by the thread.
      if (conn == null) abandoned[0] = true;
    }
    if (thread.isAlive()) thread.interrupt();
    if (conn == null) {
      // ticks below zero means the wait ran out; otherwise the loop can only have stopped on a
      // reported error.
      if (ticks < 0) throw new MirerixException("@CONNECT.TIMEOUT");
      if (error != null) throw new MirerixException(error);
    }
    // The previous connection is closed only after the new one is ready, so a failed connect
    // leaves the old one in place.
    close();
    connection_ = conn;
    retVal = true;
    
    return retVal;
  }
  
  /**
   * Each call creates a new statement; the caller closes it, as execute does.
   */
  public java.sql.Statement getStatement() throws MirerixException {
    try {
      return connection_.createStatement();
    } catch (SQLException e) {
      throw new MirerixException("[STATEMENT.FAIL] "+e.getLocalizedMessage());
    }
  }
  
  public java.sql.Connection getConnection() throws MirerixException {
    try {
      // Returns null when there is no connection, but throws when the connection was closed, so
      // callers can tell the two apart.
      if (connection_ == null)
        return null;
      else if (connection_.isClosed())
        throw new MirerixException("@CONNECT.NONE=Connection is closed.");
      else 
        return connection_;
    } catch (Exception e) {
      throw new MirerixException(e.getLocalizedMessage());
    }
  }
  
  public boolean isConnected() throws MirerixException {
    boolean retVal = false;
    // A closed connection already makes getConnection throw, so this isClosed check returns false
    // only if the connection closes between the two calls.
    if (getConnection() != null) {
      retVal = true;
      try {
        if (getConnection().isClosed()) retVal = false;
      } catch (SQLException e) {
      }
    }
    return retVal;
  }
  
  /**
   * Failures are logged, and the entries read so far are returned.
   */
  public TypeMap getTypeInfo() {
    TypeMap typemap = new TypeMap();
    try {
      java.sql.ResultSet resultSet = connection_.getMetaData().getTypeInfo();
      while (resultSet.next()) {
        // Angle brackets in type names are stored as HTML entities, so "<" is mapped as "&lt;".
        String tname = resultSet.getString("TYPE_NAME")
            .replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        typemap.addMap(tname, resultSet.getInt("DATA_TYPE"));
      }
      resultSet.close();
    } catch (Exception e) {
      if (Debug.isDebug()) e.printStackTrace();
      log(Util.getStackTrace(e));
    }
    return typemap;
  }
  
  public boolean isAutoCommit() {
    boolean retVal = false;
    try {
      // No connection counts as auto-commit, and a driver error reports false.
      retVal = (connection_ == null) ? true : connection_.getAutoCommit();
    } catch (SQLException e) {}
    return retVal;
  }
  
  public void setAutoCommit(boolean commitMode) {
    try {
      if (connection_ != null)
        connection_.setAutoCommit(commitMode);
    } catch (SQLException sqle) {
      sqle.printStackTrace();
      log(Util.getStackTrace(sqle));
    }
  }
  
  public void test(AbstractDatabase database) {
    
  }
  
  public void close() {
    try {
      // Does nothing when there is no open connection; close errors are ignored.
      if (connection_ == null || connection_.isClosed()) return;
      connection_.close();
    } catch (Exception e) {}
  }
  
  public void commit(Connect connect) throws MirerixException {
    try {
      // Read-only connects never commit. A failed commit is passed on, so the caller does not
      // take the data as saved.
      if (connect.isReadOnly()) return;
      if (connection_ == null) return;
      connection_.commit();
    } catch (Exception e) {
      throw new MirerixException(e.getLocalizedMessage());
    }
  }

  public void rollback() {
    try {
      // A missing connection and rollback errors are both ignored.
      if (connection_ == null) return;
      connection_.rollback();
    } catch (Exception e) {}
  }
  
  public String [] getViewNames() {
    String [] viewNames;
    try {
      Vector<String> v = new Vector<String>();
      // Asks for the VIEW type only and filters again on TABLE_TYPE; any error gives an empty
      // array.
      java.sql.ResultSet rs = connection_.getMetaData().getTables(null, null, "%", new String []{"VIEW"});
      if (rs == null) return new String[0];
      while (rs.next()) {
        String view = rs.getString("TABLE_TYPE");
        String name = rs.getString("TABLE_NAME");
        if (!view.equalsIgnoreCase("VIEW"))
          continue;
        v.add(name);
      }
      rs.close();
      viewNames = new String[v.size()];
        
      for (int i = 0; i < v.size(); i++)
        viewNames[i] = v.get(i);
    } catch (Exception e) {
      viewNames = new String[0];
    }
    return viewNames;
  }
  
  public String getDescription() {
    String s = "<<NO DESCRIPTION AVAILABLE>>";
    try {
      s = connection_.getMetaData().getDatabaseProductVersion();
    } catch (Exception e) {
    }
    return s;
  }
  
  /**
   * Returns {major, minor}; a failure leaves the parts not yet read at 0.
   */
  public int[] getVersion() {
    int[] version = new int[2];
    try {
      version[0] = connection_.getMetaData().getDatabaseMajorVersion();
      version[1] = connection_.getMetaData().getDatabaseMinorVersion();
    } catch (SQLException e) {
    }
    return version;
  }
  
  public MemoryTable fetchAll_(String dbname, String tablename) throws FetchException {
    
    MemoryTable mt = new MemoryTable();

    String sql;
    // With dbname "sales" and table "orders" the query is "SELECT * FROM sales.orders"; a blank
    // dbname gives "SELECT * FROM orders". Names are inserted as given, without quoting.
    if (dbname == null || dbname.trim().length()  == 0) 
      sql = "SELECT * FROM "+tablename;
    else
      sql = "SELECT * FROM "+dbname+"."+tablename;

    try {
      // Column names come from metadata, with dbname as the catalog, and they define the
      // MemoryTable columns before any rows are read.
      java.sql.ResultSet rs = connection_.getMetaData().getColumns(
          (dbname == null || dbname.trim().length() == 0) ? null : dbname, null, tablename, "%");
      Vector<String> cols = new Vector<String>();
      while (rs.next()) cols.add(rs.getString("COLUMN_NAME"));
      rs.close();
      
      String [] columns = cols.toArray(new String[0]);
      mt.create(columns);

      rs = executeQuery(sql);
      while (rs.next()) {
        Object [] row = new Object [columns.length];
        for (int i = 0; i < row.length; i++) {
          // Values are read by position, so MemoryTable column i receives result column i+1 of
          // SELECT *.
          row[i] = rs.getObject(i+1);
        }
        mt.insert(row);
      }
      rs.close();
      mt.setTableName(tablename);
      return mt;
    } catch (Exception e) {
      // Any failure, including in the metadata lookup, is reported as a FetchException carrying
      // only the message.
      throw new FetchException(e.getMessage());
    }
  }

  public String getProductName() {
    String databaseProductName;
    try {
      databaseProductName = connection_.getMetaData()
          .getDatabaseProductName();
    } catch (SQLException e) {
      e.printStackTrace();
      databaseProductName = ""; // Also a good default
    }
    return databaseProductName;
  }
}
