/*
 * Binds one table of a ParserDatabase to a file parser chosen by file extension. The constructor
 * that takes a database works out the extension and builds the parser. refresh() makes sure the
 * file exists, parses it into this table, registers the table with the database and publishes the
 * parsed rows to the database's SqlParser. getResultSet() and save() both read the table back from
 * that SqlParser under this table's name, so they see whatever was last stored there. Most
 * operations return false, 0 or null when no parser was built, which is the state the other
 * constructors leave.
 */
package mirerix.parser;

import java.io.FileWriter;

import mirerix.MirerixException;
import mirerix.database.AbstractDatabase;
import mirerix.database.Column;
import mirerix.database.DatabaseUtility;
import mirerix.database.Fetcher;
import mirerix.database.Index;
import mirerix.database.Table;
import mirerix.file.FileSystem;
import mirerix.parser.sql.SqlParser;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public class ParserTable extends Table
{
	/**
	 * Within this class only setParserType changes this value, after checking it against the
	 * database's extensions; the parser itself is built from extension_ instead.
	 */
	protected String parserType_ = "csv";
	private String extension_ = "";
	private IParser parser_ = null;

	public ParserTable()
	{
		// Every constructor tags the table with type code 100.
		setTableType(100);
	}

	public ParserTable(AbstractDatabase conn, String name)
	{
		super(conn, name);
		setTableType(100);
		
		// The stored table name comes from FileSystem.getFilenameOnly(name), while the path and
		// grammar lookups below still use the full name.
		setTableName(FileSystem.getFilenameOnly(name));
		
		// conn must be a ParserDatabase; any other database fails here with a ClassCastException.
		ParserDatabase parserCon = (ParserDatabase)conn;
		
		// set the extension for the table.
		extension_ = FileSystem.getExtension(name);
		// The extension is chosen in this order: the name's own extension, then the extension of
		// the path the database maps the name to, then the first extension the database lists.
		if (extension_.equals(""))
		{
			String tablepath = parserCon.getTablePath(name);
			if (tablepath != null)
			{
				// get the extension from the table path.
				extension_ = FileSystem.getExtension(tablepath);
			}
			else
			{
				// get the first available extension.
				extension_ = parserCon.getExtensions()[0];
			}
		}

		// create the parser object.	
		try
		{
			// Any failure while building the parser, applying the type map or setting the grammar
			// is rethrown as an Error that names the extension, so this constructor never
			// completes with parser_ still null.
			parser_ = Parser.createParser(extension_);

			// set the type map.
			parser_.getGrammer().setTypeMap(conn.getTypeMap());

			// get the grammer for the table.
			String grm = parserCon.getGrammer(name);
			// A table with no registered grammar keeps whatever grammar createParser gave the
			// parser.
			if (grm != null)
			{
				parser_.setParserGrammer(grm);
			}
		}
		catch (Exception e)
		{		
			throw new Error("[CRITICAL.ERROR] No parser class is associated with extension '" + extension_ + "'. Or the database may not be connected." + e.getMessage());
		}
	}

	public ParserTable(Table ct)
	{
		super(ct);
		setTableType(100);
	}

	public ParserTable(XMLParser parser) throws XMLParserException, XMLParserException
	{
		super(parser);
		setTableType(100);
	}

	/**
	 * Creates an empty file only when none exists at filePath; an existing file is left untouched
	 * and yields true, and false means the write failed.
	 */
	protected boolean createFile(String filePath)
	{
		boolean rtn = true;
		if (!FileSystem.fileExists(filePath))
		{
			try
			{
				FileWriter w = new FileWriter(filePath);
				w.write("");
				w.close();
			}
			catch (Exception e)
			{
				rtn = false;
			}
		}
		return rtn;
	}
	
	public Fetcher newFetcher()
	{
		return new ParserFetcher(this);
	}

	/**
	 * Locking is not supported: lock and unlock both always report false.
	 */
	public boolean lock(boolean forWriting)
	{
		return false;
	}

	public boolean unlock()
	{
		return false;
	}

	public long getRowCount()
	{
		return (parser_ == null) ? 0 : parser_.getRowCount();
	}
	
	public Parser getParser()
	{
		return (Parser)parser_;
	}
	
	/**
	 * Reads the table that the SqlParser holds under this table's name rather than the parser's
	 * own result set, so it reflects the last putTable for this name.
	 */
	public MemoryResultSet getResultSet()
	{
		MemoryResultSet mrs;
		
		if (parser_ == null)
		{
			mrs = null;
		}
		else
		{
			ParserDatabase pdb = (ParserDatabase)getDatabase();
			SqlParser sqldb = pdb.getSqlParser();
			MemoryTable memtbl = sqldb.getTable(getTableName());
			mrs = new MemoryResultSet(memtbl);
		}
		
		return mrs;
	}

	public String getChecksum()
	{
		return (parser_ == null) ? null : parser_.getChecksum();
	}

	public boolean refresh()
	{
		boolean ispa;
		
		if (parser_ != null)
		{
			String tablePath = getTablePath();
			// The file is created empty when it is missing so that parse has something to read;
			// the result of createFile is not checked.
			createFile(tablePath);
			ispa = parser_.parse(tablePath, this);
			
			if (ispa)
			{
				ParserDatabase db = (ParserDatabase)getDatabase();
				// Only a successful parse registers the table and republishes its rows. A putTable
				// failure is only reported as a warning, and refresh still returns true.
				db.addReplaceTable(this);

				SqlParser sqldb = db.getSqlParser();
				try
				{
					sqldb.putTable(parser_.getResultSet().getMemoryTable());
				}
				catch (Exception e)
				{
					warning(e.getLocalizedMessage());
				}
			}
		}
		else
			ispa = false;
		
		return ispa;
	}

	public boolean inDatabase()
	{
		// Counts as present only when a parser exists and it does not report itself blank.
		return parser_ != null && !parser_.isBlank();
	}

	public void setParserType(String type) throws ParserException
	{
		if (!isSupported(type))
		{
			throw new ParserException("[PARSER.TABLE] Unsupported type " + type.toUpperCase());
		}
		parserType_ = type;
	}

	public Index getIndex()
	{
		return null;
	}

	/**
	 * If the database already knows the table, its columns are replaced and the parser is reloaded
	 * from the database's copy, limited to the current column names. Otherwise the columns are
	 * added and a CREATE TABLE is executed. Returns true whenever no exception is thrown.
	 */
	public boolean create(Column[] columns) throws MirerixException
	{
		ParserDatabase db = (ParserDatabase)getDatabase();
		if (db.hasTable(getTableName()))
		{
			replaceColumns(columns);
			MemoryResultSet rs = DatabaseUtility.getMemoryResultSet(db.getTables().get(getTableName()), getColumnNames());
			parser_.setResultSet(rs);
		}
		else
		{
			addColumns(columns);
			db.execute(getSql(columns));
		}
		return true;
	}

	/**
	 * Example: on table t, columns id INTEGER not nullable and primary key, and name VARCHAR of
	 * size 20 nullable, give CREATE TABLE t(id INTEGER NOT NULL,name VARCHAR(20),PRIMARY KEY(id)).
	 * Only VARCHAR and CHAR get a size suffix, and the PRIMARY KEY clause is left out when no
	 * column is a key.
	 */
	private String getSql(Column[] columns)
	{
		// build the create statement including the primary keys
		String sql = "CREATE TABLE "+ getTableName() +"(";
		String primaryKeys = "PRIMARY KEY(";
		
		String type;
		int primaryKeyCount = 0;
		
		for (int i=0; i<columns.length; i++) {
			if (i!=0) sql += ",";
			sql += columns[i].getName();
			
			type = columns[i].getColumnType();
			sql += " " + type;
			
			if (type.equalsIgnoreCase("VARCHAR") || type.equalsIgnoreCase("CHAR")) {
				 sql += "(" +columns[i].getTypeSize()+")";
			}
			
			sql += columns[i].isNullable() ? "" : " NOT NULL";
			
			if (columns[i].isPrimaryKey()) {
				if (primaryKeyCount > 0) {
					primaryKeys += ",";
				}
				primaryKeys += columns[i].getName();
				primaryKeyCount++;
			}
		}
		
		if (primaryKeyCount > 0) {
			sql += ","+ primaryKeys + ")";
		}
		
		return sql+ ")";
	}

	public String getChecksumColumn()
	{
		return (parser_ != null) ? parser_.getChecksumColumnName() : null;
	}

	public void setParserGrammer(String grammer) throws ParserException
	{
		if (parser_ == null) throw new ParserException("[PARSER.EXCEPTION] Cannot set attribute. No parser object created.");

		parser_.setParserGrammer(grammer);
	}

	/**
	 * The comparison ignores case, so "CSV" passes when the database lists "csv".
	 */
	public boolean isSupported(String type)
	{
		ParserDatabase db = (ParserDatabase)getDatabase();
		String[] exts = db.getExtensions();
		for (int i=0; i<exts.length; i++)
		{
			if (type.equalsIgnoreCase(exts[i])) return true;
		}
		return false;
	}	

	public boolean save() {
		boolean result;
		if (parser_ == null) {
			result = false;
		}
		else {
			ParserDatabase db = (ParserDatabase)getDatabase();
			MemoryTable memtbl = db.getSqlParser().getTable(getTableName());
			// The SqlParser's current copy of the table is handed to the parser before writing, so
			// the saved contents are those of that table.
			parser_.setResultSet(new MemoryResultSet(memtbl));
			result = parser_.save(db.getTablePath(getTableName()));
		}
		return result;
	}
	
	public final String getTablePath() {
		ParserDatabase db = (ParserDatabase)getDatabase();
		return db.getTablePath(getTableName());
	}

}
