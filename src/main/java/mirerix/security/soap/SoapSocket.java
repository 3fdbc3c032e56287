/*
 * Carries a socket connection over a remote ISocketProxy SOAP service instead of a local network
 * connection; reads, writes, closing and liveness checks are all remote calls keyed by account id,
 * server name, alias and channel. connect builds the proxy stubs, decodes the connect string into
 * credentials and logs in, which is the only place isocket_ is assigned, so it must run before
 * pool, the streams or setSoTimeout. pool waits for an incoming request and records its channel,
 * after which the inner stream classes exchange byte arrays and refresh timestamp_, which isIdle
 * reads. The static forward methods pump bytes between streams or two sockets, and a shared static
 * flag lets stop end every pool loop.
 */
package mirerix.security.soap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.nio.channels.SocketChannel;
import java.util.Properties;

import mirerix.ErrorMessages;
import mirerix.proxy.ProxyBinding;
import mirerix.proxy.ksoap.IAccountProxy;
import mirerix.proxy.ksoap.IMirerixProxy;
import mirerix.proxy.ksoap.ISocketProxy;
import mirerix.proxy.ksoap.RemoteException;
import mirerix.security.Cryptography;
import mirerix.security.CryptographyException;
import mirerix.util.Base64;
import mirerix.util.Util;

/**
 * SOAP-based socket.
 */
public class SoapSocket extends Socket
{
   /**
    * Size in bytes (64 KiB) of the copy buffer used by forward.
    */
   public static final int DEFAULT_BUFFER_SIZE = 64*1024;
   /**
    * Number of failed request polls pool accepts before giving up and returning null.
    */
   public static final int DEFAULT_TOLERANCE = 10;
   /**
    * Milliseconds forward sleeps when a read returns nothing, and the pause before forward waits
    * on its copy thread.
    */
   public static final int DEFAULT_SLEEP_TIME = 1000;
   
   /**
    * Shared by every instance; volatile so a pool loop on another thread sees stop or init without
    * further synchronization.
    */
   private static volatile boolean stop_ = false;

   private ISocketProxy isocket_ = null;
   private byte[] accountid_ = null;
   private String alias_ = null;
   private String channel_ = null;
   private String username_ = null;
   private String password_ = null;
   private String serviceurl_ = null;
   private String serverName_ = null;
   private boolean wss_ = false;
   /**
    * The timestamp_ element is written by the inner stream classes on each successful read or
    * write, and isIdle reads it.
    */
   private final boolean[] idle_ = new boolean[1];
   private final long[] timestamp_ = new long[1];
   /**
    * Bytes left over when a remote read returns more than the caller's array holds; the next
    * read(byte[]) returns these before calling the service again.
    */
   private byte[] pending_ = null;
   
   /**
    * Constructs a new socket.
    * 
    * @throws SocketException If the socket cannot be created.
    */
   public SoapSocket(String serviceURL) throws SocketException
   {
      // The alias starts as a generated key; connect replaces it when it logs in.
      alias_ = Util.generateKey(16, false);
      channel_ = "";
      username_ = "";
      password_ = "";
      serviceurl_ = null;
      serverName_ = null;
      isocket_ = null;
      serviceurl_ = serviceURL;
      timestamp_[0] = System.currentTimeMillis();
   }
   
   public void bind(SocketAddress bindpoint) throws IOException
   {
      super.bind(bindpoint);
   }
   
   /**
    * Closes the connection.
    */
   synchronized
   public void close() throws IOException
   {
      try
      {
         // Disconnect is only sent while the service still reports the channel as connected; the
         // server name here is the fixed "@soap", not serverName_.
         if( isocket_!=null && isocket_.isConnected(accountid_, "@soap", alias_, channel_)==1 )
            isocket_.disconnect(accountid_, "@soap", alias_, channel_);
      }
      catch(RemoteException e)
      {
         // Remote failures are rethrown as IOException to keep the Socket close contract, and the
         // local close is then skipped.
         throw new IOException(e.getLocalizedMessage());
      }
      super.close();
   }
   
   /**
    * Stops all sockets
    */
   public final static void stop()
   {
      stop_ = true;
   }
   
   /**
    * Enables all sockets.
    */
   public final static void init()
   {
      stop_ = false;
   }
   
   /**
    * Sets additional WSS security.
    */
   public void setWSS(boolean forceWSS)
   {
      wss_ = forceWSS;
   }
   
