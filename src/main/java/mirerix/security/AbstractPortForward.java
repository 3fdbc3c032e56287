package mirerix.security;

import java.net.Socket;
import java.net.URL;
import java.util.Vector;

import mirerix.Library;
import mirerix.MirerixException;
import mirerix.net.SocketLease;
import mirerix.net.SocketLeaseException;
import mirerix.net.SocketOwner;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/**
A port forwarder is a program the forwards network packets or segments
to another location. A PortForward forwards UDP packets / TCP segments to another
IP address / port, possibly to another host / peers.

<table width="100%" border="0">
<td valign="top">
<img src="PortForward.jpg" />
</td>
<td valign="top"> a. Make sure you have a source port. (e.g. port 8080) <br>
  b. Attach the "source" port to <br>
  a port. (Port 8080 attaches<br>
  to port 23 of host 192.168.1.2)
  <br>
</td>
</table>
 *
 */

public abstract class AbstractPortForward extends Library   implements Runnable
{
    
    public static final String KIND_SSH="ssh";
    public static final String KIND_TCP="tcp";

    /**
     * XML_TAG
     */
    public static final String XML_TAG="port.forward";
    /**
     * XML_TAG_SOURCE
     */
    public static final String XML_TAG_SOURCE="port.source";
    /**
     * XML_TAG_TARGET
     */
    public static final String XML_TAG_TARGET="port.target";
    //#########################################

    protected boolean running_=false;
    /**
     * Consumers convert this to milliseconds (×1000), so 3600 becomes 3600000 ms.
     */
    protected int timeout_=3600; // one hour, in seconds.
    protected boolean secureSource_=false; //source
    protected boolean secureTarget_=false; // is and is not secure respectively.
    protected boolean autotrust_=false;



    /**
     * Only the XML constructor changes the kind; every other constructor leaves it as "tcp".
     */
    protected String kind_=KIND_TCP;
    
    //*****************************************************
    private String ownerName_ ="PortForward:"+getID();
    /**
     * Free-form value for callers. It is unrelated to the SocketOwner tag, which registerPort sets
     * to this forwarder.
     */
    private Object tag_=null;
    //#########################################
    protected boolean sourceAsDaemon_=true;
    /**
     * These defaults (source daemon, target plain) are the only pair ConnectionTunnel.validate
     * accepts.
     */
    protected boolean targetAsDaemon_=false;
    //#########################################

    protected String sourceHost_="localhost";
    protected String targetHost_="localhost";
    /**
     * A value of 0 or less means "pick a free port" when registerPort runs, but only for a daemon
     * source.
     */
    protected int sourcePort_=80;
    protected int targetPort_=80;
    private boolean auto_=false;
    private boolean peerMode_=false;
    protected Socket sourceSocket_=null;
    protected Socket targetSocket_=null;

    /**
     * Initialize a PortForward object
     *@param sourceHost The source hostname to listen to i.e. all ports from this host
     *@param sourcePort The source port to listen to. i.e "listening" port.
     *@param isSecure1 Tells the PortForward whether or not the source is secure (e.g. uses TCP/SSL)
     *@param targetHost The target host to "forward" to.
     *@param targetPort The target port to "forward" to.
     *@param isSecure2 Tells the PortForward whether or not the target is secured.
     *
     *@exception PortException can be thrown when the component is created
     */
    public AbstractPortForward(String sourceHost,int sourcePort,boolean isSecure1,
                         String targetHost,int targetPort,boolean isSecure2) throws PortException
    {
        sourcePort_ =sourcePort;
        sourceHost_=sourceHost;
        secureSource_=isSecure1;

        targetPort_ =targetPort;
        // The target host is trimmed before the "$" test, so leading spaces do not hide peer mode.
        // The source host is stored as given. A null target host fails here.
        targetHost_=targetHost.trim();
        secureTarget_=isSecure2;
        // A leading "$" on the target host switches on peer mode. Nothing in this class switches
        // it off again.
        if(targetHost_.startsWith("$"))
        {
            peerMode_=true;
        }
    }



    /**
     * Create a forwarding "tunnel" from an existing ServerSocket to a Socket.
     *@param source The source ServerSocket what port-forwarded from other machines
     *@param target The target Socket that wants to port-forward.
     *
     *@exception MirerixException is thrown when the sockets are null.
     */
    public AbstractPortForward(Socket source,Socket target) throws MirerixException
    {
        // A null socket is ignored, which keeps the field defaults (localhost, port 80).
        setSourceSocket(source);
        setTargetSocket(target);
    }


