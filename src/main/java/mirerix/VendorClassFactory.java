package mirerix;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

import mirerix.database.BufferedDeleter;
import mirerix.database.TypeTranslator;
import mirerix.delta.SupportedDelta;
import mirerix.util.ThisClass;

/**
 * Locates vendor specific classes. This class is used to find the class that
 * supports a certain vendor specific functionality. For example, given a database
 * product, the class locates the Table class specific to that database product.
 * 
 * <BR/><BR/><B>Basic algorithm: </B><BR/>
 * <OL>
 * <LI> It first looks up the vendor properties file for a key of the form
 *      <I>product.suffix.class</I> (suffix in lowercase). If found, that class is used.
 * <LI> Otherwise it takes the package of this class, appends the sub package
 *      (e.g. &quot;database&quot;) and the lowercase product name to form the vendor
 *      subpackage, and appends the capitalized product name followed by the suffix
 *      as class name, e.g. <I>mirerix.database.oracle.OracleTable</I>.
 * <LI> If the class cannot be loaded, an {@link UnsupportedVendorException} is thrown.
 * </OL>
 */
public class VendorClassFactory
{
    /*------------------------------------------------------------------------------
     * Public Constants                                                             
     *------------------------------------------------------------------------------*/
	
    /**
     * Root key and package name of the database classes.
     */
    public static final String DATABASE = "database";
    
    /**
     * Root key and package name of data integrity and replication classes. 
     */
    public static final String DELTA = "delta";
    
    /**
     * Default resource filename that points to all vendor revelant settings of the system.
     */
    public static final String DEFAULT_VENDOR_DATABASE = "Vendor.properties";
    
    /*------------------------------------------------------------------------------
     * Private Variables                                                            
     *------------------------------------------------------------------------------*/

	
	/**
	 * Stores the properties file instance that contains class path information for
	 * all supported database engine.
	 */
	private static Properties factory_ = null;
	
	/*------------------------------------------------------------------------------
     * Private Methods                                                             
     *------------------------------------------------------------------------------*/
	
