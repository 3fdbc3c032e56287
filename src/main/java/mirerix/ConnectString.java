package mirerix;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import mirerix.file.FileSystem;
import mirerix.util.SerialVersionUID;
import mirerix.util.Util;

/*****************************************************************************
 * ConnectString applies connection parameters and generates JDBC strings.
 * These are from a known vendor list of connect grammers optionally listed
 * in a vendor property file.
 *****************************************************************************/
public class ConnectString
{
  /** Version serial id. */
  public static final long serialVersionUID = SerialVersionUID.GENERATE( ConnectString.class );

  /** ConnectString grammer place holder keywords. */
  public static final String HOSTNAME = "$hostname$";
  public static final String PORT = "$port$";
  public static final String PATH = "$path$";
  public static final String USERNAME = "$username$";
  public static final String PASSWORD = "$password$";
  public static final String RESOURCE = "$resource$";
  public static final String INSTANCE = "$instance$";

  /** Vendor driver sperator for drivers with multiple grammar strings. */
  public static final String DRIVER_SEPARATOR = ",";

  /** Vendor Connect Grammers. */
  public static final String VENDOR_PROPERTIES_FILE = "Vendor.properties";

  /** Static file resource. */
  private static String vendorFile_ = VENDOR_PROPERTIES_FILE;

  /** Static vendor grammers of known databases. */
  private static Properties vendorGrammers_ = null;

  /** Generated connect string grammer. */
  private String grammer_ = null;

  /**
   * Constructor using the internal vendor grammers.
   */
  public ConnectString()
  {
    // The grammars are static and shared by every instance. They are loaded only while null, so
    // later constructors reuse the first load until reset() or setVendorFile() replaces them.
    if( vendorGrammers_ == null )
    {
      vendorGrammers_ = new Properties();

      // The resource is resolved relative to this class's package. If it is missing, load fails
      // and the error is printed, leaving no table so a later construction retries the load.
      // Lookups then throw @VENDOR.GRAMMER.NULL.
      InputStream istream = getClass().getResourceAsStream( VENDOR_PROPERTIES_FILE );

      try
      {
        vendorGrammers_.load( istream );

        istream.close();

        filterProperties();
      }
      catch( Exception e )
      {
        e.printStackTrace();
        vendorGrammers_ = null;
      }
      finally
      {
        try
        {
          if( istream != null )
            istream.close();
        }
        catch( Exception e )
        {
          e.printStackTrace();
        }
      }
    }

    // With no grammar given, hasGrammer() is false and toString() shows the no-grammar marker
    // until getGrammer or getConnectString sets one.
    grammer_ = null;
  }

  //----------------------------------------------------------------------------
  /**
   * Constructor
   *
   * @param grammer the connect grammer.
   */
  public ConnectString( String grammer )
  {
    // This is the same one-time shared load as the no-argument constructor.
    if( vendorGrammers_ == null )
    {
      vendorGrammers_ = new Properties();

      InputStream istream = getClass().getResourceAsStream( VENDOR_PROPERTIES_FILE );

      try
      {
        vendorGrammers_.load( istream );

        istream.close();

        filterProperties();
      }
      catch( Exception e )
      {
        e.printStackTrace();
        vendorGrammers_ = null;
      }
      finally
      {
        try
        {
          if( istream != null )
            istream.close();
        }
        catch( Exception e )
        {
          e.printStackTrace();
        }
      }
    }

    grammer_ = grammer;
  }

