package mirerix.delta;

import java.io.BufferedReader;
import java.io.FileReader;

import mirerix.Connect;
import mirerix.MirerixException;
import mirerix.database.AbstractDatabase;
import mirerix.database.Filter;
import mirerix.database.Table;
import mirerix.file.FileSystem;
import mirerix.parser.sqlall.Parser;

/**
 * LOCALLOGGER maintains the capability for checking delta data using the local logs generated
 * locally.
 * 
 * This consists of a stream of delimited lines that can be parsed and applied to the target
 * system.
 * 
 */
public class TransactionLog implements IDelta {
	/**
	 * Name of default delta file.
	 */
	protected static final String DELTALOG_FILE = ".deltalog";

	/**
	 * Name of file that contains timestamp, date/time of latest access to
	 * resource.
	 */
	protected static final String TIMESTAMP_FILE = ".timestamp";

	/**
	 * Buffer size for file buffering.
	 */
	private static int FILE_BUFFER_SIZE = 512000;

	/**
	 * SQL/ALL parser.
	 */
	protected static Parser parser = new Parser();

	/**
	 * SQL/ALL connector.
	 */
	protected static Connect connect = null;

	/**
	 * SQL/ALL blocking access driver.
	 */
	protected static AbstractDatabase database = null;

	/**
	 * Location to store all reference to deltas for each database row.
	 */
	protected static String filepath = null;

	/**
	 * Reader over the delta log file.
	 */
	private BufferedReader deltaReader_;

	/**
	 * Specifies if logger should run or stop.
	 */
	public boolean isEnable_;

	/**
	 * Add a Filter predicate to fetch data. This predicate will be appended to
	 * any query as a sub query.
	 */
	private Filter filter_ = null;

	/**
	 * Number of rows to fetch in packets.
	 */
	protected final int DEFAULT_CHUNK_SIZE = 199999;

	/**
	 * Number of records to fetch in chunks in order to avoid memory congestion
	 * when processing huge tables.
	 */
	private int chunkSize_ = DEFAULT_CHUNK_SIZE;

	/**
	 * Is this is the first time logging? This means we have just run the
	 * logger.
	 */
	protected boolean firstTimeSync = false;

	/**
	 * Has table changed? This flag is false when we run with no logs.
	 */
	protected boolean tableChange = false;

	/**
	 * How many rows has changed?
	 */
	protected long rowsChanged_ = 0;

	/**
	 * Should tables be locked on reads.
	 */
	private boolean lockTableOnRead_ = false;

	/**
	 * Table on which delta is to be based.
	 */
	protected Table table_;

	/**
	 * Full qualified name to local file on a database resource.
	 */
	private String deltaFile_;

	/**
	 * Construct logger instance.
	 * 
	 * @param tab
	 *            Table instance representing table.
	 * @param basedir
	 *            Where to store log files.
	 */
	public TransactionLog(Table tab, String basedir) {
		// table
		this.table_ = tab;

		// database and its connector
		database = table_.getDatabase();
		// database, connect and filepath are static, so each new instance replaces them for all
		// instances. connect must be set before setCacheDirectory reads it.
		connect = database.getConnector();

		filepath = setCacheDirectory(basedir);
		// filepath ends with a backslash, so the file is <path><table>.deltalog.
		deltaFile_ = filepath + table_.getTableName() + DELTALOG_FILE;
	}

	/**
	 * Not supported with this delta engine.
	 */
	public void reset() throws MirerixException {
	}

	/**
	 * Not supported with this delta engine.
	 */
	public void applyChange() throws MirerixException {
	}

	/**
	 * Enable or disable tlog engine.
	 * 
	 * @param yes
	 *            true if delta should be enabled.
	 */
	public void enable(boolean yes) {
		isEnable_ = yes;
	}

	/**
	 * Close the delta log reader, if open.
	 */
	public void close() {
		if (deltaReader_ != null) {
			try {
				deltaReader_.close();
			} catch (Exception e) {
				// nothing more can be done with the reader
			}
			deltaReader_ = null;
		}
	}

	/**
	 * Get number of fetches in row chunks.
	 * 
	 * @return Rows to fetch at each packet.
	 */
	public int getChunkSize() {
		// chunkSize_ starts at this class's DEFAULT_CHUNK_SIZE of 199999, which hides IDelta's
		// 100000. The size is only stored here.
		return chunkSize_;
	}

