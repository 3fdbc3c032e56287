package mirerix;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

import mirerix.security.Cryptography;
import mirerix.security.CryptographyException;
import mirerix.util.SerialVersionUID;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/*****************************************************************************
 * The Connect record holds what is needed to reach one database: the
 * product, an optional connect grammar, host, port, path, resource
 * (database name), instance and login.  It is written as one
 * <connect .../> element, as a default-key encrypted stream of that
 * element (the form a Connection stores), or as a connect:// URI.
 *****************************************************************************/
public class Connect implements Cloneable, Serializable
{
  /** Version serial id */
  public static final long serialVersionUID = SerialVersionUID.GENERATE( Connect.class );

  /** XML tag. */
  private static final String XML_TAG = "connect";

  /** Start of the URI form. */
  private static final String URI_SCHEME = "connect://";

  /** Values of the access attribute. */
  private static final String ACCESS_READ = "read";
  private static final String ACCESS_WRITE = "write";

  /** Connect grammar: a template with ConnectString place holders, or a direct URL. */
  public String Grammar = null;

  /** Vendor product key, e.g. "sqlite". */
  public String Product = null;

  /** Host name. */
  public String Hostname = null;

  /** Port; 0 when none is given. */
  public int Port = 0;

  /** Path of the database files. */
  public String Path = null;

  /** Resource (database name). */
  public String Resource = null;

  /** Database instance. */
  public String Instance = null;

  /** Login name. */
  public String Username = null;

  /** Login password. */
  public String Password = null;

  /** Timeout in seconds; 0 when none is given. */
  private int timeout_ = 0;

  /** Pool setting; above 0 the database is pooled. */
  private int pool_ = 0;

  /** "read", "write" or null for read/write. */
  private String access_ = null;

  /** Tag in Tag hex or encrypted form. */
  private String tag_ = null;

  /** The whole record encrypted with a user password, when protected. */
  private String protected_ = null;

  //----------------------------------------------------------------------------
  /**
   * Read a connect element from the shared reader and move the reader
   * past that element.
   *
   * @param parser the parser standing on the connect element.
   * @exception XMLParserException if error occurs while parsing.
   */
  public Connect( XMLParser parser ) throws XMLParserException
  {
    parseXml( parser );
  }