   /**
    * Waits for an incoming connection request.
    */
   public final static String pool(SoapSocket socket, int timeout, int polling) throws Exception
   {
      // The timeout counts polling rounds, not milliseconds: with timeout 5 the counter goes 4, 3,
      // 2, 1, 0, -1, so the sixth empty round throws; a timeout of 0 never expires.
      int t = timeout;
      byte[] channel = null;
      int tolerance = DEFAULT_TOLERANCE;
      while( !stop_ )
      {
         try
         {
            // A null or empty result means no request yet, so the loop sleeps and polls again.
            channel = socket.isocket_.getRequest(socket.accountid_, socket.serverName_, socket.alias_, "SOAP", "silent");
            if( channel != null && channel.length > 0 ) break;
         }
         catch(Exception e)
         {
            // The tolerance is never reset, so ten failed calls in total, not ten in a row, make
            // pool return null.
            if( --tolerance == 0 ) return  null;
         }
         Thread.sleep(polling);
         if( timeout != 0 && --t < 0 ) throw new mirerix.security.SecurityException("@SOCKET.CONNECTION.FAILED=The alias '"+socket.alias_+"' does not appear to exist. You may try an indefinite timeout by setting 0 as the timeout value.");
      }
      // Reached with no channel when stop ended the loop, so stopping yields null rather than an
      // exception.
      if( channel == null || channel.length == 0 ) return null;
      String s = new String(channel);
      java.net.URI uri = new java.net.URI(new String(s));
      // The channel is the text after the first "=" of the request URI's query, e.g. a query
      // "ch=abc" gives "abc"; a query without "=" would throw here.
      socket.channel_ = uri.getQuery().split("=")[1];
      // Resetting the timestamp starts the idle clock when the connection is accepted.
      socket.timestamp_[0] = System.currentTimeMillis();
      return s;
   }
   
   public String getChannelAlias()
   {
      return channel_;
   }
   
   public void connect(String connectString, String serverName, String alias, int timeout, boolean trust) throws mirerix.security.SecurityException
   {
      try
      {
         ProxyBinding proxy = new ProxyBinding(serviceurl_, trust);
         proxy.setProxy(ProxyBinding.PROXY.KSOAP);
         IMirerixProxy isoalib = (IMirerixProxy)proxy.getStubInstance("Mirerix", false);
         boolean secure = true;
         // Stubs use WSS when setWSS forced it or when the service reports WSS as enabled for that
         // interface.
         if( wss_==false && isoalib.isWSSEnabled("IAccount")!=1 ) secure = false;
         IAccountProxy iaccount = (IAccountProxy)proxy.getStubInstance("Account", secure);
         // Runs on every call, so the credentials are refreshed even when an existing login is
         // reused.
         parseConnectString(connectString, alias);
         // When the account is already logged in, login is skipped and isocket_, serverName_ and
         // alias_ keep their earlier values.
         if( accountid_ == null || iaccount.isLogged(accountid_)!=1 )
         {
            accountid_ = iaccount.login(username_, password_);
            secure = true;
            if( wss_==false && isoalib.isWSSEnabled("ISocket")!=1 ) secure = false;
            isocket_ = (ISocketProxy)proxy.getStubInstance("Socket", secure);
            serverName_ = serverName;
            alias_ = alias;
         }
      }
      catch(Exception e)
      {
         // Every failure, including decryption of the connect string, surfaces as a
         // SecurityException carrying only the message.
         throw new mirerix.security.SecurityException(e.getLocalizedMessage());
      }
   }

   public SocketChannel getChannel()
   {
      return super.getChannel();
   }

   public InetAddress getInetAddress()
   {
      return super.getInetAddress();
   }

   public InputStream getInputStream() throws IOException
   {
      // Each call returns a new stream, but all of them share the socket's pending_ bytes and
      // timestamp.
      return new SoapInputStream();
   }

   public boolean getKeepAlive() throws SocketException
   {
      return super.getKeepAlive();
   }

   public InetAddress getLocalAddress()
   {
      return super.getLocalAddress();
   }

   public int getLocalPort()
   {
      return super.getLocalPort();
   }

   public SocketAddress getLocalSocketAddress()
   {
      return super.getLocalSocketAddress();
   }

   public boolean getOOBInline() throws SocketException
   {
      return super.getOOBInline();
   }

   public OutputStream getOutputStream() throws IOException
   {
      return new SoapOutputStream();
   }

