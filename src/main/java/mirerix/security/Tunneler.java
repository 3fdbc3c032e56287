package mirerix.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.Socket;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import mirerix.Debug;
import mirerix.file.FileSystem;
import mirerix.net.SocketFactory;
import mirerix.proxy.ProxyBinding;
import mirerix.proxy.ksoap.IMirerixProxy;
import mirerix.security.soap.SoapSocket;
import mirerix.util.Console;
import mirerix.util.Date;
import mirerix.util.Util;

/**
 * Tunnel supports port forwarding (daemon), peer mode and SOAP tunneling. <br>
 * The tunnel is configured from a properties file given as the first
 * argument: <br>
 * <i>java -jar &lt;mirerix-client-jar&gt; tunnel.properties</i><br>
 * A running tunnel is stopped by setting the <i>command</i> property of that
 * file to <i>@stop</i>.
 */
public class Tunneler implements Runnable {

  /** Default keystore file used for SSL-type tunneling */
  public static final String DEFAULT_KEYSTORE = "client.keystore";

  /** Default password to keystore */
  public static final String DEFAULT_PASSWORD = "mirerix";

  /** Default tunnel packet pool timeout in seconds */
  private static final int DEFAULT_TIMEOUT = 120;

  /** Default properties file for tunneling */
  public static final String DEFAULT_TUNNEL_PROPERTIES = "tunnel.properties";

  /** Debug filename for tunneling log */
  public static final String DFAULT_LOG_FILE = "tunnel.log";

  /** Polling interval for SOAP tunnel */
  private static final int POOL_INTERVAL = 1000;

  /** Property key name for tunneling mode */
  public static final String PROPERTY_MODE = "mode";

  /** Property key name for autotrusting a certificate */
  public static final String PROPERTY_AUTOTRUST = "autotrust";

  /** Property key name for server host to forward data from */
  public static final String PROPERTY_SOURCE_HOST = "source.host";

  /** Property key name for server port to forward data from */
  public static final String PROPERTY_SOURCE_PORT = "source.port";

  /** Property key name for server security to forward data from (True/False) */
  public static final String PROPERTY_SOURCE_SECURITY = "source.security";

  /** Property key name for target host name or IP address */
  public static final String PROPERTY_TARGET_HOST = "target.host";

  /** Property key name for target port number */
  public static final String PROPERTY_TARGET_PORT = "target.port";

  /** Property key name for target security (True/False) */
  public static final String PROPERTY_TARGET_SECURITY = "target.security";

  /** Property key name for keystore file to use for tunneling */
  public static final String PROPERTY_KEYSTORE_FILE = "keystore.file";

  /** Property key name for keystore password */
  public static final String PROPERTY_KEYSTORE_PASSWORD = "keystore.password";

  /** Property key name for proxy host */
  public static final String PROPERTY_PROXY_HOST = "proxy.host";

  /** Property key name for proxy port */
  public static final String PROPERTY_PROXY_PORT = "proxy.port";

  /** Property key name for proxy user */
  public static final String PROPERTY_PROXY_USER = "proxy.user";

  /** Property key name for proxy password */
  public static final String PROPERTY_PROXY_PASS = "proxy.pass";

  /** Property key name for SOAP service HTTP container/endpoint */
  public static final String PROPERTY_SOAP_URL = "soap.url";

  /**
   * Property key name for SOAP connect string (including user name, password,
   * etc)
   */
  public static final String PROPERTY_SOAP_CONNECTION = "soap.connect";

  /** Property key name for SOAP timeout if idle */
  public static final String PROPERTY_SOAP_TIMEOUT = "soap.timeout";

  /** Property name for alias */
  public static final String PROPERTY_ALIAS = "alias";

  /** Tunnel type for dedicated daemon forwarding */
  public static final String TUNNEL_TYPE_DEDICATED_DAEMON = "daemon";

  /** Tunnel type for SOAP based forwarding */
  public static final String TUNNEL_TYPE_SOAP = "soap";

  /** Tunnel type for HTTP based forwarding */
  public static final String TUNNEL_TYPE_HTTP = "http";

  /** Tunnel type for peer based forwarding */
  public static final String TUNNEL_TYPE_MIRERIX = "peer";

  /** Default SOAP timeout */
  public static final int SOAP_TUNNEL_DEFAULT_TIMEOUT = 60;

