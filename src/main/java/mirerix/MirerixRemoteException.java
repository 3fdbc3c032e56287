package mirerix;

import mirerix.proxy.ksoap.RemoteException;
import mirerix.util.SerialVersionUID;

/**
 * Identical to MirerixExeption except that it extends from RemoteException.
 */
public class MirerixRemoteException extends RemoteException {
	/** Serial uid */
	public static final long serialVersionUID = SerialVersionUID.GENERATE(MirerixRemoteException.class);
	/**
	 * Default constructor.
	 */
	public MirerixRemoteException() {
	}
	/**
	 * Takes in an error code or message.
	 */
	public MirerixRemoteException(String errorString) {
		super(ErrorMessages.getMessage(errorString));
	}
	
	public MirerixRemoteException(String errorString, Throwable throwable) {
		// With a null errorString, the cause text is dropped and the null-message entry is used.
		// Otherwise the cause text follows the code after ". ".
		super(ErrorMessages.getMessage(errorString == null ? null : (errorString + ". " + throwable.getLocalizedMessage())), throwable);
	}
}
