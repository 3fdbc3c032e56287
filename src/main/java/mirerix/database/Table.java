package mirerix.database;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import mirerix.Comparator;
import mirerix.Debug;
import mirerix.MirerixException;
import mirerix.Status;
import mirerix.Sync;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/**
 * A database table
 */
public class Table extends Sync implements Cloneable
{
	/** XML tag identifier */
	public static final String XML_TAG            = "database.table";
	
	/** {Table type} A table physically stored in a database */
	public static final int typeTable             = 0;
	
	/** {Table type} A view */
	public static final int typeView              = 1;
	
	/** {Table type} A system table */
	public static final int typeSystem            = 2;
	
	/** {Table type} A global temporary table */
	public static final int typeGlobalTemp        = 3;
	
	/** {Table type} A local temporary table */
	public static final int typeLocalTemp         = 4;
	
	/** {Table type} An alias table */
	public static final int typeAlias             = 5;
	
	/** {Table type} A table synonym */
	public static final int typeSynonym           = 6;
	
	/** {Table type} Text data */
	public static final int typeText              = 100;
	
	/** {Table type} Binary data */
	public static final int typeBinary            = 101;
	
	/** {Table type} A backup table */
	public static final int typeBackup            = 102;
	
	/** {Database} The database this table resides. */
	protected AbstractDatabase database_          = null;
	
	/** {Table type} Type of this table */
	protected int type_                           = typeTable;
	
	/** {Creation type} Is the table created by an SOA user, or is it an external (internal)  */
	protected boolean isExternal_                 = true;
	
	/** {Table name} Name of this table */
	protected String name_                        = null;
	
	/** {Columns} Columns of this table */
	protected Column []columns_                   = null;
	
	/** {In SOA database} Is this table present in the database schema */
	protected boolean inDatabase_                 = false;
	
	/** {Primary Key Indices} Indices of the primary key columns stored in columns_ array  */
	protected int []primaryKeys_                  = null;
	
	/** {Foreign Key Indices} Indices of the foreign key columns stored in columns_ array  */
	protected int []foreignKeys_                  = null;
	
	/** {Table Index} Contains the indexing information on this table. */
	protected Index index_                        = null;
	
	/** Create a table (null constructor) */
	public Table()
	{
	}
	
	/**
	 * Create a table 
	 * @param database database the table resides in
	 * @param name     name of the table
	 */
	public Table(AbstractDatabase database,String name)
	{
		database_ = database;
		
		name_ = name;
	}
	
	/**
	 * Create a copy of the table
	 * @param table Table to copy from
	 */
	public Table(Table table)
	{
		database_ = table.getDatabase();
		type_     = table.getTableType();
		name_     = table.getTableName();
		
		// Columns
		columns_  = new Column[table.columnCount()];
		Column []cols = table.getColumns();
		int i;
		for(i=0;i<columns_.length;i++)
		{
			columns_[i] = cols[i];
		}
		
		// Primary key columns
		Column []cc = table.getPrimaryKeys();
		primaryKeys_ = new int[cc.length];
		for(i=0;i<primaryKeys_.length;i++)
		{
			primaryKeys_[i] = table.getColumnIndex(cc[i].getName());
		}
		
		// Foreign key columns
		ForeignKey []fk = table.getForeignKeys();
		foreignKeys_ = new int[fk.length];
		int j=0;
		for(i=0;i<columns_.length;i++)
		{
			if(cols[i].isForeignKey())
			{
				foreignKeys_[j++] = i;
			}
		}
		
		// Index
		Index index = table.getIndex();
		if(index != null)
		{
			index_ = (Index )table.getIndex().clone();
		}
	}

	/**
	 * Create a table from parsing an XML file
	 * @param xml XML parser of the file to parse
	 * @exception XMLParserException is thrown when parsing fails
	 */
	public Table(XMLParser xml) throws XMLParserException
	{
		parse(xml);
	}