    /**
     create a PortForward object
     *@param source The URL of the "source" i.e. the host and port you'd like to listen to.
     *@param target The URL of the "target" i.e. where you would forward the packet to.
     *
     *@exception PortException can be thrown when port-port mapping fails.
      */
    public AbstractPortForward(URL source,URL target) throws PortException
    {

        sourcePort_ =source.getPort();
        sourceHost_=source.getHost();
        // Only the "https" scheme counts as secure. "http", "ftp" or any other scheme gives false.
        secureSource_=source.getProtocol().equalsIgnoreCase("https");

        // A target URL without an explicit port leaves -1 here. No default port is substituted.
        targetPort_ =target.getPort();
        targetHost_=target.getHost();
        secureTarget_=target.getProtocol().equalsIgnoreCase("https");
        if(targetHost_.startsWith("$"))
        {
            peerMode_=true;
        }

    }


    /**
     * Create a PortForward object from its XML representation.
     *@param parser The parser whose reader is positioned at the port forward element.
     *
     *@exception XMLParserException is thrown when the XML is invalid or cannot be read.
     *@exception PortException can be thrown when port-port mapping fails.
     */
    public AbstractPortForward(XMLParser parser) throws XMLParserException, PortException
    {
        XMLStreamReader reader=parser.getReader();
        try
        {
            // Counts how many of the three tags (forward, source, target) have started. Their
            // order is not checked.
            int level=0;
            while(reader.hasNext())
            {
                if(reader.isStartElement())
                {
                    String name=reader.getLocalName();
                    if(name.equalsIgnoreCase(XML_TAG))
                    {
                        // Every start of a forward tag increments the counter, so a repeated tag
                        // also counts toward the three.
                        level++;
                        // "owner" is read first; toXML writes the owner under "name".
                        String owner=reader.getAttributeValue(null,"owner");
                        if(owner==null)
                        {
                            owner=reader.getAttributeValue(null,"name");
                        }
                        if(owner!=null)
                        {
                            ownerName_=owner;
                        }
                        String temp=reader.getAttributeValue(null,"autotrust");
                        if(temp!=null && temp.equalsIgnoreCase("true"))
                        {
                            autotrust_=true;
                        }
                        temp=reader.getAttributeValue(null,"kind");
                        if(temp!=null)
                        {
                            // Matching is a case-insensitive prefix, so "TCP" or "tcp/ip" give
                            // tcp. An unknown kind leaves the current value.
                            if(temp.toLowerCase().startsWith(KIND_TCP))
                            {
                                kind_=KIND_TCP;
                            }
                            else if(temp.toLowerCase().startsWith(KIND_SSH))
                            {
                                kind_=KIND_SSH;
                            }
                        }
                    }
                    else if(name.equalsIgnoreCase(XML_TAG_SOURCE))
                    {
                        level++;
                        sourceHost_=reader.getAttributeValue(null,"host");
                        // host, port, secure and daemon are all required. A missing port makes
                        // parseInt fail, and a missing secure or daemon throws on
                        // equalsIgnoreCase. Both are rewrapped below.
                        sourcePort_=Integer.parseInt(reader.getAttributeValue(null,"port"));
                        secureSource_=reader.getAttributeValue(null,"secure").equalsIgnoreCase("true");
                        sourceAsDaemon_=reader.getAttributeValue(null,"daemon").equalsIgnoreCase("true");
                    }
                    else if(name.equalsIgnoreCase(XML_TAG_TARGET))
                    {
                        level++;
                        targetHost_=reader.getAttributeValue(null,"host");
                        // A missing host attribute leaves null and fails on startsWith.
                        if(targetHost_.startsWith("$"))
                        {
                            peerMode_=true;
                        }
                        targetPort_=Integer.parseInt(reader.getAttributeValue(null,"port"));
                        secureTarget_=reader.getAttributeValue(null,"secure").equalsIgnoreCase("true");
                        targetAsDaemon_=reader.getAttributeValue(null,"daemon").equalsIgnoreCase("true");
                    }
                }
                else if(reader.isEndElement())
                {
                    // Any end tag met before two of the three tags have started is rejected. For
                    // example, a forward element that closes before its source is read throws
                    // here.
                    if(level<2)
                    {
                        throw new XMLParserException("@XML.INVALID");
                    }
                    //forward, source and target have all been read.
                    if(level==3)
                    {
                        // Moves the reader one event past that end tag. The enclosing forward end
                        // tag is left for the caller.
                        reader.next();
                        return;
                    }
                }
                reader.next();
            }
        }
        catch(Exception e)
        {
            // Every failure is rewrapped with the "[XML.READER]" prefix, including the
            // "@XML.INVALID" thrown above.
            throw new XMLParserException("[XML.READER] "+e.toString());
        }
    }



