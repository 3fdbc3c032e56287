/*
 * Runs a plain or TLS listener on its own thread and keeps each accepted client in a table keyed
 * by a string alias. start() opens the listener through init() and launches run(), which loops:
 * refresh() prunes dead entries, accept() waits for a client, and the connection limit and
 * NetworkBlocker filter decide whether to keep it. A kept socket is wrapped in a NamedSocket,
 * stored under its alias, and handed to onAccept() and to the configured NetworkCallback. The
 * connect() methods dial this server on localhost after parking a single-use alias and tag for
 * run() to consume, and running servers list themselves in the static Instances registry.
 */
package mirerix.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mirerix.Connect;
import mirerix.Library;
import mirerix.MirerixException;
import mirerix.Status;
import mirerix.database.AbstractDatabase;
import mirerix.database.DatabaseConnector;
import mirerix.file.FileSystem;
import mirerix.security.SecureSocket;
import mirerix.security.Security;

/**
 * Serves as the body of its own thread_, so run() executes off the caller's thread once start() is
 * called.
 */
public class NetworkServer extends Library implements Runnable
{
	public static final int DEFAULT_SOCKET_TIMEOUT = 60;
	public static final int REFRESH_PERIOD = 120;
	/**
	 * Registry shared by every server: run() adds this server on entry and removes it on exit, and
	 * refresh() also drops entries whose thread has died or whose listener is null.
	 */
	public static final Vector Instances = new Vector();
	
    /**
     * Maps alias to NamedSocket; run() writes it, and refresh(), renameClient(), replace(), stop()
     * and the failure path of the database connect() remove from it.
     */
    private Hashtable sockets_ = new Hashtable();
    private ServerSocket server_ = null;
    private boolean running_ = false;
    private int limit_ = 0;
    private Thread thread_ = null;
    /**
     * The default is unique per Library ID; setName() replaces it only with a name no registered
     * server already uses.
     */
    private String name_ = "NetworkServer_" + getID();
    private String host_ = "localhost";
    private int port_ = 0;
    private Class callback_ = null;
    /**
     * Single-use alias for the next kept connection, set by the connect methods and cleared in
     * run() after each kept client or on a failed connect.
     */
    private String localAlias_ = null;
    private NetworkBlocker filter_ = new NetworkBlocker();
    /**
     * True only while a connect() call is dialling this server, as reported by
     * isInternalConnect().
     */
    private boolean internalConnect_ = false;
    /**
     * Single-use value read and cleared by getTag(), so it attaches to at most one accepted
     * connection.
     */
    private Object tag_ = null;
    private boolean secure_ = false;
    private char[] keystorePassword_ = null;
    /**
     * When null, both init() and connect() fall back to the no-argument SecureSocket constructor.
     */
    private String keystorePath_ = null;
    protected boolean autotrust_ = false;

    
    /**
     * Nothing is opened here; start() does that. A null or blank host becomes "localhost", and the
     * host is used only to bind the secure listener and in messages, since the plain
     * ServerSocket(port, backlog) binds on every local address.
     */
    public NetworkServer(String host, int port, boolean secure) throws NetworkException
    {
        host_ = (host == null || host.trim().length() == 0 ? "localhost" : host);
        secure_ = secure;
        port_ = port;
    }
    
    /**
     * In secure mode a listener is built only when none exists yet; plain mode always creates a
     * new ServerSocket, and the backlog of 0 passed by start() means the platform default. Any
     * failure is rethrown as NetworkException carrying only the message.
     */
    private void init(int port, int backlog) throws NetworkException
    {
        try
        {
            if( secure_ )
            {
                SecureSocket ssl = (keystorePath_ == null ? new SecureSocket() : new SecureSocket(keystorePath_, keystorePassword_, autotrust_));

                if( server_ == null )
                    server_ = ssl.getServerSocket(host_, port);
            }
            else
                server_ = new ServerSocket(port, backlog);

            port_ = port;
        }
        catch(Exception e)
        {
            throw new NetworkException(e.getLocalizedMessage());
        }
    }
    
