package mirerix.database;

import mirerix.Buffer;
import mirerix.MirerixException;
import mirerix.Translator;
import mirerix.UnsupportedVendorException;
import mirerix.VendorClassFactory;
import mirerix.xml.XMLParser;

/**
 * This class acts as a factory to create a specific
 * vendor database objects.
 */
public final class Database
    {
    /**
     * The database object.
     */
    private AbstractDatabase database_ = null;
    /**
     * The product code.
     */
    private String product_ = "generic";

    /**
     * Creates a database factory.
     * @param productCode the product code.
     */
    public Database(String productCode) throws UnsupportedVendorException
        {
        // Only the code is stored here; it is not checked against known vendors until a factory
        // method looks up a vendor class.
        setProductCode(productCode);
        }
            
    /**
     * Get the database instance from an XML document stream.
     * 
     * @param xml xml stream.
     * @return a database object or null.
     */
    public final static AbstractDatabase getInstance(XMLParser xml) throws MirerixException
        {
        AbstractDatabase o;
        
        try
            {
            // The empty anonymous body lets the abstract class be created directly from the XML
            // stream, with no vendor-specific behaviour.
            o = new AbstractDatabase(xml)
                {
                };
            }
        catch (Exception e)
            {
            // Any failure while reading the stream is printed and not rethrown, so callers get
            // null and must test for it.
            e.printStackTrace();
            o = null;
            }

        return o;
        }
    
    /**
     * Creates a database objects of the same type.
     * The object type depends upon the vendor's database specified.
     *
     * @param database a database
     */
    public Database(AbstractDatabase database) throws MirerixException
        {
        // The product code comes from the given database, so every object this factory creates
        // matches that database's vendor.
        this(database.getProductCode());
        // Views, tables, schemas, users and the other objects below receive this database; with
        // the product-code constructor it stays null.
        database_ = database;
        }

    /**
     * Sets the product code.
     *
     * @param productCode the product name/product family name
     * @exception UnsupportedVendorException if the productCode is not
     * known.
     */
    protected void setProductCode(String productCode) throws UnsupportedVendorException
        {
        try
            {
            // Assigning a string cannot fail, so an unknown product code only surfaces when a
            // vendor class is looked up.
            product_ = productCode;
            }
        catch (Exception e)
            {
            e.printStackTrace();
            throw new UnsupportedVendorException(e.getMessage());
            }
        }

    /**
     * Creates a new database for the product by introspection.
     *
     * @return a new database
     * @exception UnsupportedVendorException
     */
    public AbstractDatabase newInstance() throws UnsupportedVendorException
        {
        AbstractDatabase database = null;
        try
            {
            // The default driver for the product is passed as the only constructor argument of the
            // vendor database class.
            String driver = VendorClassFactory.getDefaultDriver(product_);
            Class databaseClass = VendorClassFactory.getDatabaseClass(product_);
            database = (AbstractDatabase) VendorClassFactory.createObject(databaseClass, new Object[] {driver});
            }
        catch (Exception e)
            {
            // Any failure, including a failed cast, becomes UnsupportedVendorException carrying
            // only the original message.
            throw new UnsupportedVendorException(e.getMessage());
            }
            
        return database;
        }

    /**
     * Creates a database using a given driver name.
     *
     * @param driver the database driver
     * @return a database
     * @exception UnsupportedVendorException if the database could not be created
     */
    public AbstractDatabase newInstance(String driver) throws UnsupportedVendorException
        {
        try
            {
            Class dbclass = VendorClassFactory.getDatabaseClass(product_);

            // Only MirerixException is converted; a failed cast throws ClassCastException, which
            // reaches the caller unchanged.
            return (AbstractDatabase) VendorClassFactory.createObject(dbclass, new Object[] {driver});
            }
        catch (MirerixException e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage());
            }
        }

    /**
     * Creates a new inserter object.
     * An inserter populates a table with rows.
     *
     * @param table the table
     * @return an inserter
     * @exception UnsupportedVendorException if the inserter could not be created
     */
    public AbstractPopulator newInserter(Table table, Buffer buffer) throws UnsupportedVendorException
        {
        try
            {
            Class thisClass = VendorClassFactory.getInserterClass(product_);
            // The argument order, table then buffer, must match the vendor populator's
            // constructor.
            return (AbstractPopulator) VendorClassFactory.createObject(thisClass, new Object[] {table, buffer});
            }
        catch (MirerixException e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage());
            }
        }

    /**
     * Creates a new updater object for a given table.
     *
     * @param table the table
     * @return an updater, or null if the vendor has no updater class
     * @exception UnsupportedVendorException if there is a faulty introspection of the updater.
     */
    public AbstractPopulator newUpdater(Table table, Buffer buffer) throws UnsupportedVendorException
        {
        // A vendor without an updater class yields null instead of an exception, so callers must
        // test the result.
        Class thisClass = VendorClassFactory.getUpdaterClass(product_);
        if (thisClass == null)
            {
            return null;
            }

        AbstractPopulator populator;
        try
            {
            populator = (AbstractPopulator) VendorClassFactory.createObject(thisClass, new Object[] {table, buffer});
            }
        catch (MirerixException e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage());
            }

        return populator;
        }

    /**
     * Creates a new deleter that will remove rows of a table.
     *
     * @param table the table
     * @return a deleter
     * @exception UnsupportedVendorException if the deleter could not be created.
     */
    public AbstractPopulator newDeleter(Table table, Buffer buffer) throws UnsupportedVendorException
        {
        try
            {
            Class thisClass = VendorClassFactory.getDeleterClass(product_);
            // The classes are compared by simple name, so any deleter class named BufferedDeleter,
            // whatever its package, takes the buffered path instead of being created by
            // reflection.
            if (thisClass == null || thisClass.getSimpleName().equals(BufferedDeleter.class.getSimpleName()))
                {
                // Fall back to deleting the data through a buffer.
                return new BufferedDeleter(table, buffer);
                }
            else
                {
                // Any other vendor deleter is created by reflection with the table and the buffer.
                return (AbstractPopulator) VendorClassFactory.createObject(thisClass, new Object[] {table, buffer});
                }
            }
        catch (Exception e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage());
            }
        }


    /**
     * Creates a new view.
     * @param viewName the name of the view
     * @return a database view.
     */
    public View newView(String viewName) throws UnsupportedVendorException
        {
        // The lookup is outside the try, so whatever it throws reaches the caller unwrapped.
        Class thisClass = VendorClassFactory.getViewClass(product_);
        try
            {
            return (View) VendorClassFactory.createObject(thisClass, new Object[] {database_, viewName});
            }
        catch (MirerixException e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage());
            }
        }

    /**
     * Creates a new user.
     * @return a user
     * @exception UnsupportedVendorException if the vendor specified is
     * not supported.
     */    
    public User newUser() throws UnsupportedVendorException
        {
        User user;

        try
            {
            Class thisClass = VendorClassFactory.getUserClass(product_);
            // The vendor user class needs a no-argument constructor; the database is attached only
            // after creation.
            user = (User) thisClass.newInstance();
            // The database is null when this factory was built from a product code.
            user.setDatabase(database_);
            }
        catch (Exception e)
            {
            throw new UnsupportedVendorException(e.getMessage());
            }
        
        return user;
        }

    /**
     * New trigger object
     * @param table the table for which the trigger will fire
     * @return a trigger object.
     */
    public Trigger newTrigger(Table table) throws MirerixException
        {
        Trigger trigger;
        
        try
            {
            Class thisClass = VendorClassFactory.getTriggerClass(product_);
            // The vendor trigger class needs a no-argument constructor; failures are raised as
            // MirerixException, not UnsupportedVendorException.
            trigger = (Trigger) thisClass.newInstance();
            trigger.setTable(table);
            }
        catch (Exception e)
            {
            throw new MirerixException(e.getMessage());
            }
        
        return trigger;
        }
        
    /**
     * Creates and initializes a new table.
     *
     * @return a table
     */
    public Table newTable() throws UnsupportedVendorException
        {
        Class thisClass = VendorClassFactory.getTableClass(product_);
        try
            {
            // The table is bound to this factory's database, or to null when built from a product
            // code.
            return (Table) VendorClassFactory.createObject(thisClass, new Object[] {database_});
            }
        catch (MirerixException e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage()); 
            }
        }

    /**
     * Gets a class of system tables for this database.
     * This class contains metadata functions for retrieving system tables only.
     *
     * @return a system table metadata object class.
     */
    public AbstractSystemTables newSystemTables() throws UnsupportedVendorException
        {
        Class thisClass = VendorClassFactory.getSystemTablesClass(product_);
        try
            {
            return (AbstractSystemTables) VendorClassFactory.createObject(thisClass, new Object[] {database_});
            }
        catch (MirerixException e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage()); 
            }
        }

    /**
     * Get a schema object.
     * @return a schema
     */
    public Schema newSchema() throws UnsupportedVendorException
        {
        Class thisClass = VendorClassFactory.getSchemaClass(product_);
        try
            {
            return (Schema) VendorClassFactory.createObject(thisClass, new Object[] {database_});
            }
        catch (MirerixException e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage());
            }
        }
    

    /**
     * Gets a procedure.
     * @return a procedure
     */
    public Procedure newProcedure() throws UnsupportedVendorException
        {
        Class thisClass = VendorClassFactory.getProcedureClass(product_);
        try
            {
            return (Procedure) VendorClassFactory.createObject(thisClass, new Object[] {database_});
            }
        catch (MirerixException e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage());
            }
        }

    /**
     * Gets a privilege. 
     * @return a privilege object.
     */
    public Privilege newPrivilege() throws UnsupportedVendorException
        {
        Class thisClass = VendorClassFactory.getPrivilegeClass(product_);
        try
            {
            return (Privilege) VendorClassFactory.createObject(thisClass, new Object[] {database_});
            }
        catch (MirerixException e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage());
            }
        }


    /**
     * Gets the default text translator.
     *
     * @return a text translator
     */    
    public Translator newTranslator() throws UnsupportedVendorException
        {
        Class thisClass = VendorClassFactory.getDefaultTranslator(product_);
        try
            {
            return (Translator) VendorClassFactory.createObject(thisClass, new Object[] {database_});
            }
        catch (MirerixException e)
            {
            throw new UnsupportedVendorException(e.getLocalizedMessage());
            }
        }
        
    /**
     * Gets the default driver for this product.
     *
     * @return the name of the driver
     */        
    public String defaultDriver() throws UnsupportedVendorException
        {
        // The driver is looked up again on each call from the stored product code.
        return VendorClassFactory.getDefaultDriver(product_);
        }


    /**
     * Gets the product specified at database construction time.
     * @return a string indicating the product name
     */
    public String getProduct() throws UnsupportedVendorException
        {
        return product_;
        }


    }
