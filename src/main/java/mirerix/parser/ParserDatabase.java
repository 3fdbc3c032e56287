/*
 * Stores each table as a file in one directory and answers SQL against them through a shared
 * SqlParser that holds one in-memory table per file. A properties file named after the product
 * code maps each table file name (with extension) to its grammar. connect() reads that file, drops
 * entries whose files are gone, merges resource entries from the connection string, and writes it
 * back. executeQuery() runs statements on the SqlParser and, with auto-commit, writes modified
 * tables back to their files and keeps the properties file in step with CREATE, DROP and
 * "grammer=" queries. Table objects are built lazily by getTables() and cached in tables_ until
 * close() or rollback() clears them.
 */
package mirerix.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import mirerix.Connect;
import mirerix.Debug;
import mirerix.MirerixException;
import mirerix.database.AbstractDatabase;
import mirerix.database.DatabaseUtility;
import mirerix.database.Table;
import mirerix.database.Tables;
import mirerix.file.FileSystem;
import mirerix.parser.grammer.Grammer;
import mirerix.parser.sql.SqlParser;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 * ParserDatabase.java: 
 * A database whose tables are files read by the attached parsers. The
 * tables are queried through an SQL parser.
 * <p>
 * The grammer of each table is kept in a properties file stored in the
 * database directory. The key of each property is the table name with
 * its extension.
 * <p>
 * A query starting with "grammer=" followed by "tablename:grammer" creates
 * a table from the supplied grammer.
 */
public abstract class ParserDatabase extends AbstractDatabase 
{
    public static final String DEFAULT_EXTENSION="csv";
    private static String defaultExtension_ = DEFAULT_EXTENSION; 
    /**
     * Copied into the inherited version_ array each time version() is called.
     */
    protected int VERSION_[] = {1,0};
    
    /**
     * Set by connect() and cleared by close(); getPath, getTablePath, getGrammer and getResources
     * return null while it is false.
     */
    private boolean connected_ = false;
    /**
     * Written by executeQuery() and read back by execute() to decide whether to throw.
     */
    private boolean success_ = false;
    /**
     * Extensions in the order given to the constructor; the first one names the file of a table
     * made by CREATE TABLE.
     */
    private String[] extensions_ = null;
    private String path_ = null;
    /**
     * Maps a table file name such as "emp.csv" to its grammar text; it mirrors the properties file
     * under path_.
     */
    private Properties properties_ = new Properties();
    private SqlParser sqldb_ = new SqlParser();
    private String propertiesFile_ = null;
    /**
     * Set by executeQuery() when an auto-committed statement changed data or schema; execute()
     * uses it to choose its return value.
     */
    private boolean updatequery_ = false;
        
    /**
     * Creates new instance of parser database.
     */
    public ParserDatabase() throws MirerixException
    {
        try
        {
            // Any failure of init(), such as a null product code, is rethrown as MirerixException
            // carrying only its message.
            init();
        }catch(Exception e)
        {
            throw new MirerixException(e.getMessage());
        }
    }
    
    /**
     * The argument is a comma-separated list of "extension:class" pairs, e.g.
     * "csv:a.b.CsvParser,txt:a.b.TxtParser". Each class is attached for its extension, and the
     * extensions are kept in the order given. Any failure, including an unknown class, is rethrown
     * as MirerixException with only the message.
     */
    public ParserDatabase(String parsers) throws MirerixException
    {
        try
        {
            // An entry without exactly one colon stops construction with PARSER.INVALID. Parsers
            // attached before that entry stay attached, because attachParser is called entry by
            // entry.
            String[] tt = parsers.split(",");
            Vector<String> ve = new Vector<String>();
            if ( tt.length == 0 )
                throw new ParserException(
                        "[PARSER.NONE] There must be atleast one parser attached "+
                        "with extension. But no extension and Parser class was supplied.");
            
            for (int l=0; l < tt.length; l++ )
            {
                String tx = tt[l];
                String[] pp = tx.split(":");
                if ( pp.length != 2 )
                    throw new MirerixException("[PARSER.INVALID] Invalid parser specification: '"+tx+"'");
                
                ve.add(pp[0]);
                Parser.attachParser(pp[0], Class.forName(pp[1]));
            }
            
            // init() runs only after every parser has been attached, so a bad entry leaves
            // extensions_ unset.
            extensions_ = ve.toArray(new String[0]);
            init();
        }catch(Exception e)
        {
             throw new MirerixException(e.getMessage());
        }
    }
    