   public int getPort()
   {
      return super.getPort();
   }

   synchronized
   public int getReceiveBufferSize() throws SocketException
   {
      return super.getReceiveBufferSize();
   }

   public SocketAddress getRemoteSocketAddress()
   {
      return super.getRemoteSocketAddress();
   }

   public boolean getReuseAddress() throws SocketException
   {
      return super.getReuseAddress();
   }

   synchronized
   public int getSendBufferSize() throws SocketException
   {
      return super.getSendBufferSize();
   }

   public int getSoLinger() throws SocketException
   {
      return super.getSoLinger();
   }

   synchronized
   public int getSoTimeout() throws SocketException
   {
      return super.getSoTimeout();
   }

   public boolean getTcpNoDelay() throws SocketException
   {
      return super.getTcpNoDelay();
   }

   public int getTrafficClass() throws SocketException
   {
      return super.getTrafficClass();
   }
   
   public boolean isBound()
   {
      return !isClosed();
   }

   public boolean isClosed()
   {
      // Closed is the default: a missing proxy or any remote error counts as closed, and only a
      // reported connected state of 1 counts as open.
      boolean closed = true;
      try
      {
         if( isocket_!=null && 
            isocket_.isConnected(accountid_, serverName_, alias_, channel_)==1 )
            closed = false;
      }
      catch(Exception e)
      {
         ;
      }
      return closed;
   }

   public boolean isConnected()
   {
      return !isClosed();
   }

   public boolean isInputShutdown()
   {
      return isClosed();
   }

   public boolean isOutputShutdown()
   {
      return isClosed();
   }

   public void sendUrgentData(int data) throws IOException
   {
      super.sendUrgentData(data);
   }

   public void setKeepAlive(boolean on) throws SocketException
   {
      super.setKeepAlive(on);
   }

   public void setOOBInline(boolean on) throws SocketException
   {
      super.setOOBInline(on);
   }

   public void setPerformancePreferences(int connectionTime, int latency, int bandwidth)
   {
      super.setPerformancePreferences(connectionTime, latency, bandwidth);
   }

   synchronized
   public void setReceiveBufferSize(int size) throws SocketException
   {
      super.setReceiveBufferSize(size);
   }

   public void setReuseAddress(boolean on) throws SocketException
   {
      super.setReuseAddress(on);
   }

   synchronized
   public void setSendBufferSize(int size) throws SocketException
   {
      super.setSendBufferSize(size);
   }

   public void setSoLinger(boolean on, int linger) throws SocketException
   {
      super.setSoLinger(on, linger);
   }

   synchronized
   public void setSoTimeout(int timeout) throws SocketException
   {
      try
      {
         // The service takes seconds, so milliseconds are truncated: 2500 becomes 2, and anything
         // under 1000 becomes 0.
         isocket_.setTimeout(accountid_, serverName_, alias_, channel_, timeout/1000);
      }
      catch(Exception e)
      {
         throw new SocketException(e.getLocalizedMessage());
      }
   }
   
   /**
    * Returns the socket interface.
    */
   public ISocketProxy getInterface()
   {
      return isocket_;
   }

   public void setTcpNoDelay(boolean on) throws SocketException
   {
      super.setTcpNoDelay(on);
   }

   public void setTrafficClass(int tc) throws SocketException
   {
      super.setTrafficClass(tc);
   }

   public void shutdownInput() throws IOException
   {
      // A fresh stream is enough here because closing it sends closeRead for this channel to the
      // service.
      getInputStream().close();
   }

   public void shutdownOutput() throws IOException
   {
      // Likewise, closing a fresh output stream sends closeWrite to the service.
      getOutputStream().close();
   }

   public String toString()
   {
      return super.toString();
   }
   
   /**
    * Returns the account ID.
    * 
    * @return The account ID.
    */
   public byte [] getAccountID()
   {
      return accountid_;
   }
   
   /**
    * Checks if this socket is idle
    * 
    * @param idletime The maximum idle time in seconds.
    * @return true if the socket is idle, false otherwise.
    */
   public boolean isIdle(int idletime)
   {
      // Elapsed time is truncated to whole seconds and must exceed idletime strictly: with
      // idletime 12, an age of 12.9 s gives 12 and is not idle, while 13.0 s is.
      long current = System.currentTimeMillis();
      long seconds = (current-timestamp_[0])/1000;
      return  (seconds-idletime) > 0;
   }

