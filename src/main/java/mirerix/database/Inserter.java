/*
 * Abstract populator that builds a parameterized INSERT statement for a table's columns;
 * subclasses supply next, which takes a PreparedStatement and an int.
 */
package mirerix.database;

import java.sql.PreparedStatement;

import mirerix.mapper.IMapable;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public abstract class Inserter extends AbstractPopulator
{
  public Inserter(XMLParser xml)
    throws XMLParserException
  {
    super(xml);
  }

  public Inserter(Table table)
    throws PopulatorException
  {
    super(table);
    // Calls the parent's setSql, so constructing from a Table does not build the INSERT text; that
    // happens only when setSql is called on this object.
    super.setSql(table.getColumns());
  }

  public int setSql(IMapable[] columns)
    throws PopulatorException
  {
    super.setSql(columns);

    String sql = "INSERT INTO " + this.table_.getTableName() + "(" + getColumnString() + ") VALUES (";
    for (int i = 0; i < columns.length; i++)
    {
      if (i == 0) {
        sql = sql + "?";
      }
      else {
        sql = sql + ",?";
      }
    }

    sql = sql + ")";

    setSql(sql);
    return columns.length;
  }

  protected abstract int next(PreparedStatement paramPreparedStatement, int paramInt)
    throws PopulatorException;
}
