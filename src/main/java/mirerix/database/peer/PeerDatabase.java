package mirerix.database.peer;

import java.sql.ResultSet;

import mirerix.Connect;
import mirerix.MirerixException;
import mirerix.agent.DatabaseAgent;
import mirerix.database.AbstractDatabase;
import mirerix.database.FetchException;
import mirerix.database.Table;
import mirerix.database.Tables;
import mirerix.protocol.Protocol;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 ** Wraps a representation of the data sources and how to get to them. It
 ** includes some DBMS specific methods for determining entity relationships
 ** and the like.
 **/

public final class PeerDatabase extends AbstractDatabase {

    /** The identifier for this object. */

    private String identifier_ = Util.generateKey(16, false);

    /** The <i>Protocol</i> object. */

    private Protocol request_ = new Protocol();

    /** The exception when a fault occurs. */
	
    private Exception fault_ = null;

    /**
     ** Constructs a <code>PeerDatabase</code> object.
     **/
    
    public PeerDatabase() {
	super();
	// All three constructors set the same product code.
	productCode_ = "peer";
    }

    /**
     ** Constructs a <code>PeerDatabase</code> object.
     **
     ** @param jdbcDriver The JDBC driver to use
     **
     ** @exception MirerixException if the object could not be constructed.
     **/

    public PeerDatabase(String jdbcDriver) throws MirerixException {
	super(jdbcDriver);
	productCode_ = "peer";
    }

    /**
     ** Constructs a <code>PeerDatabase</code> object by parsing the specified 
     ** <code>XMLParser</code> object.
     **
     ** @param parser The parser object.
     **
     ** @exception XMLParserException if the input could not be parsed for some
     **  reason.
     **/

    public PeerDatabase(XMLParser parser) throws XMLParserException {
    super(parser);
    productCode_ = "peer";
    }
    
    /**
     * Closes the io block
     */
    public void close() {
	try {

	    // Every operation clears fault_ first, so getFault reports only the outcome of the most
	    // recent call.
	    fault_ = null;
	    // request_ is shared by every method, and each call replaces its instruction. Calls on one
	    // instance must therefore not overlap.
	    request_.instruction("database", "close", null, null);
	    // The same identifier goes with every instruction from this instance, tying them together
	    // on the peer side.
	    request_.getInstruction().setIdentifier(identifier_);
	    new PeerAgent(request_).call();
	} catch(Exception e) {
	    // close, commit and rollback never throw. A failure is visible only through getFault.
	    fault_ = e;
	}
    }

    /**
     * Commits the io block
     */
    public void commit() {
	try {

	    fault_ = null;
	    request_.instruction("database", "commit", null, null);
	    request_.getInstruction().setIdentifier(identifier_);
	    new PeerAgent(request_).call();

	} catch(Exception e) {
	    fault_ = e;
	}
    }

    /**
     * Rollsback the io block
     */
    public void rollback() {
	try {

	    fault_ = null;
	    request_.instruction("database", "rollback", null, null);
	    request_.getInstruction().setIdentifier(identifier_);
	    new PeerAgent(request_).call();

	} catch(Exception e) {
	    fault_ = e;
	}
    }

    /**
     * Connect to the database
     */
    public boolean connect(Connect con) throws MirerixException {
	try {

	    fault_ = null;
	    // The connection details are sent only in the form returned by Connect.encryptedStream.
	    request_.instruction("database", "connect", new String[] { "connect" }, new String[] {con.encryptedStream()});
	    request_.getInstruction().setIdentifier(identifier_);

	    // The reply is a PeerDatabase. Its XML is parsed into this instance, so the peer's state
	    // replaces the local one.
	    PeerDatabase peerdb = (PeerDatabase)new PeerAgent(request_).call();
	    parse(new XMLParser(peerdb.toXML()));

	    return true;

	} catch(Exception e) {
	    // The fault is recorded before rethrowing, so getFault also reflects a failed connect.
	    fault_ = e;
	    throw new MirerixException(e.getLocalizedMessage());
	}
    }
    
    /**
     * Executes the specified SQL statement and returns a boolean.
     */
    public boolean execute(String sql) throws MirerixException {
	try {

	    fault_ = null;
	    request_.instruction("database", "execute", new String[] { "sql"}, new Object[] { sql });
	    request_.getInstruction().setIdentifier(identifier_);

	    // A null reply fails on unboxing and surfaces as a MirerixException.
	    Boolean b = (Boolean)new PeerAgent(request_).call();

	    return b;

	} catch(Exception e) {
	    fault_ = e;
	    throw new MirerixException(e.getLocalizedMessage());
	}
    }
    
