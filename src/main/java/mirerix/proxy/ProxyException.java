/*
 * Exception setEncoding throws for unknown encoding codes; it passes an optional message upward.
 */
package mirerix.proxy;

import mirerix.MirerixException;

public class ProxyException extends MirerixException
{
  public ProxyException(){ super(); }
  public ProxyException(String message){ super(message); }
}
