/*
 * Keeps a table's column indexes as an array of ColumnIndex. The array is filled from a
 * table.index XML element, from JDBC index metadata through refresh, or one entry at a time
 * through add and remove, which each replace the array with a resized copy. It stays null until
 * something is stored, and each reader method treats null as no indexes. The table name comes from
 * the attached Table when there is one, otherwise from the name read from XML.
 */
package mirerix.database;

import java.sql.ResultSet;
import java.util.Vector;

import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public class Index
  implements Cloneable
{
  public static final String XML_TAG = "table.index";
  /**
   * Null means no indexes; add keeps entries distinct by ColumnIndex.equals.
   */
  protected ColumnIndex[] indexes_ = null;

  protected Table table_ = null;

  protected String tableName_ = null;

  public Index()
  {
  }

  /**
   * Deep-copies each ColumnIndex but shares the same Table. A source with null indexes gives an
   * empty array here, so the copy prints nothing in toString instead of the no-indexes text, and
   * toXML writes an empty table.index element instead of an empty string.
   */
  public Index(Index index)
  {
    ColumnIndex[] columnIndex = index.getIndexes();
    int len = columnIndex == null ? 0 : columnIndex.length;
    this.indexes_ = new ColumnIndex[len];
    for (int i = 0; i < len; i++)
      this.indexes_[i] = new ColumnIndex(columnIndex[i]);
    this.tableName_ = index.getTableName();
    this.table_ = index.getTable();
  }

  public Index(Table table)
  {
    this.table_ = table;
  }

  public Index(XMLParser xml)
    throws XMLParserException
  {
    boolean valid = false;

    Vector vColumnIndex = new Vector();

    XMLStreamReader xmlr = xml.getReader();
    try {
      String item = null;

      while (xmlr.hasNext()) {
        if (xmlr.isStartElement()) {
          item = xmlr.getLocalName();

          if (item.equalsIgnoreCase("table.index")) {
            valid = true;

            // Takes the first attribute by position, whatever its name; toXML writes it back as
            // the table attribute.
            this.tableName_ = xmlr.getAttributeValue(0);

            xmlr.next();
          }
          else if (item.equalsIgnoreCase("column.index"))
          {
            // No next() follows, so where the reader stands afterwards is up to the ColumnIndex
            // constructor.
            ColumnIndex columnIndex = new ColumnIndex(xml);
            vColumnIndex.add(columnIndex);
          } else {
            xmlr.next();
          }
        } else if (xmlr.isEndElement()) {
          // The first end element the loop meets ends parsing; meeting one before any table.index
          // start is an error.
          if (!(valid)) {
            throw new XMLParserException("@XML.INVALID");
          }

          // With no column.index read, indexes_ stays null rather than becoming an empty array.
          if (vColumnIndex.size() > 0) {
            this.indexes_ = new ColumnIndex[vColumnIndex.size()];

            for (int i = 0; i < this.indexes_.length; i++) {
              this.indexes_[i] = ((ColumnIndex)vColumnIndex.get(i));
            }
          }

          xmlr.next();
          return;
        }
        else if (xmlr.isWhiteSpace()) {
          xmlr.next();
        } else {
          xmlr.next();
        }
      }

    }
    catch (Exception e)
    {
      // Also catches the @XML.INVALID exception thrown above, so callers see it with the
      // [XML.READER] prefix.
      throw new XMLParserException("[XML.READER] " + e.toString());
    }
  }

  public Object clone()
  {
    return new Index(this);
  }

  public String getTableName()
  {
    return (this.table_ == null) ? this.tableName_ : this.table_.getTableName();
  }

  public boolean hasIndex()
  {
    return (this.indexes_ != null && this.indexes_.length > 0);
  }

  public Table getTable()
  {
    return this.table_;
  }

  public boolean contains(ColumnIndex column)
  {
    if (this.indexes_ == null) return false;

    for (int i = 0; i < this.indexes_.length; i++)
      if (this.indexes_[i].equals(column))
        return true;
    return false;
  }

  public ColumnIndex getIndex(int col)
  {
    // No bounds check: a col outside the array throws ArrayIndexOutOfBoundsException.
    return ((this.indexes_ == null) ? null : this.indexes_[col]);
  }

  public ColumnIndex[] getIndexes()
  {
    return this.indexes_;
  }

  public int size()
  {
    return ((this.indexes_ == null) ? 0 : this.indexes_.length);
  }

  public boolean isUnique(int col)
  {
    // hasIndex guards only the null or empty case; col still has to be in range.
    return (hasIndex() ? getIndex(col).isUnique() : false);
  }

  public String toString()
  {
    String msg = "";

    if (this.indexes_ == null)
      msg = "[THERE ARE NO INDEXES]";
    else {
      for (int i = 0; i < this.indexes_.length; i++)
      {
        if (i != 0) {
          msg = msg + ",";
        }
        // Two entries give "[a],[b]", each rendered against table_.
        msg = msg + "[" + this.indexes_[i].toString(this.table_) + "]";
      }
    }

    return msg;
  }

  public String toXML()
  {
    String xml = "";
    if (this.indexes_ == null) {
      return xml;
    }

    xml = xml + "<table.index table=\"" + getTableName() + "\">";

    for (int i = 0; i < this.indexes_.length; i++) {
      ColumnIndex idx = this.indexes_[i];
      xml = xml + idx.toXML();
    }

    xml = xml + "</table.index>";

    return xml;
  }

  public boolean refresh()
  {
    if (this.table_ == null) {
      return false;
    }

    String tablename = getTableName();

    ResultSet rs = null;
    try {
      // Passing false for unique asks JDBC for every index, not only unique ones, and false for
      // approximate asks for exact data.
      rs = this.table_.getDatabase().getAgent().getConnection().getMetaData().getIndexInfo(null, null, tablename, false, false);

      Vector vIndexColumn = new Vector();

      while (rs.next()) {
        String columnName = rs.getString("COLUMN_NAME");

        short type = rs.getShort("TYPE");
        boolean unique = (!(rs.getBoolean("NON_UNIQUE")));
        String indexName = rs.getString("INDEX_NAME");

        String qualifier = rs.getString("INDEX_QUALIFIER");
        int numOfPages = rs.getInt("PAGES");

        ColumnIndex index = new ColumnIndex(columnName, type, unique, indexName);

        // Only rows whose ColumnIndex has a column are kept.
        if (index.getColumn() != null) vIndexColumn.add(index);

      }

      rs.close();

      // With no usable rows the old indexes_ is left as it was, yet refresh still returns true. On
      // any exception the array is untouched, and false comes back after the result set is closed.
      if (vIndexColumn.size() > 0)
      {
        this.indexes_ = ((ColumnIndex[])vIndexColumn.toArray(new ColumnIndex[0]));
      }return true;
    }
    catch (Exception e)
    {
      if (rs != null)
        try {
          rs.close();
        } catch (Exception ignored) { } return false;
    }
  }

  /**
   * A duplicate by contains is refused with false; otherwise the array grows by one, e.g. length 2
   * becomes 3 with the new entry at index 2.
   */
  public boolean add(ColumnIndex index)
  {
    if (contains(index)) {
      return false;
    }
    if (this.indexes_ != null) {
      ColumnIndex[] newArray = new ColumnIndex[this.indexes_.length + 1];
      for (int i = 0; i < this.indexes_.length; i++)
        newArray[i] = this.indexes_[i];
      this.indexes_ = newArray;
    } else {
      this.indexes_ = new ColumnIndex[1];
    }

    this.indexes_[(this.indexes_.length - 1)] = index;

    return true;
  }

  /**
   * Removes only the first entry equal to column, calling column.equals, so a null column throws
   * NullPointerException when indexes exist.
   */
  public boolean remove(ColumnIndex column)
  {
    if (this.indexes_ == null) {
      return false;
    }

    int index = -1;
    for (int i = 0; i < this.indexes_.length; i++) {
      if (column.equals(this.indexes_[i])) {
        index = i;
        break;
      }
    }

    if (index != -1) {
      ColumnIndex[] tempIndex = new ColumnIndex[this.indexes_.length - 1];

      int ii = 0;
      for (int i = 0; i < this.indexes_.length; i++) {
        if (i != index) {
          tempIndex[ii] = this.indexes_[i];
          ii += 1;
        }
      }
      this.indexes_ = tempIndex;

      return true;
    }

    return false;
  }
}
