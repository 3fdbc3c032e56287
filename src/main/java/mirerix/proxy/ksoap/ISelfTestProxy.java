/*
 * Client-side stubs for self-test operations on a SOAP service. Each method sends a byte array id
 * plus string options under fixed wire names and returns the reply as a String. Envelopes are
 * built as in IMirerixProxy, with one extra step that registers base64 marshalling before the
 * call.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

import org.ksoap2.serialization.MarshalBase64;

public class ISelfTestProxy extends ProxyBase {
   /**
    * Builds the description address and the namespace from base and target, exactly as
    * IMirerixProxy does.
    */
   public ISelfTestProxy(String base, String target) {
      super(base + "/" + target + "?WSDL", "http://mirerix.com/types/" + target);
   }

   public String setupTables(byte[] id, String key, String extPara) throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      lst1.addElement("id");
      lst2.addElement(id);
      lst1.addElement("key");
      lst2.addElement(key);
      // The Java parameter extPara goes out as "command" here, but in doSync the same parameter
      // goes out as "option". Wire names differ per operation and must match the service.
      lst1.addElement("command");
      lst2.addElement(extPara);
      SoapEnvelope envlp = getSoapEnvelope("setupTables", lst1, lst2);
      (new MarshalBase64()).register(envlp);
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String setupTests(byte[] id, String alias1, String alias2, String extPara) throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      lst1.addElement("id");
      lst2.addElement(id);
      lst1.addElement("alias1");
      lst2.addElement(alias1);
      lst1.addElement("alias2");
      lst2.addElement(alias2);
      lst1.addElement("command");
      lst2.addElement(extPara);
      SoapEnvelope envlp = getSoapEnvelope("setupTests", lst1, lst2);
      (new MarshalBase64()).register(envlp);
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String runTest(byte[] id, String alias, String extPara) throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      lst1.addElement("id");
      lst2.addElement(id);
      // alias is sent under the wire name "option", not "alias".
      lst1.addElement("option");
      lst2.addElement(alias);
      lst1.addElement("command");
      lst2.addElement(extPara);
      SoapEnvelope envlp = getSoapEnvelope("runTest", lst1, lst2);
      (new MarshalBase64()).register(envlp);
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }

   public String doSync(byte[] id, String extPara) throws RemoteException {
      Vector lst1 = new Vector();
      Vector lst2 = new Vector();
      lst1.addElement("id");
      lst2.addElement(id);
      lst1.addElement("option");
      lst2.addElement(extPara);
      SoapEnvelope envlp = getSoapEnvelope("doSync", lst1, lst2);
      (new MarshalBase64()).register(envlp);
      try {
         transport_.call(null, envlp);
         return (String)envlp.getResult(SoapEnvelope.STRING);
      }
      catch (Exception e) {
         throw new RemoteException(e.getMessage());
      }
   }
}
