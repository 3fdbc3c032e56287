/*
 * Writes the rows of a MemoryTable into a database table. checkValidity resolves the target Table
 * once, looking it up on the connected database and refreshing it, then maps each memory-table
 * column to a position among the table's columns. doPopulate and doDeletes turn the rows into a
 * Buffer with that mapping and hand it to a vendor-specific buffered inserter, updater or deleter
 * chosen from the database's product code. A Populator can also be written to and read from a
 * populator XML element holding the database and table.
 */
package mirerix.database;

import mirerix.Buffer;
import mirerix.Library;
import mirerix.MirerixException;
import mirerix.UnsupportedVendorException;
import mirerix.database.peer.PeerDatabase;
import mirerix.database.peer.PeerTable;
import mirerix.util.MemoryTable;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public class Populator extends Library
{
  public static final String XML_TAG = "populator";
  /**
   * Set by setTable, parse or the first checkValidity call, then reused for every later call.
   */
  private Table table_ = null;

  protected AbstractDatabase database_ = null;

  public Populator(AbstractDatabase database)
    throws PopulatorException
  {
    this.database_ = database;
  }

  public Populator(XMLParser xml) throws XMLParserException {
    parse(xml);
  }

  /**
   * Returns null for non-MemoryTable input without checks. The table lookup runs only while table_
   * is null, so a later MemoryTable naming another table is still matched against the first
   * table's columns.
   */
  private int[] checkValidity(Object input)
    throws PopulatorException
  {
    if (input == null) {
      throw new PopulatorException("@POPULATOR.NULL.DATA");
    }

    if ((input instanceof MemoryTable))
    {
      MemoryTable memtbl = (MemoryTable)input;

      String tableName = memtbl.getTableName();

      if (this.table_ == null) {
        if (!(this.database_.isConnected())) throw new PopulatorException("@POPULATOR.NO.CONNECTION=: Database Name = " + this.database_.getDatabaseName()); try
        {
          if (!(this.database_.hasTable(tableName))) throw new PopulatorException("@POPULATOR.NO.TABLE=: " + tableName);
        }
        catch (MirerixException e) {
          throw new PopulatorException(e.getLocalizedMessage());
        }
        this.table_ = this.database_.newTable(tableName);

        if (!(this.table_.refresh())) {
          throw new PopulatorException("@POPULATOR.CANNOT.REFRESH=: " + tableName);
        }
      }

      String[] tcolumn = this.table_.getColumnNames();

      String[] mcolumn = memtbl.getColumnNames();

      if (mcolumn.length > tcolumn.length)
        throw new PopulatorException("@POPULATOR.COLUMN.MISSMATCH=MemoryTable have " + mcolumn.length + " but the database table have " + tcolumn.length + " columns. The must be equal or less.");
      int i;
      int[] indices;
      // Both branches do the same mapping: indices[i] holds the position Util.searchStringArray
      // finds for memory column i among the table's column names, and a negative result for any
      // name throws.
      if (mcolumn.length < tcolumn.length) {
        indices = new int[mcolumn.length];
        for (i = 0; i < mcolumn.length; i++) {
          int idx = Util.searchStringArray(mcolumn[i], tcolumn, false, true);

          if (idx < 0) {
            throw new PopulatorException("@POLULATOR.COLUMN.MISSMATCH=Column name '" + mcolumn[i] + "' on the memory table does not exist on the database.");
          }

          indices[i] = idx;
        }

        return indices;
      }

      indices = new int[mcolumn.length];
      for (i = 0; i < mcolumn.length; i++) {
        int idx = Util.searchStringArray(mcolumn[i], tcolumn, false, true);

        if (idx < 0) {
          throw new PopulatorException("@POLULATOR.COLUMN.MISSMATCH=Column name '" + mcolumn[i] + "' on the memory table does not exist on the database.");
        }

        indices[i] = idx;
      }

      return indices;
    }

    return null;
  }

  public void doPopulate(MemoryTable memtbl)
    throws PopulatorException
  {
    // Validation runs first, so a bad table or column set fails even when there are no rows to
    // write.
    int[] indices = checkValidity(memtbl);
    if (memtbl.rowCount() == 0) {
      return;
    }
    try {
      Buffer buffer = DatabaseUtility.toBuffer(memtbl, indices);

      // The insert SQL is built from all table columns, not only the mapped ones.
      BufferedInserter inserter = getInserter(buffer);

      int columnCount = inserter.setSql(this.table_.getColumns());

      if (columnCount == 0) {
        throw new PopulatorException("[SET.SQL] Zero delta columns encountered. Database may have disconnected or some other database error may have occured.");
      }

      inserter.populate();

      // The update pass runs after the insert, and is skipped when this returns null.
      BufferedUpdater updater = getUpdater(buffer);
      if (updater != null) {
        updater.setSql(this.table_.getColumns());
        updater.populate();
      }
    } catch (Exception e) {
      throw new PopulatorException("@POPULATOR.POPULATE.FAIL=" + e.getLocalizedMessage());
    }
  }

  public void doDeletes(MemoryTable memtbl)
    throws PopulatorException
  {
    int[] indices = checkValidity(memtbl);
    if (memtbl.rowCount() == 0) {
      return;
    }
    try {
      Buffer buffer = DatabaseUtility.toBuffer(memtbl, indices);

      BufferedDeleter deleter = getDeleter(buffer);

      int columnCount = deleter.setSql(this.table_.getColumns());

      if (columnCount == 0) {
        throw new PopulatorException("[SET.SQL] Zero delta columns encountered. Database may have disconnected or some other database error may have occured.");
      }

      deleter.populate();
    } catch (Exception e) {
      throw new PopulatorException("@POPULATOR.INSERT.FAIL=" + e.getLocalizedMessage());
    }
  }

  /**
   * Builds a fresh Database from the product code on each call and casts its inserter to
   * BufferedInserter. Only UnsupportedVendorException is converted here, so a different inserter
   * type escapes as ClassCastException; database_ must be set.
   */
  public BufferedInserter getInserter(Buffer buffer)
    throws PopulatorException
  {
    try
    {
      String productCode = this.database_.getProductCode();

      Database database = new Database(productCode);

      BufferedInserter inserter = (BufferedInserter)database.newInserter(this.table_, buffer);

      return inserter;
    } catch (UnsupportedVendorException e) {
      throw new PopulatorException(e.getLocalizedMessage());
    }
  }

  /**
   * Same pattern as getInserter, for the updater.
   */
  public BufferedUpdater getUpdater(Buffer buffer)
    throws PopulatorException
  {
    try
    {
      String productCode = this.database_.getProductCode();

      Database database = new Database(productCode);

      BufferedUpdater updater = (BufferedUpdater)database.newUpdater(this.table_, buffer);

      return updater;
    } catch (UnsupportedVendorException e) {
      throw new PopulatorException(e.getLocalizedMessage());
    }
  }

  public BufferedDeleter getDeleter(Buffer buffer)
    throws PopulatorException
  {
    try
    {
      String productCode = this.database_.getProductCode();

      Database database = new Database(productCode);

      BufferedDeleter deleter = (BufferedDeleter)database.newDeleter(this.table_, buffer);

      return deleter;
    } catch (UnsupportedVendorException e) {
      throw new PopulatorException(e.getLocalizedMessage());
    }
  }

  /**
   * Bypasses the lookup and refresh in checkValidity.
   */
  public void setTable(Table table)
  {
    this.table_ = table;
  }

  /**
   * Writes the database, then the table, each only if set; parse accepts them in either order.
   */
  public String toXML() {
    StringBuilder xml = new StringBuilder();

    xml.append("<").append("populator").append(">");

    if (this.database_ != null) {
      xml.append(this.database_.toXML());
    }
    if (this.table_ != null) {
      xml.append(this.table_.toXML());
    }
    xml.append("</").append("populator").append(">");

    return xml.toString();
  }

  protected void parse(XMLParser xml)
    throws XMLParserException
  {
    boolean valid = false;

    XMLStreamReader xmlr = xml.getReader();
    try
    {
      String item = null;

      while (xmlr.hasNext()) {
        if (xmlr.isStartElement()) {
          item = xmlr.getLocalName();

          if (item.equalsIgnoreCase("populator")) {
            valid = true;

            xmlr.next();
          }
          else if (item.equalsIgnoreCase("database.table")) {
            // PeerTable and PeerDatabase read from the shared parser; no next() follows, so they
            // decide where the reader continues.
            this.table_ = new PeerTable(xml);
          } else if (item.equalsIgnoreCase("sql.database"))
          {
            this.database_ = new PeerDatabase(xml);
          } else {
            // skip unknown elements
            xmlr.next();
          }

        }
        else if (xmlr.isEndElement()) {
          // An end tag before the populator start throws, and the catch below rewraps that with
          // the [XML.READER] prefix.
          if (!(valid)) {
            throw new XMLParserException("@XML.INVALID");
          }

          item = xmlr.getLocalName();
          xmlr.next();

          // Start tags match case-insensitively, but the closing populator tag must match exactly.
          if (item.equals("populator")) {
            // Links the parsed table to the parsed database; without a database.table element
            // table_ is null here, and the NullPointerException surfaces as an XMLParserException.
            this.table_.setDatabase(this.database_);
            return;
          }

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
      throw new XMLParserException("[XML.READER] " + e.toString());
    }
  }
}
