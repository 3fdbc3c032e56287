package mirerix;

import mirerix.util.SerialVersionUID;

/**
 * This class handles all MIRERIX exceptions. Each exception code is an internal property value retrievable from the message "Error.messages" resource.
 */
public class MirerixException extends Exception {
	/** Serial uid */
	public static final long serialVersionUID = SerialVersionUID.GENERATE(MirerixException.class);
	/** Storage for the error code */
	private String code_ = "@OK";
	/** Message of the error */
	private String message_ = ErrorMessages.getMessage(code_);
	/**
	 * Default constructor.
	 */
	public MirerixException() {
	}
	/**
	 * Constructor that takes an error code.
	 * @param message Error code
	 */
	public MirerixException(String message) {
		// These run after the field initializers and so replace the "@OK" defaults. For
		// "@X=detail", message_ is the expanded text plus " detail", and code_ is "@X".
		this.message_ = ErrorMessages.getMessage(message);
		this.code_ = ErrorMessages.getErrorCode(message);
	}
	/**
	 * Returns the text of the error message.
	 * @return String Error message
	 */
	public String getMessage() {
		return this.message_;
	}
	/**
	 * Returns the error code.
	 * @return String Error code
	 */
	public String getCode() {
		return this.code_;
	}
	/**
	 * Returns the descriptionof a message. (For checking an error code against an actual message)
	 * @return String Actual message of the string
	 */
	public String getMessage(String code) {
		// This ignores this exception's own code and resolves the given one.
		return MirerixException.getDescription(code);
	}
	/**
	 * Return the descriptionof a message. (For checking an error code against an actual message)
	 * @return String Actual message of the string
	 */
	public static final String getDescription(String code) {
		// since only runtime exceptions are thrown here,
		// it is not harmful to catch and return a default
		// error message.
		String s = "ABNORMAL ERROR";
		try {
			// Any runtime failure during lookup leaves the "ABNORMAL ERROR" fallback in place.
			s = ErrorMessages.getMessage(code);
		} catch (Exception e) {};
		return s;
	}
}
