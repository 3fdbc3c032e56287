/*
 * Keeps a system `MemoryTable` plus other tables, and writes the system table to an XML file in a
 * base directory as soon as it is set; `toString` joins the text of all tables, and subclasses
 * supply `refresh`.
 */
package mirerix.database;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import mirerix.MirerixException;
import mirerix.Sync;
import mirerix.util.MemoryTable;

/**
 * 시스템 테이블을 XML 파일로 저장합니다.
 */
abstract public class AbstractSystemTables extends Sync
{
	public static final String XML_TAG = "system.tables";
	
	protected MemoryTable systab_ = null;
	/**
	 * Values are read back as `MemoryTable` in `toString`.
	 */
	protected Hashtable others_ = new Hashtable();
	
	protected AbstractDatabase database_ = null;
	
	/**
	 * `setBaseDir` has to be called before `setSystemTable`, since the file is written right away.
	 */
	private String basedir_ = ".";
	
	public AbstractSystemTables(){}
	public AbstractSystemTables(AbstractDatabase database){ database_ = database; }
	
	public final void setDatabase(AbstractDatabase database){ database_ = database; }
	
	/**
	 * Table정보를 저장합니다.
	 */
	public final void setSystemTable(MemoryTable memtbl) throws MirerixException
	{
		systab_ = memtbl;	
		// The table is replaced before writing, so it stays set even when `save` throws.
		this.save(systab_);	
	}
	
	public abstract boolean refresh();
	public String toString()
	{
		String text = "";
		
		if(systab_ != null) text += systab_.toString();
		if(others_ != null)
		{
			Enumeration e = others_.keys();
			while(e.hasMoreElements()) text += ((MemoryTable)others_.get(e.nextElement())).toString();
		}
		
		return text;
	}
	
	
	/**
	 * 테이블을 기본 디렉터리의 "테이블명.xml" 파일로 기록합니다.
	 */
	final protected void save(MemoryTable mt) throws MirerixException
	{
		FileWriter writer = null;
		try
		{
			// For example, base dir "data" and table USERS give data/USERS.xml with the platform
			// separator; an existing file is overwritten.
			String path = basedir_ + File.separator + mt.getTableName() + ".xml";
			
  			// The file holds the table XML inside a `system.tables` element, with a newline before
  			// the closing tag.
  			String xml = "<"+AbstractSystemTables.XML_TAG+">";
  			//XML Table을 직접 파일로 기록한다.
  			writer = new FileWriter(new File(path));
  			
  			xml += mt.toXML(); 					
  			writer.write(xml);
  			writer.write("\n");
  			writer.write("</"+AbstractSystemTables.XML_TAG+">");  	 			
  			writer.close();
  		}
  		catch (Exception e)
  		{
  			// Only the message is kept; the cause is not attached.
  			throw new MirerixException(e.getMessage());
  		}
  		finally
  		{
  			try
  			{
  				if(writer != null) writer.close();
  			}
  			catch(Exception e)
  			{
  				throw new MirerixException(e.getMessage());
  			}
  		}		
	}
		
	protected void close(FileWriter writer) throws Exception
	{
		writer.close();
	}
	
	public void setBaseDir(String basedir)
	{
		basedir_ = basedir;
	}
}