    /**
     * Returns false for a null or blank name or when any registered server already has it ignoring
     * case, which includes this server's own current name: with "Alpha" registered,
     * setName("alpha") returns false.
     */
    public boolean setName(String name)
    {
        boolean result = false;

        if( name != null && name.trim().length() != 0 )
        {
            for(int i = 0; i < Instances.size(); i++)
                if( ((NetworkServer)Instances.get(i)).getName().equalsIgnoreCase(name) )
                    return result;

            name_ = name;
            result = true;
        }

        return result;
    }

    /**
     * Matches names ignoring case and returns the first hit in registry order, or 0 when no server
     * matches.
     */
    public final static int getPort(String name)
    {
        for(int i = 0; i < Instances.size(); i++)
        {
            NetworkServer server = (NetworkServer)Instances.get(i);

            if( server.getName().equalsIgnoreCase(name) )
                return server.getPort();
        }

        return 0;
    }

    /**
     * Returns the first registered server whose stored port equals the argument, or null.
     */
    public final static NetworkServer getNetworkServer(int port)
    {
        for(int i = 0; i < Instances.size(); i++)
        {
            NetworkServer server = (NetworkServer)Instances.get(i);

            if( server.getPort() == port )
                return server;
        }

        return null;
    }

    /**
     * Unlike getPort(String) this comparison is case-sensitive, so "alpha" finds a server named
     * "Alpha" there but not here.
     */
    public final static NetworkServer getNetworkServer(String serverName)
    {
        for(int i = 0; i < Instances.size(); i++)
        {
            NetworkServer server = (NetworkServer)Instances.get(i);

            if( server.getName().equals(serverName) )
                return server;
        }

        return null;
    }

    /**
     * Asks each registered server whether its socket table holds the alias; the first server that
     * does wins.
     */
    public final static NetworkServer getNetworkServerForAlias(String alias)
    {
        for(int i = 0; i < Instances.size(); i++)
        {
            NetworkServer server = (NetworkServer)Instances.get(i);

            if( server.hasAlias(alias) )
                return server;
        }

        return null;
    }

    public String getName()
    {
        return name_;
    }
    
