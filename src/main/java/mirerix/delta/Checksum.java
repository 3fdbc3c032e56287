package mirerix.delta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import mirerix.Debug;
import mirerix.MirerixException;
import mirerix.Sync;
import mirerix.database.Column;
import mirerix.database.Filter;
import mirerix.database.Table;
import mirerix.util.MergeSort;
import mirerix.util.StopWatch;

/**
 *
 * Change detection using a sorted checksum.<p>
 *
 * The checksums of a table are fetched either with the SQL statement
 * returned by <code>getChecksumSQL</code> or, when that is
 * <code>null</code>, with a "select &lt;columns&gt; from tablename" query
 * whose rows are hashed locally. The checksums are read in chunks of
 * {@link #setChunkSize(int)} rows, each chunk is sorted and then merge
 * sorted into a file on disk.<p>
 *
 * The new checksum file is compared against the current checksum file
 * with <code>compareTo</code>, and the checksums that are new are written
 * to a delta file. Call <code>applyChange</code> once the delta has been
 * processed.<p>
 *
 */
public abstract class Checksum extends Sync implements IDelta, Runnable {
	public static final String CLASS_VERSION = "1.0";

	private static final String CURRENT_CHECKSUM_FILE = "checksum.current";
	private static final String DELTA_FILE = "checksum.delta";
	private static final String MERGE_SORT_INPUT_FILE = "checksum.sorting.previous";
	private static final String MERGE_SORT_OUTPUT_FILE = "checksum.sorting";
	private static final String NEW_CHECKSUM_FILE = "checksum.new";
	private static final String PROPERTY_FILE = "checksum.properties";

	/**
	 * Buffer size in characters for the checksum and delta readers and writers.
	 */
	private static int FILE_BUFFER_SIZE = 512000;

	private static boolean THREADED_MERGE_SORT = false;

	private BufferedReader deltaReader_;
	protected int checksumLength_ = 0;
	protected boolean isSetfieldsizeSupported_ = false;
	private boolean lockTableOnRead_ = false;
	private StopWatch stopWatch_ = new StopWatch();
	private String deltaColumn_ = "NONE";
	private Properties properties_ = new Properties();
	private Filter filter_ = null;
	protected ResultSet resultSet_ = null;
	private boolean resultHasNext_ = false;
	protected boolean isNumeric_ = false;
	protected boolean isEnabled_ = true;
	protected boolean checksumGenerated_ = false;
	protected String version_ = CLASS_VERSION;
	private int chunkSize_ = DEFAULT_CHUNK_SIZE;
	protected long rowCount_ = 0;
	protected long rowsChanged_ = 0;
	protected long newRowCount_ = 0;
	private String[] range_ = new String[2];

	protected Table table_;
	private String basedir_;
	private String propertyFile_;
	private String newChecksumFile_;
	private String currentChecksumFile_;
	private String sortingFile_;
	private String deltaFile_;

	protected Checksum() {

	}

	public Checksum(Table table, String rootdir) throws MirerixException {
		table_ = table;

		// even before the connection we need to make the directory
		// then load the properties. The property file is important
		// because the stats about the folder are in there, mainly
		// the jdbc database connection
		if (rootdir == null)
			throw new MirerixException("@BAD.DIRECTORY");

		basedir_ = createBaseDir(rootdir);

		propertyFile_ = basedir_ + File.separator + PROPERTY_FILE;
		newChecksumFile_ = basedir_ + File.separator + NEW_CHECKSUM_FILE;
		currentChecksumFile_ = basedir_ + File.separator
		    + CURRENT_CHECKSUM_FILE;
		sortingFile_ = basedir_ + File.separator + MERGE_SORT_OUTPUT_FILE;
		deltaFile_ = basedir_ + File.separator + DELTA_FILE;

		// Defaults are set first, so a fresh directory gets a complete property file and loaded
		// values override them.
		defaults();
		loadProperties();
	}

