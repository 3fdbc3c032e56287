/*
 * Turns one request protocol carrying an instruction into a response protocol by running database,
 * table, fetcher, populator, checksum or delta commands. Objects that must outlive a single
 * request, such as open databases, fetchers, buffered populators, checksum engines and delta
 * processors, are kept in a static map keyed first by the protocol's session and then by a string
 * identifier. Later requests find those objects again through the same identifiers. A caller
 * constructs the handler, calls execute, then reads getResponse or, after a thrown
 * ProtocolException, getFault. Each command category has its own handler method, and execute tries
 * them in turn.
 */
package mirerix.protocol;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;

import mirerix.Buffer;
import mirerix.Comparator;
import mirerix.Connect;
import mirerix.VendorClassFactory;
import mirerix.database.AbstractDatabase;
import mirerix.database.AbstractPopulator;
import mirerix.database.BufferedDeleter;
import mirerix.database.BufferedInserter;
import mirerix.database.BufferedUpdater;
import mirerix.database.Column;
import mirerix.database.DatabaseConnector;
import mirerix.database.Fetcher;
import mirerix.database.Populator;
import mirerix.database.PopulatorException;
import mirerix.database.Table;
import mirerix.delta.AbstractDelta;
import mirerix.delta.Checksum;
import mirerix.delta.IDelta;
import mirerix.delta.peer.PeerDelta;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 * Holds the request protocol and the response or fault built from it, so one instance serves one
 * request. The per-session object registry is static and is therefore shared by every instance in
 * the same JVM.
 */
public class RequestHandler
{
  /**
   * Type tags for the XML payloads that travel as response values. The receiver reads each payload
   * as a fetcher, result set, populator, database, table, memory table or table list depending on
   * the tag.
   */
  public static final String TYPETAG_FETCHER   = "xml:fetcher";
  public static final String TYPETAG_RESULTSET = "xml:resultset";
  public static final String TYPETAG_POPULATOR = "xml:populator";
  public static final String TYPETAG_DATABASE  = "xml:sql.database";
  public static final String TYPETAG_TABLE  = "xml:database.table";
  public static final String TYPETAG_MEMORYTABLE  = "xml:memory.table";
  public static final String TYPETAG_TABLES  = "xml:database.tables";

  /**
   * These tags are the simple class names, for example "String", "Boolean", "Long" and "Integer".
   * The string-array responses further down use String[].class.getSimpleName(), which is
   * "String[]".
   */
  public static final String TYPETAG_STRING   = String.class.getSimpleName();
  public static final String TYPETAG_BOOLEAN  = Boolean.class.getSimpleName();
  public static final String TYPETAG_LONG     = Long.class.getSimpleName();
  public static final String TYPETAG_INTEGER  = Integer.class.getSimpleName();
  /**
   * "null" marks a response that carries no value, for example a table refresh on a missing table.
   * "void" marks a command that has no result value.
   */
  public static final String TYPETAG_NULL     = "null";
  public static final String TYPETAG_VOID     = "void";

  /**
   * Category names are compared with equalsIgnoreCase, so a request with "Database" or "TABLE" is
   * accepted as well.
   */
  public static final String INSTRUCTION_CATEGORY_DATABASE = "database";
  public static final String INSTRUCTION_CATEGORY_TABLE = "table";
  public static final String INSTRUCTION_CATEGORY_POPULATOR = "populate";
  public static final String INSTRUCTION_CATEGORY_FETCHER = "fetcher";
  public static final String INSTRUCTION_CATEGORY_DELTA = "delta";
  public static final String INSTRUCTION_CATEGORY_CHECKSUM = "checksum";

  /**
   * Instruction names are only looked up inside their category. The same word, such as "refresh"
   * or "close", therefore means different commands in different categories.
   */
  public static final String INSTRUCTION_TABLE_REFRESH       = "refresh";
  public static final String INSTRUCTION_TABLE_ROWCOUNT      = "rowcount";
  public static final String INSTRUCTION_TABLE_INQUIRY       = "inquiry";
  public static final String INSTRUCTION_TABLE_INQUIRYX      = "inquiryx";
  public static final String INSTRUCTION_TABLE_CREATE        = "create";
  public static final String INSTRUCTION_TABLE_LOCK          = "lock";
  public static final String INSTRUCTION_TABLE_UNLOCK          = "unlock";
  public static final String INSTRUCTION_TABLE_FETCHER       = "fetcher";
  public static final String INSTRUCTION_TABLE_POPULATOR     = "populator";
  public static final String INSTRUCTION_TABLE_GETDB     = "getdb";
      
  public static final String INSTRUCTION_DATABASE_CONNECT  = "connect";
  public static final String INSTRUCTION_DATABASE_CLOSE  = "close";
  public static final String INSTRUCTION_DATABASE_COMMIT  = "commit";
  public static final String INSTRUCTION_DATABASE_ROLLBACK  = "rollback";
  public static final String INSTRUCTION_DATABASE_AUTOCOMMIT  = "autocommit";
  public static final String INSTRUCTION_DATABASE_FETCHALL   = "fetchall";
  public static final String INSTRUCTION_DATABASE_EXECUTE    = "execute";
  public static final String INSTRUCTION_DATABASE_EXECQUERY  = "execquery";
  public static final String INSTRUCTION_DATABASE_REFRESH   = "refresh";
  public static final String INSTRUCTION_DATABASE_TABLES     = "tables";
  public static final String INSTRUCTION_DATABASE_VIEWS     = "views";
  public static final String INSTRUCTION_DATABASE_TABLENAMES     = "tablenames";
  public static final String INSTRUCTION_DATABASE_SCRIPT     = "script";

  public static final String INSTRUCTION_POPULATOR_INSERT  = "insert";
  public static final String INSTRUCTION_POPULATOR_UPDATE  = "update";
  public static final String INSTRUCTION_POPULATOR_DELETE  = "delete";
  public static final String INSTRUCTION_POPULATOR_CLOSE  = "close";

  public static final String INSTRUCTION_FETCHER_FETCH  = "fetch";
  public static final String INSTRUCTION_FETCHER_NEXT  = "next";
  public static final String INSTRUCTION_FETCHER_FETCHRANGE  = "fetchrange";
  public static final String INSTRUCTION_FETCHER_FETCHROW  = "fetchrow";
  public static final String INSTRUCTION_FETCHER_FETCHALL  = "fetchall";
  public static final String INSTRUCTION_FETCHER_REWIND  = "rewind";
  public static final String INSTRUCTION_FETCHER_CLOSE  = "close";

  public static final String INSTRUCTION_DELTA_INIT  = "init";
  public static final String INSTRUCTION_DELTA_NEXT  = "next";
  public static final String INSTRUCTION_DELTA_CHUNK  = "chunk";
  public static final String INSTRUCTION_DELTA_CLOSE  = "close";
  public static final String INSTRUCTION_DELTA_CONSTRUCT  = "construct";

  public static final String INSTRUCTION_CHECKSUM_FIRSTTIME  = "firsttime";
  public static final String INSTRUCTION_CHECKSUM_CHANGED  = "changed";
  public static final String INSTRUCTION_CHECKSUM_APPLY  = "apply";
  public static final String INSTRUCTION_CHECKSUM_DELTA  = "delta";
  public static final String INSTRUCTION_CHECKSUM_NEXT  = "next";
  public static final String INSTRUCTION_CHECKSUM_RESET  = "reset";
  public static final String INSTRUCTION_CHECKSUM_CLOSE  = "close";
  public static final String INSTRUCTION_CHECKSUM_CONSTRUCT  = "construct";