    public void run()
    {
        // Set before registering so the loop condition holds; stop() clearing it ends the loop
        // once the current accept returns.
        running_ = true;
        Status.println("[MIRERIX] Network Server has started at port " + host_ + ":" + getPort() + " " + (secure_ ? "[SECURE]" : "[INSECURE]"));
        Instances.add(this);
        
        while( running_ )
        {
            try
            {
                // Nothing is accepted until a listener exists; the check repeats while running_
                // stays true.
                if( server_ == null )
                    continue;
                
                if( server_.isClosed() == false )
                {
                    // Pruning before blocking keeps the count used by the limit check down to live
                    // clients.
                    refresh();

                    // Blocks until a client connects or the timeout from setTimeout() expires; a
                    // timeout throws SocketTimeoutException, which the catch below logs before the
                    // loop goes round again.
                    Socket sock = accept();
                    int i = 0;
                    NamedSocket namedsock = null;
                    InetAddress ia = sock.getInetAddress();

                    // connection limit reached
                    if( getLimit() != 0 && count() >= getLimit() )
                    {
                        // With a limit of 2 and two live entries, a third client is refused here,
                        // its output shut and the socket closed without ever entering the table; a
                        // limit of 0 never reaches this branch.
                        sock.shutdownOutput();
                        sock.close();

                        if( i != 0 )
                            unregister(namedsock);
                    }
                    else // process the client connection
                    {
                        boolean matched;

                        // When the no-argument isAllowed() is true every client is kept without
                        // looking at its address; otherwise the resolved host name and the literal
                        // IP are each tested, and either one passing keeps the client.
                        if( filter_.isAllowed() )
                        {
                            matched = true;
                        }
                        else // performing blocker filter
                        {
                            // evaluate based on hostname and ip address
                            SocketAddress remote = sock.getRemoteSocketAddress();
                            InetSocketAddress address = (InetSocketAddress)remote;
                            ia = address.getAddress();
                            // getHostName() may perform a reverse DNS lookup, which runs on the
                            // accept thread and delays the next accept.
                            String host = ia.getHostName();
                            String ip = ia.getHostAddress();
                            
                            if( filter_.isAllowed(host) || filter_.isAllowed(ip) )
                            {
                                matched = true;
                            }
                            else
                            {
                                matched = false;
                            }
                        }

                        if( matched )
                        {
                            String msg = "[CONNECTED] port=" + server_.getLocalPort() +
                                         " from " + InetAddress.getByName(ia.getHostName()) +
                                         " [" + ia.getHostAddress() + "]" +
                                         " Port: " + sock.getPort();

                            // The default alias is the client's address and remote port: a client
                            // 10.0.0.5 on port 53124 gets "10.0.0.5:53124". A pending alias from
                            // connect() overrides this once and is then cleared.
                            String alias = sock.getInetAddress().getHostAddress() + ":" + sock.getPort();
                            if( localAlias_ != null )
                                alias = localAlias_;
                            localAlias_ = null;
                            // getTag() clears the parked tag, so it reaches this one connection
                            // only.
                            Object tag = getTag();

                            // disconnect socket if it already exists
                            if( hasAlias(alias) )
                            {
                                // The old socket is closed, but its entry stays until the put()
                                // below overwrites it under the same key; during the 3000 ms pause
                                // no other client is accepted.
                                Socket oldsocket = getSocket(alias);
                                if( oldsocket != null )
                                    oldsocket.close();

                                // pause
                                Thread.sleep(3000);
                            }
                            
                            // register socket
                            namedsock = new NamedSocket(alias, sock, tag);
                            // Hashtable.put replaces any earlier entry for the alias, so each
                            // alias maps to at most one socket.
                            sockets_.put(alias, namedsock);
                            
                            // fire custom event
                            onAccept(namedsock);
                            
                            // callback_ needs a public no-argument constructor for
                            // Class.newInstance; that prototype's newInstance(this, alias,
                            // namedsock) builds the real handler. A threaded handler runs on its
                            // own thread; otherwise it runs here and holds up further accepts
                            // until it returns.
                            if( callback_ != null )
                            {
                                // create instance
                                NetworkCallback instance = ((NetworkCallback)callback_.newInstance()).newInstance(this, alias, namedsock);

                                if( instance.isThreaded() )
                                    new Thread(instance).start();
                                else
                                    instance.run();
                            }
                            
                            // getAlias() finds the key by socket identity, so the message shows
                            // the alias actually registered.
                            msg += " {alias: " + getAlias(namedsock) + "}";
                            
                            log(msg);
                            System.out.println(msg);                        
                        }
                        else // disconnect
                        {
                            // A client rejected by the filter has both directions shut and is
                            // closed without ever being registered.
                            sock.shutdownInput();
                            sock.shutdownOutput();
                            sock.close();

                            if( i != 0 )
                                unregister(namedsock); // unregister
                        }
                    }

                    // if the server thread is not alive, then stop immediately.
                    if( !thread_.isAlive() )
                        running_ = false;
                }
                else
                {
                    // A listener closed elsewhere stops the server and leaves the loop.
                    stop();
                    break;
                }
            }
            catch(Exception e)
            {
            	// Any failure, such as an accept timeout, an I/O error, a failed callback
            	// instantiation or an interrupted pause, is logged and the loop continues while
            	// running_ is true.
            	log(e.getLocalizedMessage());
            }
        }

        // stop() runs again here only if the listener was not already released.
        if( server_ != null )
            stop();
        
        System.out.println("[MIRERIX] Server stopped successfully on " + getHost() + ":" + getPort() + " {ID=" + getID() + "}");
        // Deregistering last means static lookups find this server until its thread is about to
        // end.
        Instances.remove(this);
    }
    
    private Socket accept() throws IOException
    {
        return server_.accept();
    }

    /**
     * This method removes the named alias from the connection list.
     */
    private void unregister(Socket socket)
    {
        // remove the named alias
        String alias = getAlias(socket);
        // A socket not found by identity leaves the table unchanged.
        if( alias != null )
        {
            sockets_.remove(alias);
            System.out.println("[MIRERIX] Unregistered alias '" + alias + "'");
        }
    }
    
    /**
     * Counts table entries, which can include sockets that have died since the last refresh().
     */
    public int count()
    {
        return sockets_.size();
    }
    