    /**
     * Executes a query and returns a result set
     */
    public ResultSet executeQuery(String sql) throws MirerixException {
	try {

	    fault_ = null;
	    request_.instruction("database", "execquery", new String[] { "sql" }, new Object[] { sql });
	    request_.getInstruction().setIdentifier(identifier_);

	    return (MemoryResultSet)new PeerAgent(request_).call();

	} catch(Exception e) {
	    fault_ = e;
	    throw new MirerixException(e.getLocalizedMessage());
	}
    }
    
    /**
     * Fetch all data from this database table
     * @param dbname Name of the database
     * @param tablename Name of the table
     * @return MemoryTable object which is populated
     * @exception FetchException if a <code>fetchAll</code> error occurs.
     */
    public MemoryTable fetchAll(String dbname, String tablename) throws FetchException {
	try {

	    fault_ = null;
	    request_.instruction("database", "fetchall", new String[] { "dbname", "tablename" }, new Object[] { dbname, tablename });
	    request_.getInstruction().setIdentifier(identifier_);

	    return (MemoryTable)new PeerAgent(request_).call();

	} catch(Exception e) {
	    fault_ = e;
	    throw new FetchException(e.getLocalizedMessage());
	}
    }
    
    /**
     * @return Returns the agent.
     */
    public DatabaseAgent getAgent() {
	return super.getAgent();
    }

    /**
     * Obtain table names. If doRefresh is true, force a reload of the
     * table names from database metadata.
     *
     * @param doRefresh perform a refresh before returning names.
     * @return the array of table names.
     */
    public String[] getTableNames(boolean doRefresh) {
	try {

	    fault_ = null;
	    request_.instruction("database", "tablenames", new String[] { "refresh" }, new Object[] { new Boolean(doRefresh) });
	    request_.getInstruction().setIdentifier(identifier_);

	    return (String[])new PeerAgent(request_).call();

	} catch(Exception e) {
	    // Failure returns an empty array instead of throwing. Check getFault to tell it apart from
	    // a database with no tables.
	    fault_ = e;

	    return new String[0];
	}
    }

    /**
     * @return table objects of the database
     */
    public Tables getTables() {
	try {

	    fault_ = null;
	    request_.instruction("database", "tables", null, null);
	    request_.getInstruction().setIdentifier(identifier_);

	    return (Tables)new PeerAgent(request_).call();
	
	} catch(Exception e) {
	    fault_ = e;

	    // Unlike the name lookups, a failure here returns null rather than an empty result.
	    return null;
	}
    }

    /**
     * @return array of view names of the database
     */
    public String[] getViewNames() {
	try {

	    fault_ = null;
	    request_.instruction("database", "views", null, null);
	    request_.getInstruction().setIdentifier(identifier_);

	    return (String[])new PeerAgent(request_).call();

	} catch(Exception e) {
	    fault_ = e;

	    return new String[0];
	}
    }

    public boolean refresh() {
	try {

	    fault_ = null;

	    request_.instruction("database", "refresh", null, null);
	    request_.getInstruction().setIdentifier(identifier_);

	    // Works the same as connect, but a failure returns false instead of throwing.
	    PeerDatabase peerdb = (PeerDatabase)new PeerAgent(request_).call();
	    parse(new XMLParser(peerdb.toXML()));

	    return true;

	} catch(Exception e) {
	    fault_ = e;

	    return false;
	}
    }

    /**
     * Sets the timeout of the database request.
     * @param seconds The timeout, in seconds.
     */

    public void setTimeout(int seconds) {
	// Only the request object's timeout is set here.
	request_.setTimeout(seconds);
    }

    /**
     * Runs the specified script.
     * @param script The script to run.
     * @return The string returned after executing the script, or an empty string on failure.
     * @exception MirerixException if a <code>runScript</code> error occurs.
     */
    public String runScript(String script) throws MirerixException {
	try {

	    fault_ = null;
	    request_.instruction("database", "script", new String[] {"script"}, new Object[] { script });
	    request_.getInstruction().setIdentifier(identifier_);

	    return (String)new PeerAgent(request_).call();

	} catch(Exception e) {
	    fault_ = e;

	    // Despite the throws clause, failures return an empty string and are recorded only in
	    // fault_.
	    return "";
	}
    }

    public void setAutoCommit(boolean commitMode) {
	try {

	    fault_ = null;
	    request_.instruction("database", "autocommit", new String[] { "commitMode" }, new Object[] { new Boolean(commitMode) });
	    request_.getInstruction().setIdentifier(identifier_);
	    new PeerAgent(request_).call();

	} catch(Exception e) {
	    fault_ = e;
	}
    }

    /**
     ** Return a new Table object.
     **
     ** @param tableName The name of the table.
     **
     ** @return The new Table object.
     **/
    
    public Table newTable(String tableName) {
	// The table keeps this database, and the deleters and inserters built for it read its
	// identifier, session and origin.
	return new PeerTable(this, tableName);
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
     ** Retrieve the fault.
     **
     ** @return The fault.
     **/

    public final Exception getFault() {
        return fault_;
    }
    
}
