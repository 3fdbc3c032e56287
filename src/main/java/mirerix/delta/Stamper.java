package mirerix.delta;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Properties;

import mirerix.MirerixException;
import mirerix.Sync;
import mirerix.database.Column;
import mirerix.database.Fetcher;
import mirerix.database.Filter;
import mirerix.database.Table;
import mirerix.type.TypeMapper;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;
import mirerix.util.StopWatch;

/**
 * Stamper calculates change in data using timestamping techniques (DELTA).
 *
 * A certain {@link Table} table is passed to generate timestamp file for the
 * table. Actually, a property file is generated which contains the name of table, timestamp column
 * and other information to control DELTA engine.
 *
 * Timestamping is accomplished by selecting the Max(column) (column set by Stamper) from the table
 * and the result of next run is compared to the previous run. If the results are different from
 * each other, data has changed.
 *
 * If a table is not DELTA aware, it is possible to add a new column to the table. This column is
 * user by stamper to generate the checksum. Stamper does not maintain this column, hence the table
 * stores this column on each new row added.
 *
 */
public abstract class Stamper extends Sync implements IDelta, Runnable {

    /**
     * Stamper version.
     */
    public static final String CLASS_VERSION = "1.0";

    /**
     * Default column name used to generate checksum.
     */
    public static final String DEFAULT_DELTA_COLUMN = "MIRERIX_V10";

    /**
     * Alternative column names to DEFAULT column name.
     */
    public static final String[] ALTERNATE_DELTA_COLUMN = {"MIRERIX__", "STAMPER_", "STAMP$10"};

    /**
     * Property file name for this engine.
     */
    private static final String PROPERTY_FILE = "stamper.properties";

    /**
     * Buffer size for file buffering.
     */
    private static int FILE_BUFFER_SIZE = 512000;

    /**
     * Should table be locked on reads.
     */
    private boolean lockTableOnRead_ = false;

    /**
     * Check calculation timer.
     */
    private StopWatch stopWatch_ = new StopWatch();

    /**
     * Name of column used to store timestamps.
     */
    private String deltaColumn_ = DEFAULT_DELTA_COLUMN;

    /**
     * Previous Max timestamp.
     */
    private String lastStamp_ = "";

    /**
     * Max Timestamp.
     */
    private String maxStamp_ = lastStamp_;

    /**
     * Filter predicate.
     */
    private Filter filter_ = null;
    
    /**
     * Stamper properties.
     */
    private Properties properties_ = new Properties();

    /**
     * On Max() call, we need to remember this result.
     */
    protected ResultSet resultSet_ = null;

    /**
     * Is timestamp numeric or character/date type.
     */
    protected boolean isNumeric_ = false;

    /**
     * Is Stamper enabled?
     */
    protected boolean isEnabled_ = true;

    /**
     * Is Max() called.
     */
    protected boolean stampsRetrieved_ = false;

    /**
     * CHECKSUM Engine version.
     */
    protected String version_ = CLASS_VERSION;

    /**
     * Number of rows to fetch in chunks.
     */
    private int chunkSize_ = DEFAULT_CHUNK_SIZE;

    /**
     * How many rows has changed?
     */
    protected long rowsChanged_ = 0;

    /**
     * Used as a result of a MAX() function.
     */
    protected Fetcher fetcher_ = null;

    /**
     * {@link Table}.
     */
    protected Table table_;

    /**
     * Full path of property file.
     */
    private String propertyFile_;
    
    /**
     * Constructor.
     *
     * @param table
     *            {@link Table}.
     * @param rootdir
     *            Where to store stamper files in non-relational/transactional storage.
     */
    public Stamper(Table table, String rootdir) throws MirerixException {
        // table_ is set first because defaults() and loadProperties() read its name; a null table
        // fails there with a NullPointerException.
        table_ = table;
        if (rootdir == null)
            throw new MirerixException("@BAD.DIRECTORY");

        // The property file is rootdir plus stamper.properties, and the directory
        // is created if missing.
        propertyFile_ = getStamperProperty(rootdir);
        // Defaults go in before loading, so any key absent from an existing file still holds the
        // current field value and a new file gets a full set of keys.
        defaults();
        loadProperties();
    }

