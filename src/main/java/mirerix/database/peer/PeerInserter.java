package mirerix.database.peer;

import mirerix.Buffer;
import mirerix.database.BufferedInserter;
import mirerix.database.PopulatorException;
import mirerix.protocol.Protocol;
import mirerix.util.Util;

/**
 ** Implements the basic functionality for an insert operation and determines
 ** the database specifics that will perform the required back-end inserts.
 **/

public final class PeerInserter extends BufferedInserter {

    /** The identifier for this object. */

    private String identifier_ = Util.generateKey(16, false);

    /** The <i>Protocol</i> object. */

    private Protocol request_ = new Protocol();

    /** The exception when a fault occurs. */
	
    private Exception fault_ = null;

    /** The identifier of the database. */

    protected String dbidentifier_ = "";

    /**
     ** Constructs a <code>PeerInserter</code> object.
     **
     ** @param table  The Table object.
     ** @param buffer The Buffer object.
     **/

    public PeerInserter(PeerTable table, Buffer buffer) throws PopulatorException {
	super(table, buffer);
	// Session and group are copied from the database so requests share its dispatcher queue, which
	// is keyed by group. Without a database the identifier stays empty and neither value is set.
	if (table.getDatabase() != null) {
	    PeerDatabase peerdb = (PeerDatabase)table.getDatabase();
	    this.dbidentifier_ = peerdb.getIdentifier();
	    request_.setSession(peerdb.getSessionID());
	    request_.setGroup(peerdb.getOrigin());
	}
    }

    /**
     ** Retrieve the identifier.
     **
     ** @return The identifier.
     **/

    public String getIdentifier() {
        return identifier_;
    }

    /**
     ** Retrieve the session identifier.
     **
     ** @return The session id.
     **/

    public String getSessionID() {
        return request_.getSession();
    }

    /**
     ** Set the session identifier.
     **
     ** @param sessionid The session id.
     **/

    public void setSessionID(String sessionid) {
        request_.setSession(sessionid);
    }

    /**
     ** Retrieve the fault.
     **
     ** @return The fault.
     **/

    public Exception getFault() {
        return fault_;
    }

    /**
     ** Set the identifier.
     **
     ** @param identifier The identifier.
     **/

    public void setIdentifier(String identifier) {
        // Replacing the identifier makes later instructions refer to a different counterpart on
        // the peer.
        identifier_ = identifier;
    }

    /**
     ** Populates the table through this insertion operation.
     **
     ** @return true if the population succeeds.
     **/

    public boolean populate() throws PopulatorException {
	try {
	    fault_ = null;
	    // The database identifier and the buffered rows as XML travel together. A null Boolean
	    // reply fails on unboxing and becomes a PopulatorException.
	    request_.instruction("populate", "insert", new String[] { "database", "xml" }, new Object[] { getDatabaseIdentifier(), toXML() });
            request_.getInstruction().setIdentifier(identifier_);
            request_.setSession(getSessionID());
	    Boolean b = (Boolean)new PeerAgent(request_).call();
	    return b.booleanValue();
	} catch(Exception e) {
	    fault_ = e;
	    throw new PopulatorException(e.getLocalizedMessage());
	}
    }
    
    /**
     ** Closes the io block
     **/
    
    protected void onClose() {
        try {
            // onClose never throws. A failed close shows only through getFault.
            fault_ = null;
            request_.instruction("populate", "close", null, null);
            request_.getInstruction().setIdentifier(identifier_);
            request_.setSession(getSessionID());
            new PeerAgent(request_).call();
        } catch(Exception e) {
            fault_ = e;
        }
    }

    /** 
     ** Retrieves the dbidentifier_ variable.
     ** 
     ** @return The database identifier.
     **/

    public String getDatabaseIdentifier() {
      return dbidentifier_;
    }

    
}