    /**
     * Drops sockets that are closed, half shut, unbound or idle from the map, closing the idle ones.
     * Hashtable's key Enumeration is not fail-fast, so removing entries during the walk does not
     * throw.
     */
    public void refresh()
    {
        Enumeration e = sockets_.keys();
        
        while( e.hasMoreElements() )
        {
            String key = (String)e.nextElement();
            NamedSocket socket = this.getSocket(key);
            
            // Checks run in order: a closed socket is only removed, a disconnected, half-shut or
            // unbound one is removed, and an idle one is closed first and then removed.
            if( socket.isClosed() )
            {
                sockets_.remove(key);
                Status.println("Closed connection [CLOSED]: " + key);
            }
            else if( !socket.isConnected() || socket.isInputShutdown() || socket.isOutputShutdown() || !socket.isBound() )
            {
                sockets_.remove(key);
                Status.println("Closed connection [DISCONNECTED,INPUT/OUTPUT SHUTDOWN,UNBOUND]: " + key);
            }
            else if( socket.isIdle() )
            {
                // A failed close is ignored so the entry is still removed.
                try { socket.close(); } catch(IOException ioe) {}
                sockets_.remove(key);
                Status.println("Closed connection [IDLE]: " + key);
            }
        }

        // The index advances only when an entry is kept, because remove(i) shifts the next one
        // into slot i: for [A dead, B live], A is removed at 0, B is then checked at 0 and kept,
        // and the loop ends at 1.
        int i = 0;
        while( i < Instances.size() )
        {
            NetworkServer server = (NetworkServer)Instances.get(i);

            if( server.getThread().isAlive() && server.getServerSocket() != null )
                i++;
            else
                // remove stopped instance
                Instances.remove(i);
        }

        String out = "Count = " + sockets_.size() + "\n";
        int index = 0;
        e = sockets_.keys();
        while( e.hasMoreElements() )
        {
            String key = (String)e.nextElement();
            out += "[" + index + "] = <" + key + "> \n";
            index++;
        }
    }
    
    /**
     * Returns null for an unknown alias; a null alias makes Hashtable throw NullPointerException.
     */
    public NamedSocket getSocket(String alias)
    {
        return (NamedSocket)sockets_.get(alias);
    }
    
    /**
     * Returns the remote address string of the socket registered under key, or null when the key
     * is not registered.
     */
    public String getClientInfo(String key)
    {
        Socket socket = getSocket(key);
        String s = null;
        
        if( socket != null )
        {
            SocketAddress address = socket.getRemoteSocketAddress();
            s = address.toString();
        }
        
        return s;
    }
    
    /**
     * Joins each client's info with commas in sorted alias order, so aliases "a" and "b" give
     * "info(a),info(b)"; with no clients the result is "".
     */
    public String getClientInfo()
    {
        String[] a = aliases();
        String info = "";
        
        for(int i = 0; i < a.length; i++)
        {
            if( i > 0 )
                info += ",";
            
            info += getClientInfo(a[i]);
        }
        
        return info;
    }
    
    /**
     * Returns a snapshot in Hashtable enumeration order, which is unspecified; later table changes
     * do not affect it.
     */
    public Socket[] list()
    {
        Socket[] sockets = new Socket[sockets_.size()];
        int i = 0;
        Enumeration e = sockets_.elements();
        
        while( e.hasMoreElements() )
            sockets[i++] = (Socket)e.nextElement();
        
        return sockets;
    }
    
    /**
     * Fails when oldName is absent or newName is taken; on success the entry is re-created under
     * newName with the same tag, read before the old entry is removed.
     */
    public boolean renameClient(String oldName, String newName)
    {
        boolean result = false;
        Socket socket = getSocket(oldName);
        NamedSocket ns = getSocket(oldName);

        if( ns != null && getSocket(newName) == null )
        {
            sockets_.remove(oldName);
            sockets_.put(newName, new NamedSocket(newName, socket, ns.getTag()));

            result = true;
        }

        return result;
    }
    
    public int getPort()
    {
        return port_;
    }
    
    public String getHost()
    {
        return host_;
    }
    
    /**
     * A negative limit is clamped to 0, which run() treats as no limit.
     */
    public void setLimit(int limit) 
    {
        if( limit < 0 )
            limit_ = 0;
        else
            limit_ = limit;
    }
    
    public int getLimit() 
    {
        return limit_;
    }
    
    /**
     * Takes seconds and converts them to milliseconds for accept(); it has no effect before
     * start() creates a listener, and errors are ignored.
     */
    public void setTimeout(int timeout)
    {
        try
        {
            if( server_ != null )
                server_.setSoTimeout(timeout * 1000);
        }
        catch(Exception e) {}
    }

