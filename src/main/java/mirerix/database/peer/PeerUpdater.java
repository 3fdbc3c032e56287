/*
 * Sends a table's buffered changes to a remote peer. The constructor takes the database
 * identifier, session and origin group from the table's PeerDatabase. populate sends a
 * "populate"/"update" instruction with that identifier and the buffer's XML, and returns the
 * peer's Boolean. onClose sends "populate"/"close" and only records failures in fault_. Both
 * instructions are stamped with identifier_, which setIdentifier can replace.
 */
package mirerix.database.peer;

import mirerix.Buffer;
import mirerix.database.BufferedUpdater;
import mirerix.database.PopulatorException;
import mirerix.protocol.Protocol;
import mirerix.util.Util;

public class PeerUpdater extends BufferedUpdater
{
	private String identifier_ = Util.generateKey(16, false);
	private Protocol request_ = new Protocol();
	private Exception fault_ = null;
	
	/**
	 * Stays empty when the table has no database.
	 */
	protected String dbidentifier_ = "";
    
	public PeerUpdater(PeerTable table, Buffer buffer) throws PopulatorException
	{
		super(table, buffer);
		
		if (table.getDatabase() != null)
		{
			PeerDatabase peerdb = (PeerDatabase)table.getDatabase();
			dbidentifier_ = peerdb.getIdentifier();
	    	request_.setSession(peerdb.getSessionID());
	    	request_.setGroup(peerdb.getOrigin());
		}
	}
	
	public String getDatabaseIdentifier() { return dbidentifier_; }	
	public void setIdentifier(String identifier) { identifier_ = identifier; }
	
	@Override
	public boolean populate() throws PopulatorException
	{
		try
		{
			fault_ = null;
			
			request_.instruction("populate", "update", new String[] {"database", "xml"}, new Object[] {getDatabaseIdentifier(), toXML()});
			request_.getInstruction().setIdentifier(identifier_);
			request_.setSession(getSessionID());
			
			Boolean result = (Boolean)new PeerAgent(request_).call();
			// A null reply fails on unboxing and is rethrown as PopulatorException.
			return result;
		}
		catch(Exception e)
		{
			fault_ = e;
			throw new PopulatorException(e.getLocalizedMessage());
		}
	}

	public void setSessionID(String sessionid)
	{
		request_.setSession(sessionid);
	}
	
	@Override
	protected void onClose()
	{
		try
		{
			fault_ = null;
			
			// A close instruction carries no arguments.
			request_.instruction("populate", "close", null, null);
			request_.getInstruction().setIdentifier(identifier_);
			request_.setSession(getSessionID());
			
			new PeerAgent(request_).call();
		}
		catch(Exception e)
		{
			fault_ = e;
		}
	}
	
	public String getSessionID()
	{
		return request_.getSession();
	}
}
