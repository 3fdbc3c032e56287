package mirerix.database;

import mirerix.Sync;

/**
 * Generic class to set, alter or show the privileges of users.
 */

public class Privilege extends Sync {
	
	protected AbstractDatabase database_=null;
	protected boolean allowSelect_=false;
	protected boolean allowCreateProcedure_=false;
	protected boolean allowDropProcedure_=false;
	protected boolean allowCreateUser_=false;
	protected boolean allowDropUser_=false;
	protected boolean allowCreateTrigger_=false;
	protected boolean allowDropTrigger_=false;
	protected boolean allowDeleteRow_=false;
	protected boolean allowInsertRow_=false;
	protected boolean allowUpdateRow_=false;
	protected boolean allowCreateTable_=false;
	protected boolean allowDropTable_=false;
	protected boolean allowCreateDatabase_=false;
	protected boolean allowDropDatabase_=false;


	/** Creates a new instance of Privilege */
    public Privilege()
    {
    }
    
    /** Creates a new instance of Privilege */
    public Privilege(AbstractDatabase database)
    {
        this.database_=database;
    }
    
    /**Returns whether the Select permission is allowed.*/
    public boolean isAllowSelect() {
		return this.allowSelect_;
	}
    
    /**
     * Refreshes privileges against tablename.
     */
    public boolean refresh(String tableName)
    {
    	return false;
    }
    
    /**
     * Refreshes privileges against table for named user.
     */
    public boolean refresh(String userName, String tableName)
    {
    	return false;
    }
    
    /**
     * Shows priviliges against table for named user.
     */
    public String[] showPrivileges(String userName, String tableName) throws
    	FetchException
    {
    	return null;
    }
    
    /**
     * Toggles the Select permission.
     * */
    public void setAllowSelect(boolean allowSelect) {
		this.allowSelect_ = allowSelect;
	}

	/**Returns whether the Create database permission is allowed.*/
    public boolean isAllowCreateDatabase() {
		return this.allowCreateDatabase_;
	}

	/**Toggles the Create database permission.*/
    public void setAllowCreateDatabase(boolean allowCreateDatabase) {
		this.allowCreateDatabase_ = allowCreateDatabase;
	}

    /**Returns whether the create procedure permission is allowed.*/
	public boolean isAllowCreateProcedure() {
		return this.allowCreateProcedure_;
	}

    /**Toggles the create procedure permission.*/
	public void setAllowCreateProcedure(boolean allowCreateProcedure) {
		this.allowCreateProcedure_ = allowCreateProcedure;
	}

	/**Returns whether the Create Table permission is allowed.*/
	public boolean isAllowCreateTable() {
		return this.allowCreateTable_;
	}

	/**Toggles the Create Table permission.*/
	public void setAllowCreateTable(boolean allowCreateTable) {
		this.allowCreateTable_ = allowCreateTable;
	}

	/**Returns whether the create trigger permission is allowed.*/
	public boolean isAllowCreateTrigger() {
		return this.allowCreateTrigger_;
	}

    /**Toggles the create trigger permission.*/
	public void setAllowCreateTrigger(boolean allowCreateTrigger) {
		this.allowCreateTrigger_ = allowCreateTrigger;
	}

    /**Returns whether the create user permission is allowed.*/
	public boolean isAllowCreateUser() {
		return this.allowCreateUser_;
	}

    /**Toggles the create user permission.*/
	public void setAllowCreateUser(boolean allowCreateUser) {
		this.allowCreateUser_ = allowCreateUser;
	}

	/**Returns whether the delete row permission is allowed.*/
	public boolean isAllowDeleteRow() {
		return this.allowDeleteRow_;
	}

	/**Toggles the delete row permission.*/
	public void setAllowDeleteRow(boolean allowDeleteRow) {
		this.allowDeleteRow_ = allowDeleteRow;
	}

	/**Returns whether the drop database permission is allowed.*/
    public boolean isAllowDropDatabase() {
		return this.allowDropDatabase_;
	}

	/**Toggles the drop database permission.*/
    public void setAllowDropDatabase(boolean allowDropDatabase) {
		this.allowDropDatabase_ = allowDropDatabase;
	}

    /**Returns whether the drop procedure permission is allowed.*/
	public boolean isAllowDropProcedure() {
		return this.allowDropProcedure_;
	}