    /**
     * Each constructor calls this. It checks that the subclass supplies a product code and a
     * product name, then links the SQL parser back to this database so queries can reach its
     * tables.
     */
    protected void init() throws ParserException
    {
        if ( getProductCode() == null )
            throw new ParserException(
                    "[PRODUCT.CODE] Product code cannot be null. This is an implementation failure.");
        if ( product() == null )
            throw new ParserException(
                    "[PRODUCT.NAME] Product name cannot be null. This is an implementation failure.");
        sqldb_.setDatabase(this);
    }
    public ParserDatabase(XMLParser xml) throws XMLParserException
    {
        super(xml);
        try
        {
            init();
        }catch(Exception e)
        {
             throw new XMLParserException(e.getMessage());
        }
    }
    /**
     * Connect to the parser database.
     */
    public boolean connect(Connect conn)  throws MirerixException
    {
        boolean result = false;
        // Returns false without touching any state when the directory does not exist or the
        // properties step fails.
        if ( FileSystem.dirExists(conn.Path) && (conn != null) )
        {
            // connected_ and connector_ must be set before getDatabaseProperties runs, because
            // getResources and getTablePath, which it calls, return null while the database is not
            // connected.
            connected_ = true;
            connector_ = conn;
            jdbcUrl_ = "mirerix:parser";
            // The grammar file is "<productCode>.properties" inside the connection directory;
            // getPropertiesPath joins it to path_.
            propertiesFile_ = getProductCode() + ".properties";
            String dbname = conn.Resource;
            if ( getDatabaseProperties(conn,dbname) )
            {
                if ( ( conn.Grammar != null ) && (conn.Grammar.trim().length() > 0) )
                    if ((conn.Resource != null) && (conn.Resource.trim().length() > 0) ) 
                    {
                        // Turns the two-character sequences backslash-n and backslash-r in the
                        // supplied grammar into real line breaks, so a grammar can be passed on
                        // one line.
                        conn.Grammar = conn.Grammar.replaceAll("\\\\n","\n");
                        conn.Grammar = conn.Grammar.replaceAll("\\\\r","\r");
                        // The grammar is stored under the whole Resource string and only in
                        // memory, because the properties file has already been written by
                        // getDatabaseProperties.
                        properties_.setProperty(conn.Resource, conn.Grammar);
                    }
                
                getTypeInfo();
                // dbname_ was set from the resource prefix inside getDatabaseProperties, so this
                // must come after that call.
                sqldb_.setDatabaseName(dbname_);
                result = true;
            }
        }
        return result;
    }
    
    public SqlParser getSqlParser()
    {
        return sqldb_;
    }
    
    /**
     * The memory table is registered with the SQL parser, and an existing entry of the same name
     * in tables_ is replaced. Any exception is reported as a warning and turns into false.
     */
    public boolean addReplaceTable(ParserTable pt)
    {
        try
        {
            sqldb_.putTable(pt.getResultSet().getMemoryTable());
            if ( tables_ != null )
                tables_.addReplace(pt);
            else
            {
                tables_ = new Tables(this);
                tables_.add(pt);
            }
            return true;
        }catch(Exception e)
        {
            warning(e.getLocalizedMessage());
            return false;
        }
    }
    