	/**
	 * Parsing an XML file to retrieve information about the table
	 * @param xml               XML parser of the file to parse
	 * @exception XMLParserException is thrown when parsing fails
	 */	
	protected void parse(XMLParser xml) throws XMLParserException
	{
		// Vector of columns this table has.
		Vector <Column>columnVector = new Vector <Column>();
		
		// Is this a valid section of whatever XML file being parsed
		boolean valid = false;
		
		// Get the XMLParser stream reader from the XMLParser.
		XMLStreamReader reader = xml.getReader();
		
		// Search for the table's data in the XMLParser file, stop when a table is found or when there is no more file to search for.
		
		try
		{
			// While there is more file to parse
			while(reader.hasNext())
			{
				// If it is a start element (can contain attributes)
				if(reader.isStartElement())
				{
					// Get the element tag name
					String name = reader.getLocalName();
					
					// If it is the table tag
					if(name.equalsIgnoreCase(XML_TAG))
					{
						// Set this table to be a valid XML section
						valid = true;
						
						// Get the table's name
						name_ =  reader.getAttributeValue(0);
						
						// Increase the slot pointed in the XMLParser file by the XML stream reader by one.
						reader.next();
					}
					// If it is the column tag
					else if(name.equalsIgnoreCase("table.column"))
					{
						// Extract the column's data
						final Column column = new Column(xml);
						
						// Add column to the columns vector
						columnVector.add(column);
					}
					// If it is the index tag
					else if(name.equalsIgnoreCase("table.index"))
					{
						// Extract the index's data
						final Index index = new Index(xml);
						
						// Set it as the table's index
						index_ = index;
					}
				}
				// If it is an end element
				else if(reader.isEndElement())
				{
					// This is not a table section
					if(!valid)
					{
						throw new XMLParserException("@XML.INVALID");
					}
					// This is a valid table section
					else
					{
						// If the columns vector is not empty
						if(columnVector.size() > 0)
						{
							// Instantiate the columns_ array with the size of the columns vector
							columns_ = new Column[columnVector.size()];
							
							// Create a temporary vector for primary keys indices
							Vector vPk = new Vector();
							
							// Create a temporary vector for foreign keys indices
							Vector vFk = new Vector();
							
							// Copy each column encountered from the columns vector to the columns array
							int i;
							for(i=0;i<columns_.length;i++)
							{
								// Add column to the array
								columns_[i] = columnVector.get(i);
								
								// If the column is a primary key
								if(columns_[i].isPrimaryKey())
								{
									// Add the column index to the primary keys indices vector
									vPk.add(new Integer(i));
								}
								
								// If the column is a foreign key
								if(columns_[i].isForeignKey())
								{
									// Add the column index to the foreign keys indices vector
									vFk.add(new Integer(i));
								}
							}
							
							// If there is at least one primary key for this table
							if(vPk.size() > 0)
							{
								// Instantiate the primary keys indices array with the size of the primary keys indices vector
								primaryKeys_ = new int[vPk.size()];
								
								// Copy all indices retrieved from the primary key indices vector to the primary keys indices array 
								for(i=0;i<primaryKeys_.length;i++)
								{
									primaryKeys_[i] = ((Integer )vPk.get(i)).intValue();
								}
							}
							
							// If there is at least one foreign key for this table
							if(vFk.size() > 0)
							{
								// Instantiate the foreign keys indices array with the size of the foreign keys indices vector
								foreignKeys_ = new int[vFk.size()];
								
								// Copy all indices retrieved from the foreign key indices vector to the foreign keys indices array 
								for(i=0;i<foreignKeys_.length;i++)
								{
									foreignKeys_[i] = ((Integer )vFk.get(i)).intValue();
								}
							}
						}
						
						// Increase the slot pointed in the XMLParser file by the XML stream reader by one.
						reader.next();
						
						return;						
					}
				}
				else if(reader.isWhiteSpace())
				{
					reader.next();
				}
				else
				{
					reader.next();
				}
			}
		}
		catch(Exception e)
		{
			throw new XMLParserException("[XML.READER] " + e.toString());
		}
	}
	
	/**
	 * Get type of this table type
	 */
	public int getTableType()
	{
		return type_;
	}
	
	/**
	 * Get columns of the table
	 */
	public Column []getColumns()
	{
		return columns_;
	}

	/**
	 * Designate the specified column to be a primary key
	 * @param  colName Name of the column to designate
	 * @return <i>true></i> if the column has been designated primary, <i>false</i> otherwise
	 */
	public boolean setPrimaryKey(String colName)
	{
		boolean result = true;
		
		// Get the column index
		final int index = getColumnIndex(colName);
		
		if(index >= 0)
		{
			// Get the table column specified by the column name
			final Column column = getColumn(index);
		
			// Designate the column as primary
			column.setPrimaryKey();
		
			// Temporary array with room for the new key
			final int []tempArray  = new int[hasPrimaryKey()?primaryKeys_.length+1:1];
		
			// Do the primary keys exist?
			if(hasPrimaryKey())
			{
				// There are some primary keys, create a new array
				for(int i=0;i<primaryKeys_.length;i++)
				{
					// Already there
					if(primaryKeys_[i] == index)
					{
						return result;
					}
					
					tempArray[i] = primaryKeys_[i]; 
				}

				// Now reinitialize the primaryKeys_ array to store temporary integer keys
				primaryKeys_ = null;
				primaryKeys_ = new int[tempArray.length];
				
				for(int i=0;i<tempArray.length;i++)
				{
					primaryKeys_[i] = tempArray[i]; 
				}
				
				primaryKeys_[primaryKeys_.length-1] = index;				
			}
			else
			{
				// No primary key exists, insert the column (index) into the array, whose ONLY element is the column (index)
				primaryKeys_ = new int[1];
				primaryKeys_[0] = index;
			}
		}
		else
		{
			result = false;
		}
		
		return result;
	}

	/**
	 * Get number of columns in the table
	 */
	public int getColumnCount()
	{
		return columns_ == null?0:columns_.length;
	}
	
	/**
	 * Get name of the table
	 */
	public String getTableName()
	{
		return name_;
	}

	/**
	 * Get the database this table resides
	 */	
	public AbstractDatabase getDatabase()
	{
		return database_;
	}

	/**
	 * Set the database that this table resides
	 * @param database database to set to
	 */	
	public void setDatabase(AbstractDatabase database)
	{
		database_ = database;
	}

	/**
	 * Get the database name that this table resides
	 * @return database name or an empty string if no database has been associated to it.
	 */	
	public String getDatabaseName()
	{
		return database_ == null ?"":database_.getDatabaseName();
	}

	/**
	 * Is it a view (or a table)?
	 * @return <i>true</i> if it is a view, false otherwise
	 */	
	public boolean isView()
	{
		return type_ == typeView;
	}

	/**
	 * Is it a table (or a view)?
	 * @return <i>true</i> if it is a table, false otherwise
	 */
	public boolean isTable()
	{
		return type_ == typeTable;
	}
	
	/**
	 * Perform a JDBC call on the table
	 * @param catalog  catalog = null or all
	 * @param schema   schema = null or all, schema = '' or none
	 * @param table    table name
	 * @return ResultSet
	 * @exception <i>Exception</i> is thrown when JDBC call fails
	 */
	protected ResultSet JDBC_getPrimaryKeys(String catalog,String schema,String table) throws Exception
	{
		return getDatabase().getAgent().getConnection().getMetaData().getPrimaryKeys(catalog,schema,table);
	}

