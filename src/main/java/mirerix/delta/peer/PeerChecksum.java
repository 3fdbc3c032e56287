package mirerix.delta.peer;

import mirerix.MirerixException;
import mirerix.database.Column;
import mirerix.database.PopulatorException;
import mirerix.database.Table;
import mirerix.database.peer.PeerAgent;
import mirerix.database.peer.PeerDatabase;
import mirerix.database.peer.PeerTable;
import mirerix.delta.Checksum;
import mirerix.protocol.Protocol;
import mirerix.util.Util;

/**
 * Checksum whose work is done by a peer. Each operation sends a "checksum" instruction carrying
 * the remote database identifier and, for most operations, the local settings packed by
 * getInternalState().
 */
public class PeerChecksum extends Checksum {

  /**
   * identifier_ Process identifier sent with each remote instruction
   */
  private String identifier_;

  /**
   * request_ The protocol used to execute remote commands
   */
  private Protocol request_;

  /**
   * fault_ Last fault raised by a remote call
   */
  private Exception fault_;

  /**
   * dbidentifier_ Remote database identifier
   */
  protected String dbidentifier_;

  public PeerChecksum(final PeerTable table, final String rootdir)
      throws MirerixException {
    // One key per instance, stamped on every instruction this object sends. A PeerDelta built from
    // this object copies it as its engine identifier.
    identifier_ = Util.generateKey(16, false);
    request_ = new Protocol();
    fault_ = null;
    dbidentifier_ = "";

    try {
      fault_ = null;
      // A null root directory is sent as an empty string; otherwise surrounding blanks are
      // removed.
      final String basedir = (rootdir == null) ? "" : rootdir.trim();

      table_ = table;
      // The table's database must be a PeerDatabase. Any other type fails the cast, which is
      // caught below and rethrown as MirerixException.
      final PeerDatabase database = (PeerDatabase) table.getDatabase();
      // Must be set before the instruction is built, since getDatabaseIdentifier() reads this
      // field.
      dbidentifier_ = database.getIdentifier();
      request_.instruction("checksum", "construct", new String[] { "database", "tablename", "basedir", "checksum" },
          new Object[] { getDatabaseIdentifier(), table.getTableName(), basedir, getInternalState() });
      // The identifier goes on the instruction just built by instruction(), so it is set after
      // that call.
      request_.getInstruction().setIdentifier(identifier_);
      // Only here is the session taken from the table. Later calls reuse whatever session the
      // protocol holds, as changed by setSessionID().
      request_.setSession(table.getSessionID());
      new PeerAgent(request_).call();
    } catch (final Exception e) {
      // The original exception stays available through getFault(); the thrown one carries only its
      // message.
      fault_ = e;
      throw new MirerixException(e.getLocalizedMessage());
    }
  }

  /**
   * applyChange Apply remotely
   * 
   * @throws MirerixException
   */
  public void applyChange() throws MirerixException {
    // The state is re-sent on each call, so setting changes made after construction reach the
    // peer.
    try {
      fault_ = null;
      request_.instruction("checksum", "apply", new String[] { "database", "checksum" }, new Object[] {
          getDatabaseIdentifier(), getInternalState() });
      request_.getInstruction().setIdentifier(identifier_);
      request_.setSession(getSessionID());
      new PeerAgent(request_).call();
    } catch (final Exception e) {
      fault_ = e;
      throw new PopulatorException(e.getLocalizedMessage());
    }
  }

  /**
   * close Close remotely
   */
  public void close() {
    // Failures are recorded in fault_ and never thrown, so callers must check getFault().
    try {
      fault_ = null;
      request_.instruction("checksum", "close", new String[] { "database" },
          new Object[] { getDatabaseIdentifier() });
      request_.getInstruction().setIdentifier(identifier_);
      request_.setSession(getSessionID());
      new PeerAgent(request_).call();
    } catch (final Exception e) {
      fault_ = e;
    }
  }

  /**
   * getChecksumSQL Unimplemented checksum SQL
   * 
   * @throws MirerixException
   * @return String
   */
  protected String getChecksumSQL(final Table schema, final int chunk, final int chunkSize) throws MirerixException {
    return null;
  }

  /**
   * getDelta Compute delta remotely
   * 
   * @throws MirerixException
   * @return Object
   */
  public Object getDelta() throws MirerixException {
    String xml = null;

    try {
      fault_ = null;
      request_.instruction("checksum", "delta", new String[] { "database", "checksum" },
          new Object[] { getDatabaseIdentifier(), getInternalState() });
      request_.getInstruction().setIdentifier(identifier_);
      request_.setSession(getSessionID());
      // A reply that is not a String fails the cast and is rethrown as PopulatorException.
      xml = (String) new PeerAgent(request_).call();
    } catch (final Exception e) {
      fault_ = e;
      throw new PopulatorException(e.getLocalizedMessage());
    }

    return xml;
  }