    /**
     * The class must be a NetworkCallback with a no-argument constructor; run() instantiates it
     * once for each kept connection.
     */
    public void setCallback(Class callback)
    {
        callback_ = callback;
    }
    
    /**
     * Returns -1 when no listener exists or the query fails, and 0 when accept() waits without
     * limit; integer division turns 1500 ms into 1.
     */
    public int getTimeout()
    {
        int i = -1;
        
        try
        {
            if( server_ != null )
                i = server_.getSoTimeout() / 1000;
        }
        catch(Exception e) {}
        
        return i;
    }

    public synchronized void stop()
    {
        // onStop() runs before teardown so a subclass still sees the open listener and the
        // registered clients.
        onStop();
        running_ = false;
        
        if( server_ != null )
        {
            Enumeration e = sockets_.keys();

            while( e.hasMoreElements() )
            {
                String key = (String)e.nextElement();
                Socket socket = this.getSocket(key);

                if( !socket.isConnected() )
                {
                    if( socket.isClosed() )
                    {

                    }
                }
                else
                {
                    // A failed close skips to the next key; sockets that never connected are left
                    // as they are.
                    try
                    {
                        if( !socket.isClosed() )
                            socket.close();
                    }
                    catch(Exception sockete)
                    {
                        continue;
                    }
                }
            }

            try
            {
                // Closing the listener makes a blocked accept() in run() throw, so the loop wakes
                // and sees running_ is false.
                if( !server_.isClosed() )
                {
                    server_.getLocalPort();
                    server_.close();
                }
            }
            catch(Exception serve) {}
            catch(Error err) {}

            // A null listener makes isRunning() report false and lets start() build a new one.
            server_ = null;
            
            // clear the connection hashtable
            sockets_.clear();
                
            // Dropping the thread reference makes the next start() create a fresh thread.
            if( thread_ != null )
                thread_ = null;
        }

    }
    
    /**
     * stop() does not remove servers from Instances; each server's run() does that on its own
     * thread as it ends.
     */
    public static final void stopAll()
    {
        for(int i = 0; i < Instances.size(); i++)
        {
            NetworkServer server = (NetworkServer)Instances.get(i);
            if( server != null )
                server.stop();
        }
    }
    
    /**
     * Builds a client aimed at this server's name, host and stored port.
     */
    public NetworkClient getNetworkClient() throws NetworkException
    {
        return new NetworkClient(getName(), getHost(), getPort());
    }

    private void setLocalhostAlias(String alias)
    {
        localAlias_ = alias;
    }
    
    public String getLocalhostAlias()
    {
        return localAlias_;
    }

    /**
     * Hook invoked at the start of every stop() call.
     */
    public void onStop() {}

    /**
     * Has side effects: a null listener forces running_ to false, and an unbound or closed one
     * triggers stop(), so the result is false in both cases.
     */
    public boolean isRunning()
    {
        boolean result = false;

        if( server_ == null )
        {
            running_ = false;
            result = running_;
        }
        else if( !server_.isBound() || server_.isClosed() )
            stop();
        else
            result = running_;

        return result;
    }

    public ServerSocket getServerSocket()
    {
        return server_;
    }

    /**
     * Puts a live socket behind an existing alias and keeps its tag; it returns false when the
     * socket is null, closed, unbound, unconnected or half shut, or when the alias is absent. The
     * previous socket is not closed here.
     */
    public boolean replace(String alias, Socket socket)
    {
        boolean result = false;

        if( socket != null &&
            socket.isClosed() == false &&
            socket.isBound() &&
            socket.isConnected() &&
            socket.isInputShutdown() == false &&
            socket.isOutputShutdown() == false &&
            hasAlias(alias) )
        {
            NamedSocket ns = getSocket(alias);
            sockets_.remove(alias);
            sockets_.put(alias, new NamedSocket(alias, socket, ns.getTag()));
            result = true;
        }

        return result;
    }

