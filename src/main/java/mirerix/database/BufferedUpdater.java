/*
 * Updates the rows held in a `Buffer` in one batch. Each row binds every column to parameters 1 to
 * N in order. Key columns, or every column when the table has no key, are bound again from N+1 on.
 * The buffer can be read from and written to a `memory.table` element.
 */
package mirerix.database;

import java.sql.PreparedStatement;

import mirerix.Buffer;
import mirerix.BufferException;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public class BufferedUpdater extends Updater
{
	private Buffer buffer_;
    
	public BufferedUpdater(XMLParser parser) throws XMLParserException
	{
		super(parser);
	}
	
	public BufferedUpdater(Table table, Buffer buffer) throws PopulatorException
	{
		super(table);
		buffer_ = buffer;
		
		// Sizes the batch to the whole buffer; an empty buffer gives 1.
		this.setBatchSize(buffer.size());
		buffer_.top();
	}
	
	public Buffer getBuffer(){ return buffer_; }
	
	protected int next(PreparedStatement pstmt, int batchSize) throws PopulatorException
	{
		try
		{
			int count = 0;
			// -1 ends the `populate` loop; every row is added in one call.
			if(!buffer_.hasNext()) return -1;
			
			count = 0;
			
			Column[] columns = this.getColumns();
			buffer_.top();
			for(int pos = 0; pos < buffer_.size(); pos++)
			{
				// 키 컬럼 값은 전체 컬럼 수 이후의 위치에 바인딩합니다.
				int keypos = columns.length+1;
				Object[] content = (Object[])buffer_.next();
				for(int n = 0; n < content.length; n++)
				{
					Object o = content[n];	
					o = this.doBlankPadding(columns[n],o);
					
					// First pass binds each value at its own position n+1.
					if(o != null)
						pstmt.setObject(n+1, o);
					else 
						pstmt.setNull(n+1, columns[n].getColumnJdbcType());
					
					// For example, with columns (ID key, NAME, AGE) and row [7, "a", null],
					// parameters 1 to 3 hold 7, "a" and null. A non-nullable AGE then gets the
					// `Null` placeholder at 3, and ID 7 is bound again at 4.
					if(columns[n].isPrimaryKey() != true && this.table_.hasPrimaryKey())
					{
						if(o != null)
							pstmt.setObject(n+1, o);
						else 
							if(columns[n].isNullable()){
								pstmt.setNull(n+1, columns[n].getColumnJdbcType());
							}else {
								pstmt.setObject(n+1, Null.getNull(columns[n].getColumnJdbcType(), null));
							}
					}
					else
					{
						// With no key in the table, every column lands here, so N columns fill
						// parameters 1 to 2N.
						if(o != null)
							pstmt.setObject(keypos++, o);
						else 
							pstmt.setNull(keypos++, columns[n].getColumnJdbcType());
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
}
