/*
 * Manages one named view through the SYSIBM.SYSVIEWS catalog table. refresh loads all view names,
 * then for the current view loads its TEXT as the description and its READONLY flag as the can*
 * permissions. The name and description accessors run refresh until refreshed_ is set. create and
 * drop run DDL through the agent connection and the database.
 */
package mirerix.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import mirerix.Sync;

public class View extends Sync
{
	protected AbstractDatabase database_ = null;

	protected String sql_ = null;

	protected String view_ = null;

	protected String description_ = null;

	public boolean canDelete_ = false;

	public boolean canSelect_ = false;

	public boolean canUpdate_ = false;

	public boolean canInsert_ = false;

	protected boolean exists_ = false;

	protected Vector views = new Vector();

	protected boolean refreshed_ = false;

	public View()
	{

	}

	public View(AbstractDatabase database, String view)
	{
		database_ = database;
		view_ = view;
	}

	/**
	 * Refreshes at once, so a failing catalog query throws from here.
	 */
	public final void setDatabase(AbstractDatabase database)
			throws FetchException
	{
		database_ = database;
		this.refresh();
	}

	public final void setViewName(String view)
	{
		view_ = view;
	}

	public final String[] getViewNames() throws FetchException
	{
		String[] names = null;
		if (refreshed_)
		{
			names = (String[]) views.toArray(new String[0]);
		}
		else
		{
			refresh();
			names = (String[]) views.toArray(new String[0]);
		}
		return names;

	}

	/**
	 * Checks only the cached name list with an exact, case-sensitive match; no query is run.
	 */
	public boolean exists() throws FetchException
	{
		if (views.indexOf(view_) != -1)
		{
			exists_ = true;
		}
		else
		{
			exists_ = false;
		}
		return exists_;
	}

	/**
	 * A null name runs nothing and returns true. Errors are printed and return false. The SQL text
	 * is appended unchanged.
	 */
	public boolean create(String viewname, String sql) throws FetchException
	{
		view_ = viewname;
		Statement stmt = null;
		try
		{
			if (view_ != null)
			{
				stmt = database_.getAgent().getConnection()
						.createStatement();
				stmt.execute("CREATE VIEW " + view_ + " AS " + sql);
			}
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			close(stmt);
		}
		return false;
	}

	protected boolean reset()
	{
		description_ = null;

		canDelete_ = false;

		canSelect_ = false;

		canUpdate_ = false;

		canInsert_ = false;

		exists_ = false;
		return true;
	}

	public boolean drop(String viewname) throws FetchException
	{
		view_ = viewname;
		try
		{
			if (view_ != null)
			{

				sql_ = "DROP VIEW " + view_;
				// The result of execute is not checked; the state is reset whenever no exception
				// is thrown.
				database_.execute(sql_);
				reset();
				return true;
			} else
			{
				return false;
			}
		} catch (Exception e)
		{
			throw new FetchException(e.getMessage());
		}

	}

	public final String description() throws FetchException
	{
		if (refreshed_)
		{
			return description_;
		} else
		{
			this.refresh();
			return description_;
		}
	}

	/**
	 * Returns true whenever no exception occurs; the answer lives in the can* flags. "Y" in any
	 * case grants select only, any other value grants all four, and no row leaves the flags
	 * unchanged. Flags are not cleared first, so grants from an earlier call remain.
	 */
	public boolean isReadOnly(String view) throws FetchException
	{
		PreparedStatement pstmt = null;
		try
		{
			view_ = view;
			sql_ = "SELECT READONLY FROM SYSIBM.SYSVIEWS "
					+ " WHERE NAME = ?";

			pstmt = database_.getAgent().getConnection()
					.prepareStatement(sql_);
			pstmt.setString(1, view_);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next())
			{
				if (rs.getString("READONLY").equalsIgnoreCase("Y"))
				{
					canSelect_ = true;
				} else
				{
					canSelect_ = true;
					canDelete_ = true;
					canInsert_ = true;
					canUpdate_ = true;
				}
			}
			return true;
		} catch (Exception e)
		{
			throw new FetchException(e.getMessage());
		} finally
		{
			close(pstmt);
		}
	}

	public boolean refresh() throws FetchException
	{
		// Clearing first means a failed query leaves the list empty.
		views.clear();

		Statement stmt = null;
		try
		{
			/* Now Find the views on the system */

			stmt = database_.getAgent().getConnection().createStatement();
			ResultSet rs = stmt.executeQuery("SELECT NAME FROM SYSIBM.SYSVIEWS");
			while (rs.next())
			{
				String type = null;
				type = rs.getString("NAME");

				// Null or empty names are skipped.
				if (type != null && type.length() != 0)
				{
					views.add(new String(type));
				}
			}

		} catch (Exception e)
		{

			throw new FetchException(e.getMessage());

		} finally
		{
			close(stmt);
		}

		// The description is reloaded only when the current view is in the fresh list; otherwise
		// the earlier value stays.
		if (exists())
		{
			PreparedStatement pstmt = null;
			try
			{
				sql_ = "SELECT TEXT FROM SYSIBM.SYSVIEWS "
						+ " WHERE NAME = ?";
				pstmt = database_.getAgent().getConnection()
						.prepareStatement(sql_);
				pstmt.setString(1, view_);
				ResultSet rs = pstmt.executeQuery();
				if (rs.next())
				{
					description_ = rs.getString("TEXT");
				}
			} catch (Exception e)
			{
				throw new FetchException(e.getMessage());
			} finally
			{
				close(pstmt);
			}
		}
		// Runs even when the view is absent; with no matching row the flags stay as they were.
		isReadOnly(view_);

		// Set only after every step succeeds, so a failed refresh is retried on the next accessor
		// call.
		refreshed_ = true;
		return true;
	}

	/**
	 * Accepts null and ignores close failures.
	 */
	private static void close(Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			} catch (Exception e)
			{
			}
		}
	}
}