    /**
     * Set default properties.
     */
    protected void defaults() {
        properties_.setProperty("version", version_);
        properties_.setProperty("last.stamp", lastStamp_);
        properties_.setProperty("table.name", table_.getTableName());
        properties_.setProperty("is.numeric", String.valueOf(isNumeric_));
        properties_.setProperty("is.enabled", String.valueOf(isEnabled_));
        properties_.setProperty("chunk.size", String.valueOf(chunkSize_));
        properties_.setProperty("new.checksum.fetched", String.valueOf(stampsRetrieved_));
        properties_.setProperty("rows.changed", String.valueOf(rowsChanged_));

        String columns = (table_ != null) ? table_.getColumnNamesDelimited(",") : "";
        properties_.setProperty("columns", columns);

        properties_.setProperty("delta.column", deltaColumn_);
    }

    /**
     * Read or create checksum property file.
     */
    protected void loadProperties() throws MirerixException 
    {
        File file = new File(propertyFile_);
        if (file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(propertyFile_);
                // Loaded keys overwrite the defaults. If the file cannot be read, the method
                // returns without error and leaves the defaults and fields as they were.
                properties_.load(in);
                in.close();
            } catch (Exception e) {
                // property file could not be read
                closeStream(in);
                return;
            }

            version_ = properties_.getProperty("version");
            isNumeric_ = Boolean.parseBoolean(properties_.getProperty("is.numeric"));

            String isenabled = properties_.getProperty("is.enabled");
            {
                isEnabled_ = true;
                // Any value other than "false", in any case, leaves the engine enabled.
                if (isenabled.equalsIgnoreCase("false"))
                    isEnabled_ = false;
            }

            // chunk.size must parse as an int, or a NumberFormatException leaves the constructor.
            chunkSize_ = Integer.parseInt(properties_.getProperty("chunk.size"));
            lastStamp_ = properties_.getProperty("last.stamp");
            maxStamp_ = lastStamp_;

            String tablename = properties_.getProperty("table.name");
            // The name comparison ignores case; a file written for another table aborts
            // construction.
            if (!table_.getTableName().equalsIgnoreCase(tablename)) 
            {
                // checksum files in wrong dir
                throw new MirerixException("@CHECKSUM.TABLE");
            }
            
            String deltaColumn = properties_.getProperty("delta.column");
            // An empty or missing delta.column sets the delta column to null rather than keeping
            // MIRERIX_V10.
            if( deltaColumn != null && !deltaColumn.equals("") ) 
            {
                this.deltaColumn_ = deltaColumn;
            }
            else
            {
                this.deltaColumn_ = null;
            }
        }// there is no property file
        else {
            // Without a file, the defaults are saved at once so the next run finds one.
            saveProperties();
        }
    }

    /**
     * Save stamper properties to disk.
     *
     * @throws MirerixException
     *             General exception.
     */
    protected void saveProperties() throws MirerixException {
        FileOutputStream out = null;
        try {
            // Opening the stream truncates the file before any property is set. Any failure
            // becomes @CHECKSUM.SAVE without its cause.
            out = new FileOutputStream(propertyFile_);
            properties_.setProperty("version", version_);
            properties_.setProperty("last.stamp", lastStamp_);
            properties_.setProperty("table.name", table_.getTableName());
            properties_.setProperty("is.numeric", String.valueOf(isNumeric_));
            properties_.setProperty("is.enabled", String.valueOf(isEnabled_));
            properties_.setProperty("chunk.size", String.valueOf(chunkSize_));
            properties_.setProperty("new.checksum.fetched", String.valueOf(stampsRetrieved_));
            properties_.setProperty("rows.changed", String.valueOf(rowsChanged_));

            String columns = (table_ != null) ? table_.getColumnNamesDelimited(",") : "";
            properties_.setProperty("columns", columns);

            properties_.setProperty("delta.column", (deltaColumn_ != null) ? deltaColumn_ : "");

            // store writes every key in properties_, including the current delta column.
            properties_.store(out, "CHECKSUM FILE STATISTICS");
            out.close();
        } catch (Exception e) {
            closeStream(out);
            throw new MirerixException("@CHECKSUM.SAVE");
        }
    }

    /**
     * Close a stream, ignoring errors.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Create directory to store timestamps file.
     *
     * @param rootDir
     *            Root directory to store files.
     */
    private String getStamperProperty(String rootDir) {
        String basedir = rootDir;
        // The path is used as given. A failed mkdirs shows up only when the file is
        // written.

        File file = new File(basedir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return basedir + File.separator + PROPERTY_FILE;
    }

    /**
     * A name for this oobject.
     *
     * @return A string representation of current object.
     */
    public String toString() {
        return table_.getDatabaseName() + "." + table_.getTableName();
    }

    /**
     * Generate different columns message.
     */
    protected boolean hasColumnsChanged() {
        // defaults() always sets columns, so the stored list is present once the constructor has
        // run.
        String oldColStr = properties_.getProperty("columns", null);
        String nowColStr = table_.getColumnNamesDelimited(",");

        // Order does not matter, because both lists are sorted and then compared by name ignoring
        // case. For example, "A,B,C" saved and "c,a,b" now count as unchanged. A different count
        // is a change without further checks.
        String[] oldColNames = oldColStr.split("[,]");
        String[] nowColNames = nowColStr.split("[,]");

        // check #columns
        if (oldColNames.length != nowColNames.length) {
            return true;
        }

        // check columns
        Arrays.sort(oldColNames);
        Arrays.sort(nowColNames);

        // compare columns
        for (int i = 0; i < nowColNames.length; i++) {
            if (nowColNames[i].equalsIgnoreCase(oldColNames[i]) == false) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns {@link Table} object.
     *
     * @return Table object.
     */
    public Table getTable() {
        return table_;
    }

    /**
     * Set table opening mode.
     * FALSE=default.
     */
    public void setLockMode(boolean yes) {
        lockTableOnRead_ = yes;
    }

    /**
     * Get lock table lock mode.
     *
     * @return
     *            lock mode
     */
    public boolean getLockMode() {
        return lockTableOnRead_;
    }

    /**
     * Retrieve stamper.
     */
    protected boolean getStamps() throws MirerixException {
        // When disabled, nothing is fetched and the result is still true.
        if (isEnabled()) {
            try {
                int chunks = 1;
                log("Getting Delta stamps...");
                stopWatch_.start();

                getLockMode();
                // Any earlier fetcher is closed and its close errors are ignored, so each call
                // starts a fresh fetch.
                if (fetcher_ != null) {
                    try {
                        fetcher_.close();
                    } catch (Exception e) {
                    };
                }

                fetcher_ = null;
                // chunks is always 1 here. A subclass may return a ready result set; only on null
                // is the SQL from getSQL run through a new Fetcher.
                ResultSet resultSet = getSqlResultSet(table_, chunks, chunkSize_);

                if (resultSet == null) {
                    fetcher_ = table_.newFetcher();
                    fetcher_.setChunkSize(chunkSize_);
                    fetcher_.setSql(getSQL(table_, chunks, chunkSize_));
                    // The first chunk is kept in resultSet_ for getDelta; later chunks come from
                    // next().
                    resultSet_ = fetcher_.fetch();

                    // fetching data
                    if (fetcher_.isFetched() == false) {
                        fetcher_.close();
                        return false;
                    }

                    // print the first fetched chunk
                    System.out.println(fetcher_.getMemoryTable());
                } else {
                    resultSet_ = resultSet;
                }

                // Marks stamps as fetched and persists this as new.checksum.fetched, so
                // isFirstTime stays false until applyChange.
                stampsRetrieved_ = true;
                saveProperties();

                log("Obtained stamps in " + stopWatch_.stopSec() + " seconds.");
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is printed and rethrown carrying only its message.
                throw new MirerixException("[CHECKSUM.GET] " + e.getMessage());
            }
        }

        return true;
    }

    /**
     * Set number of rows to be read on each select to avoid memory congestion.
     *
     * @param chunkSize
     *            Number of rows to retrieve on each stamp retrieval.
     */
    public void setChunkSize(int chunkSize) {
        chunkSize_ = chunkSize;
    }

    /**
     * Get number of rows to retrieve on each chunk.
     *
     * @return An positive integer.
     */
    public int getChunkSize() {
        return chunkSize_;
    }

    /**
     * Just was checksum paused ?
     *
     * @return true if DELTA is paused, false otherwise.
     */
    public boolean isFirstTime() throws MirerixException {
        // True when disabled or when no stamps have been fetched since the last applyChange.
        return !isEnabled() || !stampsRetrieved_;
    }

    /**
     * Mark all the changes as "seen".
     *
     * @throws MirerixException
     *             General exception.
     */
    public void applyChange() throws MirerixException {
        log("Applying stamps as current.");
        // The max stamp seen by getDelta or next becomes the lower bound of the next query.
        // Because getSQL compares with >=, rows holding exactly that stamp are returned again.
        lastStamp_ = maxStamp_;
        stampsRetrieved_ = false;
        saveProperties();
    }

    /**
     * Get output or Delta (new rows).
     *
     * @return a table containing the delta.
     */
    public Object getDelta() throws MirerixException {
        // resultSet_ must be a MemoryResultSet from getStamps, otherwise the cast throws
        // ClassCastException.
        MemoryTable memtbl = ((MemoryResultSet) resultSet_).getMemoryTable();
        // rowsChanged_ accumulates over getDelta and next, and nothing in this class resets it.
        rowsChanged_ += memtbl.rowCount();

        Object[] result = memtbl.function("max", new String[]{deltaColumn_});
        // A null max keeps the previous maxStamp_.
        if( result[0] !=null )
        {
            maxStamp_ = result[0].toString();
        }
        
        return resultSet_;
    }

    /**
     * When chunking data, get next chunk of timestamps (max timestamp).
     *
     * @return the result set of the next chunk.
     */
    public Object next() throws MirerixException {
        // Only valid after getStamps fetched through fetcher_, which stays null when
        // getSqlResultSet returned rows.
        resultSet_ = fetcher_.next();

        MemoryTable memtbl = ((MemoryResultSet) resultSet_).getMemoryTable();
        // An empty chunk leaves the count and the max stamp as they were.
        if (memtbl.rowCount() != 0) {
            rowsChanged_ += memtbl.rowCount();

            Object[] result = memtbl.function("max", new String[]{deltaColumn_});
            if (result[0] != null) {
                maxStamp_ = result[0].toString();
            }
        }

        return resultSet_;
    }

    /**
     * Reset checksum or prepare for new checksum to be written.
     */
    public void reset() throws MirerixException {
        lastStamp_ = "";
        saveProperties();
    }

    /**
     * Check if data has changed and return the number of changes.
     *
     * @return the number of rows in inserts, updates and deletes.
     */
    public long hasChanged() throws MirerixException {
        // -1 means disabled, distinct from 0 for no change.
        if (!isEnabled()) {
            return -1;
        }

        // getStamps does not count rows, so the first fetched chunk is counted below without
        // adding to rowsChanged_.
        boolean b = getStamps();
        if (b == false) {
            throw new MirerixException("@CHECKSUM.CREATE");
        }

        if (isFirstTime()) {
            return rowsChanged_;
        }

        // With no rows in the first chunk, the stamps are marked as seen right away and
        // stampsRetrieved_ goes back to false.
        long rows = ((MemoryResultSet) resultSet_).getMemoryTable().rowCount();
        if (rows == 0) {
            applyChange();
        }

        return rows;
    }

    /**
     * How many rows has changed?
     *
     * @return 0 for no change.
     */
    public long getChangedRows() {
        return rowsChanged_;
    }

    /**
     * Is this engine enabled or disabled.
     *
     * @return true if enabled.
     */
    public boolean isEnabled() {
        return isEnabled_;
    }

    /**
     * Enable stamper engine.
     */
    public void enable(boolean yes) {
        isEnabled_ = yes;
    }

    /**
     * Perform work.
     */
    public void run() {
        try {
            // Runnable cannot throw checked exceptions, so failures are only printed.
            hasChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is executed just when closing delta. Sub classes might override
     * this method to clean up and close "any" resource.
     */
    public void onClose(Table table) {
    }

    /**
     * Release any external resource.
     */
    public void close() {
        log("Closing stamps.");

        // onClose runs before the result set and fetcher are closed, so subclasses still see them
        // open.
        onClose(table_);

        if (resultSet_ != null) {
            try {
                resultSet_.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        resultSet_ = null;
        
        if( fetcher_ != null ) 
        {
            fetcher_.close();
        }
    }

    /**
     * Set column to be used as timestamp column.
     */
    public final void useDeltaColumn(String columnName) {
        this.deltaColumn_ = columnName;
    }

    /**
     * Get delta column name.
     */
    public final String getDeltaColumn() {
        return this.deltaColumn_;
    }

    /**
     * Get Last Stamp.
     *
     * @return A String containing the timestamp value.
     */
    protected String getLastStamp() {
        return lastStamp_;
    }

    /**
     * Construct SELECT statement.
     *
     * @param chunkSize
     *            Number of rows to retrieve on each select.
     * @return a string.
     */
    public String getSQL(Table table, int chunk, int chunkSize) {
        String result = null;
        try {
            Column[] columns = table.getColumns();
            String columnStr = "";

            for (int i = 0; i < columns.length; i++) {
                if (i != 0) {
                    columnStr += ",";
                }

                columnStr += columns[i].getName();
            }

            Column columnDelta = table.getColumn(getDeltaColumn());
            // Without the delta column in the table no SQL is built and null is returned.
            if (columnDelta == null) {
                return result;
            }

            int deltaType = columnDelta.getColumnJdbcType();
            TypeMapper typemapper = new TypeMapper();

            String sql = "select " + columnStr + " from " + table_.getTableName();

            // the stamp comparison is joined with OR only after a NULL predicate
            String orClause = "";
            // A null or blank last stamp means a first run: all rows are selected with no WHERE
            // clause.
            if (getLastStamp() != null && getLastStamp().trim().length() != 0) {
                sql += " where ";

                // A nullable stamp column also selects NULL rows. For example, last stamp 120
                // gives "... where MIRERIX_V10 IS NULL OR MIRERIX_V10>=120".
                if (columnDelta.isNullable()) {
                    sql += getDeltaColumn() + " IS NULL ";
                    orClause = "OR ";
                }
            } else {
                return sql;
            }

            if (typemapper.inIntegerGroup(deltaType) || typemapper.inDoubleGroup(deltaType)) {
                // BigDecimal rejects a non-numeric stamp, and getSQL then returns null through the
                // catch. It also drops padding, so " 007 " becomes 7.
                String last = new java.math.BigDecimal(getLastStamp().trim()).toString();
                sql += orClause + getDeltaColumn() + ">=" + last;
            } else if (typemapper.inTimeGroup(deltaType) || typemapper.inStringGroup(deltaType)) {
                sql += orClause + getDeltaColumn() + ">=";
                String last = getLastStamp();

                // a stamp stored already enclosed in quotes is quoted only once
                if (last.length() >= 2 && last.charAt(0) == '\'' && last.charAt(last.length() - 1) == '\'') {
                    last = last.substring(1, last.length() - 1);
                }

                // Embedded quotes are doubled, so a'b becomes 'a''b'.
                last = "'" + last.replace("'", "''") + "'";

                sql += last;
            } else if (orClause.length() == 0) {
                // no comparison for this type: all rows are selected as on a first run
                sql = sql.substring(0, sql.length() - " where ".length());
            }

            return sql;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
   
    /**
     * Return the name of the engine.
     */
    public final String getEngineName() {
        return ENGINE_TIMESTAMP;
    }

    /**
     * Get currently assigned Filter instance.
     */
    public Filter getFilter() {
        return filter_;
    }

    /**
     * Set {@link Filter} instance.
     */
    public void setFilter(Filter filter) {
        this.filter_ = filter;
    }
    
    /**
     * Return a result set to bypass the generated SQL, or null to let getStamps fetch with getSQL
     * in chunks of chunkSize.
     */
    protected abstract ResultSet getSqlResultSet(Table table, int chunk, int chunkSize);
}// END OF CLASS
