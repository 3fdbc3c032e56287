/*
 * Base for populators that push rows into a table through batched JDBC statements. It holds the
 * target table, the ordered column list, the SQL, the batch size, a running count of rows and a
 * primary-key flag. `populate` prepares the statement and then calls the subclass's `next` again
 * and again: `next` binds rows and adds them to the batch, and `populate` executes each batch
 * until `next` returns a negative count. `parse` and `toXML` rebuild and write the same state as a
 * `populator` element, and subclasses read their own child elements through `parseBody`.
 */
package mirerix.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import mirerix.Sync;
import mirerix.Translator;
import mirerix.database.peer.PeerTable;
import mirerix.mapper.IMapable;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public abstract class AbstractPopulator extends Sync implements IPopulator, Runnable
{
	public static final String XML_TAG = "populator";

	protected PreparedStatement prepared_ = null;
	protected long rowsAffected_ = 0;
	/**
	 * Passed to `next` as its batch size; `setBatchSize` keeps it at 1 or more.
	 */
	protected int batchSize_ = 5000;
	protected Table table_ = null;
	private String sql_ = "";
	/**
	 * Order matters: subclasses bind the value at position n of a row to parameter n+1 using the
	 * column at index n.
	 */
	private Column[] columns_ = null;
	
	protected boolean hasPrimaryKey_ = false;
	
	public AbstractPopulator(Table table) throws PopulatorException
	{
		table_ = table;
		columns_ = table_.getColumns();
	}
	
	/*
	 * XML승 배포를 통한 Thread 생성자.
	 */
	public AbstractPopulator(XMLParser parser) throws XMLParserException
	{
		// On this path `table_` and `columns_` stay null unless the XML holds a `database.table`
		// child and a `columns` attribute.
		this.parse(parser);
	}
	
	public Column[] getColumns(){ return columns_; }
	public Table getTable(){ return table_; }
	
	/**
	 * Walks the reader's events until the closing `populator` tag. Start tags go to one of three
	 * places: the populator attributes, a `PeerTable`, or `parseBody`. Column names are resolved
	 * only at the end tag.
	 */
	protected void parse(XMLParser parser) throws XMLParserException
	{
		XMLStreamReader reader = parser.getReader();
		boolean valid = false;
		
		String[] colnams = null;
		try
		{
			while(reader.hasNext())
			{
				if(reader.isStartElement())
					{							
						String name = reader.getLocalName();
						
						if(name.equalsIgnoreCase(AbstractPopulator.XML_TAG))
						{
							//XML.READER 클래스가 시작태그를 콜렉트 했습니다.
							valid = true;
							this.sql_ = reader.getAttributeValue(null, "sql");
							// `Integer.parseInt` throws on a missing or non-numeric attribute, so
							// `batchsize` and `affected` are required; the catch below turns the
							// failure into an `XMLParserException`.
							this.batchSize_ = Integer.parseInt(reader.getAttributeValue(null,"batchsize"));
							// Any value other than "true", ignoring case, gives false.
							this.hasPrimaryKey_ = new Boolean(reader.getAttributeValue(null,"haspk")).booleanValue();
							this.rowsAffected_ = Integer.parseInt(reader.getAttributeValue(null,"affected"));
							
							String cols = reader.getAttributeValue(null, "columns");
							if(cols != null && cols.trim().length() > 0) colnams = Util.stringToArray(cols, ",", true);
							// Steps past the populator start tag so the loop does not match it
							// again.
							reader.next();
							continue;
						}
						else if(name.equalsIgnoreCase("database.table"))
						{
							// `PeerTable` reads the table element from the same parser, so the
							// loop continues without stepping.
							this.table_ = new PeerTable(parser);
							continue;
						}
						else
						{
							// `parseBody` must move the reader forward, or the loop would see the
							// same start element again.
							parseBody(parser);
							continue;
						}
					}
				else if(reader.isEndElement())
				{
					// An end tag seen before the populator start tag means the element does not
					// open with `populator`.
					if(!valid) throw new XMLParserException("@XML.INVALID");
					
					String name = reader.getLocalName();
					reader.next();
					
					if(name.equals(AbstractPopulator.XML_TAG))
					{
						// XML생성자를 통해 강제로 볼수 있도록 하는 재배치를 처리합니다.
						Vector v = new Vector();
						
						// Names are resolved here because the `database.table` child can come
						// after the attribute. Without a table or names, `columns_` keeps its
						// earlier value.
						if(table_ != null && colnams != null && colnams.length >0)
						{
							for(int n = 0 ; n < colnams.length; n++)
							{
								Column column = table_.getColumn(colnams[n]);
								v.add(column);
							}
							this.columns_ = (Column[])v.toArray(new Column[0]);
						}
						break;
					}
				}
				else if(reader.isWhiteSpace())
					reader.next();
				else
					reader.next();
			}
		}
		catch(Exception e)
		{
			throw new XMLParserException("[XML.READER] "+e.toString());
		}
	}
	
	/**
	 * Replaces the column list by casting each entry to `Column`. It sets `hasPrimaryKey_` when
	 * any column is a key and never clears it. It returns the column count and leaves `sql_`
	 * alone.
	 */
	public int setSql(IMapable[] columns) throws PopulatorException
	{
		columns_ = null;
		columns_ = new Column[columns.length];
		for(int n = 0; n < columns.length; n++)
			columns_[n] = (Column)columns[n];
			
		for(int n = 0; n < columns.length; n++)
			if(((Column)columns[n]).isPrimaryKey()){ hasPrimaryKey_ = true; break; }
		
		return columns.length;
	}
	
	protected boolean hasPrimaryKey(){ return hasPrimaryKey_; }
	
	public final void setSql(String sql) throws PopulatorException
	{
		sql_ = sql;
	}
	
	public final String getSql()
	{
		return sql_;
	}
	
	/**
	 * Joins the column names with commas, for example A, B, C gives "A,B,C"; it needs `columns_`
	 * set.
	 */
	protected String getColumnString()
	{
		String s = "";
		for(int n = 0, len = columns_.length; n < len; n++)
		{
			if(n != 0) s += ",";
			s += columns_[n].getName();
		}
		return s;
	}
	
	public final void setBatchSize(int size)
	{
		// For example, an empty buffer of size 0 gives a batch size of 1.
		if(size <= 0) size = 1;
		batchSize_ = size;
	}
	
	public final int getBatchSize(){ return batchSize_; }
	/**
	 * When false, `populate` still calls `next` but skips `executeBatch`.
	 */
	protected boolean isBatchable(){ return true; }
	
	public final long getRowsAffected(){ return rowsAffected_; }	
	
	public boolean populate() throws PopulatorException
	{
		// Does nothing and returns false only when a statement is needed and no SQL is set.
		if(!isSqlTarget() || sql_ != null)
		{
			PreparedStatement pstmt = null;
			try
			{
				
				if(isSqlTarget())
				{
					sql_ = sql_.trim();
					
					String s = sql_.toLowerCase();
					// Matches on the trimmed, lower-cased text, so "{CALL p(?)}" and "execute x"
					// get a `CallableStatement`.
					if(s.startsWith("call") || s.startsWith("{call") || s.startsWith("execute") || s.startsWith("callproc")) {
						pstmt = table_.getDatabase().getAgent().getConnection().prepareCall(sql_);
					}else
						pstmt = table_.getDatabase().getAgent().getConnection().prepareStatement(sql_);
				}	
					
	
				// Each round `next` fills one batch. The count it returns is added to
				// `rowsAffected_`, so the total counts rows batched, not driver update counts.
				for(;;)
				{
					int count = next(pstmt, batchSize_);
					if(count < 0) break;
					if (isBatchable() && isSqlTarget()) pstmt.executeBatch();
					rowsAffected_ += count;
				}
				// Hook runs after the last batch and before the statement is closed.
				onClose();
				if(isSqlTarget()) pstmt.close();
				return true;
			}
			catch(Exception e)
			{
				// On failure, rows already counted stay in `rowsAffected_`.
				throw new PopulatorException("[POPULATE] "+e.toString());
			}
			finally
			{
				if(pstmt != null) try { pstmt.close(); } catch(SQLException e) {}
			}
		}
		
		return false;
	}
	
	protected void onClose(){}
	
	/**
	 * Errors are printed, not rethrown, so a thread running this does not report failure to its
	 * starter.
	 */
	public void run()
	{
		try
		{
			this.populate();	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * When false, no statement is prepared and `next` receives null.
	 */
	protected boolean isSqlTarget(){ return true; } //Data Translation을 위한 값
	
	/**
	 * Writes the attributes that `parse` reads back, for example `<populator batchsize="5000"
	 * sql="..." haspk="false" affected="0" columns="A,B">`, followed by the table XML and the
	 * body. The `columns` attribute is left out while `columns_` is null.
	 */
	protected String toXML(String body)
	{
		StringBuilder builder = new StringBuilder();
		//XML Generation..
		builder.append("<").append(AbstractPopulator.XML_TAG).append(" batchsize=\"").append(this.getBatchSize()).append("\" ");
		builder.append("sql=\"").append(Util.toXmlQutoable(this.getSql())).append("\" ");
		builder.append("haspk=\"").append(this.hasPrimaryKey()).append("\" ");
		builder.append("affected=\"").append(this.getRowsAffected()).append("\" ");
		if(columns_ != null){
			//Column도 지정이 가능해야 값을 저장할수 있다.
			String[] columns = new String[columns_.length];
			for(int n = 0; n < columns.length; n++) columns[n] = columns_[n].getName();
			builder.append("columns=\"").append(Util.arrayToString(columns, ",")).append("\" ");
		}
		builder.append(">");
		if(table_ != null) builder.append(table_.toXML()); 
		if(body != null) builder.append(body);
		builder.append("</").append(AbstractPopulator.XML_TAG).append(">");
		return builder.toString();		
	}
	
	public String toXML(){ return toXML(null); }
	
	/**
	 * Binds rows to `pstmt` and adds them to its batch, returning how many were added, or a
	 * negative number when no rows remain.
	 */
	protected abstract int next(PreparedStatement pstmt, int batchSize) throws PopulatorException;
	/**
	 * Steps over an element no subclass reads. A subclass that has read its element leaves the
	 * reader past it, so nothing is skipped then.
	 */
	protected void parseBody(XMLParser parser) throws XMLParserException
	{
		try { if (parser.getReader().isStartElement()) parser.getReader().next(); }
		catch(Exception e) { throw new XMLParserException("[XML.READER] "+e.toString()); }
	}
	
	/**
	 * Null and "" both count as no value. A nullable column gets `setNull` with its JDBC type, and
	 * a non-nullable one gets the `Null.getNull` placeholder. Other values are converted with
	 * `Translator` to the column's JDBC type.
	 */
	protected void setObject(PreparedStatement pstmt, int index, Column column, Object value) throws SQLException
	{
		//Undetected Null를 처리하기 위한 루틴...
		if(value != null && !(value instanceof String && ((String)value).length() == 0))
		{
			pstmt.setObject(index, Translator.translate(value, column.getColumnJdbcType()));
		}
		else
		{
			if(column.isNullable()){
				pstmt.setNull(index, column.getColumnJdbcType());
			} else {
				pstmt.setObject(index, Null.getNull(column, null));
			}
			
		}
	}		
}
