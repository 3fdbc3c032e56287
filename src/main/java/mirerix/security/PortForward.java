/*
 * Relays traffic between a source and a target endpoint, each of which is a supplied socket, an
 * outbound connection or a listener accepting connections, plain or SSL through SecureSocket. run
 * drives doForward, which obtains both sockets through getSocket, logs the pair and hands it to a
 * BidirectionalForwarder. The listener ss_ is shared by getSocket, doForward and stop. stop clears
 * running_ and closes ss_ so that a blocked accept ends. When restrict is on, canTunnel screens
 * accepted peers.
 */
package mirerix.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import mirerix.MirerixException;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 * Secure port forwarding. Or, port tunneling client. <p>
 */
public class PortForward extends AbstractPortForward {
  /**
   * Default buffer size.
   */
  public static final int DEFAULT_BUFFER_SIZE = 4096;

  /**
   * Created lazily by the first listening getSocket call and reused after that. It is closed by
   * stop and by doForward's finally block.
   */
  private ServerSocket ss_ = null;
  /**
   * Set by setKeystorePath. When the path is null, getSocket builds a SecureSocket without a
   * keystore.
   */
  private char[] keystorePassword_ = null;
  private String keystorePath_ = null;
  /**
   * Set by restrict. When true, canTunnel admits only local peers.
   */
  private boolean restrict_ = false;
  private Cryptography crypto_ = null;

  public PortForward(String sourceHost, int sourcePort, boolean secureSource, String targetHost, int targetPort, boolean secureTarget)
      throws PortException {
    super(sourceHost, sourcePort, secureSource, targetHost, targetPort, secureTarget);
  }

  /**
   * User specifies source and target with sockets.
   * @param sourceSocket Socket
   * @param targetSocket Socket
   * @throws MirerixException
   */
  public PortForward(Socket sourceSocket, Socket targetSocket) throws MirerixException {
    super(sourceSocket, targetSocket);
  }

  public PortForward(URL source, URL target) throws PortException {
    super(source, target);
  }

  public PortForward(XMLParser Parser) throws XMLParserException, PortException {
    super(Parser);
  }

  /**
   * Logs one STARTED line that marks the daemon and secure sides. It then relays on a new thread
   * when threaded is true, or blocks the caller until the forwarder's run returns.
   */
  private void forward(Socket sourceSocket, Socket targetSocket, boolean threaded, int cycleSeconds) throws Exception {
    String msg = "[" + getClass().getName() + "] " + hashCode() + " STARTED: ";
    if (sourceAsDaemon_) msg += "(daemon) ";
    if (sourceSocket_ != null) msg += sourceSocket_;
    else msg += sourceHost_ + ":" + sourcePort_;

    if (isSourceSecure()) msg += "(secure)";
    msg += " -> ";
    if (targetAsDaemon_) msg += "(daemon) ";
    if (targetSocket_ != null) msg += targetSocket_;
    else msg += targetHost_ + ":" + targetPort_;

    if (isTargetSecure()) msg += "(secure)";
    System.out.println(msg);

    BidirectionalForwarder forwarder = new BidirectionalForwarder(sourceSocket, targetSocket, cycleSeconds);
    if (threaded) forwarder.start();
    else forwarder.run();
  }

  /**
   * Accepts a connection when daemon is true and connects out otherwise. Peers that canTunnel
   * rejects are closed, and the next one is awaited. The read timeout is timeout_ seconds; for
   * example, 30 becomes 30000 ms.
   */
  private Socket getSocket(String host, int port, boolean secure, boolean daemon) throws Exception {
    Socket socket;
    if (!secure) {
      if (daemon) {
        if (ss_ == null) {
          InetAddress bindAddr = InetAddress.getByName(host);
          // DEFAULT_BUFFER_SIZE is passed as the listen backlog here.
          ss_ = new ServerSocket(port, DEFAULT_BUFFER_SIZE, bindAddr);
          // accept throws once timeout_ seconds pass, which ends doForward through its catch
          // block.
          ss_.setSoTimeout(timeout_ * 1000);
        }
        socket = ss_.accept();
        while (!canTunnel(socket)) {
          socket.close();
          socket = ss_.accept();
        }
      }
      else {
        socket = new Socket(host, port);
      }
    }
    else {
      SecureSocket ssl;
      // autotrust_ is passed as SecureSocket's trust flag only when a keystore is configured.
      if (keystorePath_ == null) ssl = new SecureSocket();
      else ssl = new SecureSocket(keystorePath_, keystorePassword_, autotrust_);

      if (daemon) {
        if (ss_ == null) {
          ss_ = ssl.getServerSocket(host, port);
          ss_.setSoTimeout(timeout_ * 1000);
        }
        socket = ss_.accept();

        while (!canTunnel(socket)) {
          socket.close();
          socket = ss_.accept();
        }
      }
      else {
        socket = ssl.connect(host, port);
      }
    }
    socket.setSoTimeout(timeout_ * 1000);
    return socket;
  }

