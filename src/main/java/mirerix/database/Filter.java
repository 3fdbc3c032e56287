package mirerix.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mirerix.Bean;
import mirerix.MirerixException;
import mirerix.util.SerialVersionUID;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public class Filter extends Bean
{
  public static final String    XML_BEANID        = "filter";

  public static final String    XML_TAG           = "filter";

  public static final long      serialVersionUID = SerialVersionUID.GENERATE(Filter.class);

  /**
   * Constructs an empty filter.
   */
  public Filter()
  {
    xmlTag_ = Filter.XML_TAG;
    beanid_ = XML_BEANID;
  }

  public Filter(XMLParser parser) throws XMLParserException
  {
    xmlTag_ = Filter.XML_TAG;
    beanid_ = XML_BEANID;
    parseXML(parser);
  }

  @Override
  public boolean isValid()
  {
    return true;
  }

  /**
   * Filters a column for filtering the selected data row. 
   * @param key
   * @return NULL if no filter for specified set. Otherwise, filter value is returned.
   */
  public String getFilter(String key)
  {
    String entry=(String) getValue(key.toLowerCase(),null);
  
    if (entry == null || entry.trim().length() == 0)
    {
      entry = null;
    }
    return entry;
  }
  
  /**
   * Returns an SQL filter value for fetcher usage. If no table is provided, an
   * empty String is returned. If no filter is specified, an empty String
   * is returned. If no filtering is set, then an empty String is returned.
   * 
   * @param filter
   *          the {@link Filter} to use during select.
   * @param table
   *          the {@link Table} whose filter is looked up.
   * @return An SQL value using the following syntax:
   *         <b>+<i>ColumnName</i>='<i>Value</i>' +</b> to be appended in your
   *         WHERE clause. This can be done using <i>fetcher.where</i> clause.
   * @throws MirerixException
   *           if a problem occured while obtaining the value of the filtering.
   */
  public static final String getSqlValue(Filter filter, Table table) throws MirerixException
  {
    String s="";
  
    if (filter == null)
    {
      s = "";
    }
    else if (table == null)
    {
      s = "";
    }
    else
    {
      String filterVal = filter.getFilter(table.getTableName().toLowerCase());
      if (filterVal == null)
      {
        s = "";
      }
      else
      {
        filterVal = filterVal.trim();
        if (filterVal.length() == 0)
        {
          s = "";
        }
        else
        {
          String[] split = filterVal.split("=",2);
          if (split.length != 2)
          {
            throw new MirerixException("@FILTER.INVALID.SPEC= : " + filterVal);
          }
  
          String column = split[0].trim();
          String value = split[1].trim();
  
          if (!value.toLowerCase().startsWith("select "))
          {
            s = " "+column+"='"+value.replace("'", "''")+"' ";
          }
          else
          {
            /*
             * The specified value is a query. The query is assumed to
             * return a value, not a result set
             */
            String sql = value;
            ResultSet result = table.database_.executeQuery(sql);
            try
            {
              value = "";
              if (result.next())
              {
                value = result.getObject(1)+"";
              }
            }
            catch (SQLException e)
            {
              throw new MirerixException(e.getLocalizedMessage());
            }
            finally
            {
              try
              {
                Statement statement = result.getStatement();
                result.close();
                if (statement != null)
                {
                  statement.close();
                }
              }
              catch (SQLException e)
              {
                // ignored: the value has already been read or an error reported
              }
            }
  
            s = " "+column+"='"+value.replace("'", "''")+"' ";
          }
        }
      }
    }
  
    return s;
  }

  public void setFilter(String key, String value) throws MirerixException
  {
    setValue(key.toLowerCase(), value);
  }
  
  public void setFilter(Table table, String value) throws MirerixException
  {
    setFilter(table.getTableName().toLowerCase(), value);
  }
}