	protected void defaults() {
		// setup the properties for saves
		properties_.setProperty("row.count", String.valueOf(rowCount_));
		properties_.setProperty("version", version_);
		properties_.setProperty("range", range_[0] + "," + range_[1]);
		properties_.setProperty("table.name", table_.getTableName().toLowerCase());
		properties_.setProperty("is.numeric", String.valueOf(isNumeric_));
		properties_.setProperty("is.enabled", String.valueOf(isEnabled_));
		properties_.setProperty("chunk.size", String.valueOf(chunkSize_));
		properties_.setProperty("new.row.count", String.valueOf(newRowCount_));
		properties_.setProperty("new.checksum.fetched", String
		    .valueOf(checksumGenerated_));
		properties_.setProperty("rows.changed", String.valueOf(rowsChanged_));

		String s = (table_ != null ? table_.getColumnNamesDelimited(",") : "");
		properties_.setProperty("columns", s);
		properties_.setProperty("delta.column", deltaColumn_);
	}

	/**
	 * Load the property file under the checksum root directory. If the
	 * file does not exist yet, it is created from the current settings.
	 * The stored connection and table name must match this checksum.
	 *
	 */
	protected void loadProperties() throws MirerixException {
		File file = new File(propertyFile_);

		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(propertyFile_);
				properties_.load(in);
				in.close();
			} catch (Exception e) {
				throw new MirerixException(e.getLocalizedMessage());
			}

			validate(properties_);

			rowCount_ = Long.parseLong(properties_.getProperty("row.count"));
			version_ = properties_.getProperty("version");
			isNumeric_ = Boolean.parseBoolean(properties_.getProperty("is.numeric"));

			String isenabled = properties_.getProperty("is.enabled");
			isEnabled_ = true; // default is that checksum is enabled.

			if (isenabled.equalsIgnoreCase("false")) {
				isEnabled_ = false;
			}

			chunkSize_ = Integer.parseInt(properties_.getProperty("chunk.size"));
			range_ = properties_.getProperty("range").split(",");

			String tablename = properties_.getProperty("table.name");

			// A checksum directory belongs to one table, and loading it for another table fails.
			if (!table_.getTableName().toLowerCase().equalsIgnoreCase(tablename)) {
				throw new MirerixException("@CHECKSUM.TABLE");
			}

			String deltaColumn = properties_.getProperty("delta.column");