  /** SOAP server name */
  public static final String SOAP_TUNNEL_SERVER_NAME = "@soap";

  /** Debug log file for tunnel */
  public static final String TUNNEL_DEBUG_FILE = DFAULT_LOG_FILE;

  /** Version number for the Mirerix client Tunneler code base */
  public static final String VERSION = "$Revision: 1.1 $";

  /** Name of properties file */
  private static String[] propertiesFile_ = { DEFAULT_TUNNEL_PROPERTIES };

  /** Used by repeat tunneling */
  private Properties properties_ = null;

  /** Used by repeat tunneling */
  private String keystore_ = SecurityVendor.getDefaultClientKeystoreName();

  /** Used by repeat tunneling */
  private String password_ = DEFAULT_PASSWORD;

  /** Used by repeat tunneling */
  private PortForward forward_ = null;

  /** autotrust mode */
  private boolean autotrust_ = false;

  /** Thread handle for peer mode */
  private Destroyable peerThread_ = null;

  /** Thread handle for SOAP mode */
  private Destroyable soapThread_ = null;

  /** A mode's thread with its own cleanup, which stop() runs (the platform's Thread has no destroy()) */
  private abstract static class Destroyable extends Thread {
    public abstract void destroy();
  }

  /** Stop tunneling */
  private volatile boolean stop_ = false;

  /** Creates a timer instance */
  private Timer timer = new Timer();

  /** Flag for developer debugging */
  private boolean debug_ = false;

  /** To keep a handle to ourselves */
  private final Tunneler THIS = this;

  /** To keep last mode */
  private String lastMode_ = null;

  private OutputStream output_ = System.out;

  /** Flag for saying whether tunneling is running or not */
  private boolean running_ = false;

  /** tunnel protoclol */
  private final TunnelProtocol PROTOCOL = new TunnelProtocol(this);

  /** POOL interval when waiting for new connections */
  private int poolInterval_ = POOL_INTERVAL;

  /**
   * Default Constructor.
   */
  public Tunneler() {
    Debug.debugFile(TUNNEL_DEBUG_FILE);
  }

