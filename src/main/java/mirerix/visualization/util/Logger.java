package mirerix.visualization.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Simple logger writing messages to an output stream.
 * Messages starting with a directive (@info, @error, ...) are
 * formatted accordingly; messages starting with # get a time stamp.
 */
public final class Logger
{
	/** General logging prefix */
	private static final String INFO      = "@info";

	/** For exceptions */
	private static final String EXCEPTION = "@exception";

	/** For detailed tracing of program flow - diagnostics */
	private static final String TRACE     = "@trace";

	/** For grave errors that could make the program crash or produce unexpected results */
	private static final String ERROR     = "@error";

	/** For errors which are logged but they do not hamper the execution of the program as intended */
	private static final String WARNING   = "@warning";

	/** Global logging flag; messages are logged if this or the instance flag is on */
	public static boolean LOGGING = true;

	/** A very public logger */
	public static final Logger LOG = new Logger();

	/** Flashes the output to wherever this stream is pointing */
	private OutputStream os_ = System.out;

	/** The class from which the log is issued */
	private Class class_ = null;

	/** Logging is turned on */
	private boolean on_ = true;

	/** Tracing is turned on or not (diagnostics) */
	private boolean trace_ = false;

	/** Also stamp each row with a time stamp (must be set by setTimestamp()) */
	private boolean timestamp_ = false;

	/**
	 * Set a custom output device, defaults to <code>System.out</code>
	 * @param os output stream
	 */
	public void setOutput(OutputStream os)
	{
		os_ = os;
	}

	/**
	 * Sets the time stamp on a sequence of messages
	 * Time stamping can be overridden on a particular message by
	 * starting it with a # sign.
	 * @param timestamp flag
	 */
	public void setTimestamp(boolean timestamp)
	{
		timestamp_ = timestamp;
	}

	/**
	 * @param on instance logging flag
	 */
	public void setLogging(boolean on)
	{
		on_ = on;
	}

	/**
	 * Writes a message, formatted according to its directive prefix
	 * @param message message to log
	 */
	public final void log(String message)
	{
		// Either flag keeps logging on, and both default to true. Silencing needs both
		// setLogging(false) and LOGGING = false.
		if (on_ || LOGGING)
		{
			try
			{
				// A null stream or a null message writes nothing.
				if (os_ != null)
				{
					// The message is prefixed with information about
					// the caller: file, class, method and line number

					// the frame to the stack trace
					StackTraceElement[] stacktrace =
						Thread.currentThread().getStackTrace();

					// current method issues log,
					// the caller is the one that must be displayed
					StackTraceElement stack = stacktrace[2];

					// method calling the logger
					StackTraceElement parent = null;

					// is there a parent here? parent's parent can be
					// interesting for exceptions sometimes
					if (stacktrace.length > 3)
					{
						// Counting index 2 as the caller of log, index 3 is the caller's caller
						// and index 4 the frame above that. Both are read from a fresh stack trace
						// of the same thread.
						parent = Thread.currentThread().getStackTrace()[3];
					}

					// is there a parent host for the parent?
					StackTraceElement fromParent = null;
					if (stacktrace.length > 4)
					{
						fromParent = Thread.currentThread().getStackTrace()[4];
					}

					// Stacktrace to be written
					StringBuffer sb = new StringBuffer();

					// Write out message
					if (message != null)
					{
						// Filter logging : if the message starts with
						// the # character, then a time stamp is written
						// on the top of log message and the # character
						// is then removed
						boolean timeStamp = timestamp_;
						// A leading # forces a stamp for one message, but only while stamping is
						// off. The # and the spaces after it are then stripped, so "# DONE"
						// becomes the date in brackets followed by DONE. With setTimestamp(true)
						// the # stays in the text.
						if (!timeStamp && message.startsWith("#"))
						{
							timeStamp = true;
							message = message.substring(1).trim();
						}
						if (timeStamp)
						{
							// A Time stamp in log is preferred
							sb.append("["+(new Date())+"]");
						}

						// Strategically write message depending
						// on for what is intended for
						if (message.startsWith("@"))
						{
							// Get more information about the frame
							String classInfo = "{"+stack.getFileName()+"} ";
							String methodName   = stack.getMethodName();
							String lineNumber   = "["+stack.getLineNumber()+"]";
							String fullyQualifiedClassPath = stack.getClassName();

							// Parse specific directives
							if (message.startsWith(ERROR))
							{
								sb.append("[ERROR] ");
								sb.append(methodName+lineNumber+": ");
								// This skips the directive and one separator character, so "@error
								// disk full" gives "[ERROR] method[line]: disk full". A message of
								// exactly "@error" gives an empty text after the prefix.
								sb.append(message.substring(Math.min(ERROR.length()+1, message.length())));
							}

							else if (message.startsWith(WARNING))
							{
								sb.append("[WARNING] ");
								sb.append(methodName+lineNumber+": ");
								sb.append(message.substring(Math.min(WARNING.length()+1, message.length())));
							}

							else if (message.startsWith(INFO))
							{
								sb.append("[INFO] ");
								sb.append(message.substring(Math.min(INFO.length()+1, message.length())));
							}

							else if (message.startsWith(TRACE) && trace_)
							{
								// Trace output appears only after setTrace(true), since tracing is
								// off by default.
								sb.append("[TRACE] ");
								sb.append(classInfo+fullyQualifiedClassPath+"."+methodName+lineNumber+": ");
								sb.append(message.substring(Math.min(TRACE.length()+1, message.length())));
							}

							else if (message.startsWith(EXCEPTION))
							{
								sb.append("[EXCEPTION] ");
								sb.append(classInfo+fullyQualifiedClassPath+"."+methodName+lineNumber+": ");

								// Catch the exception
								sb.append(message.substring(Math.min(EXCEPTION.length()+1, message.length())));
								// Exceptions also name up to two frames above the caller, each on
								// its own line.
								if (parent != null)
								{
									sb.append("  from {"+parent.getFileName()+"}"+parent.getClassName()+"."+
											parent.getMethodName() + " at line "+parent.getLineNumber() + "\n");
								}
								if (fromParent != null)
								{
									sb.append("  from {"+fromParent.getFileName()+"}"+fromParent.getClassName()+"."+
											fromParent.getMethodName() + " at line "+fromParent.getLineNumber() + "\n");
								}
							}
						}
						else
						{
							// A plain message is written as is, with one space separating it from
							// a stamp.
							if (timeStamp)
							{
								sb.append(" ");
							}
							sb.append(message);
						}
						sb.append("\n");

						// Write out the formatted message
						os_.write(sb.toString().getBytes());
					}

				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the tracing flag for all upcoming log operations
	 * The trace flag, when false, will prohibit tracing messages
	 * @param on tracing flag
	 */
	public void setTrace(boolean on)
	{
		trace_ = on;
	}
}