			// An empty stored delta column means none, and hasDeltaColumn() then returns false.
			if (deltaColumn == null || deltaColumn.equals("")) {
				deltaColumn_ = null;
			} else {
				deltaColumn_ = deltaColumn;
			}
		} else {
			saveProperties();
		}
	}

	/**
	 * Save the propertiy file under the the checksum root directory.
	 *
	 */
	protected void saveProperties() throws MirerixException {
		try {
			FileOutputStream out = new FileOutputStream(propertyFile_);

			properties_.setProperty("row.count", String.valueOf(rowCount_));
			properties_.setProperty("version", version_);
			properties_.setProperty("range", range_[0] + "," + range_[1]);
			properties_.setProperty("table.name", table_.getTableName()
			    .toLowerCase());
			properties_.setProperty("is.numeric", String.valueOf(isNumeric_));
			properties_.setProperty("is.enabled", String.valueOf(isEnabled_));
			properties_.setProperty("chunk.size", String.valueOf(chunkSize_));
			properties_.setProperty("new.row.count", String.valueOf(newRowCount_));
			properties_.setProperty("new.checksum.fetched", String
			    .valueOf(checksumGenerated_));
			properties_.setProperty("rows.changed", String.valueOf(rowsChanged_));
			// The stored connection text is what validate compares on the next load.
			properties_.setProperty("connect", table_.getDatabase().getConnector()
			    .toSafeString());

			// now we can save the columns for detection of columns changing
			String s = (table_ != null ? table_.getColumnNamesDelimited(",") : "");
			properties_.setProperty("columns", s);
			properties_.store(out, "CHECKSUM FILE STATISTICS");
			out.close();
		} catch (Exception e) {
			throw new MirerixException("@CHECKSUM.SAVE");
		}
	}

	private String createBaseDir(String rootDir) {
		String basedir = rootDir;
		File file = new File(basedir);

		if (!file.exists()) {
			file.mkdirs();
		}

		return (basedir);
	}

	public String toString() {
		return (table_.getDatabaseName() + "." + table_.getTableName());
	}

	/**
	 * Save the sorted checksums into a text file. The format is one
	 * checksum value per line.
	 *
	 * @param checksums An array of sorted checksums
	 * @param filename The name of the checksum file to be created
	 * @param rows The number of rows in the array.
	 * @exception MirerixException
	 */
	protected void saveChecksum(String[] checksums, String filename, int rows)
	    throws MirerixException {
		// With no rows an empty file is created.
		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(
			    filename), FILE_BUFFER_SIZE));

			for (int i = 0; i < rows; i++) {
				writer.println(checksums[i]);
			}

			writer.flush();
			writer.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();

			throw new MirerixException(ioe.getLocalizedMessage());
		}
	}

	/**
	 * Detect if the columns have been changed or added since last run. If it
	 * has then we need to reset the checksum. It only compares the names of
	 * the columns.
	 *
	 * @return true if the column names differ from the saved ones
	 */
	protected boolean hasColumnsChanged() {
		boolean changed = true;

		String oldColStr = properties_.getProperty("columns", null);
		String nowColStr = table_.getColumnNamesDelimited(",");
		// The names are sorted before comparing, so only a change in the set of names counts, not
		// a change in their order or case.
		String[] oldColNames = oldColStr.split("[,]");
		String[] nowColNames = nowColStr.split("[,]");
		
		if (oldColNames.length == nowColNames.length) {
			Arrays.sort(oldColNames);
			Arrays.sort(nowColNames);

			for (int i = 0; i < nowColNames.length; i++) {
				if (!nowColNames[i].equalsIgnoreCase(oldColNames[i])) {
					return (changed);
				}
			}

			changed = false;
		}

		return (changed);
	}

	public final Table getTable() {
		return table_;
	}

	public final void setLockMode(boolean yes) {
		lockTableOnRead_ = yes;
	}

	public final boolean getLockMode() {
		return lockTableOnRead_;
	}

	public final boolean isNumeric() {
		return isNumeric_;
	}

	public final void setNumeric(boolean isNumeric) {
		isNumeric_ = isNumeric;
	}

	protected abstract String getChecksumSQL(Table table, int chunk, int chunkSize)
	    throws MirerixException;

	/**
	 * Builds the column expression selected from the table to make the
	 * checksum of each row.
	 *
	 * @param columns The columns of the table
	 * @return The column expression used in the checksum select statement
	 */
	abstract protected String getSortedColumnString(Column[] columns);

	/**
	 * Moves the current sorting file aside as the merge input, then writes the merge of it and
	 * this chunk back under the sorting file name.
	 */
	private void mergeSort(String[] checksums) throws MirerixException {
		File sortingFile = new File(sortingFile_);
		File renamedSortingFile = new File(basedir_ + File.separator
		    + MERGE_SORT_INPUT_FILE);

		renamedSortingFile.delete();
		sortingFile.renameTo(renamedSortingFile);

		try {
			MergeSort sort = new MergeSort(checksums, renamedSortingFile
			    .getAbsolutePath());

			// When set, the sort runs on its own thread and this method returns without waiting
			// for it.
			if (THREADED_MERGE_SORT) {
				sort.threadSort(sortingFile.getAbsolutePath());

				Thread mergeThread = new Thread(sort); // start the sort

				mergeThread.start();
			} else {
				sort.sort(sortingFile.getAbsolutePath());
			}
		} catch (IOException e) {
			throw new MirerixException("[MERGE.SORT] " + e.toString());
		}
	}

	/**
	 * Checks that the checksum was generated for the same connection
	 * as the current one.
	 *
	 * @param properties The properties holding the saved connection text
	 * @exception MirerixException If the connections differ
	 */
	private void validate(Properties properties) throws MirerixException {

		String connect = properties.getProperty("connect");

		// The connection is checked only when one was stored, and a blank value skips the check.
		if (connect != null && connect.trim().length() != 0) {
			connect = connect.trim();

			String thisConnect = table_.getDatabase().getConnector().toSafeString();

			if (!thisConnect.equalsIgnoreCase(connect)) {
				throw new MirerixException(
				    "@CHECKSUM.CONNECTION=Your connection was " + thisConnect
				        + " but the checksum was generated for " + connect + ".");
			}
		}
	}

	/**
	 * Get a checksum from the JDBC engine as a ResultSet. Note that there
	 * is optional <code>setfieldsize</code> support. This is an option which
	 * tells the internal JDBC driver and engine how much data is needed to
	 * make a checksum.
	 *
	 * @param schema A <code>Table</code> object used to build SQL statements
	 * @param chunk The chunk index; 0 runs the query
	 * @param chunkSize How big per chunk in rows
	 * @return The hex checksums of the rows of this chunk
	 * @exception MirerixException
	 */
	protected ResultSet getChecksumSQLResultSet(Table schema, int chunk,
	    int chunkSize) throws MirerixException {
		try {
			Column[] columns = schema.getColumns();
			String sql = new String();
			String columnStr = getSortedColumnString(columns);
			ResultSet memrs;

			// the query is run on the first chunk, later chunks read on
			if (chunk == 0) {
				sql = "select " + columnStr + " from " + table_.getTableName();

				// Get the database connection
				PreparedStatement pstmt = table_.getDatabase().getAgent()
				    .getConnection().prepareStatement(sql);

				try {
					// Some drivers reject a fetch size, and a failure here is ignored so the query
					// still runs.
					pstmt.setFetchSize(1);
				} catch (Exception e) {
					// do nothing
				}

				// Now add the fieldsize only when requested
				if (isSetfieldsizeSupported_) {
					// Caps the bytes each column returns at checksumLength_.
					pstmt.setMaxFieldSize(checksumLength_);
				}

				pstmt.execute();
				resultSet_ = pstmt.getResultSet();

				// A statement that yields no result set produces an empty chunk.
				if (resultSet_ == null) {
					memrs = new ChecksumResultSet();
					return (memrs);
				}

				resultHasNext_ = true;
			}

			int rowCount;

			// run the result set
			memrs = new ChecksumResultSet();

			for (rowCount = 0; rowCount < chunkSize; rowCount++) {
				if (resultHasNext_ == false) {
					break;
				}

				resultHasNext_ = resultSet_.next();

				if (resultHasNext_ == false) {
					break;
				}

				String checksum = resultSet_.getString(1); // column index 1

				// Each row is reduced to the hex String hashCode of its first column, for example
				// "abc" hashes to 96354 and is stored as "17862". Different rows can share a
				// value.
				checksum = Integer.toHexString(checksum.hashCode());

				// add each checksum to memory result set
				memrs.insertRow();
				memrs.updateString(1, checksum); // index one is fine
			}

			// An empty chunk ends the scan, so the cursor is closed here and resultSet_ cleared.
			if (rowCount == 0) {
				memrs = new ChecksumResultSet();
				resultSet_.getStatement().close();
				resultSet_.close();
				resultSet_ = null;
			}

			// rewind the memory results and get the checksums
			// for each row
			memrs.beforeFirst();

			return (memrs);
		} catch (Exception e) {
			if (Debug.isDebug())
				e.printStackTrace();

			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * <code>getChecksum</code> is the main method of the entire
	 * <code>Checksum</code> class.<p>
	 *
	 * The method will iterate over the SQL result set or generate chunked
	 * SQL statements. Each chunk of rows is returned as checksums and then
	 * sorted with java.util.Arrays.sort.<p>
	 *
	 * The first sorted chunk is written to disk and every later chunk is
	 * merge sorted into that file, so that one sorted file holds all
	 * checksums.<p>
	 *
	 * @return <code>true</code> if the returned checksum was valid.
	 * @exception MirerixException on SQL errors
	 */
	protected boolean getChecksum() throws MirerixException {

		if (!isEnabled()) {
			return (true); // bail out as the agent has decided
		}

		// Let's begin by getting the resultset from the Table
		int chunks = 0;
		int totalRows = 0;

		try {
			boolean loop = true;
			stopWatch_.start();

			getLockMode();

			PreparedStatement prepare = null;

			while (loop) {
				String sql = getChecksumSQL(table_, chunks, chunkSize_);
				ResultSet resultSet;

				if (sql != null) {
					// Get the database connection
					prepare = table_.getDatabase().getAgent().getConnection()
					    .prepareStatement(sql);

					prepare.setFetchSize(getChunkSize());
					prepare.execute();

					resultSet = prepare.getResultSet();
				} else {
					resultSet = getChecksumSQLResultSet(table_, chunks, chunkSize_);
				}

				if (resultSet.next() == false) {
					resultSet.close();

					if (sql != null)
						prepare.close();

					break;
				}

				// The array holds exactly chunkSize_ entries, so getChecksumSQL must return at
				// most chunkSize_ rows per chunk, or the loop below overruns it.
				String[] checksumArray = new String[chunkSize_];
				int rowsReadInChunk = 0;

				do {
					String checksum;

					// Numeric checksums are stored as decimal strings and sorted as strings, so
					// "10" sorts before "9". This stays consistent with the compareTo walk in
					// findStringDeltaChecksum.
					if (isNumeric()) {
						int value = resultSet.getInt(1);
						checksum = new Integer(value).toString();
					} else
						checksum = resultSet.getString(1);

					checksumArray[rowsReadInChunk] = checksum;

					rowsReadInChunk++;
				} while (resultSet.next());

				totalRows += rowsReadInChunk;
				chunks++;

				if (rowsReadInChunk > 1)
					Arrays.sort(checksumArray, 0, rowsReadInChunk);

				// write the sorted checksums to the sorting file
				if (rowsReadInChunk > 0) {
					// The first chunk becomes the sorting file, and each later chunk is merged
					// into it, so the file is always one sorted list.
					if (chunks > 1) {
						// do a merge sort with previous values
						if (rowsReadInChunk < chunkSize_) {
							// need to shrink the array because it is not
							// a full chunk
							String[] thisArray = new String[rowsReadInChunk];

							for (int i = 0; i < thisArray.length; i++) {
								thisArray[i] = checksumArray[i];
							}

							checksumArray = thisArray;
						}

						mergeSort(checksumArray);
					} else {
						saveChecksum(checksumArray, sortingFile_, rowsReadInChunk);
					}
				}

				resultSet.close();

				if (sql != null)
					prepare.close();
			}

			// release the cursor left open by getChecksumSQLResultSet
			onClose(table_);

			// an empty table still gets an empty checksum file
			if (totalRows == 0)
				saveChecksum(new String[0], sortingFile_, 0);

			log("Checksums fetched in " + stopWatch_.stopSec() + " seconds.");
			
			newRowCount_ = totalRows;
			
			log("Total Rows Fetched: " + totalRows);

			cleanupFiles();

			checksumGenerated_ = true;
			saveProperties();

			return true;
		} catch (SQLException sqle) {
			sqle.printStackTrace();

			throw new MirerixException("[CHECKSUM.GET] "
			    + sqle.getMessage());
		} catch (Error error) {
			error.printStackTrace();

			throw new MirerixException("[CHECKSUM.GET] "
			    + error.getMessage());
		}
	}

	public final void setChunkSize(int chunkSize) {
		chunkSize_ = chunkSize;
	}

	public final int getChunkSize() {
		return (chunkSize_);
	}

	public final void setFilter(Filter filter) {
		filter_ = filter;
	}

	public Filter getFilter() {
		return filter_;
	}

	/**
	 * True when no baseline row count exists or the checksum is disabled.
	 */
	public boolean isFirstTime() throws MirerixException {
		return ((rowCount_ == 0 && isEnabled()) || !isEnabled());
	}

	/**
	 * Promotes the new checksum file to current and makes the new row count the baseline. Until
	 * this runs the previous baseline stays in place.
	 */
	public void applyChange() throws MirerixException {
		rowCount_ = newRowCount_;
		rowsChanged_ = 0;
		newRowCount_ = 0;
		checksumGenerated_ = false;

		new File(currentChecksumFile_).delete();
		new File(deltaFile_).delete();

		File newFile = new File(newChecksumFile_);
		File currentFile = new File(currentChecksumFile_);

		newFile.renameTo(currentFile);

		saveProperties();
	}

	/**
	 * Returns the row difference of the two checksum files. The checksums
	 * of the new file that are not in the old file are written to the
	 * delta file. The caller must not call <code>applyChange()</code>
	 * until after the delta has been processed.
	 *
	 * @param oldChecksumFile Full path to the checksum file
	 * @param newChecksumFile Full path to the new checksum file comparing with
	 * @param deltaChecksumFile Full path to the delta file to be written
	 * @exception MirerixException Obligatory exception wrapper
	 * @return The number of changed rows
	 */
	protected int findStringDeltaChecksum(String oldChecksumFile,
	    String newChecksumFile, String deltaChecksumFile) throws MirerixException {

		BufferedReader oldFile = null;
		BufferedReader newFile = null;
		BufferedWriter deltaFile = null;

		try {
			oldFile = new BufferedReader(new FileReader(oldChecksumFile),
			    FILE_BUFFER_SIZE);

			newFile = new BufferedReader(new FileReader(newChecksumFile),
			    FILE_BUFFER_SIZE);

			deltaFile = new BufferedWriter(new FileWriter(deltaChecksumFile),
			    FILE_BUFFER_SIZE);

			return (findStringDeltaChecksum(oldFile, newFile, deltaFile));
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		} finally {
			if (oldFile != null) {
				try {
					oldFile.close();
				} catch (IOException e) {
					// do nothing
				}
			}

			if (newFile != null) {
				try {
					newFile.close();
				} catch (IOException e) {
					// do nothing
				}
			}

			if (deltaFile != null) {
				try {
					deltaFile.flush();
					deltaFile.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * The finished sorting file becomes the new checksum file. When no rows were read, an empty
	 * sorting file was written.
	 */
	private void cleanupFiles() {
		File sortingFileo = new File(basedir_ + File.separator
		    + MERGE_SORT_INPUT_FILE);

		sortingFileo.delete();

		File sortingFile = new File(sortingFile_);
		File renamedSortingFile = new File(newChecksumFile_);

		sortingFile.renameTo(renamedSortingFile);
	}

	/**
	 * Walks both sorted checksum lists side by side with
	 * <code>compareTo</code>. A new checksum that is smaller than the
	 * current old checksum is not in the old list and is written to the
	 * delta. Once the old list is exhausted, all remaining new checksums
	 * are written to the delta. Repeated checksums are matched one for one.
	 *
	 * @param oldChecksumList A list into a file listing old checksums
	 * @param newChecksumList A list into a file listing new checksums
	 * @param deltaChecksumList A list fo the delta merge sort
	 * @return The number of rows differentiated
	 * @exception MirerixException on I/O errors
	 */
	protected int findStringDeltaChecksum(BufferedReader oldChecksumList,
	    BufferedReader newChecksumList, BufferedWriter deltaChecksumList)
	    throws MirerixException {

		String oldChecksum = "";
		String newChecksum = "";

		boolean incOld = true;
		boolean incNew = true;

		int changeCount = 0;

		// Start the comparison of each row of data
		try {
			while (true) {
				// advance whichever list is flagged
				if (incNew)
					newChecksum = newChecksumList.readLine();

				if (newChecksum == null)
					break; // the new checksums are exhausted

				if (incOld) {
					oldChecksum = oldChecksumList.readLine();

					// Once the old list runs out, every remaining new checksum is missing from it,
					// so all of them are written and counted.
					if (oldChecksum == null) {
						// dump all the new keys
						do {
							deltaChecksumList
							    .write(newChecksum, 0, newChecksum.length());
							deltaChecksumList.newLine();
							changeCount++;

							newChecksum = newChecksumList.readLine();
						} while (newChecksum != null);

						return (changeCount);
					}
				}

				int change = newChecksum.compareTo(oldChecksum);

				// the new checksum is greater, so advance the old list
				if (incNew && change > 0) {
					incNew = false;
					incOld = true;

					continue;
				}

				if (change < 0) {
					incNew = true;
					incOld = false;

					deltaChecksumList.write(newChecksum, 0, newChecksum.length());
					deltaChecksumList.newLine();
					changeCount++;

					continue;
				}

				if (change == 0) {
					incNew = true;
					incOld = true;

					continue;
				}
			}
		} catch (IOException ioe) {
			throw new MirerixException(ioe.getLocalizedMessage());
		}

		return (changeCount);
	}

	/**
	 * The <code>getDelta</code> method opens the delta file and returns
	 * its first row.<p>
	 *
	 * @return The first delta checksum, null if the delta file is empty
	 * @exception MirerixException Obligatory exception wrapper
	 */
	public Object getDelta() throws MirerixException {
		try {
			if (deltaReader_ != null)
				deltaReader_.close();

			// Each call reopens the delta from its start, closing any reader still open.
			deltaReader_ = new BufferedReader(new FileReader(deltaFile_),
			    FILE_BUFFER_SIZE);

			return (deltaReader_.readLine());
		} catch (Exception e) {
			throw new MirerixException("[DELTA.FILE] " + e.toString());
		}
	}

	/**
	 * Get the row of the delta and increment
	 *
	 * @return The next delta checksum, null at the end of the delta
	 * @exception MirerixException If the delta file could not be read
	 */
	public Object next() throws MirerixException {
		String s = null;

		if (deltaReader_ != null) {
			try {
				s = deltaReader_.readLine();

				// The reader is released at the end, so later calls return null until getDelta
				// reopens it.
				if (s == null) {
					deltaReader_.close();
					deltaReader_ = null;
				}
			} catch (Exception e) {
				throw new MirerixException("@DELTA.READ");
			}
		}

		return (s);
	}

	/**
	 * The reset method will reset the engine back to its initial
	 * state. The current checksum file is kept with a ".previous"
	 * suffix and the row counts are cleared.
	 *
	 * @exception MirerixException Obligatory exception wrapper
	 */
	public void reset() throws MirerixException {
		// The current checksum file is kept as ".previous" and any older copy is replaced. The
		// cleared row count makes the next run count every row.
		File thisFile = new File(currentChecksumFile_);
		File renameTo = new File(currentChecksumFile_ + ".previous");

		renameTo.delete();
		thisFile.renameTo(renameTo);

		rowCount_ = 0;
		newRowCount_ = 0;

		saveProperties();
	}

	/**
	 * Has the table changed at all?
	 * 
	 * @return Returns the number of rows changed, -1 if not enabled
	 */
	public long hasChanged() throws MirerixException {
		// A column rename, addition or removal discards the current checksum file, because hashes
		// of different columns cannot be compared.
		if (hasColumnsChanged()) {
			reset();
		}

		// obligatory agent not enabled
		if (!isEnabled()) {
			return -1;
		}

		if (getChecksum() == false)
			throw new MirerixException("@CHECKSUM.CREATE");

		// There is no previous checksum, so every row counts as changed
		if (isFirstTime()) {
			return newRowCount_;
		}

		rowsChanged_ = findStringDeltaChecksum(currentChecksumFile_,
		    newChecksumFile_, deltaFile_);
		
		// new checksum resulted in the same thing (no change)
		if (rowsChanged_ == 0) {
			applyChange();
			
			return 0;
		}
		
		return rowsChanged_;
	}

	public final long getChangedRows() {
		return rowsChanged_;
	}

	public final boolean isEnabled() {
		return isEnabled_;
	}

	public final void enable(boolean yes) {
		isEnabled_ = yes;
	}

	public void run() {
		try {
			hasChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onClose(Table table) {
		// close the resultset
		if (resultSet_ != null) {
			try {
				resultSet_.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		resultSet_ = null;
	}

	public void close() {
		if (deltaReader_ != null) {
			try {
				deltaReader_.close();
			} catch (IOException e) {
				// do nothing
			}
			deltaReader_ = null;
		}
	}

	/**
	 * Set the column name that identifies changes in this table.
	 *
	 * @param columnName The name of the delta column
	 */
	public final void useDeltaColumn(String columnName) {
		deltaColumn_ = columnName;
	}

	public final String getDeltaColumn() {
		return deltaColumn_;
	}

	public final boolean hasDeltaColumn() {
		return (deltaColumn_ != null);
	}

	public final String getEngineName() {
		return ("checksum");
	}
}
