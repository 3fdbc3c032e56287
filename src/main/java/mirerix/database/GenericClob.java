package mirerix.database;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;

/**
 * A java.sql.Clob held in memory over the given char array, which is kept, not copied. Positions
 * count from 1, as in JDBC. It can be read, searched and truncated but not written.
 */
public class GenericClob implements Clob
{
  private char[] chars_;

  public GenericClob(char[] chars)
  {
    chars_ = chars;
  }

  public long length() throws SQLException
  {
    return chars_.length;
  }

  /**
   * Gets up to length chars from position pos; fewer are returned when the clob ends first.
   */
  public String getSubString(long pos, int length) throws SQLException
  {
    if (pos < 1 || pos > chars_.length + 1 || length < 0)
      throw new SQLException("Invalid position " + pos + " or length " + length + ".");
    int start = (int)pos - 1;
    return new String(chars_, start, Math.min(length, chars_.length - start));
  }

  public Reader getCharacterStream() throws SQLException
  {
    return new CharArrayReader(chars_);
  }

  public Reader getCharacterStream(long pos, long length) throws SQLException
  {
    return new StringReader(getSubString(pos, (int)length));
  }

  public InputStream getAsciiStream() throws SQLException
  {
    return new ByteArrayInputStream(new String(chars_).getBytes(Charset.forName("US-ASCII")));
  }

  /**
   * Gets the position of the first occurrence of searchstr at or after start, or -1.
   */
  public long position(String searchstr, long start) throws SQLException
  {
    int index = new String(chars_).indexOf(searchstr, (int)Math.max(start, 1) - 1);
    return (index < 0) ? -1 : index + 1;
  }

  public long position(Clob searchstr, long start) throws SQLException
  {
    return position(searchstr.getSubString(1, (int)searchstr.length()), start);
  }

  public int setString(long pos, String str) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public int setString(long pos, String str, int offset, int len) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public OutputStream setAsciiStream(long pos) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Writer setCharacterStream(long pos) throws SQLException { throw new SQLFeatureNotSupportedException(); }

  public void truncate(long len) throws SQLException
  {
    if (len < 0 || len > chars_.length) throw new SQLException("Invalid length " + len + ".");
    chars_ = Arrays.copyOf(chars_, (int)len);
  }

  /**
   * Nothing to release: the array goes with the object.
   */
  public void free() throws SQLException
  {
  }
}
