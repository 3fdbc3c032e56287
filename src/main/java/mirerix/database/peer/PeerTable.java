/*
 * Runs table operations on a remote peer rather than locally. Each overridden operation builds a
 * "table" instruction on the shared request_ Protocol. The instruction carries the database
 * identifier, the connector's encrypted stream, the table name and any arguments. It is stamped
 * with identifier_ and the database session, then handed to a PeerAgent, whose call() result is
 * cast to the type the operation returns. Every operation clears fault_ first and stores any
 * caught exception there. refresh reports failure only through fault_ and a false result, while
 * the others also rethrow the message as a MirerixException subtype.
 */
package mirerix.database.peer;

import mirerix.Connect;
import mirerix.MirerixException;
import mirerix.database.AbstractDatabase;
import mirerix.database.Column;
import mirerix.database.FetchException;
import mirerix.database.Fetcher;
import mirerix.database.Populator;
import mirerix.database.PopulatorException;
import mirerix.database.Table;
import mirerix.protocol.Protocol;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

final public class PeerTable extends Table
{
	/**
	 * Key generated once per instance and stamped on every instruction this table sends.
	 */
	private String identifier_ = Util.generateKey(16, false);
	/**
	 * One Protocol reused by all operations: each call replaces its instruction, and the session
	 * and group set on it stay there for later calls and for getSessionID.
	 */
	private Protocol request_ = new Protocol();
	/**
	 * Last exception caught by any operation; reset to null at the start of each one, so it
	 * describes only the most recent call.
	 */
	private Exception fault_ = null;

	public PeerTable()
	{
	
	}

	public PeerTable(AbstractDatabase database, String name)
	{
		super(database, name);
	}
	
	public PeerTable(Table table)
	{
		super(table);
	}
	
	public PeerTable(XMLParser parser) throws XMLParserException
	{
		super(parser);
	}
	
	@Override
	public boolean refresh()
	{
		// Stays false when there is no database, the peer returns null, or anything throws; errors
		// are kept in fault_ instead of being thrown.
		boolean refreshed = false;
		
		try
		{
			fault_ = null;
			
			// A database that is not a PeerDatabase throws ClassCastException here, which the
			// catch turns into a false result.
			PeerDatabase database = (PeerDatabase)getDatabase();
			if (database != null)
			{
            	Connect connect = getDatabase().getConnector();
            	request_.instruction("table", "refresh", new String[] {"databaseid", "connect", "tablename"}, new Object[] {database.getIdentifier(), connect.encryptedStream(), getTableName()});
            	request_.getInstruction().setIdentifier(identifier_);
            	request_.setSession(database.getSessionID());
            	// Only refresh sets the origin group; later operations reuse it because request_
            	// is shared.
            	request_.setGroup(database.getOrigin());
            	
            	Table table = (Table)new PeerAgent(request_).call();
            	if (table != null)
            	{
					// The peer's copy replaces this table's state, after which it is marked as
					// held in the database and not external.
					copyFrom(table);
            		inDatabase_ = true;
            		isExternal_ = false;
            		refreshed = true;
            	}
			}
		}
		catch(Exception e)
		{
			fault_ = e;
		}
		
		return refreshed;
	}

	@Override
	public boolean create(Column[] columns) throws MirerixException
	{
		try
		{
			boolean result = false;
			
			PeerDatabase database = (PeerDatabase)getDatabase();
			if (database != null)
			{
				fault_ = null;
				
				// A null argument falls back to the table's own columns; an empty array skips the
				// request and returns false.
				if (columns == null) columns = getColumns();
				
				if (columns.length != 0)
				{
					Connect connect = getDatabase().getConnector();					
					String [] xmlColumns = new String[columns.length];
					// Columns travel as their XML forms, one string per column in the same order.
					for (int i=0; i<columns.length; ++i) xmlColumns[i] = columns[i].toXML();
					
    				request_.instruction("table", "create", new String[] {"databaseid", "connect", "tablename", "columns"}, new Object[] {database.getIdentifier(), connect.encryptedStream(), getTableName(), xmlColumns});
    				request_.getInstruction().setIdentifier(identifier_);
    				request_.setSession(database.getSessionID());
					
        			Boolean created = (Boolean)new PeerAgent(request_).call();
        			// A null reply from the peer fails on unboxing, which the catch rethrows as
        			// MirerixException.
        			return created;
				}
			}
			
			return result;
		}
		catch(Exception e)
		{
			fault_ = e;
		    throw new MirerixException(e.getLocalizedMessage());
		}
	}