    /**
     * Unlike addReplaceTable, this returns false when tables_ already has the name. The memory
     * table has still been handed to the SQL parser at that point, since putTable runs first.
     */
    public boolean addTable(ParserTable pt)
    {
        boolean result = false;
        try
        {
            sqldb_.putTable(pt.getResultSet().getMemoryTable());
            if ( tables_ != null )
            {
                if ( tables_.contains(pt.getTableName()) )
                    return result;
                tables_.add(pt);
            }
            else
            {
                tables_ = new Tables(this);
                tables_.add(pt);
            }
            result = true;
        }catch(Exception e)
        {
            warning(e.getLocalizedMessage());
        }
        return result;
    }
    
    /**
     * Builds a Table for every grammar key through newTable and returns the names those tables
     * report, in Hashtable enumeration order.
     */
    public String[] getTableNames(boolean forced)
    {
        Vector v = new Vector();
        Enumeration e = properties_.keys();
        while ( e.hasMoreElements() )
        {
            String tableName = (String)e.nextElement();
            Table tt = newTable(tableName);
            v.add(tt.getTableName());
        }
        
        return (String[])v.toArray(new String[0]);
    }
    
    /**
     * Compares only the part before the first dot, ignoring case, so "emp", "EMP.csv" and
     * "emp.txt" all match a key "Emp.csv". The first match in enumeration order wins.
     */
    public String getGrammer(String name)
    {
        if (isConnected()) 
        {
            Enumeration e = properties_.keys();
            while ( e.hasMoreElements() )
            {
                String ss = (String)e.nextElement();
                String[] nn = name.split("\\.");
                String[] ll = ss.split("\\.");
                if ( nn[0].equalsIgnoreCase(ll[0]) )
                    return properties_.getProperty(ss);
            }
        }
        return null;
    }
    
    /**
     * Loads the properties file, prunes it, merges the connection resources into it and saves it.
     * It returns false on an I/O failure.
     */
    private boolean getDatabaseProperties(Connect c, String dbname)
    {
        
        path_= c.Path;
        username_ = c.Username;
        // A resource such as "sales:emp.csv::g" gives the database name "sales". A resource
        // without a colon gives "<productCode>db".
        String temp[] = dbname.split(":");
        if ( temp.length > 1)
            dbname_ = temp[0];
        else
            dbname_ = getProductCode() + "db";
        String dbprop = getPropertiesPath();
        try
        {
            // The existing properties are cleared only once the file has opened, so a missing file
            // keeps what is already in memory.
            FileInputStream istream = new FileInputStream(dbprop);
            properties_.clear();
            properties_.load(istream);
            istream.close();
        }catch(FileNotFoundException e)
        {
            // When there is no properties file, the current properties are written to a new one
            // and the method returns at once. The pruning, the resource merge and the
            // defaultSchema_ reset below are then skipped.
            try
            {
                // CREATE EMPTY PROPERTY FILE
                FileOutputStream ostream = new FileOutputStream(dbprop);
                properties_.store(ostream,getProductCode()+" database :"+dbname_);
                ostream.close();
                return true;
            }catch(Exception exp)
            {
                exp.printStackTrace();
                warning(exp.getLocalizedMessage());
                return false;
            }
        }catch(IOException ioe)
        {
            // Other read errors return false; the stack trace is printed only in debug mode.
            if ( Debug.isDebug() )
                ioe.printStackTrace();
            return false;
        }
        String[] extensions = getExtensions();
        for (int l=0; l < extensions.length; l++)
        {
            String[] files = FileSystem.fileList(path_);
            files = FileSystem.filterList(files,"."+extensions[l]);
            for (int k=0; k < files.length; k++)
            {
                String name = FileSystem.getFilename(files[k]);
                String prop = properties_.getProperty(name);
                if ( ( prop != null ) && (prop.equals("")) )
                {
                }
            }
        }
        
        // DELETE NON-EXISTENT TABLE: Remove tables whose path doesn't exist
        Enumeration e = properties_.keys();
        // Removes every key whose base name no longer resolves to an existing file in the
        // directory.
        while ( e.hasMoreElements() )
        {
            String tableName = (String)e.nextElement();
            String path = getTablePath(tableName);
            if ( path == null )
                properties_.remove(tableName);
            else if ( !FileSystem.fileExists(path) )
                properties_.remove(tableName);
        }
        // Resource entries are added after pruning, so a grammar given in the connection string is
        // kept even before its file exists.
        Properties res = getResources();
        if ( res != null )
        {
            e = res.keys();
            while ( e.hasMoreElements() )
            {
                String key = (String)e.nextElement();
                String value = (String)res.get(key);
                properties_.setProperty(key, value);
            }
        }
        // SAVE PROPERTY
        try
        {
            // The pruned and merged properties are written back, so entries for deleted files
            // disappear from disk as well.
            FileOutputStream ostream = new FileOutputStream(dbprop);
            properties_.store(ostream," Database properties");
            ostream.close();
        }catch(IOException ioe)
        {
			ioe.printStackTrace();
            return false;
        }
        defaultSchema_ = null;
        return true;
    }
    
