package mirerix.database.peer;

import java.util.Hashtable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import mirerix.protocol.Protocol;

/**
 ** Handles the queueing of protocol data between the client queue and the
 ** server queue.
 **/

public class PeerDispatcher {

    /** The queue object. */
	
    private static final Hashtable queue_ = new Hashtable();
    
    /** The protocol object. */
	
    private Protocol protocol_ = null;

    /** 
     ** Creates a <code>PeerDispatcher</code> object.
     **
     ** @param protocol The protocol to dispatch.
     **/
    
    public PeerDispatcher(Protocol protocol) {
        this.protocol_ = protocol;
    }

    /** 
     ** Dispatch the request and return the response protocol object, waiting
     ** at most the specified timeout.
     **
     ** @param timeout The timeout to use.
     **
     ** @return The protocol object, or null if no response was taken.
     **
     ** @exception InterruptedException if interrupted while waiting.
     **/
    
    public Protocol dispatch(int timeout) throws InterruptedException {

        // Queues are keyed by group, so all requests of one group share one pair of synchronous
        // queues.
        String group = this.protocol_.getGroup();

        ProtocolQueue queue;
        // A queue is created on first use of a group and kept until clear removes it.
        synchronized (queue_) {
        if (!queue_.containsKey(group)) {
            queue = new ProtocolQueue(group);
            queue_.put(group, queue);
        } else {
            queue = (ProtocolQueue)queue_.get(group);
        }
        }
        // A SynchronousQueue holds nothing. The request is handed over only if a server thread
        // takes it within the timeout; otherwise no response follows and null is returned.
        synchronized (queue) {
        queue.putRequest(this.protocol_, timeout);
        // Waits up to timeout seconds for the server to put the response.
        if (!queue.takeResponse(timeout)) {
            return null;
        }
        return queue.getResponse();
        }
    }

    /** 
     ** Retrieves the queue of the specified group returning null if no 
     ** queue with the specified group could be found.
     **
     ** @param group The group of the queue to retrieve.
     **
     ** @return The protocol queue.
     **/
    
    public static final ProtocolQueue getQueue(String group) {
        if (!queue_.containsKey(group)) {
            return null;
        }
        return (ProtocolQueue)queue_.get(group);
    }

    /** 
     ** Clears the specified group from the internal queue object.
     **
     ** @param group The group to clear.
     **/
    
    public static final void clear(String group) {
        // Later dispatches for this group get a fresh queue. Threads already holding the old queue
        // keep using it.
        queue_.remove(group);
    }

    /**
     ** The queue that protocol requests and responses get written to and read from.
     **/
		
    public static class ProtocolQueue {

	/** The id being used. */
	
        private String id_ = null;

	/** The protocol request being used. */
	
        private Protocol request_ = null;

	/** The protocol response being used. */
	
        private Protocol response_ = null;
	
	/** The synchronous queues: requests at index 0, responses at index 1. */
	
	private SynchronousQueue[] queue_ =
	    {
		new SynchronousQueue(),
		new SynchronousQueue()
	    };
	
        /**
         ** Constructs a protocol queue object with the specified id.
	 **
	 ** @param id The id to use.
	 **/
	
        public ProtocolQueue(String id) {
            this.id_ = id;
        }

        /**
         ** Puts a protocol request with the internal client queue.
	 **
	 ** @param protocol The protocol to put.
	 ** @param timeout  The timeout to use.
         **
         ** @return True if the request was put.
	 **
	 ** @exception InterruptedException if interrupted while waiting.
         **/
        
        public boolean putRequest(Protocol protocol, int timeout) throws InterruptedException {
	    // With timeout 0, add does not wait. It succeeds only if a taker is already blocked, and
	    // otherwise throws IllegalStateException.
	    return (timeout == 0) ? queue_[0].add(protocol) : queue_[0].offer(protocol,timeout,TimeUnit.SECONDS);
        }

        /** 
         ** Retrieves the request.
         **
         ** @return The request.
	 **/
        
        public Protocol getRequest() {
            return request_;
        }

        /** 
         ** Removes the request.
         **
	 ** @param timeout The timeout value.
         **
         ** @return True if the request was removed.
	 **
	 ** @exception InterruptedException if interrupted while waiting.
	 **/
	
        public boolean takeRequest(int timeout) throws InterruptedException {
            // With timeout 0 the poll returns at once, and the stored request may be null.
            if(timeout == 0) {
                request_ = (Protocol)queue_[0].poll();
                return true;
            } else {
                // Stored so getRequest can return it after this call.
                request_ = (Protocol)queue_[0].poll(timeout, TimeUnit.SECONDS);
		return request_ != null;
            }
        }

        /** 
         ** Puts a response in the server queue.
	 **
	 ** @param protocol The protocol to put.
	 ** @param timeout The timeout value.
         **
         ** @return True if the response was put.
	 **
	 ** @exception InterruptedException if interrupted while waiting.
         **/
        
        public boolean putResponse(Protocol protocol, int timeout) throws InterruptedException {
            // The same zero-timeout rule as putRequest applies.
            return (timeout == 0) ? queue_[1].add(protocol) : queue_[1].offer(protocol, timeout, TimeUnit.SECONDS);
        }

        /** 
         ** Removes the response from the internal queue.
	 **
	 ** @param timeout The timeout value.
         **
         ** @return True if the response could be removed.
	 **
	 ** @exception InterruptedException if interrupted while waiting.
         **/
        
        public boolean takeResponse(int timeout) throws InterruptedException {
            // With timeout 0 the poll returns at once, and the stored response may be null.
            if (timeout == 0) {
                response_ = (Protocol)queue_[1].poll();
		return true;
            } else {
                response_ = (Protocol)queue_[1].poll(timeout, TimeUnit.SECONDS);
		return response_ != null;
            }
        }

        /** 
         ** Retrieves the response.
         **
         ** @return The protocol response.
         **/
        
        public Protocol getResponse() {
            return this.response_;
        }
	
    }
    
}
