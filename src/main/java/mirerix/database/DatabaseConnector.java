package mirerix.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mirerix.Connect;
import mirerix.Connection;
import mirerix.Environment;
import mirerix.Library;
import mirerix.MirerixException;
import mirerix.Status;
import mirerix.Tag;
import mirerix.VendorClassFactory;
import mirerix.net.NetworkServer;
import mirerix.security.ConnectionTunnel;
import mirerix.security.Security;

/**
 * The DatabaseConnector object is a helper object that connects
 * automatically to a network server and opens a port forwarding
 * session.
 * The use of this object is optional.
 *
 */
public final class DatabaseConnector
    {
    public static final String SECURITY_TAG = "security";
    /**
     * This constant is public and not final; a negative value given to setDefaultPause falls back
     * to whatever it holds.
     */
    public static int DEFAULT_PAUSE = 5; // milliseconds
    /**
     * The pool is static, shared by every connector, and keyed by the string from createKey.
     */
    private final static HashMap connections_ = new HashMap();
    /**
     * Textual tag (ie. url#username=id) to look for in URL
     * to determine if the username was specified.
     */
    public static String USERNAME_TAG = "username";    
    private static int defaultPause_ = DEFAULT_PAUSE;
    /**
     * The default is copied when the connector is built; later calls to setDefaultPause do not
     * change existing connectors.
     */
    private int pause_ = defaultPause_;
    private Connect connect_ = null;
    private Security security_ = null;
    
    
    
    /**
     * Creates a connector instance.
     *
     */
    public DatabaseConnector()
        {
        }


    /**
     * Create a connector instance with the specified connect
     * object.
     * @param connect the connect object.
     */
    public DatabaseConnector(Connect connect)
        {
        // The reference is stored as given, whereas setConnect stores the result of clone().
        connect_ = connect;
        }

    /**
     * Get the security
     */
    public Security getSecurity()
        {
        return security_;
        }    

    /**
     * Sets the security object to use when connecting by proxy.
     */
    public void setSecurity(Security security)
        {
        security_ = security;
        }
                
    /**
     * Sets the connect properties.
     *
     * @param connect the connect properties
     */
    public void setConnect(Connect connect)
        {
        // Later changes to the caller's object go to the clone's source, not to this connector's
        // copy.
        connect_ = (Connect) connect.clone();
        }

    /**
     * Gets the connection properties.
     *
     * @return the connect information
     */
    public Connect getConnect()
        {
        return connect_;
        }


    /**
     * Sets the pause in milliseconds between threads.
     *
     * @param pause the pause in milliseconds.
     */
    public void setPause(int pause)
        {
        pause_ = pause;
        }

    /**
     * Gets the current pause setting.
     * @return either the default pause or the current setting.
     */
    public int getPause()
        {
        return pause_;
        }

        
    /**
     * Connects using the provided connection
     * properties previously set and returns a
     * database object.
     */
    public AbstractDatabase connect() throws MirerixException
        {
        AbstractDatabase db;

        //
        // See if we can re-use the connection from the pool
        //
        if (isPooled(connect_) > 0)
            {
            // Each reuse raises the reference count, so close must be called once for every
            // connect that returned a pooled database.
            PoolEntry entry = (PoolEntry) connections_.get(createKey(connect_));
            entry.Count_++;
            if (entry != null)
                {
                db = entry.Database_;
                // A pooled database that is no longer connected is dropped from the pool, and a
                // new one is created below.
                if (db.isConnected())
                    {
                    // The pooled database is shared, so this connector's timeout replaces the
                    // timeout set by earlier users.
                    db.setTimeout(connect_.getTimeout());
                    return db;
                    }
                else
                    {
                    connections_.remove(createKey(connect_));
                    // allow the program to flow
                    }
                }
            }
            
        String product = connect_.Product;
        String driver = VendorClassFactory.getDefaultDriver(product);
        Class databaseClass = VendorClassFactory.getDatabaseClass(product);
        // The one-element array is the holder that dbconnect connects in place.
        AbstractDatabase[] database = new AbstractDatabase[] {(AbstractDatabase) VendorClassFactory.createObject(databaseClass, new Object[] {driver})};

        // Environment substitution works on this clone, so connect_ keeps the values used for the
        // pool key.
        Connect connect = (Connect) connect_.clone();

        //
        // The connect tag may carry the username whose
        // environment is applied to the connection.
        //
        String t = connect.getTag();
        Tag tag = null;
        String username = null;
        if (t != null)
            {
            tag = new Tag(t);
            // The tag follows the url#username=id form described for USERNAME_TAG.
            username = tag.getTag(USERNAME_TAG);
            }

        //
        // Substitute the values specified in the description
        //
        if (tag != null && username != null)
            {
            Environment environment = new Environment(username);
            connect = environment.applyEnv(connect);
            }
        
        dbconnect(database, connect);
        // The pool key is built from connect_, before tag substitution, so a later connect() with
        // the same properties finds this entry.
        savePool(database[0], this.security_);
        
        db = database[0]; 
        return db;
        }


    /**
     * Gets the database object from the referenced pool
     *
     * @param connect the connect description
     * @return a database object or null if not in the pool.
     */
    public final static AbstractDatabase getPooledDatabase(Connect connect)
        {
        String key = createKey(connect);
        PoolEntry entry = (PoolEntry) connections_.get(key);
        return entry == null ? null : entry.Database_;
        }

    /**
     * Gets the security object stored with the database from the connection pool.
     *
     * @param connect the connect description
     * @return the security object
     */
    public final static Security getPooledSecurity(Connect connect)
        {
        String key = createKey(connect);
        PoolEntry entry = (PoolEntry) connections_.get(key);
        return entry == null ? null : entry.Security_;
        }

    /**
     * Saves the specified database connection in the pool for subsequent re-use.
     * @param database the database object
     * @param security the security object associated with the database
     */
    private void savePool(AbstractDatabase database, Security security)
        {
        // Pooling happens only when the pool setting is positive; the new entry starts at count 1
        // and replaces any entry under the same key.
        if (connect_.getPool() > 0)
            {
            PoolEntry entry = new PoolEntry(database, security_);
            connections_.put(createKey(connect_), entry);
            }
        }
        


    /**
     * Connects using the default JDBC driver
     * or through the network server in peer mode.
     *
     * @param database an array holding the database to connect
     * @param connect information required to connect
     */
    public void dbconnect(AbstractDatabase[] database, Connect connect) throws MirerixException
        {
        // In peer mode the command must name the host and port from before the tunnel replaced
        // them.
        Connect original = connect; 
        
        //
        // Get the connection properties, some of which may have been changed
        //
        if (security_ != null)
            {
            ConnectionTunnel tunnel = new ConnectionTunnel(security_, connect);
            // The tunnel thread is started only outside peer mode; in peer mode the network server
            // carries the traffic.
            if (!security_.getPortForwarder().isPeerMode())
                {
                tunnel.start();
                }
            tunnel.route();
            //
            // Get back the new connect properties as
            // this is what we need to use instead of
            // the ones provided
            //
            connect = tunnel.getConnect();
            }

        // This holds only when a security object is set and its port forwarder is in peer mode.
        if (security_ != null && (security_ == null || security_.getPortForwarder().isPeerMode()))
            {
            // a running instance of a NetworkServer should exist
            NetworkServer server =
                NetworkServer.getNetworkServer(security_.getPortForwarder().getSourcePort());

            // Peer mode depends on a network server already listening at the forwarder's source
            // port.
            if (server == null)
                {
                throw new MirerixException("@SECURITY.NETWORK.NOSERVER=A network server was expected at port " + connect.Port);
                }

            database[0].setTimeout(connect.getTimeout());

            String alias = security_.getPortForwarder().getTargetHost();

            //
            // Build a new channel id and append it to the alias
            //
            String channel = "" + Library.createID();
            // A fresh channel id goes both into the command and onto the alias, so each connection
            // through the server gets its own alias.
            String command = "connect://" + original.Hostname + ":" + original.Port + "?channel=" + channel;
            alias += ":" + channel;
            
            server.refresh();
            database[0].setTimeout(connect_.getTimeout());
            server.connect(database[0], connect, alias, command);
            }
        else
            {
            // Direct connection with the given, or tunnelled, properties.
            database[0].setTimeout(connect.getTimeout());
            database[0].connect(connect);
            }
        }
        
    /**
     * Connects to a specific database provided
     * the connection properties.
     *
     * @param connection contains the connection properties.
     * @param connectionKey the connection name
     * @param security the security objects used to connect
     * @return the database object
     */
    public AbstractDatabase connect(Connection connection, String connectionKey, Security security) throws MirerixException
        {
        Connect connect = connection.get(connectionKey, null);
        setConnect(connect);
        setSecurity(security);
        return connect();
        }

    /**
     * Connects to a specific database provided
     * the connection properties.
     *
     * @param connection contains the connection properties.
     * @param connectionKey the connection name
     * @return the database object
     */
    public AbstractDatabase connect(Connection connection, String connectionKey) throws MirerixException
        {
        Connect connect = connection.get(connectionKey, null);
        setConnect(connect);
        return connect();
        }
        
        
    /**
     * Sets the default pause value for all connectors.
     * Note: as it is globally shared, the pause value of the last
     * connector created will be used as default.
     *
     * @param pause in milliseconds
     */
    public static void setDefaultPause(int pause)
        {
        // Zero is accepted; any negative value resets the default to DEFAULT_PAUSE.
        if (pause >= 0)
            {
            defaultPause_ = pause;
            }
        else
            {
            // a negative pause falls back to the default
            defaultPause_ = DEFAULT_PAUSE;
            }
        }

    /**
     * Gets the default pause value.
     * @return the default pause setting.
     */
    public static int getDefaultPause()
        {
        return defaultPause_;
        }


    /**
     * Closes the given database.
     * A pooled database is only closed once no other connectors are referring to it.
     * In peer mode the network server closes the target host alias instead.
     *
     * @param database the database to close
     * @param security the security used with the database
     * @param force whether to actually close the database
     */
    public final static void close(AbstractDatabase database, Security security, boolean force)
        {
        if (database != null)
            {
            boolean pooled;
            if (isPooled(database.getConnector()) > 0)
                {
                pooled = true;
                }
            else
                {
                pooled = false;
                }

            if (pooled)
                {
                PoolEntry entry = (PoolEntry) connections_.get(createKey(database.getConnector()));

                // While other references remain, the count is lowered and the method returns
                // without closing, even when force is set.
                if (entry.Count_ > 0)
                    {
                    entry.Count_--;

                    if (entry.Count_ > 0)
                        {
                        Status.println("Pooling ON. Reference count = " + entry.Count_);
                        return;
                        }
                    }
                // A pooled database is always closed with the security stored in its entry,
                // overriding the argument.
                security = entry.Security_;
                }
                
            // Without force, the last release leaves the entry in the pool with a count of 0, so
            // isPooled reports it as not pooled.
            if (force)
                {
                Status.println("Database closed for " + database.getConnector().toSafeString());
                if (security != null && security.getPortForwarder().isPeerMode())
                    {
                    NetworkServer server = NetworkServer.getNetworkServer(security.getPortForwarder().getSourcePort());
                    if (server == null)
                        {
                        // With no server at the source port, the method returns and the entry is
                        // not removed from the pool.
                        return;
                        }

                    String alias = security.getPortForwarder().getTargetHost();
                    server.close(alias);
                    }
                else
                    {
                    database.close();
                    }
                // The entry is removed only after the database or the server alias has been
                // closed.
                removePool(database.getConnector());
                }
            }
        }


    /**
     * Removes all databases from the connection pool and closes them.
     */
    public final static void closeAll()
        {
        // iterate over a copy as closing removes entries from the pool
        Iterator e = new ArrayList(connections_.values()).iterator();
        while (e.hasNext())
            {
            PoolEntry entry = (PoolEntry) e.next();
            // Null security is fine here, since each pooled entry supplies its own stored
            // security.
            close(entry.Database_, null, true);
            }
        }


    /**
     * Tests if the database connection is in the connection pool.
     * @return a count of the number of connectors using the database.
     */
    public final static int isPooled(Connect connect)
        {
        PoolEntry entry = ((PoolEntry) connections_.get(createKey(connect)));
        // This returns the reference count, not a flag; callers treat any value above 0 as pooled.
        return entry != null ? entry.Count_ : 0;
        }
        

    /**
     * Helper method to create a unique connection hash.
     *
     * @param connect the connect information
     * @return a string
     */
    private final static String createKey(Connect connect)
        {
        String s = null;

        try
            {
            // The key is rebuilt from the URI, and the password is cleared only when the rebuilt
            // object equals the input, so connections differing only in password then share a key.
            Connect c = new Connect(connect.getURI());

            // The assert runs only when assertions are enabled; the if below decides
            // independently.
            assert c.equals(connect);
            if (c.equals(connect))
                {
                c.Password = "";
                }

            //
            // Create an encrypted stream
            //
            s = c.encryptedStream();
            }
        catch (Exception e)
            {
            }
        
        // Any failure yields a null key, and HashMap accepts null keys, so all such connections
        // share one pool slot.
        return s;
        }

        
    /**
     * Creates a new connection based on the provided connect object.
     * @param connect the connection properties.
     */
    private boolean connect(Connect connect, Security security) throws MirerixException
        {
        //
        // Get rid of the existing link
        //
        connections_.remove(createKey(connect));

        // A separate connector performs the connection, and its entry then replaces any previous
        // one with a count of 1.
        DatabaseConnector connector = new DatabaseConnector(connect);
        connector.setSecurity(security);
        AbstractDatabase db = connector.connect();
        
        PoolEntry entry = new PoolEntry(db, security);
        connections_.put(createKey(connect), entry);
        return true;
        }


    /**
     * Removes all connections from the pool information.
     * No database is closed as a result of calling this method.
     *
     *@see #closeAll()
     */
    public final static void clearPool()
        {
        connections_.clear();
        }
        
    /**
     * Removes the connection from the pool if present.
     * Note: make sure no databases are using this connect
     * otherwise the database may be closed, this would cause
     * problems when updating database objects.
     *
     * @param connect the connect properties.
     * @see #getPooledDatabase(mirerix.Connect)
     */
    public final static void removePool(Connect connect)
        {
        connections_.remove(createKey(connect));
        }
                
    /**
     * Reconnects to clear out the pool.
     * @param connect the connection properties.
     */
    private boolean reconnect(Connect connect) throws MirerixException
        {
        // Reconnecting keeps the security stored with the current entry, if there is one.
        PoolEntry entry = ((PoolEntry) connections_.get(createKey(connect)));
        Security sec = null;
        if (entry != null)
            {
            sec = entry.Security_;
            }
        return connect(connect, sec);
        }
    
        
    /**
     * Holds information in the connection pool.
     */
    private class PoolEntry
        {
        public Security Security_ = null;
        public AbstractDatabase Database_ = null;
        public int Count_ = 0;
            
        /**
         * An entry starts with one reference, matching the connector that created it.
         */
        public PoolEntry(AbstractDatabase database, Security security)
            {
            Security_ = security;
            Database_ = database;
            Count_++;
            }
        }
                
    }
