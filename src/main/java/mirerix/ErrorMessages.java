package mirerix;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class holds error messages retrievable only using an error code. No other error messages except those found in this class are used. An error code is a string that starts with an <b>@</b> symbol.
 * 
 * The contents are loaded from a properties file called "Error.messages".
 */
public class ErrorMessages {
	/** Default file of error messages */
	private static final String ERROR_MESSAGES_FILE = "Error.messages";
	/** Pattern of error code */
	private static String codePattern = "@[A-Za-z0-9.]+";
	/** Pattern of error code with description. A message of "=" is legal. */
	private static String codeDescriptionPattern = codePattern + "=[a-zA-Z0-9.,=~!@#$%^&*()_\\-`+={}:\"<>;\'?/\\|\\[\\] ]+";

	/** Storage for a list of messages */
	private static final Properties messages_ = new Properties();
	/** Indicates whether messages were already loaded */
	private static boolean loaded_ = false;
	/**
	 * Loads a list of messages into memory.
	 * @param properties List of error messages
	 */
	public void setMessages(Properties properties) {
		if (properties != null) {
			// The whole table is replaced and marked as loaded, so load() will not overwrite it
			// from the resource file.
			messages_.clear();
			messages_.putAll(properties);
			loaded_ = true;
		}
	}
	/**
	 * Loads the error messages file.
	 */
	protected static void load() {
		if (!loaded_) {
			InputStream stream;
			try {
				stream = ErrorMessages.class.getResourceAsStream(ERROR_MESSAGES_FILE);
				// The resource name is resolved relative to the mirerix package. If it is missing
				// or unreadable, the exception is printed and loaded_ stays false, so every later
				// lookup tries to load again.
				messages_.load(stream);
				stream.close();	
				loaded_ = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns the text string of an error message
	 * @param errorString Error code that is translated to a message
	 * @return String   Actual error message
	 */
	public static String getMessage(String errorString) {
		String message = null;
		if (errorString == null) {
			// A null code is expanded through the "@ERROR.NULL.MESSAGE" entry.
			message = getMessage("@ERROR.NULL.MESSAGE");
		}
		else {
			message = errorString;
			if (message.matches(codePattern)) {
				// that is, '@...'
				message = getInternalMessage(message.substring(1));
			}
			else if (message.matches(codeDescriptionPattern)) {
				// that is, '@...=...'
				String[] split = message.substring(1).split("=", 2);
				message = getInternalMessage(split[0]) + " " + split[1];
			}
		}
		return message;
	}
	/**
	 * Unlike the '@' error code, this description is free of text. So, the description can be free of error descriptions. 
	 * @param errorString Error code that is translated to a message
	 * @return String   Actual error message
	 */
	public static String getUserMessage(String errorString) {
		String message = errorString;
		// errorString must be non-null here, because there is no null branch.
		if (message.matches(codePattern)) {
			if (isInternalCode(message)) {
				message = getInternalMessage(message.substring(1));
			}
		}
		else if (message.matches(codeDescriptionPattern)) {
			// that is, '@...=...'
			String[] split = message.substring(1).split("=", 2);
			if (isInternalCode(split[0])) {
				message = getInternalMessage(split[0]) + " " + split[1];
			}
			else {
				// An unknown code keeps the "[CODE] text" form without lookup. getErrorCode maps
				// that bracket form back to "@CODE".
				message = "[" + split[0] + "] " + split[1];
			}
		}
		return message;
	}
	/** 
	 * Returns the error code description only
	 * @param errorString Error code that is translated to a message
	 * @return String  Actual error message
	 */
	public static String getErrorCode(String errorString) {
		// that is, '@...'
		String s = null;
		if (errorString == null) {
			s = "NULL ERROR CODE!";
		}
		else {
			// This is returned when the argument matches none of the forms below.
			s = "@BAD.CODE";
			String s2 = errorString.trim();
			if (s2.matches(codePattern)) {
				s = s2;
			}
			else if (s2.matches(codeDescriptionPattern)) {
				// that is, '@...=...'
				String[] parts = s2.split("=", 2);
				s = parts[0];
			}
			else if (s2.startsWith("[") && s2.indexOf(']') > 0) {
				// that is, '[...]'
				int n = s2.indexOf(']');
				// "[A.B] text" yields "@A.B".
				s = "@" + s2.substring(1, n);
			}
		}
		return s;
	}
	/**
	 * Returns the message associated with an error code.
	 * @param errorCode Error code
	 * @return String   Actual message
	 */
	protected static String getInternalMessage(String errorCode) {
		load();
		// Codes are accepted with or without the leading '@'. The property keys themselves carry
		// no '@'.
		if (errorCode.charAt(0) == '@') {
			errorCode = errorCode.substring(1);
		}
		String msg = messages_.getProperty(errorCode);
		if (msg == null) {
			msg = "The error code '" + errorCode + "' was not found. Please provide a valid error code";
		}
		// The result is always "[code] text", for example "[A.B] message", and is never null.
		String error = "[" + errorCode + "] " + msg;
		if (error == null) {
			error = messages_.getProperty("OK");
		}
		return error;
	}
	/**
	 * Checks whether an error code exists in the message database.
	 * @param errorCode Error code
	 * @return boolean   true if error code is internal; false otherwise
	 */
	public static boolean isInternalCode(String errorCode) {
		load();
		String s = errorCode.charAt(0) == '@' ? errorCode.substring(1) : errorCode;
		String msg = messages_.getProperty(s);
		return msg != null;
	}
	/**
	 * Returns all error messages.
	 */
	public static String[] getAllMessages() throws Exception {
		load();
		// Entries are formatted "[key] value" and then sorted as plain strings.
		String [] errors = new String [messages_.size()];
		int i = 0;
		Enumeration<Object> e = messages_.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			errors[i++] = "[" + key + "] " + messages_.getProperty(key);
		}
		Arrays.sort(errors);
		return errors;
	}
	/**
	 * Returns all error codes.
	 */
	public static String[] getAllErrorCodes() throws Exception {
		load();
		String [] errors = new String [messages_.size()];
		int i = 0;
		Enumeration<Object> e = messages_.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			errors[i++] = key;
		}
		Arrays.sort(errors);
		return errors;
	}
	/**
	 * Returns the number of error messages.
	 */
	public static int getMessageCount() throws Exception {
		load();
		return messages_.size();
	}
}
