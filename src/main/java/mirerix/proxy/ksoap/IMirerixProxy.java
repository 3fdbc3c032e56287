/*
 * Client-side stubs for a remote SOAP service. Each public method names one operation and fills
 * two parallel vectors with parameter names and values, which are empty for all but one method. It
 * then asks the inherited getSoapEnvelope for an envelope, sends it through the inherited
 * transport_, and casts the reply to a String, an int or a String array. The class declares no
 * fields of its own, so calls share only what ProxyBase holds. Any exception raised while sending
 * or unpacking is rethrown as a RemoteException that carries only the original message.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

public class IMirerixProxy extends ProxyBase {
   /**
    * Builds the service description address and the namespace from the same target. For base "h"
    * and target "Svc" the first argument is "h/Svc?WSDL" and the namespace ends in "/types/Svc",
    * so one target name selects both.
    */
   public IMirerixProxy(String base, String target) {
      super(base + "/" + target + "?WSDL", "http://mirerix.com/types/" + target);
   }

   public String getUniqueID() throws RemoteException {
      // lst1 holds parameter names and lst2 the matching values. They are added to in step, so
      // index i of one pairs with index i of the other. Both stay empty here because the operation
      // takes no arguments.
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      // The operation name string must match the remote operation exactly, since it is the only
      // thing that distinguishes this method's request from the others in this class.
      SoapEnvelope envlp = getSoapEnvelope("getUniqueID", lst1, lst2);
      try {
         // The first argument to call is null, so no SOAP action is passed. The reply is read back
         // from the same envelope object afterwards, so call must finish before getResult is used.
         transport_.call(null, envlp);
         // In this class the getResult argument always goes with the cast: STRING with String, INT
         // with Integer, STRING_ARRAY with Vector. Keep the two paired when adding a method.
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         // Catches every Exception, including a ClassCastException from a mismatched cast, and
         // rethrows only its message. Callers therefore see a RemoteException whose message may be
         // null and which has no original cause attached.
         throw new RemoteException(e.getMessage());
      }
   }

   public int getReleaseNumber() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getReleaseNumber", lst1, lst2);
      try {
         transport_.call(null, envlp);
         // If getResult returns null, intValue throws a NullPointerException. The catch below
         // turns that into a RemoteException rather than returning a default value.
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String getVersionName() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope( "getVersionName", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   /**
    * Returns the raw int from the service rather than a boolean, so callers apply their own test
    * on the value. The same holds for the other is-prefixed methods below.
    */
   public int isDemoVersion() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("isDemoVersion", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String getCommissionedServer() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getCommissionedServer", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String getLicenseDate() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getLicenseDate", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public int getMajorVersion() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getMajorVersion", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String getTimestamp() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getTimestamp", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String getInfo() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getInfo", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String getProductName() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getProductName", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public int getDaysLeft() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getDaysLeft", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   /**
    * The target parameter here is a service name sent in the request. It is unrelated to the
    * target passed to the constructor.
    */
   public int isWSSEnabled(String target) throws RemoteException {
         Vector lst1 = new Vector();
         Vector lst2 = new Vector();
         // "service" is the name the request uses on the wire. Renaming the Java parameter changes
         // nothing sent, but changing this string changes the request.
         lst1.addElement("service");
         lst2.addElement(target);
         SoapEnvelope envlp = getSoapEnvelope("isWSSEnabled", lst1, lst2 );
         try {
            transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
         }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String getExpirationDate() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getExpirationDate", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String getReleaseDate() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getReleaseDate", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String getURL() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getURL", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String[] getEndpoints() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getEndpoints", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         // STRING_ARRAY is read as a Vector, not an array, so it is converted below.
         Vector vct = (Vector)envlp.getResult(SoapEnvelope.STRING_ARRAY);
         // A null reply becomes a zero-length array, so this method never returns null. A reply
         // with three entries gives an array of length three.
         String[] str = new String[ (vct == null) ? 0 : vct.size() ];
         // copyInto is skipped for an empty array, which also keeps it from being called on a null
         // vct. An entry that is not a String makes copyInto throw ArrayStoreException, which is
         // reported as a RemoteException.
         if( str.length > 0 )
            vct.copyInto( str );
         return str;
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public int getInstanceLimit() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getInstanceLimit", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String getManufacturerName() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getManufacturerName", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public int isUnlimitedUser() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("isUnlimitedUser", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public int isPublicDomain() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("isPublicDomain", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public int getBuildNumber() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getBuildNumber", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public int getMinorVersion() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getMinorVersion", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public int getPort() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getPort", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   /**
    * Same conversion as getEndpoints: a null reply gives an empty array, and otherwise the Vector
    * entries are copied in order.
    */
   public String[] getSupportedDatabases() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getSupportedDatabases", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         Vector vct = (Vector)envlp.getResult(SoapEnvelope.STRING_ARRAY);
         String[] str = new String[ (vct == null) ? 0 : vct.size() ];
         if( str.length > 0 )
            vct.copyInto( str );
         return str;
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   /**
    * Like the other int getters, this fails with a RemoteException when the reply is missing or is
    * not an Integer.
    */
   public int getUserLimit() throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      SoapEnvelope envlp = getSoapEnvelope("getUserLimit", lst1, lst2 );
      try {
         transport_.call(null, envlp);
         return ((Integer)envlp.getResult(SoapEnvelope.INT)).intValue();
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }
}
