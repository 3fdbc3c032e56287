package mirerix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

import mirerix.database.Column;
import mirerix.database.Table;
import mirerix.parser.CsvParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MemoryResultSet as CsvParser and the fetchers use it: rows built with insertRow + updateX, read
 * back with beforeFirst/next/getObject, copied from another result set, and positioned.
 */
public class MemoryResultSetTest
{
	@Rule
	public TemporaryFolder tmp_ = new TemporaryFolder();

	/** Opens CsvParser.fetchData, which fills its result with insertRow() then updateObject(). */
	static class Loader extends CsvParser
	{
		MemoryResultSet load (Table table, Vector rows)
		{
			return fetchData(table, rows);
		}
	}

	private static Column column (String name, String type, int jdbcType)
	{
		Column c = new Column();
		c.setName(name);
		c.setType(type, jdbcType);
		c.setTypeSize(10);
		return c;
	}

	private static Vector row (String... fields)
	{
		return new Vector(Arrays.asList(fields));
	}

	private static MemoryTable letters ()
	{
		MemoryTable mt = new MemoryTable("Letters", new String[]{"Letter", "Rank"});
		mt.insert(new Object[]{"a", 1});
		mt.insert(new Object[]{"b", 2});
		mt.insert(new Object[]{"c", 3});
		return mt;
	}

	@Test
	public void insertedRowsAreFilledByUpdatesAndWalkedBySave () throws Exception
	{
		Table table = new Table(null, "People");
		table.addColumn(column("Name", "VARCHAR", Types.VARCHAR));
		table.addColumn(column("Age", "INTEGER", Types.INTEGER));
		Vector rows = new Vector();
		rows.add(row("ann", "31"));
		rows.add(row("bob", ""));
		rows.add(row("cy", "7"));
		Loader parser = new Loader();
		MemoryResultSet rs = parser.load(table, rows);

		// each updateObject landed in the row its insertRow appended, translated by column type
		MemoryTable mt = rs.getMemoryTable();
		assertEquals(3, rs.getRows());
		assertArrayEquals(new Object[]{"ann", 31}, mt.fetch(0));
		assertArrayEquals(new Object[]{"bob", null}, mt.fetch(1));
		assertArrayEquals(new Object[]{"cy", 7}, mt.fetch(2));

		// save rewinds and walks every row with next()/getObject(1..n), wherever the cursor is
		rs.next();
		rs.next();
		parser.setResultSet(rs);
		File csv = tmp_.newFile("people.csv");
		assertTrue(parser.save(csv.getPath()));
		assertEquals("ann,31\nbob,\ncy,7\n", new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
		assertFalse(rs.next());
	}

	@Test
	public void csvKeepsALastLineWithoutLineEndAndALeadingParenthesis () throws Exception
	{
		File csv = tmp_.newFile("notes.csv");
		Files.write(csv.toPath(), "Name,Note\nann,x\n(bob),y".getBytes("UTF-8"));
		MemoryTable mt = CsvParser.fromCSV(csv.getPath(), true);
		assertEquals(2, mt.rowCount());
		assertArrayEquals(new Object[]{"ann", "x"}, mt.fetch(0));
		assertArrayEquals(new Object[]{"(bob)", "y"}, mt.fetch(1));
	}

	@Test
	public void copyTakesColumnsFromMetadataAndRowsOnlyWhenAsked () throws Exception
	{
		MemoryTable source = letters();
		source.setColumnType(0, "VARCHAR");
		source.setColumnSize(0, 8);

		MemoryResultSet from = new MemoryResultSet(source);
		MemoryResultSet copied = new MemoryResultSet(from, true);
		MemoryTable copy = copied.getMemoryTable();
		assertEquals("Letters", copy.getTableName());
		assertArrayEquals(new String[]{"Letter", "Rank"}, copy.getColumnNames());
		assertEquals("VARCHAR", copy.getColumnType(0));
		assertEquals(8, copy.getColumnSize(0));
		assertEquals(3, copy.rowCount());
		assertArrayEquals(new Object[]{"a", 1}, copy.fetch(0));
		assertArrayEquals(new Object[]{"c", 3}, copy.fetch(2));
		assertFalse(from.next());
		// the copy is read from its first row
		assertTrue(copied.next());
		assertEquals("a", copied.getObject(1));

		from = new MemoryResultSet(source);
		MemoryTable columnsOnly = new MemoryResultSet(from, false).getMemoryTable();
		assertArrayEquals(new String[]{"Letter", "Rank"}, columnsOnly.getColumnNames());
		assertEquals(0, columnsOnly.rowCount());
		// the source was not moved
		assertTrue(from.next());
		assertEquals("a", from.getObject(1));
	}

	@Test
	public void absoluteGetRowAndBeforeFirstPosition () throws Exception
	{
		MemoryResultSet rs = new MemoryResultSet(letters());
		assertEquals(0, rs.getRow());
		try
		{
			rs.getObject(1);
			fail("read before the first row");
		}
		catch (SQLException e) {}

		assertTrue(rs.absolute(2));
		assertEquals(2, rs.getRow());
		assertEquals("b", rs.getString(1));
		assertTrue(rs.next());
		assertEquals(3, rs.getObject(2));

		assertTrue(rs.absolute(-3));
		assertEquals(1, rs.getRow());
		assertEquals("a", rs.getObject(1));

		assertFalse(rs.absolute(4));
		assertEquals(0, rs.getRow());
		assertFalse(rs.next());

		rs.beforeFirst();
		assertEquals(0, rs.getRow());
		assertTrue(rs.next());
		assertEquals(1, rs.getRow());
		assertEquals("a", rs.getObject(1));
	}
}
