/*
 * Acts as a Socket either by itself or by forwarding each overridden socket call to a wrapped
 * Socket given at construction, while recording when it last saw activity. The streams from
 * getInputStream and getOutputStream are inner wrappers that refresh the shared timestamp on
 * reads, writes, flushes and similar calls. connect, close, shutdownInput, shutdownOutput and
 * sendUrgentData refresh it too. isIdle compares whole seconds since that timestamp with an idle
 * limit, 300 seconds unless changed. An alias string and an arbitrary tag object are carried along
 * for callers and play no part in socket behaviour.
 */
package mirerix.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

public class NamedSocket extends Socket
{
	/**
	 * Default idle limit in seconds, used by isIdle() until setIdleTime replaces it.
	 */
	public static final int DEFAULT_IDLE_TIME 	= 300; // seconds = 5 minutes
	/**
	 * Idle limit in seconds that isIdle() passes to isIdle(int).
	 */
	private int idle_		= NamedSocket.DEFAULT_IDLE_TIME;
	private String alias_			= null;
	/**
	 * Milliseconds of the last recorded activity. It starts at construction time and is written
	 * both here and by the inner stream wrappers through NamedSocket.this.
	 */
	private long timestamp_			= System.currentTimeMillis();
	/**
	 * When non-null, every overridden method acts on this socket and the superclass socket is left
	 * unconnected. When null, this object is the socket itself.
	 */
	private Socket socket_			= null;
	private Object tag_	=null;
	
	/**
	 * Default class constructor creates a socket.
	 */
	public NamedSocket()
	{
		super();
	}
	
	/**
	 * Creates a socket connected to the given host and port.
	 */
	public NamedSocket(String host, int port) throws UnknownHostException, IOException
	{
		super(host,port);
	}
	
	/**
	 * super() creates an unconnected base socket that the overrides bypass, because socket_ is
	 * set. A null socket here makes the object behave as a plain unconnected socket.
	 */
	public NamedSocket(String alias, Socket socket, Object tag)
	{
		super();
		this.alias_	=alias;
		this.socket_=socket;
		this.tag_=tag;
	}
	
	/**
	 * Wraps an existing socket with no alias or tag; the timestamp starts now, not when the
	 * wrapped socket connected.
	 */
	public NamedSocket(Socket socket)
	{
		super();
		this.socket_=socket;
	}
	
	public void setAlias(String alias)
	{
		this.alias_	=alias;
	}
	
	public String getAlias()
	{
		return this.alias_;
	}
	
	public void setTag(Object ph)
	{
		this.tag_	=ph;
	}
	
	public Object getTag()
	{
		return this.tag_;
	}
	
	/**
	 * Each call builds a new wrapper around the underlying stream, so reads through any returned
	 * stream update this socket's timestamp.
	 */
	public InputStream getInputStream()throws IOException
	{
		return new SocketInputStream(
				this.socket_!=null ? this.socket_.getInputStream() : super.getInputStream());
	}
	
	public OutputStream getOutputStream()throws IOException
	{
		return new SocketOutputStream(
				this.socket_!=null ? this.socket_.getOutputStream() : super.getOutputStream());
	}
	
	/**
	 * Elapsed time is truncated to whole seconds, and the socket counts as idle only when that is
	 * strictly greater than idletime. Example: last activity 400,999 ms ago gives 400 s, and with
	 * idletime 300 the check 100 > 0 is true. At exactly 300 s it is false.
	 */
	public boolean isIdle(int idletime)
	{
		long current=System.currentTimeMillis();
		long seconds=(current-this.timestamp_)/1000;
		return (seconds-idletime)>0;
	}
	
	public boolean isIdle()
	{
		return isIdle(this.idle_);
	}
	
	/**
	 * Binding forwards to the chosen socket but does not count as activity.
	 */
	public void bind(SocketAddress bindpoint)throws IOException
	{
		if (this.socket_!=null)
			this.socket_.bind(bindpoint);
		else
			super.bind(bindpoint);
	}

	/**
	 * The timestamp is set before delegating, so idle time after a close is measured from the
	 * close.
	 */
	synchronized public void close() throws IOException
	{
		this.timestamp_=System.currentTimeMillis();
		if (this.socket_!=null)
			this.socket_.close();
		else
			super.close();
	}

	public void connect(SocketAddress endpoint, int timeout)throws IOException
	{
		this.timestamp_=System.currentTimeMillis();
		if (this.socket_!=null)
			this.socket_.connect(endpoint,timeout);
		else
			super.connect(endpoint,timeout);
	}
	
	public void connect(SocketAddress endpoint)throws IOException
	{
		this.timestamp_=System.currentTimeMillis();
		if (this.socket_!=null)
			this.socket_.connect(endpoint);
		else
			super.connect(endpoint);
	}

	/**
	 * This getter and the plain getters and setters below only choose the target socket. None of
	 * them refresh the timestamp, so changing options does not count as activity.
	 */
	public SocketChannel getChannel()
	{
		return this.socket_!=null ? this.socket_.getChannel() : super.getChannel();
	}
	
