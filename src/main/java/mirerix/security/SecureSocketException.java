package mirerix.security;

import mirerix.MirerixException;

/**
 * Exception for Secure Socket. <p>
 */

public class SecureSocketException extends MirerixException {
  /**
   * Default constructor.
   */
  public SecureSocketException() {}

  public SecureSocketException(String message) {
    super(message);
  }
}
