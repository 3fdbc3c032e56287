/*
 * Keeps an ordered list of Table objects for one database, filled from an XML stream, by hand, or
 * from JDBC table metadata in refresh. Name lookups, containment, removal and replacement all
 * compare table names ignoring case and act on the first match. toXML wraps each table's own XML
 * in the element that the parsing constructor looks for.
 */
package mirerix.database;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import mirerix.Debug;
import mirerix.Sync;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public class Tables extends Sync
{
	/**
	 * Name of the element that wraps the list in XML; the parser compares it ignoring case.
	 */
	public final static String XML_TAG = "database.tables";

	protected AbstractDatabase database_ = null;

	/**
	 * Holds Table instances in insertion order until sort swaps in a reordered Vector.
	 */
	private Vector tables_ = new Vector();

	public Tables(AbstractDatabase database)
	{
		database_ = database;
	}

	/**
	 * Lists built here keep a null database. Once the wrapping start element is seen, each nested
	 * table element goes to the Table constructor with the same parser. This loop does not advance
	 * the reader for that element, so the Table constructor must move past it. The first end
	 * element after the wrapping start ends parsing. A table or end element before the wrapping
	 * start throws.
	 */
	public Tables(XMLParser parser) throws XMLParserException,
			XMLParserException
	{
		XMLStreamReader reader = parser.getReader();
		boolean valid = false;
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
						reader.next();
					} else if (name.equalsIgnoreCase("database.table"))
					{
						if (!valid) throw new XMLParserException("@XML.INVALID");
						Table table = new Table(parser);
						tables_.add(table);
					} else
					{
						reader.next();
					}

				} else if (reader.isEndElement())
				{
					if (valid)
					{
						reader.next();
						break;
					} else
					{
						throw new XMLParserException("@XML.INVALID");
					}
				} else if (reader.isWhiteSpace())
				{
					reader.next();
				} else
				{
					reader.next();
				}
			}
		} catch (Exception e)
		{
			// Every failure, including the XMLParserExceptions thrown above, is rethrown with the
			// reader prefix and the original message.
			throw new XMLParserException("[XML.READER] " + e.toString());
		}
	}

	/**
	 * Sorting uses case-sensitive String.compareTo, unlike the lookups; names "b", "B", "a" end up
	 * as "B", "a", "b" because uppercase letters sort first.
	 */
	public final void sort()
	{
		Table table[] = toArray();
		Arrays.sort(table, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				Table t1 = (Table) o1, t2 = (Table) o2;
				return t1.getTableName().compareTo(t2.getTableName());
			}

		});

		Vector v = new Vector();
		for (int i = 0; i < table.length; i++)
		{
			v.add(table[i]);
		}
		tables_ = v;
	}

	public Table[] toArray()
	{
		return (Table[]) tables_.toArray(new Table[0]);
	}

	public int count()
	{
		return tables_.size();
	}

	/**
	 * Adds without checking for duplicates; addReplace keeps names unique.
	 */
	public boolean add(Table table)
	{
		return tables_.add(table);
	}

	/**
	 * A same-named entry (ignoring case) is replaced at its current position; otherwise the table
	 * is appended.
	 */
	public void addReplace(Table table)
	{
		if (contains(table))
			replace(table);
		else
			add(table);
	}

	public Table get(int i)
	{
		return (Table) tables_.get(i);
	}

	/**
	 * Returns null when no name matches.
	 */
	public Table get(String tableName)
	{
		Table table;
		for (int i = 0; i < tables_.size(); i++)
		{
			table = get(i);
			if (table.getTableName().equalsIgnoreCase(tableName)) return table;
		}
		return null;
	}

	public boolean contains(String tableName)
	{
		for (int i = 0; i < count(); i++)
		{
			Table table = get(i);
			if (table.getTableName().equalsIgnoreCase(tableName))
			{
				return true;
			}
		}
		return false;
	}

	public boolean contains(Table table)
	{
		return contains(table.getTableName());
	}

	public AbstractDatabase getDatabase()
	{
		return database_;
	}


	/**
	 * Maps a JDBC TABLE_TYPE string to a Table type constant by exact, case-sensitive match. Any
	 * other string falls back to typeTable.
	 */
	private int getType(String type)
	{
		int i = Table.typeTable;
		if (type.equals("TABLE"))
			i = Table.typeTable;
		else if (type.equals("VIEW"))
			i = Table.typeView;
		else if (type.equals("SYSTEM TABLE"))
			i = Table.typeSystem;
		else if (type.equals("GLOBAL TEMPORARY"))
			i = Table.typeGlobalTemp;
		else if (type.equals("LOCAL TEMPORARY"))
			i = Table.typeLocalTemp;
		else if (type.equals("ALIAS"))
			i = Table.typeAlias;
		else if (type.equals("SYNONYM"))
			i = Table.typeSynonym;
		else
			i = Table.typeTable;
		return (i);
	}

	/**
	 * clear runs only after the metadata query returns, so a failed query keeps the old list,
	 * while a failure during iteration leaves a partial list. Any exception gives false.
	 */
	public boolean refresh()
	{
		ResultSet rs = null;
		try
		{
			rs = database_.JDBC_getTables(null, database_.getDefaultSchema(),
					"%", new String[] { "TABLE", "VIEW", "SYNONYM", "ALIAS" });
			clear();
			while (rs.next())
			{
				String name = rs.getString("TABLE_NAME");
				// Excluded names are skipped before their type is read.
				if(database_.isExcluded(name))
					continue;
				String ttype = rs.getString("TABLE_TYPE");
				int type = this.getType(ttype); 
				Table table = database_.newTable(name);
				// Views are flagged with setView, matched ignoring case, rather than through the
				// mapped type.
				if (ttype.equalsIgnoreCase("VIEW"))
					table.setView();
				else
					table.setTableType(type);
				// Tables whose own refresh reports not found are left out.
				boolean found = table.refresh();
				if (found) add(table);
			}
            rs.close();
			return true;
		} catch (Exception e)
		{
			if (Debug.isDebug()) e.printStackTrace();
			return false;
		}
		finally
		{
			if(rs!=null)
				try
				{
					rs.close();
				} catch (Exception e)
				{	}
		}
	}

	/**
	 * With no database, no newline follows the placeholder, so the count shares its line.
	 */
	public String toString()
	{
		String msg = "";
		msg += "TABLES IN DATABASE: ";
		if (database_ != null)
			msg += database_.getDatabaseName() + "\n";
		else
			msg += "{NO INFORMATION}";

		if (tables_ != null)
		{
			msg += "  There are " + tables_.size() + " Tables.\n";
			for (int i = 0; i < tables_.size(); i++)
			{
				msg += ((Table) tables_.get(i)).toString() + "\n";
			}
			return msg;
		} else
			return msg;
	}

	public void remove(int i)
	{
		tables_.remove(i);
	}

	/**
	 * Only the first name match is removed.
	 */
	public void remove(Table table)
	{
		for (int i = 0; i < count(); i++)
		{
			String name = ((Table) tables_.get(i)).getTableName();
			if (name.equalsIgnoreCase(table.getTableName()))
			{
				remove(i);
				break;
			}
		}
	}

	public void replace(Table table)
	{
		for (int i = 0; i < count(); i++)
		{
			String name = ((Table) tables_.get(i)).getTableName();
			if (name.equalsIgnoreCase(table.getTableName()))
			{
				replace(i, table);
				break;
			}
		}
	}

	/**
	 * The index must be valid; removing and then inserting at the same index keeps the position.
	 */
	public void replace(int i, Table table)
	{
		tables_.remove(i);
		tables_.add(i, table);
	}

	public String toXML()
	{
		String xml = "<" + XML_TAG + ">";
		for (int i = 0; i < tables_.size(); i++)
		{
			Table table = (Table) tables_.get(i);
			xml += table.toXML();
		}
		xml += ("</" + XML_TAG + ">");
		return xml;
	}

	public String[] getTableNames()
	{
		if (tables_ != null)
		{
			String names[] = new String[count()];
			for (int i = 0; i < names.length; i++)
			{
				names[i] = get(i).getTableName();
			}
			return names;
		} else
		{
			return new String[0];
		}
	}

	/**
	 * Overloads rather than overrides Object.equals, so collections do not call it. With equal
	 * counts, each table here only needs some equal table in the other list, so order does not
	 * matter.
	 */
	public boolean equals(Tables tables)
	{
		if (count() != tables.count()) return false;
		for (int i = 0; i < count(); i++)
		{
			Table table = get(i);
			boolean found = false;
			for (int j = 0; j < tables.count(); j++)
			{
				if (table.equals(tables.get(j)))
				{
					found = true;
					break;
				}
			}
			if (!found) return false;
		}
		return true;
	}

	public void clear()
	{
		tables_.clear();
	}

}
