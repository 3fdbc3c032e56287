/*
 * Holds one parse position: the constructor stores offset, column, line and the public and system
 * identifiers, and each getter returns its field unchanged.
 */
package mirerix.xml.stream;

public class LocationImpl implements Location
{
	private int offset_=0;
	private int column_=0;
	private int line_=0;
	private String pubid_="";
	private String sysid_="";
	
	public LocationImpl(int offset, int column, int line, String pubid, String sysid)
	{
		offset_=offset;
		column_=column;
		line_=line;
		pubid_=pubid;
		sysid_=sysid;
	}

	@Override
	public int getCharacterOffset() 
	{
		return offset_;
	}

	@Override
	public int getColumnNumber() 
	{
		return column_;
	}

	@Override
	public int getLineNumber() 
	{
		return line_;
	}

	@Override
	public String getPublicId() 
	{
		return pubid_;
	}

	@Override
	public String getSystemId() 
	{
		return sysid_;
	}
	

}
