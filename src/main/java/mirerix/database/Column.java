/*
 * Holds the description of one table column (name, database type name, JDBC type code, size,
 * nullability, default, index flag, primary-key flag and name, an optional foreign key, a display
 * attribute letter and a reference object) and moves it to and from a self-closing table.column
 * XML element. A column is built empty and filled through setters, copied through the copy
 * constructor that clone uses, or read from the XMLStreamReader the parser shares. toXML writes
 * the attributes that constructor reads. blankPad and getNull shape values by JDBC type and size,
 * and equals, compareTo and sort order columns by name.
 */
package mirerix.database;

import java.sql.Types;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import mirerix.Sync;
import mirerix.mapper.IMapable;
import mirerix.type.TypeMap;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public class Column extends Sync implements IMapable, Cloneable, Comparable
{
	/**
	 * Element name that the XML constructor matches ignoring case and that toXML writes.
	 */
	public static final String XML_TAG = "table.column";

	// Column Type, INTERNAL Use only
	public static final short columnTypeHidden = (short)'H'; // hidden
	public static final short columnTypeNormal = (short)'N'; // normal, display as is
	public static final short columnTypeReadonly = (short)'R'; // readonly
	public static final short columnTypeSystem = (short)'S'; // system

	// Constraint Reference Type
	public static final short noKey = 0; // no key
	public static final short primaryKey = 1; // column is primary part of the key
	public static final short foreignKey = 2; // column is foreign part of the key
	public static final short primaryAndForeignKey = 3; // column is both primary and foreign part of the key

	/**
	 * Rule codes carry the same values as the importedKey constants of java.sql.DatabaseMetaData;
	 * the XML reader falls back to importedKeyNoAction for any rule word it does not recognise.
	 */
	public static final short importedKeyRestrict = 1;
	public static final short importedKeyCascade = 0;
	public static final short importedKeySetNull = 2;
	public static final short importedKeyNoAction = 3;
	public static final short importedKeySetDefault = 4;

	/**
	 * Marks a JDBC type that has not been set; each constructor starts from it, and only a jdbc
	 * attribute or setType replaces it.
	 */
	public static final short UNKNOWN_JDBC_TYPE = -9999;

	protected String name_;
	protected Null null_;
	protected String typeName_;
	protected int jdbcType_;
	protected int size_;
	/**
	 * Stored inverted: isNullable and setNullable translate, so a new column counts as nullable.
	 */
	protected boolean notNull_;
	protected String default_;
	protected boolean isIndexed_;
	protected ForeignKey foreignKey_;
	protected String keyName_;
	protected char columnAttribute_;			//(S)ystem, (N)ormal, (R)eadonly, (H)idden

	// if this column is part of the primary key
	private boolean pk_;
	/**
	 * Object attached through setReference; it is not copied, compared or written to XML.
	 */
	private Object reference_;

	// ---------------------------------------------------------------------------
	public Column()
		{
		name_ = null;
		null_ = new Null();
		typeName_ = null;
		jdbcType_ = UNKNOWN_JDBC_TYPE;
		size_ = 0;
		notNull_ = false;
		default_ = null;
		isIndexed_ = false;
		foreignKey_ = null;
		keyName_ = null;
		columnAttribute_ = 'N';
		pk_ = false;
		reference_ = null;
		}

	/**
	 * Copies name, type, JDBC type, size, nullability, default, index flag, primary-key flag and
	 * key name; the foreign key is taken through its clone(), while the null value, the attribute
	 * letter and the reference keep the defaults set just above.
	 */
	public Column(Column column)
		{
		name_ = null;
		null_ = new Null();
		typeName_ = null;
		jdbcType_ = UNKNOWN_JDBC_TYPE;
		size_ = 0;
		notNull_ = false;
		default_ = null;
		isIndexed_ = false;
		foreignKey_ = null;
		keyName_ = null;
		columnAttribute_ = 'N';
		pk_ = false;
		reference_ = null;

		name_ = column.getName();
		typeName_ = column.getColumnType();
		jdbcType_ = column.getColumnJdbcType();
		size_ = column.getTypeSize();
		notNull_ = (column.isNullable() == false) ? true : false;
		default_ = column.getDefault();
		isIndexed_ = column.isIndexed();
		pk_ = column.pk_;
		if (column.isForeignKey() == true)
			foreignKey_ = (ForeignKey) column.getForeignKey().clone();
		keyName_ = column.getKeyName();
		}

	public Column(XMLParser parser)
		throws XMLParserException,
			   XMLParserException
		{
		name_ = null;
		null_ = new Null();
		typeName_ = null;
		jdbcType_ = UNKNOWN_JDBC_TYPE;
		size_ = 0;
		notNull_ = false;
		default_ = null;
		isIndexed_ = false;
		foreignKey_ = null;
		keyName_ = null;
		columnAttribute_ = 'N';
		pk_ = false;
		reference_ = null;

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
						int count = reader.getAttributeCount();
						if (count > 0)
							{
							// Attributes are copied into a table keyed by local name, so the
							// lookups below are case-sensitive and a repeated attribute keeps its
							// last value.
							Hashtable hash = new Hashtable();
							for (int i = 0; i < count; i++)
								{
								String attrib = reader.getAttributeLocalName(i).toString();
								String value = reader.getAttributeValue(i);
								hash.put(attrib, value);
								}

							name_ = (String)hash.get("name");
							typeName_ = (String)hash.get("type");
							default_ = (String) hash.get("default");
							// nullvalue wins; null is read only when nullvalue is absent or empty,
							// and the literal text null in any case keeps the default Null.
							String nullVal = (String) hash.get("nullvalue");
							if ((nullVal == null) || (nullVal.length() == 0))
								nullVal = (String) hash.get("null");
							if (nullVal != null)
								{
								if (nullVal.equalsIgnoreCase("null") == false)
									{
									null_ = new Null(nullVal);
									}
								}

							String attrib = (String)hash.get("attrib");
							// Only the first character is kept, so attrib="Readonly" gives 'R'; an
							// empty value makes charAt throw.
							if (attrib != null)
								columnAttribute_ = attrib.charAt(0);
							else
								columnAttribute_ = 'N';

							String value = (String)hash.get("indexed");
							String jdbc = (String) hash.get("jdbc");
							if (jdbc != null)
								jdbcType_ = TypeMap.getJdbcType(jdbc);

							// A missing indexed attribute means false; only true, ignoring case,
							// sets the flag.
							value = (value == null) ? "false":value;
							isIndexed_ = false;
							if (value.equalsIgnoreCase("true") == true)
								isIndexed_ = true;

							// Any nullable value other than notnull, or none at all, leaves the
							// column nullable.
							String nullable = (String)hash.get("nullable");
							if (nullable == null)
								notNull_ = false;
							else
								notNull_ = (nullable.equalsIgnoreCase("notnull") == true) ?
												true:false;
							size_ = Integer.parseInt((String)hash.get("size"));

							// The presence of primarykey alone marks the column; its value becomes
							// the key name.
							String primaryKeyValue = (String)hash.get("primarykey");
							if (primaryKeyValue != null)
								{
								pk_ = true;
								keyName_ = primaryKeyValue;
								}

							String foreignKeyValue = (String)hash.get("foreignkey");
							if (foreignKeyValue != null)
								{
								// name
								String fkName = foreignKeyValue;
								String ref = (String)hash.get("ref");

								// The reference splits at the first dot: ref="orders.id" gives
								// table orders and column id, ref="a.b.c" gives table a and column
								// b.c, and a ref with no dot makes substring(0, -1) throw.
								int dot = ref.indexOf(".");
								String fkTable = ref.substring(0, dot);
								String fkColumn = ref.substring(dot + 1);
								// error checking
								if ((fkTable == null) || (fkColumn == null))
									throw new XMLParserException("[COLUMN.READER] Foreign key is invalid: " + ref);

								// Matching ignores case; any other word, such as noaction, keeps
								// importedKeyNoAction (3).
								int deleteRule = importedKeyNoAction;
								String ruleValue = (String)hash.get("ondelete");
								if (ruleValue.equalsIgnoreCase("cascade") == true)
									deleteRule = importedKeyCascade;
								else if (ruleValue.equalsIgnoreCase("setnull") == true)
									deleteRule = importedKeySetNull;
								else if (ruleValue.equalsIgnoreCase("default") == true)
									deleteRule = importedKeySetDefault;
								else if (ruleValue.equalsIgnoreCase("restrict") == true)
									deleteRule = importedKeyRestrict;

								int updateRule = importedKeyNoAction;

								ruleValue = (String)hash.get("onupdate");
								if (ruleValue.equalsIgnoreCase("cascade") == true)
									updateRule = importedKeyCascade;
								else if (ruleValue.equalsIgnoreCase("setnull") == true)
									updateRule = importedKeySetNull;
								else if (ruleValue.equalsIgnoreCase("default") == true)
									updateRule = importedKeySetDefault;
								else if (ruleValue.equalsIgnoreCase("restrict") == true)
									updateRule = importedKeyRestrict;

								// The update rule is passed before the delete rule.
								foreignKey_ = new ForeignKey(fkName, fkColumn, fkTable, updateRule, deleteRule);
								}
							}
						}
					// Every start element is stepped over, matching or not; a self-closing
					// table.column is followed by its end element, which ends the loop.
					reader.next();
					}
				else if (reader.isEndElement() == true)
					{
					// An end element reached before any table.column start means no column was
					// found at this point in the stream.
					if (valid == false)
						throw new XMLParserException("@XML.INVALID");
					reader.next();
					break;
					}
				else
					{
					// Text, whitespace and all other events are stepped over the same way.
					if (reader.isWhiteSpace() == true)
						reader.next();
					else
						{
						// skip it now
						reader.next();
						}
					}
				}
			}
		catch (Exception e)
			{
			throw new XMLParserException("[XML.READER] " + e.toString());
			}
		}

	/**
	 * Returns a new Column built by the copy constructor, so the null value, attribute and
	 * reference start from its defaults.
	 */
	public Object clone()
		{
		return new Column(this);
		}

	public String getName()
		{
		return name_;
		}

	public ForeignKey getForeignKey()
		{
		return foreignKey_;
		}

	public String getColumnType()
		{
		return typeName_;
		}

	public int getColumnJdbcType()
		{
		return jdbcType_;
		}

	public String getColumnJdbcTypeName()
		{
		return TypeMap.getJdbcTypeName(jdbcType_);
		}

	public boolean isIndexed()
		{
		return isIndexed_;
		}

	public boolean isPrimaryKey()
		{
		return pk_;
		}

	public boolean isForeignKey()
		{
		return (foreignKey_ != null) ? true : false;
		}

	public String getDefault()
		{
		return default_;
		}

	public boolean isNullable()
		{
		return ((notNull_ == true) ? false : true);
		}

	public int getTypeSize()
		{
		return size_;
		}

	public String getKeyName()
		{
		return keyName_;
		}

	// ---------------------------------------------------------------------------
	public String toXML()
		{
		String xml = "<" + XML_TAG + " " +
					 "name" + "=\"" + getName() + "\" " +
					 "type" + "=\"" + getColumnType() + "\" " +
					 "size" + "=\"" + size_ + "\" " +
					 "jdbc" + "=\"" + TypeMap.getJdbcTypeName(jdbcType_) + "\" ";
		String column;

		// if nullable with a custom null
		if ((isNullable() == true) && (null_.getNull() != null))
			{
			// nullvalue is written only for nullable columns, as "type:value" (Null.toString), the
			// form the reader passes to Null(String); getNull ignores it for NOT NULL columns.
			column = " " + "nullvalue" + "=\"" + null_ + "\" ";
			xml += column;
			}
		if (columnAttribute_ != 'N')
			{
			column = " " + "attrib" + "=\"" + columnAttribute_ + "\"";
			xml += column;
			}
		if (default_ != null)
			{
			column = " " + "default" + "=\"" + default_.toString() + "\"";
			xml += column;
			}

		if (isPrimaryKey() == true)
			{
			column = " " + "primarykey" + "=\"" + keyName_ + "\"";
			xml += column;
			}
		// For the five defined rule codes the words written below are the ones the reader matches;
		// any other code is written as restrict.
		if (isForeignKey() == true)
			{
			column = " " + "foreignkey" + "=\"" + foreignKey_.fkName_ + "\" " +
			"ref" + "=" + "\"" + foreignKey_.refTableName_ + "." + foreignKey_.refPK_ + "\"";
			xml += column;
			// on delete
			column = " " + "ondelete" + "=";
			xml += column;
			// No-action (3) is written as "noaction", which reads back as no action.
			switch (foreignKey_.deleteRule_)
				{
				case importedKeyCascade:
					xml += "\"" + "cascade" + "\"";
					break;
				case importedKeyNoAction:
					xml += "\"" + "noaction" + "\"";
					break;
				case importedKeySetNull:
					xml += "\"" + "setnull" + "\"";
					break;
				case importedKeySetDefault:
					xml += "\"" + "default" + "\"";
					break;
				default:
					xml += "\"" + "restrict" + "\"";
					break;
				}
			// on update
			column = " " + "onupdate" + "=";
			xml += column;
			switch (foreignKey_.updateRule_)
				{
				case importedKeyCascade:
					xml += "\"" + "cascade" + "\"";
					break;
				case importedKeyNoAction:
					xml += "\"" + "noaction" + "\"";
					break;
				case importedKeySetNull:
					xml += "\"" + "setnull" + "\"";
					break;
				case importedKeySetDefault:
					xml += "\"" + "default" + "\"";
					break;
				default:
					xml += "\"" + "restrict" + "\"";
					break;
				}
			}
		if (notNull_ == true)
			{
			column = " " + "nullable" + "=" + "\"" + "notnull" + "\"";
			xml += column;
			}

		if (isIndexed_ == true)
			{
			column = " " + "indexed" + "=\"true\"";
			xml += column;
			}

		xml += "/>";
		return xml;
		}

	public String toString()
		{
		String msg = "[" + name_ + " " + typeName_ + "(" + size_ + ") " +
					 "JDBC(" +
					 this.getColumnJdbcTypeName() +
					 ")";
		msg += (notNull_ == true) ? " NOT NULL" : " NULL";

		if (isPrimaryKey() == true)
			{
			msg += " PRIMARY KEY NAME " + ((keyName_ != null) ? keyName_ : "(NULL) ");
			}
		if (isForeignKey() == true)
			{
			msg += " FOREIGN KEY NAME " +
				   foreignKey_.fkName_ + " REFERENCES " + foreignKey_.refTableName_ + "." + foreignKey_.refPK_;
			msg += " (";
			// There is no no-action case, so importedKeyNoAction (3) falls to the default branch
			// and prints as RESTRICT; the update switch below does the same.
			switch (foreignKey_.deleteRule_)
				{
				case importedKeyCascade:
					msg += "DELETE ON CASCADE DELETE";
					break;
				case importedKeySetNull:
					msg += "NULL ON CASCADE DELETE";
					break;
				case importedKeySetDefault:
					msg += "DEFAULT ON CASCADE DELETE";
					break;
				default:
					msg += "RESTRICT ON CASCADE DELETE";
					break;
				}
			msg += ")" + "(";
			switch (foreignKey_.updateRule_)
				{
				case importedKeyCascade:
					msg += "FOLLOW ON CASCADE UPDATE";
					break;
				case importedKeySetNull:
					msg += "NULL ON CASCADE UPDATE";
					break;
				case importedKeySetDefault:
					msg += "DEFAULT ON CASCADE UPDATE";
					break;
				default:
					msg += "RESTRICT ON CASCADE UPDATE";
					break;
				}
			msg += ")";
			}
		if (isIndexed_ == true)
			{
			msg += " INDEXED";
			}
		if (default_ != null)
			msg += " default=" + default_;
		// Only H, R and S add a suffix, appended with no space before it; N or any other letter
		// adds nothing.
		String columnType = "";
		if (columnAttribute_ == 'H')
			columnType = "(Hidden)";
		else if (columnAttribute_ == 'R')
			columnType = "(Readonly)";
		else if (columnAttribute_ == 'S')
			columnType = "(System)";

		msg += columnType;
		msg += "]";
		return msg;
		}

	// -----------------------------------------------------------------------------------
	public boolean isIdentical(IMapable col)
		{
		Column c = (Column) col;
		boolean identical = (this.getName().compareToIgnoreCase(c.getName()) == 0) &&
							(this.getColumnType().compareToIgnoreCase(c.getColumnType()) == 0) &&
							(this.getTypeSize() == c.getTypeSize());
		return identical;
		}

	/**
	 * Two columns are equal when name and type name match ignoring case; size, keys and
	 * nullability are not compared.
	 */
	public boolean equals(Object col)
		{
		Column c = (Column) col;
		boolean equal = (this.getName().compareToIgnoreCase(c.getName()) == 0) &&
						(this.getColumnType().compareToIgnoreCase(c.getColumnType()) == 0);
		return equal;
		}

	// -----------------------------------------------------------------------------------
	public boolean isMapable(IMapable mapable)
		{
		return (mapable instanceof Column) ? true : false;
		}

	// ---------------------------------------------------------------------------
	protected void setColumnAttribute(char type)
		{
		columnAttribute_ = type;
		}

	public char getColumnAttribute()
		{
		return columnAttribute_;
		}

	public void setReference(Object o)
		{
		reference_ = o;
		}

	/**
	 * A NOT NULL column always gets the static Null.getNull for its JDBC type with no custom text;
	 * only nullable columns use this column's own null_, which the XML reader or setNull may have
	 * filled.
	 */
	public Object getNull()
		{
		return (isNullable() == false) ? Null.getNull(this.getColumnJdbcType(), null) : null_.getNull();
		}

	/**
	 * Hands the text to this column's Null holder together with the JDBC type held at call time.
	 */
	public void setNull(String nullVal)
		{
		null_.setNull(this.getColumnJdbcType(), nullVal);
		}

	// CHAR values are blank padded or cut to the column size, VARCHAR values are cut to it
	public Object blankPad(Object o)
		{
		if (o == null)
			return o;
		else
			{
			StringBuffer b;
			String s;
			char[] pad;
			int jdbcType = getColumnJdbcType();
			// Values of other JDBC types come back unchanged; for CHAR and VARCHAR a non-String
			// value is first turned into its toString text.
			if ( (jdbcType == Types.CHAR) || 
				 (jdbcType == Types.VARCHAR) )
				{
				if ( o instanceof String)
					{
					s = (String)o;
					}
				else
					{
					s = o.toString();
					}
				// With size 5, CHAR turns "ab" into "ab   " and "abcdefg" into "abcde"; a size of
				// 0, the constructor default, turns any value into an empty string.
				if (jdbcType == Types.CHAR)
					{
					b = new StringBuffer(s);
					if (getTypeSize() > s.length())
						{
						pad = new char[(getTypeSize() - s.length())];
						for (int i = 0; i < pad.length; i++)
							{
							pad[i] = ' ';
							}
						b.append(pad);
						o = b.toString();
						}
					else
						{
						o = b.substring(0, getTypeSize());
						}
					}
				else
					{
					// VARCHAR only shortens: size 5 keeps "ab" and cuts "abcdefg" to "abcde".
					o = s.substring(0, (s.length()<getTypeSize() ? s.length() : getTypeSize()));
					}
				}
			return o;
			} 
		}

	public Object getReference()
		{
		return reference_;
		}

	// ------------------------------------------------------------------------------
	public void setType(String dbType, int jdbcType)
		{
		typeName_ = dbType;
		jdbcType_ = jdbcType;
		}

	/**
	 * Derives the JDBC code from the type name through TypeMap; the two-argument form uses the
	 * caller's code instead.
	 */
	public void setType(String dbType)
		{
		typeName_ = dbType;
		jdbcType_ = TypeMap.getJdbcType(dbType);
		}

	public void setKeyName(String name)
		{
		keyName_ = name;
		}

	public void setForeignKeyInfo(ForeignKey fk)
		{
		foreignKey_ = fk;
		}

	public void setIndex()
		{
		isIndexed_ = true;
		}

	public void setNotIndex()
		{
		isIndexed_ = false;
		}

	public void setDefault(String defaultValue)
		{
		default_ = defaultValue;
		}

	/**
	 * Sets only the flag; the key name comes from setKeyName, and no method here clears the flag.
	 */
	public void setPrimaryKey()
		{
		pk_ = true;
		}

	public void setTypeSize(int size)
		{
		size_ = size;
		}

	public void setColumnName(String columnName)
		{
		name_ = columnName;
		}

	public void setName(String columnName)
		{
		name_ = columnName;
		}

	public void setNullable(boolean yes)
		{
		notNull_ = ! yes;
		}
		
	// -------------------------------------------------------------------------
	public int compareTo(Object comparable)
		{
		int i = -1;
		if (comparable instanceof Column)
			{
			Column column = (Column) comparable;
			if (this.equals(column) == true)
				i = 0;
			else
				i = this.getName().compareTo(column.getName());
			}
		return i;
		}
	
	// -------------------------------------------------------------------------
	public static final void sort(Column[] columns)
		{
		if (columns != null)
			{
			Arrays.sort(columns,
				new Comparator() 
					{
					public int compare(Object o1, Object o2)
						{
						Column c1 = (Column) o1;				
						Column c2 = (Column) o2;				
						return c1.getName().compareTo(c2.getName());
						}
					}
				);
			}
		}
	}
