package mirerix;

import mirerix.util.Util;

/**
 * The Debug class allows the programmer turn on and off debug statements.
 *
 */
public final class Debug
{
  /** true to write debug calls. */
  protected static boolean debug_ = false;

  /** Debug log. */
  private final static Status debuglog_ = new Status();

  /**
   * Debug output starts with no log file.
   */
  static
  {
    debuglog_.setLogFile( null );
  }

  /**
   * Output is redirected to the named file and memory logging stops. clear() drops anything
   * already logged.
   */
  public final static void debugFile( String filename )
  {
    debuglog_.setLogFile( filename );
    debuglog_.setMemoryLog( false );
    debuglog_.clear();
  }
  
  /** The test reporting method.
   *
   * @param o the object to printlnt.
   */
  protected static void debug_( Object o )
  {
    // Nothing is logged while debugging is off.
    if ( debug_ ) println( o );
  }

  //----------------------------------------------------------
  /**
   * The debug method.
   *
   * @param o the object to printlnt.
   */
  private static void println( Object o )
  {
    // Arrays are logged with the ">>Array :" prefix, and empty ones as <EMPTY>.
    if ( o instanceof Object[ ] )
    {
      Object[] array = ( Object[ ] ) o;
      debuglog_.debug( ">>Array :" + ( array.length == 0 ? "<EMPTY>" : Util.toString( o ) ) );
    }
    else if ( o instanceof Throwable )
    {
      debuglog_.debug( Util.getStackTrace( ( Throwable ) o ) );
    }
    else
      debuglog_.debug( o );
  }

  //----------------------------------------------------------
  /** Check if debugging is on or not.
   * @return true if debugging is on.
   */
  public static boolean isDebug()
  {
    return debug_;
  }

  //------------------------------------------------------------------------------
  /** Set debugging state on or off.
   * @param on boolean value when true will turn debugging on.
   */
  public static void setDebug( boolean on )
  {
    debug_ = on;
  }

  //--------------------------------------------------------------------------
  /**
   *  Get a displayable string of the object contents.
   */
  @Override
  public String toString()
  {
    String s = "<<Debug was not logged.>>";

    try
    {
      s = debuglog_.toString();
    }
    catch( Exception e ) {}

    return s;
  }

  /**
   * This always prints to standard output, regardless of the debug flag. For a throwable, only its
   * top stack frame is shown.
   */
  public final static void TP( Object object )
  {
    String message;
    
    if( object instanceof Throwable )
    {
      Throwable exception = ( Throwable ) object;
      message = exception.getLocalizedMessage() + " -> " + exception.getStackTrace()[ 0 ];
      System.out.println( "[ExceptionPoint:" + debuglog_.getSequence() + "] " + message );
    }
    else
    {
      message = object + "";
      System.out.println( "[TestPoint:" + debuglog_.getSequence() + "] " + message.toString() );
    }
  }  

  public final static void trace()
  {
    // Unlike TP, tracing does nothing while debugging is off.
    if( debug_ == false )
      return;

    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
    
    TP( "Call Stack:" );
    
    // Index 0 is normally the getStackTrace frame itself, so it is skipped.
    for( int i = 1; i < elements.length; i++ )
    {
      debuglog_.log( "\t", elements[ i ] );
    }
  }  
}
