package mirerix.database.peer;

import java.sql.ResultSet;

import mirerix.database.AbstractDatabase;
import mirerix.database.FetchException;
import mirerix.database.Fetcher;
import mirerix.database.Table;
import mirerix.protocol.Protocol;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 ** Controls fetching from a result set.
 **/

public final class PeerFetcher extends Fetcher {

    /** The identifier for this object. */

    private String identifier_ = Util.generateKey(16, false);

    /** The <i>Protocol</i> object. */

    private Protocol request_ = new Protocol();

    /** The exception when a fault occurs. */
	
    private Exception fault_ = null;

    /**
     ** Constructs a <code>PeerFetcher</code> object.
     **/
    
    public PeerFetcher() {
	super();
    }

    /**
     ** Constructs a <code>Fetcher</code> object controlling a fetch from the
     ** specified Table. 
     **
     ** @param table The Table to fetch from.
     **/

    public PeerFetcher(Table table) {
	super(table);
	// The table's database must be a PeerDatabase, or a ClassCastException follows. A table
	// without a database fails here. Only the group is copied, so the session must be set with
	// setSessionID before fetching.
	PeerDatabase peerdb = (PeerDatabase)table.getDatabase();
	request_.setGroup(peerdb.getOrigin());
    }

    /**
     ** Constructs a <code>PeerFetcher</code> object by parsing the specified
     ** <code>XMLParser</code> object.
     **
     ** @param parser The parser object.
     **
     ** @exception XMLParserException if an input/output error occurs during
     **  parsing.
     **/

    public PeerFetcher(XMLParser parser) throws XMLParserException {
    super(parser);
    }

    /**
     ** Retrieve the identifier.
     **
     ** @return The identifier.
     **/

    public final String getIdentifier() {
        return identifier_;
    }

    /**
     ** Retrieve the session identifier.
     **
     ** @return The session id.
     **/

    public final String getSessionID() {
        return request_.getSession();
    }

    /**
     ** Retrieve the origin or group.
     **
     ** @return The origin or group.
     **/

    public final String getOrigin() {
        return request_.getGroup();
    }

    /**
     ** Set the session identifier.
     **
     ** @param sessionid The session id.
     **/

    public final void setSessionID(String sessionid) {
        request_.setSession(sessionid);
    }

    /**
     ** Retrieve the fault.
     **
     ** @return The fault.
     **/

    public final Exception getFault() {
        return fault_;
    }

    /**
     ** Set the identifier.
     **
     ** @param identifier The identifier.
     **/

    public final void setIdentifier(String identifier) {
        identifier_ = identifier;
    }

    /**
     ** Close the fetch process and the underlying ResultSet object.
     **/

    public void close() {
	try {
	    fault_ = null;
	    // The reply to close is ignored, and any failure is kept in fault_ rather than thrown.
	    request_.instruction("fetcher", "close", new String[] { "xml" }, new Object[] { toXML(false) });
            request_.getInstruction().setIdentifier(identifier_);
            request_.setSession(getSessionID());
	    new PeerAgent(request_).call();
	} catch(Exception e) {
	    fault_ = e;
	}
    }
    
    /**
     ** Fetches the next row within the ResultSet object.
     **
     ** @return The next row in the result set which can be null.
     **
     ** @exception FetchException if a <code>fetch</code> error occurs.
     **/
    
    public ResultSet fetch() throws FetchException {
	try {
	    fault_ = null;
	    // The fetcher's current state is sent as XML with every call, so the peer receives the
	    // position reached by earlier fetches.
	    request_.instruction("fetcher", "fetch", new String[] { "xml" }, new Object[] { toXML(false) });
            request_.getInstruction().setIdentifier(identifier_);
            request_.setSession(getSessionID());
	    // The peer answers with a PeerFetcher. copy takes over its state, and only then does
	    // getLastFetched return the rows it carried.
	    PeerFetcher fetcher = (PeerFetcher)new PeerAgent(request_).call();
	    copy(fetcher);
	    return getLastFetched();
	} catch(Exception e) {
	    fault_ = e;
	    throw new FetchException(e.getLocalizedMessage());
	}
    }

    /**
     ** Fetches into the ResultSet object within the specified range and returns
     ** the last fetched result.
     **
     ** @param start The index to start with.
     ** @param end   The index to end with.
     **
     ** @return The last fetched result.
     **
     ** @exception FetchException if a <code>fetch</code> error occurred.
     **/
    
