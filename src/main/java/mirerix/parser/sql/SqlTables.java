package mirerix.parser.sql;

import java.util.Vector;

import mirerix.util.MemoryTable;

/**
 * Tables looked up by name, ignoring case. vTables_ is the growable list and tables_ its array
 * copy, rebuilt after every add or remove.
 */
class SqlTables {

  // vector tables
  protected Vector vTables_ = new Vector();
  protected MemoryTable [] tables_ = new MemoryTable[0];
  protected String dbname_ = "<<NONAME>>";

  public SqlTables(MemoryTable[] tables, String dbname) {
    if (tables != null) {
      for(int i = 0; i < tables.length; i++) {
        vTables_.add(tables[i]);
      }
      // Tables given here are copied without the duplicate-name check or compare mode that add
      // applies; with duplicate names, lookups return the first match.
      tables_ = (MemoryTable[] )vTables_.toArray(new MemoryTable[0]);
    }
    else {
      tables_ = new MemoryTable[0];
    }
    if (dbname != null) {
      dbname_ = dbname;
    }
    else {
      // A null name becomes "SQLTABLES", so dbname_ is never null and the "<<NONAME>>" default is
      // always overwritten.
      dbname_ = "SQLTABLES";
    }
  }

  public SqlTables(MemoryTable[] tables) {
    this(tables, null);
  }

  ///////////////////////////////////////////////////////////////////////
  /** empty database */
  ///////////////////////////////////////////////////////////////////////
  public SqlTables () {
    this(null, null);
  }

  ///////////////////////////////////////////////////////////////////////
  /** checks if this database has table with given name
   */
  ///////////////////////////////////////////////////////////////////////
  public boolean hasTable(String tableName) {
    boolean result = false;
    for (int i = 0; i < tables_.length; i++) {
      // ignore case
      if(tables_[i].getTableName().equalsIgnoreCase(tableName)) {
        return true;
      }
    }
    return result;
  }

  ///////////////////////////////////////////////////////////////////////
  /** returns the list of all tables in this database
   */
  ///////////////////////////////////////////////////////////////////////
  public String[] getTableNames() {
    String[] names = new String[getTableCount()];
    for (int i = 0; i < names.length; i++) {
      names[i] = tables_[i].getTableName();
    }
    return names;
  }

  ///////////////////////////////////////////////////////////////////////
  // return the table count in this database
  ///////////////////////////////////////////////////////////////////////
  public int getTableCount() {
    return (tables_ == null) ? 0 : tables_.length;
  }

  ///////////////////////////////////////////////////////////////////////
  // return the table with given name 
  ///////////////////////////////////////////////////////////////////////
  public MemoryTable getTable(String tableName) {
    MemoryTable result = null;
    for (int i = 0; i < tables_.length; i++) {
      // ignore case
      if(tables_[i].getTableName().equalsIgnoreCase(tableName)) {
        result =  tables_[i];
        break;
      }
    }
    return result;
  }

  ///////////////////////////////////////////////////////////////////////
  // checks if this database has table with given table name &column name
  ///////////////////////////////////////////////////////////////////////
  public boolean hasColumn(String tableName, String columnName) {
    MemoryTable table = getTable(tableName);
    return (table == null) ? false : table.hasColumn(columnName);
  }

  ///////////////////////////////////////////////////////////////////////
  // checks if this database has table with given database
  // table name and column name
  ///////////////////////////////////////////////////////////////////////
  public boolean hasColumn(String dbname, String tableName,
    String columnName) {
    boolean result = false;
    // Unlike table names, the database name must match case exactly.
    if(dbname.equals(dbname_)) {
      MemoryTable table = getTable(tableName);
      if(table != null) {
         result = table.hasColumn(columnName);
      }
    }
    return result;
  }

  ///////////////////////////////////////////////////////////////////////
  // checks table name and column name correctness
  ///////////////////////////////////////////////////////////////////////
  public boolean hasColumn(String tableAndColumn) {
    //String in form of 'table.column' or 'database.table.column'
    String [] parts = tableAndColumn.split("\\.");

    // "t.c" checks table t for column c, and "db.t.c" also checks the database name. "c",
    // "a.b.c.d" and "t." give false, because split drops trailing empty parts, so "t." has one
    // part.
    return ((parts.length == 2) || (parts.length == 3)) &&
           ((parts.length != 2) || (hasColumn(parts[0], parts[1]))) &&
           ((parts.length != 3) || (hasColumn(parts[0], parts[1], parts[2]))) ;
  }

  ///////////////////////////////////////////////////////////////////////
  // return the list of tables in this database
  ///////////////////////////////////////////////////////////////////////
  public MemoryTable[] getTables() {
    // This is the internal array, so a caller's changes to it show here until the next add or
    // remove rebuilds it.
    return tables_;
  }

  ///////////////////////////////////////////////////////////////////////
  // return the database name for this database
  ///////////////////////////////////////////////////////////////////////
  public String getDatabaseName() {
    return dbname_;
  }

  ///////////////////////////////////////////////////////////////////////
  // set the database name for this database
  ///////////////////////////////////////////////////////////////////////
  public void setDatabaseName(String dbname) {
    if (dbname != null) dbname_ = dbname;
  }

  public long getRowCount(String tableName) {
    MemoryTable table = getTable(tableName);
    // An unknown name leaves table null here, so callers must check hasTable first.
    return table.rowCount();
  }

  ///////////////////////////////////////////////////////////////////////
  // Returns the index of this database given table name.
  ///////////////////////////////////////////////////////////////////////
  public int getTableIndex(String tableName) {
    for (int i = 0; i < tables_.length; i++) {
      // ignore case
      if(tables_[i].getTableName().equalsIgnoreCase(tableName))
        {
        return i;
      }
    }
    return -1;
  }

  ///////////////////////////////////////////////////////////////////////
  // Adds new table to this database.
  ///////////////////////////////////////////////////////////////////////
  public boolean add(MemoryTable table) {
    boolean result = false;
    if(!hasTable(table.getTableName())) {
      // Every table added through add or addReplace gets compare mode COMPARE_MODE__TRIM_NOCASE.
      table.setCompareMode(MemoryTable.COMPARE_MODE__TRIM_NOCASE);
      vTables_.add(table);
      tables_ = (MemoryTable[] )vTables_.toArray(new MemoryTable[0]);
      result = true;
    }
    return result;
  }

  ///////////////////////////////////////////////////////////////////////
  // Adds new table to this database replacing the previous table data given the same name, if any.
  ///////////////////////////////////////////////////////////////////////
  public void addReplace(MemoryTable table) {
    // add fails only when a table with the same name, ignoring case, is present, so the index
    // found below is never -1.
    if(!add(table)) {
      int i = getTableIndex(table.getTableName());
      table.setCompareMode(MemoryTable.COMPARE_MODE__TRIM_NOCASE);
      tables_[i] = table;
      vTables_.set(i, table);
    }
  }

  ///////////////////////////////////////////////////////////////////////
  // remove the given table from this database.
  ///////////////////////////////////////////////////////////////////////
  public boolean remove(String tableName) {
    boolean result = false;
    if(hasTable(tableName)) {
      // Removes the first table whose name matches, ignoring case.
      vTables_.remove(getTable(tableName));
      tables_ = (MemoryTable[] )vTables_.toArray(new MemoryTable[0]);
      result = true;
    }
    return result;
  }

} // class SqlTables
