/*
 * Client-side stubs for a remote account web service. Each public method packs its arguments into
 * a SOAP request, sends it through the inherited transport_, and turns the reply into a Java
 * value. Every method follows the same order: fill two parallel Vectors of parameter names and
 * values, get an envelope from the inherited getSoapEnvelope under the remote operation's name,
 * register MarshalBase64 when a byte array is sent or returned, call transport_, then read the
 * reply with getResult. transport_ is the only state the methods share, and each call builds its
 * own envelope. Failures from the transport call onward reach the caller as RemoteException.
 */
package mirerix.proxy.ksoap;

/**
 * ProxyBase supplies transport_ and getSoapEnvelope. This class adds no fields, so a proxy's
 * behaviour is fixed by the two strings its constructor passes up.
 */
public class IAccountProxy extends ProxyBase {
    /**
     * Joins serverUrl and serviceName with one slash and appends "?WSDL". For example, serverUrl
     * ending in "/ws" with serviceName "Account" gives ".../ws/Account?WSDL". The second argument
     * is a fixed type prefix with "Account" appended, so both values depend on the same
     * serviceName. No slash trimming is done, and string concatenation turns a null argument into
     * the text "null".
     */
    public IAccountProxy(String serverUrl, String serviceName) {
        super(serverUrl + "/" + serviceName + "?WSDL", "http://mirerix.com/types/"
                + serviceName);
    }

