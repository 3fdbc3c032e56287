/*
 * Describes one index entry on a table column (index name, column name, uniqueness and a kind code
 * of other, hashed, clustered or statistic) and moves it to and from a self-closing column.index
 * XML element. An instance is built from values, copied through the copy constructor that clone
 * uses, or read from the parser's shared stream. toXML writes the attributes that constructor
 * reads, and toString gives a bracketed summary.
 */
package mirerix.database;

import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public class ColumnIndex implements Cloneable
{
	public static final String XML_TAG = "column.index";

	public static final int tableIndexOther = 0;
	public static final int tableIndexHashed = 1;
	public static final int tableIndexClustered = 2;
	public static final int tableIndexStatistic = 3;

	/**
	 * Starts empty for the no-argument constructor, but the XML constructor stores null when the
	 * name attribute is missing.
	 */
	private String indexName_ = "";
	private String columnName_;
	private short indexType_;
	private boolean isUnique_;

	// --------------------------------------------------------
	public ColumnIndex()
		{
		}

	public ColumnIndex(String colName, short type, boolean unique, String name)
		{
		columnName_ = colName;
		indexType_ = type;
		isUnique_ = unique;
		indexName_ = name;
		}

	public ColumnIndex(ColumnIndex colIndex)
		{
		columnName_ = colIndex.getColumn();
		indexType_ = colIndex.getType();
		isUnique_ = colIndex.isUnique();
		indexName_ = colIndex.getIndexName();
		}

	public ColumnIndex(XMLParser parser)
		throws XMLParserException
		{
		XMLStreamReader reader = parser.getReader();
		boolean valid = false;

		try
			{
			while (reader.hasNext() == true)
				{
				if (reader.isStartElement() == true)
					{
                    if (reader.getLocalName().equalsIgnoreCase(XML_TAG))
                        {
                        valid = true;
                        columnName_ = reader.getAttributeValue(null, "column");
                        indexName_ = reader.getAttributeValue(null, "name");
                        String value = reader.getAttributeValue(null, "unique");
                        // Boolean.valueOf gives true only for true in any case; a missing unique
                        // attribute gives false, which matches toXML leaving it out.
                        isUnique_ = Boolean.valueOf(value);

                        value = reader.getAttributeValue(null, "type");
                        // Unrecognised words, including other, keep tableIndexOther (0).
                        indexType_ = tableIndexOther;
                        if (value.equalsIgnoreCase("statistic") == true)
                            indexType_ = tableIndexStatistic;
                        else if (value.equalsIgnoreCase("clustered") == true)
                            indexType_ = tableIndexClustered;
                        else if (value.equalsIgnoreCase("hashed") == true)
                            indexType_ = tableIndexHashed;
                        reader.next();
                        }
                    else
                        reader.next();
					}
				else if (reader.isEndElement() == true)
					{
					if (valid == false)
						throw new XMLParserException("@XML.INVALID");
					reader.next();
					break;
					}
				else
					{
					if (reader.isWhiteSpace() == true)
						reader.next();
					else
						reader.next();
					}
				}
			}
		catch (Exception e)
			{
			throw new XMLParserException("@XML.INVALID=" + e.getMessage());
			}
		}

	// --------------------------------------------------------
	public Object clone()
		{
		return new ColumnIndex(this);
		}

	// --------------------------------------------------------------
	public String getColumn()
		{
		return columnName_;
		}

	public short getType()
		{
		return indexType_;
		}

	public boolean isUnique()
		{
		return isUnique_;
		}

	public String getIndexName()
		{
		return indexName_;
		}

	// --------------------------------------------------------------
	public boolean equals(ColumnIndex index)
		{
		return ((getType() == index.getType()) &&
				(isUnique() == index.isUnique()) &&
				((getIndexName() == null) ? (index.getIndexName() == null) : getIndexName().equalsIgnoreCase(index.getIndexName())) &&
				((getColumn() == null) ? (index.getColumn() == null) : getColumn().equals(index.getColumn())) ? true:false);
		}

	/**
	 * The schema only changes the label: with a schema the column appears bare, without one as
	 * Column:name. A unique hashed index ix on id with no schema gives
	 * {Index:ix}[Column:id,UNIQUE,HASHED].
	 */
	public String toString(Table schema)
		{
		String msg = "{Index:";
		String name = getIndexName();
		// A null or empty name prints as (NONAME).
		if (name == null || name.equals("") == true)
			msg += "(NONAME)}";
		else
			msg += name + "}";
		if (schema != null)
			{
			msg += "[" + columnName_;
			}
		else
			msg += "[Column:" + getColumn();

		msg += "," + ((isUnique() == true) ? "UNIQUE" : "NON-UNIQUE") + ",";
		switch (indexType_)
			{
			case tableIndexOther:
				msg += "OTHER";
				break;
			case tableIndexHashed:
				msg += "HASHED";
				break;
			case tableIndexClustered:
				msg += "CLUSTERED";
				break;
			case tableIndexStatistic:
				msg += "STATISTIC";
				break;
			default:
				msg += "OTHER";
				break;
			}
		msg += "]";
		return msg;
		}

	// ---------------------------------------------------------------------------
	public String toXML()
		{
		// Name and column pass through Util.toXmlQutoable; type is always written, with unknown
		// codes written as other, so the reader restores the same kind.
		String xml = "<" + XML_TAG + " " +
					 "name" + "=\"" + Util.toXmlQutoable(getIndexName()) + "\" " +
					 "column" + "=\"" + Util.toXmlQutoable(getColumn()) + "\"";

		if (isUnique() == true)
			xml += " unique=\"true\"";
		switch (indexType_)
			{
			case tableIndexHashed:
				xml += " type=\"hashed\"";
				break;
			case tableIndexClustered:
				xml += " type=\"clustered\"";
				break;
			case tableIndexStatistic:
				xml += " type=\"statistic\"";
				break;
			default:
				xml += " type=\"other\"";
				break;
			}
		xml += "/>";
		return xml;
		}

	public String toString()
		{
		return toString(null);
		}
	}
