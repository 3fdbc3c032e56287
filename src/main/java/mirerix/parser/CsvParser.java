/*
 * Reads a comma-delimited file into rows of string fields, converts those rows into an in-memory
 * table, and writes a result set back out as comma-delimited text. getRows reads the whole file,
 * stores a Base64-encoded MD5 checksum of it in checksum_, and splits the text with regular
 * expressions into a Vector of field Vectors. fetchData types each field by the matching Table
 * column, or toMemoryTable builds an untyped table. The constructor registers the class under
 * "csv" in the shared parser registry, and the static toCSV and fromCSV pair save, or getRows with
 * toMemoryTable.
 */
package mirerix.parser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Types;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mirerix.Translator;
import mirerix.database.Column;
import mirerix.database.Table;
import mirerix.file.FileSystem;
import mirerix.util.Base64;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;

/**
 * Represents a comma delimited file.
 * 
 * @see mirerix.parser.CsvParser
 * 
 */
public class CsvParser extends Parser {
	private static final String ALLOWED_QUOTED = "([^\"]*)";
	private static final String ALLOWED_UNQUOTED = "([^\\n\"\\r\\,]*)";
	private static final String FIELD = "((\"([^\"]*)\")+|(([^\\n\"\\r\\,]*)))";
	/**
	 * A field ends either in a comma or in one or two line-ending characters; a quoted field is
	 * one or more adjacent "..." runs, so a doubled quote such as "a""b" matches as two runs.
	 */
	private static final String FIELDS = 
		"(((\"([^\"]*)\")+|(([^\\n\"\\r\\,]*))),)|(((\"([^\"]*)\")+|(([^\\n\"\\r\\,]*)))[\\n\\r]{1,2})";
	private static final String FIELD_QUOTED = "(\"([^\"]*)\")+";
	private static final String FIELD_UNQUOTED = "(([^\\n\"\\r\\,]*))";
	public static final String PARSER = "csv";
	/**
	 * One field, then any number of comma-prefixed fields, then a one- or two-character line
	 * ending; since an unquoted field may be empty, a bare line ending also matches as a record.
	 */
	private static final String RECORD = 
		"((\"([^\"]*)\")+|(([^\\n\"\\r\\,]*)))(,((\"([^\"]*)\")+|(([^\\n\"\\r\\,]*))))*[\\n\\r]{1,2}";
	private static final String TERMINATION = "[\\n\\r]{1,2}";

