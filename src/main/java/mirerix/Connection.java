package mirerix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;

import mirerix.security.CryptographyException;
import mirerix.util.SerialVersionUID;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/*****************************************************************************
 * The Connect Object is a connection extension or a more data rich
 * Properties.  It is like a Hash table but with some special functions.
 * Each entry of a property file may be retrieved by using the
 * Connection.getProperty('key') command or a connection element may be
 * obtained from a connection file by using the get('key') command of
 * this object.
 *****************************************************************************/
public class Connection extends Properties implements Serializable
{
  /** Version serial id */
  public static final long serialVersionUID = SerialVersionUID.GENERATE( Connection.class );

  /** XML tag. */
  public static final String XML_TAG = "connection";

  /** XML keydata tag. */
  public static final String XML_TAG_CONNECTOR = "connector";

  /** XML key tag. */
  public static final String XML_TAG_CONNECTOR_KEY = "key";

  /** Connection filename. */
  private String filename_ = null;

  /** path referencing portion to pad which starts the inpu path. */
  private String prePadPath_ = "";

  /** true to set for path padding. */
  private boolean isPad_ = false;

  /** put in for embedding replacement markers to set production paths. */
  private final String PAD_MARK = "#PAD_MARK#";

  //----------------------------------------------------------------------------
  /** Create a connection object. */
  public Connection()
  {
    super();
  }

  //----------------------------------------------------------------------------
  /**
   * Create a connection object with a filename parameter.
   *
   * @param filename the parameter used to access connect properties.
   */
  public Connection( String filename )
  {
    InputStream instream = null;
    
    try
    {
      // filename_ is assigned only after this block, so the store() in the catch returns at once
      // and no file is written here.
      InputStream fileStream = new FileInputStream( filename );
      instream = fileStream;

      load( fileStream );
    }
    catch( Exception e )
    {
      store();
    }
    finally
    {
      try
      {
        if( instream != null )
          instream.close();
      }
      catch( Exception e ) {}
    }

    // From here on, get, put and remove reload from or write to this file.
    filename_ = filename;
  }

  //----------------------------------------------------------------------------
  /**
   * Create a connection object with a filename parameter.
   *
   * @param parser the parameter used to access connect properties.
   * @exception XMLParserException if error occurs while parsing.
   */
  public Connection( XMLParser parser ) throws XMLParserException
  {
    parseXml( parser );
  }

