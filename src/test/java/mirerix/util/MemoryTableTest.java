package mirerix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mirerix.database.DatabaseUtility;
import mirerix.database.Table;

/** The table operations whose slips were mended. */
public class MemoryTableTest {

	@Test
	public void aTableMadeBackFromAMemoryTableKeepsItsNotNullColumns() throws Exception {
		MemoryTable table = new MemoryTable("People", new String[] { "Id", "Note" });
		table.setColumnType(0, "VARCHAR");
		table.setColumnType(1, "VARCHAR");
		table.setNullable(0, false);
		Table back = DatabaseUtility.getTable(null, table);
		assertFalse(back.getColumn(0).isNullable());
		assertTrue(back.getColumn(1).isNullable());
	}

	@Test
	public void unionAddsMissingColumnsWithoutReorderingTheData() {
		MemoryTable left = new MemoryTable("Left", new String[] { "Zeta", "Alpha" });
		left.insert(new Object[] { "z1", "a1" });
		MemoryTable right = new MemoryTable("Right", new String[] { "Zeta", "Beta" });
		right.insert(new Object[] { "z2", "b2" });

		left.union(right);

		assertEquals("z1", left.fetch(0)[left.getColumnIndex("Zeta")]);
		assertEquals("a1", left.fetch(0)[left.getColumnIndex("Alpha")]);
		assertEquals("b2", right.fetch(0)[right.getColumnIndex("Beta")]);
		assertEquals(3, left.columnCount());
	}

	@Test
	public void averageCountsEachColumnOnItsOwn() {
		MemoryTable table = new MemoryTable("Scores", new String[] { "A", "B" });
		table.insert(new Object[] { Integer.valueOf(2), Integer.valueOf(10) });
		table.insert(new Object[] { Integer.valueOf(4), null });

		Object[] averages = table.function("average", new String[] { "A", "B" });
		assertEquals(3.0, ((Number) averages[0]).doubleValue(), 1e-9);
		assertEquals(10.0, ((Number) averages[1]).doubleValue(), 1e-9);
	}

	@Test
	public void copyOfAnEmptyTableKeepsItsColumns() {
		MemoryTable empty = new MemoryTable("Empty", new String[] { "A", "B" });
		MemoryTable copy = (MemoryTable) empty.clone();
		assertEquals(2, copy.columnCount());
		assertTrue(copy.insert(new Object[] { "a", "b" }));
	}
}
