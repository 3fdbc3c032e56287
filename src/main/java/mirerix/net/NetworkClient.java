/*
 * Keeps one process-wide table of client sockets keyed "alias@serverName", each with an optional
 * tag, so instances for different servers share the same map. connect opens or registers a socket
 * under an alias, replacing any existing entry. It then runs refresh, which drops entries whose
 * sockets are closed, unbound or unconnected. The static count and aliases methods scan keys by
 * their "@serverName" suffix.
 */
package mirerix.net;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mirerix.util.Util;

public class NetworkClient
{
	// alias@server: (socket, Tag)
	public static Hashtable sockets_=new Hashtable();
	private String serverName_= null;
	private String hostname_= "localhost";
	private int port_= 80;
	
	/**
	 * The server name is required because it forms the key suffix; hostname and port are not
	 * checked.
	 */
	public NetworkClient(String serverName, String hostname, int port) throws NetworkException
	{
		if (serverName==null || serverName.trim().length()==0)
			throw new NetworkException("@NETWORK.NO.SERVER=Server name may not be blank or null.");
		this.serverName_ = serverName;
		this.hostname_=hostname;
		this.port_=port;
	}
	
	public String getServerName()
	{
		return this.serverName_;
	}
	
	/**
	 * Returns false when the alias has no entry for this server.
	 */
	public boolean setTag(String alias, Object tag)
	{
		SocketEntry entry=(SocketEntry)NetworkClient.sockets_.get(createKey(alias, this.getServerName()));
		if (entry==null)
			return false;
		entry.Tag_=tag;
		return true;
	}
	
	public Object getTag(String alias)
	{
		SocketEntry entry=(SocketEntry)NetworkClient.sockets_.get(createKey(alias, this.getServerName()));
		return entry==null ? null : entry.Tag_;
	}
	
	/**
	 * Any failure, such as an unknown host or a refused connection, is rethrown as a
	 * NetworkException carrying only the message.
	 */
	public Socket connect(String alias) throws NetworkException
	{
		try
		{
			if (this.hasAlias(alias))
				System.out.println("Alias '"+alias+"' exists. It will be replaced.");
			Socket socket = new Socket(this.hostname_,this.port_);
			NetworkClient.sockets_.put(createKey(alias, this.getServerName()), new SocketEntry(socket));
			this.refresh();
			return socket;
		}
		catch (Exception e)
		{
			throw new NetworkException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Only a bound, connected, open socket is accepted.
	 */
	public void connect(String alias, Socket socket) throws NetworkException
	{
		if (socket==null || socket.isBound()==false || socket.isConnected()==false || socket.isClosed())
			throw new NetworkException("@SOCKET.NO.CONNECTION=A socket with live connection must be provided.");
		if (this.hasAlias(alias))
			System.out.println("Alias '"+alias+"' exists. It will be replaced.");
		NetworkClient.sockets_.put(createKey(alias, this.getServerName()), new SocketEntry(socket));
		this.refresh();
	}
	
	public boolean hasAlias(String alias)
	{
		return NetworkClient.sockets_.containsKey(createKey(alias, this.getServerName()));
	}
	
	public Socket getSocket(String alias)
	{
		return NetworkClient.getSocket(alias,this.getServerName());
	}
	
	public static final Socket getSocket(String alias, String serverName)
	{
		SocketEntry entry=(SocketEntry)NetworkClient.sockets_.get(createKey(alias, serverName));
		return entry==null ? null : entry.Socket_;
	}
	
	/**
	 * The entry is removed only if close succeeds; on an IOException it stays in the table.
	 */
	public void close(String alias)
	{
		Socket socket=getSocket(alias);
		if (socket!=null)
		{
			try
			{
				socket.close();
				NetworkClient.sockets_.remove(createKey(alias, this.getServerName()));
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * Scans every server's entries, not just this client's.
	 */
	public void refresh()
	{
		for (Enumeration e=NetworkClient.sockets_.keys(); e.hasMoreElements(); )
		{
			String alias=(String)e.nextElement();
			SocketEntry entry=(SocketEntry)NetworkClient.sockets_.get(alias);
			Socket socket=entry.Socket_;
			if (socket.isClosed() || socket.isBound()==false || socket.isConnected()==false)
				NetworkClient.sockets_.remove(alias);
		}
	}
	
	private static final String createKey(String alias,String serverName)
	{
		return alias+"@"+serverName;
	}
	
	/**
	 * Counts keys ending in "@"+serverName. For example, "web@srv" counts for "srv".
	 */
	public static final int count(String serverName)
	{
		int n=0;
		for (Enumeration e=NetworkClient.sockets_.keys(); e.hasMoreElements(); )
		{
			String alias=(String)e.nextElement();
			if (alias.endsWith("@"+serverName))
				n++;
		}
		return n;
	}
	
	/**
	 * Returns the text before the first '@' of each matching key, for example "web" from
	 * "web@srv".
	 */
	public static final String[] aliases(String serverName)
	{
		Vector aliasList=new Vector();
		for (Enumeration e=NetworkClient.sockets_.keys(); e.hasMoreElements(); )
		{
			String alias=(String)e.nextElement();
			if (alias.endsWith("@"+serverName))
			{
				String[] split=alias.split("@");
				aliasList.add(split[0]);
			}
		}
		return (String[])aliasList.toArray(new String[0]);
	}
	
	public String getHostname()
	{
		return this.hostname_;
	}
	
	public int getPort()
	{
		return this.port_;
	}
	
	/**
	 * Tags that are byte arrays are shown as hex through Util.getHex. Other tags use string
	 * concatenation, so a null tag appears as "null".
	 */
	public String toString()
	{
		StringBuilder s=new StringBuilder("[NetworkClient: " +
			"Server=" + this.getServerName() + ", " +
			"Hostname=" + this.getHostname() + ", " +
			"Port=" + this.getPort() + " { "
		);
		String[] aliases=NetworkClient.aliases(this.getServerName());
		for (int i=0; i<aliases.length; i++)
		{
			s.append("   ["+aliases[i]+"]="+this.getSocket(aliases[i])+", " +
				"Tag=");
			Object tag=this.getTag(aliases[i]);
			if (tag instanceof byte[])
				s.append(Util.getHex((byte[])tag));
			else
				s.append(""+tag);
		}
		s.append("}\n");
		return s.toString();
	}
	private class SocketEntry
	{
		public Object Tag_;
		public Socket Socket_;
		public SocketEntry(Socket socket)
		{
			this.Socket_=socket;
		}
	}
}