  //----------------------------------------------------------------------------
  /**
   * Build a connect from the encryptedStream() text, the toXML() text or
   * the getURI() text.
   *
   * @param text the text to read.
   * @exception CryptographyException if the text cannot be read.
   */
  public Connect( String text ) throws CryptographyException
  {
    if( text.startsWith( URI_SCHEME ) )
    {
      parseUri( text );
      return;
    }

    String xml = text;
    if( !text.startsWith( "<" ) )
    {
      Cryptography c = new Cryptography();
      c.defaultKey();
      xml = c.decrypt( text );
    }

    try
    {
      parseXml( new XMLParser( xml ) );
    }
    catch( XMLParserException e )
    {
      throw new CryptographyException( e.getMessage() );
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Parse the connect element.  Attribute values come back unescaped from
   * the reader, so they are taken as they are.
   *
   * @param parser the XMLParser object.
   * @exception XMLParserException with source and reason.
   */
  private void parseXml( XMLParser parser ) throws XMLParserException
  {
    try
    {
      XMLStreamReader reader = parser.getReader();

      boolean valid = false;
      while( reader.hasNext() )
      {
        if( reader.isStartElement() )
        {
          String name = reader.getLocalName();
          if( !valid && XML_TAG.equalsIgnoreCase( name ) )
          {
            valid = true;

            Product = reader.getAttributeValue( null, "product" );
            Grammar = reader.getAttributeValue( null, "grammar" );
            Hostname = reader.getAttributeValue( null, "hostname" );
            Port = toInt( reader.getAttributeValue( null, "port" ) );
            Path = reader.getAttributeValue( null, "path" );
            Resource = reader.getAttributeValue( null, "resource" );
            Instance = reader.getAttributeValue( null, "instance" );
            Username = reader.getAttributeValue( null, "username" );
            Password = reader.getAttributeValue( null, "password" );
            timeout_ = toInt( reader.getAttributeValue( null, "timeout" ) );
            pool_ = toInt( reader.getAttributeValue( null, "pool" ) );
            access_ = reader.getAttributeValue( null, "access" );
            tag_ = reader.getAttributeValue( null, "tag" );
            protected_ = reader.getAttributeValue( null, "protected" );
          }

          reader.next();
        }
        else if( reader.isEndElement() )
        {
          if( valid == false )
            throw new XMLParserException( "@XML.INVALID" );

          // Step over the end of the connect element, so the caller goes on with what follows.
          String name = reader.getLocalName();

          reader.next();

          if( XML_TAG.equalsIgnoreCase( name ) )
            break;
        }
        else
        {
          reader.next();
        }
      }
    }
    catch( Exception e )
    {
      throw new XMLParserException( "[XML.READER] " + e.toString() );
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Parse the getURI() text:
   * connect://username:password@hostname:port/path?product=...&amp;...
   *
   * @param uri the URI text.
   * @exception CryptographyException if the text is not a connect URI.
   */
  private void parseUri( String uri ) throws CryptographyException
  {
    try
    {
      String rest = uri.substring( URI_SCHEME.length() );

      String query = null;
      int n = rest.indexOf( '?' );
      if( n >= 0 )
      {
        query = rest.substring( n + 1 );
        rest = rest.substring( 0, n );
      }

      n = rest.indexOf( '/' );
      if( n >= 0 )
      {
        Path = decode( rest.substring( n + 1 ) );
        rest = rest.substring( 0, n );
      }

      n = rest.indexOf( '@' );
      if( n >= 0 )
      {
        String user = rest.substring( 0, n );
        rest = rest.substring( n + 1 );

        int p = user.indexOf( ':' );
        if( p >= 0 )
        {
          Password = decode( user.substring( p + 1 ) );
          user = user.substring( 0, p );
        }
        Username = decode( user );
      }

      n = rest.lastIndexOf( ':' );
      if( n >= 0 )
      {
        Port = Integer.parseInt( rest.substring( n + 1 ) );
        rest = rest.substring( 0, n );
      }
      Hostname = decode( rest );

      if( query != null )
      {
        String[] params = query.split( "&" );
        for( int i = 0; i < params.length; i++ )
        {
          String[] pair = params[ i ].split( "=", 2 );
          String value = pair.length > 1 ? decode( pair[ 1 ] ) : null;

          if( pair[ 0 ].equals( "product" ) ) Product = value;
          else if( pair[ 0 ].equals( "grammar" ) ) Grammar = value;
          else if( pair[ 0 ].equals( "resource" ) ) Resource = value;
          else if( pair[ 0 ].equals( "instance" ) ) Instance = value;
          else if( pair[ 0 ].equals( "timeout" ) ) timeout_ = toInt( value );
          else if( pair[ 0 ].equals( "pool" ) ) pool_ = toInt( value );
          else if( pair[ 0 ].equals( "access" ) ) access_ = value;
          else if( pair[ 0 ].equals( "tag" ) ) tag_ = value;
          else if( pair[ 0 ].equals( "protected" ) ) protected_ = value;
        }
      }
    }
    catch( Exception e )
    {
      throw new CryptographyException( "@CONNECT.INVALID" );
    }
  }

  //----------------------------------------------------------------------------
  /** Number attribute; absent means 0. */
  private static int toInt( String value )
  {
    return ( value == null || value.length() == 0 ) ? 0 : Integer.parseInt( value );
  }

  //----------------------------------------------------------------------------
  /** URI part; an empty part means not given. */
  private static String decode( String text ) throws Exception
  {
    return text.length() == 0 ? null : URLDecoder.decode( text, "UTF-8" );
  }

  //----------------------------------------------------------------------------
  /** URI part, with nothing that the URI uses as a separator left in it. */
  private static String encode( String text )
  {
    try
    {
      return URLEncoder.encode( text, "UTF-8" );
    }
    catch( Exception e )
    {
      // UTF-8 is always there.
      return text;
    }
  }

  //----------------------------------------------------------------------------
  /** true when the text holds something. */
  private static boolean has( String text )
  {
    return text != null && text.length() != 0;
  }

  //----------------------------------------------------------------------------
  /**
   * Make a copy of this record.
   *
   * @return the copy.
   */
  @Override
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch( CloneNotSupportedException e )
    {
      // Not reached: the class is Cloneable.
      return null;
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Check if the record is protected by a user password.  A protected
   * record is read with toXML( password ).
   *
   * @return true if protected.
   */
  public boolean isProtected()
  {
    return protected_ != null;
  }

  //----------------------------------------------------------------------------
  /**
   * Get the record encrypted with the default key, the form a Connection
   * stores and peers receive.
   *
   * @return the encrypted stream.
   * @exception CryptographyException if it cannot be encrypted.
   */
  public String encryptedStream() throws CryptographyException
  {
    Cryptography c = new Cryptography();
    c.defaultKey();

    return c.encrypt( toXML() );
  }

  //----------------------------------------------------------------------------
  /**
   * Get the XML of the record, password included.
   *
   * @return the connect element.
   */
  public String toXML()
  {
    return toXML( true );
  }

  //----------------------------------------------------------------------------
  /**
   * Get the XML of the record without the password.
   *
   * @return the connect element.
   */
  public String toXMLNoPassword()
  {
    return toXML( false );
  }

  //----------------------------------------------------------------------------
  /**
   * Get the XML of a protected record, decrypted with the user password.
   * An unprotected record gives toXML().
   *
   * @param password the user password.
   * @return the connect element.
   * @exception CryptographyException if the password does not open it.
   */
  public String toXML( String password ) throws CryptographyException
  {
    if( !isProtected() )
      return toXML();

    Cryptography c = new Cryptography( password );

    return c.decrypt( protected_ );
  }

  //----------------------------------------------------------------------------
  /** Write the connect element; null values are left out. */
  private String toXML( boolean password )
  {
    StringBuffer buffer = new StringBuffer();

    buffer.append( "<" + XML_TAG );
    attribute( buffer, "product", Product );
    attribute( buffer, "grammar", Grammar );
    attribute( buffer, "hostname", Hostname );
    if( Port != 0 )
      attribute( buffer, "port", Integer.toString( Port ) );
    attribute( buffer, "path", Path );
    attribute( buffer, "resource", Resource );
    attribute( buffer, "instance", Instance );
    attribute( buffer, "username", Username );
    if( password )
      attribute( buffer, "password", Password );
    if( timeout_ != 0 )
      attribute( buffer, "timeout", Integer.toString( timeout_ ) );
    if( pool_ != 0 )
      attribute( buffer, "pool", Integer.toString( pool_ ) );
    attribute( buffer, "access", access_ );
    attribute( buffer, "tag", tag_ );
    attribute( buffer, "protected", protected_ );
    buffer.append( "/>" );

    return buffer.toString();
  }

  //----------------------------------------------------------------------------
  /** Append one escaped attribute unless the value is null. */
  private static void attribute( StringBuffer buffer, String name, String value )
  {
    if( value != null )
      buffer.append( " " + name + "=\"" + Util.toXmlQutoable( value ) + "\"" );
  }

  //----------------------------------------------------------------------------
  /**
   * Get the tag of the record, in Tag hex or encrypted form.
   *
   * @return the tag text, or null if there is none.
   */
  public String getTag()
  {
    return tag_;
  }

  //----------------------------------------------------------------------------
  /**
   * Get the timeout.
   *
   * @return the timeout in seconds.
   */
  public int getTimeout()
  {
    return timeout_;
  }

  //----------------------------------------------------------------------------
  /**
   * Get the pool setting.
   *
   * @return above 0 if the database is pooled.
   */
  public int getPool()
  {
    return pool_;
  }

  //----------------------------------------------------------------------------
  /**
   * Check if the connection only reads.
   *
   * @return true if read only.
   */
  public boolean isReadOnly()
  {
    return ACCESS_READ.equalsIgnoreCase( access_ );
  }

  //----------------------------------------------------------------------------
  /**
   * Check if the connection only writes.
   *
   * @return true if write only.
   */
  public boolean isWriteOnly()
  {
    return ACCESS_WRITE.equalsIgnoreCase( access_ );
  }

  //----------------------------------------------------------------------------
  /**
   * Get the record as a connect:// URI, password included.  Connect( String )
   * reads it back.
   *
   * @return the URI text.
   */
  public String getURI()
  {
    return toURI( true );
  }

  //----------------------------------------------------------------------------
  /**
   * Build the URI.  Empty values are left out.  The safe form has no
   * password and only the fields that name the data source.
   */
  private String toURI( boolean all )
  {
    StringBuffer buffer = new StringBuffer( URI_SCHEME );

    boolean pass = all && has( Password );
    if( has( Username ) || pass )
    {
      if( has( Username ) )
        buffer.append( encode( Username ) );
      if( pass )
        buffer.append( ":" + encode( Password ) );
      buffer.append( "@" );
    }
    if( has( Hostname ) )
      buffer.append( encode( Hostname ) );
    if( Port != 0 )
      buffer.append( ":" + Port );
    if( has( Path ) )
      buffer.append( "/" + Util.replace( encode( Path ), "%2F", "/" ) );

    StringBuffer query = new StringBuffer();
    param( query, "product", Product );
    param( query, "resource", Resource );
    param( query, "instance", Instance );
    if( all )
    {
      param( query, "grammar", Grammar );
      if( timeout_ != 0 )
        param( query, "timeout", Integer.toString( timeout_ ) );
      if( pool_ != 0 )
        param( query, "pool", Integer.toString( pool_ ) );
      param( query, "access", access_ );
      param( query, "tag", tag_ );
      param( query, "protected", protected_ );
    }
    if( query.length() != 0 )
      buffer.append( "?" + query );

    return buffer.toString();
  }

  //----------------------------------------------------------------------------
  /** Append one query parameter unless the value is empty. */
  private static void param( StringBuffer query, String name, String value )
  {
    if( has( value ) )
    {
      if( query.length() != 0 )
        query.append( "&" );
      query.append( name + "=" + encode( value ) );
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Compare two records field by field.  A null and an empty value are the
   * same, as both mean "not given".
   *
   * @param obj the object to compare with.
   * @return true if every field matches.
   */
  @Override
  public boolean equals( Object obj )
  {
    if( !( obj instanceof Connect ) )
      return false;

    Connect c = (Connect) obj;

    return same( Grammar, c.Grammar ) && same( Product, c.Product ) &&
           same( Hostname, c.Hostname ) && Port == c.Port &&
           same( Path, c.Path ) && same( Resource, c.Resource ) &&
           same( Instance, c.Instance ) && same( Username, c.Username ) &&
           same( Password, c.Password ) && timeout_ == c.timeout_ &&
           pool_ == c.pool_ && same( access_, c.access_ ) &&
           same( tag_, c.tag_ ) && same( protected_, c.protected_ );
  }

  /** Hashes fields that equals compares, with null as "", so equal records hash alike. */
  @Override
  public int hashCode()
  {
    return ( Hostname == null ? "" : Hostname ).hashCode() * 31 + Port;
  }

  //----------------------------------------------------------------------------
  /** Null-safe compare where null equals "". */
  private static boolean same( String a, String b )
  {
    return ( a == null ? "" : a ).equals( b == null ? "" : b );
  }

  //----------------------------------------------------------------------------
  /**
   * Get a log string of the data source, without the password.
   *
   * @return the URI of host, port, path, login name, product, resource and instance.
   */
  public String toSafeString()
  {
    return toURI( false );
  }

  //----------------------------------------------------------------------------
  /**
   * Get a displayable string of the record, password included.
   */
  @Override
  public String toString()
  {
    return getURI();
  }
}
