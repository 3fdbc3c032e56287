package mirerix.database;

import java.sql.PreparedStatement;

import mirerix.mapper.IMapable;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 * An abstract class that deletes rows
 * identified by the primary keys.
 */

public abstract class Deleter extends AbstractPopulator
    {


    /**
     * Creates a deleter from an XML stream.
     *
     * @param parser
     */
    public Deleter(XMLParser parser) throws XMLParserException
        {
        super(parser);
        }

    /**
     * Creates an deleter to delete rows from a table.
     *
     * @param table the table to delete rows from
     * @exception PopulatorException if the statement could not be set
     */
    public Deleter(Table table) throws PopulatorException
        {
        super(table);

        // Calling through super skips this class's override, so the DELETE text is not built here.
        super.setSql(table.getColumns());
        }


    /**
     * Creates the delete statement.
     *
     * @param columns the array of columns in the table.
     */
    @Override
    public int setSql(IMapable[] columns) throws PopulatorException
        {
        super.setSql(columns);


        // For table T with key id this gives "DELETE FROM T  WHERE id=?"; without a key, columns a
        // and b give "DELETE FROM T  WHERE a=? AND b=?".
        String sql = "DELETE FROM " + table_.getTableName() + " ";
        String where = " WHERE ";
        boolean hasWhere = false;
        for (int i = 0; i < columns.length; i++)
            {
            Column c = (Column) columns[i];
            
            //
            // If there is no primary key in the table
            // then all the columns are used in the where clause.
            //
            if (table_.hasPrimaryKey())
                {
                if (c.isPrimaryKey())
                    {
                    if (hasWhere)
                        {
                        where += " AND ";
                        }
                    hasWhere = true;
                    where += c.getName() + "=?";
                    }
                }
            else
                {
                if (hasWhere)
                    {
                    where += " AND ";
                    }
                hasWhere = true;
                where += c.getName() + "=?";
                }
            }
            
        // With no matching columns there is no WHERE clause, so the statement removes every row.
        if (hasWhere)
            {
            //
            // Append the where clause to the statement.
            //
            sql += where;
            }

        setSql(sql);
        // The return value is the number of columns given, not the number of placeholders.
        return columns.length;
        }

        


    /**
     * Implementations must bind values in the same column order as the placeholders built in
     * setSql.
     */
    @Override
    public abstract int next(PreparedStatement statement, int index) throws PopulatorException;
    }