  /**
   * Maps a session value to a Hashtable of identifier to live object. Because Hashtable rejects
   * null keys and values, neither a null session nor a null object can be stored.
   */
  private static final Hashtable states_ = new Hashtable();
  /**
   * Set only when a handler catches an exception. It is a clone of the request with fault details,
   * and execute clears it at the start of each run.
   */
  private Protocol               fault_;
  /**
   * Built on a clone of the request by whichever command handled it. The caller reads it through
   * getResponse.
   */
  private Protocol               response_;
  /**
   * The request being interpreted. Its session selects the registry slot, and its timeout is
   * applied to databases.
   */
  private Protocol               protocol_;


  /**
   * Rejects a null protocol, a protocol without a body, and a protocol already marked as a
   * response. Only requests are stored for later execution.
   */
  public RequestHandler(Protocol protocol) throws ProtocolException
  {
    if(null == protocol) throw new ProtocolException("@PROTOCOL.INTERPRET.NOPROTOCOL=Null protocol.");
    if(null == protocol.getBody()) throw new ProtocolException("@PROTOCOL.INTERPRET.NOPROTOCOL=The protocol is empty.");
    if(protocol.isResponse()) throw new ProtocolException("@PROTOCOL.RESPONSE.FAILED=The protocol is not of response type.");

    protocol_ = protocol;
  }

  /**
   * Dispatches on the kind of request: an invoke goes to executeInvoke and an instruction goes to
   * executeInstruction. A request that is neither throws at once and builds no fault protocol.
   */
  public void execute() throws ProtocolException
  {
    fault_ = null;
    
    if(protocol_.isInvoke())
    {
      executeInvoke(protocol_.getInvoke());
    }
    else if(protocol_.isInstruction())
    {
      executeInstruction(protocol_.getInstruction());
    }
    else
    {
      // Invoke and Instruction not found
      throw new ProtocolException("@PROTOCOL.INTERPRET.FAILED=The specified protocol does not " +
                                  "contain invoke or Instruction. ");
    }
  }

  /**
   * Returns whatever the last successful command stored. Before any command succeeds this is null.
   */
  public final Protocol getResponse()
  {
    return response_;
  }

  /**
   * Non-null only after a handler has failed and thrown. Clients can read the fault details here
   * after catching the ProtocolException from execute.
   */
  public final Protocol getFault() throws ProtocolException
  {
    return fault_;
  }

  protected void executeInvoke(Protocol.Invoke invoke) throws ProtocolException
  {
    
  }

