package mirerix.database;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;

/**
 * A java.sql.Blob held in memory over the given byte array, which is kept, not copied. Positions
 * count from 1, as in JDBC. It can be read, searched and truncated but not written.
 */
public class GenericBlob implements Blob
{
  private byte[] bytes_;

  public GenericBlob(byte[] bytes)
  {
    bytes_ = bytes;
  }

  public long length() throws SQLException
  {
    return bytes_.length;
  }

  /**
   * Gets up to length bytes from position pos; fewer are returned when the blob ends first.
   */
  public byte[] getBytes(long pos, int length) throws SQLException
  {
    if (pos < 1 || pos > bytes_.length + 1 || length < 0)
      throw new SQLException("Invalid position " + pos + " or length " + length + ".");
    int start = (int)pos - 1;
    return Arrays.copyOfRange(bytes_, start, start + Math.min(length, bytes_.length - start));
  }

  public InputStream getBinaryStream() throws SQLException
  {
    return new ByteArrayInputStream(bytes_);
  }

  public InputStream getBinaryStream(long pos, long length) throws SQLException
  {
    return new ByteArrayInputStream(getBytes(pos, (int)length));
  }

  /**
   * Gets the position of the first occurrence of pattern at or after start, or -1.
   */
  public long position(byte[] pattern, long start) throws SQLException
  {
    for (int i = (int)Math.max(start, 1) - 1; i + pattern.length <= bytes_.length; i++)
    {
      int j = 0;
      while (j < pattern.length && bytes_[i + j] == pattern[j]) j++;
      if (j == pattern.length) return i + 1;
    }
    return -1;
  }

  public long position(Blob pattern, long start) throws SQLException
  {
    return position(pattern.getBytes(1, (int)pattern.length()), start);
  }

  public int setBytes(long pos, byte[] bytes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public OutputStream setBinaryStream(long pos) throws SQLException { throw new SQLFeatureNotSupportedException(); }

  public void truncate(long len) throws SQLException
  {
    if (len < 0 || len > bytes_.length) throw new SQLException("Invalid length " + len + ".");
    bytes_ = Arrays.copyOf(bytes_, (int)len);
  }

  /**
   * Nothing to release: the array goes with the object.
   */
  public void free() throws SQLException
  {
  }
}
