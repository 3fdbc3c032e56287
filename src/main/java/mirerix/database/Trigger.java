/*
 * Creates and drops a database trigger on one table through JDBC statements, and records which
 * event (insert, update or delete) it fires on. createTrigger takes SQL from the overridable
 * getSql hook and falls back to a generic CREATE TRIGGER ... FOR EACH ROW statement. The event
 * flags, description and created state are set only after the statement succeeds, and reset clears
 * them after a drop.
 */
package mirerix.database;

import java.sql.Statement;

import mirerix.MirerixException;
import mirerix.Sync;

public class Trigger extends Sync
{
	public final static String[] events_ = { "INSERT", "UPDATE", "DELETE" };

	protected boolean created_ = false;

	protected String description_ = null;

	protected String name_ = null;

	protected boolean insert_ = false;

	protected boolean update_ = false;

	protected boolean delete_ = false;

	protected AbstractDatabase database_ = null;

	protected Table table_ = null;

	protected String sql_ = null;

	public Trigger()
	{ }

	public Trigger(Table table)
	{
		table_ = table;
		database_ = table.getDatabase();

	}

	/**
	 * Upper-cases the event and checks substrings in the order INSERT, DELETE, UPDATE, consulting
	 * only the first match. For example, "before insert" reads insert_.
	 */
	public boolean isEventSupported(String event)
	{
		return (event.toUpperCase().indexOf("INSERT") >= 0 ? insert_
				: (event.toUpperCase().indexOf("DELETE") >= 0 ? delete_
						: (event.toUpperCase().indexOf("UPDATE") >= 0 ? update_
								: false)));

	}

	/**
	 * Sets at most one flag, in the same order; flags from earlier calls stay set until reset.
	 */
	protected void setEventType(String eventType)
	{
		if (eventType.toUpperCase().indexOf("INSERT") >= 0)
			insert_ = true;
		else if (eventType.toUpperCase().indexOf("DELETE") >= 0)
			delete_ = true;
		else if (eventType.toUpperCase().indexOf("UPDATE") >= 0) update_ = true;
	}

	public String getTriggerName()
	{
		return name_;
	}

	private void check(String eventType) throws FetchException
	{
		if (!isEventSupported(eventType))
		{
			throw new FetchException("The event type: " + eventType
					+ " is not supported.");
		}
		if (table_.isView())
		{
			throw new FetchException("Triggers are not allowed on views: "
					+ table_.getTableName());
		}
	}

	/**
	 * Returns the current sql_. createTrigger nulls sql_ just before the call, so this version
	 * yields null and the generic statement is used.
	 */
	protected String getSql(String eventType, boolean before, String operation)
	{
		return sql_;
	}

	public boolean createTrigger(String triggerName, String eventType,
			boolean before, String operation) throws FetchException
	{
		sql_ = null;
		name_ = triggerName;
		String upper = eventType.toUpperCase();
		sql_ = getSql(upper, before, operation);
		if (sql_ == null)
		{
			// For example, name "trg", after, event "insert", table T and operation "x" give
			// "CREATE TRIGGER trg  AFTER INSERT ON T FOR EACH ROW BEGIN x; END ;".
			sql_ = "CREATE TRIGGER " + name_ + " " + (before ? " BEFORE " : " AFTER ") + upper
					+ " ON " + table_.getTableName() + " FOR EACH ROW BEGIN "
					+ operation + "; END " + ";";
		}

		// The view check comes before any statement is run.
		if (table_.isView())
		{
			throw new FetchException("Triggers are not allowed on views: "
					+ table_.getTableName());
		}

		try
		{
			Statement stmt = table_.getDatabase().getAgent().getConnection()
					.createStatement();
			try
			{
				stmt.execute(sql_);
			} finally
			{
				stmt.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// On failure the table's status is appended here and the event flags stay unchanged.
			getStatus().append(table_.getStatus());
			return false;
		}

		// check runs after the statement has already executed. An event naming none of the three
		// keywords sets no flag, so it throws here.
		this.setEventType(upper);
		check(upper);

		description_ = operation;
		created_ = true;
		return true;
	}

	public void setTable(Table table)
	{
		table_ = table;
		database_ = table_.getDatabase();
	}

	/**
	 * Qualifies the name with the default schema when one is set. For example, schema "S" and
	 * trigger "trg" give "DROP TRIGGER S.trg".
	 */
	public boolean dropTrigger() throws MirerixException
	{
		String schema = database_.getDefaultSchema();
		if (schema != null && schema.length() != 0)
			schema = schema + "." + getTriggerName();
		else
			schema = getTriggerName();

		String sql = "DROP TRIGGER " + schema;
		boolean ret = database_.execute(sql);
		if (!ret)
		{
			error("Failed to drop trigger.");
			return false;
		}
		else
		{
			reset();
			return true;
		}
	}

	/**
	 * Same naming rule, but runs the statement on the agent connection; failures are reported
	 * through error and return false.
	 */
	public boolean dropTrigger(String triggerName)
	{
		String schema = database_.getDefaultSchema();
		if (schema != null && schema.length() != 0)
			schema = schema + "." + triggerName;
		else
			schema = triggerName;

		String sql = "DROP TRIGGER " + schema;
		try
		{
			Statement stmt = database_.getAgent().getConnection()
					.createStatement();
			try
			{
				stmt.execute(sql);
			} finally
			{
				stmt.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			error("Failed to drop trigger.");
			return false;
		}
		reset();
		return true;
	}

	public void reset()
	{
		created_ = false;
		description_ = null;
		insert_ = false;
		update_ = false;
		delete_ = false;
	}

	public boolean exists(String eventType)
	{
		return isEventSupported(eventType);
	}

	/**
	 * Returns false in this class.
	 */
	public boolean refresh(String triggerName)
	{
		return false;
	}

	public boolean exists()
	{
		return created_;
	}

	/**
	 * Returns null in this class.
	 */
	public String[] getTriggerNames() throws FetchException
	{
		return null;
	}

	public String getTriggerDescription()
	{
		return description_;
	}
}