   public void parseConnectString(String connectString, String alias) throws CryptographyException
   {
      // A leading "@" or "$" is dropped so the key matches the one getConnectString used.
      if( alias.startsWith("@") || alias.startsWith("$") ) alias = alias.substring(1);
      byte [] b64 = null;
      try
      {
         b64 = Base64.decodeBytes(connectString.getBytes("UTF8"));
      }
      catch(Exception e)
      {
         throw new CryptographyException(e.getLocalizedMessage());
      }
      // Decryption reverses getConnectString: first the alias-keyed layer, then the default-key
      // layer, leaving newline-separated "name=value" lines.
      Cryptography c1 = new Cryptography(alias);
      byte [] b1 = c1.decrypt(b64);      
      Cryptography c2 = new Cryptography();
      c2.defaultKey();
      byte [] b2 = c2.decrypt(b1);
      java.util.Properties p = Util.toProperties(new String(b2), "\n");
      // A missing property leaves the field null, which is then passed to login as is.
      username_ = p.getProperty(USERNAME_PROPERTY);
      password_ = p.getProperty(PASSWORD_PROPERTY);
   }
   
   private final static String USERNAME_PROPERTY = "username";
   private final static String PASSWORD_PROPERTY = "password";

   public final static String getConnectString(String username, String password, String alias) throws CryptographyException
   {
      String s = alias;
      // Strips the same "@" or "$" prefix as parseConnectString so both sides derive the same
      // alias key.
      if( s.startsWith("@") || s.startsWith("$") ) s = alias.substring(1);
      String connectString = null;
      try
      {
         Cryptography c1 = new Cryptography();
         c1.defaultKey();
         // The inner layer uses the default key and the outer layer the alias, then the result is
         // Base64-encoded; any failure returns null instead of throwing.
         connectString = new String(("username="+username+"\n"+"password="+password).getBytes(), "UTF8");
         byte [] b1 = c1.encrypt(connectString.getBytes());         
         Cryptography c2 = new Cryptography(s);
         byte [] b2 = c2.encrypt(b1);         
         return Util.toBase64(b2);
      }
      catch(Exception e)
      {}
      return null;
   }
   
   public final static void forward(java.io.InputStream in, java.io.OutputStream out)
   {
      byte [] buffer = new byte[DEFAULT_BUFFER_SIZE];
      while( true )
      {
         try
         {         
            // Each chunk is written and flushed at once so data reaches the peer without waiting
            // for the buffer to fill.
            int size = in.read(buffer);
            if( size > 0 )
            {
               out.write(buffer, 0, size);
               out.flush();
            }
            else if( size < 0 && !(in instanceof SoapInputStream) )
            {
               break;
            }
            else
            {
               Thread.sleep(DEFAULT_SLEEP_TIME);
            }
         }
         catch(java.net.SocketException e)
         {
            // Any exception, including a timeout or an interrupt during the sleep, ends the copy
            // and falls through to close both streams.
            break;
         }
         catch(Exception e )
         {
            break;
         }
      }
      try
      {
         in.close();
         out.close();
      }
      catch(IOException e)
      {
      }
   }

    public final static void forward(final Socket in, final Socket out, int timeout)
    {
       // The timeout is given in seconds and converted to milliseconds for setSoTimeout.
       timeout = timeout*1000;
       try
       {
          in.setSoTimeout(timeout);
          out.setSoTimeout(timeout);
          // Each thread records itself in this shared array so that, when its copy ends, it can
          // interrupt the thread copying the other direction, provided that thread has already
          // registered.
          final Thread [] THREADS = new Thread[2];
          final java.io.InputStream in2 = out.getInputStream();
          final java.io.OutputStream out1 = in.getOutputStream();
          Thread T0 = new Thread()
          {
             public void run()
             {
                THREADS[0] = this;
                forward(in2, out1);
                if( THREADS[1]!=null ) THREADS[1].interrupt();
             }
          }; 
          final java.io.InputStream in1 = in.getInputStream();
          final java.io.OutputStream out2 = out.getOutputStream();
          Thread T1 = new Thread()
          {
             public void run()
             {
                THREADS[1] = this;
                forward(in1, out2);
                if( THREADS[0]!=null ) THREADS[0].interrupt();
             }
          };
          T0.start();
          T1.start();
          // The pause gives both threads time to register before the caller blocks; only T1 is
          // joined, so the method can return while T0 still runs.
          Thread.sleep(DEFAULT_SLEEP_TIME);
          T1.join();
       }
       catch(java.lang.InterruptedException e )
       {
          ;
       }
       catch( Exception e )
       {
          ;
       }       
    }
   