    /**
     * This is true only after registerPort has replaced a port of 0 or less with a free one.
     */
    public boolean isAutoPort()
    {
        return this.auto_;
    }


    /**
     * Set a port forwarder to auto port.
     * With this setting, when the port forward is stopped, it looks up for
     * the next best port and proceed. This is useful in tunneling, and the
     * user expects to be a connecting to different ports without been
     * noticed.
     */
    public void setAutoPort()
    {
        // This only clears the port. auto_ is set later by registerPort, and only if the source is
        // a daemon.
        this.sourcePort_ =0;
    }


    /**
     * Stop all port proxies.
     */
    public static final void stopAll()
    {
        // Stops every port of every lease owner. Ports whose owner is not tagged with a forwarder
        // are skipped by stop(int).
        SocketOwner [] owners =SocketLease.list();
        for (int i = 0; i < owners.length; i++)
        {
            int [] ports=owners[i].getPorts();
            for (int j = 0; j < ports.length; j++)
            {
                stop(ports[j]);
            }
        }
    }




    /**
     * Get a list of active port forwarders
     * @return an array of active port forwarders.
     */
    public static final AbstractPortForward [] getPortForwarders()
    {
        SocketOwner [] owners=SocketLease.list();
        Vector forwarders=new Vector();
        for (int i = 0; i < owners.length; i++)
        {
            // Only owners registered by registerPort carry a forwarder tag. Owners with a null or
            // other tag are left out.
            if(owners[i].getTag() instanceof AbstractPortForward)
            {
                forwarders.add(owners[i].getTag());
            }
        }
        return (AbstractPortForward [])forwarders.toArray(new AbstractPortForward[0]);
    }


    /**
     * Stop a PortForward and free up the port.
     * @param port The port to correspond when stopping.
     * @return True if the PortForward is stopped, false otherwise.
     */
    public static final boolean stop(int port)
    {
        boolean stopped=false;
        // Returns false when no owner holds the port or the owner's tag is not a forwarder.
        SocketOwner socketOwner=SocketLease.getForPort(port);
        if(socketOwner!=null)
        {
            Object forwarder=socketOwner.getTag();
            if(forwarder instanceof AbstractPortForward)
            {
                ((PortForward)forwarder).stop();
                // The forwarder's stop() removes its lease by owner name. This call also removes
                // the port entry itself.
                SocketOwner.remove(port);
                stopped=true;
            }

        }
        return stopped;
    }


    //##################################################################

    /**
     *Register the port and "leases" the port to the machine
     *
     *@exception SocketLeaseException can be thrown when it fails to register
     *the port. This is most likely because the port is registered by other
     *processors. This may be a security hole which please never open ports
     *that you know that you're going to use.
     */
    private final void registerPort()throws SocketLeaseException
    {
        //this is where it gets weird, if the default socket is <= 0
        //then it is considered a daemon socket.

        if(sourcePort_ <=0) //negative or 0 port
        {
            //stop if this is not a daemon socket.
            if(!this.sourceAsDaemon_)return;


            // Reached only for daemon sources. A non-daemon source with a port of 0 or less
            // returns above without leasing anything.
            sourcePort_ =SocketLease.getFreePort();
            // getFreePort returns 0 when no port could be found.
            if(sourcePort_ ==0)throw new SocketLeaseException("@SOCKET.LEASE.FAILED");
            // Marks the port as chosen here. toXML then writes 0, so a reloaded forwarder asks for
            // a fresh free port.
            this.auto_=true;
            //*********************
            System.out.println("[AUTOPORT] Entering automatic tunneling mode at port "+sourcePort_);
            //********************
        }
        else if(!SocketLease.isOffRangePortAvailable(sourcePort_))
        {
            // An explicit port must pass the off-range availability check, otherwise nothing is
            // leased.
            throw new SocketLeaseException("@SECURITY.PORT.OCCUPIED= Port = "+sourcePort_);
        }
        // A new owner is created on every call, named after ownerName_. stop() later removes the
        // lease by that same name.
        SocketOwner owner=new SocketOwner(ownerName_);
        // The tag is what lets stop(int) and getPortForwarders find this forwarder from a port or
        // owner.
        owner.setTag(this);

        //*************************************************
        //lease the port for a very long time.
        owner.add(sourcePort_,this.sourceAsDaemon_,315360000);
    }


