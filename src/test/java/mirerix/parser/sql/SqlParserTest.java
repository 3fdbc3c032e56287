package mirerix.parser.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import mirerix.database.Table;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;

/** The generated lexer (SqlParserTokenManager) under the given SqlParser. */
public class SqlParserTest {

	private static final String CREATE = "Create TABLE People (UserId varchar(10) not null, Name varchar, "
			+ "Score double, primary key (userid))";

	@Test
	public void createTableDefinesTheTableAndItsKey() throws ParseException {
		SqlParser parser = new SqlParser();
		parser.execute(CREATE);
		assertTrue(parser.isCreateTable());
		Table table = (Table) parser.getResult();
		assertEquals("People", table.getTableName());
		assertEquals(3, table.columnCount());
		assertEquals(10, table.getColumn(0).getTypeSize());
		assertTrue(table.getColumn(0).isPrimaryKey());
		assertFalse(table.getColumn(0).isNullable());
		assertEquals(1, table.getColumn(1).getTypeSize());
		MemoryTable people = parser.getTable("people");
		assertTrue(people.isUnique(0));
		assertFalse(people.isUnique(2));
		try {
			parser.execute("create table T (a int, primary key (b))");
			fail("unknown key column accepted");
		} catch (ParseException e) {
			assertEquals("Invalid primary key column: b", e.getMessage());
		}
	}

	@Test
	public void selectReadsQuotedStringsAndSignedFloats() throws ParseException {
		SqlParser parser = new SqlParser();
		parser.execute(CREATE);
		parser.execute("insert into People values ('o''x', 'Ann', -12.5e3)");
		parser.execute("INSERT INTO People (UserId, Name, Score) VALUES ('ox', 'Bob', 3)");
		assertEquals(-12500.0, ((Number) parser.getTable("People").fetch("Score", 0)).doubleValue(), 0);
		parser.execute("SELECT Name FROM People WHERE UserId = 'o''x' and Score <= -1.25E+4");
		assertTrue(parser.isSelect());
		MemoryTable rows = ((MemoryResultSet) parser.getResultSet()).getMemoryTable();
		assertEquals(1, rows.rowCount());
		assertEquals("Ann", rows.fetch("Name", 0));
		// A lone quote is no string.
		try {
			parser.execute("select Name from People where UserId = 'ox");
			fail("unterminated string accepted");
		} catch (ParseException e) {
			assertEquals(SqlParserConstants.SQUOTE, e.currentToken.next.kind);
		}
	}
}
