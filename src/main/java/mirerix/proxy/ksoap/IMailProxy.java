/*
 * Client-side SOAP stubs for a remote mail service. Each public method puts its arguments into
 * parallel name and value vectors and asks the inherited getSoapEnvelope to build an envelope for
 * the named operation. It then registers base64 marshalling so byte[] arguments can be serialized,
 * sends the envelope through the inherited transport_, and converts the result to a Java type.
 * Every method takes a byte[] id as its first argument and always sends it first, under the name
 * "id". The class declares no fields of its own, so each call builds and uses its own envelope.
 * Failures during sending or result conversion reach callers as RemoteException carrying only the
 * original message.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

/**
 * Each method maps onto a remote operation whose name is the string passed to getSoapEnvelope.
 * Renaming a Java method changes nothing on the wire, but changing that string or any parameter
 * name changes what the service receives.
 */
public class IMailProxy extends ProxyBase
{
  /**
   * The WSDL location is serviceBase and serviceName joined by a slash with "?WSDL" appended, so
   * "base" and "Svc" give "base/Svc?WSDL". The namespace is serviceName appended to a fixed types
   * prefix. Both go to ProxyBase, which supplies getSoapEnvelope and transport_ to every method
   * below.
   */
  public IMailProxy( String serviceBase, String serviceName )
  {
    super( serviceBase + "/" + serviceName + "?WSDL", "http://mirerix.com/types/" + serviceName );
  }

  public void saveMail( byte[] id, String mailName, String xmlstr ) throws RemoteException
  {
    // The two vectors are parallel: the entry at each index of pnames names the value at the same
    // index of pvalues. Additions must therefore always come in pairs, in the order the remote
    // operation expects.
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "name" );
    pvalues.addElement( mailName );
    pnames.addElement( "xml" );
    pvalues.addElement( xmlstr );
    // The envelope is built outside the try block, so anything getSoapEnvelope throws propagates
    // unwrapped instead of as RemoteException.
    SoapEnvelope envelope = getSoapEnvelope( "saveMail", pnames, pvalues );
    // Registers ksoap2's base64 marshaller on this envelope so byte[] values such as id are
    // written as base64Binary. Each method builds a fresh envelope, so the registration is
    // repeated in every one of them.
    new MarshalBase64().register( envelope );

