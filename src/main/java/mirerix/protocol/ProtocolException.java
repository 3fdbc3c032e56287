package mirerix.protocol;

import mirerix.MirerixException;

/**
 * Being a MirerixException, it is caught by handlers of MirerixException.
 */
public class ProtocolException extends MirerixException {

	public ProtocolException() {
		super();
	}

	public ProtocolException(String s) {
		super(s);
	}

}