	public InetAddress getInetAddress()
	{
		return this.socket_!=null ? this.socket_.getInetAddress() : super.getInetAddress();
	}

	public boolean getKeepAlive() throws SocketException
	{
		return this.socket_!=null ? this.socket_.getKeepAlive() : super.getKeepAlive();
	}

	public InetAddress getLocalAddress()
	{
		return this.socket_!=null ? this.socket_.getLocalAddress() : super.getLocalAddress();
	}

	public int getLocalPort()
	{
		return this.socket_!=null ? this.socket_.getLocalPort() : super.getLocalPort();
	}

	public SocketAddress getLocalSocketAddress()
	{
		return this.socket_!=null ? this.socket_.getLocalSocketAddress() : super.getLocalSocketAddress();
	}

	public boolean getOOBInline() throws SocketException
	{
		return this.socket_!=null ? this.socket_.getOOBInline() : super.getOOBInline();
	}

	public int getPort()
	{
		return this.socket_!=null ? this.socket_.getPort() : super.getPort();
	}

	synchronized public int getReceiveBufferSize() throws SocketException
	{
		return this.socket_!=null ? this.socket_.getReceiveBufferSize() : super.getReceiveBufferSize();
	}

	public SocketAddress getRemoteSocketAddress()
	{
		return this.socket_!=null ? this.socket_.getRemoteSocketAddress() : super.getRemoteSocketAddress();
	}

	public boolean getReuseAddress() throws SocketException
	{
		return this.socket_!=null ? this.socket_.getReuseAddress() : super.getReuseAddress();
	}

	synchronized public int getSendBufferSize() throws SocketException
	{
		return this.socket_!=null ? this.socket_.getSendBufferSize() : super.getSendBufferSize();
	}

	public int getSoLinger() throws SocketException
	{
		return this.socket_!=null ? this.socket_.getSoLinger() : super.getSoLinger();
	}

	synchronized public int getSoTimeout() throws SocketException
	{
		return this.socket_!=null ? this.socket_.getSoTimeout() : super.getSoTimeout();
	}

	public boolean getTcpNoDelay() throws SocketException
	{
		return this.socket_!=null ? this.socket_.getTcpNoDelay() : super.getTcpNoDelay();
	}

	public int getTrafficClass() throws SocketException
	{
		return this.socket_!=null ? this.socket_.getTrafficClass() : super.getTrafficClass();
	}

	public boolean isBound()
	{
		return this.socket_!=null ? this.socket_.isBound() : super.isBound();
	}

	public boolean isClosed()
	{
		return this.socket_!=null ? this.socket_.isClosed() : super.isClosed();
	}

	public boolean isConnected()
	{
		return this.socket_!=null ? this.socket_.isConnected() : super.isConnected();
	}

	public boolean isInputShutdown()
	{
		return this.socket_!=null ? this.socket_.isInputShutdown() : super.isInputShutdown();
	}

	public boolean isOutputShutdown()
	{
		return this.socket_!=null ? this.socket_.isOutputShutdown() : super.isOutputShutdown();
	}

	/**
	 * Sending urgent data counts as activity, and the timestamp is set before the send is
	 * attempted.
	 */
	public void sendUrgentData(int data) throws IOException
	{
		this.timestamp_=System.currentTimeMillis();
		if (this.socket_!=null)
			this.socket_.sendUrgentData(data);
		else
			super.sendUrgentData(data);
	}

	public void setKeepAlive(boolean on) throws SocketException
	{
		if (this.socket_!=null)
			this.socket_.setKeepAlive(on);
		else
			super.setKeepAlive(on);
	}

	public void setOOBInline(boolean on) throws SocketException
	{
		if (this.socket_!=null)
			this.socket_.setOOBInline(on);
		else
			super.setOOBInline(on);
	}

	public void setPerformancePreferences(int connectionTime, int latency, int	bandwidth)
	{
		if (this.socket_!=null)
			this.socket_.setPerformancePreferences(connectionTime,latency,bandwidth);
		else
			super.setPerformancePreferences(connectionTime,latency,bandwidth);
	}

	synchronized public void setReceiveBufferSize(int size) throws SocketException
	{
		if (this.socket_!=null)
			this.socket_.setReceiveBufferSize(size);
		else
			super.setReceiveBufferSize(size);
	}

	public void setReuseAddress(boolean on) throws SocketException
	{
		if (this.socket_!=null)
			this.socket_.setReuseAddress(on);
		else
			super.setReuseAddress(on);
	}

	synchronized public void setSendBufferSize(int size) throws SocketException
	{
		if (this.socket_!=null)
			this.socket_.setSendBufferSize(size);
		else
			super.setSendBufferSize(size);
	}

	public void setSoLinger(boolean on, int	linger) throws SocketException
	{
		if (this.socket_!=null)
			this.socket_.setSoLinger(on,linger);
		else
			super.setSoLinger(on,linger);
	}

	synchronized public void setSoTimeout(int timeout) throws SocketException
	{
		if (this.socket_!=null)
			this.socket_.setSoTimeout(timeout);
		else
			super.setSoTimeout(timeout);
	}
	
