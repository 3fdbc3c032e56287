package mirerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import mirerix.database.peer.PeerDatabase;
import mirerix.security.Cryptography;
import mirerix.xml.XMLParser;

/**
 * Connect records as Connection, AbstractDatabase and DatabaseConnector read and write them,
 * and the error messages resource.
 */
public class ConnectTest
{
  /** Password with XML escapes and URI separators: p&"<'>%:@/? */
  private static final String PASSWORD = "p&\"<'>%:@/?";

  private static final String CONNECT =
    "<connect product=\"sqlite\" hostname=\"db.example\" port=\"5432\" path=\"/data/x y\""
    + " resource=\"main.db\" instance=\"i1\" username=\"ann\" password=\"p&amp;&quot;&lt;&apos;&gt;%:@/?\""
    + " timeout=\"30\" pool=\"2\" access=\"read\" tag=\"0x3c\"/>";

  @Test
  public void connectionXmlRoundTrip() throws Exception
  {
    String xml = "<connection><connector key=\"a\">" + CONNECT + "</connector>"
      + "<connector key=\"b\"><connect product=\"peer\" grammar=\"jdbc:x://$hostname$\"/></connector></connection>";

    // Each entry is stored as encryptedStream() and read back through Connect(String).
    Connection connection = new Connection( new XMLParser( xml ) );
    Connect a = connection.get( "a", null );
    assertEquals( PASSWORD, a.Password );
    assertEquals( "/data/x y", a.Path );
    assertEquals( 5432, a.Port );
    assertEquals( 30, a.getTimeout() );
    assertEquals( 2, a.getPool() );
    assertTrue( a.isReadOnly() );
    assertFalse( a.isWriteOnly() );
    assertEquals( "0x3c", a.getTag() );
    assertEquals( "jdbc:x://$hostname$", connection.get( "b", null ).Grammar );

    Connection again = new Connection( new XMLParser( connection.toXML() ) );
    assertEquals( a, again.get( "a", null ) );
    assertEquals( a.hashCode(), again.get( "a", null ).hashCode() );
    assertEquals( connection.get( "b", null ), again.get( "b", null ) );

    Connection hidden = new Connection( new XMLParser( connection.toXML( false ) ) );
    assertNull( hidden.get( "a", null ).Password );
    assertEquals( "ann", hidden.get( "a", null ).Username );
  }

  @Test( timeout = 10000 )
  public void databaseXmlGoesOnAfterConnect() throws Exception
  {
    // AbstractDatabase does not step over <connect> itself: a Connect that stays on its
    // element loops for ever.
    String xml = "<sql.database name=\"main\" product=\"SQLite\" commit=\"true\" version=\"3.7\" user=\"ann\""
      + " description=\"d\">" + CONNECT + "</sql.database>";
    PeerDatabase db = new PeerDatabase( new XMLParser( xml ) );
    assertEquals( new Connect( CONNECT ), db.getConnector() );

    PeerDatabase copy = new PeerDatabase( new XMLParser( db.toXML() ) );
    assertEquals( db.getConnector(), copy.getConnector() );
  }

  @Test
  public void streamAndUriReadBack() throws Exception
  {
    Connect c = new Connect( CONNECT );

    Connect fromStream = new Connect( c.encryptedStream() );
    assertEquals( c, fromStream );
    assertEquals( PASSWORD, fromStream.Password );

    Connect fromUri = new Connect( c.getURI() );
    assertEquals( c, fromUri );
    assertEquals( PASSWORD, fromUri.Password );
    assertEquals( "/data/x y", fromUri.Path );

    fromUri.Password = "other";
    assertFalse( c.equals( fromUri ) );

    Connect safe = new Connect( c.toSafeString() );
    assertNull( safe.Password );
    assertEquals( "db.example", safe.Hostname );

    // The grammar comes from Vendor.properties when the record has none.
    Connect sqlite = new Connect( "<connect product=\"sqlite\" path=\"/data/app\"/>" );
    assertEquals( "sqlite:///data/app", new ConnectString().getConnectString( sqlite ) );
  }

  @Test
  public void protectedEntryOpensWithItsPassword() throws Exception
  {
    String inner = "<connect product=\"sqlite\" username=\"ann\" password=\"pw\"/>";
    String sealed = new Cryptography( "user secret" ).encrypt( inner );
    Connection connection = new Connection( new XMLParser(
      "<connection><connector key=\"k\"><connect protected=\"" + sealed + "\"/></connector></connection>" ) );

    assertTrue( connection.get( "k", null ).isProtected() );
    assertEquals( "pw", connection.get( "k", "user secret" ).Password );
    assertNull( connection.get( "k", "wrong" ) );
    try
    {
      connection.put( "k", new Connect( inner ) );
      fail( "a protected entry was replaced" );
    }
    catch( Exception e )
    {
      assertTrue( e.getMessage(), e.getMessage().startsWith( "[CONNECT.OPTION.PROTECTED] The connect entry" ) );
    }
  }

  @Test
  public void errorCodeExpandsFromErrorMessages()
  {
    MirerixException e = new MirerixException( "@CONNECT.READ.ONLY=SQL: drop table t" );
    assertEquals( "@CONNECT.READ.ONLY", e.getCode() );
    assertEquals( "[CONNECT.READ.ONLY] The connection is read only. SQL: drop table t", e.getMessage() );
  }
}
