/*
 * Client-side wrappers that turn Java calls into SOAP requests and turn the replies back into Java
 * values. Each public method fills two parallel vectors, one with argument names and one with
 * their values, and passes them with an operation name to the inherited getSoapEnvelope. It then
 * registers base64 marshalling on that envelope, sends it through the inherited transport_, and
 * reads the reply from the same envelope by a type index. Each call builds its own envelope, so
 * the inherited transport_ is the only object the calls share. Any exception thrown during sending
 * or reading is rethrown as RemoteException carrying only its message.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

/**
 * Proxy class for IAdmin interface.
 * This class is a client proxy class.
 */
 public class IAdminProxy extends ProxyBase
{
    /**
     * Builds the two strings the base class is given: the service location is soapUrl, a slash,
     * the interface name and "?WSDL", and the namespace is the fixed type prefix followed by the
     * interface name. For example, soapUrl "S" with interfaceName "IAdmin" yields "S/IAdmin?WSDL"
     * and a namespace ending in "/types/IAdmin". A trailing slash on soapUrl is not removed, so
     * "S/" would give "S//IAdmin?WSDL".
     */
    public IAdminProxy(String soapUrl, String interfaceName)
    {
        super(soapUrl+"/"+interfaceName+"?WSDL","http://mirerix.com/types/"+interfaceName);
    }

    /**
     * Sends id, username and key and returns the string reply as is. A null reply comes back as
     * null rather than as an exception. Every other method in this class follows the same steps,
     * differing only in the operation name, the argument list and how the reply is read.
     */
    public String getUserProperty( byte[] id,String username,String key)
                                                                     throws RemoteException
    {
        // The operation name goes into the envelope unchanged, so it must match the remote
        // operation's spelling exactly, including case.
        String soapMethodName = "getUserProperty";
        // The two vectors are filled in lockstep, so each name sits at the same index as its
        // value. Adding a name without its value, or the reverse, would pair every later name with
        // the wrong value.
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        // Every method here puts the byte[] id first, under the name "id", and the base64
        // registration further down is what lets this array be written into the envelope.
        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "key" );
        soapValues.addElement( key );

        // The vectors are not used again after this point. The envelope is the only object carried
        // into the call and the read that follow.
        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        // The base64 mapping is registered on this particular envelope, which is new for each
        // call. Every method therefore registers it again before sending, and the registration
        // must come before the call for the byte[] argument to be marshalled.
        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            // Every call in this class passes null as the first argument. The reply is read
            // afterward from the same se object, so the call must complete before getResult is
            // used.
            transport_.call( null, se );
            // Across this class the getResult index follows the return type: INT for int, STRING
            // for String, BYTE_ARRAY for byte[], STRING_ARRAY for the String list and VOID where
            // nothing is returned. Keep that pairing when adding a method.
            Object ret = se.getResult( SoapEnvelope.STRING );
            // A reply that is not a String makes this cast throw ClassCastException. The catch
            // below turns that into a RemoteException instead of letting the cast error reach the
            // caller.
            String retObj = (String) ret;