  //----------------------------------------------------------------------------
  /**
   * Get the Connect string grammers for a connection for a product.
   *
   * @param cnt the connection object.
   * @return all connect grammers for the connection.
   * @exception MirerixException with reason.
   */
  public String getGrammer( Connect cnt, int driverIndex ) throws MirerixException
  {
    // A non-empty grammar without any placeholder is a complete URL and is returned as is. This
    // happens before the product check, so Product may be null here.
    if( isDirectConnect( cnt.Grammar ) )
    {
      grammer_ = cnt.Grammar;

      return grammer_;
    }

    // Check if the product is there.
    if( cnt.Product == null )
      throw new MirerixException( "@VENDOR.PRODUCT.NULL" );

    // Check if the grammar is there directly.
    if( cnt.Grammar == null || cnt.Grammar.length() == 0 )
    {
      // Product should be there.
      if( vendorGrammers_ == null )
        throw new MirerixException( "@VENDOR.GRAMMER.NULL" );

      String grammers = null;

      // Index 0 reads "<Product>.connector" with the product's case kept. Alternates lowercase it.
      // For example, Product "Oracle" with index 2 needs "oracle.driver" to list at least three
      // comma-separated entries, then reads "oracle[2].connector".
      if( driverIndex == 0 )
      {
        // Get the connection grammer(s) for the product.
        grammers = vendorGrammers_.getProperty( cnt.Product + ".connector" );
      }
      else
      {
        //-------------------
        // Find driver index.
        //-------------------
        String index = vendorGrammers_.getProperty( cnt.Product.toLowerCase() + ".driver" );
        if( index == null )
          throw new MirerixException( "@VENDOR.GRAMMER.NONE=" + cnt.Product + " driver not found." );

        String[] indexes = index.split( DRIVER_SEPARATOR );
        // The index must be below the number of listed drivers. A negative index passes this check
        // and looks up "[-1].connector", which ends in @VENDOR.GRAMMER.NONE when that key is
        // absent.
        if( indexes.length <= driverIndex )
          throw new MirerixException( "@VENDOR.DRIVER.INDEX=Alternate driver at index " + driverIndex + " was not found." );

        //---------------------
        // Find indexed driver.
        //---------------------
        grammers = vendorGrammers_.getProperty( cnt.Product.toLowerCase() + "[" + driverIndex + "].connector" );
      }

      if( grammers == null )
        throw new MirerixException( "@VENDOR.GRAMMER.NONE=Driver index = " + driverIndex );

      //---------------------------------------------------------------------------
      // If it is a multiple grammer string, find a grammer that most matches
      // the connection specifics.
      // Use points to get more weight to number of parameters and a simple
      // match of the number of parameters on both sides for scoring.
      //---------------------------------------------------------------------------
      String[] table = grammers.split( DRIVER_SEPARATOR );

      // A single candidate is taken without scoring.
      int maxIndex = 0;
      if( table.length > 1 )
      {
        // A field counts as present when it is non-null and non-empty. A port counts as present
        // when non-zero, so a negative port scores as present even though getConnectString drops
        // it.
        boolean ghasHost = ( cnt.Hostname != null && cnt.Hostname.length() != 0 );
        boolean ghasInst = ( cnt.Instance != null && cnt.Instance.length() != 0 );
        boolean ghasPath = ( cnt.Path != null && cnt.Path.length() != 0 );
        boolean ghasPort = ( cnt.Port != 0 );
        boolean ghasRes  = ( cnt.Resource != null && cnt.Resource.length() != 0 );
        boolean ghasUser = ( cnt.Username != null && cnt.Username.length() != 0 );

        // These are the weights for host, user, path, port, resource and instance, multiplied once
        // per agreement. Full agreement gives 4*2*8*8*5*6 = 15360. Password takes no part in
        // scoring.
        final int[] MATCH_SCORES = { 4, 2, 8, 8, 5, 6 };

        int maxValue = 0;
        for( int i = 0; i < table.length; i++ )
        {
          // The score starts at 1 so even a candidate with no agreement beats the initial maximum
          // of 0.
          int score = 1;

          // Check the parameters on both sides.
          grammers = table[ i ];

          boolean hasHost = grammers.indexOf( HOSTNAME ) >= 0;
          boolean hasInst = grammers.indexOf( INSTANCE ) >= 0;
          boolean hasPath = grammers.indexOf( PATH ) >= 0;
          boolean hasPort = grammers.indexOf( PORT ) >= 0;
          boolean hasRes  = grammers.indexOf( RESOURCE ) >= 0;
          boolean hasUser = grammers.indexOf( USERNAME ) >= 0;

          //================
          // Score the match.
          //================
          // Match hostname.
          if( ghasHost == hasHost )
            score *= MATCH_SCORES[ 0 ];
          // Match username.
          if( ghasUser == hasUser )
            score *= MATCH_SCORES[ 1 ];
          // Match path.
          if( ghasPath == hasPath )
            score *= MATCH_SCORES[ 2 ];
          // Match port.
          if( ghasPort == hasPort )
            score *= MATCH_SCORES[ 3 ];
          // Match resource.
          if( ghasRes == hasRes )
            score *= MATCH_SCORES[ 4 ];
          // Match instance.
          if( ghasInst == hasInst )
            score *= MATCH_SCORES[ 5 ];

          // Strict comparison keeps the earliest candidate on a tie. A mismatch only on host
          // scores 3840, which loses to a mismatch only on user at 7680.
          if( score > maxValue )
          {
            maxValue = score;
            maxIndex = i;
          }
        }
      }

      grammers = table[ maxIndex ];

      grammer_ = grammers;
    }
    else
    {
      // An explicit grammar with placeholders skips the vendor lookup, but Product must still be
      // non-null.
      grammer_ = cnt.Grammar;
    }

    return grammer_;
  }

