/*
 * Gives SQLite a BufferedUpdater with no behaviour of its own; both constructors, from XML or from
 * a table and buffer, pass straight to the superclass.
 */
package mirerix.database.sqlite;

import mirerix.Buffer;
import mirerix.database.BufferedUpdater;
import mirerix.database.PopulatorException;
import mirerix.database.Table;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public class SqliteUpdater extends BufferedUpdater {

	public SqliteUpdater(XMLParser xml) throws XMLParserException {
		super(xml);
	}
	
	public SqliteUpdater(Table table, Buffer buffer) throws PopulatorException {
		super(table, buffer);
	}
}