            return retObj;
        } catch( Exception ex )
        {
            // Only the message survives. The original exception type and its cause are dropped, so
            // a NullPointerException whose message is null becomes a RemoteException with a null
            // message, and callers cannot tell a transport failure from a malformed reply.
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id and username and returns the int reply.
     */
    public int enableUser( byte[] id,String username)	throws RemoteException
    {
        String soapMethodName = "enableUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            // If the reply is null, calling intValue throws NullPointerException, which is caught
            // and rethrown as RemoteException. Methods returning int therefore never return a
            // default value for a missing result.
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends four string-like arguments in the order id, username, key, value and returns nothing.
     * Any failure, including a failure while reading the empty reply, surfaces as RemoteException.
     */
    public void setUserProperty( byte[] id,String username,String key,  String value)
                                                                                 throws RemoteException
    {
        String soapMethodName = "setUserProperty";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "key" );
        soapValues.addElement( key );

        soapProperties.addElement( "value" );
        soapValues.addElement( value );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            // Calls with no return value read VOID and discard it. The read stays inside the
            // try, so a failure there still comes out as RemoteException.
            se.getResult( SoapEnvelope.VOID );

        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, service and an int flag, and discards the reply. Unlike most methods here, the
     * second argument is named "service" rather than "username".
     */
    public void setWSSecurity( byte[] id,String service,int flag )
                                                               throws RemoteException
    {
        String soapMethodName = "setWSSecurity";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();

        soapProperties.addElement( "id" );
        soapValues.addElement( id );

        soapProperties.addElement( "service" );
        soapValues.addElement( service );

        soapProperties.addElement( "flag" );
        // Vector holds only objects, so the int flag is boxed before it is added. The same boxing
        // is applied to every int argument in this class.
        soapValues.addElement( new Integer(flag) );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            se.getResult( SoapEnvelope.VOID );

        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username, command and text in that order and returns the int reply. A null or
     * non-Integer reply becomes a RemoteException.
     */
    public int recoverPassword( byte[] id,String username,String command,String text )
                                                                                 throws RemoteException
    {
        String soapMethodName = "recoverPassword";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "command" );
        soapValues.addElement( command );

        soapProperties.addElement( "text" );
        soapValues.addElement( text );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Mirrors getUserProperty, except that the second argument is named "name" instead of
     * "username". Like it, this returns the string reply, or null when the reply is null.
     */
    public String getProperty( byte[] id,String name,String key)
                                                                  throws RemoteException
    {
        String soapMethodName = "getProperty";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        // The remote side receives this value under "name", so renaming the Java parameter is
        // harmless, but changing this string changes the request.
        soapProperties.addElement( "name" );
        soapValues.addElement( name );

        soapProperties.addElement( "key" );
        soapValues.addElement( key );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.STRING );
            String retObj = (String) ret;

            return retObj;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username and a boxed flag and returns the int reply. The argument order matches
     * allowCreateUser and allowDeleteUser.
     */
    public int allowDisableUser( byte[] id,String username,int flag )
                                                                 throws RemoteException
    {
        String soapMethodName = "allowDisableUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "flag" );
        soapValues.addElement( new Integer(flag) );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username, type and name in that order and returns the int reply. Both type and
     * name are plain strings, and nothing is checked on the client before sending.
     */
    public int createUser( byte[] id,String username,String type,String name )
                                                                          throws RemoteException
    {
        String soapMethodName = "createUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "type" );
        soapValues.addElement( type );

        soapProperties.addElement( "name" );
        soapValues.addElement( name );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username and password and returns the int reply. The password goes into the
     * envelope as an ordinary string value.
     */
    public int resetPassword( byte[] id,String username,String password )
                                                                     throws RemoteException
    {
        String soapMethodName = "resetPassword";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "password" );
        soapValues.addElement( password );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * The only argument is id, so the request carries a single name-value pair. The reply is read
     * as INT.
     */
    public int getUserCount(byte[] id) throws RemoteException
    {
        String soapMethodName = "getUserCount";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Same shape as setUserProperty, but the second argument is named "source". The reply is read
     * as VOID and discarded.
     */
    public void setProperty( byte[] id,String source,String key,  String value)
                                                                                throws RemoteException
    {
        String soapMethodName = "setProperty";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "source" );
        soapValues.addElement( source );

        soapProperties.addElement( "key" );
        soapValues.addElement( key );

        soapProperties.addElement( "value" );
        soapValues.addElement( value );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            se.getResult( SoapEnvelope.VOID );

        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id and username and returns the int reply. A missing reply becomes a RemoteException
     * through the intValue call.
     */
    public int logoffUser( byte[] id,String username)	throws RemoteException
    {
        String soapMethodName = "logoffUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, value and option and converts the list-typed reply into a String array.
     */
    public String[] listUsers( byte[] id,String value,String option)
                                                                          throws RemoteException
    {
        String soapMethodName = "listUsers";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "value" );
        soapValues.addElement( value );

        soapProperties.addElement( "option" );
        soapValues.addElement( option );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.STRING_ARRAY );
            // The STRING_ARRAY result is expected to be a Vector. Any other type makes this cast
            // throw, and the catch turns that into a RemoteException.
            Vector retVector = (Vector)ret;
            // A null reply is treated as an empty list. For example, null gives size 0 and an
            // empty array, while a Vector of 3 elements gives an array of length 3.
            int size = (retVector == null ) ? 0 : retVector.size();
            String retArray[] = new String[size];
            // copyInto is skipped when the size is 0, so a null Vector is never dereferenced. An
            // element that is not a String makes copyInto throw ArrayStoreException, which is
            // rethrown as RemoteException.
            if( size > 0 )
                retVector.copyInto( retArray );

            return retArray;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username and email and discards the reply. A failed call or read surfaces as
     * RemoteException.
     */
    public void setAlternateEmail( byte[] id,String username,String email )
                                                                       throws RemoteException
    {
        String soapMethodName = "setAlternateEmail";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "email" );
        soapValues.addElement( email );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            se.getResult( SoapEnvelope.VOID );

        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Like getUserCount, this sends only id and reads an INT reply.
     */
    public int getLoggedCount(byte[] id) throws RemoteException
    {
        String soapMethodName = "getLoggedCount";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username and a boxed flag and returns the int reply. The argument order is the
     * same as allowDisableUser.
     */
    public int allowCreateUser( byte[] id,String username,int flag )
                                                                throws RemoteException
    {
        String soapMethodName = "allowCreateUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "flag" );
        soapValues.addElement( new Integer(flag) );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username and service in that order and returns the int reply. allowService, by
     * contrast, puts service before username.
     */
    public int canService( byte[] id,String username,String service)
                                                                  throws RemoteException
    {
        String soapMethodName = "canService";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "service" );
        soapValues.addElement( service );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id and username and returns the int reply, following the same steps as unlockUser.
     */
    public int lockUser( byte[] id,String username)	throws RemoteException
    {
        String soapMethodName = "lockUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username and name and discards the reply.
     */
    public void setProfileName( byte[] id,String username,String name )
                                                                   throws RemoteException
    {
        String soapMethodName = "setProfileName";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "name" );
        soapValues.addElement( name );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            se.getResult( SoapEnvelope.VOID );

        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends six arguments in parameter order (id, title, text, flag, time, usernames) and discards
     * the reply. The order of these additions sets the order of the pairs given to
     * getSoapEnvelope.
     */
    public void sendBroadcastMail( byte[] id,String title,String text,int flag,int time,String usernames )
                                                                            throws RemoteException
    {
        String soapMethodName = "sendBroadcastMail";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "title" );
        soapValues.addElement( title );

        soapProperties.addElement( "text" );
        soapValues.addElement( text );

        soapProperties.addElement( "flag" );
        // Both flag and time are boxed separately. Each keeps its own name, so swapping the two
        // additions would change which number is sent under which name.
        soapValues.addElement( new Integer(flag) );

        soapProperties.addElement( "time" );
        soapValues.addElement( new Integer(time) );

        soapProperties.addElement( "usernames" );
        // The usernames are passed as one string, with no splitting or checking on the client
        // side.
        soapValues.addElement( usernames );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            se.getResult( SoapEnvelope.VOID );

        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id and username and returns the int reply.
     */
    public int deleteUser( byte[] id,String username)	throws RemoteException
    {
        String soapMethodName = "deleteUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, command and option and returns the string reply. A null reply comes back as null,
     * and a non-String reply becomes a RemoteException.
     */
    public String doCommand( byte[] id,String command,String option)
                                                                      throws RemoteException
    {
        String soapMethodName = "doCommand";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "command" );
        soapValues.addElement( command );

        soapProperties.addElement( "option" );
        soapValues.addElement( option );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.STRING );
            String retObj = (String) ret;

            return retObj;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username and type and returns the int reply.
     */
    public int changeUserClass( byte[] id,String username,String type )
                                                                    throws RemoteException
    {
        String soapMethodName = "changeUserClass";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "type" );
        soapValues.addElement( type );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username and name and returns the int reply, with the same argument names as
     * backupUser.
     */
    public int restoreUser( byte[] id,String username,String name )
                                                                    throws RemoteException
    {
        String soapMethodName = "restoreUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "name" );
        soapValues.addElement( name );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id and username and returns the int reply. A null reply raises RemoteException rather
     * than returning a value.
     */
    public int isLogged( byte[] id,String username)	throws RemoteException
    {
        String soapMethodName = "isLogged";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id and username and returns the int reply, following the same steps as isLogged.
     */
    public int hasUser( byte[] id,String username)	throws RemoteException
    {
        String soapMethodName = "hasUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id and username as "loginAs" and returns the byte[] reply read as BYTE_ARRAY.
     */
    public byte[] loginAs( byte[] id,String username)	throws RemoteException
    {
        String soapMethodName = "loginAs";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            // The byte[] is read as BYTE_ARRAY through the same base64 registration. A null result is
            // returned as null.
            Object ret = se.getResult( SoapEnvelope.BYTE_ARRAY );
            // A reply of any other type makes this cast throw, and the catch rethrows that as
            // RemoteException.
            byte[] retObj = (byte[]) ret;

            return retObj;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id and username and returns the int reply.
     */
    public int unlockUser( byte[] id,String username)	throws RemoteException
    {
        String soapMethodName = "unlockUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * The argument is sent under the name "passphrase", unlike resetPassword, which sends
     * "password". The reply is read as INT.
     */
    public int setUserPassword( byte[] id,String username,String passphrase )
                                                                         throws RemoteException
    {
        String soapMethodName = "setUserPassword";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "passphrase" );
        soapValues.addElement( passphrase );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username and a boxed flag and returns the int reply, with the same order as the
     * other allow methods that take a username.
     */
    public int allowDeleteUser( byte[] id,String username,int flag )
                                                                 throws RemoteException
    {
        String soapMethodName = "allowDeleteUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "flag" );
        soapValues.addElement( new Integer(flag) );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id and username and returns the int reply.
     */
    public int disableUser( byte[] id,String username)	throws RemoteException
    {
        String soapMethodName = "disableUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );


        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, service, username and flag in that order. Callers must pass service before
     * username, unlike canService, where username comes first.
     */
    public int allowService( byte[] id,String service,String username,int flag )
                                                                             throws RemoteException
    {
        String soapMethodName = "allowService";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "service" );
        soapValues.addElement( service );

        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "flag" );
        soapValues.addElement( new Integer(flag) );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }

    /**
     * Sends id, username and name and returns the int reply. The argument names match restoreUser,
     * so the two requests differ only in the operation name.
     */
    public int backupUser( byte[] id,String username,String name )
                                                                    throws RemoteException
    {
        String soapMethodName = "backupUser";
        Vector soapProperties = new Vector();
        Vector soapValues = new Vector();


        soapProperties.addElement( "id" );
        soapValues.addElement( id );


        soapProperties.addElement( "username" );
        soapValues.addElement( username );

        soapProperties.addElement( "name" );
        soapValues.addElement( name );

        SoapEnvelope se = getSoapEnvelope( soapMethodName, soapProperties, soapValues );

        MarshalBase64 mb64 = new MarshalBase64();
        mb64.register( se );

        try
        {

            transport_.call( null, se );
            Object ret = se.getResult( SoapEnvelope.INT );
            int retInt = ((Integer) ret ).intValue();

            return retInt;
        } catch( Exception ex )
        {
            throw new RemoteException( ex.getMessage() );
        }

    }
};
