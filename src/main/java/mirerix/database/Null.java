/*
 * Produces placeholder values for JDBC types. A Null pairs a java.sql.Types code with a value
 * built by the static getNull methods, which map each type to a default object or parse an
 * optional string into that type. A Null can be built from a type code, from a "type:value" string
 * resolved through TypeMap, or from a raw object, which drops the type.
 */
package mirerix.database;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import mirerix.type.TypeMap;

public class Null
{
  Object null_ = null;
  /**
   * -1 means no type, as left by the no-arg constructor and set by setNull(Object).
   */
  int type_ = -1;

  public Null()
  {
  }

  public Null(int jdbcType_)
  {
    setNull(jdbcType_);
  }

  public Null(String typeNull)
    throws Exception
  {
    // Splits on every colon, so a value that itself holds a colon, such as a time like 10:00:00,
    // gives more than two parts and is rejected.
    String[] typeNull_ = typeNull.split(":");

    if (typeNull_.length > 2) {
      throw new Exception("Invalid Null constructor string. Expecting <type>:<value> format.");
    }

    String value = null;

    if (typeNull_.length == 2) {
      value = typeNull_[1];
    }

    this.type_ = TypeMap.getJdbcType(typeNull_[0]);
    this.null_ = getNull(this.type_, value);
  }

  public String toString()
  {
    String msg = TypeMap.getJdbcTypeName(this.type_) + ":" + this.null_;

    return msg;
  }

  public void setNull(Object null_)
  {
    this.null_ = null_;
    this.type_ = -1;
  }

  public void setNull(int type_)
  {
    this.type_ = type_;
    this.null_ = getNull(type_);
  }

  public int getType()
  {
    return this.type_;
  }

  public void setNull(int type_, String value)
  {
    this.type_ = type_;
    this.null_ = getNull(type_, value);
  }

  public Object getNull()
  {
    return this.null_;
  }

  public static Object getNull(int type)
  {
    return getNull(type, null);
  }

  /**
   * Parse failures are caught and printed, and null is returned; e.g. INTEGER with value "abc"
   * makes new Integer throw NumberFormatException, so obj stays null. Type codes not listed return
   * a plain new Object().
   */
  public static Object getNull(int type, String value)
  {
    Object obj = null;
    try
    {
      switch (type)
      {
      case Types.LONGVARCHAR:
        obj = new String((value == null) ? "" : value);

        break;
      // BINARY and BIT yield a one-byte array while VARBINARY and LONGVARBINARY yield an empty
      // one; value is ignored for all four.
      case Types.BINARY:
        obj = new byte[1];
        break;
      case Types.VARBINARY:
        obj = new byte[0];
        break;
      case Types.LONGVARBINARY:
        obj = new byte[0];
        break;
      case Types.BIT:
        obj = new byte[1];
        break;
      case Types.TINYINT:
        obj = new Integer((value == null) ? "0" : value);
        break;
      case Types.BIGINT:
        obj = new BigInteger((value == null) ? "0" : value);
        break;
      case Types.CHAR:
        obj = new String((value == null) ? "" : value);
        break;
      case Types.VARCHAR:
        obj = new String((value == null) ? "" : value);
        break;
      case Types.BOOLEAN:
        obj = new Boolean((value == null) ? "false" : value);
        break;
      case Types.FLOAT:
        obj = new Float((value == null) ? "0.0" : value);
        break;
      case Types.REAL:
        obj = new Float((value == null) ? "0.0" : value);
        break;
      case Types.DOUBLE:
        obj = new Double((value == null) ? "0.0" : value);
        break;
      case Types.NUMERIC:
        obj = new BigDecimal((value == null) ? "0.0" : value);
        break;
      case Types.DECIMAL:
        obj = new BigDecimal((value == null) ? "0.0" : value);
        break;
      case Types.INTEGER:
        obj = new Integer((value == null) ? "0" : value);
        break;
      case Types.SMALLINT:
        obj = new Integer((value == null) ? "0" : value);
        break;
      case Types.DATALINK:
        obj = new Object[0];
        break;
      case Types.DATE:
        obj = (value == null) ? new Date(-1900, -1, 0) : Date.valueOf(value);
        break;

      case Types.OTHER:
        obj = new Object();
        break;
      case Types.NULL:
        obj = null;
        break;
      case Types.JAVA_OBJECT:
        obj = new Object();
        break;
      case Types.STRUCT:
        obj = new Object[0];
        break;
      case Types.ARRAY:
        // ARRAY wraps value, or an empty string, in a one-element String array.
        String[] array = { (value == null) ? "" : value };
        obj = array;

        break;
      case Types.DISTINCT:
        obj = new Object[0];
        break;
      case Types.BLOB:
        obj = new GenericBlob(new byte[1]);

        break;
      case Types.CLOB:
        obj = new GenericClob(new char[1]);

        break;

      case Types.REF:
        obj = new Object();
        break;
      case Types.TIME:
        obj = (value == null) ? Time.valueOf("00:00:00") : Time.valueOf(value);

        break;
      case Types.TIMESTAMP:
        // With no value, TIMESTAMP defaults to the current time, so repeated calls give different
        // values.
        obj = (value == null) ? new Timestamp(new java.util.Date().getTime()) : Timestamp.valueOf(value);

        break;
      default:
        obj = new Object();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return obj;
  }

  /**
   * Empty strings, which getNull returns for CHAR, VARCHAR and LONGVARCHAR when value is null or
   * empty, are widened to column.getTypeSize() spaces; for a size-5 column the result is five
   * spaces. Other results pass through unchanged.
   */
  public static Object getNull(Column column, String value)
  {
    Object obj = getNull(column.getColumnJdbcType(), value);
    if ((obj instanceof String)) {
      String objStr = (String)obj;
      if (objStr.length() == 0) {
        char[] space = new char[column.getTypeSize()];
        Arrays.fill(space, ' ');
        obj = new String(space);
      }
    }
    return obj;
  }
}