  /**
   * Loads the properties file and updates the member variables.
   */
  private synchronized boolean load() {
    boolean loaded = false;
    File file = new File(propertiesFile_[0]);
    if (file.exists()) {
      try {
        properties_ = new Properties();
        FileInputStream is = new FileInputStream(file);
        properties_.load(is);
        is.close();
        String logmode = properties_.getProperty("log");
        if (logmode != null && logmode.equalsIgnoreCase("true")) {
          PrintStream fos = new PrintStream(DFAULT_LOG_FILE);
          System.setOut(fos);
        }
        loaded = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return loaded;
  }

  /**
   * Starts the tunnel in the configured mode.
   */
  public void tunnel() throws Exception {
    ticker.println(false, "Mirerix Tunneler - " + VERSION.substring(1, VERSION.length() - 2));
    ticker.println(false, "Written By Alex Sample");
    ticker.println(false, "(C) 2007-2010, Sample Works Ltd.");
    ticker.println(false, "");
    running_ = true;
    stop_ = false;
    //
    // start tunnel command protocol
    //
    PROTOCOL.start();
    ticker.println(false, "Started protocol listener @TUNNEL_COMMANDER_SERVER at port 65500");
    //
    // set the default keystore if it doesn't exists
    //
    if (!FileSystem.fileExists(keystore_))
      Security.copyClientKeystore(keystore_); // copying mirerix client keystore
    //
    // read properties and perform tunneling
    //
    String mode = properties_.getProperty(PROPERTY_MODE);
    ticker.println(true, "Mode = " + mode);
    if (mode == null) {
      ticker.println(true, "Properties: " + properties_);
      mode = properties_.getProperty(PROPERTY_MODE);
      if (mode == null) {
        mode = lastMode_;
      }
    }
    timer = new Timer();
    timer.scheduleAtFixedRate(ticker, 0, POOL_INTERVAL);
    timer.schedule(task, POOL_INTERVAL, POOL_INTERVAL);
    if (mode != null) lastMode_ = mode; else mode = "";
    if (mode.equalsIgnoreCase(TUNNEL_TYPE_MIRERIX)) {
      tunnelPeer();
    } else if (mode.equalsIgnoreCase(TUNNEL_TYPE_DEDICATED_DAEMON)) {
      tunnelForwarding();
    } else if (mode.equalsIgnoreCase(TUNNEL_TYPE_SOAP)) {
      tunnelSoap();
    } else if (mode.equalsIgnoreCase("vpn")) {
      // vpn mode is recognized but starts no tunnel
    } else {
      ticker.println(false, "Unrecognized mode. Tunnel was not started.");
    }
    close();
    running_ = false;
  }

  /**
   * Tunnel Mirerix to Mirerix style.
   * 
   * @throws Exception
   */
  private void tunnelPeer() throws Exception {
    if (properties_ == null) throw new Exception("[TUNNEL.EXCEPTION] tunnel.properties was not found or was not properly setup.");
    String sourceHost = properties_.getProperty(PROPERTY_SOURCE_HOST);
    int sourcePort = Integer.parseInt(properties_.getProperty(PROPERTY_SOURCE_PORT));
    String temp = properties_.getProperty(PROPERTY_SOURCE_SECURITY);
    keystore_ = properties_.getProperty(PROPERTY_KEYSTORE_FILE);
    password_ = properties_.getProperty(PROPERTY_KEYSTORE_PASSWORD);
    if (keystore_ == null) {
      keystore_ = DEFAULT_KEYSTORE;
      // check if default keystore file exists, if not, copy it from resource to file system
      if (!FileSystem.fileExists(keystore_)) Security.copyClientKeystore(keystore_);
    } else {
      if (!FileSystem.fileExists(keystore_)) throw new Exception("Keystore file not found: " + keystore_);
    }
    if (password_ == null) password_ = DEFAULT_PASSWORD;
    boolean sourceSecurity = false;
    if (temp != null && temp.trim().equalsIgnoreCase("true")) {
      sourceSecurity = true;
    }
    //
    // get alias
    //
    String alias = properties_.getProperty(PROPERTY_ALIAS);
    if (alias == null) {
      throw new Exception("No valid alias found. Alias must not be null and must start with @. Alias was '" + alias + "'.");
    }
    //
    // setup tunnel and start it
    //
    setProperty("running", "true");
    peerThread_ = peerThread(sourceHost, sourcePort, sourceSecurity, alias);
    peerThread_.start();
    peerThread_.join();
  }

  /**
   * Tunnel Mirerix-to-Target style.
   * 
   * @throws Exception
   */
  private void tunnelSoap() throws Exception {
    if (properties_ == null) throw new Exception("[TUNNEL.EXCEPTION] tunnel.properties was not found or was not properly setup.");
    String connectString = properties_.getProperty(PROPERTY_SOAP_CONNECTION);
    String serviceurl = properties_.getProperty(PROPERTY_SOAP_URL);
    String temp = properties_.getProperty(PROPERTY_SOAP_TIMEOUT);
    String alias = properties_.getProperty(PROPERTY_ALIAS);
    boolean autoTrust = properties_.getProperty(PROPERTY_AUTOTRUST, "false").equalsIgnoreCase("true");
    //
    // proxy settings
    //
    String proxyHost = properties_.getProperty("proxy.host");
    String proxyPort = properties_.getProperty("proxy.port");
    String proxyUser = properties_.getProperty("proxy.user");
    String proxyPass = properties_.getProperty("proxy.pass");

    if (proxyHost != null && proxyHost.trim().length() > 0 && proxyPort != null) {
      proxyPort = proxyPort.trim();
      // validates the port number
      Integer.parseInt(proxyPort);
      //
      // setup HTTP/HTTPS proxy host and port
      //
      ticker.println(true, "Setting PROXY host (http/https) = " + proxyHost);
      System.setProperty("https.proxyHost", proxyHost);
      System.setProperty("http.proxyHost", proxyHost);
      ticker.println(true, "Setting PROXY port (http/https) = " + proxyPort);
      System.setProperty("http.proxyPort", proxyPort);
      System.setProperty("https.proxyPort", proxyPort);
      //
      // authentication
      //
      if (proxyUser != null && proxyUser.trim().length() > 0) {
        boolean authenticated;

        System.setProperty("proxyUser", proxyUser);
        if (proxyPass != null) System.setProperty("proxyPassword", proxyPass);
        //
        // install proxy authenticator to handle authentication
        //
        ProxyAuthenticator authenticator = new ProxyAuthenticator(proxyUser, proxyPass);
        Authenticator.setDefault(authenticator);

        authenticated = true;
        if (authenticated) ticker.println(true, "Authenticated by user " + proxyUser);
      }
    }

    ticker.println(true, "URL = " + serviceurl);
    //
    // get alias
    //
    if (!alias.startsWith("$")) alias = "$" + alias;
    //
    // setup tunnel and start it
    //
    int timeout = 0;
    if (temp == null || temp.trim().length() == 0) {
      int def_timeout = 0; // 0 = no timeout
      timeout = def_timeout;
    } else {
      timeout = Integer.parseInt(temp);
    }
    setProperty("running", "true");
    soapThread_ = soapThread(serviceurl, connectString, SOAP_TUNNEL_SERVER_NAME, alias, timeout, autoTrust);
    soapThread_.start();
    soapThread_.join();
  }

  /**
   * Stop tunneling. This stops the tunnel.
   */
  public void stop() {
    stop_ = true;

    timer.cancel();
    if (forward_ != null) forward_.stop();
    if (peerThread_ != null) peerThread_.destroy();
    if (soapThread_ != null) soapThread_.destroy();
    PROTOCOL.stop();
    running_ = false;
  }

  /**
   * Returns true if the tunnel is running and false otherwise.
   * 
   * @return true if the tunneler is currently running tunneling.
   */
  public boolean isRunning() {
    return running_;
  }

  /**
   * Tunnels connections over SOAP.
   */
  private Destroyable soapThread(final String wsurl, final String connectString, final String serverName,
      final String alias, final int timeout, final boolean trust) {
    return new Destroyable() {

      //
      // data members
      //
      private InputStream is;
      private OutputStream os;
      private Socket target;

      //
      // stores all attached/pending connections
      //
      public final Hashtable threads_ = new Hashtable();
      private Thread T = null;
      private String alias_;

      { // instance initializer
        alias_ = alias;
      }

      /**
       * Reset now
       */
      public void destroy() {
        if (forward_ != null) forward_.stop();
        if (T != null) {
          T.stop();
          T = null;
        }
        if (os != null) {
          try {
            os.close();
          } catch (IOException e) {
          }
        }
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
          }
        }
        if (target != null) {
          try {
            target.close();
          } catch (IOException e) {
          }
        }
        SoapSocket.stop();
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        interrupt();
      }

      /**
       * Remove threads that have expired and any connections.
       */
      private void refresh() {
        Vector removelist = new Vector();

        //
        // see if they are expired through timeout
        //
        for (Enumeration e = threads_.keys(); e.hasMoreElements();) {
          String key = (String) e.nextElement();
          Entry entry = (Entry) threads_.get(key);
          if (!entry.thread_.isAlive()) {
            removelist.add(key);
          } else if (entry.source_.isIdle(60)) {
            removelist.add(key);
            try {
              entry.source_.close();
            } catch (IOException e1) {
            }
            try {
              entry.target_.close();
            } catch (IOException e1) {
            }
          } else {
            Socket socket = entry.source_;
            if (socket.isClosed()) {
              removelist.add(key);
            } else if (!socket.isConnected() || socket.isInputShutdown()
                || socket.isOutputShutdown() || !socket.isBound()) {
              removelist.add(key);
            }
            socket = entry.target_;
            if (socket.isClosed()) {
              removelist.add(key);
            } else if (!socket.isConnected() || socket.isInputShutdown()
                || socket.isOutputShutdown() || !socket.isBound()) {
              removelist.add(key);
            }
          }
        }

        //
        // remove from threads hashtable
        //
        for (int i = 0; i < removelist.size(); i++) {
          Entry entry = (Entry) threads_.get(removelist.get(i));
          threads_.remove(removelist.get(i));
          try {
            entry.source_.close();
          } catch (IOException e1) {
          }
          try {
            entry.target_.close();
          } catch (IOException e1) {
          }
          entry.thread_.interrupt();
        }
      }

      public void run() {
        //
        // initialize
        //
        SoapSocket.init();
        //
        // Run and wait for connections from relay host
        //
        while (!stop_) {
          SoapSocket sourceSocket = null;
          try {
            ticker.println(true, "Alias: " + alias_);
            ticker.println(true, "Waiting for connection...");
            while (!stop_) {
              //
              // pool for commands
              //
              while (!stop_) {
                SoapSocket source = new SoapSocket(wsurl);
                source.connect(connectString, serverName, alias_, timeout, trust);
                sourceSocket = source;
                //
                // pool connection for command
                //
                String req = SoapSocket.pool(source, 0, poolInterval_);
                //
                // clean illegal refs
                //
                refresh();

                if (req == null) {
                  //
                  // cut the connection, reconnect and make another attempt
                  //
                  Thread.sleep(1000);
                  continue;
                }
                //
                // got command from source
                //
                URI uri;
                uri = new URI(new String(req));
                ticker.println(true, "[COMMAND] " + uri);

                //
                // start forwarding
                //
                target = new Socket(uri.getHost(), uri.getPort());
                target.setSoTimeout(60);
                target.setKeepAlive(false);
                //
                // set channel alias
                //
                String channel = source.getChannelAlias();
                ticker.println(true, "Channel = " + channel);
                ticker.println(true, "Connection established.");
                Thread thread = new Thread() {

                  public void run() {
                    SoapSocket.forward(source, target, 0);
                    ticker.println(true, "Tunneling Ended for " + uri);
                  }
                };
                thread.start();
                threads_.put(uri + "", new Entry(thread, source, target));
              }
            }
          } catch (InterruptedException ei) {
            if (sourceSocket != null)
              try {
                sourceSocket.close();
              } catch (IOException e) {
              }
            ticker.println(true, "Thread was interrupted! " + ei.getLocalizedMessage());
            if (stop_) return;
          } catch (Exception e) {
            if (sourceSocket != null)
              try {
                sourceSocket.close();
              } catch (IOException e1) {
              }
            ticker.println(true, "Could not connect! " + e.getLocalizedMessage());
            if (stop_) return;
          }
          boolean repeat = true;
          ticker.println(true, "Server may be down or network failure.");
          ticker.println(true, "Wait until the server or network is up.");
          ticker.println(true, "E - Error, D - Down, U - Up");
          ticker.println(true, "Waiting for Connection...");
          ticker.println(true, "");
          while (!stop_ && repeat) {
            ticker.Action = 'D';
            try {
              ProxyBinding bind = new ProxyBinding(wsurl, trust);
              bind.setProxy(ProxyBinding.PROXY.KSOAP);
              IMirerixProxy proxy = (IMirerixProxy) bind.getStubInstance("Mirerix", false);
              proxy.getProductName();
              repeat = false;
              ticker.Action = 'U';
            } catch (Exception e) {
            }
            Util.pause(1);
          }
          ticker.println(true, "Server may be UP again.");
          ticker.println(true, "Attempting to reconnect...");
          ticker.Action = '.'; // Terminator
        }
      }

      final class Entry {

        public Thread thread_;
        public SoapSocket source_;
        public Socket target_;

        public Entry(Thread thread, SoapSocket source, Socket target) {
          this.thread_ = thread;
          this.source_ = source;
          this.target_ = target;
        }
      }
    };
  }