	// ----------------------------------------
    // Load the vendor factory.
    private static void loadFactory()
    {
    	if (factory_==null) {
	        try {
	            InputStream stream = 
	            		Class.forName((new ThisClass()).getClassName())
	            		  .getResourceAsStream(DEFAULT_VENDOR_DATABASE);
	            factory_ = new Properties();
	            factory_.load(stream);
	            stream.close();
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
    	}
    }
    // ----------------------------------------
    // Reload the factory.
    public static void reloadFactory()
    {
    	factory_ = null;
    	loadFactory();
    }
    // ----------------------------------------
    // Set alternative vendor file. Currently does nothing.
    public static void setVendorFile(String vendorFile)
    {
    }
    // ----------------------------------------
    // Get the base package of this code.
	private static String getBasePackage()
	{
		String basePackage = null;
		
		try {
	        ThisClass cls = new ThisClass();
	        Class<?> obj = Class.forName(cls.getClassName());
	        basePackage = obj.getPackage().getName();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return basePackage;
	}  
    // ----------------------------------------
    // Build the class name.  
	private static String getClassName(String product, String subpack, String suffix)
	{
		// Get the base package of this class and add the sub package
		// and the vendor package to it.
		String p = product.toLowerCase();
		StringBuffer P = new StringBuffer(p);
		P.setCharAt(0, Character.toUpperCase(p.charAt(0)));

        String className = getBasePackage();
        className += "." + subpack;
        className += "." + p;
		className += "." + P + suffix;
		
		return className;
	}  
    // ----------------------------------------
    // Returns the named class of a vendor specific package.
    private static Class getVendorClass(String product, String subpack, String suffix)
    throws UnsupportedVendorException
    {
        loadFactory();
        Class classInstance;

        // Does the vendor file contain the class name we are looking for?
        String type = suffix.toLowerCase();  
        String className = 
            factory_.getProperty(product + "." + type + ".class");

        if (className==null)        // No class was described in the vendor file.
        	className = getClassName(product, subpack, suffix);
        
        try {
            classInstance = Class.forName(className);
        }
        catch (Exception e) {
            throw new UnsupportedVendorException(
                    "[VENDOR." + suffix.toUpperCase() + "] The vendor product '" 
                    + product + "' does not provide a " 
                    + suffix.toUpperCase() + " class.");
        }
        return classInstance;
    }
	
    // ----------------------------------------
    // Get the driver files for a vendor.
    public static String[] getDriverFiles(String product)
    throws UnsupportedVendorException
    {
        loadFactory();

        // Does the properties file contain the driver files we are looking for?
        String driverfile = 
            factory_.getProperty(product + ".files");
        
        if (driverfile==null) {
        	throw new UnsupportedVendorException(
			        "[VENDOR.DRIVER] " +
			        "Could not find a suitable JDBC driver file for the vendor product.");
        }
        
        return driverfile.split(",");
    }
    
    /*------------------------------------------------------------------------------
     * Public Methods                                                             
     *------------------------------------------------------------------------------*/
    
    /**
     * Get the delta class for this engine.
     * @param productCode Vendor product code.
     * @param engine A short name for a delta engine, see {@link SupportedDelta}
     * class.
     * @return Class to instantiate.
     */
    public static Class getDeltaClass(String productCode, String engine) 
    throws UnsupportedVendorException
    {
        // Convert the name to the canonical form that Java class names use.
        // e.g. mail -> MailDelta, WeatherSummary -> WeatherSummaryDelta
        String name = engine.substring(0, 1).toUpperCase() + engine.substring(1);
        
        // For the checksum engine, just use "Delta" as class suffix.
        String deltaName =
                (name.equalsIgnoreCase(SupportedDelta.ENGINE_CHECKSUM)) ? "" : name;
        
        return getVendorClass(productCode, DELTA, deltaName + "Delta");
    }
    // ---------------------------------------
    // Get the change capture / undo class for this engine.
    public static Class getChangeCaptureClass(String productCode, String engine) 
    throws UnsupportedVendorException
    {
        // Convert the name to the canonical form that Java class names use.
        // e.g. mail -> Mail, weatherSummary -> WeatherSummary.
        String name = engine.substring(0, 1).toUpperCase() + engine.substring(1);
        return getVendorClass(productCode, DELTA, name);
    }
    // ----------------------------------------
    // Return the Table class for this vendor.
    public static Class getTableClass(String productCode)
    throws UnsupportedVendorException
    {
        return getVendorClass(productCode, DATABASE, "Table");
    }
    // ----------------------------------------
    // Return the Database class for this vendor.
    public static Class getDatabaseClass(String productCode)
    throws UnsupportedVendorException
    {
        return getVendorClass(productCode, DATABASE, "Database");
    }
    // ----------------------------------------
    // Return the system Tables class for this vendor.
    public static Class getSystemTablesClass(String productCode)
    throws UnsupportedVendorException
    {
        return getVendorClass(productCode, DATABASE, "SystemTables");
    }
    // ----------------------------------------
    // Returs the trigger class for this vendor. Returns null if triggers
    // aren't supported on this vendor.
    public static Class getTriggerClass(String productCode)
    throws UnsupportedVendorException
    {
    	if (productCode.equalsIgnoreCase("access") ||
    			productCode.equalsIgnoreCase("frontbase")) {	// Do not support triggers.
    		return null;
    	}
    	else
    		return getVendorClass(productCode, DATABASE, "Trigger");
    }
    // ----------------------------------------
    // Returs the procedure class for this vendor. Returns null if procedures
    // aren't supported on this vendor.
    public static Class getProcedureClass(String productCode)
    throws UnsupportedVendorException
    {
        Class vendorClass = null;
        try {
            vendorClass=getVendorClass(productCode, DATABASE, "Procedure");
        }
        catch (Exception e) {
            // Do nothing. Procedure is not supported. return null.
        }
    	return vendorClass;
    }
    // ----------------------------------------
    // Returns the priv class for this vendor.
    public static Class getPrivilegeClass(String productCode)
    throws UnsupportedVendorException
    {
    	return getVendorClass(productCode, DATABASE, "Privilege");
    }
    // ----------------------------------------
    // Returns the inserter class for this vendor.
    public static Class getInserterClass(String productCode)
    throws UnsupportedVendorException
    {
    	return getVendorClass(productCode, DATABASE, "Inserter");
    }
    // ----------------------------------------
    // Returns the alter class for this vendor.
    public static Class getAlterClass(String productCode)
    throws UnsupportedVendorException
    {
    	return getVendorClass(productCode, DATABASE, "Alter");
    }
    // ----------------------------------------
    // Returns the user class for this vendor.
    public static Class getUserClass(String productCode)
    throws UnsupportedVendorException
    {
    	return getVendorClass(productCode, DATABASE, "User");
    }
    // ----------------------------------------
    // Returns the view class for this vendor.
    public static Class getViewClass(String productCode)
    throws UnsupportedVendorException
    {
    	return getVendorClass(productCode, DATABASE, "View");
    }
    // ----------------------------------------
    // Returns the schema class for this vendor.
    public static Class getSchemaClass(String productCode)
    throws UnsupportedVendorException
    {
    	return getVendorClass(productCode, DATABASE, "Schema");
    }
    // ----------------------------------------
    // Returns the updater class for this vendor, or null if there is none.
    public static Class getUpdaterClass(String productCode)
    {
        Class vendorClass = null;
        try {
            vendorClass=getVendorClass(productCode, DATABASE, "Updater");
        }
        catch (Exception e) {
            // Do nothing. Support for this class is not required.
        }
        return vendorClass;
    }
    // ----------------------------------------
    // Returns the deleter class for this vendor.
    public static Class getDeleterClass(String productCode)
    {
        Class vendorClass = null;
        try {
            vendorClass=getVendorClass(productCode, DATABASE, "Deleter");
        }
        catch (Exception e) {
            // No custom deleter class. Just use the default buffered deleter.
            vendorClass = BufferedDeleter.class;
        }
        return vendorClass;
    }
    // ----------------------------------------
    // Get the default translator class for each vendor. We don't look up the
    // vendor factory for translators.
    public static Class getDefaultTranslator(String productCode)
    throws UnsupportedVendorException
    {
    	try {
    	    if (productCode.equalsIgnoreCase("sqlanywhere"))
    		     return Class.forName("mirerix.database.sqlanywhere.SqlanywhereTranslator");
    	    else if (productCode.equalsIgnoreCase("oracle")) 
   		         return Class.forName("mirerix.database.oracle.OracleTranslator");
    	    else if (productCode.equalsIgnoreCase("pointbase")) 
   		         return Class.forName("mirerix.database.pointbase.PointbaseTranslator");
            else if (productCode.equalsIgnoreCase("frontbase")) 
              return Class.forName("mirerix.database.frontbase.FrontbaseTranslator");
            else if (productCode.equalsIgnoreCase("interbase")) 
              return Class.forName("mirerix.database.interbase.InterbaseTranslator");
            else if (productCode.equalsIgnoreCase("mssql")) 
              return Class.forName("mirerix.database.mssql.MssqlTranslator");
    	    else
    	    	 return TypeTranslator.class;
    	}
    	catch (ClassNotFoundException e) {
    		throw new UnsupportedVendorException(e.getLocalizedMessage());
    	}
    }
    // -----------------------------------------
    // Returns the default vendor driver class for this product. 
    public static String getDefaultDriver(String productCode)
    throws UnsupportedVendorException
    {
        loadFactory();
        
    	// Do we have a driver class for this vendor?
        String driver = factory_.getProperty(productCode + ".driver");
        if (driver==null) {
        	throw new UnsupportedVendorException(
			        "[VENDOR.DRIVER] Could not find a suitable JDBC driver for the vendor product.");
        }
        return driver.split(",")[0];
    }
    // -----------------------------------------
    // Returns the alternate vendor driver class for this product. 
    public static String[] getAlternateDrivers(String productCode)
    throws UnsupportedVendorException
    {
        loadFactory();
        
    	// Do we have a driver class for this vendor?
        String driver = factory_.getProperty(productCode + ".driver");
        if (driver==null) {
        	throw new UnsupportedVendorException(
			        "[VENDOR.DRIVER] Could not find a suitable JDBC driver for the vendor product.");
        }
        
        String[] drivers = driver.split(",");
        String[] result;
        
        if (drivers.length>1) {
        	result = new String[drivers.length-1];
        	for (int i=0; i < result.length; i++) {
        		result[i]=drivers[i+1];
        	}
        }
        else
        	result = new String[0];
        		
        return result;
    }
    // -----------------------------------------
    // Creates an object of a give class type, using the constructor that
    // matches the classes of the given arguments.
    public static Object createObject(Class theClass, Object[] constructorArgs)
    throws MirerixException
    {
        try {
            // Get the creation constructor type.
            Class[] paramTypes = new Class[constructorArgs.length];
            for (int i=0; i < paramTypes.length; i ++) {
                if (constructorArgs[i]==null)    // No type can be taken from a null argument.
                    paramTypes[i] = null;
                else    // Add to constructor parameter list.
                    paramTypes[i] = constructorArgs[i].getClass();
            }
            // A null argument matches any parameter that is not primitive; the others match exactly.
            Constructor constructor = null;
            for (Constructor c : theClass.getConstructors()) {
                Class[] types = c.getParameterTypes();
                boolean match = types.length == paramTypes.length;
                for (int i = 0; match && i < types.length; i++)
                    match = paramTypes[i] == null ? !types[i].isPrimitive() : types[i] == paramTypes[i];
                if (match && constructor == null)
                    constructor = c;
            }
            // When none fits, getConstructor throws its usual NoSuchMethodException.
            if (constructor == null)
                constructor = theClass.getConstructor(paramTypes);
            // Create object using the constructor parameters.
            return constructor.newInstance(constructorArgs);
        }
        catch (Exception e) {
        	Throwable cause = e.getCause();
        	throw new MirerixException(e.getLocalizedMessage() + " [Caused By] "
        			+ (cause != null ? cause.getLocalizedMessage() : null));
        }
    }
	// -----------------------------------------
	// Returns the list of supported vendor products.
	public static String[] supportedProduct()
	{
        loadFactory();
		return factory_.getProperty("database.supported").split(",");
	}
}
