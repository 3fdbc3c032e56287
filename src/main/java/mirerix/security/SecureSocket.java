package mirerix.security;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Helper class the use secure socket function of Java Virtual Machine (JVM). <p>
 */
public class SecureSocket {
  /**
   * X500 - Classic Sun certificates and SSL
   */
  public static final int ALGORITHM_SUNX509 = 0x00000001;
  /**
   * Ibm X500 certificates
   */
  public static final int ALGORITHM_IBMX509 = 0x00000002;

  private SSLContext context_;
  private char[] password_;
  private int backlog_ = 4 * 1024;
  private String keystorePath_ = null;
  private String host_ = null;
  private int port_ = 80;
  private String algorithm_ = SecurityVendor.getDefaultX500Algorithm();
  private boolean trustall_ = false;

  /**
   * Default constructor
   * @throws SecureSocketException Certificates and secure socket engine do not exist
   */
  public SecureSocket() throws SecureSocketException {
    super();
    if (isInstalled()) init(null);
    else throw new SecureSocketException("@SSL.NO.JSSE");
  }

  public SecureSocket(String keypath, char[] keypass, boolean trust) throws SecureSocketException {
    super();
    trustall_ = trust;
    keystorePath_ = keypath;
    if (isInstalled()) init(keypass);
    else throw new SecureSocketException("@SSL.NO.JSSE");
  }

  public SecureSocket(String keypath, char[] keypass) throws SecureSocketException {
    this(keypath, keypass, false);
  }

  /**
   * Certificates algorithms. Defaults to the security vendor's X500 algorithm.
   * @param algorithm X509 certificate type; other values are ignored.
   */
  public void setAlgorithm(int algorithm) {
    if (algorithm == ALGORITHM_SUNX509) algorithm_ = "SunX509";
    else if (algorithm == ALGORITHM_IBMX509) algorithm_ = "IbmX509";
  }

  /**
   * Make secure socket connection, daemon will not be connected through this way.
   * @param host IP address or host name
   * @param port Numeric port
   * @return Secure socket desired
   * @throws SecureSocketException
   */
  public Socket connect(String host, int port) throws SecureSocketException {
    SSLSocket ssls = null;
    try {
      host_ = host;
      port_ = port;
      SSLSocketFactory sf = context_.getSocketFactory();
      ssls = (SSLSocket) sf.createSocket(host, port);
    }
    catch (Exception ex) {
      if (!trustall_) throw new SecureSocketException("@SSL.CONNECT.FAIL=" + ex.getMessage());

      try {
        context_.init(null, new TrustManager[] {new TrustAll()}, null);
        SSLSocketFactory factory = context_.getSocketFactory();
        ssls = (SSLSocket) factory.createSocket(host, port);
      }
      catch (Exception ex1) {
        throw new SecureSocketException(ex1.getLocalizedMessage());
      }
    }
    return ssls;
  }

  /**
   * "TLS" is an alias for default JSSE security provider implementation.
   * @param keypass char[]
   * @throws SecureSocketException Initialization of the secure engine fails.
   */
  protected void init(char[] keypass) throws SecureSocketException {
    try {
      // Prepare passwords
      password_ = keypass;

      if (keystorePath_ == null) {
        context_ = SSLContext.getInstance("TLS");
        context_.init(null, null, null);
      }
      else {
        // Prepare keys and key managers
        KeyStore keystore_ = KeyStore.getInstance("JKS", SecurityVendor.getKeystoreProvider());
        FileInputStream fis = new FileInputStream(keystorePath_);
        try {
          keystore_.load(fis, keypass);
        }
        finally {
          fis.close();
        }
        KeyManagerFactory kmf;
        String defaultKeystoreAlgorithm = SecurityVendor.getDefaultKeystoreAlgorithm();
        if (defaultKeystoreAlgorithm != null) {
          kmf = KeyManagerFactory.getInstance(defaultKeystoreAlgorithm);
        }
        else kmf = KeyManagerFactory.getInstance(algorithm_);
        kmf.init(keystore_, keypass);
        KeyManager[] km = kmf.getKeyManagers();

        // Prepare certificate trust stores and security manager
        TrustManagerFactory tmf;
        if (defaultKeystoreAlgorithm != null) {
          tmf = TrustManagerFactory.getInstance(defaultKeystoreAlgorithm);
        }
        else tmf = TrustManagerFactory.getInstance(algorithm_);
        tmf.init(keystore_);
        TrustManager tm[] = tmf.getTrustManagers();

        // Get secure socket engine ready
        context_ = SSLContext.getInstance("TLS");
        if (trustall_) context_.init(km, new TrustManager[] {new TrustAll()}, null);
        else context_.init(km, tm, null);
      }
    }
    catch (Exception ex) {
      throw new SecureSocketException("@SSL.INIT.FAIL=" + ex.getMessage());
    }
  }

  private boolean isInstalled() {
    boolean installed = false;
    try {
      java.security.Security.addProvider((Provider) Class.forName(SecurityVendor.getProviderClassName()).newInstance());
      installed = true;
    }
    catch (Exception ex) {}
    return installed;
  }

  public String getHostname() {return host_;}
  public int getPort() {return port_;}

  public ServerSocket getServerSocket(String host, int port) {
    try {
      ServerSocketFactory ssf = context_.getServerSocketFactory();
      ServerSocket ss = ssf.createServerSocket(port, backlog_, InetAddress.getByName(host));
      host_ = host;
      port_ = port;
      return ss;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Add a certificate chain or single certificate into key store.
   * @param cert X509Certificate[]
   * @param alias String
   * @param password char[]
   * @return boolean
   */
  public boolean addCertificate(X509Certificate[] cert, String alias, char[] password) {
    try {
      // read in private key store
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      char[] keyStorePassword = new String(password).toCharArray();
      FileInputStream keyStoreIStream = new FileInputStream(keystorePath_);
      try {
        keyStore.load(keyStoreIStream, keyStorePassword);
      }
      finally {
        keyStoreIStream.close();
      }

      int numberOfEntry = keyStore.size();
      for (int i = 0; i < cert.length; i++) {
        boolean stored = false;
        if (numberOfEntry > 0) {
          Enumeration<String> aliases = keyStore.aliases();
          int k = 0;
          while (aliases.hasMoreElements()) {
            String entryAlias = aliases.nextElement();
            X509Certificate storedCertificate = (X509Certificate) keyStore.getCertificate(entryAlias);
            if (storedCertificate.equals(cert[i])) {
              stored = true;
              break;
            }
            k++;
          }
        }
        if (stored) continue;

        int j = 1;
        do {
          String newalias = alias + "-" + j;
          if (keyStore.containsAlias(newalias)) j++;
          else break;
        } while (true);

        keyStore.setCertificateEntry(alias + "-" + j, cert[i]);
      }

      // write into private key store
      String keystoreOut = keystorePath_;
      FileOutputStream keyStoreOStream = new FileOutputStream(keystoreOut);
      try {
        keyStore.store(keyStoreOStream, keyStorePassword);
      }
      finally {
        keyStoreOStream.close();
      }
      return true;
    }
    catch (Exception ex) {
      try {
        ex.printStackTrace();
      }
      catch (Exception ex1) {
        ex1 = ex;
      }
      return false;
    }
  }
}
