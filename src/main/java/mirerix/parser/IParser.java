package mirerix.parser;

import mirerix.database.Table;
import mirerix.parser.grammer.Grammer;
import mirerix.util.MemoryResultSet;

/**
 * Defines the methods that delineate a Parser.
 * 
 * @see mirerix.parser.Parser
 * 
 */
public interface IParser {
	/**
	 * Default checksum column name. A Parser starts with this name, and setChecksumColumnName can
	 * replace it per instance.
	 */
	String CHECKSUM_COLUMN_NAME = "CHECKSUM_";
	/**
	 * Column size reserved for checksum values. CsvParser's checksum is the Base64 form of a
	 * 16-byte MD5 digest, so that text has to fit in this size.
	 */
	int CHECKSUM_COLUMN_SIZE = 45;
	
	/**
     * Indicates whether user is allowed to calculate checksum.
	 * @param yes <code>true</code> if has checksum allowed, otherwise
	 * <code>false</code>
	 */
	public void allowChecksum(boolean yes);

	/**
     * Gets the checksum value, encoded in BASE64. If the checksum 
     * is not allowed the value returned is meaningless.
	 * @return the checksum
	 */
	public String getChecksum();

	/**
	 * Gets the checksum column name.
	 * @return the checksum column name
	 */
	public String getChecksumColumnName();
	
	/**
	 * Gets the result set.
	 * @return the result set.
	 */
	public MemoryResultSet getResultSet();
	
	/**
	 * Gets the number of rows.
	 * @return the number of rows
	 */
	public long getRowCount();

	/**
	 * Gets the grammer definition.
	 * @return the grammer definition
	 */
	Grammer getGrammer();

	/**
	 * Determines whether checksum is being calculated.
	 * @return <code>true</code> if checksum is to be calculated
	 */
	public boolean hasChecksum();

	/**
	 * Determines whether a blank table is being used for storage.
	 * @return <code>true</code> if table is blank
	 */
	public boolean isBlank();

	/**
	 * Parses the source <code>source</code> and saves it using 
	 * the table <code>initTable</code>.
	 * @param source the source
	 * @param initTable the table where data is to be saved
	 * @return <code>true</code> if the action is successful
	 */
	boolean parse(String source, Table initTable);

	/**
	 * Saves data to a file.
	 * @param filename the name of the file
	 * @return <code>true</code> if the action is successful
	 */
	boolean save(String filename);

	/**
	 * Set the result set.
	 * @param resultSet the result set
	 */
	public void setResultSet(MemoryResultSet resultSet);

	/**
	 * Set the grammer definition.
	 * @param grammer the grammer definition
	 * @throws ParserException
	 */
	public void setParserGrammer(String grammer) throws ParserException;
}
