/*
 * Gives SQLite a BufferedInserter with no behaviour of its own; both constructors, from a table
 * and buffer or from XML, pass straight to the superclass.
 */
package mirerix.database.sqlite;

import mirerix.Buffer;
import mirerix.database.BufferedInserter;
import mirerix.database.PopulatorException;
import mirerix.database.Table;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public class SqliteInserter extends BufferedInserter {
	
	public SqliteInserter(Table table, Buffer buffer) throws PopulatorException {
		super(table, buffer);
	}
	
	public SqliteInserter(XMLParser xml) throws XMLParserException {
		super(xml);
	}

}