    try
    {
      // The SOAP action argument is null, so the operation is identified only by the envelope
      // contents built above.
      transport_.call( null, envelope );
      // The VOID result is requested and discarded. Because the call sits inside the try, anything
      // it throws is still reported as RemoteException.
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      // Only the message text is carried over, so callers see neither the original exception type
      // nor its stack trace.
      throw new RemoteException( ex.getMessage() );
    }

  }

  public String getImapServerName( byte[] id ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    SoapEnvelope envelope = getSoapEnvelope( "getImapServerName", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      // The result is cast straight to String. A value of another type raises ClassCastException,
      // which the catch below turns into RemoteException.
      Object result = envelope.getResult( SoapEnvelope.STRING );
      return (String) result;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public int getInboxMailCount( byte[] id ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    SoapEnvelope envelope = getSoapEnvelope( "getInboxMailCount", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      Object result = envelope.getResult( SoapEnvelope.INT );
      // Unboxing through Integer means a null result raises NullPointerException and a non-Integer
      // result raises ClassCastException. Both end up as RemoteException.
      return ( (Integer) result ).intValue();
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public int deleteMail( byte[] id, String mailName ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "name" );
    pvalues.addElement( mailName );
    SoapEnvelope envelope = getSoapEnvelope( "deleteMail", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      // The service's integer is returned unchanged; its meaning is decided by the service, and no
      // check is made here.
      Object result = envelope.getResult( SoapEnvelope.INT );
      return ( (Integer) result ).intValue();
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void setSecureConnection( byte[] id, String option ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "option" );
    // The option string is sent as given, with no validation on this side, so any value, including
    // null, reaches the service.
    pvalues.addElement( option );
    SoapEnvelope envelope = getSoapEnvelope( "setSecureConnection", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void setImapAuthentication( byte[] id, String userName, String password ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "username" );
    // userName and password go out as plain string values under "username" and "password", after
    // "id". The POP3 and SMTP variants use the same three names in the same order.
    pvalues.addElement( userName );
    pnames.addElement( "password" );
    pvalues.addElement( password );
    SoapEnvelope envelope = getSoapEnvelope( "setImapAuthentication", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public String[] getInboxMailNames( byte[] id, String option ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "option" );
    pvalues.addElement( option );
    SoapEnvelope envelope = getSoapEnvelope( "getInboxMailNames", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      // The result is requested as STRING_ARRAY, but it arrives as a Vector and must be converted
      // below.
      Object result = envelope.getResult( SoapEnvelope.STRING_ARRAY );
      Vector tmp = (Vector) result;
      // A null vector yields an empty array rather than null, so callers can loop over the result
      // without a null check. A vector of three names becomes a three-element array in the same
      // order.
      int cnt = ( tmp == null ) ? 0 : tmp.size();
      String[] temp = new String[ cnt ];
      // The cnt > 0 guard keeps copyInto from being called on a null vector. An element that is
      // not a String makes copyInto throw ArrayStoreException, which is reported as
      // RemoteException.
      if( cnt > 0 ) tmp.copyInto( temp );
      return temp;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public String[] getMailNames( byte[] id, String startDate, String endIndate  ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "key" );
    // startDate is sent under the name "key" and endIndate under "option". The service sees only
    // these wire names, so they and their order must match its operation.
    pvalues.addElement( startDate );
    pnames.addElement( "option" );
    pvalues.addElement( endIndate );
    SoapEnvelope envelope = getSoapEnvelope( "getMailNames", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      // Uses the same null-to-empty conversion as getInboxMailNames, so an absent result gives a
      // zero-length array.
      Object result = envelope.getResult( SoapEnvelope.STRING_ARRAY );
      Vector tmp = (Vector) result;
      int cnt = ( tmp == null ) ? 0 : tmp.size();
      String[] temp = new String[ cnt ];
      if( cnt > 0 ) tmp.copyInto( temp );
      return temp;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void setPop3( byte[] id, String hostAddr ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "name" );
    // The host address is sent under the generic name "name", the same parameter name that setSmtp
    // and setImap use for their hosts.
    pvalues.addElement( hostAddr );
    SoapEnvelope envelope = getSoapEnvelope( "setPop3", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public int getOutboxMailCount( byte[] id ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    SoapEnvelope envelope = getSoapEnvelope( "getOutboxMailCount", pnames, pvalues );
    // Registration is still needed even though id is the only argument, since that argument is
    // itself a byte[].
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      Object result = envelope.getResult( SoapEnvelope.INT );
      return ( (Integer) result ).intValue();
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public int getMails( byte[] id, int maxnum ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "option" );
    // maxnum is boxed as an Integer under "option", so 10 is sent as the integer 10 rather than as
    // a string.
    pvalues.addElement( new Integer( maxnum ) );
    SoapEnvelope envelope = getSoapEnvelope( "getMails", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      Object result = envelope.getResult( SoapEnvelope.INT );
      return ( (Integer) result ).intValue();
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public String[] getOutboxMailNames( byte[] id, String option ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "option" );
    pvalues.addElement( option );
    SoapEnvelope envelope = getSoapEnvelope( "getOutboxMailNames", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      // Applies the same Vector-to-array conversion as the inbox listing; the element order from
      // the service is kept.
      Object result = envelope.getResult( SoapEnvelope.STRING_ARRAY );
      Vector tmp = (Vector) result;
      int cnt = ( tmp == null ) ? 0 : tmp.size();
      String[] temp = new String[ cnt ];
      if( cnt > 0 ) tmp.copyInto( temp );
      return temp;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void setSmtpAuthentication( byte[] id, String userName, String password ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "username" );
    pvalues.addElement( userName );
    pnames.addElement( "password" );
    pvalues.addElement( password );
    SoapEnvelope envelope = getSoapEnvelope( "setSmtpAuthentication", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      // Authentication settings are sent in one request with no local check of the credentials, so
      // empty strings are passed through unchanged.
      transport_.call( null, envelope );
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void sendMail( byte[] id, String mailName ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "name" );
    pvalues.addElement( mailName );
    SoapEnvelope envelope = getSoapEnvelope( "sendMail", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void sendMails( byte[] id, String[] mailNames ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "array" );
    // mailNames.length is read before the try, so a null array throws NullPointerException
    // unwrapped. An empty array sends an empty vector.
    int mailNamesSize = mailNames.length;
    Vector mailNamesVector = new Vector();

    // The names are copied one by one into a Vector that becomes the single "array" value. Order
    // is kept, so ["a", "b"] is sent as a vector holding "a" and then "b".
    for( int i = 0; i < mailNamesSize; i++ )
      mailNamesVector.addElement( mailNames[ i ] );

    pvalues.addElement( mailNamesVector );
    SoapEnvelope envelope = getSoapEnvelope( "sendMails", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      // Sending several names still produces one request and one VOID result; a failure gives no
      // indication of which name caused it.
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public String getSmtpServerName( byte[] id ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    SoapEnvelope envelope = getSoapEnvelope( "getSmtpServerName", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      Object result = envelope.getResult( SoapEnvelope.STRING );
      return (String) result;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public byte[] newMail( byte[] id, String folderName ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "name" );
    pvalues.addElement( folderName );
    // folderName is sent under "name", the same wire name that other methods use for mail names
    // and host addresses.
    SoapEnvelope envelope = getSoapEnvelope( "newMail", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      // The result is requested as BYTE_ARRAY and cast to byte[]. Reading it back from base64
      // relies on the MarshalBase64 registration made above for this envelope.
      Object result = envelope.getResult( SoapEnvelope.BYTE_ARRAY );
      return (byte[]) result;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public String getPop3ServerName( byte[] id ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    SoapEnvelope envelope = getSoapEnvelope( "getPop3ServerName", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      // A null result passes through the cast, so callers can receive null rather than an
      // exception.
      Object result = envelope.getResult( SoapEnvelope.STRING );
      return (String) result;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void setSmtp( byte[] id, String hostAddr ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "name" );
    pvalues.addElement( hostAddr );
    SoapEnvelope envelope = getSoapEnvelope( "setSmtp", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void setImap( byte[] id, String hostAddr ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "name" );
    pvalues.addElement( hostAddr );
    SoapEnvelope envelope = getSoapEnvelope( "setImap", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public String getMail( byte[] id, String mailName, int option ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "name" );
    pvalues.addElement( mailName );
    pnames.addElement( "option" );
    // option is boxed as an Integer here, unlike the String values other methods send under the
    // same name "option".
    pvalues.addElement( new Integer( option ) );
    SoapEnvelope envelope = getSoapEnvelope( "getMail", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      Object result = envelope.getResult( SoapEnvelope.STRING );
      return (String) result;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void setPop3Authentication( byte[] id, String userName, String password ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    pnames.addElement( "username" );
    pvalues.addElement( userName );
    pnames.addElement( "password" );
    pvalues.addElement( password );
    SoapEnvelope envelope = getSoapEnvelope( "setPop3Authentication", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public int hasInstance( byte[] id ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    SoapEnvelope envelope = getSoapEnvelope( "hasInstance", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      Object result = envelope.getResult( SoapEnvelope.INT );
      // The integer is returned as the service gives it; nothing on this side maps it to a boolean
      // or checks its range.
      return ( (Integer) result ).intValue();
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void sendAllMail( byte[] id ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    SoapEnvelope envelope = getSoapEnvelope( "sendAllMail", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      // sendAllMail carries only the id, so which mails are sent is decided by the service.
      // Success is signalled only by the absence of an exception.
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

  public void closeMailBox( byte[] id ) throws RemoteException
  {
    Vector pnames = new Vector();
    Vector pvalues = new Vector();
    pnames.addElement( "id" );
    pvalues.addElement( id );
    SoapEnvelope envelope = getSoapEnvelope( "closeMailBox", pnames, pvalues );
    new MarshalBase64().register( envelope );

    try
    {
      transport_.call( null, envelope );
      // As with the other void operations, the result is read and dropped. A failure to close is
      // reported to the caller as RemoteException.
      envelope.getResult( SoapEnvelope.VOID );
      return;
    }
    catch( Exception ex )
    {
      throw new RemoteException( ex.getMessage() );
    }

  }

}
