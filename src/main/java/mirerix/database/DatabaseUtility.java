package mirerix.database;

import mirerix.Buffer;
import mirerix.BufferException;
import mirerix.type.TypeException;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

/**
 * Static helpers that convert between database tables, memory tables and buffers.
 */
public class DatabaseUtility
    {
    /**
     * Creates a table descriptions of a database tables
     * that can be used to create it later on.
     */
    public static MemoryTable getMemoryTable(Table table) throws TypeException
        {
        Column[] columns = table.getColumns();
        return getMemoryTable(table.getTableName(), columns);
        }
                
    /**
     * Creates a table descriptions of a database tables
     * that can be used to create it later on.
     *
     * @param tableName the name of the table
     * @param columns the column array
     * @return a memory table corresponding to the columns
     */
    public static MemoryTable getMemoryTable(String tableName, Column[] columns) throws TypeException
        {
        //
        // Create the memory table and populate it.
        //

        MemoryTable mt = new MemoryTable(tableName, new String[columns.length]);

        for (int i = 0; i < columns.length; i++)
            {
            Column column = columns[i];
                        
            // The name array passed to the constructor only sets the column count; each name is
            // filled in here by index.
            mt.setColumnName(i, column.getName());
            mt.setColumnSize(i, column.getTypeSize());
            mt.setColumnType(i, column.getColumnJdbcTypeName());
            mt.setNullable(i, column.isNullable());
            // Primary-key columns are marked unique; getTable maps unique back to primary key, so
            // a unique column always returns as a key.
            if (column.isPrimaryKey())
                {
                mt.setUnique(i);
                }
            }
        
        return mt;
        }
                

    /**
     * Creates a memory result set for a table.
     *
     * @param columnNames the names of the columns to use
     */
    public final static MemoryResultSet getMemoryResultSet(Table table, String[] columnNames)
        {
        MemoryResultSet mrs = new MemoryResultSet(table.getTableName(), columnNames);
        if (mrs != null)
            {
            Util.setPrimaryKeys(table, mrs.getMemoryTable());
            }
        return mrs;
        }


    /**
     * Transforms a memory table to a table.
     * The tableName will be copied from the MemoryTable
     * If the database in not null, the table is created by the database,
     * otherwise only a value object is created.
     */
    public static Table getTable(AbstractDatabase database, MemoryTable table) throws TypeException
        {
        Table tab;
        if (database != null)
            {
            // With a database, the vendor implementation creates the table.
            tab = database.newTable(table.getTableName());
            }
        else
            {
            tab = new Table();
            tab.setTableName(table.getTableName());
            }
        
        for (int i = 0; i < table.columnCount(); i++)
            {
            Column column = new Column();
            column.setName(table.getColumnName(i));
            column.setNullable(table.isNullable(i));
            column.setType(table.getColumnType(i));
            column.setTypeSize(table.getColumnSize(i));
            if (table.isUnique(i))
                {
                column.setPrimaryKey();
                }
            tab.addColumn(column);
            }
        return tab;
        }



    /**
     * Transforms a memory table into a buffer.
     * @param table data table container
     * @param indices index
     * @return a buffer of the table rows
     * @exception BufferException invalid index, 
     */
    public static Buffer toBuffer(MemoryTable table, int[] indices) throws BufferException
        {
        // Each index entry gives the target position of a column. For example, {2,0,1} moves
        // column 0 to position 2 and column 1 to position 0, so the entries must be distinct
        // values from 0 to the column count minus 1.
        if (indices != null && table.columnCount() != indices.length)
            {
            throw new BufferException("@DATABASE.INDEXMAP.UNEQUAL=The memory table have " + table.columnCount() + " columns while the index have " + indices.length + " entries. They must be equal.");
            }

        // The buffer is sized to the row count, so an empty table gives an empty buffer.
        Buffer buffer = new Buffer(table.rowCount());
        if (table.rowCount() != 0)
            {
            for (int j = 0; j < table.rowCount(); j++)
                {
                Object[] row = table.fetch(j);

                if (indices != null)
                    {
                    Object[] newrow = new Object[row.length];

                    //
                    // Put in the locations indicated by the index
                    //
                    for (int z = 0; z < row.length; z++)
                        {
                        Object o = row[z];
                        newrow[indices[z]] = o;
                        }
                    row = newrow;
                    }
                buffer.add(row);
                }
            }
        return buffer;
        }


    /**
     * Transforms a buffer into a memory table.
     * The column names will be automatically generated as col0, col1, col2 etc.
     * depending on the length of the row.
     *
     * @param buffer the buffer of objects
     * @return a memory table
     * @exception BufferException if the buffer could not be read
     */
    public static MemoryTable toMemoryTable(Buffer buffer) throws BufferException
        {
        int rows = buffer.size();

        //
        // The first row determines the number of columns
        //
        buffer.top();
        // Only the first row sets the column count, so every later row is assumed to have the same
        // width.
        int columns = rows == 0 ? 0 : ((Object[]) buffer.next()).length;
        
        MemoryTable mtbl = new MemoryTable();
        // The table is named after the buffer's class, for example "Buffer".
        mtbl.setTableName(buffer.getClass().getSimpleName());
        
        //
        // Auto-generate the column names
        //

        for (int i = 0; i < columns; i++)
            {
            mtbl.addColumn("col" + i);
            }
                
        // The buffer is rewound because reading the first row moved its position.
        buffer.top();
        //
        // populate the memory table according to the number of rows
        //

        for (int i = 0; i < rows; i++)
            {
            Object[] values = (Object[]) buffer.next();
            mtbl.insert(values);
            }
        
        return mtbl;
        }
    
    }