	/**
	 * Is table lock on reads?
	 * 
	 * @return true if table is locked on reads.
	 */
	public boolean getLockMode() {
		return lockTableOnRead_;
	}

	/**
	 * See if there are any rows in the delta table.
	 * 
	 * @return total number of changes (insert,update and delete)
	 */
	public long hasChanged() throws MirerixException {
		// This class never changes rowsChanged_, so this returns 0 unless a subclass sets it.
		return rowsChanged_;
	}

	/**
	 * Is this engine enabled?
	 * 
	 * @return true if logger should run in this app.
	 */
	public boolean isEnabled() {
		// isEnable_ starts false, so the engine is disabled until enable(true).
		return isEnable_;
	}

	/**
	 * Status from constructor. This is not intended to be used.
	 */
	public boolean isFirstTime() throws MirerixException {
		// firstTimeSync is false unless a subclass sets it.
		return firstTimeSync;
	}

	/**
	 * This only has an effect of the table permits extracting a subset of its
	 * data.
	 * 
	 * @param chunkSize
	 *            How many rows to get from table on each retrieval request.
	 */
	public void setChunkSize(int chunkSize) {
		this.chunkSize_ = chunkSize;
	}

	/**
	 * Should read lock be placed on delta entities such as logs.
	 * 
	 * @param yes
	 *            true if lock should be applied.
	 */
	public void setLockMode(boolean yes) {
		lockTableOnRead_ = yes;
	}

	/**
	 * Create a transaction log directory to store translog.
	 * 
	 * @param dirpath
	 *            Where to create the logger directory.
	 * @return a string containing the full name of default delta log file.
	 */
	public String setCacheDirectory(String dirpath) {
		String path = dirpath;

		FileSystem fs = new FileSystem();
		if (dirpath == null) {
			// The directory is used as a prefix exactly as given, so it needs a trailing
			// separator.
			path = fs.getTempDir();
		}

		// Backslash separators are fixed, giving <dir><Product>\<Hostname>\<Resource>\.
		path += connect.Product + "\\" + connect.Hostname + "\\" + connect.Resource + "\\";

		fs.createDir(path);
		System.out.println(path);
		return path;
	}

	/**
	 * Return the {@link Table} instance used by this engine.
	 * 
	 * @return the same {@link Table} instance which was used with this engine.
	 */
	public Table getTable() {
		return this.table_;
	}

	/**
	 * Get handle to transaction log delta file.
	 */
	public Object getDelta() throws MirerixException {
		try {
			// Each call closes any open reader and reopens the file from the start. It returns the
			// first line, or null for an empty file.
			if (deltaReader_ != null) {
				deltaReader_.close();
			}

			deltaReader_ = new BufferedReader(new FileReader(deltaFile_), FILE_BUFFER_SIZE);
			return deltaReader_.readLine();
		} catch (Exception e) {
			// Failures, including a missing file, become [DELTA.FILE] with the cause text.
			throw new MirerixException("[DELTA.FILE] " + e.toString());
		}
	}

	/**
	 * until we return null, keep parsing whole delta file.
	 * 
	 * @return a string.
	 */
	public Object next() throws MirerixException {
		String line = null;

		// Before getDelta, or after the end, this returns null.
		if (deltaReader_ != null) {
			try {
				line = deltaReader_.readLine();
				// At end of file the reader is closed and dropped, so later calls keep returning
				// null until getDelta reopens it.
				if (line == null) {
					deltaReader_.close();
					deltaReader_ = null;
				}
			} catch (Exception e) {
				throw new MirerixException("@DELTA.READ");
			}
		}

		return line;
	}

	/**
	 * Return engine name.
	 */
	public final String getEngineName() {
		return ENGINE_TRANSACTIONLOG;
	}

	/**
	 * Get currently assigned Filter instance.
	 * 
	 * @return the Filter object.
	 */
	public Filter getFilter() {
		return this.filter_;
	}

	/**
	 * Set {@link Filter} instance.
	 * 
	 * @param filter
	 *            A Filter instance.
	 */
	public void setFilter(Filter filter) {
		this.filter_ = filter;
	}
}
