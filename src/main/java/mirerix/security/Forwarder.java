/*
 * Runs a thread that copies bytes from one stream to another until end of input, an I/O failure or
 * close(). It then closes both streams and clears their fields. close() only clears a flag checked
 * between reads, so a blocked read finishes first.
 */
package mirerix.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Forwarder extends Thread
{
	public static final int DEFAULT_BUFFER_SIZE = 4096;

	public Forwarder(InputStream in, OutputStream out)
	{
		in_ = in;
		out_ = out;
	}
	
	
	public void run()
	{
		System.out.println(this.getClass() + ": " + this.hashCode() + " thread STARTED.");
		
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		int count = 0;
		running_ = true;
		
		try
		{
			InputStream input = in_;
			OutputStream output = out_;
			
			// With a missing stream the loop is skipped, and the finally block still closes the
			// other one.
			if (in_ == null || out_ == null)
			{
				running_ = false;
			}
			
			while (running_)
			{
				count = input.read(buffer);
				if (count > 0)
				{
					output.write(buffer, 0, count);
					output.flush();
				}
				else if(count == -1)
				{
					break;
				}
			}
		}
		catch(IOException ex)
		{
			// A failing stream ends the forwarding; both streams are closed below
		}
		finally
		{
			// Clearing the fields after closing lets getInputStream and getOutputStream return
			// null once forwarding has ended.
			synchronized(this)
			{
				try
				{
					if (in_ != null)
					{
						in_.close();
						in_ = null;
					}
					if (out_ != null)
					{
						out_.close();
						out_ = null;
					}
				}
				catch(IOException ie)
				{
				}
			}
		}
		System.out.println(this.getClass() + ": " + this.hashCode() + " thread ENDED.");
	}
	
	
	/**
	 * Stops the loop after the current read; the streams are closed by run, not here.
	 */
	public void close()
	{
		running_ = false;
	}
	
	public InputStream getInputStream()
	{
		return in_;
	}
	
	public OutputStream getOutputStream()
	{
		return out_;
	}
	
	private InputStream in_;
	private OutputStream out_;
	private static long count_ = 0;
	private volatile boolean running_ = false;
}
