package mirerix.database.peer;

import mirerix.Buffer;
import mirerix.database.BufferedDeleter;
import mirerix.database.BufferedInserter;
import mirerix.database.BufferedUpdater;
import mirerix.database.Populator;
import mirerix.database.PopulatorException;
import mirerix.protocol.Protocol;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 ** Handles the populate operations (insert, update, delete) within the system.
 **/

public final class PeerPopulator extends Populator {

    /** The identifier for this object. */

    private String identifier_ = Util.generateKey(16, false);

    /** The <i>Protocol</i> object. */

    private Protocol request_ = new Protocol();

    /** The exception when a fault occurs. */
	
    private Exception fault_ = null;

    /** The identifier of the database. */

    protected String dbidentifier_ = "";

    /**
     ** Constructs a <code>PeerPopulator</code> object.
     **
     ** @param database The database for populating the data into.
     **/

    public PeerPopulator(PeerDatabase database) throws PopulatorException {
	super(database);
	// Only the group comes from the database. dbidentifier_ stays empty until
	// setDatabaseIdentifier is called, and the session stays unset until setSessionID.
	request_.setGroup(database.getOrigin());
    }

    /**
     ** Constructs a <code>PeerPopulator</code> object by parsing the specified 
     ** <code>XMLParser</code> object.
     **
     ** @param parser The parser object.
     **
     ** @exception XMLParserException if an input/output error occurs during 
     **  parsing.
     **/

    public PeerPopulator(XMLParser parser) throws XMLParserException {
	// A populator parsed from XML gets no group here, so requests from it carry whatever group the
	// request object holds by default.
	super(parser);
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
     ** Retrieves the dbidentifier_ variable.
     ** 
     ** @return The database identifier.
     **/

    public String getDatabaseIdentifier() {
      return dbidentifier_;
    }

    /** 
     ** Sets the dbidentifier_ variable with the given database identifier.
     **
     ** @param identifier The database identifier.
     **/

    public void setDatabaseIdentifier(String identifier) {
      dbidentifier_ = identifier;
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
        identifier_ = identifier;
    }

    /**
     ** Retrieves a deleter object for deleting data within a block. 
     **
     ** @return the object that enables us to execute the delete operation.
     **/

    public BufferedDeleter getDeleter(Buffer buffer) throws PopulatorException {
        // The cast requires the base class to build a PeerDeleter here; any other type throws
        // ClassCastException.
        PeerDeleter deleter = (PeerDeleter)super.getDeleter(buffer);
        // The populator's database identifier and session, when set, overwrite the values the
        // deleter took from its table's database. The field is
        // reachable because both classes share a package.
        if (getDatabaseIdentifier() != null && getDatabaseIdentifier().length() > 0)
            deleter.dbidentifier_ = getDatabaseIdentifier();
        if (getSessionID() != null)
            deleter.setSessionID(getSessionID());
        return deleter;
    }

    /**
     ** Retrieves an inserter object for inserting data within a block. 
     **
     ** @return the object that enables us to execute the insert operation.
     **/

    public BufferedInserter getInserter(Buffer buffer) throws PopulatorException {
        PeerInserter inserter = (PeerInserter)super.getInserter(buffer);
        // Same as getDeleter: the cast needs a PeerInserter, and the populator's identifier and
        // session, when set, replace the inserter's own.
        if (getDatabaseIdentifier() != null && getDatabaseIdentifier().length() > 0)
            inserter.dbidentifier_ = getDatabaseIdentifier();
        if (getSessionID() != null)
            inserter.setSessionID(getSessionID());
        return inserter;
    }

    /**
     ** Retrieves an updater object for updating data within a block. 
     **
     ** @return the object that enables us to execute the update operation.
     **/

    public BufferedUpdater getUpdater(Buffer buffer) throws PopulatorException {
        PeerUpdater updater = (PeerUpdater)super.getUpdater(buffer);
        // Same as getDeleter: the cast needs a PeerUpdater, and the populator's identifier and
        // session, when set, replace the updater's own.
        if (getDatabaseIdentifier() != null && getDatabaseIdentifier().length() > 0)
            updater.dbidentifier_ = getDatabaseIdentifier();
        if (getSessionID() != null)
            updater.setSessionID(getSessionID());
        return updater;
    }

}
