/*
 * Builds and caches client stubs for SOAP services under one base URL, picking a JAX-WS, Axis or
 * ksoap stub class by reflection from names derived from the service name. For an HTTPS base URL,
 * the constructor makes sure a client keystore file exists and installs a JVM-wide default socket
 * factory and hostname verifier on HttpsURLConnection. getStubInstance is the entry point: it
 * binds each service once through wsBind and stores the result by name. When a bind fails on
 * certificate validation and auto-accept is on, doAutoAccept saves the server's certificates into
 * the keystore before getStubInstance retries. The keystore path and password are static, so every
 * instance shares them.
 */
package mirerix.proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.namespace.QName;

import mirerix.net.SocketFactory;
import mirerix.proxy.ksoap.RemoteException;
import mirerix.security.Cryptography;
import mirerix.security.SecurityVendor;

public class ProxyBinding
{
  /**
   * Chooses the stub family in wsBind; AXIS_ONLY takes the Axis port and wraps it in one more
   * generated class.
   */
  public static enum PROXY { JAXWS, AXIS, AXIS_ONLY, KSOAP };

  /**
   * setEncoding accepts only these three codes; the shown binding code never reads the stored
   * value back except through getEncoding.
   */
  public static final int WSDL_DOCUMENT_LITERAL = 0;
  public static final int WSDL_RPC_LITERAL = 1;
  public static final int WSDL_RPC_ENCODED = 2;
  /**
   * getNamespace appends "/" and the service name to this base.
   */
  public static final String NAMESPACE = "http://mirerix.com/wsdl";
  
  /**
   * Zero means the Java version has not been detected yet; a 1.4 runtime leaves it at zero, so
   * detection runs again on every call.
   */
  private static int JAVA_VERSION = 0;
  /**
   * copyKeystoreFile replaces this with the vendor default password whenever it creates the
   * keystore file.
   */
  private static String keystorepass_ = "mirerix";
  private static String keystorefile_ = SecurityVendor.getDefaultClientKeystoreName();
  /**
   * Maps a service name to its bound stub; entries are added lazily by getStubInstance and never
   * removed.
   */
  private HashMap stubs_ = new HashMap();
  private int encoding_ = WSDL_DOCUMENT_LITERAL;
  private boolean flag_ = false;
  public boolean autoAccept_ = false;
  private PROXY proxy_ = PROXY.JAXWS;
  private String namespace_ = NAMESPACE;
  
  /**
   * Neither check method ever throws, so an SSLContext built on this manager completes a handshake
   * with any server chain; only doAutoAccept uses it, to read the server's certificates.
   */
  TrustManager[] tmanager = new TrustManager[] {
     new X509TrustManager() {
    public java.security.cert.X509Certificate[]
                getAcceptedIssuers() {
                   return null;
               }
               public void checkClientTrusted(
                 java.security.cert.X509Certificate[] certs, String authType) {
               }
               public void checkServerTrusted(
                 java.security.cert.X509Certificate[] certs, String authType) {
               }
       }
     };

  private String baseurl_;
   

  /**
   * Any failure, including a malformed base URL or a keystore copy error, is rethrown as a
   * RemoteException that carries only the original message.
   */
  public ProxyBinding(String baseurl,boolean accept) throws RemoteException {
     try{
       baseurl_ = baseurl;
      autoAccept_ = accept;
      URL ur = new URL(baseurl_);
      if(ur.getProtocol().equalsIgnoreCase("https")){
        File fle = new File(keystorefile_);
        // The bundled keystore is copied only when the file is missing, so certificates added
        // earlier by addCertificates are kept.
        if(!fle.exists())
          copyKeystoreFile(fle);
        // This replaces the default factory for every HttpsURLConnection in the JVM; URL.getPort
        // gives -1 when the base URL has no explicit port.
        HttpsURLConnection.setDefaultSSLSocketFactory(new SocketFactory(ur.getHost(),ur.getPort(),keystorefile_,keystorepass_).createSocketFactory());
        registerHostnameVerifier();
      }
     }catch(Exception sec){ throw new RemoteException(sec.getMessage()); }
  }
  
	
   public ProxyBinding(String baseurl) throws RemoteException {
     this(baseurl,false);
  }
    
  private String getEndpoint(String serviceName)
  {
     return baseurl_ + "/" + serviceName;
  }
     
  private String getNamespace(String serviceName)
  {
    return namespace_ + "/" + serviceName;
  }  
  
   /**
    * The new values are static, so they apply to later constructors and to keystore updates made
    * by existing instances.
    */
   public static void setKeystore(String filePath,String password){
       keystorefile_ = filePath;
       keystorepass_ = password;  
   }
  
  public void setProxy(PROXY proxy) 
  {
    proxy_ = proxy;
  }

