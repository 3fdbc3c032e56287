/*
 * Runs CREATE USER, DROP USER and ALTER USER statements for a named user on the database agent's
 * connection. Existence and name-list queries read the in-memory users vector; refresh in this
 * class returns false without filling it.
 */
package mirerix.database;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Vector;

import mirerix.MirerixException;
import mirerix.Sync;

public class User extends Sync
{
	protected AbstractDatabase database_ = null;

	protected String sql_ = null;

	protected String user_ = null;

	protected boolean existsUser = false;
	
	protected Vector users = new Vector();
	
	protected boolean refreshed = false;

	public User()
	{

	}

	public User(String username, AbstractDatabase database)
	{
		user_ = username;
		database_ = database;
	}

	public final void setUserName(String user)
	{
		user_ = user;
	}

	public void setDatabase(AbstractDatabase database)
	{
		database_ = database;
	}

	/**
	 * A null name skips the statement but still returns true. Any exception is printed and gives
	 * false. The name is concatenated directly into the SQL.
	 */
	public boolean create(String username) throws MirerixException
	{
		user_ = username;
		try
		{
			if (user_ != null)
			{
				Statement stmt = database_.getAgent().getConnection().createStatement();
				try
				{
					stmt.execute("CREATE USER " + user_);
				}
				finally
				{
					stmt.close();
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public boolean drop(String username) throws FetchException
	{
		user_ = username;

		try
		{
			if (user_ != null)
			{
				Statement stmt = database_.getAgent().getConnection().createStatement();
				try
				{
					stmt.execute("DROP USER " + user_);
				}
				finally
				{
					stmt.close();
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public boolean setPassword(String username, String password)
			throws FetchException
	{
		user_ = username;
		try
		{
			if (user_ != null)
			{
				if (password!=null)
				{
					// The password is bound as a parameter, but the user name is concatenated; a
					// null password runs nothing and returns true.
					sql_ = "ALTER USER " + user_ + " SET PASSWORD ?";
					PreparedStatement stmt = database_.getAgent().getConnection().prepareStatement(sql_);
					try
					{
						stmt.setString(1, password);
						stmt.execute();
					}
					finally
					{
						stmt.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean setPassword(String username, String oldPass, String newPass)
			throws FetchException
	{

		// Returns false in this class.
		return false;
	}

	public boolean exists(String username) throws FetchException
	{
		// Uses an exact, case-sensitive equals match against the cached vector and stores the
		// answer in existsUser.
		if (users.indexOf(username) != -1)
		{
			existsUser = true;
		}
		else
		{
			existsUser = false;
		}
		return existsUser;
	}

	public final String[] getUserNames() throws FetchException
	{
			String[] names = null;
			// Nothing in this class sets refreshed, so here every call runs refresh first and
			// ignores its result.
			if (refreshed)
			{
				names = (String[]) users.toArray(new String[0]);
			}
			else
			{
				this.refresh();
				names = (String[]) users.toArray(new String[0]);
			}
			return names;
	}

	public boolean refresh() throws FetchException
	{
		return false;
	}
}
