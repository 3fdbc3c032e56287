package mirerix.parser.grammer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Types;

import org.junit.Test;

import mirerix.database.Column;
import mirerix.database.DatabaseUtility;
import mirerix.database.Table;
import mirerix.parser.CsvParser;
import mirerix.parser.ParserDatabase;
import mirerix.parser.ParserException;
import mirerix.type.TypeMap;
import mirerix.util.MemoryTable;

/** Grammer: reading the typed column tokens, and writing them back from a memory table. */
public class GrammerTest {

	private static final String BLOCK = "%{#id* %name:30 &born @rate @@amount .flag;}";

	@Test
	public void parseThenCreateGrammerRoundTrips() throws Exception {
		Grammer grammer = new Grammer();
		// "#1" in the text around the block is no column.
		grammer.parse("Member #1: " + BLOCK + " end");
		Column[] cols = grammer.getColumns();
		assertEquals(6, cols.length);
		assertTrue(cols[0].isPrimaryKey());
		assertFalse(cols[1].isPrimaryKey());
		int[] types = {Types.INTEGER, Types.VARCHAR, Types.TIMESTAMP, Types.FLOAT, Types.DOUBLE, Types.CHAR};
		for (int i = 0; i < types.length; i++) {
			assertEquals(cols[i].getName(), types[i], cols[i].getColumnJdbcType());
		}
		assertEquals(30, cols[1].getTypeSize());

		// The way ParserDatabase stores a table made from a grammer, and writes a created one.
		MemoryTable table = DatabaseUtility.getMemoryTable(grammer.getTable("Member"));
		Grammer created = new Grammer();
		created.createGrammer(table);
		assertEquals(BLOCK, created.getGrammer());
		assertEquals(6, created.getColumnCount());
	}

	@Test
	public void columnsNeedAGrammerWhichMayHaveNoBlock() throws ParserException {
		Grammer grammer = new Grammer();
		try {
			grammer.getColumnCount();
			fail("columns without a grammer");
		} catch (ParserException e) {
			assertFalse(grammer.hasGrammer());
		}
		TypeMap map = new TypeMap();
		map.addMap("text", Types.VARCHAR);
		grammer.setTypeMap(map);
		grammer.parse("%string");
		Column column = grammer.getColumns()[0];
		assertEquals("string", column.getName());
		assertEquals("text", column.getColumnType());
		assertEquals(Fields.DEFAULT_VARCHAR_SIZE, column.getTypeSize());
	}

	@Test
	public void sourceWithoutGrammerGetsAColumnForEachFieldOfItsWidestRow() throws Exception {
		File csv = File.createTempFile("people", ".csv");
		csv.deleteOnExit();
		Files.write(csv.toPath(), "ann,30\nbob,41,x\n".getBytes());
		ParserDatabase db = new ParserDatabase() {
			public String product() { return "csv"; }
			protected void getTypeInfo() { }
		};
		Table table = new Table(db, "people");
		CsvParser parser = new CsvParser();
		assertTrue(parser.parse(csv.getPath(), table));
		assertEquals(3, table.columnCount());
		assertEquals("Column_2", table.getColumnName(2));
		assertEquals("x", parser.getMemoryTable().fetch(1)[2]);
	}
}
