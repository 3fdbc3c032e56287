package mirerix.net;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Connections as the accept loop registers them. */
public class NetworkServerTest
{
	@Test(timeout = 30000)
	public void clientsFromTwoHostsOnOnePortKeepTheirOwnEntries() throws Exception
	{
		int port;
		try (ServerSocket probe = new ServerSocket(0)) { port = probe.getLocalPort(); }
		NetworkServer server = new NetworkServer("localhost", port, false);
		server.start();
		try (Socket a = new Socket(); Socket b = new Socket())
		{
			a.bind(new InetSocketAddress("127.0.0.1", 0));
			b.bind(new InetSocketAddress("127.0.0.2", a.getLocalPort()));
			a.connect(new InetSocketAddress("127.0.0.1", port));
			b.connect(new InetSocketAddress("127.0.0.1", port));
			long end = System.currentTimeMillis() + 10000;
			while (server.aliases().length < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
			assertEquals(2, server.aliases().length);
		}
		finally
		{
			server.stop();
		}
	}
}
