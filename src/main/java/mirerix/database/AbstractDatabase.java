/*
 * Holds the state of one JDBC database (name, user, product, version, auto-commit, type map,
 * tables) and fills it either from an XML element or from a live connection through a
 * DatabaseAgent. connect(Connect) builds a JDBC URL and hands it to connect(url, ...), which on
 * success swaps in a new agent and pulls type map, product, description and auto-commit from it.
 * While an agent exists, several accessors prefer its live values, and product and description
 * cache them in fields. Query, commit and metadata calls go straight to agent_, so a successful
 * connect must come first. toXML writes the same element and attributes that parse reads.
 */
package mirerix.database;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import mirerix.Connect;
import mirerix.ConnectString;
import mirerix.MirerixException;
import mirerix.Sync;
import mirerix.agent.DatabaseAgent;
import mirerix.type.TypeMap;
import mirerix.util.MemoryTable;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public abstract class AbstractDatabase
    extends Sync
{
  /**
   * Status codes; ERROR_DATABASE_EXIST is 0, matching the value create is documented to return
   * when the database already exists.
   */
  protected static final int ERROR_CONNECT_READONLY = -2, ERROR_CONNECT_WRITEONLY = -3,
      ERROR_DATABASE_EXIST = 0;

  /**
   * Element name of a database; parse matches it ignoring case when it opens but exactly when it
   * closes, and toXML writes it.
   */
  public static final String XML_TAG = "sql.database";

  protected Connect connector_;

  protected String dbname_ = null, username_ = null, pass_ = null;

  protected String defaultSchema_ = null;

  /**
   * product_ stays null until set by XML or by the first product() call; productCode_ is what
   * getProductCode and toShortString report.
   */
  protected String product_ = null, productCode_ = "generic";
  /**
   * Version number of the database. 1st digit is major version, and the 2nd
   * digit is subversion.
   */
  protected int[] version_ = new int[2];

  protected boolean autoCommit_ = true;

  /**
   * JDBC TypeMap used by this database. By default, it is a blank TypeMap.
   */
  protected TypeMap typemap_ = new TypeMap();

  /**
   * JDBC URL of the current connection, and the JDBC driver class name.
   */
  protected String jdbcUrl_ = "", jdbcDriver_ = "";

  protected Tables tables_ = null;

  protected String description_ = "";

  /**
   * Becomes true only when parse reaches the closing database element.
   */
  private boolean isParsed_ = false;

  /**
   * Assigned only by a successful connect; while null, version and isAutoCommit fall back to
   * stored fields.
   */
  private DatabaseAgent agent_ = null;

  /**
   * Number of rows affected by the last query/update
   */
  protected int lastAffected_ = 0;

  /**
   * Creates an empty database instance
   */
  public AbstractDatabase()
  {
  }

  /**
   * Creates the database and loads the given JDBC driver.
   */
  public AbstractDatabase(String jdbcDriver)
      throws MirerixException
  {
    jdbcDriver_ = jdbcDriver;

    try
    {
      // Loading and instantiating the class lets a JDBC driver register itself with DriverManager;
      // any failure, including a missing class, becomes a MirerixException tagged [DRIVER.FAIL].
      Class.forName(jdbcDriver_).newInstance();
    }
    catch (Exception e)
    {
      throw new MirerixException("[DRIVER.FAIL] " + e.toString());
    }
  }

  /**
   * Creates the database from its XML description.
   */
  public AbstractDatabase(final XMLParser parser)
      throws XMLParserException
  {
    parse(parser);
  }

  protected void parse(final XMLParser parser)
      throws XMLParserException
  {
    final XMLStreamReader reader = parser.getReader();
    // Reset first so an aborted parse leaves the object marked as not parsed.
    isParsed_ = false;

    try
    {
      String name, version;
      boolean valid = false;

      while (reader.hasNext())
      {
        if (reader.isStartElement())
        {
          name = reader.getLocalName();

          if (name.equalsIgnoreCase(XML_TAG))
          {
            valid = true;
            dbname_ = reader.getAttributeValue(null, "name");
            username_ = reader.getAttributeValue(null, "user");
            product_ = reader.getAttributeValue(null, "product");
            description_ = reader.getAttributeValue(null, "description");
            // A missing commit or version attribute throws inside the try and surfaces as an
            // XMLParserException tagged [XML.READER].
            autoCommit_ = reader.getAttributeValue(null, "commit").equals("true");
            version = reader.getAttributeValue(null, "version");
            version_ = parseVersion(version);
            reader.next();
          }
          else if (name.equalsIgnoreCase("database.tables"))
          {
            // This branch and the next two do not call reader.next(), so the loop's progress
            // depends on these constructors moving the reader.
            tables_ = new Tables(parser);
          }
          // XML Node: <type.map>
          else if (name.equalsIgnoreCase("type.map"))
          {
            typemap_ = new TypeMap(parser);
          }
          // XML Node: <connect>
          else if (name.equalsIgnoreCase("connect"))
          {
            final Connect connect = new Connect(parser);
            connector_ = connect;
          }
          else
            reader.next();
        }
        else if (reader.isEndElement())
        {
          // An end element seen before the database element opened marks the input invalid; the
          // catch below rewraps this, so the final message contains both [XML.READER] and
          // @XML.INVALID.
          if (!valid)
            throw new XMLParserException("@XML.INVALID");

          name = reader.getLocalName();
          reader.next();

          // End elements of nested children only advance the reader; parsing stops at the database
          // element's own end.
          if (name.equals(XML_TAG))
          {
            isParsed_ = true;
            break;
          }
        }
        else if (reader.isWhiteSpace())
          reader.next();
        else
        {
          reader.next();
        }
      }
    }
    catch (Exception e)
    {
      throw new XMLParserException("[XML.READER] " + e.toString());
    }
  }

  /**
   * Accepts exactly "major.minor": "8.4" gives {8, 4}, while "8" or "8.4.1" gives {0, 0}; a
   * non-numeric part throws NumberFormatException.
   */
  private int[] parseVersion(final String version)
  {
    int[] ver = new int[2];
    String v[] = version.split("[.]");
    if (v.length == 2)
    {
      ver[0] = Integer.parseInt(v[0]);
      ver[1] = Integer.parseInt(v[1]);
    }
    return ver;
  }

  /**
   * Create a new table object for this database; its schema is not loaded yet.
   */
  public Table newTable(final String tableName)
  {
    return new Table(this, tableName);
  }

  public String getDefaultSchema()
  {
    return this.defaultSchema_;
  }

  /**
   * Connect using the given connection settings.
   */
  protected boolean connect(final Connect con)
      throws MirerixException
  {
    try
    {
      final ConnectString constr = new ConnectString(con.Grammar);
      String connectString, dbname = con.Resource;
      boolean connected;

      if ((dbname != null) && (dbname.trim().length() != 0))
        con.Resource = dbname;
      else
        dbname = con.Resource;

      // A Grammar the ConnectString treats as a direct connect string is used verbatim; otherwise
      // the URL is built from the Connect fields.
      if (constr.hasGrammer())
      {
        if (constr.isDirectConnect(con.Grammar))
          connectString = con.Grammar;
        else
          connectString = constr.getConnectString(con);
      }
      else
        connectString = constr.getConnectString(con);

      // DriverManager's login timeout is JVM-wide, so this also affects every other connection
      // opened afterwards.
      this.setTimeout(con.getTimeout());
      connected = this.connect(connectString, dbname, con.Username, con.Password);

      // connector_ is replaced only on success; any exception is rethrown as a MirerixException
      // carrying just its localized message.
      if (connected)
        connector_ = con;

      return connected;
    }
    catch (final Exception e)
    {
      throw new MirerixException(e.getLocalizedMessage());
    }
  }

  /**
   * Return the JDBC URL of the current connection.
   */
  public String getConnectString()
  {
    return jdbcUrl_;
  }

  public Connect getConnector()
  {
    return connector_;
  }

  /**
   * Connect to a JDBC source using a database name. Returns false if the URL
   * is empty, no username is given or the connection fails.
   */
  protected boolean connect(final String jdbcUrl, final String dbname, final String username, final String password)
      throws MirerixException
  {
    boolean success;

    // An empty URL or null username returns false without contacting the driver.
    if (jdbcUrl.equals("") || (username == null))
      success = false;
    else
    {
      final DatabaseAgent agent = new DatabaseAgent();

      success = agent.connect(jdbcUrl, dbname, username, password, this.getTimeout());

      if (success)
      {
        jdbcUrl_ = jdbcUrl;
        username_ = username;
        pass_ = password;
        dbname_ = dbname;
        // Closes the previous agent while agent_ still refers to it; swapping first would leave
        // the old connection open.
        this.close();
        agent_ = agent;

        // The driver's type info replaces any type map read from XML.
        typemap_ = agent.getTypeInfo();

        // These three calls are made for their caching: product() keeps an XML product if set,
        // description() only fills an empty description, and isAutoCommit() copies the live mode
        // into the field.
        this.product();
        this.description();
        this.isAutoCommit();
      }
    }
    return success;
  }

  /**
   * Return true if the database has been loaded using a XMLParser
   */
  public boolean isParsed()
  {
    return this.isParsed_;
  }

  /**
   * Returns the agent's live mode and stores it in the field; with no agent or on any exception,
   * the last stored value is returned.
   */
  public boolean isAutoCommit()
  {
    boolean autoCommit_;
    try
    {
      if (agent_ == null)
        autoCommit_ = this.autoCommit_;
      else
      {
        autoCommit_ = agent_.isAutoCommit();
        this.autoCommit_ = autoCommit_;
      }
    }
    catch (final Exception e)
    {
      autoCommit_ = this.autoCommit_;
    }
    return autoCommit_;
  }

  /**
   * Builds the element parse reads, with version, product, description and commit mode taken from
   * the live agent when connected; type map entries become mapping elements with sql and jdbc
   * attributes.
   */
  public String toXML()
  {
    String xml = "";
    String[] map;
    int i;

    xml = xml + "<" + XML_TAG + " " + "name=\"" + Util.toXmlQutoable(getDatabaseName()) + "\" " + "product=\"" + Util.toXmlQutoable(product()) + "\" " + "version=\"" + version()[0]
          + "." + version()[1] + "\"" + " " + "commit=\"" + isAutoCommit() + "\"" + " " + "user=\"" + Util.toXmlQutoable(username_) + "\"" + " " + "description=\""
          + Util.toXmlQutoable(description()) + "\"" + ">";

    if (connector_ != null)
      xml = xml + connector_.toXML();

    if (typemap_ != null)
    {
      xml = xml + "<type.map>";
      for (i = 0; i < typemap_.count(); i++)
      {
        map = typemap_.getMap(i);
        xml = xml + "<mapping sql=\"" + map[0] + "\" jdbc=\"" + map[1] + "\"/>";
      }
      xml = xml + "</type.map>";
    }

    if (tables_ != null)
      xml = xml + tables_.toXML();

    xml += "</" + XML_TAG + ">";

    return xml;
  }

  public boolean isPreparable()
  {
    return true;
  }

  /**
   * With no tables loaded, getTables first reads them from the database metadata.
   */
  public boolean isEmpty()
  {
    if (tables_ == null)
      this.getTables();
    return (tables_ == null) || (tables_.count() == 0);
  }

  public String getUsername()
  {
    return username_;
  }

  /**
   * Two databases count as the same when their JDBC URL and username are equal.
   */
  public boolean isSameAs(final AbstractDatabase db)
  {
    return (db != null) && (this.getConnectString().equals(db.getConnectString())) && (this.getUsername().equals(db.getUsername()));
  }

  /**
   * Overloads rather than overrides Object.equals. Each loaded table must match a distinct table
   * of the other database, since matched tables are removed; extra tables in the other are not
   * checked, so {A} against {A, B} is true. With no tables loaded, it returns true.
   */
  public boolean equals(final AbstractDatabase another)
  {
    if (tables_ != null)
    {
      final Tables table2 = another.getTables();
      int i, j;
      Table t, table1;

      final Vector tv = new Vector();
      for (i = 0; i < table2.count(); i++)
        tv.add(table2.get(i));

      for (i = 0; i < tables_.count(); i++)
      {
        table1 = tables_.get(i);
        boolean match = false;

        for (j = 0; j < tv.size(); j++)
        {
          t = (Table) tv.get(j);

          if (t.equals(table1))
          {
            match = true;
            tv.remove(t);
            break;
          }
        }

        if (!match)
          return false;
      }
    }
    return true;
  }

  /**
   * Set the auto-commit mode.
   */
  public void setAutoCommit(final boolean commitMode)
  {
    agent_.setAutoCommit(commitMode);
    autoCommit_ = commitMode;
  }

  public boolean isProductSame(final AbstractDatabase another)
  {
    return this.product().equalsIgnoreCase(another.product());
  }

  protected void close()
  {
    if (agent_ != null)
      agent_.close();
  }

  /**
   * Create a new database if it is supported. Should return 0 when the
   * database already exists; not supported here (-1).
   */
  protected int create(final String dbname)
      throws MirerixException
  {
    return -1;
  }

  public boolean drop(final String dbname)
      throws MirerixException
  {
    return false;
  }

  /**
   * Set timeout in seconds
   */
  public void setTimeout(final int seconds)
  {
    // Sets the JVM-wide DriverManager login timeout, not a per-connection value.
    DriverManager.setLoginTimeout(seconds);
  }

  /**
   * Return timeout in seconds
   */
  public int getTimeout()
  {
    return DriverManager.getLoginTimeout();
  }

  /**
   * These execution methods call agent_ without a null check, so they require a prior successful
   * connect.
   */
  public void commit() throws MirerixException
  {
    agent_.commit(connector_);
  }

  public void rollback()
  {
    agent_.rollback();
  }

  /**
   * Run a query, similar to SQL SELECT
   */
  public ResultSet executeQuery(final String sql)
      throws MirerixException
  {
    return agent_.executeQuery(sql);
  }

  public int getLastAffected()
  {
    return lastAffected_;
  }

  public boolean execute(final String sql)
      throws MirerixException
  {
    return agent_.execute(connector_, sql);
  }

  /**
   * Return hostname for this connection.
   */
  public String getHostname()
  {
    return connector_ != null ? connector_.Hostname : null;
  }

  public int[] version()
  {
    // Connected: the driver's version; otherwise the parsed {major, minor}.
    return agent_ == null ? version_ : agent_.getVersion();
  }

  public DatabaseAgent getAgent()
  {
    return agent_;
  }

  public String getProductCode()
  {
    return productCode_;
  }

  /**
   * Return the product name as specified by the JDBC driver
   */
  public String product()
  {
    // Returns a cached product when set; otherwise it asks the agent and caches the answer. With
    // no agent, the failure is swallowed and null is returned.
    String s = null;

    try
    {
      if (product_ != null)
        s = product_;
      else
      {
        product_ = agent_.getProductName();
        s = product_;
      }
    }
    catch (final Exception e)
    {}

    return s;
  }

  /**
   * False without an agent; an agent error is printed and also reported as false.
   */
  public boolean isConnected()
  {
    boolean connected = false;

    if (agent_ != null)
    {
      try
      {
        connected = agent_.isConnected();
      }
      catch (final MirerixException e)
      {
        e.printStackTrace();
      }
    }

    return connected;
  }

  public String getDatabaseName()
  {
    // Strips one leading slash or backslash and stores the result, so "/sales" becomes "sales",
    // and "//x" becomes "/x" on one call and "x" on the next.
    if ((dbname_ != null) && (dbname_.startsWith("/") || dbname_.startsWith("\\")))
      dbname_ = dbname_.substring(1);
    return dbname_;
  }

  public Tables getTables()
  {
    // Loaded lazily on first use; refresh() forces a reload.
    if (tables_ == null)
    {
      tables_ = new Tables(this);
      tables_.refresh();
    }
    return tables_;
  }

  public boolean hasTable(final String tableName)
      throws MirerixException
  {
    boolean found = false;

    // Uses the loaded list when present; otherwise it needs a live connection and probes by
    // refreshing one new Table.
    if (tables_ != null)
      found = tables_.contains(tableName);
    else
    {
      if (!this.isConnected())
        throw new MirerixException("@NO.CONNECTION.DATABASE");

      final Table table = this.newTable(tableName);

      if ((table != null) && table.refresh())
        found = true;
    }

    return found;
  }

  /**
   * Return true if the named table should be left out of table listings
   */
  protected boolean isExcluded(final String name)
  {
    return false;
  }

  /**
   * Reload the table metadata
   */
  public boolean refresh()
  {
    tables_ = new Tables(this);
    tables_.refresh();
    return true;
  }

  public MemoryTable fetchAll(final String dbname, final String tablename)
      throws FetchException
  {
    return agent_.fetchAll_(dbname, tablename);
  }

  public String[] getViewNames()
  {
    return agent_.getViewNames();
  }

  public TypeMap getTypeMap()
  {
    return typemap_;
  }

  public String toString()
  {
    String msg = "", c = "Read/Write";

    // The else belongs to the inner if, so read-only wins when both flags are set.
    if (connector_ != null)
      if (connector_.isReadOnly())
        c = "Read Only";
      else if (connector_.isWriteOnly())
        c = "Write Only";

    msg += "Connection Type: " + c;
    msg += "\nDATABASE NAME: " + this.getDatabaseName();
    if (getUsername() != null)
      msg += "\n  Username: " + getUsername();
    msg += "\n  JDBC Driver Name: " + jdbcDriver_;
    msg += "\n  JDBC Connect String: " + jdbcUrl_;
    msg += "\n  Connection Status: " + isConnected();
    msg += "\n  Time Out Value: " + this.getTimeout();
    msg += "\n  Auto Commit: " + isAutoCommit();
    msg += "\n  Product Name: " + product();
    msg += "\n  Version: " + version()[0] + "." + version()[1];
    msg += "\n  Description: " + description();
    msg += "\n  Types supported: ";
    msg += typemap_.toString();
    if (tables_ != null)
      msg += tables_.toString();
    msg += "\nEND.";

    return msg;
  }

  public final String toShortString()
  {
    StringBuilder builder = new StringBuilder();

    builder.append(this.getProductCode()).append(":");
    builder.append(this.product()).append(" - ");
    builder.append(this.description());
    builder.append(", Timeout=").append(this.getTimeout()).append("s. ");
    builder.append(isConnected() ? "CONNECTED" : "DISCONNECTED");

    return builder.toString();
  }

  /**
   * Run a SQL script
   */
  public String runScript(final String script, final boolean commit)
      throws MirerixException
  {
    String output = "", endCondition;
    String[] statement;
    int i, j, newline;
    boolean skip;

    try
    {
      if (this.isConnected())
      {
        // split into statements; leading comment lines are removed
        endCondition = "[;][ \n\r]*[\n\r]";
        // Splits where a semicolon is followed, after optional spaces or line breaks, by a line
        // break: "A;\nB;" gives "A" and "B;", keeping the last semicolon, and "A; B" stays one
        // statement.
        statement = script.split(endCondition);
        for (i = 0; i < statement.length; i++)
        {
          // remove all starting and trailing spaces
          statement[i] = statement[i].trim();

          // Drops leading comment lines one at a time; a statement made only of comments becomes
          // empty and is skipped later.
          while (statement[i].startsWith("--") || statement[i].startsWith("#") || statement[i].startsWith("REM"))
          {
            newline = statement[i].indexOf("\n");
            if (newline == -1)
              newline = statement[i].indexOf("\r");
            if (newline >= 0)
              statement[i] = statement[i].substring(newline + 1);
            else
              statement[i] = "";
          }
        }

        // Remove all line splits
        for (i = 0; i < statement.length; i++)
        {
          final StringBuffer buffer = new StringBuffer();
          char c;

          // Each line break (\r\n counts as one) and each tab becomes a single space.
          for (j = 0; j < statement[i].length(); j++)
          {
            c = statement[i].charAt(j);
            // Skips a \n that directly follows \r, so "a\r\nb" becomes "a b" rather than "a  b".
            if ((c != '\n') || (j == 0) || (statement[i].charAt(j - 1) != '\r'))
            {
              if ((c == '\t') || (c == '\n') || (c == '\r'))
                c = ' ';

              buffer.append(c);
            }
          }
          statement[i] = buffer.toString();

          System.out.println("Statement " + i + ": " + statement[i]);
        }

        /**
         * If the line starts with a tilde (~) , it will be an optional
         * statement, in which execution errors will be ignored.
         */
        for (i = 0; i < statement.length; i++)
        {
          skip = false;
          // A leading ~ marks the statement optional: its errors are logged into the output and
          // execution goes on.
          if (statement[i].startsWith("~"))
          {
            skip = true;
            statement[i] = statement[i].substring("~".length()).trim();
          }

          // Empty statements are skipped, but the index i is kept, so output labels match split
          // positions.
          if (statement[i].length() == 0)
            continue;

          try
          {
            if (this.execute(statement[i]))
              output = output + "[" + i + "] RESULTSET: " + statement[i] + "\n";
            else
              output = output + "[" + i + "] NO-RESULTSET: " + statement[i] + "\n";

            // With commit set, each statement is committed on its own right after it runs.
            if (commit)
              this.commit();
          }
          catch (final MirerixException e)
          {
            output = output + e.getMessage() + "\n";

            // A required statement's error is rethrown; the outer catch wraps it again, prefixed
            // with all output gathered so far.
            if (!skip)
              throw e;
          }
          catch (final Error err)
          {
            output = output + err.getMessage() + "\n";
            // A JVM Error on a required statement is turned into a MirerixException naming the
            // failed statement.
            output = output + "Script: " + statement[i];

            if (!skip)
              throw new MirerixException(err.getMessage() + ", Script: " + statement[i]);
          }
        }
      }
      else
        return "The database is not connected.";

      return output;
    }
    catch (final Exception e)
    {
      throw new MirerixException(output + "\n" + e.getMessage());
    }
  }

  /**
   * Returns a list of table names.
   * 
   * @param doRefresh
   *          <b>true</b> to read the table list again from the database
   *          metadata instead of the loaded tables.
   */
  public String[] getTableNames(final boolean doRefresh)
  {
    if ((tables_ != null) && (!doRefresh))
      return tables_.getTableNames();

    try
    {
      // Null catalog, the default schema and "%" list every table and view the metadata reports;
      // excluded names are filtered out, and any failure yields an empty array.
      final ResultSet rs = JDBC_getTables(null, defaultSchema_, "%", new String[] { "TABLE", "VIEW" });
      String name;
      int i = 0;
      final Vector names = new Vector();

      while (rs.next())
      {
        name = rs.getString("TABLE_NAME");

        if (!this.isExcluded(name))
          names.add(name);
        i++;
      }
      rs.close();

      return (String[]) names.toArray(new String[0]);
    }
    catch (final Exception e)
    {
      return new String[0];
    }
  }

  protected ResultSet JDBC_getTables(final String catalog, final String schemaPattern, final String tableNamePattern, final String[] types)
      throws Exception
  {
    // Goes through the agent's JDBC connection metadata, so it needs a connection.
    return agent_.getConnection().getMetaData().getTables(catalog, schemaPattern, tableNamePattern, types);
  }

  public String description()
  {
    String description;
    // The agent is asked only while the stored description is empty, and its answer is cached.
    if ((agent_ != null) && (description_.length() <= 0))
    {
      description = agent_.getDescription();
      description_ = description;
    }
    else
      description = this.description_;

    return description;
  }

  public String getUrl()
  {
    // Same value as getConnectString.
    return jdbcUrl_;
  }
}