	/**
	 * Get all the primary keys of this table
	 */
	protected void getPrimaryKeys(DatabaseMetaData metadata) throws Exception
	{
		final ResultSet rs = JDBC_getPrimaryKeys(null,null,getTableName());
		
		final Vector keys  = new Vector();
		
		// Loop through the result
		while(rs.next())
		{
			final String colName = rs.getString("COLUMN_NAME");
			final String pkName  = rs.getString("PK_NAME");
			
			// Not an existing column
			if(getColumnIndex(colName) < 0)
			{
				continue;
			}
			
			// Set the column as primary key
			this.setPrimaryKey(colName);
			
			// Get the column associated to this primary key
			final int columnIndex   = getColumnIndex(colName);
			final Column c = columns_[columnIndex];
				
			// Set the key name for this primary key	
			c.setKeyName(pkName);
			
			// Add column to list
			keys.add(new Integer(columnIndex));
		}
		
		rs.close();
	}
	
	/**
	 * Get all the foreign keys of this table
	 */
	protected void getForeignKeys(DatabaseMetaData metadata) throws Exception
	{
		final Vector keys              = new Vector();
		final ResultSet rs             = metadata.getImportedKeys(null,getDatabase().getDefaultSchema(),getTableName());
		
		boolean hasFK                  = false;
		
		try
		{
			// Loop through the result
			while(rs.next())
			{
				final String fcolName    = rs.getString("FKCOLUMN_NAME");
			
				final String refTableName     = rs.getString("PKTABLE_NAME");
				final String refPK   = rs.getString("PKCOLUMN_NAME");
				final String fkName   = rs.getString("FK_NAME");
			
				// Get the index for this foreign key
				final int colIndex   = getColumnIndex(fcolName);
				
				// Not an existing column
				if(colIndex < 0)
				{
					continue;
				}
				
				final Column c = columns_[colIndex];
				
				final short dr = rs.getShort("DELETE_RULE");
				final short ur = rs.getShort("UPDATE_RULE");

				final ForeignKey fk = new ForeignKey(fkName,refPK,refTableName,dr,ur);
				
				c.setForeignKeyInfo(fk);
			
				keys.add(new Integer(colIndex));
			
				hasFK = true;
			}
		}
		finally
		{
			rs.close();
		}
	
		if(hasFK)
		{
			foreignKeys_ = new int[keys.size()];
			for(int i=0;i<foreignKeys_.length;i++)
			{
				foreignKeys_[i] = ((Integer )keys.get(i)).intValue();
			}
		}
	}
	
	/**
	 * Perform a JDBC call to get columns of the table
	 * @param catalog  catalog = null or all
	 * @param schema   schema = null or all, schema = '' or none
	 * @param table    table name
	 * @param pattern  column name pattern, % = all
	 * @return ResultSet
	 * @exception <i>Exception</i> is thrown when JDBC call fails
	 */
	protected ResultSet JDBC_getColumns(String catalog,String schema,String table,String pattern) throws Exception
	{
		return getDatabase().getAgent().getConnection().getMetaData().getColumns(catalog,schema,table,pattern);
	}
	
	/**
	 * Check to see if column is not nullable
	 * @param rs <code>ResultSet</code>
	 */
	protected boolean JDBC_isNotNull(ResultSet rs) throws SQLException
	{
		final int nullable = rs.getInt("NULLABLE");
		
		return nullable==DatabaseMetaData.columnNoNulls || nullable==DatabaseMetaData.columnNullableUnknown?true:false;
	}	
	
	/**
	 * Check with the database on the current table, includes table type, table columns, primary keys, foreign keys etc.
	 */
	public boolean refresh()
	{
		// A result set over the query
		ResultSet rs = null;
		
		if(database_ == null)
		{
			return false;
		}
		
		try
		{
			final DatabaseMetaData metadata = database_.getAgent().getConnection().getMetaData();
			
			// Get table's columns
			final Vector cols = new Vector();
			
			boolean getColumnsSupported = false;
			
			// Get the result set of inquiry on columns
			rs = JDBC_getColumns(null,getDatabase().getDefaultSchema(),getTableName(),"%"); 
			
			while(rs.next())
			{
				getColumnsSupported = true;
				
				final String columnName = rs.getString("COLUMN_NAME");
				final String columnType = rs.getString("TYPE_NAME");
				final int sqlType       = rs.getInt("DATA_TYPE");
				final int columnSize    = rs.getInt("COLUMN_SIZE");
				final boolean notNull   = JDBC_isNotNull(rs);
				
				final String defaultVal = rs.getString("COLUMN_DEF");
				
				final Column column = new Column()
				{
					{
						name_         = columnName;
						typeName_     = columnType;
						jdbcType_     = sqlType;
						size_         = columnSize;
				        notNull_      = notNull;
				        
				        if(defaultVal != null)
				        {
				        	default_ = defaultVal.replaceAll("\"","&quot;");
				        }
					}
				};
				
				cols.add(column);
				
				if(!inDatabase_)
				{
					inDatabase_ = true;
				}
			}
			
			rs.close();
			rs = null;

			if(!getColumnsSupported)
			{
				// Fallback for drivers that do not implement the <code>getColumns</code> JDBC call
				rs = database_.executeQuery("select * from " + name_ + " where 0>1");

				if(rs == null)
				{
					return false;
				}
				
				final ResultSetMetaData md = rs.getMetaData();

				for(int colPos=1;colPos<=md.getColumnCount();colPos++)
				{
					final String columnName = md.getColumnName(colPos);
					final String columnType = md.getColumnTypeName(colPos);
					final int sqlType       = md.getColumnType(colPos); 
					final int columnSize    = md.getColumnDisplaySize(colPos);
			        final boolean notNull   = md.isNullable(colPos) == ResultSetMetaData.columnNoNulls;				
			        
			        final Column column = new Column()
					{
						{
							name_         = columnName;
							typeName_     = columnType;
							jdbcType_     = sqlType;
							size_         = columnSize;
							
					        notNull_ = notNull;
					        
					        default_ = "";
						}
					};
					
					cols.add(column);
				}
				
				rs.close();
				rs = null;
			}
			
			columns_ = (Column[] )cols.toArray(new Column[cols.size()]);
			
			// Set primary keys
			getPrimaryKeys(metadata);
			
			if(!isView())
			{
				// Get foreign keys
				getForeignKeys(metadata);
			}
			
			if(!isView())
			{
				// Get table's index information
				index_ = new Index(this);
				
				boolean hasIndex = index_.refresh();
				
				if(hasIndex)
				{
					// Get all indexes on this table
					ColumnIndex []indexes = index_.getIndexes();
					
					// Go through each column of this table
					if(indexes != null)
					{
						for(int colPos=0;colPos<columns_.length;colPos++)
						{
							for(int indexPos=0;indexPos<indexes.length;indexPos++)
							{
								if(indexes[indexPos].getColumn().equals(columns_[colPos].getName()))
								{
									columns_[colPos].setIndex();
									
									break;
								}
							}
						}
					}
				}
			}
			
			isExternal_ = false;
			
			return true;
		}
		catch(Exception e)
		{
			if(Debug.isDebug())
			{
				e.printStackTrace();
			}
		}
		finally
		{
			if(rs != null)
			{
				try
				{
					rs.close();
				}
				catch(Exception e)
				{
				}
			}
		}

		return false;
	}

