package mirerix.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import mirerix.Sync;
import mirerix.database.peer.PeerTable;
import mirerix.type.TypeException;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/**
 * This class performs the fetching of data from a {@link Table}.
 * 
 * Using the class through a Table, is the preferred method for fetching data,
 * because the class ensures compliance with the Table's definition. The
 * <i>Fetcher</i> makes it convenient to load the data from the Table.
 * 
 * @see Table
 * 
 */
public class Fetcher extends Sync
{
  /**
   * The XML Tag representing this class when loaded through XML.
   */
  public static final String XML_TAG        = "fetcher";

  /**
   * The SQL to be used.
   */
  private String             sql_           = "";

  /**
   * True to indicate the fetch is for a result set. False to indicate the table
   * will produce the fetched data.
   */
  private boolean            forResultSet_  = false;

  /**
   * The database used if the fetch is for a result set.
   */
  private AbstractDatabase   database_      = null;

  /**
   * If true, this indicates that no table is to be used (only an SQL) to be
   * used.
   */
  protected boolean          no_table_      = false;

  /**
   * The result set fetched on execution using prepare_.
   */
  protected ResultSet        resultSet_     = null;

  /**
   * The last result set fetched chunk.
   */
  protected ResultSet        chunkResultSet_=null;

  /**
   * The chunk size to use.
   */
  protected int              chunkSize_     = 1;

  /**
   * The current chunk to use. Defaults to the first.
   */
  protected int              currentChunk_  = 1;

  /**
   * The list of columns to select/fetch.
   */
  protected Column[]         columns_       = null;

  /**
   * The flag to indicate if the table is has been fetched at least once.
   */
  protected boolean          isFetched_     = false;

  /**
   * The prepared SQL used for the table_.
   */
  protected PreparedStatement prepare_      = null;

  /**
   * The where clause for this fetcher.
   */
  private String             where_         = "";

  /**
   * The expression to be used for this fetcher.
   */
  private String             expression_    = "";

  /**
   * If true, only an expression is to be used as the fetcher's column.
   */
  private boolean            useExpression_ = false;

  /**
   * The separator used for expression columns.
   */
  private String             separator_     = ",";

  /**
   * The modifier to be used after the WHERE clause.
   */
  private String             modifier_      = "";

  /**
   * The table to use.
   */
  protected Table            table_;

  public Fetcher()
  {
  }

  public Fetcher(Table table)
  {
    table_ = table;
    if (table_ != null)
      columns_ = table_.getColumns();
    else
      columns_ = new Column[0];
  }

  public Fetcher(XMLParser parser) throws XMLParserException
  {
    parse(parser);
  }

