package mirerix.database;

import mirerix.MirerixException;
import mirerix.util.SerialVersionUID;

/**
 * SQL exception raised by the update or fetch operation of the fetchable class.
 */
public class FetchException extends MirerixException
    {
    /**
     * The serial version id is derived from the class by a helper instead of a fixed number.
     */
    public final static long serialVersionUID = SerialVersionUID.GENERATE(FetchException.class);

    public FetchException()
        {
        super();
        }

    public FetchException(String msg)
        {
        super(msg);
        }
    }
