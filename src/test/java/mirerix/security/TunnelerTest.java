package mirerix.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mirerix.security.soap.SoapSocket;
import stubs.service.MirerixServiceStandIn;

/**
 * Tunneler modes between local sockets, each run from a properties file as main does, and the
 * command port on localhost:65500.
 */
public class TunnelerTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /** Tunneler copies its client keystore into the working directory. */
  private static final File KEYSTORE = new File(Tunneler.DEFAULT_KEYSTORE);
  private static boolean hadKeystore;

  @BeforeClass
  public static void noteKeystore() {
    hadKeystore = KEYSTORE.exists();
  }

  @AfterClass
  public static void dropKeystore() {
    if (!hadKeystore) KEYSTORE.delete();
  }

  /** Releases the command port even when a test fails. */
  @After
  public void stopCommandPort() {
    new TunnelProtocol().stop();
  }

  private File props(String... lines) throws Exception {
    File f = dir.newFile("tunnel.properties");
    Files.write(f.toPath(), String.join("\n", lines).getBytes());
    return f;
  }

  private static Thread start(File f) {
    Thread t = new Thread(() -> new Tunneler().runInteractive(new String[] { f.getPath() }));
    t.start();
    return t;
  }

  private static String read(Socket s, int n) throws Exception {
    s.setSoTimeout(10000);
    byte[] b = new byte[n];
    new DataInputStream(s.getInputStream()).readFully(b);
    return new String(b);
  }

  /** Bytes go from a to b and back. */
  private static void exchange(Socket a, Socket b) throws Exception {
    a.getOutputStream().write("ping".getBytes());
    assertEquals("ping", read(b, 4));
    b.getOutputStream().write("pong".getBytes());
    assertEquals("pong", read(a, 4));
  }

  private static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  @Test(timeout = 30000)
  public void daemonForwardsBothWaysAndStopsOnCommand() throws Exception {
    int source = freePort();
    try (ServerSocket target = new ServerSocket(0)) {
      Thread t = start(props("mode=daemon", "source.host=localhost", "source.port=" + source, "source.security=false",
          "target.host=localhost", "target.port=" + target.getLocalPort(), "target.security=false",
          "keystore.password=mirerix", "soap.url=http://localhost:1/services"));
      Socket client = null;
      while (client == null) {
        try {
          client = new Socket("localhost", source);
        } catch (ConnectException e) {
          Thread.sleep(100);
        }
      }
      try (Socket c = client; Socket in = target.accept()) {
        exchange(c, in);
      }
      TunnelClient commands = new TunnelClient();
      assertTrue(commands.isAlive());
      assertEquals("http://localhost:1/services", commands.getUrl());
      assertTrue(commands.stop());
      t.join(10000);
      assertFalse(t.isAlive());
    }
  }

  /** Also stops through the command property of its file, as the class javadoc says. */
  @Test(timeout = 30000)
  public void peerSendsAliasAndForwardsToTheHostItIsTold() throws Exception {
    try (ServerSocket controller = new ServerSocket(0); ServerSocket target = new ServerSocket(0)) {
      File f = props("mode=peer", "source.host=localhost", "source.port=" + controller.getLocalPort(), "alias=tun1");
      Thread t = start(f);
      try (Socket peer = controller.accept()) {
        assertEquals("@tun1", read(peer, 5));
        peer.getOutputStream().write(("tcp://localhost:" + target.getLocalPort()).getBytes());
        try (Socket in = target.accept()) {
          exchange(peer, in);
          Files.write(f.toPath(), "\ncommand=@stop\n".getBytes(), StandardOpenOption.APPEND);
          assertEquals(-1, peer.getInputStream().read());
        }
      }
      controller.close();
      t.join(10000);
      assertFalse(t.isAlive());
    }
  }

  @Test(timeout = 30000)
  public void soapModeSignsInAndPollsTheService() throws Exception {
    MirerixServiceStandIn service = MirerixServiceStandIn.start(0, "/app/services");
    try {
      Thread t = start(props("mode=soap", "soap.url=" + service.url(), "alias=tun1",
          "soap.connect=" + SoapSocket.getConnectString("user", "pass", "tun1")));
      while (service.lastRequest() == null || !service.lastRequest().contains("getRequest"))
        Thread.sleep(100);
      assertTrue(new TunnelClient().stop());
      t.join(10000);
      assertFalse(t.isAlive());
    } finally {
      service.stop();
    }
  }

  /** Forwarding between plain streams ends when the input ends. */
  @Test(timeout = 10000)
  public void soapForwardEndsAtEndOfStream() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    SoapSocket.forward(new ByteArrayInputStream("ping".getBytes()), out);
    assertEquals("ping", out.toString());
  }

  @Test(timeout = 10000)
  public void clientWaitsForAReplyThatTakesOverASecond() throws Exception {
    try (ServerSocket commander = new ServerSocket(TunnelProtocol.TUNNEL_COMMANDER_PORT)) {
      new Thread(() -> {
        try (Socket s = commander.accept()) {
          s.getInputStream().read(new byte[64]);
          Thread.sleep(1500);
          s.getOutputStream().write("$alive".getBytes());
        } catch (Exception e) {
        }
      }).start();
      assertTrue(new TunnelClient().isAlive());
    }
  }

  @Test(timeout = 30000)
  public void protocolAloneAnswersAndStops() throws Exception {
    TunnelProtocol.main(new String[0]);
    TunnelClient commands = new TunnelClient();
    assertEquals("$down", commands.sendCommand("@ping"));
    assertTrue(commands.stop());
    try (Socket s = new Socket("localhost", TunnelProtocol.TUNNEL_COMMANDER_PORT)) {
      fail("the command port is still open");
    } catch (ConnectException expected) {
    }
  }
}
