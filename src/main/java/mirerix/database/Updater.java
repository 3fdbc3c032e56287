/*
 * Abstract populator that writes rows back with an UPDATE statement built from a column list;
 * subclasses implement next to bind the values for each row.
 */
package mirerix.database;

import java.sql.PreparedStatement;

import mirerix.mapper.IMapable;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public abstract class Updater extends AbstractPopulator
{
	public Updater(XMLParser parser) throws XMLParserException
	{
		super(parser);
	}

	public Updater(Table table) throws PopulatorException
	{
		super(table);
		super.setSql(table.getColumns());
	}

	/**
	 * Every column goes into SET. WHERE lists the primary-key columns, or every column when the
	 * table has no key. For example, a (key) and b give "UPDATE t SET a=?, b=? WHERE a=?". Returns
	 * the number of columns.
	 */
	public int setSql(IMapable columns[]) throws PopulatorException
	{
		super.setSql(columns);

		String sql = "UPDATE " + table_.getTableName() + " SET ";
		String where = " WHERE ";
		boolean hasWhere = false;
		for (int i = 0; i < columns.length; i++)
		{
			Column c = (Column) columns[i];
			if (i > 0) sql += ", ";
			sql = sql + c.getName() + "=?";
			if (c.isPrimaryKey() || !table_.hasPrimaryKey())
			{
				if (hasWhere) where += " AND ";
				hasWhere = true;
				where += (c.getName() + "=?");
			}
		}
		if (hasWhere != false) sql += where;
		setSql(sql);
		return columns.length;
	}

	protected abstract int next(PreparedStatement pstmt, int id)
			throws PopulatorException;
}
