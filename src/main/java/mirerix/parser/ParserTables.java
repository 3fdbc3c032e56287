/*
 * Refreshes every table of a ParserDatabase in one pass: it builds each table, reparses its file
 * and hands the resulting memory table to the database's SqlParser.
 */
package mirerix.parser;

import mirerix.Debug;
import mirerix.database.AbstractDatabase;
import mirerix.database.Tables;
import mirerix.parser.sql.SqlParser;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public class ParserTables extends Tables
{
	public ParserTables(AbstractDatabase con)
	{
		super(con);
	}

	public ParserTables(XMLParser parser) throws XMLParserException, XMLParserException
	{
		super(parser);
	}

	public boolean refresh()
	{
		boolean ok = false;
		try
		{
			ParserDatabase db = (ParserDatabase)database_;
			String[] ns = db.getTableNames(false);
			// A table whose refresh returns false is skipped, but any exception ends the loop and
			// makes refresh return false; the stack trace is printed only in debug mode.
			for (int i=0; i<ns.length; i++)
			{
				ParserTable t = (ParserTable)db.newTable(ns[i]);
				if (t.refresh())
				{
					SqlParser sp = db.getSqlParser();
					sp.putTable(t.getParser().getMemoryTable());
				}
			}
			ok = true;
		}
		catch (Exception e)
		{
			if (Debug.isDebug())
			{
				e.printStackTrace();
			}
		}
		return ok;
	}
}
