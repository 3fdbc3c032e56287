package mirerix.parser.grammer;

import java.sql.Types;

import mirerix.database.Column;
import mirerix.database.Table;
import mirerix.parser.ParserException;
import mirerix.type.TypeMap;
import mirerix.util.MemoryTable;

/**
 * The grammer of a parser data source. Its columns are the typed tokens (see Fields) of the
 * "%{...;}" blocks of the grammer text, or of the whole text when it has no block, as in the
 * default grammer "%string". createGrammer writes the grammer of a memory table.
 */
public class Grammer
{
	private String grammer_ = null;
	private Fields[] fields_ = null;
	private TypeMap typeMap_ = null;

	public boolean hasGrammer()
	{
		return fields_ != null;
	}

	/**
	 * Reads the columns of the grammer. On failure the previous grammer is kept.
	 */
	public void parse(String grammer) throws ParserException
	{
		String fieldText = GrammerSegment.getGrammerOnly(GrammerSegment.getSubGrammers(grammer));
		if (fieldText.length() == 0)
		{
			fieldText = grammer;
		}
		fields_ = Fields.parserFields(fieldText);
		grammer_ = grammer;
	}

	/**
	 * Builds a grammer block from the columns of the table, one token per column in table order,
	 * and parses it. Integer types give '#', FLOAT and REAL '@', DOUBLE, DECIMAL and NUMERIC
	 * '@@', dates and times '&', a CHAR of size 1 '.', and any other type '%' with the column
	 * size, when it has one. A unique column gets '*'.
	 */
	public void createGrammer(MemoryTable table) throws ParserException
	{
		StringBuffer grm = new StringBuffer("%{");
		for (int i = 0; i < table.columnCount(); i++)
		{
			int size = table.getColumnSize(i);
			String token = table.getColumnName(i) + (table.isUnique(i) ? "*" : "");
			switch (TypeMap.getJdbcType(table.getColumnType(i)))
			{
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.TINYINT:
				case Types.BIGINT:
					token = "#" + token;
					break;
				case Types.FLOAT:
				case Types.REAL:
					token = "@" + token;
					break;
				case Types.DOUBLE:
				case Types.DECIMAL:
				case Types.NUMERIC:
					token = "@@" + token;
					break;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					token = "&" + token;
					break;
				case Types.CHAR:
					if (size == 1)
					{
						token = "." + token;
						break;
					}
				default:
					// Integer.MAX_VALUE is a memory table's "no size".
					token = "%" + token + ((size > 0 && size < Integer.MAX_VALUE) ? ":" + size : "");
			}
			grm.append(i == 0 ? "" : " ").append(token);
		}
		parse(grm.append(";}").toString());
	}

	public String getGrammer()
	{
		return grammer_;
	}

	/**
	 * Sets the map that names the column types. Without one, or for a type it does not map,
	 * columns take the JDBC type name.
	 */
	public void setTypeMap(TypeMap typeMap)
	{
		typeMap_ = typeMap;
	}

	/**
	 * The columns of the grammer, in order. A unique field is a primary key column.
	 */
	public Column[] getColumns() throws ParserException
	{
		if (fields_ == null)
		{
			throw new ParserException("[GRAMMER.PARSER] No grammer has been set.");
		}
		Column[] columns = new Column[fields_.length];
		for (int i = 0; i < fields_.length; i++)
		{
			Fields f = fields_[i];
			String typeName = (typeMap_ == null) ? null : typeMap_.getDbType(f.Type);
			columns[i] = new Column();
			columns[i].setColumnName(f.Name);
			columns[i].setType(typeName == null ? f.getTypeName() : typeName, f.Type);
			columns[i].setTypeSize(f.Size);
			if (f.Unique)
			{
				columns[i].setPrimaryKey();
			}
		}
		return columns;
	}

	public int getColumnCount() throws ParserException
	{
		return getColumns().length;
	}

	/**
	 * A table of the grammer's columns with the given name.
	 */
	public Table getTable(String name) throws ParserException
	{
		Table table = new Table();
		table.setTableName(name);
		table.addColumns(getColumns());
		return table;
	}
}
