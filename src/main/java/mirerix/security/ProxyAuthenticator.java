/*
 * Answers every java.net.Authenticator request with the fixed user name and password given to the
 * constructor, converting the password to a char array on each call.
 */
package mirerix.security;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Provides authentication information. <p>
 */

class ProxyAuthenticator extends Authenticator {
  private String user_;
  private String password_;

  public ProxyAuthenticator(String user, String password) {
    user_ = user;
    password_ = password;
  }

  protected PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(user_, password_.toCharArray());
  }
}