    /**Toggles the drop procedure permission.*/
	public void setAllowDropProcedure(boolean allowDropProcedure) {
		this.allowDropProcedure_ = allowDropProcedure;
	}

	/**Returns whether the drop table permission is allowed.*/
    public boolean isAllowDropTable() {
		return this.allowDropTable_;
	}

	/**Toggles the drop table permission.*/
    public void setAllowDropTable(boolean allowDropTable) {
		this.allowDropTable_ = allowDropTable;
	}
    
	/**Returns whether the drop trigger permission is allowed.*/
	public boolean isAllowDropTrigger() {
		return this.allowDropTrigger_;
	}

	/**Toggles the drop trigger permission.*/
	public void setAllowDropTrigger(boolean allowDropTrigger) {
		this.allowDropTrigger_ = allowDropTrigger;
	}

	/**Returns whether the drop user permission is allowed.*/
	public boolean isAllowDropUser() {
		return this.allowDropUser_;
	}

	/**Toggles the drop user permission.*/
	public void setAllowDropUser(boolean allowDropUser) {
		this.allowDropUser_ = allowDropUser;
	}

	/**Returns whether the insert row permission is allowed.*/
	public boolean isAllowInsertRow() {
		return this.allowInsertRow_;
	}

	/**Toggles the insert row permission.*/
	public void setAllowInsertRow(boolean allowInsertRow) {
		this.allowInsertRow_ = allowInsertRow;
	}

	/**Returns whether the update row permission is allowed.*/
	public boolean isAllowUpdateRow() {
		return this.allowUpdateRow_;
	}

	/**Toggles the update row permission.*/
	public void setAllowUpdateRow(boolean allowUpdateRow) {
		this.allowUpdateRow_ = allowUpdateRow;
	}

    /**
     * @param database the database_ to set
     */
    public void setDatabase(AbstractDatabase database)
    {
        this.database_=database;
    }
    
    
    /**
     * Shows priviliges for this database/table pair for all users of
     * the database.
     * */
    public String[] showPrivileges() throws FetchException
    {
    	return new String[0];
    }

    
    /**
     * Provides a method for assigning the privilege to the user.
     * */
    public boolean apply(String userName, boolean withGrantOption)
    {
    	return false;
    }
	
    
    /**
     * Provides a method for assigning the privilege to the user, generic
     * */
    public boolean apply(String userName, String tableName, boolean withGrantOption)
    {
    	return false;
    }
	    
    
    /**
     * Grants a particular set of privileges on a table to a user.
     */
    public boolean setPrivilege(String user, String table, String event,
        boolean grantOption)
    {
    	String sql_ = new StringBuilder(" GRANT ").append(event).append(
    		" ON ").append(table).append(" TO ").append(user).append(
    		(grantOption) ? " WITH GRANT OPTION ": "" ).toString();
        boolean result;
        try
        {
        	java.sql.Statement statement_ = database_.getAgent().getConnection().createStatement();
        	try { statement_.execute(sql_); } finally { statement_.close(); }
        	result=true;
        }
        catch
        (Exception e)
        {
        	e.printStackTrace();
        	result=false;
        }
        return result;
    }

/**
 * Revokes a particular set of privileges on a table from a user.
 */
public boolean revokePrivilege(String user, String table, String privilege)
{
	String sql_ = " REVOKE "+privilege+" ON "+table+
    	" FROM "+user;
	boolean result;
	try
	{
		java.sql.Statement statement_ = database_.getAgent().getConnection().createStatement();
		try { statement_.execute(sql_); } finally { statement_.close(); }
		result=true;
	}
	catch
	(Exception e)
	{
		e.printStackTrace();
		result=false;
	}
	return result;
}

    /**
    * Revokes a particular set of privileges from a user.
    */
    public boolean revokePrivilege(String user, String privilege)
    {
    	String sql_ = " REVOKE "+privilege+
    	    	" FROM "+user;
        boolean result;
        try
        {
        	java.sql.Statement statement_ = database_.getAgent().getConnection().createStatement();
        	try { statement_.execute(
            sql_); } finally { statement_.close(); }
        	System.out.println("REVOKED");
        	result = true;
        }
        catch
        (Exception e)
        {
        	e.printStackTrace();
        	result = false;
        }
        return result;
    }
}
