/*
 * Per-connection handler prototype. A server keeps one instance and calls newInstance to get a
 * fresh object of the same concrete class, bound to that server, a name and a socket. The fresh
 * object is then run as a Runnable.
 */
package mirerix.net;

import java.net.Socket;

public abstract class NetworkCallback implements Runnable
{
	private NetworkServer server_=null;
	private Socket socket_=null;
	private String name_=null;

	protected NetworkCallback()
	{
		
	}
	
	public final String getName()
	{
		return this.name_;
	}
	
	public final Socket getSocket()
	{
		return this.socket_;
	}
	
	public boolean isThreaded()
	{
		return false;
	}

	public final NetworkServer getServer()
	{
		return this.server_;
	}
	/**
	 * Uses reflection on the concrete class's no-argument constructor, so each subclass needs an
	 * accessible one. If instantiation fails, it prints the trace and returns null.
	 */
	public final NetworkCallback newInstance(NetworkServer server, String name, Socket socket)
	{
		try
		{
			NetworkCallback obj = (NetworkCallback)this.getClass().newInstance();
			obj.server_ = server;
			obj.name_=name;
			obj.socket_=socket;
			return obj;
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
