/*
 * Exception used by this package for network failures, with an optional message.
 */
package mirerix.net;

import mirerix.MirerixException;

public class NetworkException extends MirerixException
{
	public NetworkException()
	{
	}

	public NetworkException(String message)
	{
		super(message);
	}

}