    /**
     * Parses the part of the connection Resource after its first colon as ";"-separated
     * "name::grammar" entries. For "sales:a.csv::g1;b.csv" only a.csv=g1 is returned, because
     * "b.csv" has no "::" part. It returns null when not connected.
     */
    protected Properties getResources()
    {
        if ( isConnected() )
        {
            Properties properties = new Properties();
            String resource = connector_.Resource;
            int p = resource.indexOf(':');
            if ( p >= 0 )
                resource = resource.substring(p+1);
            String ss[] = resource.split(";");
            for (int l=0; l< ss.length; l++)
            {
                String tt[] = ss[l].split("::");
                String name = tt[0];
                String resname = null;
                if ( tt.length < 2 )
                    resname = "%string";
                else
                    resname = tt[1];
                // Only entries that split into exactly two parts are stored; the "%string" default
                // given to shorter entries is not used.
                if ( tt.length == 2 )
                    properties.setProperty(name,resname);
            }
            return properties;
        }
        return null;
    }
    
    /**
     * Builds the ParserTables collection once and loads it with refresh(); later calls return the
     * cached collection until close() or rollback() clears it.
     */
    public Tables getTables()
    {
        if ( tables_ == null )
        {
            tables_ = new ParserTables(this);
            tables_.refresh();
        }
        return tables_;
    }
    
    /**
     * Creating the collection in getTables already refreshes it, so each branch loads the tables
     * once. The result is always true.
     */
    public boolean refresh()
    {
        if ( tables_ == null )
            getTables();
        else
            tables_.refresh();
        return true;
    }
    
    /**
     * The inherited version_ array is overwritten and returned, so callers share it.
     */
    public int[] version()
    {
        version_[0] = VERSION_[0]; 
        version_[1] = VERSION_[1]; 
        return version_;
    }
    /**
     * Return path of the directory associated with this database.
     */
    public String getPath()
    {
        return ( isConnected() ? path_ : null );
    }
    
    /**
     * Looks up the grammar key whose base name matches the base name of name, ignoring case, and
     * rebuilds the path from that key. For key "Emp.csv" and name "emp" it returns path_ +
     * separator + "Emp.csv". It returns null when not connected or when nothing matches.
     */
    public String getTablePath(String name)
    {
        if ( isConnected() )
        {
            Enumeration e = properties_.keys();
            while ( e.hasMoreElements() )
            {
                String ss = (String)e.nextElement();
                // Only the first two dot-separated parts of the key are used, so "a.b.csv"
                // resolves to "a.b".
                String nn[] = ss.split("\\.");
                String n1 = nn[0];
                String ext = "";
                if ( nn.length > 1 )
                        ext = nn[1];
                
                String ll[] = name.split("\\.");
                if ( ll[0].equalsIgnoreCase(n1) )
                    return path_ + File.separator + n1 + (ext.length() == 0 ? "" : ("."+ext));
            }
        }
        return null;
    }
    
