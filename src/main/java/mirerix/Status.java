package mirerix;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import mirerix.file.FileSystem;
import mirerix.util.Date;

/**
 * Class that handles output to screen, terminal or file. If a logfile is specified, messages are written to file. If an logfile is not specified, a status is written to screen.
 */
public class Status {
	/** By size */
	public static final int LOG_BY_SIZE = 0;
	/** By date */
	public static final int LOG_BY_DATE = 1;
	/** Default log size in kilobytes */
	public static final int LOG_DEFAULT_SIZE = 1024;
	/** Log errors up to 1 meg in memory */
	public static final int LOG_ERROR_SIZE = 1024;
	/** Log warnings up to 1 meg in memory */
	public static final int LOG_WARNING_SIZE = 1024;
	/** By line separator */
	public static String NEWLINE = "\n";
	/** Filepath of the local log */
	public static String DEFAULT_LOGFILE_NAME = System.getProperty("java.io.tmpdir", ".") + "/" + "status.log";
	/** Current log date */
	private static Date currentDate_ = new Date();
	static {
		// This runs once, when the class is first loaded.
		println("Default log file is located at : " + DEFAULT_LOGFILE_NAME);
	}
	/** Maximum log size */
	private long logsize_ = Status.LOG_DEFAULT_SIZE;
	/** Filepath of the log */
	private String filepath_ = null;
	/** Storage for current log message */
	private StringBuffer message_ = new StringBuffer();
	/** Storage for last line message */
	private String lastMessage_ = "";
	/** Storage for current error messages */
	private StringBuffer errors_ = new StringBuffer();
	/** Storage for current warning messages */
	private StringBuffer warnings_ = new StringBuffer();
	/** Storage for the log type of the status */
	private int mode_ = LOG_BY_SIZE;
	/** Keeps all messages in memory */
	private boolean memoryLog_ = true;
	/** Storage for current sequence number */
	private long sequence_ = 0;
	/** Storage for the number of times this log has been rotated */
	private int filecount_ = 0;
	/**
	 * Creates a default logger. All logs are written to a file called "status.log" in the temp_dir directory.
	 */
	public Status() {
		// Instances made this way always write to the shared temp-directory file.
		this.filepath_ = DEFAULT_LOGFILE_NAME;
	}
	/**
	 * Creates a library with a status filepath. If the filepath is null, logging is only done to screen or memory.
	 * @param filepath Filepath of status log (null for screen or memory)
	 */
	public Status(String filepath) {
		this.setLogFile(filepath);
	}
	/**
	 * Creates a new status.
	 * @param status Another status
	 */
	public Status(Status status) {
		// filepath_ stays null here, so this copy logs to the screen.
		this.append(status);
	}
	/**
	 * Sets the logfile. When null is passed to the logfile, logging is set to the screen or memory.
	 * @param logFile A designated log file or null (for screen or memory logging)
	 * @return boolean  false if a previous logfile was removed; true otherwise
	 */
	public boolean setLogFile(String logFile) {
		boolean result = true;
		// The method returns false only when an existing file is replaced by null. Every other
		// change, or no change at all, returns true.
		if (this.filepath_ == null || !this.filepath_.equals(logFile)) {
			// if a logfile is set
			if (this.filepath_ != null && logFile == null) {
				this.filepath_ = null; // remove the log and use screen instead
				result = false;
			} else {
				this.filepath_ = logFile;
			}
		}
		return result;
	}
	/**
	 * Sets the maximum logsize in kilobytes. After the byte limit is reached, messages are truncated at the head.
	 * @param kb Maximum log size in kilobytes (1024 * b)
	 */
	public void setLogSize(long kb) {
		// The limit is in kilobytes. trim() compares characters against kb * 1024, so the default
		// of 1024 means 1,048,576 characters.
		this.logsize_ = kb;
	}
	/**
	 * Retrieve the maximum log size.
	 * @return long The maximum size of the log in kilobytes
	 */
	public long getLogSize() {
		return this.logsize_;
	}
	/**
	 * Get the log mode.
	 * @return Audit mode of log
	 */
	public int getLogMode() {
		return this.mode_;
	}
	/**
	 * Copies a library to the error status. All warning and error logged in a library are appended to the current error status.
	 * @param lib Library to copy status from
	 */
	public void append(Library lib) {
		Status status = lib.getStatus();
		this.append(status);
	}
	/**
	 * Copies a status to the current one.
	 * @param status Status to append
	 */
	public void append(Status status) {
		// Only the main log is trimmed here. The copied error and warning logs are not
		// size-checked until the next error() or warning().
		this.errors_.append(status.getErrorLog());
		this.warnings_.append(status.getWarningLog());
		this.message_.append(status.getLog());
		this.lastMessage_ = status.getLastMessage();
		this.trim();
	}
	/**
	 * Returns the entire current history of the log, warning log and error log.
	 * @return String A current log history
	 */
	public String getHistory() {
		String s = "";
		s += "LOG HISTORY:\n" + this.message_.toString();
		s += "\n";
		s += "ERRORS HISTORY:\n" + this.errors_.toString();
		s += "\n";
		s += "WARNINGS HISTORY:\n" + this.warnings_.toString();
		return s;
	}
	/**
	 * Logs an string to the screen.
	 * @param message
	 */
	public void log(Object message) {
		if (message == null) {
			// A null message is logged as an empty line with no prefix and consumes no sequence
			// number.
			this.log(null, "");
		} else {
			this.log("[LOG-" + this.sequence_++ + " " + Date.timestamp() + "] ", message);
		}
	}
	/**
	 * Debug mode
	 * @param object Anything
	 */
	public void debug(Object object) {
		this.lastMessage_ = "[DEBUG-" + this.sequence_++ + " " + Date.timestamp() + "] " + object + "\n";
		if (this.memoryLog_) {
			this.message_.append(lastMessage_);
		}
		if (this.filepath_ != null) {
			// write to file and do not print out to screen
			this.write(lastMessage_);
		} else {
			Status.print(lastMessage_);
		}
	}
	/**
	 * Logs a message to the log file, or to the standard output if no log file is set.
	 * @param message Message to print
	 */
	public void log(String prefix, Object message) {
		String s = prefix == null ? "" : prefix;
		// message must be non-null, because toString() is called on it.
		this.lastMessage_ = s + message.toString() + "\n";
		if (this.memoryLog_) {
			this.message_.append(this.lastMessage_);
		}
		if (this.filepath_ != null) {
			this.write(lastMessage_);
		} else {
			Status.print(this.lastMessage_);
		}
		this.trim();
	}
	/**
	 * Trims the head of the status message. This method is only called after a log or error message is printed. Removes lines until the size of the message is under the logsize_ limit of bytes.
	 */
	private void trim() {
		// delete(0, n) stops before the newline, so the next pass sees n == 0 and removes it. A
		// remaining text with no newline stops the loop even if it is over the limit.
		while (this.message_.length() > (this.logsize_ * 1024)) {
			int n = this.message_.indexOf("\n");
			if (n > 0) {
				this.message_ = this.message_.delete(0, n);
			} else if (n == 0) {
				this.message_ = this.message_.deleteCharAt(0);
			} else {
				break;
			}
		}
	}
	/**
	 * Logs an error message to the current list of errors in this log object.
	 * @param errormsg Error message.
	 */
	public void error(Object errormsg) {
		// Errors go through log() first, so they also appear in the main log and the file.
		// lastMessage_ then holds the formatted entry that is copied into errors_.
		this.log("[ERROR-" + this.sequence_++ + " " + Date.timestamp() + "] ", errormsg.toString());
		if (this.memoryLog_) {
			this.errors_.append(this.lastMessage_);
		}
		// The in-memory error log is capped at 1024 * 1024 = 1,048,576 characters and trimmed line
		// by line from the head.
		while (this.errors_.length() > Status.LOG_ERROR_SIZE * 1024) {
			int n = this.errors_.indexOf("\n");
			if (n > 0) {
				this.errors_ = this.errors_.delete(0, n);
			} else if (n == 0) {
				this.errors_ = this.errors_.deleteCharAt(0);
			} else {
				break;
			}
		}
	}
	/**
	 * Logs a warning message to the current list of warnings in this log object.
	 * @param warningmsg Warning message.
	 */
	public void warning(Object warningmsg) {
		// The prefix uses '@' between sequence and timestamp where the other prefixes use a space.
		this.log("[WARNING-" + this.sequence_++ + "@" + Date.timestamp() + "] ", warningmsg.toString());
		if (this.memoryLog_) {
			this.warnings_.append(this.lastMessage_);
		}
		while (this.warnings_.length() > Status.LOG_WARNING_SIZE * 1024) {
			int n = this.warnings_.indexOf("\n");
			if (n > 0) {
				this.warnings_ = this.warnings_.delete(0, n);
			} else if (n == 0) {
				this.warnings_ = this.warnings_.deleteCharAt(0);
			} else {
				break;
			}
		}
	}
	/**
	 * Return the current log message in the status.
	 * @return String Current log in this status
	 */
	public String getLog() {
		return this.message_.toString();
	}
	/**
	 * Return the current error message in the status.
	 * @return String Current error log in this status
	 */
	public String getErrorLog() {
		return this.errors_.toString();
	}
	/**
	 * Return the last message in the status.
	 * @return String Current last message in this status
	 */
	public String getLastMessage() {
		return this.lastMessage_;
	}
	/**
	 * Checks whether the current status has an error.
	 * @return boolean  true if there is an error; false otherwise
	 */
	public boolean hasError() {
		return this.errors_.length() > 0;
	}
	/**
	 * Checks whether the current status has a warning.
	 * @return boolean  true if there is an warning; false otherwise
	 */
	public boolean hasWarning() {
		return this.warnings_.length() > 0;
	}
	/**
	 * Return the current warning message in the status.
	 * @return String Current warning log in this status
	 */
	public String getWarningLog() {
		return this.warnings_.toString();
	}
	/**
	 * Retrieves the current sequence number of a status.
	 * @return long The current sequence number of status
	 */
	public long getSequence() {
		// Every call consumes a sequence number, so the next log entry gets a higher one.
		return this.sequence_++;
	}
	/**
	 * Writes message to disk file. Appends to the file. The file is rotated according to the log mode.
	 */
	private void write(String message) {
		FileOutputStream os = null;
		try {
			// Rotation is checked before each write, so the message goes to the fresh file after a
			// rotation.
			this.checkFileMode(); // check to see if file is too big, rotate it for a newly minted file if necessary
			if (!FileSystem.fileExists(this.filepath_)) {
				// The parent directory is created when the log file does not exist yet.
				String basedir = FileSystem.getBaseDirectory(this.filepath_);
				FileSystem.createDir(basedir);
			} 
			os = new FileOutputStream(this.filepath_, true);
			// getBytes() encodes with the platform default charset.
			os.write(message.getBytes());
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Set the mode of this file: LOG_BY_DATE to rotate daily, or LOG_BY_SIZE to rotate by size. Default mode is LOG_BY_SIZE.
	 * @param mode Log mode
	 */
	public void setLogMode(int mode) {
		this.mode_ = mode;
	}
	/**
	 * Read in the entire log file.
	 * @return String Log file
	 */
	public String read() {
		// The file is read in 4096-char chunks. On failure, whatever was read so far is returned,
		// possibly an empty string.
		char[] buffer = new char[4096];
		int len;
		StringBuffer str = new StringBuffer();
		str.append("");
		try {
			FileReader fr = new FileReader(this.filepath_);
			BufferedReader reader = new BufferedReader(fr);
			while (true) {
				len = reader.read(buffer, 0, buffer.length);
				if (len == -1) {
					break;
				} else {
					str.append(buffer, 0, len);
				}
			}
			reader.close();
			fr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str.toString();
	}
	/**
	 * Clear the current status. Resets all data and memory of status.
	 */
	public void clear() {
		this.message_.delete(0, this.message_.length());
		this.lastMessage_ = "";
		this.warnings_.delete(0, this.warnings_.length());
		this.errors_.delete(0, this.errors_.length());
		if (this.filepath_ != null) {
			File f = new File(this.filepath_); // file does not have to exist
			// Rotated history files are not removed, and sequence_ is not reset.
			f.delete();
		}
	}
	/**
	 * Get the filepath. If not log is set, return null.
	 * @return String Filepath of log or null if no log file is Set
	 */
	public String getFilePath() {
		return this.filepath_;
	}
	/**
	 * Return the current status as a string.
	 * @return String Full text status
	 */
	public String toString() {
		String filepath;
		if (this.filepath_ != null) {
			filepath = this.filepath_;
		} else {
			filepath = "(In-Memory Log)";
		}
		String msg = ">> BEGINNING OF LOG: " + filepath + "\n";
		msg += this.getHistory();
		msg += ">> END OF LOG: " + filepath + "\n";
		return msg;
	}
	/**
	 * Checks whether the log file must be rotated. If it does, the current file is copied to a history file, deleted, and recreated.
	 */
	private void checkFileMode() {
		if (this.filepath_ != null) {
			String historyFile = null;
			switch (this.mode_) {
				case LOG_BY_SIZE:
					// The threshold is logsize_ * 1024 bytes. "status.log" rotates to
					// "status(0).log" in the same directory, then "status(1).log". filecount_ is
					// per instance and starts at 0.
					if (FileSystem.getFileSize(this.filepath_) > this.getLogSize() * 1024) {
						String filename = FileSystem.getFilenameOnly(filepath_);
						do {
							historyFile = FileSystem.getBaseDirectory(this.filepath_) + "/" + filename + "(" + this.filecount_ + ")." + FileSystem.getExtension(this.filepath_);
							this.filecount_++;
						} while (FileSystem.fileExists(historyFile));
					}
					break;
				case LOG_BY_DATE:
					Date now = new Date();
					// currentDate_ is static and shared by all Status instances.
					String filename = FileSystem.getBaseDirectory(this.filepath_) + File.separator + Status.currentDate_.toStringDate() + "_" + FileSystem.getFilename(this.filepath_);
					if (Status.currentDate_.difference(now) != 0) {
						// crossed date boundary, save current log and create new one
						historyFile = filename;
						Status.currentDate_ = now;
					}
					break;
				default:
					break;
			}
			// rotate if necessary
			if (historyFile != null) {
				// copy file
				FileSystem.fileCopy(this.filepath_, historyFile, true);
				// delete file
				FileSystem.deleteFile(this.filepath_);
				// create new file
				try {
					FileSystem.truncateFile(this.filepath_);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Keep messages in memory as well as file. If a logfile is not set, this variable has no effect. By default, the message log is cached to file and kept in memory.
	 * @param memoryLog true to keep all messages in memory (and file); false to store messages in file.
	 */
	public void setMemoryLog(boolean memoryLog) {
		// With no log file, this call has no effect and messages stay in memory.
		if (this.filepath_ != null) {
			this.memoryLog_ = memoryLog;
		}
	}
	/**
	 * Sets all output (including System.out.println()) to go to a file. Only the local JVM is affected.
	 * @param systemFile Name of the system file
	 */
	public final static void setSystemOut(String systemFile) {
		FileOutputStream output;
		try {
			output = new FileOutputStream(systemFile, true);
	        BufferedOutputStream bos = new BufferedOutputStream(output);
	        PrintStream stream = new PrintStream(bos, true);
			System.setOut(stream);
			// stderr shares the stream, and the PrintStream flushes automatically on println.
			System.setErr(stream); // to prevent stack trace from going out to screen
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Print line to the screen.
	 * @param o Object to place on the screen
	 */
	public final static void println(Object o) {
		System.out.println(o);
	}
	/**
	 * Print text on screen.
	 * @param o Object to place on the screen
	 */
	public final static void print(Object o) {
		System.out.print(o);
	}
}