  /**
   * Tries the handlers in this order: database, table, fetcher, populator, checksum, delta. Each
   * handler returns false when the category does not match or, for database and table, when the
   * instruction name is unknown in that category. For example, category "database" with name
   * "views" and an unregistered identifier makes doDatabase return false. None of the others
   * match, so the request ends in the generic invalid-command fault.
   */
  protected void executeInstruction(Protocol.Instruction instruction) throws ProtocolException
  {
    if(!doDatabase(instruction))
    {
      if(!doTable(instruction))
      {
        if(!doFetcher(instruction))
        {
          if(!doPopulator(instruction))
          {
            if(!doChecksum(instruction))
            {
              if(!doDelta(instruction))
              {
                // Reached only when every handler declined. The fault is built here, then thrown
                // as an exception carrying its fault message.
                fault_ = (Protocol) protocol_.clone();
                fault_.fault(instruction.Identifier,
                             INSTRUCTION_CATEGORY_DATABASE,
                             "@PROTOCOL.INTERPRET.FAILED",
                             "Please provide a valid category and command");
                throw new ProtocolException(fault_.getFault().FaultMessage);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Handles table commands against a pooled database. The first three parameters are always the
   * pool identifier, a connection string and a table name. When no database is registered under
   * that identifier yet, a new connection is opened and stored, so later table or database
   * requests can reuse it. Any failure is turned into a fault and rethrown.
   */
  protected boolean doTable(Protocol.Instruction instruction) throws ProtocolException
  {
    boolean handled = false;

    if(INSTRUCTION_CATEGORY_TABLE.equalsIgnoreCase(instruction.InstructionCategory))
    {
      try
      {
        if(INSTRUCTION_TABLE_REFRESH.equalsIgnoreCase(instruction.InstructionName))
        {
          String identifier = (String) instruction.Params[0].ParamValue;
          String connect = (String) instruction.Params[1].ParamValue;
          String tablename = (String) instruction.Params[2].ParamValue;
      
          AbstractDatabase db = null;
          // A Connect and connector are built on every request, even though connect() is only
          // called when nothing is pooled under the identifier.
          Connect connection = new Connect(connect);
          DatabaseConnector connector = new DatabaseConnector();
          connector.setConnect(connection);
       
          // A pooled database is reused as-is. Unlike the database connect command, a pooled
          // connection that has dropped is not replaced, so the isConnected check below turns it
          // into a fault.
          if(hasEntry(identifier))
          {
            // reuse the pooled connection
            db = (AbstractDatabase) get(identifier);
          }
          else
          {
            // establish a new connection
            db = connector.connect();
            put(identifier, db);
          }

          if(!db.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          // set the timeout
          db.setTimeout(protocol_.getTimeout());
       
          // The table description is refreshed from the database before it is serialized. The XML
          // therefore reflects the current metadata.
          if(db.hasTable(tablename))
          {
            Table table = db.newTable(tablename);
            table.refresh();

            String xml = table.toXML();
            response_ = (Protocol) protocol_.clone();
            response_.response(instruction.Identifier, TYPETAG_TABLE, xml);
          }
          else
          {
            // A missing table is not an error here. It is answered with the "null" type tag and no
            // value.
            response_ = (Protocol) protocol_.clone();
            response_.response(instruction.Identifier, TYPETAG_NULL, null);
          }

          handled = true;
        }
        else if(INSTRUCTION_TABLE_CREATE.equalsIgnoreCase(instruction.InstructionName))
        {
          String identifier = (String) instruction.Params[0].ParamValue;
          String connect = (String) instruction.Params[1].ParamValue;
          String tablename = (String) instruction.Params[2].ParamValue;
          // Each entry is an XML fragment parsed into one Column. An unparsable fragment throws
          // and becomes a fault before any connection is used.
          String[] fields = (String[]) instruction.Params[3].ParamValue;

          AbstractDatabase db = null;
          Connect connection = new Connect(connect);
          Column[] columns = new Column[fields.length];

          // Create columns
          for(int i = 0;i < fields.length;i++)
          {
            columns[i] = new Column(new XMLParser(fields[i]));
          }

          DatabaseConnector connector = new DatabaseConnector();
          connector.setConnect(connection);
       
          if(hasEntry(identifier))
          {
            // reuse the pooled connection
            db = (AbstractDatabase) get(identifier);
          }
          else
          {
            // establish a new connection
            db = connector.connect();
            put(identifier, db);
          }

          if(!db.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          // set the timeout
          db.setTimeout(protocol_.getTimeout());

          // Create table unless it already existed
          boolean created = false;
          // If the table already exists nothing is created and false is returned. False is also
          // returned when create itself reports failure.
          if(!db.hasTable(tablename))
          {
            Table table = db.newTable(tablename);
            created = table.create(columns);
          }

          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_BOOLEAN, new Boolean(created));

          // Returns directly instead of setting handled, with the same effect as the other
          // branches.
          return true;
        }
        else if(INSTRUCTION_TABLE_ROWCOUNT.equalsIgnoreCase(instruction.InstructionName))
        {
          String identifier = (String) instruction.Params[0].ParamValue;
          String connect = (String) instruction.Params[1].ParamValue;
          String tablename = (String) instruction.Params[2].ParamValue;

          AbstractDatabase db = null;
          Connect connection = new Connect(connect);

          DatabaseConnector connector = new DatabaseConnector();
          connector.setConnect(connection);
       
          if(hasEntry(identifier))
          {
            // reuse the pooled connection
            db = (AbstractDatabase) get(identifier);
          }
          else
          {
            // establish a new connection
            db = connector.connect();
            put(identifier, db);
          }

          if(!db.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          // set the timeout
          db.setTimeout(protocol_.getTimeout());

          // Retrieve row count
          long rowcount = -1;
          // The count stays -1 when the table does not exist. Clients can therefore tell a missing
          // table from an empty one, which reports 0.
          if(db.hasTable(tablename))
          {
            rowcount = db.newTable(tablename).getRowCount();
          }

          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_LONG, new Long(rowcount));

          handled = true;
        }
        else if(INSTRUCTION_TABLE_INQUIRY.equalsIgnoreCase(instruction.InstructionName))
        {
          String identifier = (String) instruction.Params[0].ParamValue;
          String connect = (String) instruction.Params[1].ParamValue;
          String tablename = (String) instruction.Params[2].ParamValue;
          // A where-clause string passed unchanged to Table.inquiry.
          String where = (String) instruction.Params[3].ParamValue;

          AbstractDatabase db = null;
          Connect connection = new Connect(connect);

          DatabaseConnector connector = new DatabaseConnector();
          connector.setConnect(connection);
       
          if(hasEntry(identifier))
          {
            // reuse the pooled connection
            db = (AbstractDatabase) get(identifier);
          }
          else
          {
            // establish a new connection
            db = connector.connect();
            put(identifier, db);
          }

          if(!db.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          // set the timeout
          db.setTimeout(protocol_.getTimeout());

          // No existence check is made here. A table that cannot be refreshed, including a missing
          // one, ends as a @TABLE.CANNOT.REFRESH fault.
          Table table = db.newTable(tablename);
          if(!table.refresh()) throw new ProtocolException("@TABLE.CANNOT.REFRESH");

          int count = table.inquiry(where);

          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_INTEGER, new Integer(count));

          handled = true;
        }
        else if(INSTRUCTION_TABLE_INQUIRYX.equalsIgnoreCase(instruction.InstructionName))
        {
          String identifier = (String) instruction.Params[0].ParamValue;
          String connect = (String) instruction.Params[1].ParamValue;
          String tablename = (String) instruction.Params[2].ParamValue;
          String[] columns = (String[]) instruction.Params[3].ParamValue;
          // Column names and matching values given as parallel arrays for Table.inquiry.
          Object[] values = (Object[]) instruction.Params[4].ParamValue;


          AbstractDatabase db = null;
          Connect connection = new Connect(connect);

          DatabaseConnector connector = new DatabaseConnector();
          connector.setConnect(connection);
       
          if(hasEntry(identifier))
          {
            // reuse the pooled connection
            db = (AbstractDatabase) get(identifier);
          }
          else
          {
            // establish a new connection
            db = connector.connect();
            put(identifier, db);
          }

          if(!db.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          // set the timeout
          db.setTimeout(protocol_.getTimeout());

          Table table = db.newTable(tablename);
          if(!table.refresh()) throw new ProtocolException("@TABLE.CANNOT.REFRESH");

          int count = table.inquiry(columns, values);

          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_INTEGER, new Integer(count));

          handled = true;
        }
        else if(INSTRUCTION_TABLE_LOCK.equalsIgnoreCase(instruction.InstructionName))
        {
          String identifier = (String) instruction.Params[0].ParamValue;
          String connect = (String) instruction.Params[1].ParamValue;
          String tablename = (String) instruction.Params[2].ParamValue;
          // The fourth parameter must be a Boolean. It selects the lock mode passed to Table.lock,
          // and a missing value or one of another type throws and becomes a fault.
          boolean read = ((Boolean)instruction.Params[3].ParamValue).booleanValue();

          AbstractDatabase db = null;
          Connect connection = new Connect(connect);

          DatabaseConnector connector = new DatabaseConnector();
          connector.setConnect(connection);
       
          if(hasEntry(identifier))
          {
            // reuse the pooled connection
            db = (AbstractDatabase) get(identifier);
          }
          else
          {
            // establish a new connection
            db = connector.connect();
            put(identifier, db);
          }

          if(!db.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          // set the timeout
          db.setTimeout(protocol_.getTimeout());

          boolean locked = false;
          // Locking a missing table simply answers false. Locking an existing table whose refresh
          // fails is a fault.
          if(db.hasTable(tablename))
          {
            Table table = db.newTable(tablename);
            if(!table.refresh()) throw new ProtocolException("@TABLE.CANNOT.REFRESH");

            locked = table.lock(read);
          }

          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_BOOLEAN, new Boolean(locked));

          handled = true;
        }
        else if(INSTRUCTION_TABLE_UNLOCK.equalsIgnoreCase(instruction.InstructionName))
        {
          String identifier = (String) instruction.Params[0].ParamValue;
          String connect = (String) instruction.Params[1].ParamValue;
          String tablename = (String) instruction.Params[2].ParamValue;

          AbstractDatabase db = null;
          Connect connection = new Connect(connect);

          DatabaseConnector connector = new DatabaseConnector();
          connector.setConnect(connection);
       
          if(hasEntry(identifier))
          {
            // reuse the pooled connection
            db = (AbstractDatabase) get(identifier);
          }
          else
          {
            // establish a new connection
            db = connector.connect();
            put(identifier, db);
          }

          if(!db.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          // set the timeout
          db.setTimeout(protocol_.getTimeout());

          boolean unlocked = false;
          // Like lock, unlock answers false for a missing table instead of failing.
          if(db.hasTable(tablename))
          {
            Table table = db.newTable(tablename);
            if(!table.refresh()) throw new ProtocolException("@TABLE.CANNOT.REFRESH");

            unlocked = table.unlock();
          }

          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_BOOLEAN, new Boolean(unlocked));

          handled = true;
        }
        else if(INSTRUCTION_TABLE_FETCHER.equalsIgnoreCase(instruction.InstructionName))
        {
          String identifier = (String) instruction.Params[0].ParamValue;
          String connect = (String) instruction.Params[1].ParamValue;
          String tablename = (String) instruction.Params[2].ParamValue;
          // The client chooses this id. Later fetcher-category requests must send it as their
          // instruction identifier, because doFetcher looks the fetcher up by that identifier.
          String fetchid = (String) instruction.Params[3].ParamValue;

          AbstractDatabase db = null;
          Connect connection = new Connect(connect);

          DatabaseConnector connector = new DatabaseConnector();
          connector.setConnect(connection);
       
          if(hasEntry(identifier))
          {
            // reuse the pooled connection
            db = (AbstractDatabase) get(identifier);
          }
          else
          {
            // establish a new connection
            db = connector.connect();
            put(identifier, db);
          }

          if(!db.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          // set the timeout
          db.setTimeout(protocol_.getTimeout());

          // Get fetcher for the table. Use the table metadata to perform fetch.
          if(!db.hasTable(tablename)) throw new ProtocolException("@TABLE.NOT.FOUND");

          // refresh the table
          Table table = db.newTable(tablename);
          if(!table.refresh()) throw new ProtocolException("@TABLE.CANNOT.REFRESH");

          // get fetcher and register it under the given fetch id
          Fetcher fetcher = table.newFetcher();
          // Registered in the caller's session. It is removed again by a fetcher "close"
          // instruction.
          put(fetchid, fetcher);

          // return fetcher description
          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_FETCHER, fetcher.toXML());

          handled = true;
        }
        else if(INSTRUCTION_TABLE_POPULATOR.equalsIgnoreCase(instruction.InstructionName))
        {
          String identifier = (String) instruction.Params[0].ParamValue;
          String connect = (String) instruction.Params[1].ParamValue;
          String tablename = (String) instruction.Params[2].ParamValue;
          String instanceid = (String) instruction.Params[3].ParamValue;

          AbstractDatabase db = null;
          Connect connection = new Connect(connect);

          DatabaseConnector connector = new DatabaseConnector();
          connector.setConnect(connection);
       
          if(hasEntry(identifier))
          {
            // reuse the pooled connection
            db = (AbstractDatabase) get(identifier);
          }
          else
          {
            // establish a new connection
            db = connector.connect();
            put(identifier, db);
          }

          if(!db.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          // set the timeout
          db.setTimeout(protocol_.getTimeout());

          // the table must exist
          if(!db.hasTable(tablename)) throw new ProtocolException("@TABLE.NOT.FOUND");

          // refresh the table
          Table table = db.newTable(tablename);
          if(!table.refresh()) throw new ProtocolException("@TABLE.CANNOT.REFRESH");

          // get populator and do not associate it with an instance id
          Populator populator = table.newPopulator();

          // return populator description
          response_ = (Protocol) protocol_.clone();
          // The populator is described to the client but not registered. The populate category
          // builds and registers its own buffered operations from the XML the client sends back.
          response_.response(instruction.Identifier, TYPETAG_POPULATOR, populator.toXML());

          handled = true;
        }
        else
        {
          // An unknown table instruction returns false, so executeInstruction falls through to its
          // invalid-command fault.
          handled = false;
        }
      }
      catch(Exception ex)
      {
        // Every exception in the branches above, including the ProtocolExceptions they throw
        // themselves, lands here. The fault carries the localized message, and the rethrown
        // exception carries getMessage(). The fault uses the database category string, as in every
        // handler in this class.
        fault_ = (Protocol) protocol_.clone();
        fault_.fault(instruction.Identifier,
                     INSTRUCTION_CATEGORY_DATABASE,
                     "@PROTOCOL.INTERPRET.FAILED",
                     ex.getLocalizedMessage());

        throw new ProtocolException(ex.getMessage());
      }
    }

    return handled;
  }

  /**
   * Works on a fetcher registered earlier by the table "fetcher" command under the instruction
   * identifier. The client sends its copy of the fetcher as XML in the first parameter. Settings
   * that differ are copied onto the registered fetcher before the command runs, and the fetcher's
   * state is returned as XML afterwards.
   */
  protected boolean doFetcher(Protocol.Instruction instruction) throws ProtocolException
  {
    boolean handled = false;

    if(INSTRUCTION_CATEGORY_FETCHER.equalsIgnoreCase(instruction.InstructionCategory))
    {
      try
      {
        String xml = (String) instruction.Params[0].ParamValue;
        // The XML parameter is read first, then the registration is checked. An unregistered
        // identifier fails before any parsing.
        if(!hasEntry(instruction.Identifier)) throw new ProtocolException("@FETCHER.NO.INSTANCE");

        // The parsed fetcher is used only as a source of settings. All fetching runs on the
        // registered instance, which keeps its cursor and connection between requests.
        Fetcher fetcher = new Fetcher(new XMLParser(xml));
        Fetcher current = (Fetcher) get(instruction.Identifier);

        // copy the changed settings of the received fetcher onto the registered one
        final class Check
        {
          /**
           * Each setting is copied only when it differs. The setters are never called for
           * unchanged values, so a request that sends back unchanged XML leaves the fetcher's
           * configuration as it was.
           */
          public final void applyChange(Fetcher current, Fetcher fetcher) throws Exception
          {
            Comparator cm = new Comparator();
            
            // A non-zero comparison result is taken as "different". Modifier, separator, SQL,
            // where clause and expression are compared this way.
            if(0 != cm.compare(current.getModifier(), fetcher.getModifier()))
            {
              current.modifier(fetcher.getModifier());
            }

            if(0 != cm.compare(current.getSeparator(), fetcher.getSeparator()))
            {
              current.separator(fetcher.getSeparator());
            }

            if(0 != cm.compare(current.getSql(), fetcher.getSql()))
            {
              current.setSql(fetcher.getSql());
            }

            if(0 != cm.compare(current.getWhere(), fetcher.getWhere()))
            {
              current.where(fetcher.getWhere());
            }

            // Column names and column objects are compared element by element with Arrays.equals,
            // because plain array references would always differ after parsing.
            if(!Arrays.equals(current.usedColumnNames(), fetcher.usedColumnNames()))
            {
              current.use(fetcher.usedColumnNames());
            }

            if(!Arrays.equals(current.usedColumns(), fetcher.usedColumns()))
            {
              current.use(fetcher.usedColumns());
            }

            if(0 != cm.compare(current.usedExpression(), fetcher.usedExpression()))
            {
              current.use(fetcher.usedExpression());
            }

            // Chunk size is a primitive compared directly. A request that carries a new chunk size
            // resizes the registered fetcher.
            if(current.getChunkSize() != fetcher.getChunkSize())
            {
              current.setChunkSize(fetcher.getChunkSize());
            }
          }
        }
        
        // Settings are applied before the command for every instruction name, close included.
        // Close therefore still parses and applies the sent XML first.
        new Check().applyChange(current, fetcher);

        if(INSTRUCTION_FETCHER_FETCH.equalsIgnoreCase(instruction.InstructionName))
        {
          current.fetch();
        }
        else if(INSTRUCTION_FETCHER_NEXT.equalsIgnoreCase(instruction.InstructionName))
        {
          current.next();
        }
        else if(INSTRUCTION_FETCHER_FETCHALL.equalsIgnoreCase(instruction.InstructionName))
        {
          current.fetchAll();
        }
        else if(INSTRUCTION_FETCHER_FETCHRANGE.equalsIgnoreCase(instruction.InstructionName))
        {
          // fetchrange takes two Integer parameters after the XML, a start and an end. fetchrow
          // takes a single Integer row index. A non-Integer value throws a ClassCastException that
          // becomes a fault.
          int start = ((Integer)instruction.Params[1].ParamValue).intValue();
          int end = ((Integer)instruction.Params[2].ParamValue).intValue();
          current.fetch(start, end);
        }
        else if(INSTRUCTION_FETCHER_FETCHROW.equalsIgnoreCase(instruction.InstructionName))
        {
          int row = ((Integer)instruction.Params[1].ParamValue).intValue();
          current.fetch(row);
        }
        else if(INSTRUCTION_FETCHER_REWIND.equalsIgnoreCase(instruction.InstructionName))
        {
          current.rewind();
        }
        else if(INSTRUCTION_FETCHER_CLOSE.equalsIgnoreCase(instruction.InstructionName))
        {
          // The fetcher is closed and its registration dropped. The response is void instead of
          // the fetcher XML, since there is no state left to report.
          current.close();
          remove(instruction.Identifier);

          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_VOID, null);

          return true;
        }

        // Every other instruction name answers with the fetcher's state as XML. An unrecognised
        // name in this category therefore still succeeds, returning the state after the settings
        // were applied.
        xml = current.toXML();

        // return back the fetcher's state (zero-data)
        response_ = (Protocol) protocol_.clone();
        response_.response(instruction.Identifier, TYPETAG_FETCHER, xml);

        handled = true;
      }
      catch(Exception ex)
      {
        fault_ = (Protocol) protocol_.clone();
        fault_.fault(instruction.Identifier,
                     INSTRUCTION_CATEGORY_DATABASE,
                     "@PROTOCOL.INTERPRET.FAILED",
                     ex.getLocalizedMessage());

        throw new ProtocolException(ex.getMessage());
      }
    }

    return handled;
  }

  /**
   * Manages a checksum engine per instruction identifier. The first parameter names a registered
   * database and is required for every checksum command, not just construct. After construct,
   * commands that take a state string first sync the engine's settings from it, then call the
   * engine. Every result is returned under a type tag chosen by the command.
   */
  protected boolean doChecksum(Protocol.Instruction instruction) throws ProtocolException
  {
    boolean handled = false;

    if(INSTRUCTION_CATEGORY_CHECKSUM.equalsIgnoreCase(instruction.InstructionCategory))
    {
      try
      {
        String databaseid = (String) instruction.Params[0].ParamValue;
        // Checks that the database id is registered even when the command does not use the
        // database, so a closed database blocks every checksum command in this session.
        if(!hasEntry(databaseid)) throw new ProtocolException("@NO.CONNECTION.DATABASE");

        if(INSTRUCTION_CHECKSUM_CONSTRUCT.equalsIgnoreCase(instruction.InstructionName))
        {
          String tablename = (String) instruction.Params[1].ParamValue;
          String basedir = (String) instruction.Params[2].ParamValue;
          AbstractDatabase db = (AbstractDatabase) get(databaseid);

          Table table = db.newTable(tablename);
          // The table's metadata is refreshed before the engine is built. The engine is created
          // from the table object and a base directory.
          table.refresh();

          // The engine class depends on the database's product code, so each vendor can supply its
          // own checksum implementation. createObject is given the table and base directory as
          // constructor arguments.
          Class classfile = VendorClassFactory.getChangeCaptureClass(db.getProductCode(), INSTRUCTION_CATEGORY_CHECKSUM);
          Checksum captureEngine = (Checksum) VendorClassFactory.createObject(classfile, new Object[]{table, basedir});
          // Construct does not return early. After registration it falls through to the command
          // dispatch below and answers with a void response.
          put(instruction.Identifier, captureEngine);
        }

        if(!hasEntry(instruction.Identifier)) throw new ProtocolException(
          "@CHECKSUM.NO.INSTANCE=The checksum instance must not have been constructed.");

        // The registered object is handled through the IDelta interface. Settings can only be
        // applied to it when it is actually a Checksum, as the Check class below tests.
        IDelta checksum = (IDelta) get(instruction.Identifier);

        String feedbackType = TYPETAG_VOID;
        Object feedback = null;

        class Check
        {
          // state format = enabled, numeric, lock mode, delta column, chunk size
          public boolean apply(IDelta delta, String state)
          {
            boolean applied = false;

            // Objects that are not Checksum instances are left untouched. A null, empty or
            // all-blank state string is also ignored.
            if(delta instanceof Checksum)
            {
              if(null != state && 0 != state.trim().length())
              {
                Checksum checksum = (Checksum) delta;
                // The state must have at least five comma-separated members. For example,
                // "true,false,true,ID,500" enables the engine, turns numeric mode off, sets lock
                // mode on, uses column ID and sets chunk size 500. Fewer members throw
                // ArrayIndexOutOfBoundsException and end as a fault.
                String[] members = state.split(",");
                boolean set;

                // Boolean.parseBoolean gives true only for "true" in any letter case. Anything
                // else, including " true" with a space, reads as false.
                set = Boolean.parseBoolean(members[0]);
                if(checksum.isEnabled() != set)
                {
                  applied = true;
                  checksum.enable(set);
                }

                set = Boolean.parseBoolean(members[1]);
                if(checksum.isNumeric() != set)
                {
                  applied = true;
                  checksum.setNumeric(set);
                }

                set = Boolean.parseBoolean(members[2]);
                if(checksum.getLockMode() != set)
                {
                  applied = true;
                  checksum.setLockMode(set);
                }

                String colname = members[3];
                // The delta column is changed only when it differs from the given name ignoring
                // case, so "id" and "ID" count as the same column.
                if(checksum.getDeltaColumn() != colname && !checksum.getDeltaColumn().equalsIgnoreCase(colname))
                {
                  applied = true;
                  checksum.useDeltaColumn(members[3]);
                }

                // A chunk size that is not an integer throws NumberFormatException, which the
                // outer catch turns into a fault.
                int chunksize = Integer.parseInt(members[4]);
                if(checksum.getChunkSize() != chunksize)
                {
                  applied = true;
                  checksum.setChunkSize(chunksize);
                }
              }
            }

            return applied;
          }
        }

        if(INSTRUCTION_CHECKSUM_APPLY.equalsIgnoreCase(instruction.InstructionName))
        {
          // Apply changes to checksum attribute
          String state = (String) instruction.Params[1].ParamValue;
          // The settings are synced from the state string first, then applyChange runs with those
          // settings in place.
          new Check().apply(checksum, state);

          // Apply changes
          checksum.applyChange();
        }
        else if(INSTRUCTION_CHECKSUM_CHANGED.equalsIgnoreCase(instruction.InstructionName))
        {
          // check if any attribute has changed.
          String state = (String) instruction.Params[1].ParamValue;
          new Check().apply(checksum, state);

          // find changes
          feedbackType = TYPETAG_LONG;
          // hasChanged returns a number, which is boxed as a Long and tagged "Long".
          feedback = new Long(checksum.hasChanged());
        }
        else if(INSTRUCTION_CHECKSUM_CLOSE.equalsIgnoreCase(instruction.InstructionName))
        {
          // The engine is closed and removed from the session. A later command with this
          // identifier fails the registration check until construct runs again.
          checksum.close();
          remove(instruction.Identifier);
        }
        else if(INSTRUCTION_CHECKSUM_DELTA.equalsIgnoreCase(instruction.InstructionName))
        {
          // check if any attribute has changed.
          String state = (String) instruction.Params[1].ParamValue;
          new Check().apply(checksum, state);

          // invoke getDelta
          feedbackType = TYPETAG_STRING;
          // Returns the engine's delta as a string payload. The state string is applied first so
          // the delta reflects the current settings.
          feedback = checksum.getDelta();
        }
        else if(INSTRUCTION_CHECKSUM_FIRSTTIME.equalsIgnoreCase(instruction.InstructionName))
        {
          // check if any attribute has changed.
          String state = (String) instruction.Params[1].ParamValue;
          new Check().apply(checksum, state);

          // invoke isFirstTime
          feedbackType = TYPETAG_BOOLEAN;
          // The boolean from isFirstTime is returned under the "Boolean" tag.
          feedback = new Boolean(checksum.isFirstTime());
        }
        else if(INSTRUCTION_CHECKSUM_NEXT.equalsIgnoreCase(instruction.InstructionName))
        {
          // check if any attribute has changed.
          String state = (String) instruction.Params[1].ParamValue;
          new Check().apply(checksum, state);

          // invoke for the next delta chunk record
          feedbackType = TYPETAG_STRING;
          // Each call returns the next delta chunk record as a string. Repeated "next" requests
          // walk through the records.
          feedback = checksum.next();
        }
        else if(INSTRUCTION_CHECKSUM_RESET.equalsIgnoreCase(instruction.InstructionName))
        {
          // reset the checksum
          checksum.reset();
        }
        
        // return the checksum result
        response_ = (Protocol) protocol_.clone();
        // Commands without a result, such as construct, apply, close, reset and any unknown name,
        // answer with the "void" tag and a null value.
        response_.response(instruction.Identifier, feedbackType, feedback);

        handled = true;
      }
      catch(Exception ex)
      {
        fault_ = (Protocol) protocol_.clone();
        fault_.fault(instruction.Identifier,
                     INSTRUCTION_CATEGORY_DATABASE,
                     "@PROTOCOL.INTERPRET.FAILED",
                     ex.getLocalizedMessage());

        throw new ProtocolException(ex.getMessage());
      }
    }

    return handled;
  }

  /**
   * Builds and drives a delta processor on top of a registered checksum engine. The first
   * parameter is the checksum engine's identifier and must be registered for every delta command.
   * Construct stores the processor under the instruction identifier. Init, chunk, next and close
   * then act on that stored processor.
   */
  protected boolean doDelta(Protocol.Instruction instruction) throws ProtocolException
  {
    boolean handled = false;

    if(INSTRUCTION_CATEGORY_DELTA.equalsIgnoreCase(instruction.InstructionCategory))
    {
      try
      {
        String deltaid = (String) instruction.Params[0].ParamValue;
        // The registration check covers the checksum engine named by the first parameter, not the
        // delta processor itself.
        if(!hasEntry(deltaid)) throw new ProtocolException("@NO.CONNECTION.DATABASE");

        if(INSTRUCTION_DELTA_CONSTRUCT.equalsIgnoreCase(instruction.InstructionName))
        {
          // exposes the parsed source columns
          class PeerDeltaX extends PeerDelta
          {
            /**
             * Parses the peer delta XML using the superclass constructor. The subclass exists only
             * to reach the protected parsed columns.
             */
            public PeerDeltaX(XMLParser xml) throws XMLParserException
            {
              super(xml);
            }
            /**
             * Exposes the columns the superclass parsed from the XML, so they can be handed to the
             * vendor delta processor below.
             */
            public Column[] getColumns()
            {
              return columns_;
            }
          }

          String databaseid = (String) instruction.Params[1].ParamValue;
          String xml = (String) instruction.Params[2].ParamValue;
          
          // construct delta processor
          IDelta checksum = (IDelta) get(deltaid);
          AbstractDatabase db = (AbstractDatabase) get(databaseid);

          // The delta class is chosen by the database's product code and the checksum engine's
          // name. A processor built this way matches the engine that produced the checksum.
          Class classfile = VendorClassFactory.getDeltaClass(db.getProductCode(), checksum.getEngineName());
          // The checksum engine is the only constructor argument. The processor therefore reads
          // its changes from that engine.
          AbstractDelta delta = (AbstractDelta) VendorClassFactory.createObject(classfile, new Object[]{checksum});

          PeerDeltaX pd = new PeerDeltaX(new XMLParser(xml));
          // Fetch size and source columns come from the peer delta XML, not from the checksum
          // engine.
          delta.setFetchSize(pd.getFetchSize());
          delta.useSourceColumns(pd.getColumns());

          // Like checksum construct, this branch falls through to the dispatch below and answers
          // with a void response.
          put(instruction.Identifier, delta);
        }

        // The processor is fetched before the registration check. A missing processor therefore
        // reaches the check below, which raises the no-instance error.
        AbstractDelta delta = (AbstractDelta) get(instruction.Identifier);
        if(!hasEntry(instruction.Identifier)) throw new ProtocolException(
          "@CHECKSUM.NO.INSTANCE=The checksum instance must not have been constructed.");

        // do the delta command
        String feedbackType = TYPETAG_VOID;
        Object feedback = null;

        if(INSTRUCTION_DELTA_INIT.equalsIgnoreCase(instruction.InstructionName))
        {
          delta.init();
        }
        else if(INSTRUCTION_DELTA_CHUNK.equalsIgnoreCase(instruction.InstructionName))
        {
          feedbackType = TYPETAG_RESULTSET;
          // A chunk may come back as an in-memory result set, a live JDBC ResultSet or null. The
          // next steps turn the first two kinds into memory-table XML.
          feedback = delta.nextChunk();

          // serialize the ResultSet as XML
          if(feedback instanceof MemoryResultSet)
          {
            // An in-memory result set already holds its rows, so its table is serialized directly
            // without another copy.
            MemoryTable mt = ((MemoryResultSet)feedback).getMemoryTable();
            feedback = mt.toXML();
          }
          else if(feedback instanceof ResultSet)
          {
            // A live ResultSet is read into memory first, so its rows are serialized as XML the
            // same way.
            MemoryResultSet mrs = new MemoryResultSet((ResultSet) feedback, true);
            feedback = mrs.getMemoryTable().toXML();
          }
          else if(feedback != null)
          {
            // Any other non-null chunk type is rejected. The outer catch turns this into a fault.
            throw new ProtocolException("@DELTA.INVALID.CHUNK");
          }
          else
          {
            // A null chunk is answered with the "null" tag, which the client can treat as the end
            // of the chunks.
            feedbackType = TYPETAG_NULL;
          }
        }
        else if(INSTRUCTION_DELTA_CLOSE.equalsIgnoreCase(instruction.InstructionName))
        {
          // Only the registration is dropped here. The checksum engine it was built on stays
          // registered under its own identifier.
          remove(instruction.Identifier);
        }
        else if(INSTRUCTION_DELTA_NEXT.equalsIgnoreCase(instruction.InstructionName))
        {
          feedbackType = TYPETAG_BOOLEAN;
          // The processor's next() result is returned boxed as a Boolean under the "Boolean" tag.
          feedback = new Boolean(delta.next());
        }
        
        // return the delta result
        response_ = (Protocol) protocol_.clone();
        response_.response(instruction.Identifier, feedbackType, feedback);

        handled = true;
      }
      catch(Exception ex)
      {
        fault_ = (Protocol) protocol_.clone();
        fault_.fault(instruction.Identifier,
                     INSTRUCTION_CATEGORY_DATABASE,
                     "@PROTOCOL.INTERPRET.FAILED",
                     ex.getLocalizedMessage());

        throw new ProtocolException(ex.getMessage());
      }
    }

    return handled;
  }

  /**
   * Applies buffered inserts, updates or deletes to a registered database. The client sends a
   * serialized buffered operation, which holds a buffer, a table and columns, as XML in the second
   * parameter. The first request with an identifier builds and registers the real operation. Later
   * requests only copy new rows into its buffer and populate again, so the operation set up on the
   * first request is reused.
   */
  protected boolean doPopulator(Protocol.Instruction instruction) throws ProtocolException
  {
    boolean handled = false;

    if(INSTRUCTION_CATEGORY_POPULATOR.equalsIgnoreCase(instruction.InstructionCategory))
    {
      try
      {
        // The first parameter names a registered database; the second is the XML of a buffered
        // operation.
        String dbidentifier = (String) instruction.Params[0].ParamValue;
        String xml = (String) instruction.Params[1].ParamValue;
        if(!hasEntry(dbidentifier)) throw new ProtocolException("@NO.CONNECTION.DATABASE");

        AbstractDatabase db = (AbstractDatabase) get(dbidentifier);
        boolean result = false;

        if(INSTRUCTION_POPULATOR_INSERT.equalsIgnoreCase(instruction.InstructionName))
        {
          // reuse the registered inserter or create a new one
          BufferedInserter inserter = (BufferedInserter) get(instruction.Identifier);
          // The received inserter is only a carrier for the buffer, table name and columns parsed
          // from XML. It never writes to the database itself.
          BufferedInserter bi = new BufferedInserter(new XMLParser(xml));

          // A request without buffer data fails before any registered operation is created or
          // touched.
          if(null == bi.getBuffer()) throw new ProtocolException("@POPULATOR.NULL.DATA");

          // First use of this identifier: a Populator is bound to a freshly refreshed table, and
          // the received buffer becomes the inserter's buffer.
          if(null == inserter)
          {
            Buffer buffer = bi.getBuffer();

            Populator populator = new Populator(db);
            Table table = db.newTable(bi.getTable().getTableName());
            table.refresh();
            populator.setTable(table);

            // create buffered operation
            inserter = populator.getInserter(buffer);
            // The SQL is built from the columns the client sent. Later requests reuse it without
            // rebuilding.
            inserter.setSql(bi.getColumns());
            put(instruction.Identifier, inserter);
          }
          else
          {
            // re-populate the buffer
            bi.getBuffer().top();
            // The received buffer is rewound with top() before copying, so the registered inserter
            // gets all rows from the start rather than from wherever parsing left the cursor.
            inserter.getBuffer().copy(bi.getBuffer());
          }
         
          // return if successful
          result = inserter.populate();
        }
        else if(INSTRUCTION_POPULATOR_UPDATE.equalsIgnoreCase(instruction.InstructionName))
        {
          // reuse the registered updater or create a new one
          BufferedUpdater updater = (BufferedUpdater) get(instruction.Identifier);
          // The update path follows the insert path, except that getUpdater may return null. In
          // that case nothing is registered and the result stays false.
          BufferedUpdater bu = new BufferedUpdater(new XMLParser(xml));

          if(null == bu.getBuffer()) throw new ProtocolException("@POPULATOR.NULL.DATA");

          if(null == updater)
          {
            Buffer buffer = bu.getBuffer();

            Populator populator = new Populator(db);
            Table table = db.newTable(bu.getTable().getTableName());
            table.refresh();
            populator.setTable(table);

            // create buffered operation
            updater = populator.getUpdater(buffer);
            // When the populator offers no updater, every update request with this identifier
            // rebuilds the populator and answers false.
            if(null != updater)
            {
              updater.setSql(bu.getColumns());
              put(instruction.Identifier, updater);
            }
          }
          else
          {
            // re-populate the buffer
            bu.getBuffer().top();
            updater.getBuffer().copy(bu.getBuffer());
          }
         
          // return if successful
          if(null != updater) result = updater.populate();
        }
        else if(INSTRUCTION_POPULATOR_DELETE.equalsIgnoreCase(instruction.InstructionName))
        {
          // reuse the registered deleter or create a new one
          BufferedDeleter deleter = (BufferedDeleter) get(instruction.Identifier);
          // The delete path mirrors update, but builds its SQL from the refreshed table's own
          // columns instead of the columns in the XML.
          BufferedDeleter bd = new BufferedDeleter(new XMLParser(xml));

          if(null == bd.getBuffer()) throw new ProtocolException("@POPULATOR.NULL.DATA");

          if(null == deleter)
          {
            Buffer buffer = bd.getBuffer();

            Populator populator = new Populator(db);
            Table table = db.newTable(bd.getTable().getTableName());
            table.refresh();
            populator.setTable(table);

            // create buffered operation
            deleter = populator.getDeleter(buffer);
            if(null != deleter)
            {
              // The deleter is registered before its SQL is set. If setSql then reports zero
              // columns, the PopulatorException below still becomes a fault.
              put(instruction.Identifier, deleter);

              // set the table in the generic sql
              if(0 == deleter.setSql(table.getColumns()))
              {
                // A zero column count from setSql is treated as a failure, so the request ends in
                // a fault instead of a delete with no columns.
                throw new PopulatorException("[SET.SQL] Zero delta columns encountered. Database may have disconnected or some other database error may have occured.");
              }
            }
          }
          else
          {
            // re-populate the buffer
            bd.getBuffer().top();
            deleter.getBuffer().copy(bd.getBuffer());
          }

          // return if successful
          if(null != deleter) result = deleter.populate();
        }
        else if(INSTRUCTION_POPULATOR_CLOSE.equalsIgnoreCase(instruction.InstructionName))
        {
          // Close drops the registered operation if one exists. The response is always false
          // because no populate runs on this path.
          AbstractPopulator ap = (AbstractPopulator) get(instruction.Identifier);
          if(null != ap)
          {
            remove(instruction.Identifier);
          }
        }

        response_ = (Protocol) protocol_.clone();
        // Every populate instruction answers with a Boolean. Unknown names in this category and
        // close both answer false.
        response_.response(instruction.Identifier, TYPETAG_BOOLEAN, new Boolean(result));

        handled = true;
      }
      catch(Exception ex)
      {
        fault_ = (Protocol) protocol_.clone();
        fault_.fault(instruction.Identifier,
                     INSTRUCTION_CATEGORY_DATABASE,
                     "@PROTOCOL.INTERPRET.FAILED",
                     ex.getLocalizedMessage());

        throw new ProtocolException(ex.getMessage());
      }
    }

    return handled;
  }

  /**
   * Handles connection-level commands. For most of them the instruction identifier is the key of
   * the pooled database. connect creates or revives the entry under that key and close removes it.
   * The commands in between require a registered, connected database. commit, rollback,
   * autocommit, fetchall, execute and execquery throw a fault when none is registered, whereas
   * refresh, tables, tablenames, views and script return false so execution falls through to the
   * invalid-command fault.
   */
  protected boolean doDatabase(Protocol.Instruction instruction) throws ProtocolException
  {
    boolean handled = false;

    if(INSTRUCTION_CATEGORY_DATABASE.equalsIgnoreCase(instruction.InstructionCategory))
    {
      try
      {
        if(INSTRUCTION_DATABASE_CONNECT.equalsIgnoreCase(instruction.InstructionName))
        {
          // The single parameter is the connection string. It is used only when no live database
          // is registered under the identifier.
          String connect = (String) instruction.Params[0].ParamValue;
          Connect connection = new Connect(connect);

          AbstractDatabase database = null;
          
          if(hasEntry(instruction.Identifier))
          {
            // reuse the pooled connection if it is still active
            database = (AbstractDatabase) get(instruction.Identifier);
            // A registered but disconnected database is discarded, so connect also revives a
            // dropped connection.
            if(!database.isConnected()) database = null;
          }

          if(null == database)
          {
            // establish a new connection
            DatabaseConnector connector = new DatabaseConnector();
            connector.setConnect(connection);

            // A new connection has its metadata refreshed and the request's timeout applied. A
            // reused connection keeps its existing metadata and timeout.
            database = connector.connect();
            database.refresh();
            database.setTimeout(protocol_.getTimeout());
          }

          // The response carries the database description as XML, whether the connection is new or
          // reused.
          String xml = database.toXML();
          
          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_DATABASE, xml);

          // The database is registered after the response is prepared. An exception while
          // serializing therefore leaves the old registration in place.
          put(instruction.Identifier, database);

          handled = true;
        }
        else if(INSTRUCTION_DATABASE_CLOSE.equalsIgnoreCase(instruction.InstructionName))
        {
          // A connected database is closed, then the entry is removed whether or not it was
          // connected. Closing an unknown identifier still succeeds with a void response.
          if(hasEntry(instruction.Identifier))
          {
            AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
            if(database.isConnected())
            {
              DatabaseConnector.close(database, null, false);
            }
          }

          remove(instruction.Identifier);

          response_ = (Protocol) protocol_.clone();
          // Unlike the other void responses in this class, the database commands pass an empty
          // string instead of null as the value.
          response_.response(instruction.Identifier, TYPETAG_VOID, "");

          handled = true;
        }
        else if(INSTRUCTION_DATABASE_COMMIT.equalsIgnoreCase(instruction.InstructionName))
        {
          // Commit and rollback require a registered, connected database. Either missing condition
          // becomes a @NO.CONNECTION.DATABASE fault.
          if(!hasEntry(instruction.Identifier)) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
          if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          database.commit();

          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_VOID, "");

          handled = true;
        }
        else if(INSTRUCTION_DATABASE_ROLLBACK.equalsIgnoreCase(instruction.InstructionName))
        {
          if(!hasEntry(instruction.Identifier)) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
          if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          database.rollback();

          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_VOID, "");

          handled = true;
        }
        else if(INSTRUCTION_DATABASE_AUTOCOMMIT.equalsIgnoreCase(instruction.InstructionName))
        {
          // The Boolean parameter is read before the registration check. A missing or non-Boolean
          // parameter fails first.
          boolean autocommit = ((Boolean)instruction.Params[0].ParamValue).booleanValue();

          if(!hasEntry(instruction.Identifier)) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
          if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          database.setAutoCommit(autocommit);

          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_VOID, "");

          handled = true;
        }
        else if(INSTRUCTION_DATABASE_FETCHALL.equalsIgnoreCase(instruction.InstructionName))
        {
          // The first two parameters are passed to fetchAll as the database name and table name.
          // The whole table comes back as an in-memory table serialized to XML.
          String dbname = (String) instruction.Params[0].ParamValue;
          String tablename = (String) instruction.Params[1].ParamValue;

          if(!hasEntry(instruction.Identifier)) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
          if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          MemoryTable mtbl = database.fetchAll(dbname, tablename);
          
          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_MEMORYTABLE, mtbl.toXML());

          handled = true;
        }
        else if(INSTRUCTION_DATABASE_EXECUTE.equalsIgnoreCase(instruction.InstructionName))
        {
          String sql = (String) instruction.Params[0].ParamValue;

          if(!hasEntry(instruction.Identifier)) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
          if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          // The boolean from execute is returned under the "Boolean" tag.
          boolean result = database.execute(sql);
          
          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, Boolean.class.getSimpleName(), new Boolean(result));

          handled = true;
        }
        else if(INSTRUCTION_DATABASE_EXECQUERY.equalsIgnoreCase(instruction.InstructionName))
        {
          String sql = (String) instruction.Params[0].ParamValue;

          if(!hasEntry(instruction.Identifier)) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
          if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

          ResultSet result = database.executeQuery(sql);
          // The query result is copied into memory before serialization, so the response carries
          // rows rather than a live cursor.
          MemoryTable mtbl = (new MemoryResultSet(result, true)).getMemoryTable();
          
          response_ = (Protocol) protocol_.clone();
          response_.response(instruction.Identifier, TYPETAG_RESULTSET, mtbl.toXML());

          handled = true;
        }
        else if(INSTRUCTION_DATABASE_REFRESH.equalsIgnoreCase(instruction.InstructionName))
        {
          // Only a registered database can be refreshed. Otherwise this branch leaves handled
          // false.
          if(hasEntry(instruction.Identifier))
          {
            AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
            if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

            database.refresh();
            String xml = database.toXML();
          
            response_ = (Protocol) protocol_.clone();
            response_.response(instruction.Identifier, TYPETAG_DATABASE, xml);

            // The same object is put back under the same identifier, which leaves the registry as
            // it was.
            put(instruction.Identifier, database);

            handled = true;
          }
        }
        else if(INSTRUCTION_DATABASE_TABLES.equalsIgnoreCase(instruction.InstructionName))
        {
          if(hasEntry(instruction.Identifier))
          {
            AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
            if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

            // The table list of the registered database is returned as XML under the
            // "xml:database.tables" tag.
            String xml = database.getTables().toXML();
          
            response_ = (Protocol) protocol_.clone();
            response_.response(instruction.Identifier, TYPETAG_TABLES, xml);

            handled = true;
          }
        }
        else if(INSTRUCTION_DATABASE_TABLENAMES.equalsIgnoreCase(instruction.InstructionName))
        {
          if(hasEntry(instruction.Identifier))
          {
            AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
            if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

            // The Boolean parameter is passed to getTableNames and decides whether the names are
            // refreshed before listing.
            boolean refresh = ((Boolean)instruction.Params[0].ParamValue).booleanValue();
            String[] tablenames = database.getTableNames(refresh);
          
            response_ = (Protocol) protocol_.clone();
            // Table and view names are returned as a string array tagged "String[]".
            response_.response(instruction.Identifier, String[].class.getSimpleName(), tablenames);

            handled = true;
          }
        }
        else if(INSTRUCTION_DATABASE_VIEWS.equalsIgnoreCase(instruction.InstructionName))
        {
          if(hasEntry(instruction.Identifier))
          {
            AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
            if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

            String[] viewnames = database.getViewNames();
          
            response_ = (Protocol) protocol_.clone();
            response_.response(instruction.Identifier, String[].class.getSimpleName(), viewnames);

            handled = true;
          }
        }
        else if(INSTRUCTION_DATABASE_SCRIPT.equalsIgnoreCase(instruction.InstructionName))
        {
          if(hasEntry(instruction.Identifier))
          {
            AbstractDatabase database = (AbstractDatabase) get(instruction.Identifier);
            if(!database.isConnected()) throw new ProtocolException("@NO.CONNECTION.DATABASE");

            // The first parameter is the script text; the second is a Boolean passed to runScript
            // as the commit flag. The script's output string is returned.
            String script = (String) instruction.Params[0].ParamValue;
            boolean commit = ((Boolean)instruction.Params[1].ParamValue).booleanValue();

            String output = database.runScript(script, commit);
          
            response_ = (Protocol) protocol_.clone();
            response_.response(instruction.Identifier, String.class.getSimpleName(), output);

            handled = true;
          }
        }
      }
      catch(Exception ex)
      {
        fault_ = (Protocol) protocol_.clone();
        fault_.fault(instruction.Identifier,
                     INSTRUCTION_CATEGORY_DATABASE,
                     "@PROTOCOL.INTERPRET.FAILED",
                     ex.getLocalizedMessage());

        throw new ProtocolException(ex.getMessage());
      }
    }

    return handled;
  }

  /**
   * Stores an object under the identifier in the current session's map, creating that map on first
   * use. Storing again under an existing identifier replaces the earlier object, for example when
   * connect revives a dropped database.
   */
  public final void put(String identifier, Object object)
  {
    synchronized(states_)
    {
      // The session map is looked up and filled while holding the lock on the outer table, so two
      // handlers in one session cannot both create a new map and lose an entry.
      Hashtable hash = (Hashtable) states_.get(protocol_.getSession());

      if(null == hash)
      {
        hash = new Hashtable();
      }

      hash.put(identifier, object);
      // Putting the map back is needed only when it was just created. For an existing map it
      // stores the same reference again.
      states_.put(protocol_.getSession(), hash);
    }
  }

  public final void remove(String identifier)
  {
    // Removing an identifier that is not registered, or from a session with no map, does nothing.
    Hashtable hash = (Hashtable) states_.get(protocol_.getSession());

    if(null != hash) hash.remove(identifier);
  }

  public final Object get(String identifier)
  {
    // Answers null both when the session has no map and when the identifier is absent.
    Hashtable hash = (Hashtable) states_.get(protocol_.getSession());

    return (null == hash) ? null : hash.get(identifier);
  }

  public final boolean hasEntry(String identifier)
  {
    // An identifier counts as registered when get finds a non-null object for it in this session.
    return null != get(identifier);
  }
}
