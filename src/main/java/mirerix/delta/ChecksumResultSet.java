/*
 * In-memory result set into which getChecksumSQLResultSet puts one hashed checksum string per row,
 * read back through column index 1.
 */
package mirerix.delta;

import mirerix.util.MemoryResultSet;

public class ChecksumResultSet extends MemoryResultSet {
	public ChecksumResultSet() {
		super("CHECKSUM", new String[] {"STRING"});
	}
}
