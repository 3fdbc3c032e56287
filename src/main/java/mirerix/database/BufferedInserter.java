/*
 * Inserts the rows held in a `Buffer` in one batch, binding the value at position n of each row to
 * parameter n+1. Nulls become `setNull` for nullable columns and the `Null` placeholder otherwise,
 * and other values go through the inherited `setObject`. The buffer can be read from and written
 * to a `memory.table` element.
 */
package mirerix.database;

import java.sql.PreparedStatement;

import mirerix.Buffer;
import mirerix.BufferException;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public class BufferedInserter extends Inserter
{
	protected Buffer buffer_;
    
	public BufferedInserter(Table table, Buffer buffer) throws PopulatorException
	{
		super(table);
		buffer_ = buffer;
		
		// Sizes the batch to the whole buffer; an empty buffer gives 1.
		this.setBatchSize(buffer.size());
		buffer_.top();
	}
    
	public BufferedInserter(XMLParser parser) throws XMLParserException {
		super(parser);
	}
	
	public Buffer getBuffer(){ return buffer_; }
	
	/**
	 * 버퍼의 모든 행을 배치에 추가합니다.
	 * @param pstmt
	 * @return 추가된 행의 수, 남은 행이 없으면 -1
	 * @throws PopulatorException
	 */
	protected int next(PreparedStatement pstmt, int batchSize) throws PopulatorException
	{
		try
		{
			int count = 0;
			// -1 ends the `populate` loop; every row is added in one call.
			if(!buffer_.hasNext()) return -1;
			
			count = 0;
			
			buffer_.top();
			
			for(int pos = 0; pos < buffer_.size(); pos++)
			{
				Object[] content = (Object[])buffer_.next();
				for(int n = 0; n < content.length; n++)
				{					
					Object o = content[n];
					o = doBlankPadding(this.getColumns()[n],o);
					
					// Here the placeholder comes from the column's JDBC type, while the inherited
					// `setObject` passes the column itself.
					if(o == null)
					{
						if(this.getColumns()[n].isNullable()){
							pstmt.setNull(n+1, this.getColumns()[n].getColumnJdbcType());
						}
						else{
							pstmt.setObject(n+1, Null.getNull(this.getColumns()[n].getColumnJdbcType(), null));
						}
					}
					else
					{
						// The inherited `setObject` also treats "" as null and converts the type.
						setObject(pstmt, n+1, this.getColumns()[n], o);
					}
				}
				pstmt.addBatch();
				count++;
			}
			return count;
		}
		catch(Exception e)
		{
			throw new PopulatorException("[BUFFERED.INSERTER] "+e.toString());
		}		
	}

	protected Object doBlankPadding(Column c, Object o) { return o; }

	/**
	 * Trims strings and cuts them to the column's type size, for example "  abcdef " with size 4
	 * gives "abcd"; other values pass through unchanged.
	 */
	protected Object doTrimAndTruncate(Column c, Object o)
	{
		Object result = o;
		if((o instanceof String) && o != null)
		{
			String s = ((String)o).trim();
			result = s;
			if(s.length() > c.getTypeSize()) result = s.substring(0, c.getTypeSize());
		}
		return result;
	}
	
	protected void parseBody(XMLParser parser) throws XMLParserException
	{
		try
		{
			XMLStreamReader reader = parser.getReader();
			// `MemoryTable` reads the element from the parser before the base step runs.
			if(reader.getLocalName().equalsIgnoreCase("memory.table"))
				this.buffer_ = DatabaseUtility.toBuffer(new MemoryTable(parser), null);
			
			super.parseBody(parser);
		}
		catch(BufferException e)
		{
			throw new XMLParserException(e.getLocalizedMessage());
		}
	}
    
	public String toXML()
	{
		try
		{
			if(buffer_ != null) return super.toXML(DatabaseUtility.toMemoryTable(buffer_).toXML());	
		}
		catch(BufferException e)
		{
		}
		return toXML(null);
	}
}
