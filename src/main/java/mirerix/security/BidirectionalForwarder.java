/*
 * Relays traffic between two connected sockets on its own thread. The constructor rejects null,
 * closed or unconnected sockets and sets the read timeout on both. run wraps each socket's streams
 * in buffered data streams and starts two Forwarder threads, one per direction. It then waits on
 * the source-to-target one and clears both references. close may be called from another thread
 * while run is active, and onClose chooses which Forwarders it closes.
 */
package mirerix.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
BidirectionalForwarder creates bi-directional socket
streams for the PortForward class to use. This is an important
factor contributing to its intermediary operation.
 */


class BidirectionalForwarder extends Thread
{
    /**
     * Both flags default to true and can be changed only through onClose. closeSource_ governs the
     * source-to-target Forwarder and closeTarget_ the target-to-source one.
     */
    private boolean closeSource_=true;
    private boolean closeTarget_=true;
    
    private Socket source_=null;
    private Socket target_=null;
    
    /**
     * These are volatile because run sets and clears them on this thread while close reads them
     * from the caller's thread.
     */
    private volatile Forwarder sourceToTarget_=null;
    private volatile Forwarder targetToSource_=null;
    
    
    /**
     * Initialize a bi directional forwarder between a source and target.
     * @param source
     *      socket of source
     * @param target
     *      socket of target
     * @param timeout
     *      timeout (in seconds) to timeout when reading.
     * @throws PortException.
     */
    public BidirectionalForwarder(Socket source,Socket target,int timeout) throws PortException
    {
        // The checks run in order, so the first failing socket decides the message. A
        // PortException leaves the fields unset and no thread is started.
        if(source==null || target==null)
        {
            throw new PortException("@SECURITY.SOCKET.NULL");
        }
        
        if(source.isClosed())
        {
            throw new PortException("@SECURITY.SOCKET.CLOSED="+source+" has closed connection.");
        }
        
        if(target.isClosed())
        {
            throw new PortException("@SECURITY.SOCKET.CLOSED="+target+" has closed connection.");
        }

        if(!source.isConnected())
        { 
            throw new PortException("@SECURITY.SOCKET.CLOSED="+source+" is no longer connected.");
        }
        
        if(!target.isConnected())
        {
            throw new PortException("@SECURITY.SOCKET.CLOSED="+target+" is no longer connected.");
        }
        
        
        
        source_=source;
        target_=target;
        try
        {
         // Seconds become milliseconds, so 3600 gives 3,600,000 ms. Zero means reads never time
         // out. Only SocketException is rewrapped as a PortException.
         source_.setSoTimeout(timeout*1000);     
         target_.setSoTimeout(timeout*1000);
        }
        catch(SocketException e)
        {
            throw new PortException(e.getLocalizedMessage());
        }
    }
    
    
    /**
     * Close the streams.
     */
    public void close()
    {
        // Working on local copies keeps run's finally block from nulling a field between the check
        // and the close call. Before run has built the Forwarders, or after it ends, close does
        // nothing.
        Forwarder sourceToTarget=sourceToTarget_;
        Forwarder targetToSource=targetToSource_;
        if(sourceToTarget!=null && targetToSource!=null)
        {
            
           if(closeSource_)sourceToTarget.close();        
           if(closeTarget_)targetToSource.close();
           
        }
    }
    

    @Override
    public void run()
    {
           System.out.println(this.getClass()+" ("+hashCode()+"): "+source_+" <-> "+target_+" Thread STARTED.");
           
           if(!source_.isConnected())
           {
               System.out.println("Source is not connected.");
               return;
           }
           
           if(!target_.isConnected())
           {
               System.out.println("Target is not connected.");
               return;   
           }
           
           
           try 
          {
               // Only the source's input and the target's output are checked. If either is shut
               // down, no Forwarder starts and run falls through to its end.
               if(source_.isInputShutdown() || target_.isOutputShutdown())
               {
                   System.out.println("Both input and output stream does not appear to be open");
               }
               else
               {
              DataInputStream sourceInput=new DataInputStream(new BufferedInputStream(source_.getInputStream()));
              DataOutputStream sourceOutput=new DataOutputStream(new BufferedOutputStream(source_.getOutputStream()));
              DataInputStream targetInput=new DataInputStream(new BufferedInputStream(target_.getInputStream()));
              DataOutputStream targetOutput=new DataOutputStream(new BufferedOutputStream(target_.getOutputStream()));
              
              
              sourceToTarget_=new Forwarder(sourceInput,targetOutput);
              targetToSource_=new Forwarder(targetInput,sourceOutput);
              sourceToTarget_.start();
              targetToSource_.start();
              // run waits only on the source-to-target Forwarder, so the reverse one may still be
              // running when run returns.
              sourceToTarget_.join();
               }
          }
          catch(IOException e)
          {
              System.out.println(e.getLocalizedMessage());
          }
          catch(InterruptedException e)
          {
              System.out.println(e.getLocalizedMessage());
          }
          finally
          {
            sourceToTarget_=null;
            targetToSource_=null;
          }
          System.out.println(this.getClass()+": "+hashCode()+" thread ENDED.");
    }
    
    
    
    /**
     * Call this before close; the flags have no effect until close runs.
     */
    public void onClose(boolean closeSource,boolean closeTarget)
    {
        closeSource_=closeSource;
        closeTarget_=closeTarget;
    }
}