	@Override
	public Object clone() {  return new PeerTable(this); }

    
	@Override
	public long getRowCount() throws MirerixException
	{
		try
		{
			fault_ = null;
			
			PeerDatabase database = (PeerDatabase)getDatabase();
			// Thrown inside the try, so it is caught and rewrapped with its localized message,
			// like any peer failure.
			if (database == null) throw new MirerixException("@NO.CONNECTION.DATABASE");
			
			Connect connect = getDatabase().getConnector();

			request_.instruction("table", "rowcount", new String[] {"databaseid", "connect", "tablename"}, new Object[] {database.getIdentifier(), connect.encryptedStream(), getTableName()});
			request_.getInstruction().setIdentifier(identifier_);
			request_.setSession(database.getSessionID());
			
			// The peer must answer with a Long; any other type fails the cast and is reported as
			// MirerixException.
			Long rowcount = (Long)new PeerAgent(request_).call();
			
			return rowcount;
		}
		catch(Exception e)
		{
			fault_ = e;
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	@Override
	public int inquiry(String whereClause) throws MirerixException
	{
		try
		{
			fault_ = null;
			
			PeerDatabase database = (PeerDatabase)getDatabase();
			if (database == null) throw new MirerixException("@NO.CONNECTION.DATABASE");
			
			Connect connect = getDatabase().getConnector();

			// The where clause is passed to the peer unchanged as a single string.
			request_.instruction("table", "inquiry", new String[] {"databaseid", "connect", "tablename", "where"}, new Object[] {database.getIdentifier(), connect.encryptedStream(), getTableName(), whereClause});
			request_.getInstruction().setIdentifier(identifier_);
			request_.setSession(database.getSessionID());
			
			Integer value = (Integer)new PeerAgent(request_).call();
			
			return value;
		}
		catch(Exception e)
		{
			fault_ = e;
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	@Override
	public int inquiry(String[] columns, Object[] values) throws MirerixException
	{
		try
		{
			fault_ = null;
			
			PeerDatabase database = (PeerDatabase)getDatabase();
			if (database == null) throw new MirerixException("@NO.CONNECTION.DATABASE");
			
			Connect connect = getDatabase().getConnector();

			// Named "inquiryx" so the peer can tell this overload from the where-clause one;
			// columns and values are sent as parallel arrays.
			request_.instruction("table", "inquiryx", new String[] {"databaseid", "connect", "tablename", "columns", "values"}, new Object[] {database.getIdentifier(), connect.encryptedStream(), getTableName(), columns, values});
			request_.getInstruction().setIdentifier(identifier_);
			request_.setSession(database.getSessionID());
			
			Integer value = (Integer)new PeerAgent(request_).call();
			
			return value;
		}
		catch(Exception e)
		{
			fault_ = e;
			throw new MirerixException(e.getLocalizedMessage());
		}
	}
	
	@Override
	public boolean lock(boolean read) throws MirerixException
	{
		try
		{
			// Without a database no request is made and false is returned.
			boolean locked = false;
			
			fault_ = null;
			
			PeerDatabase database = (PeerDatabase)getDatabase();
			if (database != null)
			{
				Connect connect = getDatabase().getConnector();

				// The read flag is boxed so it can travel in the Object[] argument list.
				request_.instruction("table", "lock", new String[] {"databaseid", "connect", "tablename", "read"}, new Object[] {database.getIdentifier(), connect.encryptedStream(), getTableName(), new Boolean(read)});
				request_.getInstruction().setIdentifier(identifier_);
				request_.setSession(database.getSessionID());
				
				Boolean response = (Boolean)new PeerAgent(request_).call();
				locked = response.booleanValue();
			}
			
			return locked;
		}
		catch(Exception e)
		{
			fault_ = e;
			// Every failure, including a null reply on unboxing, surfaces as FetchException.
			throw new FetchException(e.getLocalizedMessage());
		}
	}

	@Override
	public boolean unlock() throws MirerixException
	{
		try
		{
			boolean unlocked = false;
			
			fault_ = null;
			
			PeerDatabase database = (PeerDatabase)getDatabase();
			if (database != null)
			{
				Connect connect = getDatabase().getConnector();

				request_.instruction("table", "unlock", new String[] {"databaseid", "connect", "tablename"}, new Object[] {database.getIdentifier(), connect.encryptedStream(), getTableName()});
				request_.getInstruction().setIdentifier(identifier_);
				request_.setSession(database.getSessionID());
				
				Boolean response = (Boolean)new PeerAgent(request_).call();
				unlocked = response.booleanValue();
			}
			
			return unlocked;
		}
		catch(Exception e)
		{
			fault_ = e;
			throw new FetchException(e.getLocalizedMessage());
		}
	}
	
	@Override
	public Fetcher newFetcher() throws FetchException
	{
		try
		{
			fault_ = null;
			
			PeerDatabase database = (PeerDatabase)getDatabase();
			if (database == null) throw new FetchException("@NO.CONNECTION.DATABASE");
			
			Connect connect = getDatabase().getConnector();
        	// Generated here and sent to the peer, then set on the returned fetcher, so both sides
        	// refer to the fetch by the same key.
        	String fetchid = Util.generateKey(16, false);

        	request_.instruction("table", "fetcher", new String[] {"databaseid", "connect", "tablename", "fetchid"}, new Object[] {database.getIdentifier(), connect.encryptedStream(), getTableName(), fetchid});
			request_.getInstruction().setIdentifier(identifier_);
			request_.setSession(database.getSessionID());
			
			PeerFetcher fetcher = (PeerFetcher)new PeerAgent(request_).call();
	    	fetcher.setIdentifier(fetchid);
	    	fetcher.setSessionID(database.getSessionID());
			
			return fetcher;
		}
		catch(Exception e)
		{
			fault_ = e;
			throw new FetchException(e.getLocalizedMessage());
		}
	}
	
	@Override
	public Populator newPopulator() throws PopulatorException
	{
		try
		{
			fault_ = null;
			
			PeerDatabase database = (PeerDatabase)getDatabase();
			// Although a FetchException, it is caught below and rethrown as PopulatorException.
			if (database == null) throw new FetchException("@NO.CONNECTION.DATABASE");
			
			Connect connect = getDatabase().getConnector();
            String populatorid = Util.generateKey(16, false);

			request_.instruction("table", "populator", new String[] {"databaseid", "connect", "tablename", "populatorid"}, new Object[] {database.getIdentifier(), connect.encryptedStream(), getTableName(), populatorid});
			request_.getInstruction().setIdentifier(identifier_);
			request_.setSession(database.getSessionID());
			
			PeerPopulator populator = (PeerPopulator)new PeerAgent(request_).call();
			// The populator gets the same key sent in the request, plus the database identifier
			// and session it needs for its own later requests.
			populator.setIdentifier(populatorid);
			populator.setDatabaseIdentifier(database.getIdentifier());
    		populator.setSessionID(database.getSessionID());
			
			return populator;
		}
		catch(Exception e)
		{
			fault_ = e;
			throw new PopulatorException(e.getLocalizedMessage());
		}
	}

	public String getIdentifier() { return identifier_; }
	
	/**
	 * Returns whatever session the last operation set on request_; null or empty until an
	 * operation has reached a database.
	 */
	public String getSessionID()
	{
		return request_.getSession();
	}
	
	public Exception getFault() { return fault_; }
}