  /**
   * When either end listens, it keeps accepting pairs and forwards each on its own thread until
   * running_ clears or an exception escapes. Otherwise it forwards one pair on the current thread.
   */
  private void doForward() {
    try {
      running_ = true;
      Socket sourceSocket;
      Socket targetSocket;
      if (sourceAsDaemon_ || targetAsDaemon_) {
        do {
          Socket[] socket = getSourceTargetSockets();
          sourceSocket = socket[0];
          targetSocket = socket[1];
          forward(sourceSocket, targetSocket, true, timeout_);
        } while (running_);
      }
      else {
        if (sourceSocket_ != null) sourceSocket = sourceSocket_;
        else sourceSocket = getSocket(sourceHost_, sourcePort_, secureSource_, sourceAsDaemon_);
        if (targetSocket_ != null) targetSocket = targetSocket_;
        else targetSocket = getSocket(targetHost_, targetPort_, secureTarget_, targetAsDaemon_);
        forward(sourceSocket, targetSocket, false, timeout_);
      }
    }
    catch (Exception ex) {
      // After stop clears running_, the failure comes from closing ss_ under a blocked accept, so
      // it is not reported.
      if (running_) {
        ex.printStackTrace();
        System.err.println("Port forwarding thread failed.");
      }
      running_ = false;
    }
    finally {
      try {
        // Resetting ss_ lets a later run bind a fresh listener.
        if (ss_ != null) ss_.close();
        ss_ = null;
      }
      catch (Exception ex1) {}
    }
    System.out.println("[" + getClass() + "] (" + hashCode() + ") ENDED");
  }

  /**
   * The listening end comes first. If the source is not a daemon, the first socket comes from the
   * target endpoint's settings and the second from the source's, so an accept finishes before the
   * outbound connection opens.
   */
  private Socket[] getSourceTargetSockets() throws Exception {
    Socket sourceSocket;
    Socket targetSocket;
    if (sourceAsDaemon_) {
      if (sourceSocket_ != null) sourceSocket = sourceSocket_;
      else sourceSocket = getSocket(sourceHost_, sourcePort_, secureSource_, sourceAsDaemon_);
      if (targetSocket_ != null) targetSocket = targetSocket_;
      else targetSocket = getSocket(targetHost_, targetPort_, secureTarget_, targetAsDaemon_);
    }
    else {
      if (sourceSocket_ != null) sourceSocket = sourceSocket_;
      else sourceSocket = getSocket(targetHost_, targetPort_, secureTarget_, targetAsDaemon_);
      if (targetSocket_ != null) targetSocket = targetSocket_;
      else targetSocket = getSocket(sourceHost_, sourcePort_, secureSource_, sourceAsDaemon_);
    }
    System.out.println(sourceSocket + ":" + targetSocket);
    return new Socket[] {sourceSocket, targetSocket};
  }

  /**
   * super.stop runs after doForward, whether it ended normally or failed.
   */
  public void run() {
    super.run();
    doForward();
    super.stop();
  }

  public void setKeystorePath(String keystorePath, char[] keystorePassword) {
    keystorePath_ = keystorePath;
    keystorePassword_ = keystorePassword;
  }

  /**
   * Clearing running_ before closing ss_ makes doForward's loop end quietly.
   */
  public void stop() {
    if (running_) running_ = false;

    if (ss_ != null) {
      try {
        ss_.close();
      }
      catch (IOException ioe) {}
    }
    super.stop();
  }

  public void restrict(boolean local) {restrict_ = local;}
  public boolean canTunnel(Socket socket) {
    boolean allowed = true;
    if (restrict_) {
      SocketAddress remoteAddress = socket.getRemoteSocketAddress();
      InetSocketAddress address = (InetSocketAddress) remoteAddress;
      InetAddress ia2 = socket.getInetAddress();
      ia2 = address.getAddress();

      String hostname = ia2.getHostName();
      String hostaddress = ia2.getHostAddress();
      if (!hostname.equalsIgnoreCase("localhost")) {
        if (!hostaddress.equalsIgnoreCase("127.0.0.1")) {
          if (!hostaddress.endsWith("::1")) {
            try {
              String checkHost = Util.getIP2Host(ia2.getHostAddress());
              if (checkHost.equalsIgnoreCase(hostname) && isLocalAddress(ia2)) return allowed;
            }
            catch (UnknownHostException ex) {
              ex.printStackTrace();
            }
            try {
              String checkHostaddress = Util.getHost2IP(ia2.getHostName());
              if (checkHostaddress.equalsIgnoreCase(hostaddress) && isLocalAddress(ia2)) return allowed;
            }
            catch (UnknownHostException ex) {
              ex.printStackTrace();
            }
            System.out.println("@SECURITY.UNAUTHORIZED.ACCESS=Access from " + socket +
                               " has been forcefully closed.");
            return false;
          }
        }
      }
    }
    return allowed;
  }

  /**
   * A SocketException counts as not local.
   */
  private static boolean isLocalAddress(InetAddress address) {
    try {
      return NetworkInterface.getByInetAddress(address) != null;
    }
    catch (SocketException ex) {
      return false;
    }
  }
}
