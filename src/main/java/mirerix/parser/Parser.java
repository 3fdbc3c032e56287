package mirerix.parser;

import java.util.Hashtable;
import java.util.Vector;

import mirerix.database.Column;
import mirerix.database.Table;
import mirerix.parser.grammer.Grammer;
import mirerix.parser.sql.SqlParser;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;

/**
 * The base Parser.
 * 
 * A parser saves data in memory. The parser can also generate create table
 * information and a checksum.
 * 
 * @see mirerix.parser.Parser
 * 
 */
public abstract class Parser implements IParser {
	/**
	 * Holds the list of registered data parsers.
	 */
	private final static Hashtable parsers_ = new Hashtable();
	/**
	 * CsvParser computes its checksum whether or not this flag is set.
	 */
	private boolean hasChecksum_ = true;
	private MemoryResultSet resultSet_ = null;
	private String checksumColumnName_ = IParser.CHECKSUM_COLUMN_NAME;

	/**
	 * Flags the parser as one that has no data; the table has table 
	 * definition information but no data.
	 */
	private boolean blankTable_ = false;
	private Grammer grammerParser_ = new Grammer();

	protected String grammer_ = null;

	/**
	 * Holds the checksum
	 */
	protected String checksum_ = "<<NILL>>";
	protected boolean littleEndian_ = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see mirerix.parser.IParser#allowChecksum(boolean)
	 */
	public final void allowChecksum(boolean yes) {
		hasChecksum_ = yes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see mirerix.parser.IParser#getChecksum()
	 */
	public final String getChecksum() {
		return checksum_;
	}

	/* (non-Javadoc)
	 * @see mirerix.parser.IParser#getChecksumColumnName()
	 */
	public final String getChecksumColumnName() {
		return checksumColumnName_;
	}

	/* (non-Javadoc)
	 * @see mirerix.parser.IParser#getResultSet()
	 */
	public final MemoryResultSet getResultSet() {
		return resultSet_;
	}

	/**
	 * Gets the memory table that holds data.
	 * @return the memory table
	 */
	public final MemoryTable getMemoryTable() {
		// Null-safe before any result set exists.
		return resultSet_ == null ? null : resultSet_.getMemoryTable();
	}

	/* (non-Javadoc)
	 * @see mirerix.parser.IParser#getRowCount()
	 */
	public final long getRowCount() {
		// Reports 0 rows until a result set is set.
		return resultSet_ == null ? 0 : resultSet_.getRows();
	}

	/* (non-Javadoc)
	 * @see mirerix.parser.IParser#getGrammer()
	 */
	public Grammer getGrammer() {
		return grammerParser_;
	}

	/* (non-Javadoc)
	 * @see mirerix.parser.IParser#hasChecksum()
	 */
	public final boolean hasChecksum() {
		return hasChecksum_;
	}
	
	/* (non-Javadoc)
	 * @see mirerix.parser.IParser#isBlank()
	 */
	public final boolean isBlank() {
		return blankTable_;
	}

	/* (non-Javadoc)
	 * @see mirerix.parser.IParser#parse(java.lang.String, mirerix.database.Table)
	 */
	public final boolean parse(String source, Table initTable) {
		try {
			boolean ok = true;

			int[] maxColumns = new int[1];
			// Rows are read before the table is settled, so the checksum and the widest row count
			// are known first.
			Vector rows = getRows(source, maxColumns);
			// With a grammar, its columns fill the table only when the table has none. Without
			// one, a missing or column-less table is built by createTable.
			if (grammerParser_.hasGrammer()) {
				if (initTable.columnCount() == 0)
					initTable.replaceColumns(grammerParser_.getColumns());
			} else if (initTable == null || initTable.getColumnCount() == 0) {
				initTable = createTable(initTable, maxColumns[0]);
			}
			MemoryResultSet mrs = fetchData(initTable, rows);
			// The result takes the table's name, including a table returned by createTable.
			mrs.getMemoryTable().setTableName(initTable.getTableName());
			// setResultSet closes any earlier result set.
			setResultSet(mrs);
			// The table's database must be a ParserDatabase. The parsed memory table is handed to
			// its SqlParser.
			ParserDatabase pdb = (ParserDatabase)initTable.getDatabase();
			SqlParser sqldb = pdb.getSqlParser();
			sqldb.putTable(getResultSet().getMemoryTable());
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fetches the data for several rows.
	 * @param table the curret table
	 * @param rows the current set of rows
	 * @return the in-memory result set
	 */
	protected abstract MemoryResultSet fetchData(Table table, Vector rows);
	/**
	 * Gets the rows of data for the specified data source.
	 * @param source the data source
	 * @param columnCount the column count (set by operation)
	 * @return a set of rows
	 * @throws Exception
	 */
	protected abstract Vector getRows(String source, int[] columnCount) 
		throws Exception;	
	/* (non-Javadoc)
	 * @see mirerix.parser.IParser#save(java.lang.String)
	 */
	public abstract boolean save(String url);

	/* (non-Javadoc)
	 * @see mirerix.parser.IParser#setParserGrammer(java.lang.String)
	 */
	public final void setParserGrammer(String grammer) throws ParserException {
		try {
			this.grammerParser_.parse(grammer);
		} catch (Exception e) {
			// Any grammar failure becomes a ParserException with its message only.
			throw new ParserException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see mirerix.parser.IParser#setResultSet(mirerix.util.MemoryResultSet)
	 */
	public final void setResultSet(MemoryResultSet resultSet) {
		try {
			// The previous set is closed unless the same object is being set again. Close failures
			// are swallowed.
			if (resultSet_ != null && resultSet != resultSet_)
				resultSet_.close();
			this.resultSet_ = resultSet;
		} catch (Exception ee) {
		}
	}

	/**
	 * Flags the parser as having a blank table.
	 *
	 */
	public final void setBlankTable() {
		// One-way: nothing in this class clears the flag.
		this.blankTable_ = true;
	}
	
	/**
	 * Gets the data source columns.
	 * @return the source columns
	 * @throws ParserException
	 */
	public final Column[] getColumns()
	throws ParserException {
		try {
			return grammerParser_.getColumns();
		} catch (Exception ee) {
			throw new ParserException(ee.getMessage());
		}
	}

	/**
	 * Creates a table from this data source.
	 * @param table the reference table
	 * @param maxColumns the maximum columns in the data
	 * @return the table
	 * @throws ParserException
	 */
	protected Table createTable(Table table, int maxColumns)
	throws ParserException {
		try {
			// Without a grammar, the widest row gives string columns Column_0, Column_1 and so on.
			if (!grammerParser_.hasGrammer()) {
				String grammer = "";
				for (int i = 0; i < maxColumns; i++)
					grammer += " %Column_" + i;
				grammerParser_.parse(grammer);
			}
			grammerParser_.getColumnCount();
			// The reference table takes the grammar's columns.
			Table t = grammerParser_.getTable(table.getTableName());
			table.replaceColumns(t.getColumns());
			return table;
		} catch (Exception ee) {
			throw new ParserException(ee.getMessage());
		}
	}

	/**
	 * Sets the checksum column name.
	 * @param checksumColumnName the checksum column name
	 */
	public final void setChecksumColumnName(String checksumColumnName) {
		this.checksumColumnName_ = checksumColumnName;
	}

	/**
	 * Attaches a parser to a data source type.
	 * @param type the data source type
	 * @param parser the parser
	 * @throws ParserException 
	 */
	public final static void attachParser(String type, Class parser)
	throws ParserException {
		// Types are stored lowercase in a static registry shared by all parsers, so every lookup
		// ignores case. Attaching the same type again replaces the earlier class.
		parsers_.put(type.toLowerCase(), parser);
	}

	/**
	 * Gets the parser associated with the extension.
	 * @param type the data source type
	 * @return the parser
	 */
	public final static Class getParser(String type) {
		return (Class) (parsers_.get(type.toLowerCase()));
	}

	/**
	 * Determines whether a specified data source type is registered.
	 * @param type the data source type
	 * @return <code>true</code> if there is parser registered for 
	 * the data source type
	 */
	public final static boolean hasParser(String type) {
		return parsers_.get(type.toLowerCase()) != null;
	}

	/**
	 * Gets the registered extensions.
	 * @return the array of extensions
	 */
	public final static String[] getRegisteredExtensions() {
		// Keys come back lowercase.
		return (String[]) parsers_.keySet().toArray(new String[0]);
	}

	/**
	 * Gets the registered classes.
	 * @return the array of Parser classes
	 */
	public final static Class[] getRegisteredClasses() {
		return (Class[]) parsers_.values().toArray(new Class[0]);
	}

	/**
	 * Instantiates a class for the specified type.
	 * @param extension the data source type
	 * @return the parser
	 */
	public final static Parser createParser(String extension)
	throws Exception {
		Class parserClass = (Class) (parsers_.get(extension.toLowerCase()));
		// An unknown type gives null. A registered class needs an accessible no-argument
		// constructor.
		return parserClass == null ? null : (Parser) parserClass.newInstance();
	}

	/**
	 * Determines whether this parser assumes little endian.
	 * @return <code>true</code> if assumes little endian
	 */
	public boolean isLittleEndian() {
		return littleEndian_;
	}

	/**
	 * Sets whether this parser assumes little endian.
	 * @param littleEndian <code>true</code> if assumes little endian
	 */
	public void setLittleEndian(boolean littleEndian) {
		this.littleEndian_ = littleEndian;
	}
}