    /**
     * init() runs on every call, then one of three cases applies: no thread yet, a live thread, or
     * a dead thread from an earlier stop(). A NetworkException from init() is printed and no
     * thread is started.
     */
    public void start()
    {
        try
        {
            init(port_, 0);

            if( thread_ == null )
            {
                thread_ = new Thread(this);
                thread_.start();
            }
            else if( thread_.isAlive() )
            {
                System.out.println("[MIRERIX] Network Server is already running at port " + getPort() + " " + (secure_ ? "[SECURE]" : "[INSECURE]"));
            }
            else
            {
                // was stopped and the thread needs to be re-issued
                thread_ = null;
                thread_ = new Thread(this);
                thread_.start();

                // Waits until the new thread reports running or has died.
                while( !isRunning() && thread_.isAlive() ) {}
            }
        }
        catch(NetworkException e)
        {
            e.printStackTrace();
        }
    }
    
    public Thread getThread()
    {
        return thread_;
    }
    
    public String[] aliases()
    {
        String[] names = new String[sockets_.size()];
        int i = 0;
        Enumeration e = sockets_.keys();
        
        while( e.hasMoreElements() )
            names[i++] = (String)e.nextElement();
        
        Arrays.sort(names);
        return names;
    }
    
    /**
     * Passes the string unchanged to the blocker's allow(), whose format governs how it is read.
     */
    public void setFilter(String domains)
    {
        filter_.allow(domains);
    }
    
    public boolean isAllowed(String host)
    {
        return filter_.isAllowed(host);
    }
    
    /**
     * This method is overridden by the subclass.
     */
    public void onAccept(Socket socket)
    {
        
    }
    
    /**
     * This method performs a socket connection to the server.
     */
    public synchronized Socket connect(Object tag, String alias) throws IOException
    {
        // The alias is parked only when it is non-blank; otherwise run() falls back to the
        // address:port default. Registration happens later on the accept thread, so the alias may
        // not yet be in the table when this method returns.
        if( alias != null && alias.trim().length() > 0 )
            this.setLocalhostAlias(alias);

        internalConnect_ = true;
        Socket socket = new Socket();
        
        try
        {
            // The tag is parked before dialling so it is already waiting when run() accepts this
            // connection.
            setTag(tag);

            // perform an insecure socket connection
            if( !secure_ )
                socket.connect(new InetSocketAddress("localhost", getPort()));
            else // otherwise, perform a secure socket connection
            {
                SecureSocket ssl = (keystorePath_ == null ? new SecureSocket() : new SecureSocket(keystorePath_, keystorePassword_, autotrust_));
                socket = ssl.connect("localhost", getPort());
            }
        }
        catch(Exception e)
        {
            // A failed dial clears the parked alias and tag so a later client does not inherit
            // them.
            setLocalhostAlias(null);
            setTag(null);
            throw new IOException(e.getLocalizedMessage());
        }
        finally
        {
            // Reset in finally so the flag is cleared whether the dial succeeds or throws.
            internalConnect_ = false;
        }

        return socket;
    }
    
    /**
     * Compares each entry's getPort() value and returns the first match in table order, or null
     * when none matches.
     */
    public NamedSocket getSocket(int port)
    {
        Enumeration e = sockets_.elements();
        while( e.hasMoreElements() )
        {
            NamedSocket ns = (NamedSocket)e.nextElement();

            if( ns.getPort() == port )
                return ns;
        }
        
        return null;
    }
    
    /**
     * Closes the socket but keeps its entry; the next refresh() removes it as closed.
     */
    public void close(String alias)
    {
        Socket socket = getSocket(alias);
        
        if( socket != null )
        {
            try
            {
                socket.close();
            }
            catch(IOException e) {}
        }
    }
    
    /**
     * Returns true only when all five socket states show a live, fully open connection; an unknown
     * alias gives false.
     */
    public boolean isConnected(String alias)
    {
        Socket socket = getSocket(alias);

        return socket == null ? false : 
                socket.isConnected() && !socket.isClosed() && socket.isBound() &&
                !socket.isInputShutdown() && !socket.isOutputShutdown();
    }
    
    /**
     * Compares by reference, not equals(), scanning every key; a socket not in the table yields
     * null.
     */
    public String getAlias(Socket socket)
    {
        Enumeration e = sockets_.keys();
        
        while( e.hasMoreElements() )
        {
            String key = (String)e.nextElement();
            Socket s = (Socket)sockets_.get(key);
            
            if( s == socket )
                return key;
        }
        
        return null;
    }

    public boolean hasAlias(String name)
    {
        // Null-safe, because Hashtable.containsKey would throw on a null key.
        return (name == null ? false : sockets_.containsKey(name));
    }
    