  /**
   * getSortedColumnString Unimplemented sorted column string
   * 
   * @return String
   */
  protected String getSortedColumnString(final Column[] columns) {
    return null;
  }

  /**
   * hasChanged Remotely determine if the table has changed
   * 
   * @throws MirerixException
   * @return long
   */
  public long hasChanged() throws MirerixException {
    // The initial value is never returned: either the peer's reply replaces it or the method
    // throws.
    Long nrows =0L;

    try {
      fault_ = null;
      request_.instruction("checksum", "changed", new String[] { "database", "checksum" }, new Object[] {
          getDatabaseIdentifier(), getInternalState() });
      request_.getInstruction().setIdentifier(identifier_);
      request_.setSession(getSessionID());
      nrows = (Long) new PeerAgent(request_).call();
    } catch (final Exception e) {
      fault_ = e;
      throw new PopulatorException(e.getLocalizedMessage());
    }

    return nrows;
  }

  /**
   * isFirstTime Remotely determine if this is first time
   * 
   * @throws MirerixException
   * @return boolean
   */
  public boolean isFirstTime() throws MirerixException {
    // As in hasChanged(), the initial value is never returned.
    Boolean flag = true;

    try {
      fault_ = null;
      request_.instruction("checksum", "firsttime", new String[] { "database", "checksum" }, new Object[] {
          getDatabaseIdentifier(), getInternalState() });
      request_.getInstruction().setIdentifier(identifier_);
      request_.setSession(getSessionID());
      flag = (Boolean) new PeerAgent(request_).call();
    } catch (final Exception e) {
      fault_ = e;
      throw new PopulatorException(e.getLocalizedMessage());
    }

    return flag;
  }

  public Object next() throws MirerixException {
    String sql  = null;

    try {
      fault_ = null;
      request_.instruction("checksum", "next", new String[] { "database", "checksum" }, new Object[] {
          getDatabaseIdentifier(), getInternalState() });
      request_.getInstruction().setIdentifier(identifier_);
      request_.setSession(getSessionID());
      sql = (String) new PeerAgent(request_).call();
    } catch (final Exception e) {
      fault_ = e;
      throw new PopulatorException(e.getLocalizedMessage());
    }

    return sql;
  }

  public void reset() throws MirerixException {
    // As in close(), failures only land in fault_ and are not thrown.
    try {
      fault_ = null;
      request_.instruction("checksum", "reset", new String[] { "database" }, new Object[] { getDatabaseIdentifier() });
      request_.getInstruction().setIdentifier(identifier_);
      request_.setSession(getSessionID());
      new PeerAgent(request_).call();
    } catch (final Exception e) {
      fault_ = e;
    }
  }

  /**
   * getIdentifier Assigned process identifier
   * 
   * @return String
   */
  public String getIdentifier() {
    return identifier_;
  }

  /**
   * getSessionID Active session identifier
   * 
   * @return String
   */
  public String getSessionID() {
    return request_.getSession();
  }

  /**
   * setSessionID Sets the identifier for this session
   * 
   * @param sessionid
   *          Session identifier
   */
  public void setSessionID(final String sessionid) {
    // Every later call reads the session back from the protocol, so this switches the session for
    // all following instructions.
    request_.setSession(sessionid);
  }

  /**
   * getFault Get the error (if any)
   * 
   * @return Exception
   */
  public Exception getFault() {
    return fault_;
  }

  /**
   * setIdentifier Reassign process identifier
   * 
   * @param identifier
   *          String Process identifier
   */
  public void setIdentifier(final String identifier) {
    // Affects only instructions sent from now on. A PeerDelta already built keeps the identifier
    // it copied.
    identifier_ = identifier;
  }

  /**
   * getDatabaseIdentifier Get remote database identifier
   * 
   * @return String
   */
  public String getDatabaseIdentifier() {
    return dbidentifier_;
  }

  /**
   * getInternalState Standard internal state string
   * 
   * @return String
   */
  private String getInternalState() {
    // Fields are joined by position with no names: enabled, numeric, lock mode, delta column,
    // chunk size. For example, true, false, 0, "id" and 500 give "true,false,0,id,500". A null
    // delta column becomes "null", and a comma inside the column name would shift the later
    // fields.
    return new StringBuilder().append(isEnabled()).append(",").append(isNumeric()).append(",")
        .append(getLockMode()).append(",").append(getDeltaColumn()).append(",").append(getChunkSize()).toString();
  }
}