    //############################# GET ###########################################
    /**
     * Get the name of the owner.
     * Treat it like a name that you could refer to the port forwarder in the future
     * (e.g.g stop it)
     *@return the name of the port owner.
     */
    public String getOwner()
    {
        return this.ownerName_;
    }


    /**
     *Set the owner of a port forwarder.
     *@param name The name of the owner.
     */
    public void setOwner(String name)
    {
        // stop() removes the lease by this name. Keep the name unchanged between registering the
        // port and stopping it.
        ownerName_=name;
    }

    /**
     *isRunning tests whether the PortFoward is running or not.
     *@return true if the port forwarder is running
     */
    public boolean isRunning()
    {
        return running_;
    }

    /**
     * Set the timeout for transmitter
     *@param timeoutSeconds The number of seconds to timeout.
     */
    public void setTimeout(int timeoutSeconds)
    {
        timeout_=timeoutSeconds;
    }

    /**
     *Gets the Source security setting.
     *@return true if the Source is SSL secure.
     */
    //#############################################################
    public boolean isSourceSecure()
    {
        return secureSource_;
    }

    /**
     *Gets the Target security setting.
     *@return true if the Target is SSL secure.
     */
    public boolean isTargetSecure()
    {
        return secureTarget_;
    }


    /**
     * Set Auto trust to the encryption agent.
     *@param b If true, then whenever a tunnel
     *is created, the class trusts every other client automatically.
     */
    public void setAutoTrust(boolean b)
    {
        autotrust_=b;
    }

    /**
     * Get the auto trust setting.
     *@return true if the tunnel is set up to automatically trust every other
     *user.
     */
    public boolean getAutoTrust()
    {
        return autotrust_;
    }


    /**isSourceDaemon
     *@return true if the source listens on a permanent basis or false otherwise.
     */
    public boolean isSourceDaemon()
    {
        return sourceAsDaemon_;
    }

    /**
     * isTargetDaemon
     *@return true if the target listens on a permanent basis or false otherwise.
     */
    public boolean isTargetDaemon()
    {
        return targetAsDaemon_;
    }


    /**
     * Gets the source host. The source host is the host that listens
     * for connection other machine.
     *@return the source host.(e.g. if you bind to localhost then source host is localhost
     */
    public String getSourceHost()
    {
        return sourceHost_;
    }
    /**
     * Get the target host, the
     * place where you would connect to.
     *@return the target host.
     */
    public String getTargetHost()
    {
        return targetHost_;
    }

    /**
     *Get the source port.
     *@return the source port
     */
    public int getSourcePort()
    {
        return sourcePort_;
    }

    /**
     * Returns the target port.
     * @return the target port.
     */
    public int getTargetPort()
    {
        return targetPort_;
    }



    /**
     * Compares two port forward objects. Return true if both ports are
     * identical and false otherwise.
     *@param thing The Object to compare.
     *@return true if both object is equivalent. False if otherwise.
     */
    @Override
    public boolean equals(Object thing)
    {
       if(!(thing instanceof AbstractPortForward))return false;
       AbstractPortForward p=(AbstractPortForward)thing;
       // Equality covers only the six endpoint settings. Owner, kind, daemon flags and autotrust
       // are ignored.
       return this.isSourceSecure()==p.isSourceSecure()
               && this.isTargetSecure()==p.isTargetSecure()
               && this.getSourceHost().equals(p.getSourceHost())
               && this.getTargetHost().equals(p.getTargetHost())
               && this.getSourcePort() ==p.getSourcePort()
               && this.getTargetPort() ==p.getTargetPort();
    }