    public String getAliasLike(String name)
    {
        String s = null;
        
        if( !hasAlias(name) )
        {
            s = name.split("\\:")[0];
            String[] aliases = aliases();

            for(int i = 0; i < aliases.length; i++)
                if( aliases[i].indexOf(s) >= 0 )
                    return aliases[i];
        }
        else
            return name;
        
        return null;
    }
    
    /**
     * Parks the alias and tag, runs the database connector, and then expects a socket registered
     * under alias, applying the Connect timeout (seconds to milliseconds) and disabling
     * keep-alive. If no socket is registered there, the resulting exception takes the failure
     * path.
     */
    public synchronized void connect(AbstractDatabase database, Connect connect, String alias, Object tag) throws MirerixException
    {
        try
        {
            // set the current alias in which to associate database connection
            setLocalhostAlias(alias);
            internalConnect_ = true;
            setTag(tag);
            AbstractDatabase[] db = new AbstractDatabase[]{database};
            DatabaseConnector connector = new DatabaseConnector(connect);
            connector.dbconnect(db, connect);
            Socket socket = getSocket(alias);
            socket.setSoTimeout(connect.getTimeout() * 1000);
            socket.setKeepAlive(false);
            internalConnect_ = false;
        }
        catch(Exception e)
        {
            // On failure the parked state is cleared and any socket under the alias is closed and
            // removed before the error is rethrown as MirerixException carrying only the message.
            internalConnect_ = false;
            setLocalhostAlias(null);
            setTag(null);
            Socket s = getSocket(alias);
            if( s != null )
                try { s.close(); } catch(IOException ioe) {}
            sockets_.remove(alias);
            throw new MirerixException(e.getLocalizedMessage());
        }
    }
    
    public boolean isInternalConnect()
    {
        return internalConnect_;
    }
    
    public boolean isSecure()
    {
        return secure_;
    }

    /**
     * Read-and-clear, so each tag reaches at most one accepted connection.
     */
    private Object getTag()
    {
        Object tag = tag_;
        tag_ = null;
        return tag;
    }

    private void setTag(Object tag)
    {
        tag_ = tag;
    }
    
    /**
     * Read only when a SecureSocket is built with a keystore path, in init() or connect(); an
     * existing listener is not rebuilt.
     */
    public void setAutoTrust(boolean enable)
    {
        autotrust_ = enable;
    }

    /**
     * This method assigns the default keystore path and password.
     */
    public void setKeystorePath(String keystorePath, char[] keystorePassword)
    {
        keystorePath_ = keystorePath;
        keystorePassword_ = keystorePassword;

        // When no file exists at the path, Security.copyServerKeystore is asked to provide one; a
        // failure is printed, and the path and password stay set.
        if( !FileSystem.fileExists(keystorePath) )
        {
            try
            {
                Security.copyServerKeystore(keystorePath_, false);
            }
            catch(IOException ioe)
            {
                System.out.println("[MIRERIX] Failed to copy keystore. " + ioe.getLocalizedMessage());
            }
        }
    }

    /**
     * Calls isRunning(), which can stop a server whose listener is closed or unbound.
     */
    public String toString()
    {
        return "NetworkServer(" + (isRunning() ? "RUNNING" : "STOPPED") + "): {" + getName() + ", Port=" + getPort() + ", " + (isSecure() ? "SECURE" : "NORMAL") + ", Limit=" + getLimit() + ", Autotrust=" + autotrust_ + ", Connections=" + sockets_.size() + "}";
    }
    
    /**
     * Both flags true returns every registered name, and both false returns an empty array; the
     * instanceof check skips any other object placed in the public Vector.
     */
    public static final String[] getServerNames(boolean startedAndRunning, boolean stoppedAndNotRunning)
    {
        Vector names = new Vector();

        for(int i = 0; i < Instances.size(); i++)
        {
            Object o = Instances.get(i);

            if( o instanceof NetworkServer )
            {
                NetworkServer server = (NetworkServer)o;
                if( server.isRunning() && startedAndRunning ) names.add(server.getName());
                if( !server.isRunning() && stoppedAndNotRunning ) names.add(server.getName());
            }
        }

        return (String[])names.toArray(new String[0]);
    }
    
}
