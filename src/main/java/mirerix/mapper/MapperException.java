/*
 * Exception carrying a message, thrown when a mapper name is invalid or auto-mapping fails.
 */
package mirerix.mapper;

import mirerix.MirerixException;

public class MapperException extends MirerixException
{
  public MapperException( String message )
  {
    super( message );
  }
}