   /**
    * Only read(byte[]) and close are usable; the other read methods, available, skip and reset
    * throw, so callers must read whole arrays.
    */
   private final class SoapInputStream extends InputStream
   {
      public SoapInputStream()
      {
         
      }
      
      public int read()  throws IOException
      {
         throw new IOException(ErrorMessages.getMessage("@MIRERIX.UNIMPLEMENTED.METHOD"));
      }

      public int available()  throws IOException
      {
         throw new IOException(ErrorMessages.getMessage("@MIRERIX.UNIMPLEMENTED.METHOD"));
      }

      public void close()  throws IOException
      {
         try
         {
            // Tells the service that this channel will not be read from any more.
            isocket_.closeRead(accountid_, serverName_, alias_, channel_, 0);
         }
         catch( RemoteException e )
         {
            throw new IOException(e.getLocalizedMessage());
         }
      }

      public boolean markSupported()
      {
         return false;
      }

      public int read(byte [] b, int off, int len)  throws IOException
      {
         throw new IOException(ErrorMessages.getMessage("@MIRERIX.UNIMPLEMENTED.METHOD"));
      }

      public int read(byte [] b)  throws IOException
      {
         // Leftover bytes are consumed before any remote call, and pending_ is cleared first so
         // they are returned only once.
         byte [] buffer = pending_;
         pending_ = null;
         if( buffer == null ) try
         {
            buffer = isocket_.readData(accountid_, "@soap", alias_, channel_, 0);
         }
         catch(RemoteException e)
         {
            throw new IOException(e.getLocalizedMessage());
         }
         if( buffer.length != 0 )
         {
            int n = 0;
            // Example: a 100-byte remote result read into a 64-byte array returns 64 and keeps
            // bytes 64 to 99 (36 bytes) in pending_ for the next call.
            if( buffer.length > b.length )
               n = b.length;
            else
               n = buffer.length;
            if( b.length < buffer.length )
               pending_ = java.util.Arrays.copyOfRange(buffer, n, buffer.length);
            for(int i=0; i<n; i++) b[i] = buffer[i];
            // A successful read refreshes the idle clock used by isIdle.
            timestamp_[0] = System.currentTimeMillis();
            return n;
         }
         else
         {            
            // An empty remote result is reported as -1; forward treats this as "no data yet" for
            // this stream type.
            return -1;                  
         }
      }

     synchronized
     public void reset()  throws IOException
     {
        throw new IOException(ErrorMessages.getMessage("@MIRERIX.UNIMPLEMENTED.METHOD"));
     }

     public long skip(long n)  throws IOException
     {
         throw new IOException(ErrorMessages.getMessage("@MIRERIX.UNIMPLEMENTED.METHOD"));
      }       
   }
   
   private final class SoapOutputStream extends OutputStream
   {
      public void close() throws IOException
      {
         try
         {
            // Tells the service that this channel will not be written to any more.
            isocket_.closeWrite(accountid_, serverName_, alias_, channel_, 0);
         }
         catch(RemoteException e)
         {
            throw new IOException(e.getLocalizedMessage());
         }
         super.close();
      }

      public void flush() throws IOException
      {
         super.flush();
      }

      public void write(byte [] b, int off, int len) throws IOException
      {
         // The slice is copied so the remote call receives exactly len bytes starting at off.
         byte [] b1 = new byte[len];
         System.arraycopy(b, off, b1, 0, len);
         write(b1);
      }

      public void write(byte [] b) throws IOException
      {
         // Empty arrays are skipped, so they cause no remote call and do not refresh the idle
         // clock.
         if( b.length > 0 )
         {
            try
            {
               isocket_.writeData(accountid_, "@soap", alias_, channel_, b);
            }
            catch(RemoteException e)
            {
               throw new IOException(e.getLocalizedMessage());
            }
            timestamp_[0] = System.currentTimeMillis();
         }
      }

      public void write(int b) throws IOException
      {
         // Single-byte writes are not supported; callers must write arrays.
         throw new IOException(ErrorMessages.getMessage("@MIRERIX.UNIMPLEMENTED.METHOD"));
      }      
   }
}
