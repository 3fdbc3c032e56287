package mirerix.net;

import mirerix.MirerixException;

/**
 * Socket Lease Exception. Thrown if the lease port is invalid,
 * occupied, or not specified when needed.
 *
 * @see mirerix.net.SocketOwner
 */
public class SocketLeaseException extends MirerixException {

	public SocketLeaseException(){
		super();
	}
	
	/**
	 * The message text is passed unchanged to MirerixException.
	 */
	public SocketLeaseException(String p_strMsg){
		super(p_strMsg);
	}
	
}