	/**
	 * Check to see if the table is present in the database
	 * @return <i>true</i> if the table is present in the database, <i>false</i> otherwise
	 **/
	public boolean inDatabase()
	{
		return inDatabase_;
	}

	/**
	 * Clone the current table
	 * @return clone of the table
	 */
	public Object clone()
	{
		return new Table(this);
	}

	/**
	 * Check if the named column is a primary key
	 * @param columnName name of the column to check for
	 * @return <i>true</i> if the column is a primary key, <i>false</i> otherwise
	 */	
	public boolean isPrimaryKey(String columnName)
	{
		boolean found = false;
		
		if(primaryKeys_ != null)
		{
			for (int i = 0; i < primaryKeys_.length; i++)
			{
				final int colIndex   = primaryKeys_[i];
				final int myColIndex = getColumnIndex(columnName);
				
				if (colIndex == myColIndex)
				{
					found = true;
					return true;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Add locks to the table. WARNING: only works for MySQL at the moment
	 * @param read Use read lock
	 * @exception MirerixException is thrown when the <i>lock</i> fails.
	 */
	public boolean lock(boolean read) throws MirerixException
	{
		boolean locked = false;
		
		if(database_ != null)
		{
			// Generate the sql query
			final String sql = "LOCK TABLES " + getTableName() + " " + (read?"READ":"WRITE");
			
			// Execute it
			database_.execute(sql);
			
			// Indicate the operation is successful
			locked = true;
		}
		
		return locked;
	}
	
	/**
	 * Remove locks to the table
	 * @return <i>true</i> if it is unlocked, <i>false</i> otherwise
	 * @exception MirerixException is thrown when the <i>unlock</i> fails.
	 */
	public boolean unlock() throws MirerixException
	{
		boolean unlocked = false;
		
		if(database_ != null)
		{
			// Generate the sql query
			final String sql = "UNLOCK TABLES";
			
			// Execute it
			database_.execute(sql);
			
			// Indicate the operation is successful
			unlocked = true;
		}
		
		return unlocked;
	}	
	
	/**
	 * Check if the named column is a foreign key
	 * @param colName name of the column to check for
	 * @return <i>true</i> if the column is a foreign key, <i>false</i> otherwise
	 */	
	public boolean isForeignKey(String colName)
	{
		boolean found = false;
		
		if(foreignKeys_ != null)
		{
			for (int i = 0; i < foreignKeys_.length; i++)
			{
				final int colIndex   = foreignKeys_[i];
				final int myColIndex = getColumnIndex(colName);
				
				if (colIndex == myColIndex)
				{
					found = true;
					return true;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Does this table contain a primary key?
	 * @return <i>true</i> if it does, <i>false</i> otherwise
	 */
	public boolean hasPrimaryKey()
	{
		return primaryKeys_ != null && primaryKeys_.length > 0;
	}
	
	/**
	 * Does this table contains a foreign key?
	 * @return <i>true</i> if it does, <i>false</i> otherwise
	 */
	public boolean hasForeignKey()
	{
		return foreignKeys_ != null;
	}
	
	/**
	 * Is the column a primary key?
	 * @param colIndex index of the column to check for
	 * @return <i>true</i> if it is, <i>false</i> otherwise
	 */	
	public boolean isPrimaryKey(int colIndex)
	{
		boolean found = false;
		
		for(int i=0;primaryKeys_ != null && i<primaryKeys_.length;i++)
		{
			if(colIndex == primaryKeys_[i])
			{
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Get column index of the specified column name
	 * @param colName name of the column to get index for
	 * @return column index if exists, <i>-1</i> otherwise
	 */	
	public int getColumnIndex(String colName)
	{
		if(columns_ != null)
		{
			for(int i=0;i<columns_.length;i++)
			{
				if(colName.compareToIgnoreCase(columns_[i].getName()) == 0)
				{
					return i;
				}
			}
		}
		else
		{
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * Get number of columns in this table
	 * @return number of columns
	 */	
	public int columnCount()
	{
		return columns_ == null?0:columns_.length;
	}
	
	/**
	 * Get column at specified index in this table
	 * @param i index of the column to retrieve at
	 * @return column at the index
	 */	
	public Column getColumn(int i)
	{
		return columns_[i];
	}

	/**
	 * Check to see if a column is present in this table
	 * @param c column to check for
	 * @return <i>true</i> if the column is present in this table, <i>false</i> otherwise
	 */	
	public boolean contains(Column c)
	{
		boolean found = false;
		
		for(int i=0;i<columns_.length;i++)
		{
			if(columns_[i].equals(c))
			{
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Perform an inquiry to the database
	 * @param   whereClause the conditional
	 * @return  Number of records from the inquiry
	 * @exception <i>MirerixException</i> is thrown when inquiry fails
	 */
	public int inquiry(String whereClause) throws MirerixException
	{
		int count = 0;
		
		if(database_ == null || !database_.isConnected())
		{
			throw new MirerixException("@NO.CONNECTION.DATABASE");
		}
		
		final String sql       = "select count(*) from " + getTableName() + " where " + whereClause;
		final ResultSet rs     = database_.executeQuery(sql);
						
		try
		{
			if(rs.next())
			{
				count = rs.getInt(1);
			}
		}
		catch(SQLException e)
		{
			throw new MirerixException(e.getMessage());
		}
		finally
		{
			if(rs != null)
			{
				try
				{
					rs.close();
				}
				catch(SQLException e)
				{
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Perform an inquiry to the database
	 * @param   columns the columns to inquire on
	 * @param   values  the set of values to inquire
	 * @return  Number of records from the inquiry
	 * @exception <i>MirerixException</i> is thrown when inquiry fails
	 */
	public int inquiry(String[] columns,Object[] values) throws MirerixException
	{
		int nRowsEqual = 0;
		
		if(columns.length != values.length)
		{
			throw new MirerixException("[TABLE.INQUIRY] Number of columns do not match the number of values.");
		}
		
		final Fetcher fetch = newFetcher();
		
		// Set the columns to use
		fetch.use(columns);
		
		// Go through each fetched result set
		try
		{
			// Get the first result set
			ResultSet tgtResultSet = fetch.fetchNext();
		
			while(tgtResultSet != null && tgtResultSet.next())
			{
				// Assume the row is fully equal initially
				boolean equal = true;
				
				// Go through each column in the fetcher's result set
				for(int i=1;i<=columns.length;i++)
				{
					// Compare the value with the row data of the target column
					equal = equal && new Comparator().compare(values[i-1],tgtResultSet.getObject(i)) == 0;
				}				
				
				// Increase the counter on equal rows
				if(equal)
				{
					nRowsEqual++;
				}
				
				// Get the next result set
				tgtResultSet = fetch.fetchNext();
			}
		}
		catch(Exception e)
		{
			throw new MirerixException(e.getMessage());
		}
		finally
		{
			fetch.close();
		}
		
		return nRowsEqual;
	}

	/**
	 * Check to see if a column (name) is present in this table
	 * @param columnName name of the column to check for
	 * @return <i>true</i> if column is present in the table, <i>false</i> otherwise
	 */	
	public boolean hasColumnName(String columnName)
	{
		return getColumn(columnName) != null;
	}

	/** 
	 * Get the column with the specified name
	 * @param columnName name of the column to retrieve
	 * @return <i>null</i> if such column is not in this table, the column otherwise
	 */
	public Column getColumn(String columnName)
	{
		if(columnName == null)
		{
			return null;
		}
		
		if(columns_ != null)
		{
			for(int i=0;i<columns_.length;i++)
			{
				final Column column = columns_[i];
				
				if(column.getName().compareToIgnoreCase(columnName) == 0)
				{
					return column;
				}
			}
		}
		else
		{
			return null;
		}
		
		return null;
	}

	/**
	 * Get name of the column at a specified colum index
	 * @param i column index to retrieve data for
	 * @return the column name at the specified index
	 */	
	public String getColumnName(int i)
	{
		return getColumn(i).getName();
	}

	/**
	 * Get number of rows in the table
	 * @return number of rows in the table, <i>-1</i> if the count fails while the database is still connected
	 */
	public long getRowCount() throws MirerixException
	{
		Statement stmt = null;
		
		try
		{
			final String sql           = "SELECT COUNT(*) FROM " + name_;
			
			stmt                       = database_.getAgent().getConnection().createStatement();
			final ResultSet rs         = stmt.executeQuery(sql);
			
			long c = 0;
			while(rs.next())
			{
				c = rs.getLong(1);
			}
			
			return c;
		}
		catch(Exception e)
		{
			if(database_.isConnected())
			{
				return -1;
			}
			
			throw new MirerixException("[ROW.COUNT] " + e.toString());
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	/**
	 * Get all primary keys in the table
	 * @return an array of primary keys present in the table, empty if there are none
	 */
	public Column[] getPrimaryKeys()
	{
		final int length = primaryKeys_ == null?0:primaryKeys_.length;
		
		final Column []primaryKeys = new Column[length];
		
		for(int i=0;i<length;i++)
		{
			primaryKeys[i] = columns_[primaryKeys_[i]]; 
		}
		
		return primaryKeys;
	}
	
	/**
	 * Get all foreign keys in the table
	 * @return an array of foreign keys present in the table, empty if there are none
	 */
	public ForeignKey[] getForeignKeys()
	{
		final int length = foreignKeys_ == null?0:foreignKeys_.length;
		
		final ForeignKey []foreignKeys = new ForeignKey[length];
		
		for(int i=0;i<length;i++)
		{
			foreignKeys[i] = columns_[foreignKeys_[i]].getForeignKey(); 
		}
		
		return foreignKeys;
	}
	
	/**
	 * Get a delimited list of columns in the table
	 * @return the column names joined by the delimiter
	 */
	public String getColumnNamesDelimited(String delimiter)
	{
		String colStr = "";
		
		final Column []columns = getColumns();
		for(int i=0;i<columns.length;i++)
		{
			if(i>0)
			{
				colStr += delimiter;
			}
			
			colStr += columns[i].getName();
		}
		
		return colStr;
	}
	
	/**
	 * Get all the column names present in the table
	 * @return <i>0-length String array</i> if there is no column names for this table, otherwise an array of column names
	 */
	public String[] getColumnNames()
	{
		final String []columnNames;
		
		if(columns_ == null)
		{
			columnNames = new String[0];
		}
		else
		{
			columnNames = new String[columns_.length];
			
			for(int i=0;i<columnNames.length;i++)
			{
				columnNames[i] = columns_[i].getName();
			}
		}
		
		return columnNames;
	}
	
	/**
	 * Check to see if two tables are equal
	 */
	public boolean equals(Object object)
	{
		boolean result = false;
		
		if(object != null && object instanceof Table)
		{
			final Table another = (Table )object;
			
			final String []columnNames = getColumnNames();
			
			// Check for table name and number of columns
			if(!getTableName().equalsIgnoreCase(another.getTableName()) || getColumnCount() != another.getColumnCount())
			{
				return result;
			}
			
			// Check for each column, if columns do not match, the table does not match either
			for(int i=0;i<columns_.length;i++)
			{
				final Column c1 = getColumn(columnNames[i]);
				final Column c2 = another.getColumn(columnNames[i]);
				
				// Either the other table doesn't have this column name, or the column property differs
				if(c2 == null || c1.isPrimaryKey() != c2.isPrimaryKey() || c1.getTypeSize() != c2.getTypeSize() || !c1.getColumnType().equalsIgnoreCase(c2.getColumnType()))
				{
					return result;
				}
			}
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Get a string representation of this table
	 */
	public String toString()
	{
		final String type = isView()?"VIEW":"TABLE"; 
		
		String msg = "{" + type + ": " + getTableName() + "} "; 
		
		if(columns_ != null)
		{
			for(int i=0;i<columns_.length;i++)
			{
				if(i != 0)
				{
					msg += ",";
				}
				
				final Column col = columns_[i];
				
				msg += col.toString();	
			}
			
			if(index_ != null)
			{
				msg += index_.toString();
			}
		}
		else
		{
			msg += "The table has no column.";
		}		
		
		return msg;
	}
	
	/**
	 * Is this table externally created by SOA?
	 * @returns <i>true</i> if the current table is <i>NOT</i> created by SOA, <i>false</i> otherwise
	 */
	public boolean isExternal()
	{
		return isExternal_;
	}

	/**
	 * Return the table info in an XML format
	 */
	public String toXML()
	{
		String xml = "<" + XML_TAG + " name=\"" + getTableName() + "\">";
		
		// Create an XML string for each column in the table
		for(int i=0;columns_ != null && i<columns_.length;i++)
		{
			// Get the column
			Column col = columns_[i];
			
			// Add the column's XML string
			xml += col.toXML();
		}
		
		// Add the table's index info in XML
		if(index_ != null)
		{
			xml += index_.toXML();
		}
		
		return xml + "</" + XML_TAG + ">";
	}

	/**
	 * Get table index
	 */
	public Index getIndex()
	{
		if(index_ == null)
		{
			index_ = new Index(this);
			index_.refresh();
		}
		
		return index_;
	}
	
	/**
	 * Create a table
	 * @param columns Tabular columns to create, if <i>NULL</i>, use the table's columns defined for this object
	 * @return <i>true</i> if creation is successful, <i>false</i> otherwise
	 * @exception MirerixException is thrown when other error occurs
	 */
	public boolean create(Column []columns) throws MirerixException
	{
		// Use the table's columns if columns is NULL
		if(columns == null)
		{
			columns = columns_;
		}
		
		final String schema = getDatabaseName() == null || getDatabaseName().equals("")?"":getDatabaseName() + ".";
		
		String sql = "CREATE TABLE " + schema + getTableName() + "(";
		
		String primaryKeys = "PRIMARY KEY(";
		String indices = "INDEX(";
		String foreignKey = "";
		
		int primaryKeyCount = 0;
		int indexCount = 0;
		
		for(int i=0;i<columns.length;i++)
		{
			if(i != 0)
			{
				sql += ",";
			}
			
			sql += columns[i].getName();
			
			String columnType = columns[i].getColumnType();
			
			if(columnType.equalsIgnoreCase("ENUM"))
			{
				columnType = "CHAR";
			}
			
			sql += (" " + columnType);
			
			if(columnType.equalsIgnoreCase("VARCHAR") || columnType.equalsIgnoreCase("CHAR"))
			{
				sql += ("(" + columns[i].getTypeSize() + ")");
			}
			
			sql += (columns[i].isNullable()?" NULL":" NOT NULL");
			
			if(columns[i].isPrimaryKey())
			{
				if(primaryKeyCount > 0)
				{
					primaryKeys += ",";
				}
				
				primaryKeys += columns[i].getName();
				primaryKeyCount++;
			}
			// If the column itself is a foreign key, add the foreign key expression
			if(columns[i].isForeignKey())
			{
				final ForeignKey fk = columns[i].getForeignKey(); 
				
				foreignKey += ",FOREIGN KEY(" + columns[i].getName() + ")REFERENCES " + fk.refTableName_ + "(" + fk.refPK_ + ")";
			}
			
			if(columns[i].isIndexed())
			{
				if(indexCount > 0)
				{
					indices += ",";
				}
				
				indices += columns[i].getName();
				indexCount++;
			}			
		}
		
		sql += foreignKey;
		
		if(primaryKeyCount > 0)
		{
			sql += ("," + primaryKeys + ")");
		}
		
		if(indexCount > 0)
		{
			sql += ("," + indices + ")");
		}
		
		sql += ")";
		
		getDatabase().execute(sql);
		
		inDatabase_ = true;
		
		return true;
	}
	
	/**
	 * Set table name
	 * @param name name to set to
	 */
	public void setTableName(String name)
	{
		name_ = name;
	}
	
	/**
	 * Get a <code>Fetcher</code> over the given table
	 * @return a fetcher (cursor) that fetches data from the table
	 * @exception <code>FetchException</code> is thrown when a fetcher cannot be created
	 */
	public Fetcher newFetcher() throws FetchException
	{
		return new Fetcher(this);
	}
	
	/**
	 * Get a <code>Populator</code> over the table
	 * @return populator on the table
	 * @exception <code>PopulatorException</code> is thrown when populator fails
	 */
	public Populator newPopulator() throws PopulatorException
	{
		Populator populator = new Populator(getDatabase());
		
		populator.setTable(this);
		
		return populator;
	}
	
	/**
	 * Add a column to the table
	 * @param column column being added
	 * @return <i>true</i> if the column is successfully added, <i>false</i> otherwise
	 */	
	public boolean addColumn(Column column)
	{
		boolean added = false;
		
		// NULL column being added
		if(column != null)
		{
			// Column name exists or it is an invalid 
			if(!hasColumnName(column.getName()))
			{
				// If the columns already exist, the column being added is added after them
				int columnIndex = 0;
				if(columns_ != null)
				{
					columnIndex = columns_.length;
				}
				
				// Column being added is primary key
				if(column.isPrimaryKey())
				{
					if(primaryKeys_ == null)
					{
						primaryKeys_ = new int[0];
					}
					int []primaryKeys = new int[primaryKeys_.length+1];
					int i;
					
					// Copy exsting primary keys column indices to the primary keys array, right before the column being added
					for(i=0;i<primaryKeys_.length;i++)
					{
						primaryKeys[i] = primaryKeys_[i];
					}
					
					// Get rid of the old primary keys array and replace it with the new array
					primaryKeys_ = primaryKeys;
					
					primaryKeys_[primaryKeys_.length-1] = columnIndex;
				}
				
				// Column being added is foreign key
				if(column.isForeignKey())
				{
					if(foreignKeys_ == null)
					{
						foreignKeys_ = new int[0];
					}
					int []foreignKeys = new int[foreignKeys_.length+1];
					int i;
					
					// Copy exsting forein keys column indices to the foreign keys array, right before the column being added
					for(i=0;i<foreignKeys_.length;i++)
					{
						foreignKeys[i] = foreignKeys_[i];
					}
					
					// Get rid of the oold foreign keys array and replace it with the new array
					foreignKeys_ = foreignKeys;
					
					foreignKeys_[foreignKeys_.length-1] = columnIndex;
				}
				
				// Column being added is indexed
				if(column.isIndexed())
				{
					// If the index has not been initialzied
					if(index_ == null)
					{
						index_ = new Index();
					}
										
					// Add the column to the index
					index_.add(new ColumnIndex(column.getName(),(short )3,column.isPrimaryKey(),column.getName() + "_index"));
				}
				
				// If the columns already exist, the column being added is added after them
				if(columns_ == null)
				{
					columns_ = new Column[0];
				}
			
				// Initialize the new column's arrays
				Column []columns = new Column[columns_.length+1];
				
				int i;
				
				// Copy all existing columns to the new array
				for(i=0;i<columns_.length;i++)
				{
					columns[i] = columns_[i];
				}
				
				// Copy the address of the new array to the old array
				columns_ = columns;
				
				// Add the column to the columns
				columns_[columnIndex] = column;
				
				added = true;
			}
		}
		
		return added;
	}
	
	/**
	 * Add a list of columns to the table
	 * @param column columns to add
	 * @return <i>true</i> if all the columns are successfully added, <i>false</i> otherwise
	 */
	public boolean addColumns(Column []column)
	{
		boolean result = false;
		
		// Check to see if any of the columns already exist
		for(int i=0;i<column.length;i++)
		{
			if(hasColumnName(column[i].getName()))
			{
				return result;
			}
		}
		
		// Add columns to this table
		for(int i=0;i<column.length;i++)
		{
			if(!addColumn(column[i]))
			{
				return result;
			}
		}
		
		return true;
	}
	
	/**
	 * Remove a column from the table
	 * @param columnName column name
	 * @return <i>true</i> if the column is removed, <i>false</i> otherwise
	 */
	public boolean removeColumn(String columnName)
	{
		boolean removed = false;
		
		// If the column name and columns are null, do corresponding reflections on primary keys and columns arrays
		if(columnName != null)
		{
			if(columns_ != null)
			{
				// Check to see if the column is present
				if(hasColumnName(columnName))
				{
					int i,k;
					
					// Get the column index
					final int columnIndex = getColumnIndex(columnName);
					
					// Get this column
					final Column column = getColumn(columnIndex);

					// If the column is primary key, remove the corresponding primary key's columns
					if(column.isPrimaryKey())
					{
						// If the primary key array being removed has 1 element (that is the column)
						if(primaryKeys_.length != 1)
						{
							k=0;
							final int []primaryKeys = new int[primaryKeys_.length-1];
							
							// Copy each column until the column being removed from existing columns to the primary keys array
							for(i=0;i<primaryKeys_.length;i++)
							{
								// Skip this primary key
								if(primaryKeys_[i] == columnIndex)
								{
									continue;
								}
								
								// Copy the key, shifting indices that follow the removed column
								primaryKeys[k++] = primaryKeys_[i] > columnIndex?primaryKeys_[i]-1:primaryKeys_[i];
							}
							
							primaryKeys_ = primaryKeys;							
						}
						// Primary key has one and only one column that is the column being removed
						else
						{
							// Just empty the primary key
							primaryKeys_ = null;
						}
					}

					// If the column is foreign key, remove the corresponding foreign key's columns
					if(column.isForeignKey())
					{
						// If the foreign key array being removed has 1 element (that is the column)
						if(foreignKeys_.length != 1)
						{
							k=0;
							final int []foreignKeys = new int[foreignKeys_.length-1];
							
							// Copy each column until the column being removed from existing columns to the foreign keys array
							for(i=0;i<foreignKeys_.length;i++)
							{
								// Skip this foreign key
								if(foreignKeys_[i] == columnIndex)
								{
									continue;
								}
								
								// Copy the key, shifting indices that follow the removed column
								foreignKeys[k++] = foreignKeys_[i] > columnIndex?foreignKeys_[i]-1:foreignKeys_[i];
							}
							
							foreignKeys_ = foreignKeys;							
						}
						// Foreign key has one and only one column that is the column being removed
						else
						{
							// Just empty the foreign key
							foreignKeys_ = null;
						}
					}
					
					// If this table has more than one column, replace the old columns_ array with the copy minus the column being removed
					if(columns_.length != 1)
					{
						k=0;
						final Column []columns = new Column[columns_.length-1];
						
						// Copy each column until the column being removed from existing columns to the new column array
						for(i=0;i<columns_.length;i++)
						{
							// Skip this column
							if(i == columnIndex)
							{
								continue;
							}
								
							// Copy each column until .columns_ to the column array
							columns[k++] = columns_[i];
						}
						
						// Copy the address of the new array to the old array
						columns_ = columns;
					}
					// Only one column
					else
					{
						// Empty the table's column array
						columns_ = null;
					}
					
					removed = true;
				}
			}
		}
		
		return removed;
	}

	/**
	 * Remove existing columns and replace it with the specified set of columns
	 * @param columns   columns replacing the old ones
	 */	
	public void replaceColumns(Column []columns)
	{
		columns_ = null;
		primaryKeys_ = null;
		foreignKeys_ = null;
		addColumns(columns);
	}

	/**
	 * Set the table to be a view type
	 */
	public void setView()
	 {
		type_ = typeView;
	}
	 
	/**
	 * Set the table to be a general table type
	 */
	public final void setTypeTable()
	{
		type_ = typeTable;	 	
	}
	
	/**
	 * Set the table to be a temporary table type
	 */
	public final void setTempTable()
	{
		type_ = typeLocalTemp;
	}
	
	/**
	 * Set the table type
	 * @param type table type to set to
	 */
	public final void setTableType(int type)
	{
		type_ = type;
	}
	
	/**
	 * Copy everything from a table
	 * @param table data to copy over
	 */
	public void copyFrom(Table table)
	{
		setTableName(table.getTableName());
		replaceColumns(table.getColumns());
		index_ = table.getIndex();
	}
	
	/**
	 * Optimise the order in which the tables are created, so foreign key references are enforced
	 * @param tables to arrange in optimal order
	 * @param status status to report warnings to, may be <i>null</i>
	 */
	public final static Table[] optimalOrder(Table []tables,Status status)
	{
		// The vecotrs for optimal tables and list of optimal table names
		final Vector optimal = new Vector();
		final Vector optimalTableNames = new Vector();
		
		// Remaining tables that are not pegged optimum
		final Vector remaining = new Vector();
		
		// Add all tables to the remaining tables
		for(int i=0;i<tables.length;i++)
		{
			remaining.add(tables[i]);
		}
		
		int lastSize = remaining.size();
		
		// Keep finding optimum tables until there are no tables remaining (to be pegged as optimum)
		while(remaining.size() != 0)
		{
			// Search through all remaining tables
			for(int i=0;i<remaining.size();i++)
			{
				// Get a table from the repository
				final Table tgtSchema = (Table )remaining.get(i);
				
				// If the table contains foreign keys and these keys reference other tables
				if(tgtSchema.hasForeignKey())
				{
					boolean found = true;
					final ForeignKey []foreignKeys = tgtSchema.getForeignKeys();
					
					// Look through each foreign key, every referenced table must already be in the optimal order
					for(int j=0;j<foreignKeys.length;j++)
					{
						String fkTable = foreignKeys[j].refTableName_;
						
						// If the current table's foreign key peg to itself, allow it by continuing the loop
						if(fkTable.equalsIgnoreCase(tgtSchema.getTableName()))
						{
							continue;
						}
						
						// If the table being referenced has not yet been optimised, break the loop and move to the next table
						if(!optimalTableNames.contains(fkTable))
						{
							found = false;
							break;
						}
					}
						
					if(found)
					{
						if(!optimal.contains(tgtSchema))
						{
							optimal.add(tgtSchema);
							optimalTableNames.add(tgtSchema.getTableName());
						}
					}
				}
				// No dependencies, just add it
				else
				{
					if(!optimal.contains(tgtSchema))
					{
						optimal.add(tgtSchema);
						optimalTableNames.add(tgtSchema.getTableName());
					}
				}
			}
			
			for(int i=0;i<optimal.size();i++)
			{
				final Table table = (Table )optimal.get(i);
				if(optimal.contains(table))
				{
					remaining.remove(table);
				}
			}
			
			// Stop and report the remaining tables once no progress is made
			if(remaining.size() < lastSize)
			{
				lastSize = remaining.size();
			}
			else
			{
				if(status != null)
				{
					status.warning("FAILED TO OPTIMIZED! The following tables could not be optimized");
				
					for(int i=0;i<remaining.size();i++)
					{
						status.warning(remaining.get(i));
						status.warning("");
					}
				}
				
				break;
			}
		}
		
		return (Table[] )optimal.toArray(new Table[0]);
	}

}