	/**
	 * No range check is made. With 0 the socket is idle once more than 0 whole seconds have
	 * elapsed, and with a negative value isIdle() is true at once.
	 */
	public void setIdleTime(int seconds)
	{
		this.idle_=seconds;
	}
	
	public int getIdleTime()
	{
		return this.idle_;
	}

	public void setTcpNoDelay(boolean on) throws SocketException
	{
		if (this.socket_!=null)
			this.socket_.setTcpNoDelay(on);
		else
			super.setTcpNoDelay(on);
	}

	public void setTrafficClass(int tc) throws SocketException
	{
		if (this.socket_!=null)
			this.socket_.setTrafficClass(tc);
		else
			super.setTrafficClass(tc);
	}

	/**
	 * Shutting down either direction refreshes the timestamp before delegating.
	 */
	public void shutdownInput() throws IOException
	{
		this.timestamp_=System.currentTimeMillis();
		if (this.socket_!=null)
			this.socket_.shutdownInput();
		else
			super.shutdownInput();
	}

	public void shutdownOutput() throws IOException
	{
		this.timestamp_=System.currentTimeMillis();
		if (this.socket_!=null)
			this.socket_.shutdownOutput();
		else
			super.shutdownOutput();
	}

	/**
	 * Reports the wrapped socket's text when one is present, so the alias and tag never appear.
	 */
	public String toString()
	{
		return this.socket_!=null ? this.socket_.toString() : super.toString();
	}
	
	/**
	 * Forwards to the real socket stream and writes activity times into the enclosing
	 * NamedSocket's timestamp.
	 */
	private final class SocketInputStream extends InputStream
	{
		private InputStream is_=null;
		public SocketInputStream(InputStream is){this.is_=is;}
		/**
		 * available, close, mark, reset and skip refresh the timestamp whatever their outcome. The
		 * read methods refresh it only after data or a non-end result.
		 */
		public int available() throws IOException
		{
			NamedSocket.this.timestamp_=System.currentTimeMillis();
			return this.is_.available();
		}
		public void close() throws IOException
		{
			NamedSocket.this.timestamp_=System.currentTimeMillis();
			this.is_.close();
		}
		synchronized public void mark(int readlimit)
		{
			NamedSocket.this.timestamp_=System.currentTimeMillis();
			this.is_.mark(readlimit);
		}
		public boolean markSupported()
		{
			return this.is_.markSupported();
		}
		synchronized public void reset() throws IOException
		{
			NamedSocket.this.timestamp_=System.currentTimeMillis();
			this.is_.reset();
		}
		/**
		 * Reads through a one-element array and refreshes the timestamp only when a byte arrived.
		 * The byte is masked with 0xFF so 128–255 come back positive, for example byte -1 becomes
		 * 255, which leaves -1 meaning end of stream. A result of 0 or -1 is returned unchanged.
		 */
		public int read() throws IOException
		{
			byte[] b=new byte[1];
			int result=this.is_.read(b);
			if (result>0)
			{
				NamedSocket.this.timestamp_=System.currentTimeMillis();
				result=b[0]&0xFF;
			}
			return result;
		}
		/**
		 * Any result other than -1, including 0, refreshes the timestamp.
		 */
		public int read(byte[] b, int off, int len) throws IOException
		{
			int n=this.is_.read(b,off,len);
			if (n!=-1)
				NamedSocket.this.timestamp_=System.currentTimeMillis();
			return n;
		}
		public int read(byte[] b) throws IOException
		{
			int n=this.is_.read(b);
			if (n!=-1)
				NamedSocket.this.timestamp_=System.currentTimeMillis();
			return n;
		}
		public long skip(long n) throws IOException
		{
			NamedSocket.this.timestamp_=System.currentTimeMillis();
			return this.is_.skip(n);
		}
	}
	
	/**
	 * Each method refreshes the timestamp before delegating, so an attempted write counts as
	 * activity even if it then throws.
	 */
	private final class SocketOutputStream extends OutputStream
	{
		private OutputStream os_=null;
		public SocketOutputStream(OutputStream os){this.os_=os;}
		public void flush() throws IOException
		{
			NamedSocket.this.timestamp_=System.currentTimeMillis();
			this.os_.flush();
		}
		public void write(byte[] b, int off, int len) throws IOException
		{
			NamedSocket.this.timestamp_=System.currentTimeMillis();
			this.os_.write(b,off,len);
		}
		public void write(byte[] b) throws IOException
		{
			NamedSocket.this.timestamp_=System.currentTimeMillis();
			this.os_.write(b);
		}
		/**
		 * Only the low 8 bits are sent as a one-byte array. For example, 0x1FF is written as 0xFF.
		 */
		public void write(int b) throws IOException
		{
			NamedSocket.this.timestamp_=System.currentTimeMillis();
			this.os_.write(new byte[]{(byte)b});
		}
		public void close() throws IOException
		{
			NamedSocket.this.timestamp_=System.currentTimeMillis();
			this.os_.close();
		}
	}
	
}