    /**
     * Sends the id first and the key second, and returns the reply as a String.
     */
    public String getUserProperty(byte[] id, String key)
            throws RemoteException {
        // Each name is added right before its value, so the two Vectors stay parallel. Here index
        // 0 pairs "id" with id and index 1 pairs "key" with key. getSoapEnvelope receives both
        // Vectors together, so adding a name without its value would shift every later pair.
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        parameterNames.addElement("key");
        parameterValues.addElement(key);
        // getSoapEnvelope runs before the try block. An unchecked exception from it therefore
        // reaches the caller as it is, not wrapped in RemoteException.
        SoapEnvelope envelope = getSoapEnvelope("getUserProperty",
                parameterNames, parameterValues);
        // MarshalBase64 lets ksoap2 write and read byte[] values as base64 text, which the byte[]
        // id needs. It is registered on each fresh envelope because no envelope is reused from one
        // call to the next.
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            // The first argument, the SOAP action, is passed as null. The reply is read back from
            // the same envelope afterwards, so the call must finish before getResult.
            transport_.call(null, envelope);
            // Across this class the argument to getResult follows the return type. INT is used
            // wherever the reply is cast to Integer, STRING wherever it is cast to String,
            // BYTE_ARRAY for the byte[] replies of login and loginByKey, and VOID where the reply
            // is thrown away. A new method must keep this argument in step with its cast, or the
            // cast fails and reaches the caller as a RemoteException.
            Object result = envelope.getResult(SoapEnvelope.STRING);
            // A null reply passes through the String cast and is returned as null. Only a reply of
            // some other type causes an exception here.
            return (String) result;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends the id and a time value and returns the integer reply. The proxy gives the number no
     * meaning of its own.
     */
    public int setTimeout(byte[] id, int time) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        parameterNames.addElement("time");
        // The Vector holds objects only, so the int time is boxed before it is added next to its
        // name "time".
        parameterValues.addElement(new Integer(time));
        SoapEnvelope envelope = getSoapEnvelope("setTimeout", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            // If the reply is null, intValue() throws NullPointerException, which the catch turns
            // into RemoteException. No int-returning method in this class returns a number for a
            // null reply.
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * A one-parameter query that sends only the id and returns the String reply, null included.
     */
    public String getProfileName(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("getProfileName", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.STRING);
            return (String) result;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Same request and reply handling as getProfileName. Only the operation name given to
     * getSoapEnvelope differs.
     */
    public String getUserTitle(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("getUserTitle", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.STRING);
            return (String) result;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends the id to the unlock operation and returns the reply unboxed from Integer.
     */
    public int unlock(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("unlock", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends three parameters in the order id, key, value. Nothing is returned, so the caller
     * learns of a failure only through RemoteException.
     */
    public void setUserProperty(byte[] id, String key, String value)
            throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        parameterNames.addElement("key");
        parameterValues.addElement(key);
        parameterNames.addElement("value");
        parameterValues.addElement(value);
        SoapEnvelope envelope = getSoapEnvelope("setUserProperty", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            // getResult with VOID is still called and its value discarded. Anything it throws for
            // this reply is wrapped like any other failure.
            envelope.getResult(SoapEnvelope.VOID);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Returns the server's integer as it is. No mapping to boolean happens here, so callers
     * compare the number themselves.
     */
    public int isBasicUser(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("isBasicUser", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Same id-only request and INT reply as isBasicUser, sent under the operation name
     * isCustomUser.
     */
    public int isCustomUser(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("isCustomUser", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * An id-only query whose Integer reply is unboxed. A null reply surfaces as RemoteException.
     */
    public int canLockAccount(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("canLockAccount", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends only the id. The reply is read as VOID and dropped, so success is known only by the
     * absence of an exception.
     */
    public void clearStatusLog(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("clearStatusLog", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            envelope.getResult(SoapEnvelope.VOID);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * An id-only query returning the unboxed integer reply, handled the same way as the other int
     * methods.
     */
    public int isLocked(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("isLocked", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends the id to lockAccount and returns the integer reply without interpreting it.
     */
    public int lockAccount(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("lockAccount", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Takes username and password as plain Strings instead of an id. It is the only method here
     * that skips MarshalBase64, since neither its parameters nor its String reply is a byte array.
     */
    public String getAccountServer(String username, String password)
            throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("username");
        parameterValues.addElement(username);
        parameterNames.addElement("password");
        parameterValues.addElement(password);
        // Without MarshalBase64 registered, adding a byte[] parameter or reply to this method
        // would also mean adding the registration line the other methods carry.
        SoapEnvelope envelope = getSoapEnvelope("getAccountServer", parameterNames,
                parameterValues);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.STRING);
            return (String) result;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends parameters in the order id, title, text. The reply is read as VOID and dropped.
     */
    public void sendUserEmail(byte[] id, String title, String text)
            throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        parameterNames.addElement("title");
        parameterValues.addElement(title);
        parameterNames.addElement("text");
        parameterValues.addElement(text);
        SoapEnvelope envelope = getSoapEnvelope("sendUserEmail", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            envelope.getResult(SoapEnvelope.VOID);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * An id-only query whose reply is returned as a String, or null if the reply is null.
     */
    public String getSecretAnswer(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("getSecretAnswer", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.STRING);
            return (String) result;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Returns the server's integer reply for the id. A null reply becomes RemoteException through
     * the failed unboxing.
     */
    public int getLoginCount(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("getLoginCount", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Same id-only INT pattern as canLockAccount, under the operation name canDeleteAccount.
     */
    public int canDeleteAccount(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("canDeleteAccount", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends username and password as Strings and returns the reply as a byte[]. No argument is a
     * byte array, but MarshalBase64 is still registered so the base64 reply can be read back as
     * bytes.
     */
    public byte[] login(String username, String password)
            throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("username");
        parameterValues.addElement(username);
        parameterNames.addElement("password");
        parameterValues.addElement(password);
        SoapEnvelope envelope = getSoapEnvelope("login", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.BYTE_ARRAY);
            // A null reply is returned as null, and a reply of any other type fails the cast and
            // becomes RemoteException.
            return (byte[]) result;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * An id-only query returning the integer reply unboxed.
     */
    public int getFailedLoginAttempts(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("getFailedLoginAttempts",
                parameterNames, parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends the id followed by a service String, and returns the integer reply.
     */
    public int canService(byte[] id, String service) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        parameterNames.addElement("service");
        parameterValues.addElement(service);
        SoapEnvelope envelope = getSoapEnvelope("canService", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Same id-only INT pattern as the other can-methods, under the operation name
     * canCreateAccount.
     */
    public int canCreateAccount(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("canCreateAccount", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Uses the same id parameter and INT reply handling as setTimeout, without the time argument.
     */
    public int getTimeout(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("getTimeout", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends parameters in the order id, text. The reply is read as VOID and discarded.
     */
    public void setSecretAnswer(byte[] id, String text) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        parameterNames.addElement("text");
        parameterValues.addElement(text);
        SoapEnvelope envelope = getSoapEnvelope("setSecretAnswer", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            envelope.getResult(SoapEnvelope.VOID);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * An id-only query returning the String reply, null included.
     */
    public String getSecretQuestion(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("getSecretQuestion", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.STRING);
            return (String) result;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Same two-parameter shape as setSecretAnswer, with id then text, sent under the operation
     * name setSecretQuestion.
     */
    public void setSecretQuestion(byte[] id, String text) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        parameterNames.addElement("text");
        parameterValues.addElement(text);
        SoapEnvelope envelope = getSoapEnvelope("setSecretQuestion",
                parameterNames, parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            envelope.getResult(SoapEnvelope.VOID);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends a byte[] named "array", then data and username as Strings, and returns a byte[].
     * MarshalBase64 serves both directions here: it encodes the array argument and decodes the
     * reply.
     */
    public byte[] loginByKey(byte[] array, String data, String username)
            throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("array");
        parameterValues.addElement(array);
        parameterNames.addElement("data");
        parameterValues.addElement(data);
        parameterNames.addElement("username");
        parameterValues.addElement(username);
        SoapEnvelope envelope = getSoapEnvelope("loginByKey", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            // Read as BYTE_ARRAY to match the byte[] cast below, as in login.
            Object result = envelope.getResult(SoapEnvelope.BYTE_ARRAY);
            return (byte[]) result;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Sends parameters in the order id, password, passphrase, and returns the integer reply
     * without interpreting it.
     */
    public int changePassword(byte[] id, String password,
                              String passphrase) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        parameterNames.addElement("password");
        parameterValues.addElement(password);
        parameterNames.addElement("passphrase");
        parameterValues.addElement(passphrase);
        SoapEnvelope envelope = getSoapEnvelope("changePassword", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * An id-only query whose Integer reply is unboxed. A null reply surfaces as RemoteException.
     */
    public int isLogged(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("isLogged", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Same request and reply handling as isBasicUser, under the operation name isDemoUser.
     */
    public int isDemoUser(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("isDemoUser", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Returns the server's integer reply rather than void, so callers can inspect what logout
     * reports.
     */
    public int logout(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("logout", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * An id-only query returning the unboxed integer reply.
     */
    public int isAdminUser(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("isAdminUser", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Reads the log text for the id as a String. clearStatusLog uses the same id parameter but
     * discards its reply.
     */
    public String getStatusLog(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("getStatusLog", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.STRING);
            return (String) result;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Same id-only INT pattern as isAdminUser, under the operation name isPowerUser.
     */
    public int isPowerUser(byte[] id) throws RemoteException {
        java.util.Vector parameterNames = new java.util.Vector();
        java.util.Vector parameterValues = new java.util.Vector();
        parameterNames.addElement("id");
        parameterValues.addElement(id);
        SoapEnvelope envelope = getSoapEnvelope("isPowerUser", parameterNames,
                parameterValues);
        new org.ksoap2.serialization.MarshalBase64().register(envelope);
        try {
            transport_.call(null, envelope);
            Object result = envelope.getResult(SoapEnvelope.INT);
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
