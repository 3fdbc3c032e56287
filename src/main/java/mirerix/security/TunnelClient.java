/*
 * Sends text commands to the local tunnel command server over TCP and returns its reply. Each call
 * to sendCommand opens a new connection to localhost on TunnelProtocol.TUNNEL_COMMANDER_PORT,
 * writes the command as UTF-8, reads the reply and closes the socket. isAlive, stop, echo and
 * getUrl each wrap sendCommand, check or strip a fixed reply prefix, and turn network or I/O
 * failure into false or null.
 */
package mirerix.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import mirerix.net.NetworkException;
import mirerix.util.Util;

/**
 * The <code>TunnelClient</code> class 定义了SOAProxy设置的Secure Tunnel.
 */
public class TunnelClient
{
	/**
	 * 构造 Tunneler 客户端
	 */
	public TunnelClient()
	{
	}

	/**
	 * 发送命令到Tunnel Commander定义的Tunneler.
	 *
	 * @param commands 要发送到Tunnel服务的命令.
	 * @return Tunnel服务响应.
	 * @exception NetworkException TCP/IP 网络问题错误.
	 * @exception IOException 网络IO(Socket) 错误.
	 */
	public String sendCommand(String commands) throws NetworkException, IOException
	{
		// A new connection is opened per command; if nothing listens on the port this constructor
		// throws and the caller sees the IOException.
		Socket socket = new Socket("localhost", TunnelProtocol.TUNNEL_COMMANDER_PORT);
		try
		{

		//
		// 发送命令
		//
		OutputStream ostream = socket.getOutputStream();
		ostream.write(commands.getBytes("UTF-8"));
		ostream.flush();
		Util.pause(1);

		//等待回复, 然后读取所有可用字节
		InputStream istream = socket.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte buffer [] = new byte[1024];
		int n;
		// At least one blocking read runs, so the loop waits for the first bytes or end of stream;
		// it keeps reading only while further bytes are already buffered.
		do
		{
			n = istream.read(buffer);
			if(n < 0)
			{
				break;
			}
			reply.write(buffer, 0, n);
		}
		while(istream.available() != 0);

		// The finally block still closes the socket after this return value is built.
		return new String(reply.toByteArray(), "UTF-8");
		}
		finally
		{
			// 关闭连接
			socket.close();
		}
	}

	/**
	 * 判定Tunneler是否运行.
	 * @return true-Tunneler正在运行.
	 */
	public boolean isAlive()
	{
		try
		{
			String response = sendCommand("@ping");
			// A ping reply starts with "$alive" only while the server's Tunneler reports running;
			// "$down" or any other text gives false.
			if(response.startsWith("$alive"))
			{
				return true;
			}

		}
		catch(NetworkException e)
		{
		}
		catch(IOException e)
		{
		}
		return false;
	}

	/**
	 * 停止Tunneler.
	 * @return true - Tunneler停止.
	 */
	public boolean stop()
	{
		try
		{
			String response = sendCommand("@stop");
			if(response.startsWith("$ok"))
			{
				return true;
			}
		}
		catch(NetworkException e)
		{
		}
		catch(IOException e)
		{
		}
		return false;
	}

	/**
	 * 由 Tunneler 发送并反射的echo命令.
	 *
	 * @param echo The echo命令.
	 * @return The Tunneler反射的echo命令 或null.
	 */
	public String echo(String echo)
	{
		try
		{
			String response = sendCommand("@echo " + echo);
			// The server echoes the whole command back, so sending "hi" gets "@echo hi" and
			// stripping the six-character prefix returns "hi"; replies shorter than the prefix
			// give null.
			if(response.length() < "@echo ".length())
			{
				return null;
			}
			return response.substring("@echo ".length());
		}
		catch(NetworkException e)
		{
		}
		catch(IOException e)
		{
		}
		return null;
	}

	/**
	 * 返回SOAProxy使用的Tunnel URL.
	 *
	 * @return A Tunnel URL, 或 null,如果有问题.
	 */
	public String getUrl()
	{
		try
		{
			String response = sendCommand("@url");
			if(response.length() < "$ok ".length())
			{
				return null;
			}
			// The server replies "$ok " followed by the configured URL, so the first four
			// characters are dropped.
			return response.substring("$ok ".length());
		}
		catch(NetworkException e)
		{
		}
		catch(IOException e)
		{
		}
		return null;
	}

	/**
	 * 测试客户端在Tunnel启动时连接.
	 */
	public static void main(String [] args)
	{
		try
		{
			TunnelClient client = new TunnelClient();
			System.out.println("isAlive: " + client.isAlive());
			// Sends a stop command directly and prints the raw reply, which also shuts the
			// Tunneler down.
			String response = client.sendCommand("@stop");
			System.out.println("Response: " + response);
			System.out.println("PASS");
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
