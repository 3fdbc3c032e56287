package mirerix.delta.peer;

import java.sql.ResultSet;
import java.sql.SQLException;

import mirerix.MirerixException;
import mirerix.database.Table;
import mirerix.database.peer.PeerAgent;
import mirerix.delta.AbstractDelta;
import mirerix.protocol.Protocol;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 * Delta whose rows come from a peer. Chunks are fetched with "delta" instructions addressed by the
 * engine identifier copied from the PeerChecksum.
 */
public class PeerDelta extends AbstractDelta {

  /** identifier_ Process identifier sent with each remote instruction */
  private String identifier_;

  /** request_ The protocol used to execute remote commands */
  private Protocol request_;

  /** fault_ Last fault raised by a remote call */
  private Exception fault_;

  /** ideltaIdentifier_ Remote engine identifier  */
  private String ideltaIdentifier_;

  /** noRows_ Declares if no rows have been scanned  */
  private boolean noRows_;

  /** resultSet_ The result set of the current chunk */
  private ResultSet resultSet_;

  /** done_ Set when the first scan yielded no rows */
  private boolean done_;

  /**
   * PeerDelta
   * 
   * @param delta PeerChecksum
   */
  public PeerDelta(final PeerChecksum delta) throws MirerixException {
    super(delta);
    identifier_ = Util.generateKey(16, false);
    request_ = new Protocol();
    fault_ = null;
    ideltaIdentifier_ = "";
    noRows_ = true;
    resultSet_ = null;
    done_ = false;
    final PeerChecksum checksum = delta;
    // Copied once, so a later setIdentifier() on the checksum does not change it.
    ideltaIdentifier_ = checksum.getIdentifier();

    try {
      request_.instruction("delta", "construct", new String[] { "idelta", "database", "xml" }, new Object[] {
          ideltaIdentifier_, checksum.getDatabaseIdentifier(), toXML() });
      request_.getInstruction().setIdentifier(identifier_);
      // The session is taken from the checksum at construction only.
      request_.setSession(checksum.getSessionID());
      new PeerAgent(request_).call();
    } catch (final Exception e) {
      fault_ = e;
      throw new MirerixException(e.getLocalizedMessage());
    }
  }

  /**
   * PeerDelta
   * 
   * @param parser XMLParser
   */
  public PeerDelta(final XMLParser parser) throws XMLParserException {
    // No remote call is made here. The engine identifier stays empty and no session is set until
    // setSessionID().
    super(parser);
    identifier_ = Util.generateKey(16, false);
    request_ = new Protocol();
    fault_ = null;
    ideltaIdentifier_ = "";
    noRows_ = true;
    resultSet_ = null;
    done_ = false;
  }

  /**
   * getIdentifier
   * 
   * @return String
   */
  public String getIdentifier() {
    return identifier_;
  }

  /**
   * getSessionID
   * 
   * @return String
   */
  public String getSessionID() {
    return request_.getSession();
  }

  /**
   * setSessionID
   * 
   * @param sessionid String
   */
  public void setSessionID(final String sessionid) {
    request_.setSession(sessionid);
  }

  /**
   * getFault
   * 
   * @return Exception
   */
  public Exception getFault() {
    return fault_;
  }

  /**
   * setIdentifier
   * 
   * @param identifier String
   */
  public void setIdentifier(final String identifier) {
    identifier_ = identifier;
  }

  /**
   * init
   */
  public void init() {
    // Failures only land in fault_, so callers must check getFault().
    try {
      fault_ = null;
      request_.instruction("delta", "init", new String[] { "idelta" }, new Object[] { ideltaIdentifier_ });
      request_.getInstruction().setIdentifier(identifier_);
      request_.setSession(getSessionID());
      new PeerAgent(request_).call();
    } catch (final Exception e) {
      fault_ = e;
    }
  }

  /**
   * next
   * 
   * @return boolean
   * @throws MirerixException
   */
  public boolean next() throws MirerixException {
    boolean flag = false;

    try {
      // nextChunk() must have run first. resultSet_ is dereferenced here, and a
      // NullPointerException is not caught by the SQLException handler.
      flag = resultSet_.next();

      // Only the first call of an instance can take this branch, and only when that call finds the
      // chunk empty while isFirstTime() holds.
      if ((!flag) && isFirstTime() && noRows_) {
        // First pass found no rows: release the result set
        if (resultSet_ != null)
          resultSet_.close();

        done_ = true;
      }

      // Cleared on every call, so the branch above runs at most once per instance.
      noRows_ = false;

      // With local rows exhausted, the peer's Boolean answer decides the result. A null or
      // non-Boolean reply fails and is rethrown as MirerixException.
      if (!flag) {
        try {
          fault_ = null;
          request_.instruction("delta", "next", new String[] { "idelta" }, new Object[] { ideltaIdentifier_ });
          request_.getInstruction().setIdentifier(identifier_);
          request_.setSession(getSessionID());
          flag = (Boolean) new PeerAgent(request_).call();
        } catch (final Exception e) {
          fault_ = e;
          throw new MirerixException(e.getLocalizedMessage());
        }
      }
    } catch (final SQLException e) {
      // Only SQLExceptions from the result set reach here, tagged with a fixed prefix.
      throw new MirerixException("[MYSQL.DELTA.NEXT] " + e.toString());
    }

    return flag;
  }

  /**
   * nextChunk
   * 
   * @return ResultSet
   * @throws MirerixException
   */
  public Object nextChunk() throws MirerixException {
    
    try {
      fault_ = null;
      request_.instruction("delta", "chunk", new String[] { "idelta" }, new Object[] { ideltaIdentifier_ });
      request_.getInstruction().setIdentifier(identifier_);
      request_.setSession(getSessionID());
      // The reply replaces the result set that next() reads. A non-ResultSet reply is rethrown as
      // MirerixException.
      resultSet_ = (ResultSet) new PeerAgent(request_).call();
    } catch (final Exception e) {
      fault_ = e;
      throw new MirerixException(e.getLocalizedMessage());
    }

    return resultSet_;
  }

  /**
   * onClose
   * 
   * @param table Table
   */
  protected void onClose(final Table table) {
    // The last fault is cleared before the parent's close handling runs.
    fault_ = null;
    super.onClose(table);
  }

  /**
   * getEngineIdentifier
   * 
   * @return String
   */
  public String getEngineIdentifier() {
    return ideltaIdentifier_;
  }
}
