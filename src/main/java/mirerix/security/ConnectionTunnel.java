package mirerix.security;

import mirerix.Connect;
import mirerix.MirerixException;

/**
Like a tunnel, the connection tunnel helps you
switch between the real connection and an "alternate
route" connection. A "tunnel" is associated with
the connection.

*/
public class ConnectionTunnel 
{
    private Security security_=null;
    private Connect connectActual_=null;
    private Connect connect_=null;
    private boolean routed_=false;
    
    
    /**
     * Initialize a tunnel. This essentially create a route from the current
     * connection to a new tunneled connection. The tunneled is a one
     * form network translation of the connect. To reverse the
     * connection routing, see {@linkplain #deroute()}
     * 
     * <b>Note: </b> The given connection is never modified; a copy of it is routed.
     * @param security
     *      The security component to use for the forwarding.
     * @param connection
     *      The connection component to get the connection properties from.
     */
    public ConnectionTunnel(Security security,Connect connection)
    {
        this.security_=security;
        // The forwarder routes this copy. The caller's connection is kept unchanged so deroute can
        // restore host and port from it.
        connect_=(Connect)connection.clone();
        connectActual_=connection;
    }
    
    
    /**
     * Route the connection to a new port and new host. The new
     * host is "localhost" while the new port
     * is the source port of the forwarder of
     * the security component. Use {@linkplain #deroute()} to 
     * reverse the connection.
     * @throws MirerixException
     */
    public void route() throws MirerixException
    {
        // Throws before anything is changed, so a failed route leaves the copy and routed_ as they
        // were.
        validate();
        if(security_!=null)
        {
            // The copy now points at the forwarder's local listening port instead of the real
            // host.
            connect_.Port=security_.getPortForwarder().getSourcePort();
            connect_.Hostname="localhost";
            this.routed_=true;
        }   
        else
        {
            this.routed_=false;
        }
    }
    
    
    /**
     * Tells whether the port forwarder of the security component is running.
     * @return
     *  True if the port forwarder is running.
     *  False otherwise.
     * @see Security#isForwarding() 
     */
    public boolean isTunneling()
    {
        boolean isTunneling=false;
        if(security_!=null)
        {
            return security_.getPortForwarder().isRunning();
        }
        
        return isTunneling;
    }
    
    
    /**
     * Reverse the tunneling or connection re-routing operation.
     * Basically this set the connectActual back to the connect.
     * @throws MirerixException
     */
    public void deroute() throws MirerixException
    {
        // Does nothing unless route() has succeeded.
        if(this.routed_)
        {
            if(security_!=null)
            {
                // Restores the copy from the untouched original.
                connect_.Port=connectActual_.Port;
                connect_.Hostname=connectActual_.Hostname;
            }
            // Runs after restoring, so the restored values stay even if validation throws.
            validate();
        }
    }
    
    
    /**
     * Checks the components for correctness
     * before it can start tunneling.
     * @throws MirerixException
     */
    public void validate() throws MirerixException
    {
        try
        {
            // Checks run in order: connection, security, forwarder, then the daemon flags. The
            // first failure wins.
            if(connect_==null)
            {
                throw new MirerixException("@NULL.CONNECT");
            }
            else if(security_==null)
            {
                throw new MirerixException("@SECURITY.NULL");
            }
            
            PortForward portForwarder=security_.getPortForwarder();
            if(portForwarder==null)
            {
                throw new MirerixException("@SECURITY.NO.FORWARDER");
            }
        
            // The source must be a daemon, i.e. the listening side of the tunnel.
            if(!portForwarder.isSourceDaemon())
            {
                throw new MirerixException("@SECURITY.DAEMON.PORT=["+portForwarder.getSourceHost()+
                ":"+portForwarder.getSourcePort()+"]. This is not a daemon port. The tunnel is not setup correctly.");  
            }

            // The target must be a plain socket, not another daemon port.
            if(portForwarder.isTargetDaemon())
            {
                throw new MirerixException("@SECURITY.DAEMON.PORT=["+portForwarder.getTargetHost()+
                ":"+portForwarder.getTargetPort()+"]. This is a daemon port but a simple socket was expected.");  
            }
        }
        catch(Exception e)
        {
            // All failures, including the ones thrown above, are rewrapped as a MirerixException
            // that keeps only the message.
            throw new MirerixException(e.getLocalizedMessage());
        }
    }
   
    
    /**
     * Start the tunneling. It queries the security component whether
     * or not the tunneling has already started. If it has,
     * then this returns false.
     * Otherwise it sends a request for portforwarding to begin.
     * @throws SecurityException
     *      When the request for portforwarding to begin is rejected for
     *      some reasons.
     * @return
     *      True if the request to start forwarding has been received
     *      and is acknowledged. False otherwise, or when the forwarding is already going.
     *      
     */   
    public boolean start() throws SecurityException
    {   
        boolean start=false;
        if(security_!=null)
        {
            //only if it is possible
            if(!security_.isForwarding())
            {
                start=security_.startPortForwarder();
            }
        }
        
        return start;
    }
    
    
    /**
     * Stop the port forwarder.
     * Basically this does nothing if the 
     * tunnel has not started yet.
     */
    public void stop()
    {
        if(security_!=null)
        {
            // Stopping an idle tunnel does nothing.
            if(security_.isForwarding())
            {
                security_.stopPortForwarder();
            }
        }
    }
    
    /**
     * getSecurity
     *@return the security entity.
     */
    public Security getSecurity()
    {
        return this.security_;
    }
    
    /**
     * getConnect
     *@return the connect used for the session, routed or not.
     */
    public Connect getConnect()
    {
        return this.connect_;
    }
 
}
