package mirerix.mapper.database;

import java.util.HashSet;
import java.util.Vector;

import mirerix.MirerixException;
import mirerix.Sync;
import mirerix.bean.UtilityBean;
import mirerix.database.AbstractDatabase;
import mirerix.database.Column;
import mirerix.database.ForeignKey;
import mirerix.database.Table;
import mirerix.file.FileSystem;
import mirerix.mapper.AbstractMapper;
import mirerix.mapper.AbstractMappers;
import mirerix.mapper.IMapable;
import mirerix.mapper.MapperException;
import mirerix.mapper.ValidationException;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/**
 * The list of table mappers, TableMapper belonging to one source
 * and one target database.
 * @see TableMapper
 **/

public class TableMappers
  extends AbstractMappers
{

  /** The xml tag name for the table mapper xml document **/
  public static final String XML_TAG = "table.mappers";
  /** Empty constructor **/
  public TableMappers()
  {
    super();
  }
  /**
   * Constructor with mapper xml, or the name of a file holding it.
   * <p>The attribute <b>optimal</b> interprets the following:<br>
   * <ul><li>false: (default) The mapping is not optimized into
   * consistent data models.</li>
   * <li>true: The mappers are ordered into a consistent tree of
   * target models when the consistency check passes. For example,
   * where table A has the ForeignKey to table B, the tables are
   * placed in loading order.
   * </li></ul></p>
   * @param xml String
   * @throws MapperException
   */
  public TableMappers(String xml)
    throws MapperException
  {
    super();
    // null is rejected before trim(), which would otherwise throw.
    if (xml == null)
      throw new MapperException("@MAPPERS.NULL");

    // could be xml, or xml file name

    String xmlmapper = xml.trim();

    try
    {
      // Input not starting with "<" is treated as a file name, and this throw routes it into the
      // catch below. Any other failure while parsing inline xml also lands there and is reported
      // as invalid xml.
      if (!xmlmapper.startsWith("<"))
        throw new MapperException("@MAPPERS.XML");
      XMLParser parser = new XMLParser(xmlmapper);
      parse(parser);
    }
    catch (Exception e)
    {
      if (xmlmapper.startsWith("<"))
        throw new MapperException("@XML.INVALID");

      // could be file.

      String mapperxml = null;

      try
      {
        mapperxml = FileSystem.loadString(xmlmapper);
      }
      catch (Exception e2)
      {
        e2.printStackTrace();
        throw new MapperException("@MAPPERS.NOT.FOUND");
      }

      // parse the file.

      try
      {
        XMLParser parser = new XMLParser(mapperxml);
        parse(parser);
      }
      catch (Exception e3)
      {
        throw new MapperException("@XML.INVALID");
      }
    }
  }
  /**
   * Constructor with XMLParser object.
   * @param parser XMLParser
   * @throws XMLParserException
   */
  public TableMappers(XMLParser parser)
    throws XMLParserException
  {
    super(parser);
    parse(parser);
  }
  /**
   * Override.
   * See also {@link AbstractMappers#parse(XMLParser) parse}
   * @param parser XMLParser
   * @throws XMLParserException
   */
  protected void parse(XMLParser parser)
    throws XMLParserException
  {
    // Set before any table.mapper child is added, since add() branches on isExternal() for each
    // one.
    externalMapper_ = true;
    XMLStreamReader reader = parser.getReader();
    boolean valid = false;

    try
    {
      while (reader.hasNext())
      {
        // watch for extended attributes.
        if (reader.isStartElement())
        {
          String name = reader.getLocalName();
          if (name.equalsIgnoreCase(TableMappers.XML_TAG))
          {
            // parse the attributes.
            valid = true;
            this.setName(reader.getAttributeValue(null, "name"));
            setSourceResourceName(reader.getAttributeValue(null, "sourcedb"));
            setTargetResourceName(reader.getAttributeValue(null, "targetdb"));
            String optimal = reader.getAttributeValue(null, "optimal");
            // A blank or missing optimal attribute leaves the current setting. Any value other
            // than "true", ignoring case, turns optimization off.
            if (optimal != null && optimal.trim().length()>0)
              setOptimize(optimal.trim().equalsIgnoreCase("true"));
            reader.next();
          }
          else if (name.equalsIgnoreCase("table.mapper"))
          {
            // There is no next() here or for the bean. The TableMapper and UtilityBean
            // constructors must move the reader past their own element, or this loop would not
            // progress.
            TableMapper tm = new TableMapper(parser);
            add(tm);
          }
          else if (name.startsWith("bean"))
          {
            bean_ = new UtilityBean(parser);
          }
          else
          {
            reader.next();
          }
        }
        else if (reader.isEndElement())
        {
          // An end tag met before the table.mappers start tag makes the document invalid.
          if (valid == false)
            throw new XMLParserException("@XML.INVALID");
          // expecting a 'end' of tables
          String name = reader.getLocalName();
          if (name.equalsIgnoreCase(TableMappers.XML_TAG))
          {
            reader.next();
            // Stops at the closing root tag, so anything after it is left unread.
            break;
          }
          else
          {
            reader.next();
          }
        }
        else
        {
          reader.next();
        }
      }
    }
    catch (Exception e)
    {
      // Every failure, including the XMLParserException above, is rethrown with its text prefixed
      // by [XML.READER].
      throw new XMLParserException("[XML.READER] " + e.toString());
    }
  }
  /**
   * Override. Copies this object into a new TableMappers.
   * @return Object
   */
  public Object clone()
  {
    TableMappers tms = new TableMappers();
    super.clone(tms);
    return tms;
  }
  /**
   * Override. queries each of the {@link TableMapper#validate(Sync, Sync, boolean)}, see
   * also {@link AbstractMapper#validate(Sync, Sync, boolean) validate}
   * @param source Sync
   * @param target Sync
   * @param autocreate boolean
   * @return boolean
   * @throws ValidationException
   */
  public boolean validate(Sync source, Sync target, boolean autocreate)
    throws ValidationException
  {
    if (!(source instanceof AbstractDatabase) ||
        (!(target instanceof AbstractDatabase)))
      throw new ValidationException("@VALIDATION.FAILED=One or more database is not valid.");

    // Stops at the first mapper that fails. Later mappers are not validated, and only the failing
    // mapper's log is copied.
    for (int i = 0; i < size(); i++)
    {
      AbstractMapper mapper = get(i);
      if (!mapper.validate(source, target, autocreate))
      {
        log(mapper.getStatus().getLog());
        return false;
      }
    }

    return true;
  }
  /**
   * Override. Basically, sanity checking are:
   * <li>the source and target db names are not empty.
   * <li>each {@link TableMapper} object is consistent.
   * <li>no target column is mapped more than once (must not fan-in).
   * <li>the foreign key tables of each source table are in the source map.
   * <p>If the optimization is turned on and the check passes,
   * the mappers are ordered so that the target models can be loaded
   * in sequence.
   * </p>
   * @return boolean
   */
  public boolean isConsistent()
  {
    // A missing database name is reported with error() and makes the result false.
    boolean consist = true;
    if ((getSourceResourceName() == null) ||
        (getSourceResourceName().equals("")))
    {
      error("The source database name was not found.");
      consist = false;
    }

    if ((getTargetResourceName() == null) ||
        (getTargetResourceName().equals("")))
    {
      error("The target database name was not found.");
      consist = false;
    }

    // fan-in is not allowed.
    HashSet set = new HashSet();
    for (int i = 0; i < size(); i++)
    {
      AbstractMapper map = get(i);

      if (!map.isConsistent())
      {
        log(map.getMessage());
        consist = false;
      }

      // make target columns unique
      // does not allow multiple mapping to one target.
      IMapable[] tarcols = map.getMappedValues();
      for (int j = 0; j < tarcols.length; j++)
      {
        // create as db.table.column (target)
        Table tarSch = (Table) map.getTarget();
        // Mappers without a target table are left out of the fan-in check.
        if (tarSch != null)
        {
          // The key is db.table.column of the target. For example, two mappers that both map into
          // db1.T.C produce the same key, and the second one is reported. Target values are
          // assumed to be Columns.
          String t = tarSch.getDatabaseName() + "." +
              tarSch.getTableName() + "." +
              ( (Column) tarcols[j]).getName();
          if (!set.add(t))
          {
            Table srcSch = (Table) map.getSource();
            Column srcCol = (Column) map.getMappedSource(tarcols[j]);

            String msg = "Attempt to map to an already mapped target column " +
                t + " from " +
                srcSch.getDatabaseName() + "." +
                srcSch.getTableName() + "." +
                srcCol.getName() + ". ";
            log(msg);

            consist = false;
          }
        }
      }

      // fk consistency.

      Table tab;
      // The source is assumed to be a non-null Table here.
      tab = (Table) map.getSource();
      if (tab.hasForeignKey())
      {
        // Each referenced table must be the source of some mapper in this list, matched by
        // refTableName_. A miss is a warning and makes the set inconsistent.
        ForeignKey[] fk = tab.getForeignKeys();
        for (int j = 0; j < fk.length; j++)
        {
          // check if foreign source table is also in source
          if (!hasSource(fk[j].refTableName_))
          {
            String m = "[INCONSISTENT] The Foreign Key table " +
              fk[j].refTableName_ +
              " is not found in the source map.";
            warning(m);
            consist = false;
          }
        }
      }
    }

    if (consist)
      log("No inconsistencies found.");
    else
      warning("The mapper combination is INCONSISTENT");

    // Reordering happens only after a passing check, and optimalOrder() itself returns early
    // unless optimization is on.
    if (consist)
    {
      // optimize the order of the loading.
      optimalOrder();
    }

    return consist;
  }
  /**
   * Override. Lists all table mappers, followed by the consistency
   * result when optimization is on.
   * @return String
   */
  public String toString()
  {
    String msg = "#  MAPPERS OBJECT: " + this.getName() + "\n";

    for (int i = 0; i < size(); i++)
    {
      AbstractMapper mapper = get(i);
      msg += mapper.toString() + "\n";
    }

    if (isOptimized())
    {
      // This calls isConsistent(), so printing an optimized set logs messages and may reorder
      // mappers_.
      boolean consistency = isConsistent();
      if (!consistency)
      {
        msg += "# " + this.getStatus().getWarningLog();
        msg += "# Consistency could not be determined.";
      }
      else
        msg += "# Mappers combination is CONSISTENT.";
    }
    else
      msg += ("# Mapper optimization is OFF.");

    return msg;
  }
  /**
   * This method is called after a <code>isConsistent</code> call to order
   * all the table mappers into the optimal manner.
   **/
  private void optimalOrder()
  {
    if (!isOptimized())
      return;

    // we arrange all the mapping vector by the order
    // of model tables. This does not affect the consistency at all
    // since we've proved that things are consistent.

    // We'll create a vector of target model objects,
    // ordered by first occurrances in the mapper.
    Vector vec = new Vector();
    for (int i = 0; i < mappers_.size(); i++)
    {
      AbstractMapper mapper = (AbstractMapper) mappers_.get(i);
      Table table = (Table) mapper.getTarget();

      // Duplicates are found with Table.equals. A target shared by several mappers appears once,
      // at the position of its first mapper.
      if (!vec.contains(table))
        vec.add(table);
      else
        System.out.println("KICKED! Already Mapped: " + table);
    }

    // using table.optimalOrder(), we can create a optimal model tree order.
    Table[] tables = (Table[]) vec.toArray(new Table[0]);
    tables = Table.optimalOrder(tables, getStatus());

    // we pick the first model in ordered list and look up the appropriate
    // mapper into a new ordered vector.

    Vector ordered = new Vector();
    for (int i = 0; i < tables.length; i++)
    {
      Table tab = tables[i];
      // Matching is by table name only, so every mapper targeting a given name moves together, in
      // original order. For example, targets [A, B, A] with tables ordered [B, A] give [B, A, A].
      for (int j = 0; j < mappers_.size(); j++)
      {
        AbstractMapper mapper = (AbstractMapper) mappers_.get(j);
        Table t = (Table) mapper.getTarget();
        if (t.getTableName().equals(tab.getTableName()))
        {
          ordered.add(mapper);
          mappers_.remove(j);
          // Steps back after remove() so the element shifted into slot j is not skipped.
          j--;
        }
      }
    }

    // Mappers whose target name matched no returned table are not carried over.
    this.mappers_ = ordered;
  }
  /**
   * Get the source database from the first mapper.
   * @return AbstractDatabase
   **/

  public AbstractDatabase getSourceDatabase()
  {
    AbstractDatabase source = null;
    // Returns null for an empty list. Only the first mapper's source is consulted.
    if (mappers_ != null && !mappers_.isEmpty())
    {
      // grab the TableMapper.
      AbstractMapper mapper = (AbstractMapper) mappers_.get(0);
      Table table = (Table) mapper.getSource();
      source = table.getDatabase();
    }

    return source;
  }
  /**
   * Override. this builds the xml from all the TableMappers under this object,
   * enclosed in the start/end table.mappers tags, followed by the bean if any.
   * See also: {@link TableMapper#toXML()}
   * @return String
   */
  public String toXML()
  {
    // An empty set produces no xml at all, not even the root tag or the bean.
    if (this.size() == 0)
      return "";

    this.get(0);
    String sourcedb = this.getSourceResourceName();
    String targetdb = this.getTargetResourceName();

    String xml = "<" + TableMappers.XML_TAG +
        " name=\"" + this.getName() + "\"" +
        " sourcedb=\"" + sourcedb + "\"" +
        " targetdb=\"" + targetdb + "\"" +
        " optimal=\"" + isOptimized() + "\"" +
        ">";

    for (int i = 0; i < this.size(); i++)
    {
      AbstractMapper m = get(i);
      xml += m.toXML();
    }

    if (bean_ != null)
    {
      try
      {
        // A bean that fails to serialize is left out, and the rest of the document is still
        // produced.
        xml += bean_.toXML();
      }
      catch (MirerixException sex)
      {
        sex.printStackTrace();
      }
    }

    xml += "\n</" + TableMappers.XML_TAG + ">";

    return xml;
  }
  /**
   * Get the target database from the first mapper.
   * @return AbstractDatabase
   */

  public AbstractDatabase getTargetDatabase()
  {
    AbstractDatabase target = null;
    if (mappers_ != null && !mappers_.isEmpty())
    {
      // grab the TableMapper.
      AbstractMapper mapper = (AbstractMapper) mappers_.get(0);
      Table table = (Table) mapper.getTarget();
      target = table.getDatabase();
    }

    return target;
  }
  /**
   * Override. Does some sanity checking. Also see {@link AbstractMappers#add(AbstractMapper)}
   *
   * @param newTable AbstractMapper
   * @return boolean
   */
  public boolean add(AbstractMapper newTable)
  {
    // null also fails instanceof, so it is rejected here.
    if (!(newTable instanceof TableMapper))
    {
      error("Attempt to add an inconsistent mapper object. " +
            "Expected object type is " + this.getClass().getName());
      return false;
    }

    if (newTable == null)
    {
      error("Attempt to add a NULL object.");
      return false;
    }

    // When not external, each added mapper's database names overwrite the current ones. Blank
    // names leave them unchanged.
    if (!isExternal())
    {
      String srcResource = ( (Table) newTable.getSource()).getDatabaseName();
      String tarResource = ( (Table) newTable.getTarget()).getDatabaseName();

      if (srcResource != null && srcResource.length() != 0)
        setSourceResourceName(srcResource);
      if (tarResource != null && tarResource.length() != 0)
        setTargetResourceName(tarResource);
    }

    // Only null is rejected; an empty name passes.
    if (getSourceResourceName() == null)
    {
      error("No source database name has been provided. Mapping ignored.");
      return false;
    }
    if (getTargetResourceName() == null)
    {
      error("No target database name has been provided. Mapping ignored.");
      return false;
    }

    return super.add(newTable);
  }
}
