package mirerix.database;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import mirerix.Sync;

/**
 * <p>Extend this class to get concrete implementation of MireRix's ability to
 * handle Schemas. For example, the following generic class would need to be
 * extended: <p> <p><pre> class MSSQLSchema extends Schema { //do stuff }
 * </pre> <p> <p>This would be used to create a Schema in a database
 * object. The creation of the Schema would now invoke database specific code
 * via the execution of : <p> <p><pre> MSSQLSchema schema=new
 * MSSQLSchema(data); schema.create("someschemaname"); </pre>
 * <p>
 * <tt>data</tt> is an instance of <tt>AbstractDatabase</tt>
 */

public class Schema extends Sync
{

    protected AbstractDatabase database_ = null;

    protected String sql_ = null;

    protected Vector schemas_ = new Vector();

    protected boolean existSchema = false;

    protected boolean refreshed_ = false;

    protected String schema_ = null;

    public Schema()
    {
    }


    public Schema(AbstractDatabase database, String schema)
    {
        this.database_ = database;
        this.schema_ = schema;
    }


    public final void setDatabase(AbstractDatabase database)
    {
        this.database_ = database;
    }


    public final void setSchemaName(String schema)
    {
        this.schema_ = schema;
    }


    public boolean create(String schemaname)
        throws FetchException
    {
        boolean result;
        this.schema_ = schemaname;
        try
        {
            if (schema_ != null)
            {
                sql_ = "create schema " + this.schema_;
            }
            Statement stmt_ = database_.getAgent().getConnection().createStatement();
            try
            {
                stmt_.execute(sql_);
            }
            finally
            {
                stmt_.close();
            }
            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    public boolean drop(String schemaname) throws FetchException
    {
        boolean result_;
        this.schema_ = schemaname;
        try
        {
            if (this.schema_ != null)
            {
                sql_ = "DROP SCHEMA " + schemaname + " RESTRICT";
            }
            Statement stmt_ = database_.getAgent().getConnection().createStatement();
            try
            {
                stmt_.execute(sql_);
            }
            finally
            {
                stmt_.close();
            }
            result_ = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result_ = false;
        }
        return result_;
    }


    public boolean setPassword(String schemaname, String password)
    {
        return false;
    }


    /** Returns the schema names, refreshing them first if they were never loaded. */
    public String[] getSchemaNames() throws FetchException
    {
        String[] names_;
        if (this.refreshed_)
        {
            names_ = (String[]) schemas_.toArray(new String[0]);
        }
        else
        {
            this.refresh();
            names_ = (String[]) schemas_.toArray(new String[0]);
        }
        return names_;
    }


    public boolean exists(String schemaname) throws FetchException
    {
        this.refresh();
        if (schemas_.indexOf(schemaname) != -1)
        {
            this.existSchema = true;
        }
        else
        {
            this.existSchema =false;
        }
        return this.existSchema;
    }


    /** Reloads the schema names from INFORMATION_SCHEMA. */
    public boolean refresh() throws FetchException
    {
        try
        {
            schemas_.clear();
            Statement stmt_ = database_.getAgent().getConnection().createStatement();
            try
            {
                ResultSet rs_ = stmt_.executeQuery(
                "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA");
                String type_;
                while(rs_.next())
                {
                    type_ = rs_.getString("SCHEMA_NAME");
                    if (type_ != null && type_.length() != 0)
                    {
                        schemas_.add(new String(type_));
                    }
                }
                rs_.close();
            }
            finally
            {
                stmt_.close();
            }
            this.refreshed_ = true;
        }
        catch (Exception e)
        {
            throw new FetchException(e.getMessage());
        }
        return true;
    }

}
