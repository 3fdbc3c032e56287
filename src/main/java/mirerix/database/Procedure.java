package mirerix.database;

import java.sql.Statement;

import mirerix.Sync;

/**
 * Generic class for deleting and creating stored procedures.
 */

public class Procedure extends Sync {
	
	protected boolean created_=false;
	protected String description_=null;
	protected String name_=null;
	protected String owner_=null;
	protected AbstractDatabase database_=null;
	protected String sql_=null;
	
	
	/**
	 * Constructor.
	 */
	public Procedure()
	{
		
	}
	

	/**
	 * @param database
	 */
    public Procedure(AbstractDatabase database)
    {
    	this.database_=database;
    }
    
    
    /**
     * Return the name of the stored procedure.
     * */
    public String getProcedureName()
    {
    	return (name_!=null)? name_.trim(): name_;
    }
    
    
    /**
     * Intended to produce a valid SQL statement for creating a new
     * stored procedure. (this method needs overriding)
     * */
    protected String getSql(String description)
    {
    	return sql_;
    }

    
    /**
     * Creates a stored procedure.
     * */
    public boolean createProcedure(String procedureName, String description)
    	throws FetchException
	{
    	boolean result_=true;
    	name_=procedureName;
    	this.sql_=null;
    	this.sql_=getSql(description);
    	sql_=(this.sql_==null)? (description): sql_;
    	try
    	{
    		Statement statement_=this.database_.getAgent().getConnection().createStatement();
    		try
    		{
    			statement_.execute(this.sql_);
    		}
    		finally
    		{
    			statement_.close();
    		}
    	}
    	catch
    	(Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}
		
    	this.description_=this.sql_;
    	this.created_=true;
		return result_;
    }
    
    
    /**
     * @param database the database_ to set
     */
    public void setDatabase(AbstractDatabase database)
    {
    	this.database_=database;
    }
    
    
    /**
     * Drops a procedure.
     * */
    public boolean dropProcedure(String procedureName)
    {
    	String schema_=database_.getDefaultSchema();
    	schema_=(schema_!=null && schema_.length()!=0)?
    			(schema_+"."+procedureName): procedureName;
    	String sql_="DROP PROCEDURE "+schema_;
        try
        {
            Statement statement_=database_.getAgent().getConnection().createStatement();
            try
            {
            	statement_.execute(sql_);
            }
            finally
            {
            	statement_.close();
            }
        }
        catch
        (Exception e)
        {
            e.printStackTrace();
            getStatus().error(e);
            return false;
        }
    	reset();
    	return true;
    }
    
    
    /**
     * Resets the wrapper.
     * */
    public void reset()
    {
    	created_=false;
    	description_=null;
    	name_=null;
    }
    
    
    /**
     * Returns true if the {@link #createProcedure(String, String)}
     * has been called and completed without errors.
     * */
    public boolean exists()
    {
    	return created_;
    }


	/**
	 * Returns a list of stored procedures for the database.
	 * */
	public String[] getProcedureNames() throws FetchException
	{
		return null;
	}
	
	
	/**
	 * Returns null or the SQL the procedure was created with.
	 * */
	public String getProcedureDescription()
	{
		return description_;
	}


	/**
	 * Refresh the object from the database.
	 * */
	public boolean refresh(String procedureName)
	{
		return true;
	}
	
}