    /**
     * Returns an empty array rather than null when the no-argument constructor was used.
     */
    public String[] getExtensions()
    {
        return extensions_ != null ? extensions_ : new String[0];
    }
    
    public String getSchemaName()
    {
        return null;
    }
    
    public String[] getViewNames()
    {
        return new String[0];
    }
    /**
     * This method executes a non returning SQL query.
     */
    public boolean execute(String sqlQuery) throws Error
    {
        // Clearing success_ first keeps a result from an earlier query from hiding a failure.
        boolean result = false;
        success_ = false;
        executeQuery(sqlQuery);
        if ( !success_ )
        {
            error("The query : \"" + sqlQuery + "\" could not be executed.");
            throw new Error("The query : \"" + sqlQuery + "\" could not be executed.");
        }
        // Returns true for a query that changed nothing. When auto-commit changed data or schema
        // it returns result, which is still false here.
        return (!updatequery_ ? true : result);
    }
    /**
     * Return the full qualified path of PROPERTY file, which contains
     * attribute of the table.
     */
    private String getPropertiesPath()
    {
        return path_ + File.separator + propertiesFile_;
    }
    /**
     * Return true if this is connected or false otherwise.
     */
    public boolean isConnected()
    {
        return connected_;
    }
    /**
     * Return true if the table name supplied is a valid tablename in this database 
     * or false otherwise.
     */
    public boolean hasTable(String tableName)
    {
        boolean found = true;
        Connect c = getConnector();
        // Without a Resource, a table exists when its grammar key resolves to a file on disk. With
        // a Resource, the SQL parser and then the grammar keys are checked.
        if ( (c.Resource == null ) || (c.Resource.length() == 0 ) )
        {
           String[] extensions = getExtensions();
           for ( int l=0; l < extensions.length; l++)
           {
                String path = getTablePath(tableName);
                if ( FileSystem.fileExists(path) ) return found;
           }
        }
        else
        {
           // Loading the tables first puts their memory tables into the SQL parser before it is
           // asked.
           getTables();
           if ( sqldb_.getTable(tableName) != null )
               return found;
           // A name without a dot is tried with each attached extension, e.g. "emp" becomes
           // "emp.csv" and then "emp.txt". A dotted name must equal a key exactly.
           if ( tableName.indexOf('.') < 0 )
           {
               // NO-DOT EXTENSIONS
               String[] ff = getExtensions();
               for (int l=0; l < ff.length; l++)
               {
                   if ( properties_.get(tableName + "." + ff[l]) != null )
                       return found;
               }
               return false;
            }
            String value = properties_.getProperty(tableName);
            if( value != null )
                return found;
        }
        return false;
    }
    /**
     * Close and/or clean up all resources used. No operation like select,
     * insert can be performed on a closed database. This database can be
     * used by reconnecting it.
     */
    public void close()
    {
        // Clearing tables_ makes the next getTables() rebuild and reload every table after a
        // reconnect.
        connected_ = false;
        tables_ = null;
    }
    /**
     * Save all unsaved tables.
     */
    public void commit()
    {
       // Writes each loaded table to its file; tables_ must already have been built by
       // getTables().
       for (int l=0; l < tables_.count(); l++)
       {
           ParserTable pt = (ParserTable)tables_.get(l);
           pt.save();
       }
    }
    /**
     * Execute a query on the table database.
     */
    public ResultSet executeQuery(String query)
    {
        try
        {
            ResultSet result = null;
            // Reset on each call so execute() sees only this query's outcome.
            updatequery_ = false;
            getTables();
            if ( tables_ == null )
                success_ = false;
            else
            {
                success_ = true;
                boolean grammerQuery = false;
                // For a "grammer=" query the prefix is removed and the SQL parser is not run. The
                // rest of the query is handled only in the auto-commit branch further down.
                if ( query.startsWith("grammer=") )
                {
                    grammerQuery = true;
                    query = query.substring("grammer=".length());
                }
                if ( !grammerQuery )
                    sqldb_.execute(query);
                // Without auto-commit, changes stay in the in-memory tables until commit() saves
                // them.
                if ( isAutoCommit() )
                {
                    if ( sqldb_.isInsert() || sqldb_.isUpdate() || sqldb_.isDelete() )
                    {
                         updatequery_ = true;
                         // The SQL parser reports which table the statement touched; its
                         // ParserTable is saved to its file, and a failed save marks the query as
                         // failed.
                         String tableName = sqldb_.lastModifiedTable();
                         ParserTable pt = (ParserTable)tables_.get(tableName);
                         if ( pt != null )
                         {
                              if ( !pt.save() )
                              {
                                  success_ = false;
                                  error("Cannot update the Table: " + tableName);
                              }
                         }
                         else
                         {
                              success_ = false;
                              error("Cannot find the ParserTable: " + tableName);
                         }
                    }
                    else if (sqldb_.isDrop() )
                    {
                        updatequery_ = true;
                        String tableName = sqldb_.lastModifiedTable();
                        dropTable(tableName);
                    }
                    else
                    {
                        // CREATE TABLE derives a grammar from the new memory table. It stores the
                        // grammar under the table name plus the first attached extension, then
                        // writes the table file.
                        if (sqldb_.isCreateTable())
                        {
                            updatequery_ = true;
                            String tableName = sqldb_.lastModifiedTable();
                            MemoryTable memoryTable = sqldb_.getTable(tableName);
                            Grammer grammer = new Grammer();
                            grammer.createGrammer(memoryTable);
                            String grammerStr = grammer.getGrammer();
                            // UPDATE PROPERTIES...
                            FileInputStream istream = new FileInputStream(getPropertiesPath());
                            // Reloading from disk before adding the key keeps entries written to
                            // the file by others since connect.
                            properties_.load(istream);
                            istream.close();
                            properties_.setProperty(
                                    memoryTable.getTableName() +"."+getExtensions()[0]
                                    ,grammerStr);
                            FileOutputStream ostream = new FileOutputStream(getPropertiesPath());
                            properties_.store(ostream," Database Properties");
                            ostream.close();
                            // The table is built only after its key exists, since its file path is
                            // found through the grammar keys. The parser's memory table is then
                            // replaced with the one the SQL parser created, so save() writes its
                            // columns.
                            ParserTable pt = (ParserTable) newTable(tableName);
                            pt.refresh();
                            pt.getParser().getResultSet().setMemoryTable(memoryTable);
                            pt.save();
                        }
                        else
                        {
                           if ( grammerQuery )
                           {
                                // The text is split at the first colon: for "emp:<grammar>" the
                                // table is "emp" and the rest is its grammar, which may itself
                                // contain colons.
                                int p = query.indexOf(":");
                                String grammerStr = query.substring(p+1);
                                String tableName = query.substring(0,p);
        
                                // SAVE TABLE...
                                Grammer grammer = new Grammer();
                                // The grammar text is parsed into a Table description, which is
                                // turned into an empty memory table for the new file.
                                grammer.parse(grammerStr);
                                Table grammerTable = grammer.getTable(tableName);
                                MemoryTable memoryTable = DatabaseUtility.getMemoryTable(grammerTable);
        
                                // UPDATE PROPERTIES...
                                FileInputStream istream = new FileInputStream(getPropertiesPath());
                                properties_.load(istream);
                                istream.close();
                                // A table name holding a dot after its first character is used
                                // unchanged as the key.
                                String ext = getDefaultExtension();
                                // DO not add extension if table name already
                                // has an extension.
                                if ( tableName.indexOf(".") > 0 )
                                    ext = "";
                                properties_.setProperty(
                                     tableName + ext,grammerStr);
                                FileOutputStream ostream = new FileOutputStream(getPropertiesPath());
                                properties_.store(ostream," Database Properties");
                                ostream.close();
                                ParserTable pt = (ParserTable) newTable(tableName);
                                pt.refresh();
                                pt.getParser().getResultSet().setMemoryTable(memoryTable);
                                pt.save();
                                // Unlike CREATE TABLE, this path adds the new table to the loaded
                                // collection at once.
                                tables_.add(pt);
                            }
                        }
                    }
                }
                // Done for every successful path, including "grammer=" queries, so the count and
                // result set come from the SQL parser's state.
                lastAffected_ = sqldb_.getLastUpdated();
                result = sqldb_.getResultSet();
            }
            return result;
        }catch(Exception e)
        {
            // Every exception, including I/O errors while writing the properties file, turns into
            // a null result with success_ false.
            e.printStackTrace();
            success_ = false;
            return null;
        }
    }
    /**
     * Return false; prepared statements are not supported.
     */
    public boolean isPreparable()
    {
        return false;
    }
    /**
     * Reload all tables
     */
    public void rollback()
    {
        // Discarding the cached tables and reloading them drops any unsaved in-memory changes.
        tables_ = null;
        getTables();
    }
    /**
    * Set the default extension which will be used to attach to a table name.
    */
    public final static void setDefaultExtension(String extension)
    {
        // One leading dot is removed, so ".txt" and "txt" both store "txt". Null leaves the
        // current value unchanged.
        if ( extension != null )
            if ( extension.startsWith(".") )
                 defaultExtension_ = extension.substring(1);
            else
                 defaultExtension_ = extension;
    }
    /**
     * Return the default extension to be used with a table name.
     */
    public final static String getDefaultExtension()
    {
        return defaultExtension_;
    }
   