  //----------------------------------------------------------------------------
  /**
   * Parse the XML string for the connection.
   *
   * @param the XMLParser object.
   * @exception XMLParserException with source and reason.
   */
  private void parseXml( XMLParser parser ) throws XMLParserException
  {
    try
    {
      XMLStreamReader reader = parser.getReader();

      boolean valid = false;
      String keyName = null;
      while( reader.hasNext() )
      {
        if( reader.isStartElement() )
        {
          String name = reader.getLocalName();
          if( name.equalsIgnoreCase( XML_TAG ) )
          {
            // The root element marks the document valid. Any end element seen before it throws
            // @XML.INVALID.
            valid = true;

            reader.next();
          }
          else if( name.equalsIgnoreCase( XML_TAG_CONNECTOR ) )
          {
            // The key is remembered until the next connect element uses it, then cleared. A
            // connect element with no preceding connector is not stored.
            keyName = reader.getAttributeValue( null, XML_TAG_CONNECTOR_KEY );

            reader.next();
          }
          else if( name.equalsIgnoreCase( "connect" ) )
          {
            // With a key, new Connect( parser ) reads from the same parser and so moves past this
            // element; without one the element is stepped over.
            if( keyName != null )
            {
              // put() calls store(), but filename_ is null for XML-built objects, so nothing is
              // written.
              put( keyName, new Connect( parser ) );

              keyName = null;
            }
            else
              reader.next();
          }
          else
          {
            reader.next();
          }
        }
        else if( reader.isEndElement() )
        {
          if( valid == false )
            throw new XMLParserException( "@XML.INVALID" );

          reader.next();
        }
        else if( reader.isWhiteSpace() )
        {
          reader.next();
        }
        else
        {
          reader.next();
        }
      }
    }
    catch( Exception e )
    {
      // Every failure, @XML.INVALID included, is rewrapped with the "[XML.READER]" prefix.
      throw new XMLParserException( "[XML.READER] " + e.toString() );
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Set path padding.
   * true = set the pre-pad path to the current path.
   * false = use the current path as the relative path between it and the current pre-path.
   *
   * @param pad true = set the pre-pad path to the current path. false = use the current path as the relative path between it and the current pre-path.
   */
  public void setPad( boolean pad )
  {
    isPad_ = pad;
  }

  //----------------------------------------------------------------------------
  /**
   * Set a pre pad path.
   *
   * @param path the path to set.
   */
  public void setPrePadPath( String path )
  {
    prePadPath_ = path;
  }

  //----------------------------------------------------------------------------
  /** Flush to disk. */
  protected void store()
  {
    // Connections without a file live only in memory and never write.
    if( filename_ == null ) return;

    try
    {
      OutputStream outstream = new FileOutputStream( filename_ );

      try
      {
        store( outstream, "# Connection Object" );
      }
      finally
      {
        outstream.close();
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }

  //----------------------------------------------------------------------------
  /** Reload from disk. */
  protected void load()
  {
    // Properties.load adds and overwrites entries but never removes keys missing from the file. A
    // failed read writes the current contents out only when the file does not exist.
    if( filename_ == null ) return;

    try
    {
      InputStream instream = new FileInputStream( filename_ );

      try
      {
        load( instream );
      }
      finally
      {
        instream.close();
      }
    }
    catch( Exception e )
    {
      if( !new File( filename_ ).exists() )
        store();
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Add a connection parameter.
   *
   * @param key the parameter used to access connect properties.
   * @param connect the Connect object to add.
   */
  public void put( String key, Connect connect ) throws Exception
  {
    // Check if the key is protected.
    if( containsKey( key ) )
    {
      // Get the entry.
      Connect c = get( key, null );
      // An existing protected entry cannot be replaced; unprotected entries are overwritten.
      if( c != null && c.isProtected() )
        throw new Exception( MirerixException.getDescription( "@CONNECT.OPTION.PROTECTED" + "= Key = " + key ) );
    }

    // This rewrites the caller's Connect.Path in place, so the caller's object then holds the
    // marked path.
    connect.Path = changePath( connect.Hostname, connect.Path, true );

    // The stored value is the encrypted stream string, not the Connect object.
    super.put( key, connect.encryptedStream() );

    store();
  }

  //------------------------------------------------------------
  /**
   * Check if the host name is the local host machine.
   *
   * @param host the host to check.
   * @return true if the host is the local host, false otherwise.
   */
  private boolean isLocalHost( String host )
  {
    try
    {
      InetAddress addr  = InetAddress.getLocalHost();
      byte[] ipAddr = addr.getAddress();
      // Java bytes are signed, so negatives are shifted into 0-255, for example -64 becomes 192.
      // Only the first four bytes form the dotted string.
      String host1 = ( ipAddr[ 0 ] < 0 ? ipAddr[ 0 ] + 256 : ipAddr[ 0 ] ) + "." + ( ipAddr[ 1 ] < 0 ? ipAddr[ 1 ] + 256 : ipAddr[ 1 ] ) + "." + ( ipAddr[ 2 ] < 0 ? ipAddr[ 2 ] + 256 : ipAddr[ 2 ] ) + "." + ( ipAddr[ 3 ] < 0 ? ipAddr[ 3 ] + 256 : ipAddr[ 3 ] );
      String host2 = addr.getHostName();

      String host0 = host;
      if( host0 != null )
      {
        // Any lookup failure treats the host as remote.
        if( host0.equals( host1 ) ||
            host0.equalsIgnoreCase( host2 ) ||
            host0.equals( "127.0.0.1" ) ||
            host0.equalsIgnoreCase( "localhost" ) )
          return true;
      }
    }
    catch( Exception e ) {}

    return false;
  }

  //----------------------------------------------------------------------------
  /**
   * Set the Connect path to local.
   *
   * @param path the path to process.
   * @param pad true to pad it with removing the prePad path.
   * @return the local path.
   */
  private String changePath( String host, String path, boolean pad ) throws Exception
  {
    // pad is true when writing, marking local paths. It is false when reading, restoring them
    // against prePadPath_.
    if( pad )
    {
      if( path != null && isPad_ )
      {
        // Check for "..+/" or "./.." or "./../", etc.
        if( path.indexOf( "../" ) != -1 ||
            path.indexOf( "/.." ) != -1 ||
            path.indexOf( ".." + File.separator ) != -1 ||
            path.indexOf( File.separator + ".." ) != -1 )
        {
          // Paths containing ".." are rejected before marking so a restored path stays under the
          // pre-pad path.
          throw new Exception( "Including '..' in path is not supported." );
        }

        // Only paths on the local host are marked; remote paths are stored as given.
        if( isLocalHost( host ) )
        {
          // With "/" as separator, relative "data/x" becomes "#PAD_MARK#/data/x". On Windows,
          // "C:\db" becomes "#PAD_MARK#\C\db", dropping the drive colon.
          if( !( new File( path ).isAbsolute() ) )
          {
            if( !path.startsWith( "/" ) && !path.startsWith( "\\" ) )
            {
              path = PAD_MARK + File.separator + path;
            }
            else
            {
              path = PAD_MARK + path;
            }
          }
          else
          {
            // It is already in absolute path format
            if( path.charAt( 1 ) == ':' )
              path = PAD_MARK + File.separator + path.charAt( 0 ) + File.separator + path.substring( 3 );
            else
              path = PAD_MARK + path;
          }
        }
      }
    }
    else
    {
      // The first marker is replaced and one leading slash is dropped. With prePadPath_ "app",
      // "#PAD_MARK#/data/x" becomes "app/data/x".
      if( path != null && path.startsWith( PAD_MARK ) )
      {
        // Quote the path for use as a regex replacement.
        String prePad = Matcher.quoteReplacement( prePadPath_ );
        // The path was quoted above because replaceFirst treats backslashes and dollar signs as
        // special in the replacement text.
        path = path.replaceFirst( PAD_MARK, prePad );

        if( path.startsWith( "/" ) || path.startsWith( "\\" ) )
          path = path.substring( 1 );
      }
    }

    return path;
  }

  //----------------------------------------------------------------------------
  /**
   * Get the Connect with the name key parameter.  If this
   * parameter is password protected, the password is needed to
   * retrieve the contents of the Connect.
   *
   * @param key the Connect name.
   * @param password the password to decrypt the Connect with.
   * @return a Connect object if found and properly password protected.
   */
  public Connect get( String key, String password )
  {
    Connect connect = null;

    try
    {
      // Every read reloads the file first, merging in entries written elsewhere.
      load();

      String encryptedStream = (String) super.get( key );

      connect = new Connect( encryptedStream );

      // Decryption only happens when a password is supplied. Without one, a protected entry comes
      // back still protected. Any failure yields null rather than an exception.
      if( password != null && connect.isProtected() )
        connect = new Connect( connect.toXML( password ) );

      connect.Path = changePath( null, connect.Path, false );
    }
    catch( Exception e )
    {
      connect = null;
    }

    return connect;
  }

  //----------------------------------------------------------------------------
  /**
   * Get the Connect key set.
   *
   * @return a a String[] array of Connect keys.
   */
  public String[] getKeys()
  {
    String[] k = null;

    try
    {
      Set<Object> keys = keySet();

      // A non-String key makes toArray fail; the error is printed and null is returned.
      k = keys.toArray( new String[ 0 ] );

      Arrays.sort( k );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }

    return k;
  }

  //----------------------------------------------------------------------------
  /*
   * Check if a Connect record exists with the input stream or Connect object.
   *
   * @param stream the stream to check.
   * @return true if it does exist.
   */
  @Override
  public boolean contains( Object stream )
  {
    Connect input = null;

    // Both sides are decoded to Connect and compared with equals, so a match does not depend on
    // the raw stored string.
    if( stream instanceof Connect )
    {
      input = (Connect) stream;
    }
    else if( stream instanceof String )
    {
      try
      {
        input = new Connect( (String) stream );
      }
      catch( CryptographyException e )
      {
        e.printStackTrace();

        return false;
      }
    }
    else
    {
      return false;
    }

    Enumeration<Object> e = elements();

    while( e.hasMoreElements() )
    {
      String stream1 = (String) e.nextElement();
      try
      {
        Connect c = new Connect( stream1 );

        if( c.equals( input ) )
          return true;
      }
      catch( CryptographyException exp )
      {
        exp.printStackTrace();
      }
    }

    return false;
  }

  //----------------------------------------------------------------------------
  /**
   * Removes the key and its corresponding value from this Connection.
   * This method does nothing if the key is not in the Connection.
   *
   * @param key the name of the property to delete.
   * @return true if the entry was removed.
   */
  public boolean remove( String key )
  {
    // The file is reloaded first and written back only when something was actually removed.
    load();

    Object o = super.remove( key );

    boolean removed = false;
    if( o != null )
    {
      store();

      removed = true;
    }

    return removed;
  }

  //----------------------------------------------------------------------------
  /**
   * Get a displayable string of the object contents.
   */
  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();

    int count = 1;

    Enumeration<Object> e = keys();

    while( e.hasMoreElements() )
    {
      String key = (String) e.nextElement();

      try
      {
        // Entries that fail to decode are skipped, and the numbering counts only the entries
        // shown.
        Connect connect = new Connect( getProperty( key ) );

        connect.Path = changePath( null, connect.Path, false );

        buffer.append( count++ + ". " + key + ": " + connect + "\n" );
      }
      catch( Exception e1 )
      {
        e1.printStackTrace();
      }
    }

    return buffer.toString();
  }

  //----------------------------------------------------------------------------
  /**
   *  Get a XML string of the object contents.
   *
   * @param password include protected password if true.
   * @return the XML string with option of password inclusion.
   */
  public String toXML( boolean password )
  {
    StringBuffer buffer = new StringBuffer();

    buffer.append( "<" + XML_TAG + ">" );

    Enumeration<Object> e = keys();

    while( e.hasMoreElements() )
    {
      String key = (String) e.nextElement();

      String value = getProperty( key );

      // Entries that fail to decode are left out of the XML without notice.
      try
      {
        Connect cnt = new Connect( value );

        cnt.Path = changePath( null, cnt.Path, false );

        buffer.append( "<" + XML_TAG_CONNECTOR + " " + XML_TAG_CONNECTOR_KEY + "=\"" + Util.toXmlQutoable( key ) + "\">" + ( password ? cnt.toXML() : cnt.toXMLNoPassword() ) + "</" + XML_TAG_CONNECTOR + ">" );
      }
      catch( Exception e1 ) { }
    }

    buffer.append( "</" + XML_TAG + ">" );

    return buffer.toString();
  }

  //----------------------------------------------------------------------------
  /**
   *  Get a XML string of the object contents.
   *
   * @return an XML string of the object contents.
   */
  public String toXML()
  {
    return toXML( true );
  }

  //----------------------------------------------------------------------------
  /**
   * Check if a entry exists.
   *
   * @return true if it does, false otherwise.
   */
  public boolean hasEntry( String key )
  {
    return getProperty( key ) != null;
  }

  //----------------------------------------------------------------------------
  /** Get the meta map.
   * @param key the connection key.
   * @return the meta Tag that is in the connection. null if it is not in it.
   * @exception MirerixException if processing exeception.
   */
  public Tag getTag( String key ) throws MirerixException
  {
    Tag tag = null;

    // A missing key throws @CONNECTION.KEY.NOTFOUND, while an entry without a tag returns null.
    if( !hasEntry( key ) )
      throw new MirerixException( "@CONNECTION.KEY.NOTFOUND" );

    Connect connect = get( key, null
    );

    if( connect == null )
      throw new MirerixException( "Connection entry cannot be read. Key = " + key );

    String t = connect.getTag();
    if( t != null )
      tag = new Tag( t );

    return tag;
  }
}