 private Object wsBind(String serviceName,boolean securityEnabled) throws RemoteException {
   URL wsdlURL = null;
   QName serviceQN;
   Object tfinstance = null;
   
   try
   {
      wsdlURL = new URL(getEndpoint(serviceName) + "?WSDL");
      String portName = "I" + serviceName + "Port";
      serviceQN = new QName(getNamespace(serviceName), portName);
      tfinstance = null;
      // Runs before the first bind attempt and its result is ignored, so on HTTPS with auto-accept
      // on, the server certificates are stored up front.
      doAutoAccept(wsdlURL,serviceName,securityEnabled);
      if (proxy_ == PROXY.JAXWS)
      {
        try
        {
          Class tf = Class.forName(getClass().getPackage().getName() + ".literal." + serviceName.toLowerCase() + "." + serviceName);
          
          // Create service instance
          Class[] arg = new Class[] {URL.class, QName.class};
          Constructor constructor = tf.getConstructor(arg);
          Object instance = constructor.newInstance(wsdlURL, new QName("http://mirerix.com/wsdl/" + serviceName, serviceName));
          
          // Fetch port class handle
          Method method = instance.getClass().getMethod("getI" + serviceName + "Port", null);
          tfinstance = method.invoke(instance, null);
        }
        catch (Exception ee)
        {
          ee.printStackTrace();
          throw ee;
        }
      }
      else if (proxy_ == PROXY.AXIS || proxy_ == PROXY.AXIS_ONLY) 
      {
        try
        {
          // For "Orders" this is mirerix.proxy.axis.orders.OrdersLocator, whose
          // getIOrdersPort(URL) returns the port stub.
          Class tf = Class.forName(getClass().getPackage().getName() + ".axis." + serviceName.toLowerCase() + "." + serviceName + "Locator");
          Method m = tf.getMethod("getI" + serviceName + "Port", new Class[] {URL.class});
          Object instance1 = tf.newInstance();
          if (proxy_ != PROXY.AXIS_ONLY)
            tfinstance = m.invoke(instance1,new Object[] {wsdlURL});
          else
          {
           Object stub = m.invoke(instance1,new Object[] {wsdlURL});
           // The wrapper is mirerix.proxy.axis.IOrders, built with its first public constructor,
           // which must take the stub as its only argument.
           Class tf2 = Class.forName(getClass().getPackage().getName() + ".axis.I" + serviceName);
           Constructor constructor2 = tf2.getConstructors()[0];
           tfinstance = constructor2.newInstance(new Object[] {stub});
          }
        }
        catch (Exception ee)
        {
          ee.printStackTrace();
          throw ee;
        }
      }
      else if (proxy_ == PROXY.KSOAP)
      {    
       // The ksoap proxy's first public constructor is given the WSDL URL as a string and the
       // service name.
       Class tf = Class.forName(getClass().getPackage().getName() + ".ksoap.I" + serviceName + "Proxy");
       Constructor constructor = tf.getConstructors()[0];
       tfinstance = constructor.newInstance(new Object[] {wsdlURL.toString(),serviceName});
     }
   }
   catch (Exception e)
   {   
    try{   
      String msg = e.getMessage();
      // Only a failure whose message mentions ValidatorException is retried; every other failure
      // becomes a RemoteException.
      if(msg.indexOf("ValidatorException") == -1){ throw new RemoteException(msg); }
      if(!doAutoAccept(wsdlURL,serviceName,securityEnabled)){ throw new RemoteException(msg); }
      // The retry goes back through getStubInstance, which binds again because nothing was cached.
      // If it fails once more, addCertificates finds the same certificate already stored and
      // returns false, so the loop stops with a RemoteException.
      tfinstance = getStubInstance(serviceName,securityEnabled);
    }
    catch(Exception vg){ throw new RemoteException(vg.getMessage()); }
   }
   return tfinstance;
 }
  
  private boolean doAutoAccept(URL wsdlURL,String serviceName,boolean securityEnabled) throws RemoteException {
      // Returns false, and changes nothing, for plain HTTP or when autoAccept_ is off.
      if(!wsdlURL.getProtocol().equalsIgnoreCase("https")){ 
          return false;  
      }  
      else{
        if(autoAccept_){
            try{
              // This first read uses the current default socket factory; any failure is only
              // printed.
              BufferedReader reader = new BufferedReader(new InputStreamReader(wsdlURL.openStream()));
              reader.close();
            }catch(Exception h){
              System.out.println(wsdlURL + ": " + h.getLocalizedMessage());
            }
        
            try{   
              // A private context on the permissive trust manager lets the handshake finish, so
              // the server chain can be read even when the keystore does not trust it.
              SSLContext sc = SSLContext.getInstance("SSL"); 
              sc.init(null, tmanager, new SecureRandom());
              HttpsURLConnection https = (HttpsURLConnection)wsdlURL.openConnection();
              https.setSSLSocketFactory(sc.getSocketFactory());
              try{ 
                https.connect(); 
              }catch(Exception g){ g.printStackTrace(); }
            
              try{
                // If connect failed above, this throws; the catch then returns false.
                X509Certificate[] cert = (X509Certificate[])https.getServerCertificates();
                https.disconnect();
                // The host name serves as the keystore alias.
                boolean added = addCertificates(cert,wsdlURL.getHost(),keystorepass_);
                if(!added){ return false; }
              }catch(Exception certex){ certex.printStackTrace(); return false; }
             
              // Reinstalled so later connections use the factory built from the keystore now on
              // disk.
              HttpsURLConnection.setDefaultSSLSocketFactory(new SocketFactory(wsdlURL.getHost(),wsdlURL.getPort(),keystorefile_,keystorepass_).createSocketFactory());
              return true;
            }catch(Exception e){ throw new RemoteException(e.getMessage()); }
        }
        else{ return false; }
      }
  }
    