    /**
     * isAutoTrust
     *@return true if the port forwarder is set as "auto trust"
     */
    public boolean isAutoTrust()
    {
        return autotrust_;
    }


    /**
     * Set the port type, i.e. whether the sockets
     * are daemon.
     *@param sourceDaemon Use true to make the source a hot socket.
     *@param targetDaemon Use true to make the target a hot socket.
     */
    public void setPortType(boolean sourceDaemon,boolean targetDaemon)
    {
        sourceAsDaemon_=sourceDaemon;
        targetAsDaemon_=targetDaemon;
    }

    /**
     * Converts the component to an XML document.
     *@return The string representation of XML.
     */
    public String toXML()
    {
          String xml="<"+XML_TAG+" name=\""+getOwner()+"\" autotrust=\""+autotrust_+"\" kind=\""+kind_+"\" >";
          // Auto ports are written as 0 so that the saved form does not pin the port chosen in
          // this run.
          int p=this.isAutoPort()?0: sourcePort_;
          xml+="<"+XML_TAG_SOURCE+" host=\""+sourceHost_+"\" port=\""+p+"\" secure=\""+secureSource_+"\" daemon=\""+isSourceDaemon()+"\"/>";
          xml+="<"+XML_TAG_TARGET+" host=\""+targetHost_+"\" port=\""+targetPort_ +"\" secure=\""+secureTarget_ +"\" daemon=\""+isTargetDaemon()+"\"/>";
          xml+="</"+XML_TAG+">";
          return xml;
    }


    /**
     * Get the kind of the tunnel. for TCP just return tcp, for SSH/TLS/GSS return ssh etc.
     * @return The kind of tunnel.
     */
    public String getKind()
    {
        return this.kind_;
    }



    /**
     * isPeerMode tells if the portForward is in a P2P mode.
     * this happens when the target host begins with $ i.e.
     * it is referenced by using a hostname.
     */
    public final boolean isPeerMode()
    {
        return this.peerMode_;
    }


    /**
     * Get a String representations of the class.
     *@return String representation of the class.
     */
    @Override
    public String toString()
    {
        String msg="FORWARDING: ";
        if(autotrust_)
        {
            msg+="[AUTOTRUST]";
        }
        else
        {
            msg+="[TUNNEL]";
        }
        msg+="{SOURCE: host=\""+sourceHost_+"\", port="+sourcePort_ +", "+(secureSource_?"SECURE":"INSECURE")+","+
                (isSourceDaemon()?"DAEMON":"PLAIN") +"}:";
        msg+="{TARGET: host=\""+targetHost_+"\", port="+ targetPort_ +", "+(secureTarget_?"SECURE":"INSECURE")+","
                +(isTargetDaemon()?"DAEMON":"PLAIN")+"}";
        return msg;
    }

    /**
     * Stop the forwarder.
     */
    public void stop()
    {
        // Removes the lease registered under the current owner name.
        SocketLease.remove(this.ownerName_);
    }


    /**
     * Set the source socket.
     *@param sock The socket to attach to as source
     *
     *@exception MirerixException can be thrown when the socket is not properly
     *configured, e.g. non registered socket.
     */
    public void setSourceSocket(Socket sock) throws MirerixException
    {
          if(sock!=null)
          {
           // A socket given directly is treated as a plain connection, not a listening daemon.
           sourceAsDaemon_=false;
           sourceSocket_=sock;
           // Socket.getPort is the remote port, or 0 if the socket is not connected.
           sourcePort_=sock.getPort();
          }
    }

    /**
     * Set the target socket.
     *@param sock The socket of the target host.
     */
    public void setTargetSocket(Socket sock) throws MirerixException
    {
        if(sock!=null)
        {
         targetAsDaemon_=false;
         targetSocket_=sock;
         targetPort_=sock.getPort();
        }
    }

  /**
   * Run when the object is started. Registers the source port.
   */
    @Override
    public void run()
    {
          try
          {
                   // Only leases the source port. No traffic is forwarded by this method.
                   registerPort();
          }
          catch(Exception e)
          {
               System.err.println("[PORTFORWARD] "+e.toString());
          }
    }



    public final void setTag(Object tag)
    {
        tag_=tag;
    }

    public final Object getTag()
    {
        return tag_;
    }
}