    /**
     * Drop an existing table and removes all properties
     * of the table from the database property table.
     */
    public void dropTable(String tabname) throws ParserException
    {
         try 
         {
            // The in-memory copy is removed only when the SQL parser has it. The file and the
            // grammar key are still handled either way.
            if (sqldb_.getTable(tabname) != null) 
            {
                sqldb_.dropTable(tabname);
            }
            // REMOVE TABLE INFORMATION FROM THE PROPERTY FILE
            ParserTable rpt = (ParserTable) newTable(tabname);
            // A ParserTable is built just to find the file path through the grammar keys; a null
            // path skips the file, properties and collection steps.
            String pp = rpt.getTablePath();
            if (pp != null) 
            {
                if (FileSystem.fileExists(pp)) 
                {
                    // RENAME THE TABLE FILE TO <file>.dropped
                    String newFile = pp + ".dropped";
                    FileSystem.deleteFile(newFile);
                    if ( !FileSystem.rename(pp, newFile) )
                        throw new ParserException("Unable to drop table "+tabname+". The table file may be locked.");
                }
                String extension = FileSystem.getExtension(pp);
                // The key is rebuilt from the given name and the file's extension, so a name given
                // with its extension would not match the stored key.
                properties_.remove(tabname+"."+extension);		  
                // SAVE PROPERTY
                saveProperty();
                // rpt was built fresh in this call; removing it from tables_ depends on how
                // Tables.remove matches entries.
                tables_.remove(rpt);
            }
        } catch (Exception exp) 
        {
            // Every failure, including the locked-file one above, reaches the caller as this one
            // generic message.
            exp.printStackTrace();
            throw new ParserException("Unable to drop "+tabname+" table. The table may not exist.");
        }
    }
    /**
    * Save the current property list to the disk.
    */
    private void saveProperty() throws Exception 
    {
        // Overwrites the properties file with the full current grammar map.
        FileOutputStream ostream = new FileOutputStream(getPropertiesPath());
        properties_.store(ostream, " Database Properties");
        ostream.close();
    }    
    
    /**
     * Called on every successful connect, after the grammar map is loaded and before the SQL
     * parser gets the database name.
     */
    protected abstract void getTypeInfo();
}
