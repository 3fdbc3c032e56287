/*
 * Runs the local command server that TunnelClient talks to and answers each command by acting on
 * one Tunneler. The one-arg constructor stores that Tunneler in a static field, then start
 * launches a NetworkServer that takes this class as its callback, and each run call reads one
 * command from its socket and writes a reply. Because server and Tunneler live in static fields,
 * the Tunneler must be set before commands arrive, and creating another instance with a Tunneler
 * replaces it for every callback.
 */
package mirerix.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import mirerix.net.NetworkCallback;
import mirerix.net.NetworkException;
import mirerix.net.NetworkServer;
import mirerix.util.Util;

/**
 * Tunneler Client/Server协议.
 */
public class TunnelProtocol extends NetworkCallback
{
	// The IP host that the TunnelCommander exists on
	public static final String TUNNEL_COMMANDER_HOST = "localhost";

	// The IP port that the TunnelCommander exists on
	public static final int TUNNEL_COMMANDER_PORT = 65500;

	public static final String TUNNEL_COMMANDER_SERVER  = "@TUNNEL_COMMANDER_SERVER";

	// The interface to the TunnelCommander service

	// Echo command
	public static final String TUNNEL_COMMAND__ECHO = "@echo";

	// Shutdown command
	public static final String TUNNEL_COMMAND__STOP = "@stop";

	// Ping command
	public static final String TUNNEL_COMMAND__PING = "@ping";

	// Restart command
	public static final String TUNNEL_COMMAND__RESTART = "@restart";

	// Tunnel URL command
	public static final String TUNNEL_COMMAND__URL = "@url";

	/**
	 * Static so that callback instances made with the no-arg constructor reach the same server and
	 * Tunneler as the instance that called start.
	 */
	private static NetworkServer server_ = null;
	private static Tunneler tunneler_ = null;

	//
	// Class Methods
	//

	/**
	 * 构造: 用于服务器回调.
	 */
	public TunnelProtocol()
	{
	}

	/**
	 * 构造: 使用指定的 Tunneler.
	 *
	 * @param tunneler Tunneler 正在使用.
	 */
	public TunnelProtocol(Tunneler tunneler)
	{
		tunneler_ = tunneler;
	}

	/**
	 * 启动 Tunnel Commander.
	 *
	 * @exception NetworkException Tunnel服务器网络错误.
	 */
	public void start() throws NetworkException
	{
		server_ = new NetworkServer(TUNNEL_COMMANDER_HOST, TUNNEL_COMMANDER_PORT, false);
		server_.setName(TUNNEL_COMMANDER_SERVER);
		server_.setCallback(TunnelProtocol.class);
		server_.start();

		//
		// 等待服务器启动.
		//
		int timeout = 10;
		// Polls up to ten times with Util.pause(1) between checks, then throws if the server still
		// is not running.
		while(!server_.isRunning())
		{
			if(timeout == 0)
			{
				throw new NetworkException("@NETWORK.NO.SERVER= Server Name = "
					+ TUNNEL_COMMANDER_SERVER
					+ ", Port = " + TUNNEL_COMMANDER_PORT);
			}
			Util.pause(1);
			timeout--;
		}
	}

	/**
	 * 停止服务器.
	 */
	public void stop()
	{
		if(server_ != null)
		{
			server_.stop();
		}
	}

	/**
	 * 在 Socket 上执行服务.
	 */
	@Override
	public void run()
	{
		NetworkServer server = getServer();
		Socket socket = getSocket();
		String command = "";
		try
		{
			// On an internal connection nothing is read, so command stays empty, no branch below
			// matches and no reply is written.
			if(!server.isInternalConnect())
			{
				InputStream is = socket.getInputStream();
				byte buffer [] = new byte[1024];
				int n = 0;
				do
				{
					n = is.read(buffer);
					if(n < 0)
					{
						break;
					}
					// Decodes with the platform default charset, while TunnelClient encodes
					// commands as UTF-8.
					command += new String(buffer,0,n);
				}
				while(is.available() != 0);
				System.out.println("Command: " + command);
			}

			OutputStream os = socket.getOutputStream();
			// Commands match by substring in this order, so text such as "@echo @stop" is only
			// echoed and the Tunneler keeps running.
			if(command.indexOf(TUNNEL_COMMAND__ECHO) >= 0)
			{
				os.write(command.getBytes());
			}
			else
			if(command.indexOf(TUNNEL_COMMAND__STOP) >= 0)
			{
				// The reply is written before the Tunneler is stopped, so the client receives
				// "$ok".
				os.write("$ok".getBytes());
				tunneler_.stop();
			}
			else
			if(command.indexOf(TUNNEL_COMMAND__PING) >= 0)
			{
				if(tunneler_.isRunning())
				{
					os.write(("$alive Tunneler Version " + "$Revision: 1.1 $" + " ").getBytes());
				}
				else
				{
					os.write("$down".getBytes());
				}
			}
			else
			if(command.indexOf(TUNNEL_COMMAND__RESTART) >= 0)
			{
				// Restart replies and stops the Tunneler the same way as stop does.
				os.write("$ok".getBytes());
				tunneler_.stop();
			}
			else
			if(command.indexOf(TUNNEL_COMMAND__URL) >= 0)
			{
				// If "soap.url" is unset, the reply becomes "$ok null".
				String url = tunneler_.getProperties().getProperty("soap.url");
				os.write(("$ok " + url).getBytes());
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return;
		}
	}

	public static void main(String [] args)
	{
		try
		{
			TunnelProtocol protocol = new TunnelProtocol(new Tunneler());
			protocol.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