  /**
   * Forwards Mirerix(controller) ports using the Mirerix tunnel .runner concept.
   */
  private Destroyable peerThread(final String sourceHost, final int sourcePort, final boolean sourceSecurity,
      final String alias) {
    return new Destroyable() {

      //
      // data members
      //
      private InputStream is;
      private OutputStream os;
      private Socket source;
      private Socket target;
      private Thread T = null;

      /**
       * Reset now
       */
      public void destroy() {
        if (forward_ != null) forward_.stop();
        if (T != null) {
          T.stop();
          T = null;
        }
        if (os != null) {
          try {
            os.close();
          } catch (IOException e) {
          }
        }
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
          }
        }
        if (source != null) {
          try {
            source.close();
          } catch (IOException e) {
          }
        }
        if (target != null) {
          try {
            target.close();
          } catch (IOException e) {
          }
        }
      }

      public void run() {
        try {
          while (true) {
            ticker.println(true, "Alias: " + alias);
            ticker.println(true, "Connecting to " + sourceHost + ":" + sourcePort);
            ticker.println(true, "Press Ctrl+C to terminate the tunnel at any time.");
            source = SocketFactory.connect(sourceHost, sourcePort, sourceSecurity, keystore_, password_.toCharArray());
            os = source.getOutputStream();
            os.write(new String("@" + alias).getBytes());
            os.flush();
            Thread.sleep(1000);
            ticker.println(true, "Connection established.");
            ticker.println(true, "Waiting for command...");
            //
            // wait for port commands and start tunneling
            //
            is = source.getInputStream();
            byte[] buffer = new byte[128];
            int n = is.read(buffer);
            if (n != 0) {
              String command = new String(buffer, 0, n);
              URI uri;
              uri = new URI(command);
              ticker.println(true, "[COMMAND] " + uri);
              // start forwarding
              target = new Socket(uri.getHost(), uri.getPort());
              forward_ = new PortForward(source, target);
              T = new Thread(forward_);
              T.start();
              T.join();
              ticker.println(true, "Tunnel was interrupted, Reconnecting...");
            }
          }
        } catch (Exception e) {
          ticker.println(true, "Interrupted! " + e.getLocalizedMessage());
          return;
        }
      }
    };
  }

  /**
   * Close tunnel
   */
  private void close() {
    timer.cancel();
    try {
      setProperty("running", "false");
      setProperty("command", "");
    } catch (Exception e) {
      ticker.println(true, "Error! " + e.getLocalizedMessage());
    }
    ticker.println(true, "Tunnel closed.");
  }

  /**
   * Forwards the source port to the target port in daemon mode.
   */
  private void tunnelForwarding() throws Exception {
    if (properties_ == null) throw new Exception("[TUNNEL.EXCEPTION] tunnel.properties was not found or was not properly setup.");
    //
    // read the source port and security
    //
    String sourceHost = properties_.getProperty(PROPERTY_SOURCE_HOST);
    int sourcePort = Integer.parseInt(properties_.getProperty(PROPERTY_SOURCE_PORT));
    boolean sourceSecurity;
    if (properties_.getProperty(PROPERTY_SOURCE_SECURITY).equalsIgnoreCase("true"))
      sourceSecurity = true;
    else
      sourceSecurity = false;
    //
    // forced daemon mode
    //
    boolean sourceAsDaemon = true;
    //
    // read the target port and security
    //
    String targetHost = properties_.getProperty(PROPERTY_TARGET_HOST);
    int targetPort = Integer.parseInt(properties_.getProperty(PROPERTY_TARGET_PORT));
    boolean targetSecurity = (properties_.getProperty(PROPERTY_TARGET_SECURITY).equalsIgnoreCase("true")) ? true : false;
    boolean targetAsDaemon = false;
    //
    // read keystore file, path and name
    //
    String keystore = properties_.getProperty(PROPERTY_KEYSTORE_FILE);
    String password = properties_.getProperty(PROPERTY_KEYSTORE_PASSWORD);
    //
    // set the alternative keystore if available
    //
    forward_ = new PortForward(sourceHost, sourcePort, sourceSecurity, targetHost, targetPort, targetSecurity);
    //
    // set SSL keystore instance
    //
    forward_.setKeystorePath(keystore, password.toCharArray());
    //
    // set dedicated server support
    //
    forward_.setPortType(sourceAsDaemon, targetAsDaemon);
    //
    // set autotrust
    //
    String autotrust = properties_.getProperty(PROPERTY_AUTOTRUST);
    if (autotrust != null && autotrust.equalsIgnoreCase("true")) {
      forward_.setAutoTrust(true);
    }
    //
    // display and start forwarding
    //
    ticker.println(true, "" + forward_);
    Thread forwardThread = new Thread(forward_);
    setProperty("running", "true");
    forwardThread.start();
    forwardThread.join();
    setProperty("running", "false");
    ticker.println(false, "Tunnel was interrupted. EXITTING!");
  }

  /**
   * Setup the tunneling in interative/server mode.
   */
  private void doInteractiveServer(Console console) throws Exception {
    ticker.println(false, "Usage: java -jar tunneler.jar [tunnel.properties]");
    ticker.println(false, "Entering interactive tunnel setup mode:");
    ticker.println(false, "We will now setup the tunnel for forwarding.");
    ticker.println(false, "You need to have the following to setup the tunnel:");
    if (!console.getConfirmation("Are you ready to setup the daemon (y/n)?: ", "y")) {
      ticker.println(false, "The choice was Y/y to setup tunnel to continue setup, but you have entered another key.");
      ticker.println(false, "Thank you for using the Tunneler.");
      System.exit(0);
    }
    String targetHost = "localhost";
    String sourceHost = "localhost";
    int sourcePort = 9008;
    //
    // general setup
    //
    sourceHost = console.getCommand(">> SOURCE host or IP address (Example localhost, 127.0.0.1, tunnel.example, etc): ", sourceHost);
    sourcePort = Integer.parseInt(console.getCommand(">> SOURCE (localhost) listening port number: (no default):",
        Integer.toString(sourcePort)));
    boolean sourceSecurity;
    if (console
        .getConfirmation(
            ">> Do you want this connection secure? A secure connection would need public key sharing [y/n]", "n")) {
      sourceSecurity = false;
    } else {
      sourceSecurity = true;
    }

    //
    // read the target port and security
    //
    targetHost = console.getCommand(">> TARGET server host or IP address (Example 127.0.0.1, tunnel.example, etc): ", targetHost);
    int targetPort = Integer.parseInt(console.getCommand(" 5. TARGET server port number to forward from: ", Integer
        .toString(10001)));
    boolean targetSecurity;
    if (console
        .getConfirmation(
            ">> Do you want this connection secure? A secure connection would need public key sharing [y/n]", "n")) {
      targetSecurity = false;
    } else {
      targetSecurity = true;
    }

    if (sourceSecurity || targetSecurity) {
      keystore_ = console.getValidFile(">> Please enter alternate path to the keystore : ", keystore_);
      password_ = console.getPassword(">> Enter keystore password : ", password_, true);
    }

    properties_ = new Properties();
    properties_.setProperty(PROPERTY_MODE, TUNNEL_TYPE_DEDICATED_DAEMON);
    properties_.setProperty(PROPERTY_SOURCE_HOST, sourceHost);
    properties_.setProperty(PROPERTY_SOURCE_PORT, Integer.toString(sourcePort));
    properties_.setProperty(PROPERTY_SOURCE_SECURITY, Boolean.toString(sourceSecurity));
    properties_.setProperty(PROPERTY_TARGET_HOST, targetHost);
    properties_.setProperty(PROPERTY_TARGET_PORT, Integer.toString(targetPort));
    properties_.setProperty(PROPERTY_TARGET_SECURITY, Boolean.toString(targetSecurity));
    properties_.setProperty(PROPERTY_KEYSTORE_FILE, keystore_);
    properties_.setProperty(PROPERTY_KEYSTORE_PASSWORD, password_);
    properties_.setProperty(PROPERTY_AUTOTRUST, "false");
    properties_.setProperty("running", "false");
    properties_.setProperty("command", "");
    properties_.store(new FileOutputStream(DEFAULT_TUNNEL_PROPERTIES), " TUNNEL SETUP FILE");
    //
    // set the default keystore (keystore_) if it doesn't exists
    //
    if (!FileSystem.fileExists(keystore_))
      Security.copyClientKeystore(keystore_);
    ticker.println(false, "Tunnel properties is stored in '" + DEFAULT_TUNNEL_PROPERTIES + "' file in this directory.");
    ticker.println(false, "From next time, just run the tunneler using,");
    printUsage();
    if (!console.getConfirmation(" Would you like to start the tunnel? [y/n] : ", "y")) {
      ticker.println(false, "Program exitted.");
      System.exit(0);
    }
  }

  /**
   * Entry point of the tunneler.
   */
  public static void main(String[] args) {
    Tunneler tunneler = new Tunneler();
    tunneler.runInteractive(args);
    System.exit(0);
  }

  /**
   * Run the tunneler in interactive mode.
   * 
   * @param args
   */
  public void runInteractive(String[] args) {
    try {
      if (args.length == 0 && properties_ == null) {
        ticker.println(false, "Usage: java -jar <mirerix-client-jar> [tunnel.properties]");
        System.exit(0);
      } else if (args.length > 0) {
        File file = new File(args[0]);
        if (file.exists() == false) throw new FileNotFoundException("File " + file + " not found.");
        try {
          propertiesFile_[0] = file.getAbsolutePath();
          load();
          ticker.println(false, "Loaded tunneling file '" + args[0] + "'");
        } catch (Exception e) {
          throw new RuntimeException("Could not load tunneling file '" + args[0] + "'");
        }
      }

      tunnel();
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println("Tunneling failed!");
    }
  }

  private void printUsage() {
    ticker.println(false, "Usage: java -jar <mirerix-core-jar-file> [" + DEFAULT_TUNNEL_PROPERTIES + "] [@stop]");
    ticker.println(false, "  <mirerix-core-jar-file> - name of the mirerix core jar file.");
    ticker.println(false, "  " + DEFAULT_TUNNEL_PROPERTIES + " - path to tunnel properties file.");
    ticker.println(false, "  @stop - stops a running tunnel.");
  }

  /**
   * Reloads the properties file and returns its command value.
   */
  private final String getCommand() {
    this.load();
    return properties_.getProperty("command");
  }

  /**
   * Set debug mode
   */
  public void setDebug(boolean debug) {
    debug_ = debug;
  }

  public void setOutputStream(OutputStream ostream) {
    output_ = ostream;
  }

  /**
   * Updated a property value.
   * 
   * @param property
   *          the name of the property to set.
   * @param value
   *          the value of the property.
   * @throws Exception
   *           property name and value must not be null.
   */
  private final synchronized void setProperty(String property, String value) throws Exception {
    properties_.setProperty(property, value);
    properties_.store(new FileOutputStream(propertiesFile_[0]), " TUNNEL SETUP FILE");
  }

  public final void setProperties(Properties properties) {
    this.properties_ = properties;
  }

  public final Properties getProperties() {
    return properties_;
  }

  // Runnable interface

  public void run() {
    try {
      tunnel();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String generateAlias() {
    return Util.generateKey(16, false);
  }

  /**
   * Sets the pool interval in seconds.
   */
  public void setPoolInterval(int sec) {
    poolInterval_ = sec * 1000;
  }

  // timed tunnel command status task

  class Ticker extends TimerTask {

    public static final int DEFAULT_PAUSE = 5;

    public char Action = '.';

    int ticks = 0;

    int pause = 0;

    boolean newline = false;

    private void out(String s) {
      try {
        output_.write(s.getBytes());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    public void run() {

      //
      // check if tunnel is running. if not, cancel this timer
      //
      if (!running_) {
        timer.cancel();
        return;
      }

      final String dash = "-", dotdotdot = ".", tilda = "~", underscore = "_";

      ticks++;
      if (newline) {
        if (pause++ > DEFAULT_PAUSE) {
          //
          // pause before continuing
          //
          newline = false;
          pause = 0;
          out("\n");
          out("[TUNNEL]");
        } else
          return;
      }
      if (ticks % 60 == 0) {
        //
        // this is the banner to mark the tunnel time period
        //
        if (ticks > 0) out(" " + Date.toString(ticks) + "\n");
        if (!newline) out("[TUNNEL] ");
      } else if (ticks % 10 == 0) {
        //
        // this is the marker to mark appropriate intervals in the tunnel
        // period
        //
        switch (Action) {
        case 'D':
          out(underscore);
          break;
        default:
          out("!");
          break;
        }
        ;
      } else {
        //
        // the low-level ticker for indicating tunnel is running
        //
        switch (Action) {
        case 'D':
          out(dash);
          break;
        case 'E':
          out(tilda);
          break;
        case '.':
          out(dotdotdot);
          break;
        default:
          out("" + Action);
          break;
        }
        ;
      }
    }

    public final void println(boolean prefix, String str) {
      if (!prefix)
        out(str + "\n");
      else {
        //
        // the following improves the dots & dashes easily readable
        //
        if (!newline) if (ticks % 60 != 0) out(" [INCOMING]\n");
        String s = "[" + new Date() + "] " + str;
        out(s + "\n");
        newline = true;
        pause = 0;
      }
    }
  }

  Ticker ticker = new Ticker();

  final boolean[] commanded = new boolean[1];

  TimerTask task = new TimerTask() {
    public void run() {
      commanded[0] = true;
      try {
        String command_ = getCommand();
        if (command_ == null || command_.trim().length() == 0) return;
        if (command_.trim().equalsIgnoreCase("@stop")) {
          THIS.stop();
          ticker.println(true, "Tunnel stopped.");
        }
        setProperty("command", "");
      } catch (Exception e) {
        ticker.println(true, e.getMessage());
      }
    }
  };
}
