package mirerix.util;

import mirerix.MirerixException;

/**
 * Class which represents exceptions that occur with the dates.
 *
 */
public class DateException extends MirerixException
{

      /**
       * Constructs an instance of this class
       */
      public DateException()
      {
            // Builds an exception with no message.
            super();
      } //end DateException

      /**
       * Constructs an instance of this class
       */
      public DateException(String desc)
      {
            // desc is passed to MirerixException as is.
            super(desc);
      } //end DateException
} //end DateException