  //----------------------------------------------------------------------------
  /**
   * Get the Connect string grammers for a product.
   *
   * @param product the database product
   * @return all connect grammers for the vender's database product.
   * @exception MirerixException with reason.
   */
  public String[] getGrammers( String product ) throws MirerixException
  {
    // Check if the product is there.
    if( product == null )
      throw new MirerixException( "@VENDOR.PRODUCT.NULL" );

    // Product should be there.
    if( vendorGrammers_ == null )
      throw new MirerixException( "@VENDOR.GRAMMER.NULL" );

    // Get the connection grammer for the product.
    String sgrammers = vendorGrammers_.getProperty( product + ".connector" );
    // The product key is case-sensitive here, unlike the lowercased alternate-driver keys.
    if( sgrammers == null )
      throw new MirerixException( "@VENDOR.GRAMMER.NONE" );

    // Candidates are split on commas, so a single grammar can never contain a comma.
    String[] grammers = sgrammers.split( ConnectString.DRIVER_SEPARATOR );

    return grammers;
  }

  //----------------------------------------------------------------------------
  /** Get the connect grammer.
   * @return the connect grammer.
   */
  public String getGrammer()
  {
    return grammer_;
  }

  //----------------------------------------------------------------------------
  /**
   * Set the source for vendor grammers.  Optionally, default is to use the
   * internal Vendor.properties file for grammers.
   *
   * @param fullpath the path and file name of vendor file to use.
   */
  public void setVendorFile( String fullpath ) throws MirerixException
  {
    // Check if the file exists.
    if( !FileSystem.fileExists( fullpath ) )
      throw new MirerixException( "@FILE.NOT.FOUND=" + "(" + fullpath + ")" );

    // The file name and grammars are static, so the change affects every instance. If loading
    // fails, the grammars are reset, an exception is thrown and grammer_ keeps its old value.
    vendorFile_ = fullpath;

    vendorGrammers_ = new Properties();

    InputStream istream = null;

    try
    {
      istream = new FileInputStream( vendorFile_ );

      vendorGrammers_.load( istream );

      istream.close();

      filterProperties();

      grammer_ = null;
    }
    catch( Exception e )
    {
      reset();
      throw new MirerixException( "@VENDOR.GRAMMER.NONE=" + "(" + fullpath + ")" );
    }
    finally
    {
      try
      {
        if( istream != null )
          istream.close();
      }
      catch( Exception e )
      {
        e.printStackTrace();
      }
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Generate a connect string.
   *
   * @param cnt the connection object.
   * @return The connect string.
   * @exception MirerixException with description.
   */
  public String getConnectString( Connect cnt ) throws MirerixException
  {
    return getConnectString( cnt, 0 );
  }

  //----------------------------------------------------------------------------
  /**
   * Generate a connect string.
   *
   * @param cnt the connection object.
   * @param driverIndex the driver index driver arrayed grammers.
   * @return The connect string.
   * @exception MirerixException with description.
   */
  public String getConnectString( Connect cnt, int driverIndex ) throws MirerixException
  {
    // Direct URLs bypass substitution entirely.
    if( isDirectConnect( cnt.Grammar ) )
    {
      grammer_ = cnt.Grammar;

      return grammer_;
    }

    String grammers =  getGrammer( cnt, driverIndex );

    // Replace the grammer strings with appropriate fields.
    if( cnt.Port > 0 )
    {
      grammers = Util.replace( grammers, PORT, Integer.toString( cnt.Port ) );
    }
    else
    {
      // Get rid of the ':$port$ if it is there.
      int g = grammers.indexOf( ":" + PORT );
      // For port 0 or below, only ":$port$" is removed, turning "host:$port$" into "host". A bare
      // "$port$" stays in place.
      if( g >= 0 )
        grammers = Util.replace( grammers, ":" + PORT, "" );
    }
    // Every remaining placeholder is substituted, including the password, whether or not it
    // influenced grammar selection.
    grammers = Util.replace( grammers, HOSTNAME, cnt.Hostname );
    grammers = Util.replace( grammers, PATH, cnt.Path );
    grammers = Util.replace( grammers, RESOURCE, cnt.Resource );
    grammers = Util.replace( grammers, USERNAME, cnt.Username );
    grammers = Util.replace( grammers, PASSWORD, cnt.Password );
    grammers = Util.replace( grammers, INSTANCE, cnt.Instance );

    grammer_ = grammers;

    return grammer_;
  }

  //----------------------------------------------------------------------------
  /**
   * Check if a grammer is set.
   *
   * @return true if a grammer has been set.
   */
  public boolean hasGrammer()
  {
    return( grammer_ != null && grammer_.length() != 0 );
  }

  //----------------------------------------------------------------------------
  /**
   * Check if a grammer is a direct URL connection.
   *
   * @param grammer the grammer/URL to check.
   * @return true if a direct grammer/URL has been entered.
   */
  public boolean isDirectConnect( String grammer )
  {
    // Any placeholder, the password one included, makes a grammar a template rather than a direct
    // URL.
    return( grammer != null && grammer.length() != 0 &&
            grammer.indexOf( HOSTNAME ) < 0 && grammer.indexOf( PORT ) < 0 &&
            grammer.indexOf( PATH ) < 0 && grammer.indexOf( USERNAME ) < 0 &&
            grammer.indexOf( PASSWORD ) < 0 && grammer.indexOf( RESOURCE ) < 0 &&
            grammer.indexOf( INSTANCE ) < 0 );
  }

  //----------------------------------------------------------------------------
  /**
   * Hook for filtering the loaded grammer properties; currently does nothing.
   */
  private static void filterProperties()
  {
  }

  //----------------------------------------------------------------------------
  /**
   *  Get a displayable string of the object contents.
   */
  @Override
  public String toString()
  {
    String s = null;

    if( grammer_ == null )
      s = "[NO GRAMMER SET]";
    else
      s = grammer_;

    return s;
  }

  //----------------------------------------------------------------------------
  /**
   * Reset all internal values.
   */
  public static void reset()
  {
    // After a reset, getGrammer throws @VENDOR.GRAMMER.NULL on existing instances until a new
    // instance reloads the built-in resource.
    vendorGrammers_ = null;
    vendorFile_ = VENDOR_PROPERTIES_FILE;
  }
}