   public Object getStubInstance (String serviceName,boolean securityEnabled) throws RemoteException {
    if(JAVA_VERSION == 0){
       // Detection is by substring: a version string containing "1.5" gives 5 and one containing
       // "1.4" leaves 0. Anything else, such as "11.0.2", gives 6.
       String version = System.getProperty("java.version");
       if(version.indexOf("1.5") >= 0){ JAVA_VERSION = 5;  }
       else if(version.indexOf("1.4") >= 0){ }
       else{ JAVA_VERSION = 6;  }
    }
    // The cache key is the service name alone, so a later call with a different securityEnabled
    // returns the stub bound the first time.
    if(stubs_.get(serviceName) == null){
      switch(JAVA_VERSION){
        // A Java 5 runtime is refused on every call, and nothing is cached.
        case 5: throw new RemoteException("@JAVA.UNSUPPORTED.VERSION=Use the Java 5 version of the class.");
        default:{ stubs_.put(serviceName,wsBind(serviceName,securityEnabled)); }
      }
    }
    return stubs_.get(serviceName);
   }
   
     
   
  /**
   * Returns false without writing when the alias already holds a certificate equal to the first
   * one in the chain. Otherwise each certificate goes under the first free alias: with "h" taken,
   * a two-certificate chain lands in "h_1" and "h_2". An empty array still rewrites the file and
   * returns true.
   */
  private boolean addCertificates(X509Certificate[] cert,String alias,String password) throws Exception{  
      FileInputStream keyStoreIStream = new FileInputStream(keystorefile_);
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      char[] keyStorePassword = new String(password).toCharArray();
      try{
        keyStore.load(keyStoreIStream, keyStorePassword);
      }finally{
        keyStoreIStream.close();
      }
      String newAlias = alias;
      if(keyStore.containsAlias(alias)){
        Certificate certs1 = keyStore.getCertificate(alias);
        if(cert.length > 0 && cert[0].equals(certs1)) return false;
      }
      
      for(int i = 0;i < cert.length;i++){
         int j = 1;
         newAlias = alias;
         while(keyStore.containsAlias(newAlias)){ newAlias = alias + "_" + j++; }
         keyStore.setCertificateEntry(newAlias,cert[i]);
      }    
      
      FileOutputStream keyStoreOStream = new FileOutputStream(keystorefile_);
      try{
        keyStore.store(keyStoreOStream, keyStorePassword);
      }finally{
        keyStoreOStream.close();
      }
     
      return true;
      
   }
   
    
    /**
     * Registers a default hostname verifier that accepts every host name.
     */
    private static void registerHostnameVerifier() 
    {
      HostnameVerifier myHv = new HostnameVerifier(){
         public boolean verify(String hostName, SSLSession session) 
         {   
            return true;
         }
      };
        
	  // The default applies to every HttpsURLConnection created afterwards in the JVM, not only to
	  // this binding's.
	  HttpsURLConnection.setDefaultHostnameVerifier(myHv);
    }

   private void copyKeystoreFile(File fle) throws Exception{
       // The resource is resolved relative to the Cryptography class.
       InputStream in = Cryptography.class.getResource(SecurityVendor.getDefaultClientKeystoreName()).openStream();
       // Switched to the vendor default so later keystore loads use the password of the copied
       // file.
       keystorepass_ = SecurityVendor.getDefaultKeystorePassword();
       byte[] buffer = new byte[2000];
       int count;
       FileOutputStream out = null;
       try{
         out = new FileOutputStream(fle);
         while((count = in.read(buffer)) != -1) out.write(buffer,0,count);
       }finally{
         in.close();
         if(out != null) out.close();
       }
    }

  public void setEncoding(int encoding) throws ProxyException {
    switch (encoding)
    {
      case WSDL_DOCUMENT_LITERAL:
      case WSDL_RPC_LITERAL:
      case WSDL_RPC_ENCODED:
        encoding_ = encoding;
        break;
      default:
        // An unknown code leaves encoding_ unchanged.
        throw new ProxyException("@PROXY.UNSUPPORTED");
    }
  }

  public int getEncoding()
  {
    return encoding_;
  }
  
}