	/**
	 * Constructs a CSV parser.
	 */
	public CsvParser() {
		// Only the first construction registers the class under "csv"; exceptions from
		// registration are swallowed.
		if (!hasParser(PARSER)) {
			try {
				attachParser(PARSER, this.getClass());
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Fetches the data from the CSV source. Sets the checksum for the 
	 * data source.
	 *
	 * @param source the data source
	 * @param columnCount the column count
	 * 
	 * @throws Exception
	 */
	protected Vector getRows(String source, int[] columnCount) 
	throws Exception {
		Pattern recordPattern = Pattern.compile(RECORD);
		Pattern fieldPattern = Pattern.compile(FIELDS);
		FileReader fr = new FileReader(source);
		BufferedReader reader = new BufferedReader(fr);
		StringBuffer csv = new StringBuffer();
		char[] buffer = new char[4096];

		MessageDigest digest = MessageDigest.getInstance("MD5");
		checksum_ = "";
		
		for (int length; (length = reader.read(buffer,0,buffer.length)) != -1;) {
			// The digest covers the characters re-encoded with the platform default charset, so
			// the checksum depends on that charset.
			digest.update(new String(buffer, 0, length).getBytes());
			csv.append(buffer, 0, length);
		}
		reader.close();
		fr.close();
		// A last line without a line ending still forms a record.
		if (csv.length() > 0 && "\n\r".indexOf(csv.charAt(csv.length() - 1)) < 0)
			csv.append('\n');

		byte[] csum = digest.digest();
		checksum_ = Base64.encode(csum);
		Matcher matcher = recordPattern.matcher(csv);
		Vector rows = new Vector();
		int maxColumns = 0;

		while (matcher.find()) {
			String record = csv.substring(matcher.start(), matcher.end());
			// A record that is only a line ending, such as a blank line, yields no row.
			if (record.matches(TERMINATION))
				continue;
			Matcher fields = fieldPattern.matcher(record);
			Vector columns = new Vector();
			while (fields.find()) {
				int start = fields.start();
				int end = fields.end() - 1;
				String field = record.substring(start, end);
				// end > start keeps charAt from failing on an empty field.
				if (end > start && field.charAt(0) == '"') {
					// the last field may still carry part of a two-character line ending
					field = field.replaceAll("[\\n\\r]+$", "");
					field = field.substring(1, field.length() - 1).replaceAll("\"\"", "\"");
				} else
					field = field.replaceAll("[\\n\\r]", "");
				columns.add(new String(field));
			}
			rows.add(columns);
			// The widest row is reported through columnCount[0], which the base class uses to
			// create Column_n columns.
			if (columns.size() > maxColumns)
				maxColumns = columns.size();
		}
		columnCount[0] = maxColumns;
		return rows;
	}

	/**
	 * Writes each row of the current result set as one line ending in \n. Returns false after
	 * printing the stack trace on any exception; a failure while closing becomes an Error.
	 */
	public boolean save(String url) {
		BufferedWriter out = null;
		try {
			MemoryResultSet rs = getResultSet();
	        rs.beforeFirst();
	        int columns = rs.getMemoryTable().columnCount();
			out = new BufferedWriter(new FileWriter(url));
			while (rs.next()) {
				String line = "";
				for (int i = 1; i <= columns; i++) {
					Object value = rs.getObject(i);
					String s = null;
					if (value == null) {
						s = "";
					} else if (value instanceof byte[]) {
						// Binary values are written as Base64, which fetchData decodes again for
						// BLOB and BINARY columns.
						s = Base64.encode((byte[])value);
					} else if (value instanceof Blob) {
						s = Base64.encode(((Blob)value).getBytes(1, (int)((Blob) value).length()));
					} else if (value instanceof Clob) {
						s = ((Clob)value).getSubString(1, (int)((Clob) value).length());
					} else {
						s = value.toString();
					}
					if (i > 1)
						line += ",";
					// Fields containing line breaks or quotes are quoted with their quotes
					// doubled; fields with only commas are quoted unchanged.
					if (s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0 || s.indexOf("\"") >=0) {
						line += "\"" + s.replaceAll("\"", "\"\"") + "\"";
					} else if (s.indexOf(',') >= 0) {
						line += "\"" + s + "\"";
					} else {
						line += s.replaceAll("[\\n\\r]", "");
					}
				}
				line += "\n";
				out.write(line);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
					throw new Error(e.getMessage());
				}
		}
		return true;
	}

	/**
	 * Fetches the data from the specified rows and saves it to a table.
	 * 
	 * @param table the table holding the values
	 * @param rows the rows from the CSV file
	 * 
	 * @return the in-memory result set
	 */
	protected MemoryResultSet fetchData(Table table, Vector rows) {
		try {
			Column[] tcolumns = table.getColumns();
			// With no columns there is nothing to type the data by, so no result set is built.
			if (tcolumns == null)
				return null;
			String[] colNames = table.getColumnNames();
			MemoryTable memtbl = new MemoryTable(table.getTableName(), colNames);
			MemoryResultSet rs = new MemoryResultSet(memtbl);
			// Each column's type and size are copied into the memory table, looked up by name.
			for (int i = 0; i < colNames.length; i++) {
				int index = memtbl.getColumnIndex(tcolumns[i].getName());
				memtbl.setColumnType(index, tcolumns[i].getColumnType());
				memtbl.setColumnSize(index, tcolumns[i].getTypeSize());
			}

			if (rows.size() == 0)
				setBlankTable();
			for (int i = 0; i < rows.size(); i++) {
				Vector columns = (Vector) rows.get(i);
				rs.insertRow();
				for (int j = 0; j < columns.size(); j++) {
					Object value = (String) columns.get(j);
					int typesize = ((String) value).length();

					Column cc = table.getColumn(j);
					if (cc != null) {
						// A column with a nonzero size grows to fit the longest string, so a field
						// "abc" in a column of size 2 raises the size to 3.
						if (cc.getTypeSize() != 0 && tcolumns[j].getTypeSize() < typesize)
							tcolumns[j].setTypeSize(typesize);
						// Empty fields are stored as null rather than empty strings.
						if (value.equals("")) {
							value = null;
						} else {
							if (cc.getColumnJdbcType() == Types.BLOB || cc.getColumnJdbcType() == Types.BINARY)
								value = Translator.translate(Base64.decode((String)value), cc.getColumnJdbcType());
							else
								value = Translator.translate((String) value, cc.getColumnJdbcType());
						}
					} else {
						if (tcolumns[j].getTypeSize() < typesize)
							tcolumns[j].setTypeSize(typesize);
					}
					// Field j goes to result-set column j + 1 because result-set columns start at
					// 1.
					rs.updateObject(j + 1, value);
				}
			}
			// The cursor is rewound so callers read from the first row.
			rs.beforeFirst();
			return rs;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}

	
	/**
	 * With the header flag, the first row names the columns and is removed from the caller's
	 * Vector; otherwise the first data row's width gives columns Column_0, Column_1 and so on. For
	 * rows [id,name],[1,x] with the flag, the table has columns id and name and one row.
	 */
	protected MemoryTable toMemoryTable(String tableName, Vector rows, boolean firstRowAsColumnNames) throws ParserException {
		MemoryTable mt = new MemoryTable();
		mt.setTableName(tableName);
		if (rows.size() == 0)
			return mt;
		int i;
		if (firstRowAsColumnNames) {
			Vector row1 = (Vector)rows.get(0);
			for (i = 0; i < row1.size(); i++)
				mt.addColumn("" + row1.get(i));
			rows.remove(0);
		}
		for (i= 0; i < rows.size(); i++) {
			Vector row = (Vector)rows.get(i);
			if (mt.columnCount() == 0)
				for (int j = 0; j < row.size(); j++)
					mt.addColumn("Column_" + j);
			mt.insert(row.toArray(new Object[0]));
		}
		return mt;
	}
	
	public final static String toCSV(MemoryTable mt, String dir, boolean firstRowAsColumnNames) throws ParserException {
		CsvParser csvparser = new CsvParser();
		// A copy with the column names as its first data row makes save write a header line.
		if (firstRowAsColumnNames) {
			MemoryTable mt1 = new MemoryTable(mt.getTableName(), mt.getColumnNames());
			mt1.insert(mt.getColumnNames());
			for (int i = 0; i < mt.rowCount(); i++)
				mt1.insert(mt.fetch(i));
			mt = mt1;
		}
		csvparser.setResultSet(new MemoryResultSet(mt));
		String path = dir + "/" + mt.getTableName() + ".csv";
		// The path is returned only when save reports success.
		if (!csvparser.save(path))
			throw new ParserException("Could not save " + path);
		return path;
	}
	
	public final static MemoryTable fromCSV(String fullpath, boolean firstRowAsColumnNames) throws ParserException {
		int[] columnCount = new int[1];
		// If no "csv" parser is registered yet, constructing this anonymous subclass registers its
		// class under that key.
		CsvParser cvsparser = new CsvParser() {
			protected MemoryTable toMemoryTable(String tableName, Vector rows, boolean firstRowAsColumnNames) throws ParserException {
				return super.toMemoryTable(tableName, rows, firstRowAsColumnNames);
			}
			protected Vector getRows(String source, int[] columnCount) throws Exception {
				return super.getRows(source, columnCount);
			}
		};
		try {
			Vector rows = cvsparser.getRows(fullpath, columnCount);
			// The table takes the file name from FileSystem.getFilenameOnly; any failure is
			// rethrown as a ParserException carrying its localized message.
			return cvsparser.toMemoryTable(FileSystem.getFilenameOnly(fullpath), rows, firstRowAsColumnNames);
		} catch (Exception e) {
			throw new ParserException(e.getLocalizedMessage());
		}
	}
}
