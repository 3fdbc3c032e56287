package mirerix.util;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.sql.Blob;
import java.sql.Clob;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import mirerix.Debug;
import mirerix.Translator;
import mirerix.type.TypeException;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public class MemoryTable implements Serializable
{
	public static final int    COMPARE_MODE__NONE               							= 0;
	public static final int    COMPARE_MODE__TRIM               							= 1;
	public static final int    COMPARE_MODE__NOCASE    										= 2;
	public static final int    COMPARE_MODE__TRIM_NOCASE 									= 3;
	public static final String XML_TAG      = "memory.table";
	public static final String XML_TAG_COLUMN      = "memory.column";
	public static final String XML_TAG_COLUMNS   = "memory.columns";
	public static final String XML_TAG_ROW   = "memory.row";
	public static final long	 serialVersionUID													    = SerialVersionUID.GENERATE(MemoryTable.class);
	/**
	 * The second entry is the case number used in function(); average (2) shares the summing code
	 * with sum (3).
	 */
	private static final String[][] FUNCTIONS = new String[][]{
																															{"max","0"},
																															{"min","1"},
																															{"average","2"},
																															{"sum","3"},
																														};
  private int      updatedrows_;
	private String   tableName_				= "<NONAME>";
	private String[] columnNames_			= null;
	private String[] columnTypes_			= null;
	private int[]		 columnSizes_		  = null;
	private IntegerArray unique_							= new IntegerArray();
	private IntegerArray notnull_						= new IntegerArray();
	private Vector   rows_					= new Vector();
	private int      compareMode_			= COMPARE_MODE__TRIM;
	private int      columnNameLimit_ = -1;
	/**
   * Constructs a new empty memory table.
   */
	public MemoryTable ()
	{
		super();
		// Names come from the clock, so tables created in the same millisecond share a name.
		tableName_ = "MemoryTable_"+System.currentTimeMillis();
	}
	/**
   * Constructs a new memory table with the
   * input table and column names provided.
   */
	public MemoryTable (String tablename, String[] columnNames)
	{
		super();
		columnNames_ = columnNames;
		// Null or empty names become COL_i in the caller's array, which the table keeps as its
		// own.
		this.modifyColumnNames();
		// Every column starts as OBJECT with size Integer.MAX_VALUE, which toString() treats as
		// having no size.
		this.createDefaultTypes();
		tableName_ = tablename;
	}
	/**
   * Constructs a new memory table using
   * an input memory table provided.
   */
	public MemoryTable (MemoryTable memTable)
	{
		super();
		tableName_ = "MemoryTable_"+System.currentTimeMillis();
		int rowCount = memTable.rowCount();
		// A source without columns leaves this table without columns.
		if (memTable.columnCount() == 0) return;
		columnNames_ = memTable.getColumnNames().clone();
		this.createDefaultTypes();
		try
		{
			for (int i=0; i<memTable.columnCount(); i++)
			{
				this.setColumnType(i,memTable.getColumnType(i));
				this.setColumnSize(i,memTable.getColumnSize(i));
				this.setColumnName(i,memTable.getColumnName(i));
				// Only uniqueness is copied; setUnique also marks the column not null.
				if (memTable.isUnique(i)) this.setUnique(i);
			}
			for (int i=0; i<rowCount; i++)
			{
				Object[] row = memTable.fetch(i);
				// Row arrays are copied, so changing a cell in one table does not change the
				// other.
				rows_.add(row.clone());
			}
			this.setColumnNameLimit(memTable.getColumnNameLimit());
		}
		catch (Exception e)
		{
			// A failure is printed and leaves the copy partly built.
			e.printStackTrace();
		}
	}
	/**
	 * Instanciates a new memory table using
	 * a given xml parser.
	 */
	public MemoryTable (XMLParser parser) throws XMLParserException
	{
		super();
		this.parse(parser);
	}
	/**
   * Modifies column names of the memory table.
   */
	private void modifyColumnNames ()
	{
		int count = columnNames_.length;
		for (int i=0; i<count; i++)
		{
			if (columnNames_[i] == null || columnNames_[i].equals("")) columnNames_[i] = "COL_"+i;
		}
	}
	/**
   * Gets name of the memory table.
   */
	public String getTableName ()
	{
		return tableName_;
	}
	/**
   * Sets name of the memory table.
   */
	public void setTableName (String tablename)
	{
		this.tableName_ = tablename;
	}
	/**
   * Saves the table to an XML file.
   */
	public void save (String xmlFile) throws IOException
	{
		FileOutputStream fileOut = null;
		BufferedOutputStream bufOut = null;
		String xml = null;
		try
		{
			fileOut = new FileOutputStream (xmlFile);
			bufOut = new BufferedOutputStream(fileOut);
			xml = this.toXML();
			// The XML is encoded with the platform default charset.
			bufOut.write(xml.getBytes());
		}
		catch (Exception e)
		{
			// Only the message of the original exception is kept.
			throw new IOException(e.getMessage());
		}
		finally
		{
			if (bufOut != null) bufOut.close();
			if (fileOut != null) fileOut.close();
		}
	}
	/**
   * Creates default column types.
   */
	private void createDefaultTypes ()
	{
		if (columnNames_ != null)
		{
			columnTypes_ = new String[columnNames_.length];
			columnSizes_ = new int[columnNames_.length];
		  for (int i=0; i<columnTypes_.length; i++)
			{
				columnTypes_[i] = "OBJECT";
				columnSizes_[i] = Integer.MAX_VALUE;
			}
		}
	}
	/**
   * Gets internal string representation of this
   * memory table.
   */
	public String toString ()
	{
		String output = "Table: "+tableName_+" {";
		for (int i=0; i<this.columnCount(); i++)
		{
			if (i != 0) output += ",";
			output += columnNames_[i].toUpperCase()+(isUnique(i)?"*":"");
			output += "("+columnTypes_[i].toUpperCase();
			output += (getColumnSize(i) != Integer.MAX_VALUE) ? "["+getColumnSize(i)+"]" : "";
			output += (isNullable(i)) ? " NULLABLE" : " NOTNULL";
			output += ")";
		}
		output += "}\n";
		if (this.rowCount() != 0)
		{
			for (int i=0; i<this.rowCount(); i++)
			{
				Object[] row = fetch(i);
				output += toString(row)+"\n";
			}
		}
		else output += "[THE TABLE IS EMPTY]";
		return output;
	}
	/**
   * Gets XML equivalent of this
   * memory table.
   */
	public String toXML ()
	{
		StringBuffer xml = new StringBuffer ("<"+XML_TAG+" name=\""+Util.toXmlQutoable(this.tableName_)+"\">");
		xml.append("<"+XML_TAG_COLUMNS+">");
		for (int i=0; i<this.columnCount(); i++)
		{
			xml.append("<"+XML_TAG_COLUMN);
			xml.append(" name=\"").append(Util.toXmlQutoable(this.columnNames_[i].toUpperCase())).append("\"");
			xml.append(" type=\"").append(this.getColumnType(i).toUpperCase()).append("\"");
			xml.append(" size=\"").append(this.getColumnSize(i)).append("\"");
			xml.append(" key=\"").append(this.isUnique(i)).append("\"");
			xml.append(" nullable=\"").append(this.isNullable(i)).append("\"");
			xml.append("/>");
		}
		xml.append("</"+XML_TAG_COLUMNS+">");
		if (this.rowCount() > 0)
		{
			for (int i=0; i<this.rowCount(); i++)
			{
				Object[] row = fetch(i);
				xml.append("<"+XML_TAG_ROW);
				for (int j=0; j<row.length; j++)
				{
					// Attribute names are the Base64 of the lowercased column name with '=', '+'
					// and '/' mapped to '_', '-' and '.', characters XML does not allow in names;
					// parse() rebuilds names the same way, so both must change together.
					String cll = Util.toBase64(this.getColumnName(j).toLowerCase()).replace('=','_').replace('+', '-').replace('/', '.');
					String rowstr = "";
					if (row[j] != null)
					{
						rowstr = Util.toBase64(row[j]);
						if (rowstr != null) rowstr = rowstr.replaceAll("[\\n\\r ]","");
						else rowstr = "";
					}
					xml.append(" "+cll+"=\""+rowstr+"\"");
				}
				xml.append("/>");
			}
		}
		xml.append("</"+XML_TAG+">");
		return xml.toString();
	}
  /**
   * Returns number of rows in this memory table.
   */
	public int rowCount ()
	{
		return rows_.size();
	}
  /**
   * Returns number of columns in this memory table.
   */
	public int columnCount ()
	{
		return ((columnNames_==null)?0:columnNames_.length);
	}
	/**
   * Deletes all rows of this memory table.
   */
	public void deleteAll ()
	{
		int cc = this.rows_.size();
		this.rows_.clear();
		// getLastUpdated() then reports how many rows were removed.
		this.updatedrows_ = cc;
	}
	/**
   * Recreates this memory table with the
   * column names provided, removing all rows.
   */
	public void create (String[] columnNames)
	{
		columnNames_ = columnNames;
		createDefaultTypes();
		rows_.clear();
	}
  /**
   * Fetches and returns the object array
   * of the given row index.
   */
	public Object[] fetch (int rowNumber)
	{
		Object[] os = null;
		try
		{
			// The stored array is returned, so changes to it change the table; Vector.get throws
			// ArrayIndexOutOfBoundsException for a bad index, which makes such indices return
			// null.
			os = (Object[])rows_.get(rowNumber);
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		return os;
	}
  /**
   * Deletes the row with the specified row index.
   */
	public boolean delete (int rowindex)
	{
		boolean removed;
		// An index at or past rowCount() returns false and changes nothing.
		if (rowindex < rowCount())
		{
			rows_.remove(rowindex);
			removed = true;
		}
		else removed = false;
		return removed;
	}
  /**
   * Inserts the input object values given.
   */
	public boolean insert (Object[] values)
	{
		boolean inserted = true;
		// A row must have exactly one value per column; otherwise nothing is added and the
		// last-updated count is kept.
		if (values.length == columnNames_.length)
		{
			Object[] row = new Object[values.length];
			for (int j=0; j<row.length; j++)
			{
				// Each value passes through Translator for its column's declared type.
				row[j] = Translator.translate(values[j], this.getColumnType(j));
			}
			rows_.add(row);
			updatedrows_ = 1;
		}
		else return false;
		return inserted;
	}
  /**
   * Returns column names of this
   * memory table as String array.
   */
	public String[] getColumnNames ()
	{
		return this.columnNames_;
	}
  /**
   * Returns column name in the specified
   * column index.
   */
	public String getColumnName (int i)
	{
		return ((i >= 0 && i < columnNames_.length) ? columnNames_[i] : null);
	}
  /**
   * Sets column name in the specified
   * column index.
   */
	public void setColumnName (int i, String name)
	{
		columnNames_[i] = name;
	}
	/**
   * Creates and returns a copy of this memory table.
   */
	public Object clone ()
	{
		return new MemoryTable(this);
	}
  /**
   * Gets effective column names as string array given.
   */
	protected String[] getEffectiveColumnNames (String[] columnNames)
	{
		String[] cols = new String[columnNames.length];
		for (int i=0; i<cols.length; i++) cols[i] = getEffectiveColumnName(columnNames[i]);
		return cols;
	}
  /**
   * Gets effective column name as string given.
   */
	protected String getEffectiveColumnName (String columnName)
	{
		// With a limit of 8, "CUSTOMER_ID" becomes "CUSTOMER" and also matches "CUSTOMER_NAME"; a
		// limit of -1 disables truncation.
		return ((columnNameLimit_ != -1 && columnName.length() >= columnNameLimit_ ) ? columnName.substring(0,columnNameLimit_) : columnName);
	}
  /**
   * Looks for and returns index of a specified column name.
   * In the case that the column does not exists, returns -1.
   */
	public int getColumnIndex (String colName)
	{
		int i;
		// A leading '#' is ignored, so "#NAME" finds NAME.
		if (colName.startsWith("#")) colName = colName.substring(1);
		colName = this.getEffectiveColumnName(colName);
		for (i=0; i<columnNames_.length; i++)
		{
			String effColumn = this.getEffectiveColumnName(columnNames_[i]);
			// Matching is case-insensitive on truncated names, and the first matching column wins.
			if (effColumn.equalsIgnoreCase(colName)) return i;
		}
		return -1;
	}
  /**
   * Fetches and returns a new memory table with selected
   * columns given as string array.
   * In the case that a column was not found, this function will return null.
   */
	public MemoryTable fetch (String[] columnNames)
	{
		MemoryTable newTable;
		// A single "#" returns a one-row count table and a single "*" selects every column; any
		// unknown name makes the method return null.
		if (columnNames.length == 1)
		{
			if (columnNames[0].equals("#"))
			{
				newTable = new MemoryTable(this.tableName_+"_count",new String[]{"count"});
				newTable.insert(new Integer[]{new Integer(this.rowCount())});
				return newTable;
			}
			else if (columnNames[0].equals("*"))
			{
				columnNames = this.getColumnNames();
			}
		}
		int[] index = new int[columnNames.length];
		for (int i=0; i<index.length; i++)
		{
			index[i] = this.getColumnIndex(columnNames[i]);
			if (index[i] == -1)
			{
				return null;
			}
		}
		// The result starts with default types and sizes, not this table's.
		newTable = new MemoryTable(this.tableName_, columnNames.clone());
		for (int i=0; i<this.rowCount(); i++)
		{
			Object[] row = new Object[columnNames.length];
			Object[] currentRow = (Object[])this.rows_.get(i);
			for (int j=0; j<index.length; j++)
			{
				row[j] = currentRow[index[j]];
			}
			newTable.insert(row);
		}
		return newTable;
	}
  /**
   * Checks if the given column name for
   * correspondence to fetch the count of rows in this table.
   */
	public boolean isCountColumn (String colName)
	{
		return colName.startsWith("#");
	}
  /**
   * Fetches and returns the object from
   * the given column and row indices.
   * This object is not necessarily a clone.
   */
	public Object fetch (int column, int row)
	{
		// Row -1 or an empty table yields a new one-element array, never null.
		return (row == -1 || this.rows_.size() == 0) ? new Object[1] : (((Object[])this.rows_.get(row))[column]);
	}
  /**
   * Fetches and returns the object from
   * the given column and row indices.
   * This object is not necessarily a clone.
   */
	public Object fetch (String column, int row)
	{
		Object value;
		if (this.rowCount() == 0 || row >= this.rowCount())
		{
			value = null;
		}
		else
		{
			int index;
			Object[] rowData = (Object[])this.rows_.get(row);
			value = rowData;
			// "#" yields a one-element array with the row count and "*" the whole stored row; an
			// unknown column yields null.
			if (column.equals("#") && value != null)
			{
				value = new Object[]{new Integer(this.rows_.size())};
			}
			else if (!column.equals("*"))
			{
				index = getColumnIndex(column);
				if (index < 0) value = null;
				else value = rowData[index];
			}
		}
		return value;
	}
	/**
   * Returns all objects in the specified column name.
   * If there was not any column specified,
   * this function will return null.
   */
	public Object[] fetch (String columnName, boolean unique)
	{
		Object[] values;
		if (!this.hasColumn(columnName))
		{
			values = null;
		}
		else if (this.rowCount() == 0)
		{
			values = new Object[0];
		}
		else if (unique)
		{
			// A HashSet drops duplicates, including repeated nulls, and does not keep row order.
			HashSet set = new HashSet();
			for (int i=0; i<this.rowCount(); i++)
			{
				Object o = this.fetch(columnName,i);
				if (!set.contains(o)) set.add(o);
			}
			values = set.toArray(new Object[]{});
		}
		else
		{
			values = new Object[this.rowCount()];
			for (int i=0; i<this.rowCount(); i++)
			{
				values[i] = this.fetch(columnName,i);
			}
		}
		return values;
	}
  /**
   * Fetches and returns a new memory table with rows
   * among selected columns given.
   */
	public MemoryTable fetch (String[] columnNames, Object[] values)
	{
		MemoryTable newTable;
		boolean rowFound = false;
		int[] index = new int[columnNames.length];
		for (int i=0; i<index.length; i++) {index[i] = this.getColumnIndex(columnNames[i]); }
		newTable = new MemoryTable (this.tableName_+"_fetch",this.getColumnNames().clone());
		for (int i=0; i<this.rowCount(); i++)
		{
			Object[] row = this.fetch(i);
			rowFound = false;
			// A null values array copies every row; with values but no columns, no row matches.
			if (values != null)
			{
				for (int j=0; j<index.length; j++)
				{
					// Matching uses checkCondition(), so the compare mode applies and 1 matches
					// 1.0.
					if (checkCondition("=",row[index[j]],values[j])) rowFound = true;
					else {rowFound = false; break;}
				}
			}
			else rowFound = true;
			if (rowFound) newTable.insert(row);
		}
		return newTable;
	}
  /**
   * Fetches and returns a new memory table with rows
   * among selected columns and conditions given.
   */
	public MemoryTable fetch (String[] columnNames, Object[] values, String[] conditional)
	{
		MemoryTable newTable;
		if (values == null)
		{
			newTable = fetch(columnNames,null);
		}
		else if (conditional != null)
		{
			boolean rowFound = false;
			int[] index = new int[columnNames.length];
			for (int i=0; i<index.length; i++) {index[i] = this.getColumnIndex(columnNames[i]); }
			newTable = new MemoryTable (this.tableName_+"_fetch",this.getColumnNames().clone());
			// The result keeps the compare mode; the two-argument fetch does not copy it.
			newTable.setCompareMode(this.getCompareMode());
			for (int i=0; i<this.rowCount(); i++)
			{
				Object[] row = this.fetch(i);
				rowFound = false;
				for (int j=0; j<index.length; j++)
				{
					Object v = row[index[j]];
					// conditional[j] is the operator (=, <, <=, >, >=, !=) for columnNames[j]; an
					// operator outside that list matches nothing.
					if (checkCondition(conditional[j],v,values[j])) rowFound = true;
					else {rowFound = false; break;}
				}
				if (rowFound) newTable.insert(row);
			}
		}
		else newTable = fetch(columnNames,values);
		return newTable;
	}
	/**
	 * Gets types of columns as string array.
	 */
	public final String[] getColumnTypes()
	{
		return columnTypes_;
	}
	/**
	 * Gets sizes of columns as int array.
	 */
	public final int[] getColumnSizes()
	{
		return columnSizes_;
	}
  /**
   * Adds a new column to this memory table with the column
   * name given. Returns column index of the added column.
   * if the column exists (without case sensitivity), this function will
   * return -1.
   */
	public final int addColumn (String columnName)
	{
		if (!hasColumn(columnName))
		{
			int index = this.columnCount();
			String[] newcols = new String[index+1];
			String[] newtypes = new String[newcols.length];
			int[] newsizes = new int[newcols.length];
			for (int i=0; i<this.columnCount(); i++)
			{
				newcols[i] = this.getColumnName(i);
				newtypes[i] = this.getColumnType(i);
				newsizes[i] = this.getColumnSize(i);
			}
			newcols[index] = columnName;
			newtypes[index] = "OBJECT";
			newsizes[index] = Integer.MAX_VALUE;
			this.columnNames_ = newcols;
			this.columnSizes_ = newsizes;
			this.columnTypes_ = newtypes;
			for (int i=0; i<rows_.size(); i++)
			{
				Object[] row = (Object[])rows_.get(i);
				Object[] newrow = new Object[this.columnNames_.length];
				for (int j=0; j<row.length; j++)
				{
					newrow[j] = row[j];
				}
				// Each row is replaced by a wider copy at the same position; the new cell is null.
				rows_.remove(i);
				rows_.add(i,newrow);
			}
			return index;
		}
		return -1;
	}
  /**
   * Sets comparison mode of this memory table.
   */
	public void setCompareMode (int mode)
	{
		// Only the low four bits are tested, so 17 (low bits 1) is stored unchanged while 4 is
		// ignored.
		if ((mode & 15) <= 3) this.compareMode_ = mode;
	}
  /**
   * Gets comparison mode of this memory table.
   */
	public int getCompareMode ()
	{
		return this.compareMode_;
	}
  /**
   * Sets type of the selected column name.
   */
	public void setColumnType (int index, String typeName) throws TypeException
	{
	  if (this.columnTypes_ == null)
			throw new TypeException("[TYPES.NULL] There are no columns to assign type.");
		this.columnTypes_[index] = typeName;
	}
  /**
   * Gets size of the selected column name.
   */
	public final int getColumnSize (int index)
	{
		return this.columnSizes_[index];
	}
  /**
   * Sets size of the selected column name.
   */
	public void setColumnSize (int index, int size) throws TypeException
	{
	  if (this.columnSizes_ == null)
			throw new TypeException("[TYPES.NULL] There are no columns to assign type.");
		this.columnSizes_[index] = size;
	}
  /**
   * Gets type of the selected column name.
   */
	public final String getColumnType (String columnName)
	{
		return this.getColumnType(this.getColumnIndex(columnName));
	}
  /**
   * Gets type of the selected column name.
   */
	public final String getColumnType (int index)
	{
		return (this.columnTypes_ == null) ? null : this.columnTypes_[index];
	}
  /**
   * Converts this memory table into the
   * 2-dimensional object array.
   */
	public Object[][] toArray ()
	{
		Object[][] array;
		int rows = rowCount();
		int columns = columnCount();
		if (rows == 0)
		{
			array = (Object[][])Array.newInstance(Object.class,new int[]{0,columns});
		}
		else
		{
			array = (Object[][])Array.newInstance(Object.class,new int[]{rows,columns});
			for (int i=0; i<rows; i++)
			{
				Object[] rowdata = fetch(i);
				array[i] = rowdata;
			}
		}
		return array;
	}
  /**
   * Gets internal string representation of this memory
   * table using rows vector given.
   */
	public String toString (Vector rows)
	{
		String output = this.tableName_+"{";
		for (int i=0; i<columnNames_.length; i++)
		{
			if (i > 0) output += ",";
			output += columnNames_[i];
		}
		output += "}[";
		for (int i=0; i<rows.size(); i++)
		{
			Object[] row = (Object[])rows.get(i);
			for (int j=0; j<row.length; j++)
			{
				if (i > 0 && j == 0) output += ",";
				output += "{"+row[j]+"}";
			}
		}
		output += "]";
		return output;
	}
  /**
   * Check if object o1 satisfies a condition specified by
   * operator string with the other object o2.
   */
	protected boolean checkCondition (String operator, Object o1, Object o2)
	{
		int cmp = 0;
		boolean result;
		/** Compare null values */
		if (o1 == null && o2 != null) result = false;
		else if (o1 != null && o2 == null) result = false;
		else
		{
			// Values that are not Comparable leave cmp at 0 and are treated as equal.
			if (o1 instanceof Comparable && o2 instanceof Comparable)
			{
				Comparable c1 = (Comparable)o1;
				Comparable c2 = (Comparable)o2;
				if (c1 instanceof Number && c2 instanceof Number)
				{
					Number n1 = (Number)c1;
					Number n2 = (Number)c2;
					// Numbers of different classes compare by double value: Integer 1 equals
					// Double 1.0.
					cmp = (new Double(n1.doubleValue())).compareTo(new Double(n2.doubleValue()));
				}
				else if (c1 instanceof String && c2 instanceof String)
				{
					if (c1 == null && c2 == null) return true;
					else if (c1 == null && c2 != null) return false;
					else if (c1 != null && c2 == null) return false;
					String ss1 = (String)c1;
					String ss2 = (String)c2;
	        // String comparison follows the compare mode; with the default TRIM, " a" equals "a".
	        switch (this.compareMode_)
	        {
	          case 0:  cmp = ss1.compareTo(ss2); break;
	          case 1: cmp = ss1.trim().compareTo(ss2.trim()); break;
	          case 2: cmp = ss1.toLowerCase().compareTo(ss2.toLowerCase()); break;
	          case 3: cmp = ss1.toLowerCase().trim().compareTo(ss2.toLowerCase().trim()); break;
	        }
				}
				else if (c1 instanceof String && c2 instanceof Number)
				{
					// A String paired with a Number is parsed as a double; a non-numeric string
					// throws NumberFormatException to the caller.
					cmp = (new Double((String)c1)).compareTo(new Double(c2.toString()));
				}
				else if (c1 instanceof Number && c2 instanceof String)
				{
					cmp = (new Double(((Number)c1).doubleValue())).compareTo(new Double((String)c2));
				}
				else
				cmp = c1.compareTo(c2);
				// Booleans only tell equal (0) from unequal (1), so < never matches them and >
				// matches any difference.
				if (o1 instanceof Boolean && o2 instanceof Boolean) cmp = (((Boolean)o1).booleanValue() == ((Boolean)o2).booleanValue()) ? 0 : 1;
			}
			result = (cmp == 0 && (operator.equals("=") || operator.equals("<=") || operator.equals(">="))) ? true :
								(cmp <  0 && (operator.equals("<") || operator.equals("<=")))	? true :
								(cmp >  0 && (operator.equals(">") || operator.equals(">=")))	? true :
								(cmp != 0 && (operator.equals("!="))) ? true :
								false;
		}
		return result;
	}
  /**
   * Gets number of the last updated rows of this table.
   */
	public int getLastUpdated ()
	{
		// Set by the last insert (1), update, delete or deleteAll; fetches leave it unchanged.
		return this.updatedrows_;
	}
  /**
   * Deletes all rows satisfying the given conditions.
   */
	public boolean delete (String[] columnName, Object[] values)
	{
		int[] index = new int[columnName.length];
		for (int i=0; i<index.length; i++)
		{
			index[i] = this.getColumnIndex(columnName[i]);
		}
		boolean rowsDeleted = false;
		this.updatedrows_ = 0;
		for (int i=0; i<this.rows_.size(); i++)
		{
			Object[] row = (Object[])this.rows_.get(i);
			boolean rowFound = false;
			// With no key columns rowFound stays false, so nothing is deleted.
			for (int j=0; j<index.length; j++)
			{
				// Matching here uses equals(), not checkCondition(): no trimming or case folding,
				// and Integer 1 does not equal Long 1.
				rowFound = this.isEqual(row[index[j]],values[j]);
				if (!rowFound) break;
			}
			if (rowFound)
			{
				// Arrays compare by identity, so this removes this very row; i-- keeps the
				// following row from being skipped.
				this.rows_.remove(row);
				i--;
				rowsDeleted = true;
				updatedrows_++;
			}
		}
		return rowsDeleted;
	}
  /**
   * Implements the UPDATE method of a typical relational database system.
   */
	public boolean update (String[] columnName, Object[] values, Object[] newValues)
	{
		int[] index = new int[columnName.length];
		for (int i=0; i<index.length; i++)
		{
			index[i] = this.getColumnIndex(columnName[i]);
		}
		this.updatedrows_ = 0;
		for (int i=0; i<this.rows_.size(); i++)
		{
			Object[] row = (Object[])this.rows_.get(i);
			boolean rowFound = false;
			// A null values array selects every row; otherwise the same columns are both matched
			// and overwritten.
			if (values == null)
			{
				rowFound = true;
			}
			else
			{
				for (int j=0; j<index.length; j++)
				{
					rowFound = this.isEqual(row[index[j]],values[j]);
					if (!rowFound) break;
				}
			}
			if (rowFound)
			{
				for (int j=0; j<index.length; j++)
				{
					Object newValue = newValues[j];
					int column = index[j];
					// String[] rows can hold only strings, so values are stored as their
					// toString(); other rows get the value untranslated, unlike the four-argument
					// update.
					if (row instanceof String[]) row[column] = newValue.toString();
					else row[column] = newValue;
				}
				this.updatedrows_++;
			}
		}
		return true;
	}
	/**
   * Checks equality of an old and a new object value for update.
   */
	private boolean isEqual (Object oldval, Object newval)
	{
		boolean found;
		if (oldval == null && newval == null) found = true;
		else if (oldval == null && newval != null) found = false;
		else if (oldval.equals(newval)) found = true;
		else found = false;
		return found;
	}
  /**
   * Implements the UPDATE method of a typical relational database system.
   */
	public boolean update (String[] updateColumns, Object[] newValues, String[] keyColumns, Object[] keyValues)
	{
		int[] keyIndex = new int[keyColumns.length];
		int i;
		for (i=0; i<keyIndex.length; i++)
			keyIndex[i] = this.getColumnIndex(keyColumns[i]);
		int[] updateIndex = new int[updateColumns.length];
		for (i=0; i<updateIndex.length; i++)
			updateIndex[i] = this.getColumnIndex(updateColumns[i]);
		boolean rowUpdated = false;
		this.updatedrows_ = 0;
		for (i=0; i<this.rows_.size(); i++)
		{
			Object[] row = (Object[])this.rows_.get(i);
			boolean rowFound = false;
			for (int j=0; j<keyIndex.length; j++)
			{
				Object val = row[keyIndex[j]];
				Object keyval = keyValues[j];
				rowFound = this.isEqual(val,keyval);
				if (!rowFound) break;
			}
			if (rowFound)
			{
				for (int j=0; j<updateIndex.length; j++)
					row[updateIndex[j]] = Translator.translate(newValues[j],this.getColumnType(updateIndex[j]));
				rowUpdated = true;
				this.updatedrows_++;
			}
		}
		// merge() relies on this being false when no row matched the keys.
		return rowUpdated;
	}
  /**
   * Updates a row of this table in the given
   * row index and column index.
   */
  public boolean update (int row, int column, Object value)
  {
    boolean result = true;
	  if (row >= 0 && row < rowCount())
	  {
	    if (column >= 0 && column < columnCount())
	    {
		    Object[] objects = fetch(row);
		    objects[column] = value;
		    updatedrows_ = 1;
	    }
	    else result = false;
	  }
	  else result = false;
    return result;
  }
  /**
   * Implements the MERGE method of a typical relational database system.
   * If there was any record update, no inserting will be done.
   */
	public boolean merge (String[] updateColumns, Object[] updateValues, String[] keyColumns, Object[] keyValues)
	{
		boolean updated = this.update(updateColumns,updateValues,keyColumns,keyValues);
		// The insert gets only updateColumns; key columns not also listed there stay null in the
		// new row.
		return (updated) ? true : this.insert(updateColumns,updateValues);
	}
  /**
   * Inserts the object values given into the
   * columns with names specified.
   */
	public boolean insert (String[] columnName, Object[] values)
	{
		int[] index = new int[columnName.length];
		for (int i=0; i<index.length; i++)
		{
			index[i] = this.getColumnIndex(columnName[i]);
		}
    Object[] row = this.convertObjects(index,values);
		// A conversion failure makes convertObjects return null, and then no row is added.
		return (row == null) ? false : this.insert(row);
	}
	/**
	 * Builds a full row from values of the given column indices,
	 * returning null if a value cannot be converted.
	 */
	private Object[] convertObjects (int[] index, Object[] values)
	{
		Object[] row = new Object[this.columnCount()];
		try
		{
			for (int j=0; j<index.length; j++)
			{
				// Unknown column names give -1 and are skipped; unlisted columns stay null.
				if (index[j] >= 0)
					row[index[j]] = Translator.translate(values[j],this.getColumnType(index[j]));
			}
		}
		catch (Exception e) {row = null;}
    return row;
	}
	/**
   * Checks if a given column exists in this memory table.
   */
	public boolean hasColumn (String column)
	{
    boolean found = false;
    if (column != null)
    {
      // "#" and "*" always count as present; "#NAME" is checked as NAME.
      if (column.equals("#") || column.equals("*")) found = true;
      else
      {
				if (column.startsWith("#")) column = column.substring(1);
				column = getEffectiveColumnName(column);
        if (this.columnNames_ != null)
        {
          for (int i=0; i<this.columnNames_.length; i++)
          {
						String name = getEffectiveColumnName(columnNames_[i]);
            if (name.equalsIgnoreCase(column))
            {
              found = true;
              break;
            }
          }
        }
      }
    }
    return found;
	}
  /**
   * Checks an existence of a set of column values in this
   * memory table. Returns true if and only if there is at least
   * one record with the specified set of column values.
   */
	public boolean exists (String[] columns, Object[] values)
	{
		MemoryTable t = this.fetch(this.getEffectiveColumnNames(columns),values);
		return (t.rowCount() != 0);
	}
  /** Combines rows within columns of this memory table
   *  and another memory table. Missing columns are added
   *  to both tables first. The function always returns true.
   */
	public boolean union (MemoryTable source)
	{
		String[] srccols = source.getColumnNames();
		String[] cols = this.getColumnNames();
	  // Differing column counts first add each table's missing columns to the other.
	  if (srccols.length != cols.length) union(this,source);
		int[] index = new int[cols.length];
		for (int i=0; i<index.length; i++)
		{
			int n = source.getColumnIndex(cols[i]);
			// If a column of this table is absent from source, both tables first receive the
			// missing columns and the rows are then combined.
			if (n == -1) {union(this,source); return union(source);}
			else index[i] = n;
		}
		for (int i=0; i<source.rowCount(); i++)
		{
			Object[] row = source.fetch(i);
			// Rows already present by checkCondition() equality are not added again.
			if (!this.exists(srccols,row)) this.insert(srccols,row);
		}
		return true;
	}
	/**
	 * Combines non-existed columns in another memory table to
	 * each of two memory tables given.
	 */
	private void union (MemoryTable left, MemoryTable right)
	{
		String[] leftNames = left.getColumnNames().clone();
		String[] rightNames = right.getColumnNames().clone();
	  Arrays.sort(leftNames);
	  Arrays.sort(rightNames);
		String[] array;
		for (int i=0; i<leftNames.length; i++)
		{
		  array = Util.changeCase(rightNames,true);
		  if (Arrays.binarySearch(array,leftNames[i].toUpperCase()) < 0) right.addColumn(leftNames[i]);
		}
		rightNames = right.getColumnNames().clone();
	  Arrays.sort(rightNames);
		for (int i=0; i<rightNames.length; i++)
		{
		  array = Util.changeCase(leftNames,true);
		  if (Arrays.binarySearch(array,rightNames[i].toUpperCase()) < 0) left.addColumn(rightNames[i]);
		}
	}
	/**
	 * Fetches and retuns specified columns values of row number.
	 */
	public Object[] fetch (String[] columnNames, int i)
	{
		Object[] row = fetch(i);
		Object[] data = new Object[columnNames.length];
		for (int i1=0; i1<data.length; i1++)
		{
			data[i1] = row[getColumnIndex(columnNames[i1])];
		}
		return data;
	}
	/**
	 * Converts an object array into
	 * string equivalent value.
	 */
	public String toString (Object[] row)
	{
		String output = "[";
		for (int j=0; j<row.length; j++)
		{
			if (j != 0) output += ",";
			output += "{"+row[j]+"}";
		}
		output += "]";
		return output;
	}
	/**
	 * Returns true if this table has unique columns.
	 */
	public boolean hasUnique ()
	{
		return !unique_.isEmpty();
	}
	/**
	 * Checks if a specified column is unique.
	 */
	public boolean isUnique (int columnIndex)
	{
		return (columnIndex > this.columnCount()) ? false : unique_.contains(columnIndex);
	}
	/**
	 * Checks if a specified column is nullable.
	 */
	public boolean isNullable (int columnIndex)
	{
		return (columnIndex <= this.columnCount()) && !notnull_.contains(columnIndex);
	}
	/**
	 * Sets uniqueness of the specified column.
	 */
	public boolean setUnique (int columnIndex)
	{
		boolean added = false;
		if (columnIndex <= this.columnCount())
		{
			// A unique column is also made not null; removeUnique() makes it nullable again.
			this.setNullable(columnIndex,false);
			added = this.unique_.add(columnIndex);
		}
		return added;
	}
	/**
	 * Sets notnull property of the specified column.
	 */
	public boolean setNullable (int columnIndex, boolean yes)
	{
		// Nullable means absent from notnull_; yes removes the index, false adds it.
		return (columnIndex > this.columnCount()) ? false : (yes) ? this.notnull_.remove(columnIndex) : this.notnull_.add(columnIndex);
	}
	/**
	 * Removes uniqueness of the specified column.
	 */
	public boolean removeUnique (int columnIndex)
	{
		boolean removed;
		if (columnIndex > this.columnCount()) removed = false;
		else
		{
			setNullable(columnIndex,true);
			removed = this.unique_.remove(columnIndex);
		}
		return removed;
	}
	/**
	 * Gets array of the column indices
	 * that are unique.
	 */
	public int[] getUniqueColumnIndices ()
	{
		return this.unique_.toArray();
	}
	/**
	 * Gets a hex hash code of the concatenated values of a row,
	 * or null if a value cannot be read.
	 */
	public String getChecksum(int row) {
		String checksum = "";
		Object[] o = fetch(row);
		try{
			for(int i = 0; i < o.length; i++) {
				if(o[i] == null) {
					// Null, an empty Blob or Clob and an empty string all add just "+": row {"a",
					// null, 5} gives "a++5+" before hashing.
					checksum+="+";
				} else {
					if(o[i] instanceof Blob) {
						int len = (int)((Blob)o[i]).length();
						if(len == 0) {
							checksum+="+";
						} else {
							// JDBC LOB positions start at 1; the bytes are decoded with the
							// platform default charset.
							checksum += new String(((Blob)o[i]).getBytes(1,len))+"+";
						}
					} else if(o[i] instanceof Clob) {
						int len = (int)((Clob)o[i]).length();
						if(len == 0) {
							checksum+="+";
						} else {
							checksum += ((Clob)o[i]).getSubString(1,len)+"+";
						}
					} else {
						checksum+=o[i].toString()+"+"; 
					}
				}
			}
		} catch(Exception e) {
			// Any failure reading a value makes the method return null.
			if(Debug.isDebug()) e.printStackTrace();
			return null;
		}
		// The result is String.hashCode() in hex, at most eight digits.
		return Integer.toHexString(checksum.hashCode());
	}
	/**
	 * Gets an encoded MD5 digest of the values of a row,
	 * or null on failure.
	 */
	public String getRowDigest(int row) {
		try{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			Object[] o = this.fetch(row);
			for(int i = 0; i < o.length; i++) {
				// Values are joined without separators and null becomes "null", so {"ab","c"} and
				// {"a","bc"} give the same digest, as do null and "null".
				digest.update(String.valueOf(o[i]).getBytes());
			}
			return new String(Coder.encode(digest.digest()));
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reorder all rows of this table using the
	 * given string array of column names.
	 */
	public boolean sort (String[] columnName)
	{
		// No columns means sorting by every column in declared order.
		if (columnName == null || columnName.length == 0) columnName = getColumnNames();
		Vector v = new Vector();
		int i;
		for (i=0; i<columnName.length; i++)
		{
			int n = getColumnIndex(columnName[i]);
			// An unknown column returns false before any row is moved.
			if (n == -1) return false;
			else v.add(new Integer(n));
		}
		int[] indices = new int[v.size()];
		for (i=0; i<indices.length; i++)
		{
			indices[i] = ((Integer)v.get(i)).intValue();
		}
		MemoryTableComparator comparator = new MemoryTableComparator(this.columnCount(),indices);
		Object[] rows = rows_.toArray(new Object[]{});
		// Arrays.sort on objects is stable, so rows that compare equal keep their order.
		Arrays.sort(rows,comparator);
		rows_.clear();
		for (i=0; i<rows.length; i++)
		{
			rows_.add(rows[i]);
		}
		return true;
	}
	/**
	 * Gets value indicating whether two memory tables are equivalent.
	 * Equality of two compared tables is reported if and only if
	 * they have the same number of rows and columns and the same values. 
	 */
	public boolean equals (Object o)
	{
		boolean result = false;
		if (o instanceof MemoryTable)
		{
			int i;
			MemoryTable table2 = (MemoryTable)o;
			if (rowCount() != table2.rowCount() || columnCount() != table2.columnCount()) return result;
			// Column names are compared by position and without case.
			for (i=0; i<columnCount(); i++)
			{
				if (!getColumnName(i).equalsIgnoreCase(table2.getColumnName(i)))
					return result;
			}
			// Sorted copies of both tables are compared by all columns, so calling equals() keeps
			// their row order.
			MemoryTable sorted1 = new MemoryTable(this);
			MemoryTable sorted2 = new MemoryTable(table2);
			sorted2.sort(null);
			sorted1.sort(null);
			for (i=0; i<sorted1.rows_.size(); i++)
			{
				Object[] rows1 = (Object[])sorted1.rows_.get(i);
				Object[] rows2 = (Object[])sorted2.rows_.get(i);
				for (int j=0; j<rows1.length; j++)
				{
					// Cells use checkCondition(), so the compare mode applies and 1 equals 1.0.
					if (!this.checkCondition("=",rows1[j],rows2[j]))
						return result;
				}
			}
			result = true;
		}
		return result;
	}
	public void setColumnNameLimit (int length)
	{
		this.columnNameLimit_ = length;
	}
	public int getColumnNameLimit ()
	{
		return this.columnNameLimit_;
	}
	/**
	 * Gets result of a given function for specified columns.
	 * In the case that the function is not a valid function,
	 * this function returns null.
	 */
	public Object[] function (String functionName, String[] columnNames)
	{
		int FUNCTION_CODE = -1;
		for (int i=0; i<FUNCTIONS.length; i++)
		{
			if (functionName.equalsIgnoreCase(FUNCTIONS[i][0]))
			{
				FUNCTION_CODE = Integer.parseInt(FUNCTIONS[i][1]);
				break;
			}
		}
		// Unknown function names return null; a column name that does not resolve gives index -1,
		// which fails when a row is read.
		if (FUNCTION_CODE >= 0)
		{
			int[] count = new int[columnNames.length];
			int[] index = new int[columnNames.length];
			for (int i=0; i<index.length; i++)
			{
				index[i] = getColumnIndex(columnNames[i]);
			}
			// A column with no Comparable values keeps a null result.
			Object[] results = new Object[index.length];
			for (int i=0; i<this.rowCount(); i++)
			{
				Object[] row = (Object[])this.rows_.get(i);
				for (int j=0; j<index.length; j++)
				{
					int column = index[j];
					Comparable maxValue = (Comparable)results[j];
					Object item = row[column];
					if (item instanceof Comparable)
					{
						if (maxValue == null)
						{
							// The first Comparable value seeds the result and counts once, before
							// any comparison or sum.
							results[j] = item;							
							count[j]++;
						}
						else switch(FUNCTION_CODE)
						{
							// max and min go through checkCondition(), so numbers of different
							// classes compare by value.
							case 0:	if (this.checkCondition("<",maxValue,item)) results[j] = item; break;
							case 1:	if (this.checkCondition(">",maxValue,item)) results[j] = item; break;
							case 2: 
							case 3:
								if (item instanceof Number)
								{
									Number number = (Number)item;
									if (results[j] == null)
										results[j] = new Double(number.doubleValue());
									else
										results[j] = new Double(((Number)results[j]).doubleValue()+number.doubleValue());
									count[j]++;
								}
								break;
						}
					}
				}
			}
			// Average is the sum divided by count: values 2, 3 and 5 in one column give 10.0 / 3.
			if (FUNCTION_CODE == 2)
			{
				for (int i=0; i<results.length; i++)
				{
					if (results[i] != null)
						results[i] = new Double(((Number)results[i]).doubleValue()/count[i]);
				}
			}
			return results;
		}
		return null;
	}
	protected void parse (XMLParser parser) throws XMLParserException
	{
		XMLStreamReader reader = parser.getReader();
		boolean valid = false;
		boolean inColumns = false;
		try
		{
			boolean tableCreated = false;
			Vector columns = new Vector();
			class Attributes
			{
				public String Name;
				public int Size;
				public String Type;
				public boolean Key;
				public boolean Nullable;
			}
			while (reader.hasNext())
			{
				if (reader.isStartElement())
				{
					String name = reader.getLocalName();
					if (name.equalsIgnoreCase(MemoryTable.XML_TAG))
					{
						valid = true;
						tableName_ = reader.getAttributeValue(null, "name");
						reader.next();
					}
					else if (name.equalsIgnoreCase(MemoryTable.XML_TAG_COLUMNS))
					{
						inColumns = true;
						reader.next();
					}
					else if (name.equalsIgnoreCase(MemoryTable.XML_TAG_COLUMN))
					{
						if (!inColumns) throw new XMLParserException("@XML.INVALID=The "+MemoryTable.XML_TAG_COLUMN+" was found without "+MemoryTable.XML_TAG_COLUMNS+" tag.");
						Attributes attrib = new Attributes();
						attrib.Name = reader.getAttributeValue(null, "name");
						attrib.Size = Integer.parseInt(reader.getAttributeValue(null, "size"));
						attrib.Type = reader.getAttributeValue(null, "type");
						attrib.Key = reader.getAttributeValue(null, "key").equalsIgnoreCase("true");
						String nullable = reader.getAttributeValue(null, "nullable");
						// A missing nullable attribute means nullable; a missing key or size
						// attribute throws and is reported as invalid XML by the catch below.
						if (nullable == null) attrib.Nullable = true;
						else attrib.Nullable = nullable.equalsIgnoreCase("true");
						columns.add(attrib);
						reader.next();
					}
					else if (name.equalsIgnoreCase(MemoryTable.XML_TAG_ROW))
					{
						if (columns.size() == 0) throw new XMLParserException("@XML.INVALID=There are no columns defined.");
						// Consumes consecutive row elements; the first end tag that is not a row
						// ends this loop, leaving it for the outer loop, where the table end tag
						// makes parse() return.
						while(reader.hasNext())
						{
							if(reader.isStartElement()) {
								String tagName = reader.getLocalName().toLowerCase();
		            if (!tagName.equalsIgnoreCase(MemoryTable.XML_TAG_ROW)) throw new XMLParserException("@XML.INVALID=There are no row tag found.");
								Object[] row = new Object[this.columnCount()];
								int cols = reader.getAttributeCount();
								for(int i = 0; i < cols; i++) {
								  // Each column's attribute is looked up by its encoded name,
								  // using the same mapping as toXML(); the loop runs over the
								  // attribute count, so a row is expected to carry one attribute
								  // per column.
								  String cll = Util.toBase64(this.getColumnName(i).toLowerCase());
								  cll = cll.replace('=','_');
								  cll = cll.replace('+', '-');
								  cll = cll.replace('/', '.');
									String value = reader.getAttributeValue(null, cll);
									value = Util.fromBase64(value);
									row[i] = Translator.translate(value,this.getColumnType(i));
								}
								this.insert(row);
							} else if(reader.isEndElement()) {
								String tagName = reader.getLocalName().toLowerCase();
		            if (!tagName.equalsIgnoreCase(MemoryTable.XML_TAG_ROW)) break;
							}
	            reader.next();
            }
					}
					else reader.next();
				}
				else if(reader.isEndElement()) {
					if(!valid) throw new XMLParserException("@XML.INVALID");
					String tag = reader.getLocalName();
					reader.next();
					if(!tag.equals(MemoryTable.XML_TAG)) {
						// Column arrays are built only when the columns end tag is reached, so
						// rows must come after the columns block.
						if(tag.equals(MemoryTable.XML_TAG_COLUMNS) && !tableCreated) {
							columnNames_ = new String[columns.size()];
							columnSizes_ = new int[columns.size()];
							columnTypes_ = new String[columns.size()];
							for(int i = 0; i < columns.size(); i++) {
								Attributes attrib = (Attributes)columns.get(i);
								columnNames_[i] = attrib.Name;
								columnSizes_[i] = attrib.Size;
								columnTypes_[i] = attrib.Type;
								setNullable(i,attrib.Nullable);
								if(attrib.Key) setUnique(i);
							}
						}
					} else {
						return;
					}
				} else reader.next();
			}
		}
		catch (Exception e)
		{
			// Every failure, including number parsing, surfaces as an XMLParserException whose
			// message starts with @XML.INVALID=.
			throw new XMLParserException("@XML.INVALID="+e.getMessage());
		}
	}
}