    public ResultSet fetch(int start, int end) throws FetchException {
	try {
	    fault_ = null;
	    // start and end are sent boxed alongside the state, and no range check is made here.
	    request_.instruction("fetcher", "fetchrange", new String[] { "xml", "start", "end" }, new Object[] { toXML(false), new Integer(start), new Integer(end) });
            request_.getInstruction().setIdentifier(identifier_);
            request_.setSession(getSessionID());
	    PeerFetcher fetcher = (PeerFetcher)new PeerAgent(request_).call();
	    copy(fetcher);
	    return getLastFetched();
	} catch(Exception e) {
	    fault_ = e;
	    throw new FetchException(e.getLocalizedMessage());
	}
    }

    /**
     ** Fetches the specified row into the ResultSet object.
     **
     ** @param row The row to fetch.
     **
     ** @return The specified row in the result set.
     **
     ** @exception FetchException if a <code>fetch</code> error occurred.
     **/
    
    public ResultSet fetch(int row) throws FetchException {
	try {
	    fault_ = null;
	    // The row number is sent boxed alongside the state, and it is not checked here.
	    request_.instruction("fetcher", "fetchrow", new String[] { "xml", "row" }, new Object[] { toXML(false), new Integer(row) });
            request_.getInstruction().setIdentifier(identifier_);
            request_.setSession(getSessionID());
	    PeerFetcher fetcher = (PeerFetcher)new PeerAgent(request_).call();
	    copy(fetcher);
	    return getLastFetched();
	} catch(Exception e) {
	    fault_ = e;
	    throw new FetchException(e.getLocalizedMessage());
	}
    }

    /**
     ** Fetches the whole ResultSet.
     **
     ** @return The result set.
     **
     ** @exception FetchException if a <code>fetchAll</code> error occurred.
     **/
    
    public ResultSet fetchAll() throws FetchException {
	try {
	    fault_ = null;
	    request_.instruction("fetcher", "fetchall", new String[] { "xml" }, new Object[] { toXML(false) });
            request_.getInstruction().setIdentifier(identifier_);
            request_.setSession(getSessionID());
	    // Same reply handling as fetch: the returned state must be copied before reading the last
	    // fetched result.
	    PeerFetcher fetcher = (PeerFetcher)new PeerAgent(request_).call();
	    copy(fetcher);
	    return getLastFetched();
	} catch(Exception e) {
	    fault_ = e;
	    throw new FetchException(e.getLocalizedMessage());
	}
    }

    /**
     ** Retrieves the next row within the table range.
     **
     ** @return The next row within the table range.
     **
     ** @exception FetchException if an <code>next</code> error occurs.
     **/
    
    public ResultSet next() throws FetchException {
	try {
	    fault_ = null;
	    request_.instruction("fetcher", "next", new String[] { "xml" }, new Object[] { toXML(false) });
            request_.getInstruction().setIdentifier(identifier_);
            request_.setSession(getSessionID());
	    // Advancing depends on the state sent, so a fetcher whose state was not refreshed by copy
	    // repeats its last position.
	    PeerFetcher fetcher = (PeerFetcher)new PeerAgent(request_).call();
	    copy(fetcher);
	    return getLastFetched();
	} catch(Exception e) {
	    fault_ = e;
	    throw new FetchException(e.getLocalizedMessage());
	}
    }

    /**
     ** Rewinds the next fetch index back to a logical pointer at the start of
     ** the table Range.
     **/
    
    public void rewind() {
	try {
	    fault_ = null;
	    request_.instruction("fetcher", "rewind", new String[] { "xml" }, new Object[] { toXML(false) });
            request_.getInstruction().setIdentifier(identifier_);
            request_.setSession(getSessionID());
	    // As with the fetch methods, the reply is copied back so local state holds the new position.
	    // Failures go to fault_ only.
	    PeerFetcher fetcher = (PeerFetcher)new PeerAgent(request_).call();
	    copy(fetcher);
	} catch(Exception e) {
	    fault_ = e;
	}
    }

    /**
     ** Sets the ResultSet of this fetch.
     **
     ** @param db The database connection to use.
     **/
    
    public void setResultSet(AbstractDatabase db) {
	super.setResultSet(db);
    }
    
}
