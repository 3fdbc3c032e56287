package mirerix.database.peer;

import mirerix.MirerixException;
import mirerix.database.Agent;
import mirerix.protocol.Protocol;
import mirerix.protocol.RequestHandler;
import mirerix.protocol.ResponseHandler;
import mirerix.xml.XMLParser;

/**
 ** Sends the request <code>Protocol</code> object to the peer and binds
 ** the returned response.
 **/

public class PeerAgent extends Agent {

	/** Default timeout to use, in seconds. */
	
	public static final int DEFAULT_TIMEOUT = 120;
    
    /**
     * Shared by every agent in the JVM, so switching it changes how all later calls run, not just
     * this instance's.
     */
    private static boolean mock_ = false;
    
	/** Timeout to use. */

    private int timeout_ = DEFAULT_TIMEOUT;
    
	/** Request received. */

    private Protocol request_;
    
    /**
     ** Creates a <code>PeerAgent</code> object with the specified protocol request object.
     **
     ** @param request The <code>Protocol</code> request object.
     **/
    
    public PeerAgent(Protocol request) {
        request_ = request;
    }

    /**
     ** Executes the <i>Instruction</i> represented by this agent.
     **
     ** @return The object bound from the response.
     **/
    
    public Object call() throws MirerixException, InterruptedException {
        ResponseHandler receiver;
        Protocol response;
        // In mock mode the request runs in-process through a RequestHandler, so no dispatcher
        // queue or group is involved.
        if (mock_) {
            RequestHandler interpreter;
            new RequestHandler(request_);
            interpreter = new RequestHandler(request_);
            interpreter.execute();
            response = interpreter.getResponse();
            // The response is written to XML and parsed again, so the caller binds from the
            // serialized form on both paths.
            response = new Protocol(new XMLParser(response.toXML()));
            new ResponseHandler(response);
            receiver = new ResponseHandler(response);
            return receiver.bind();
        } else {
            PeerDispatcher dispatcher = new PeerDispatcher(request_);
            response = dispatcher.dispatch(timeout_);
            // Null means no response arrived within timeout_ seconds. Group and session identify
            // the exchange that stalled.
            if (response == null) {
                throw new MirerixException("@PROTOCOL.DISPATCH.FAILED= : " + request_.getGroup() + " - " + request_.getSession());
            }
            response = new Protocol(new XMLParser(response.toXML()));
            new ResponseHandler(response);
            receiver = new ResponseHandler(response);
            return receiver.bind();
        }
    }

    /**
     ** Turn Mocking on/off.  If this is set to true, then the
     ** communication layer between the client and the server is
     ** eliminated.
     **
     ** @param on Set mocking on/off.
     **/
    
    public static final void mock(boolean on) {
        mock_ = on;
    }

    /**
     ** Retrieve the timeout value.
     **
     ** @return The timeout value, in seconds.
     **/

    public int getTimeout() {
		return timeout_;
    }

    /**
     ** Set the timeout.
     **
     ** @param timeout The timeout, in seconds.
     **/
    
    public void setTimeout(int timeout) {
		timeout_ = timeout;
    }

    /**
     ** Returns <i>true</i> if the communication layer between the client
     ** and the server has been eliminated.
     **
     ** @return True or false.
     **/

    public static final boolean isMock() {
        return mock_;
    }
    
}
