/*
 * Exception declared by mapper-set validation, created with or without a message.
 */
package mirerix.mapper;

import mirerix.MirerixException;

public class ValidationException extends MirerixException
{
  public ValidationException()
  {
    super();
  }

  public ValidationException(String message)
  {
    super( message );
  }
}
