/*
 * Deletes the rows held in a `Buffer` in one batch. `next` binds each row's key values, or all its
 * values when the table has no key, in column order to consecutive parameters. The SQL is set
 * separately, and the buffer can be read from and written to a `memory.table` element.
 */
package mirerix.database;

import java.sql.PreparedStatement;

import mirerix.Buffer;
import mirerix.BufferException;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public class BufferedDeleter extends Deleter
{
	private Buffer buffer_;
    
	/**
	 * 데이터의 내용을 가지고 있지 않기 때문에 Deleter의 Sql을 따로 지정해야 하는 번거러움이 있습니다.
	 * 비지니스로 검증된 객체를 사용함을 권장합니다.
	 */
	public BufferedDeleter(Table table, Buffer buffer) throws PopulatorException
	{
		super(table);
		buffer_ = buffer;
		
		// The batch size equals the buffer's row count, so one call to `next` covers the whole
		// buffer.
		this.setBatchSize(buffer.size());
		buffer_.top();
	}
	
	public BufferedDeleter(XMLParser parser) throws XMLParserException
	{
		super(parser);
	}
	
	public Buffer getBuffer(){ return buffer_; }
	
	/**
	 * 버퍼의 모든 행을 배치에 추가합니다.<br />
	 * 테이블에 기본 키가 있으면 기본 키 컬럼만 바인딩합니다.
	 * @param pstmt
	 * @return 추가된 행의 수, 남은 행이 없으면 -1
	 * @throws PopulatorException
	 */
	public int next(PreparedStatement pstmt, int batchSize) throws PopulatorException
	{
		try
		{
			int count = 0;
			// `populate` stops on -1. Every row is read in one call, so ending depends on
			// `hasNext` reporting no row afterwards.
			if(!buffer_.hasNext()) return -1;
			
			count = 0;
			
			Column[] columns = this.getColumns();
			buffer_.top();
			for(int pos = 0; pos < buffer_.size(); pos++)
			{
				// Parameter numbering restarts at 1 for each row.
				int keypos = 1;
				Object[] content = (Object[])buffer_.next();
				for(int n = 0; n < content.length; n++)
				{
					Object o = content[n];	
					o = this.doBlankPadding(columns[n],o);
					// With columns (ID key, NAME) and row [7, "a"], only 7 is bound, to parameter
					// 1. With no key, 7 and "a" go to parameters 1 and 2.
					if(this.table_.hasPrimaryKey())
					{
 						if(columns[n].isPrimaryKey())
						{
							if(o != null)
								pstmt.setObject(keypos++, o);
							else
								pstmt.setNull(keypos++, columns[n].getColumnJdbcType());
						}
					}
					else
					{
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
			throw new PopulatorException("[BUFFERED.DELETER] "+e.toString());
		}		
	}

	/**
	 * Hook for subclasses to change a value before binding; here it returns the value unchanged.
	 */
	protected Object doBlankPadding(Column c, Object o) { return o; }
	
	public String toXML()
	{
		try
		{
			// The buffer is written as `memory.table` inside the populator element; on a
			// `BufferException` the element has no body.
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
			// `MemoryTable` reads the element from the parser; `super.parseBody` then steps one
			// event only if the reader is still on a start element.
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