  protected void parse(XMLParser parser) throws XMLParserException
  {
    /* Parses a fetcher from XML */
    XMLStreamReader reader = parser.getReader();
    boolean valid = false;
    String[] colnams = null;
    try
    {
      while (reader.hasNext())
      {
        if (reader.isStartElement())
        {
          String name = reader.getLocalName();

          if (name.equalsIgnoreCase(XML_TAG))
          {
            valid = true;

            sql_ = reader.getAttributeValue(null, "sql");
            modifier_ = reader.getAttributeValue(null, "modifier");
            separator_ = reader.getAttributeValue(null, "separator");
            where_ = reader.getAttributeValue(null, "where");
            expression_ = reader.getAttributeValue(null, "expression");
            useExpression_ = reader.getAttributeValue(null, "use")
                .equals("true");
            no_table_ = reader.getAttributeValue(null, "notable")
                    .equals("true");
            isFetched_ = reader.getAttributeValue(null, "isfetched")
                    .equals("true");
            forResultSet_ = reader.getAttributeValue(null, "forresult")
                    .equals("true");
            currentChunk_ = Integer.parseInt(reader.getAttributeValue(null, "curchunk"));
            chunkSize_ = Integer.parseInt(reader
                    .getAttributeValue(null, "chunksize"));
            String cols = reader.getAttributeValue(null, "columns");
            if (cols != null && cols.trim().length() > 0)
            {
              colnams = Util.stringToArray(cols,",",true);
            }
            reader.next();
          }
          else if (name.equalsIgnoreCase("memory.table"))
          {
            MemoryTable mtbl = new MemoryTable(parser);
            chunkResultSet_ = new MemoryResultSet(mtbl);           
          }
          else if (name.equalsIgnoreCase("database.table"))
          {
            table_ = new PeerTable(parser);
          }
          else
          {
            reader.next();
          }
        }
        else if (reader.isEndElement())
        {
          if (!valid)
          {
            throw new XMLParserException("@XML.INVALID");
          }

          String name = reader.getLocalName();
          reader.next();

          if (name.equals(XML_TAG))
          {
            if (colnams != null)
            {
              use(colnams);
            }
            break;
          }
        }
        else
        {
          if (reader.isWhiteSpace())
          {
            reader.next();
          }
          else
          {
            reader.next();
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new XMLParserException("[XML.READER] " + e.toString());
    }
  }

  /***
   * [P]
   * 
   * Forces a check if table is valid for performing a fetch.
   * 
   * @throws FetchException
   */
  protected void checkTable() throws FetchException
  {
    if (!forResultSet_)
    {
      if (table_ == null)
      {
        throw new FetchException(
            "[TABLE.NULL] Cannot operate on a NULL table.");
      }

      if (!table_.getDatabase().isConnected())
      {
        throw new FetchException(
            "[FETCH.LOGIN] You are not logged into the database.");
      }

      if ((columns_ == null) || (columns_.length == 0))
      {
        throw new FetchException(
            "[FETCH.COLUMN] There are no columns in the table.");
      }
    }
  }

  /**
   * Indicates to the fetcher to fetch the table with the specified columns
   * only. Names that are not columns of the table are ignored.
   * 
   * @param columnNames
   *          an array of column names.
   * @throws FetchException
   */
  public final void use(String[] columnNames) throws FetchException
  {
    Vector columns = new Vector();
    for (int i = 0; i < columnNames.length; i++)
    {
      Column column = table_.getColumn(columnNames[i]);
      if (column != null)
      {
        columns.add(column);
      }
    }
    columns_ = (Column[]) columns.toArray(new Column[0]);
    useExpression_ = false;
  }

  /**
   * Indicates to the fetcher to fetch the table with the specified columns
   * only. Columns that do not belong to the table are ignored.
   * 
   * @param columns
   *          an array of columns.
   * @throws FetchException
   *           if the columns are NULL.
   */
  public final void use(Column[] columns) throws FetchException
  {
    if (columns == null)
      throw new FetchException("[FETCH.COLUMN] NULL columns provided.");

    Vector cols = new Vector();
    for (int i = 0; i < columns.length; i++)
    {
      if (table_.hasColumnName(columns[i].getName()))
      {
        cols.add(columns[i]);
      }
    }
    columns_ = (Column[]) cols.toArray(new Column[0]);
    useExpression_ = false;
  }

  /**
   * Sets the separator marker placed between the column names in the
   * generated SQL.
   * 
   * @param separatorMarker
   *          the separator marker to be used between columns.
   */
  public final void separator(String separatorMarker)
  {
    separator_ = separatorMarker;
  }

  /**
   * Indicates to the fetcher to fetch the table to represent the results of the
   * expression provided. Please note, during execution, this SQL is executed
   * using "SELECT <i>expression</i> FROM <i>Table</i>".
   * 
   * @param expression
   *          the expression to be used to fetch the table.
   * @throws FetchException
   */
  public final void use(String expression) throws FetchException
  {
    expression_ = expression;
    useExpression_ = true;
  }

  /**
   * [P]
   * 
   * Returns the columns to fetch data from as determined by
   * <i>useExpression_</i> and <i>expression_</i>.
   */
  protected String getColumnString()
  {
    String colstr = "";
    if (!useExpression_)
    {
      for (int i = 0; i < columns_.length; i++)
      {
        if (i > 0) colstr += separator_;

        colstr += columns_[i].getName();
      }
    }
    else
    {
      colstr = expression_;
    }
    return colstr;
  }

  /**
   * [P]
   * 
   * Closes any previous statement and prepares the SQL as a new statement.
   * 
   * @throws FetchException
   *           if SQL could not be prepared.
   */
  protected void prepare(String sql) throws FetchException
  {
    try
    {
      close();

      if (forResultSet_)
        prepare_ = database_.getAgent().getConnection().prepareStatement(sql,
            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      else
        prepare_ = table_.getDatabase().getAgent().getConnection()
            .prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

      final int defaultFetchSize = prepare_.getFetchSize();

      try
      {
        prepare_.setFetchSize(chunkSize_);
      }
      catch (Exception e)
      {
        chunkSize_ = defaultFetchSize;
      }
    }
    catch (Exception e)
    {
      throw new FetchException("[FETCH.PREPARE] Cannot prepare SQL: " + sql
          + ". REASON: " + e.getMessage());
    }
  }

  /**
   * [P]
   * 
   * Returns the fields used in this fetcher.
   */
  protected String[] getSelectedColumns(ResultSet rs) throws FetchException
  {
    try
    {
      String[] columnNames;

      if (rs == null || rs.getMetaData() == null)
      {
        columnNames = new String[columns_.length];
        for (int i = 0; i < columnNames.length; i++)
        {
          columnNames[i] = columns_[i].getName();
        }
      }
      else
      {
        int columnCount = rs.getMetaData().getColumnCount();
        columnNames = new String[columnCount];
        for (int i = 1; i <= columnNames.length; i++)
        {
          columnNames[i - 1] = rs.getMetaData().getColumnName(i);
        }
      }
      return columnNames;
    }
    catch (Exception e)
    {
      throw new FetchException("[FETCH.FAILED] " + e.getLocalizedMessage());
    }
  }

  /**
   * Returns the column separator this Fetch uses.
   * 
   * @return the column separator.
   */
  public final String getSeparator()
  {
    return separator_;
  }

  /**
   * Sets the SQL to look up this Fetcher uses to fetch table data. Setting this
   * will now fetch according to this SQL. Selected Columns will not have any
   * affect for this Fetcher.
   * 
   */
  public void setSql(String sql)
  {
    sql_ = sql;
    no_table_ = true;
  }

  /**
   * Returns the SQL used for this Fetcher. Please logically do understand that
   * this SQL is on the fly, and may not be accurate, if called before fetch() is
   * called to setup the SQL.
   * 
   * @return the SQL to execute.
   */
  public String getSql()
  {
    String sql = "";
    if (sql_ != null && sql_.trim().length() > 0)
    {
      sql = sql_;
    }
    else
    {
      String colstr = getColumnString();
      sql = "SELECT " + colstr + " FROM " + table_.getTableName() + where_ + " "
          + modifier_;
    }
    return sql;
  }

  /**
   * Returns true by default. If the fetcher does not know it can be prepared,
   * this should be overridden to return false.
   * 
   * @return true if the fetcher can be prepared.
   */
  protected boolean isPreparable()
  {
    return true;
  }

  /**
   * [P]
   * 
   * Closes the prepared statement and the result set when this fetcher is
   * collected.
   */
  @Override
  public void finalize()
  {
    close();
  }

  /**
   * Closes this prepare statement.
   */
  public void close()
  {
    try
    {
      if (resultSet_ != null)
      {
        resultSet_.close();
        resultSet_ = null;
      }
      if (prepare_ != null)
      {
        prepare_.close();
        prepare_ = null;
      }
      isFetched_ = false;
    }
    catch (Exception e)
    {
      // closing failures are ignored
    }
  }

  /**
   * Fetches all the table data into memory. An instance of
   * {@link MemoryResultSet} will be returned. <b>* This is regarded as
   * being insensitive automatically.</b> (contrast with <i>fetch()</i>)
   * 
   * @return the result set from the SQL. This ResultSet is in memory.
   * @throws FetchException
   *           if there was a problem fetching data into the class.
   */
  public ResultSet fetchAll() throws FetchException
  {
    checkTable();
    prepare(getSql());
    try
    {
      resultSet_ = execute(getSql());
      chunkResultSet_ = resultSet_;
      isFetched_ = true;
      return new MemoryResultSet(resultSet_, true);
    }
    catch (Exception e)
    {
      throw new FetchException("[FETCH.EXECUTE] Cannot fetch All. "
          + e.getMessage());
    }
  }

  /**
   * Executes a query on the prepared statement, then returns the results as a
   * ResultSet. 
   * 
   * @param sql
   *          the SQL to execute.
   * @return a ResultSet for the SQL.
   */
  protected ResultSet execute(String sql) throws FetchException
  {
    try
    {
      return prepare_.executeQuery();      
    }
    catch (Exception e)
    {
      throw new FetchException(e.getMessage());
    }
  }

  /**
   * Fetches this Table according to its calculated SQL. The first chunk of the
   * fetched results is stored in a local result set and returned. By default,
   * <i>fetch()</i> is <b>not sensitive</b>. This means, changes made in the
   * database during for a given table would not be effective while the user
   * still holds a reference to the returned ResultSet.
   * 
   * @return the result set from the SQL.
   * @throws FetchException
   *           if there was a problem fetching data into the class.
   */
  public ResultSet fetch() throws FetchException
  {
    try
    {
      if (!forResultSet_)
      {
        checkTable();
        prepare(getSql());
        resultSet_ = execute(getSql());
        chunkResultSet_ = new MemoryResultSet(table_.getTableName(), getSelectedColumns(resultSet_));
      }
      else
      {
        prepare(getSql());
        resultSet_ = execute(getSql());
        chunkResultSet_ = new MemoryResultSet(resultSet_,false);
        ((MemoryResultSet)chunkResultSet_).getMemoryTable().setTableName(resultSet_.getMetaData().getTableName(1));
      }
      
      isFetched_ = false;      
      final int columnCount = ((MemoryResultSet)chunkResultSet_).getMemoryTable().columnCount();
      for (int rows = 0; rows < chunkSize_ && resultSet_.next(); rows++)
      {
        isFetched_ = true;
        chunkResultSet_.insertRow();

        for (int i = 1; i <= columnCount; i++)
        {
          chunkResultSet_.updateObject(i, resultSet_.getObject(i));
        }
      }
      chunkResultSet_.beforeFirst();      
    }
    catch (SQLException e)
    {
      throw new FetchException(
          "[FETCH.EXECUTE] Cannot execute prepared query.");
    }
    return chunkResultSet_;
  }
  
  /**
   * Sets this fetcher result set to be a dummy for the specified database. When fetching is done,
   * the {@link ResultSetMetaData} is used to create a {@link MemoryTable} for the result set.
   * @param db The {@link AbstractDatabase} to be used.
   */
  public void setResultSet(AbstractDatabase db)
  {
    database_ = db;
    forResultSet_ = true;
  }
  
  /**
   * Returns the {@link ResultSet} fetched by the last fetch.
   * @return the last fetched {@link ResultSet}. Try casting it to {@link MemoryResultSet} to get the
   * {@link MemoryTable} created from the original.
   */
  public final ResultSet getLastFetched()
  {
    return chunkResultSet_;
  }

  /**
   * Fetches the rows from start to end for the table using existing columns
   * and where clause. This means, any changes made in the database during for
   * a given table would not be effective while the user still holds a
   * reference to the returned ResultSet.
   * 
   * By default, <i>fetch()</i> is <b>not sensitive</b>.
   * (contrast with <i>fetchAll()</i>)
   * 
   * @param start
   *          the starting row to start replicating the ResultSet.
   * @param end
   *          the ending row to stop replicating the ResultSet when found.
   * @return the memory result set created for this fetcher.
   * @throws FetchException
   *           if there was a problem fetching data into the class.
   * @see {@link #fetchAll()}
   */
  public ResultSet fetch(int start, int end) throws FetchException
  {
    int columnCount;
    
    if (!forResultSet_)
      checkTable();
    
    prepare(getSql());
    try
    {
      resultSet_ = execute(getSql());
      long row = 0;
      if (!resultSet_.absolute(start))
      {
        while (resultSet_.next())
        {
          row++;
          if (row == start)
          {
            break;
          }
        }
      }
      else
      {
        row = start;
      }

      if (!forResultSet_)
      {
        MemoryResultSet mrs = new MemoryResultSet(table_.getTableName(), getSelectedColumns(resultSet_));
        MemoryTable mtbl = mrs.getMemoryTable();
        for (int i=0; i < mtbl.columnCount(); i++)
        {
          try
          {
            Column column = table_.getColumn(mtbl.getColumnName(i));
            if (column == null)
              continue;
            mtbl.setColumnSize(i, column.getTypeSize());
            mtbl.setColumnType(i, column.getColumnJdbcTypeName());
            
            if (column.isPrimaryKey())
              mtbl.setUnique(i);
          }
          catch (TypeException e)
          {
            throw new FetchException(e.getLocalizedMessage());
          }
        }
        
        chunkResultSet_ = mrs;
        columnCount = mtbl.columnCount();
      }
      else
      {
        chunkResultSet_ = new MemoryResultSet(resultSet_,false);
        columnCount = ((MemoryResultSet)chunkResultSet_).getMemoryTable().columnCount();
      }
      
      if (row == start)
      {
        for (row = start; row <= end; row++)
        {
          chunkResultSet_.insertRow();
          for (int i = 1; i <= columnCount; i++)
          {
            chunkResultSet_.updateObject(i, resultSet_.getObject(i));
          }          
          if (!resultSet_.next())
            break;
        }
      }
      close();
      isFetched_ = true;
      
      chunkResultSet_.beforeFirst();
    }
    catch (SQLException e)
    {
      throw new FetchException(
          "[FETCH.EXECUTE] Cannot execute prepared query. "+e.getMessage());
    }

    return chunkResultSet_;
  }

  /**
   * Fetches a single row for the table using existing columns and where
   * clause. This means, any changes made in the database during for a given
   * table would not be effective while the user still holds a reference to the
   * returned ResultSet.
   * 
   * By default, <i>fetch()</i> is <b>not sensitive</b>.
   * (contrast with <i>fetchAll()</i>)
   * 
   * @param row
   *          the row to fetch, starting from 1.
   * @return a ResultSet holding the row of the table, empty if the row was not
   *         found.
   * @throws FetchException
   *           if there was a problem fetching data into the class.
   * @see {@link #fetchAll()}
   */
  public ResultSet fetch(int row) throws FetchException
  {
    checkTable();
    String sql = getSql();
    prepare(sql);
    try
    {
      resultSet_ = execute(sql);
      long thisrow = 0;
      while (resultSet_.next())
      {
        thisrow++;
        if (thisrow == row)
          break;
      }

      chunkResultSet_ = new MemoryResultSet(table_.getTableName(), getSelectedColumns(resultSet_));
      if (thisrow == row)
      {
        chunkResultSet_.insertRow();
        final int columnCount = ((MemoryResultSet)chunkResultSet_).getMemoryTable().columnCount();
        for (int i = 1; i <= columnCount; i++)
        {
          chunkResultSet_.updateObject(i, resultSet_.getObject(i));
        }
        
        close();
        isFetched_ = true;
        
        chunkResultSet_.beforeFirst();
      }
    }
    catch (SQLException e)
    {
      throw new FetchException(
          "[FETCH.EXECUTE] Cannot execute prepared query. "+e.toString());
    }
    return chunkResultSet_;
  }

  /**
   * Fetches the next few rows from the table. The class is automatically
   * prepares it when called the first time. <b>* This is regarded as not being
   * sensitive automatically.</b>
   * 
   * @return The set of this fetcher for the current chunk.
   * @throws FetchException
   *           if a problem occured when fetching for next.
   */
  public ResultSet fetchNext() throws FetchException
  {
    try
    {
      if (chunkResultSet_ != null)
      {
        if (chunkResultSet_.next())
          return chunkResultSet_;
        else
          return next();
      }
      else if (resultSet_ == null)
        return fetch();
      else
        return next();
    }
    catch (SQLException e)
    {
      throw new FetchException(e.getLocalizedMessage());
    }
  }

  /**
   * Sets the chunk size to use for this fetcher.
   * 
   * @param chunkSize
   *          the chunk size to use (rows per fetch).
   */
  public final void setChunkSize(int chunkSize)
  {
    chunkSize_ = chunkSize;
  }

  /**
   * Repeatedly obtains the next <i>chunkSize_</i> of records from the result
   * set. <b>Repeated calls starting from the first by using
   * <i>ResultSet.beforeFirst</i> that fetchNext() cannot be done, but instead
   * use <code>fetch()</code> again.</b>
   * 
   * @return a result set once it has been re-fetched using the next(chunkSize)
   * @throws FetchException
   *           or if the result set is closed.
   */
  public ResultSet next() throws FetchException
  {
    try
    {
      if (!forResultSet_)
      {
        chunkResultSet_ = new MemoryResultSet(table_.getTableName(),getSelectedColumns(resultSet_));
      }
      else
      {
        chunkResultSet_ = new MemoryResultSet(resultSet_,false);
      }
      
      final int columnCount = ((MemoryResultSet)chunkResultSet_).getMemoryTable().columnCount();
      if (columnCount != 0)
      {
        currentChunk_++;

        for (int rows = 0; rows < chunkSize_; rows++)
        {
          if (resultSet_ != null)
          {
            if (resultSet_.next())
            {
              chunkResultSet_.insertRow();

              for (int i = 1; i <= columnCount; i++)
              {
                chunkResultSet_.updateObject(i, resultSet_.getObject(i));
              }
            }
            else
            {
              isFetched_ = false;
              break;
            }
          }
          else
          {
            break;
          }
        }
      }
      
      chunkResultSet_.beforeFirst();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new FetchException("[FETCH.NEXT] Cannot fetch next. "+e.getMessage());
    }
    return chunkResultSet_;
  }

  /**
   * Returns the set chunk size for this fetcher.
   * 
   * @return the set chunk size.
   */
  public final int getChunkSize()
  {
    return chunkSize_;
  }

  /**
   * @return the current chunk being accessed by this fetcher.
   */
  public final int chunk()
  {
    return currentChunk_;
  }

  /**
   * Copies the properties of the supplied fetcher to itself.
   * 
   * @param fetcher
   *          the fetcher to copy properties from.
   */
  protected void copy(Fetcher fetcher)
  {
    chunkResultSet_ = fetcher.chunkResultSet_;
    chunkSize_ = fetcher.chunkSize_;
    columns_ = fetcher.columns_;
    currentChunk_ = fetcher.currentChunk_;
    database_ = fetcher.database_;
    expression_ = fetcher.expression_;    
    forResultSet_ = fetcher.forResultSet_;
    isFetched_ = fetcher.isFetched_;
    modifier_ = fetcher.modifier_;
    no_table_ = fetcher.no_table_;
    prepare_ = fetcher.prepare_;
    resultSet_ = fetcher.resultSet_;
    separator_ = fetcher.separator_;
    sql_ = fetcher.sql_;
    table_ = fetcher.table_;
    useExpression_ = fetcher.useExpression_;
    where_ = fetcher.where_;
  }

  /**
   * Adds a WHERE clause to the SQL using this fetcher's table. The clause must
   * correspond correctly to the fetcher's own table.
   * 
   * @param where
   *          the where clause.
   */
  public final void where(String where)
  {
    where_ = " WHERE " + where;
  }

  /**
   * Returns the fetcher columns used in this fetcher.
   * 
   * @return the fetcher columns used in this fetcher.
   */
  public final Column[] usedColumns()
  {
    return columns_;
  }

  /**
   * Returns the names of the columns used in this fetcher.
   * 
   * @return the names of the columns used in this fetcher.
   */
  public final String[] usedColumnNames()
  {
    String[] names = new String[columns_.length];
    for (int i = 0; i < names.length; i++)
    {
      names[i] = columns_[i].getName();
    }
    return names;
  }

  /**
   * Returns the expression used in this fetcher.
   * 
   * @return the expression used in this fetcher.
   */
  public final String usedExpression()
  {
    return expression_;
  }

  /**
   * Returns the WHERE clause for this fetcher.
   * 
   * @return the WHERE clause for this fetcher.
   */
  public final String getWhere()
  {
    return where_;
  }

  /**
   * Adds a modifier to a fetcher. The modifier is simply added to the generated
   * SQL command. This is not a way to change the actual SQL command.
   * 
   * Modifiers allow fetching of ordered data or limiting the fetch.
   * <p>
   * <b>Example "ORDER BY name DESC"</b>
   * 
   * @param postModifiers
   *          a statement or statements to follow the WHERE clause.
   */
  public final void modifier(String postModifiers)
  {
    modifier_ = postModifiers;
  }

  /**
   * Returns the post-WHERE modifier for this fetcher.
   * 
   * @return the post-WHERE modifier for this fetcher.
   */
  public final String getModifier()
  {
    return modifier_;
  }

  /**
   * Sets the container for the fetcher to the first record. If the connection
   * does not support scrollable resource, then the data will be re-fetched.
   * 
   */
  public void rewind()
  {
    try
    {
      if (forResultSet_ && database_.getAgent().getConnection().getMetaData()
          .supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE))
      {
        resultSet_.beforeFirst();
      }
      else if (table_.getDatabase().getAgent().getConnection().getMetaData()
          .supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE))
      {
        resultSet_.beforeFirst();
      }
      else
      {
        /*
         * Not supported, close the result set if already opened and fetch
         * again
         */
        this.close();

        this.fetch();
      }
    }
    catch (Exception e)
    {
      // rewinding failures are ignored
    }
  }

  /**
   * Prints out the table data to a string and returns that string. This should
   * only be used for small table prints, or else the print would be useless due
   * to too much data.
   */
  @Override
  public String toString()
  {
    try
    {
      String str = "Table: ";
      if (table_ != null)
      {
        str += table_.getTableName()+" {"+getColumnString()+"}\n";
      }
      else
      {
        str += "{No table}";
      }
      str += "SQL: "+sql_+"\n";
      str += "Chunk Size: "+chunkSize_+"\n";
      str += "Current Chunk: "+currentChunk_+"\n";
      str += "Expression: "+expression_+"\n";
      str += "For Result Set? "+forResultSet_+"\n";
      str += "Is Fetched? "+isFetched_+"\n";
      str += "Modifier: "+modifier_+"\n";
      str += "No Table? "+no_table_+"\n";
      str += "Separator: "+separator_+"\n";
      str += "Use Expression? "+useExpression_+"\n";
      str += "Where: "+where_+"\n";
      String s = str+(table_ != null ? table_.toString() : "")+"\n";

      if (columns_ != null)
      {
        for (int i = 0; i < columns_.length; i++)
        {
          if (i > 0)
            s += ",";
          s += columns_[i].getName();
        }
      }

      if (chunkResultSet_ != null)
      {
        /* Perform fetching again with beforeFirst() */
        chunkResultSet_.beforeFirst();

        while (chunkResultSet_.next())
        {
          str = s+"[";
          for (int i = 1; i <= columns_.length; i++)
            str += "{"+chunkResultSet_.getObject(i)+"}";
          s = str+"]\n";
        }

        chunkResultSet_.beforeFirst();
      }
      return s;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "<<TABLE PRINT FAILED>>";
    }
  }

  /**
   * Returns true if the fetcher holds fetched data.
   */
  public final boolean isFetched()
  {
    return isFetched_;
  }

  /**
   * Returns the last fetched table into the memory table implementation.
   * 
   * @return a {@link MemoryTable} representation of the last fetch, returns
   *         null if fetch had not taken place yet. MemoryTable changes will not
   *         affect the table in the database.
   * @throws FetchException
   *           if fetching to the memory table was unsuccesful, actual reason's
   *           message is appended at the end of the exception's message.
   */
  public MemoryTable getMemoryTable() throws FetchException
  {
    try
    {
      MemoryTable table;
      if (chunkResultSet_ == null)
      {
        table = null;
      }
      else
      {
        if (chunkResultSet_ instanceof MemoryResultSet)
        {
          table = ((MemoryResultSet)chunkResultSet_).getMemoryTable();
        }
        else
        {
          /* Fetch all */
          int row = chunkResultSet_.getRow();
          this.rewind();
          table = new MemoryResultSet(this.chunkResultSet_,true).getMemoryTable();
          
          if (row > 0)
            chunkResultSet_.absolute(row);
        }
      }
      return table;
    }
    catch (Exception e)
    {
      throw new FetchException(
          "[FETCH.MEMORY] Could not fetch from current result set into memory. "
              + e.getMessage());
    }
  }

  public String toXML() throws FetchException
  {
    return toXML(true);
  }

  protected String toXML(boolean result) throws FetchException
  {
    StringBuilder builder = new StringBuilder();
    String[] cols = new String[0];
    
    if (columns_ != null)
    {
      cols = new String[columns_.length];
      for (int i=0; i < columns_.length; i++)
      {
        cols[i] = columns_[i].getName();
      }
    }
    
    builder.append("<").append(XML_TAG)
        .append(" ").append("sql").append("=\"").append(Util.toXmlQutoable(sql_))
        .append("\" ").append("chunksize").append("=\"").append(chunkSize_)
        .append("\" ").append("expression").append("=\"").append(Util.toXmlQutoable(expression_))
        .append("\" ").append("modifier").append("=\"").append(Util.toXmlQutoable(modifier_))
        .append("\" ").append("use").append("=\"").append(useExpression_)
        .append("\" ").append("where").append("=\"").append(Util.toXmlQutoable(where_))
        .append("\" ").append("separator").append("=\"").append(separator_)
        .append("\" ").append("isfetched").append("=\"").append(isFetched_)
        .append("\" ").append("forresult").append("=\"").append(forResultSet_)
        .append("\" ").append("curchunk").append("=\"").append(currentChunk_)
        .append("\" ").append("notable").append("=\"").append(no_table_)
        .append("\" ").append("columns").append("=\"").append(Util.arrayToString(cols,","))
        .append("\" ").append(">");
    
    if (table_ != null)
      builder.append(table_.toXML());
    if (result && getMemoryTable() != null)
    {
      builder.append(getMemoryTable().toXML());
    }
    
    builder.append("</").append(XML_TAG).append(">");
    return builder.toString();
  }
}
