package mirerix.android;

import android.content.ContentValues;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.zip.CRC32;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.util.Util;

public class Message {

	public static final String MESSAGE_SEPARATOR = "\n";
	public static final String MESSAGE_ID = "@id";
	public static final String MESSAGE_FROM = "@fr";
	public static final String MESSAGE_TABLE = "@tb";
	public static final String MESSAGE_NOTIFY = "@ds";
	private static final String MESSAGE_CHECKSUM = "@xc";
	private static final String MESSAGE_TYPE = "@ty";	

	public static final String MT_Success = "S";
	public static final String MT_Exception = "E";
	public static final String MT_Acknowledge = "A";

	public static final String MT_SaveTable = "ST";
	public static final String MT_SaveUser = "SU";
	public static final String MT_CurrentLocation = "CL";
	public static final String MT_ReturnCurrentLocation = "RCL";	
	public static final String MT_ReturnTrackingLocation = "RTL";	

	public static final String MT_LocationAware="LA";
	public static final String MT_LocationAwareEntered="LE";

	public static final String MT_ServiceStart="SS";
	public static final String MT_ServiceStartSuccess="SSS";
	public static final String MT_ServiceStartFail="SSF";
	public static final String MT_ServiceStop="SP";
	public static final String MT_ServiceStopReturn="SPR";
	public static final String MT_ServiceStopSuccess="SPS";

	public static final String MT_NfcData="ND";
	
	private static final Properties FORWARD = Util.loadProperty(Message.class,
			"Message.properties");
	private static final Properties REVERSE = new Properties();
	static {
		Set<Object> K = FORWARD.keySet();
		for (Object k : K) {
			String E = FORWARD.getProperty(k.toString());
			if (E == null || E.trim().length() == 0)
				throw new Error("The element for " + k + " is NULL or empty.");
			else if (REVERSE.containsKey(E))
				throw new Error("Duplicate found for key " + k + ".");
			else
				REVERSE.put(E, k);
		}

		// Add lower-case copies of the keys
		String[] TRANS = FORWARD.keySet().toArray(new String[] {});
		for (String t : TRANS) {
			String E = FORWARD.getProperty(t.toString());
			FORWARD.put(t.toString().toLowerCase(), E);
		}

	}

	/**
	 * Flag checked by the constructor. Duplicates in the key table already
	 * raise an error in the static initializer.
	 */
	public static final boolean KEY_TABLE_ERROR;
	static {
		KEY_TABLE_ERROR = false;
	}

	public Message() throws MirerixException {
		if (KEY_TABLE_ERROR)
			throw new MirerixException("Duplicate found in REVERSE.");
	}

	/**
	 * The message properties.
	 */
	private Properties message = new Properties();

	/**
	 * The ID of the message.
	 */
	private String messageId_ = Util.toMirerixBase32(System.currentTimeMillis());

	public String getMessageId(boolean generate) {
		if (generate)
			messageId_ = Util.generateKey(6, false);
		setProperty(MESSAGE_ID, messageId_);
		return messageId_;
	}

	public void setProperty(String key, String value) {
		if (value == null)
			return;

		if (key.equals(MESSAGE_ID)) {
			message.put(key, value);
			messageId_ = value;
		} else if (key.startsWith("@"))
			message.put(key, value);
		else if (FORWARD.containsKey(key.toLowerCase())) {
			message.put(FORWARD.getProperty(key.toLowerCase()), value.trim());
		}

	}

	public String getProperty(String key) {
		String R = null;
		if (key.startsWith("@"))
			R = message.getProperty(key);
		else {
			String F = FORWARD.getProperty(key.toLowerCase());
			Object O = F == null ? null : message.get(F);
			R = O == null ? null : O.toString().trim();
		}
		return R;
	}

	/**
	 * Using the message Id, generate message string that can be sent over to a
	 * remote site. Before transmission, calculate the checksum to be passed
	 * along the message to ensure the message integrity.
	 * 
	 * @return
	 */
	public String getMessage() {
		getMessageId(false);
		setChecksum();
		StringBuffer IO = new StringBuffer();
		Set<Object> K = this.message.keySet();		
		for (Object k : K) {
			String K0 = k.toString();
			IO.append(K0).append("=").append(this.message.getProperty(K0))
					.append(MESSAGE_SEPARATOR);
		}
		return IO.toString();
	}

	/**
	 * Using the formatted message string value, parse this formatted message
	 * and turn this formatted text into a properties file. <b>If the message
	 * is empty or has no checksum, it is rejected with a mirerix
	 * exception.</b>
	 * 
	 * @param message
	 * @throws MirerixException
	 */
	public void setMessage(String message) throws MirerixException {
		Properties m = Util.toProperties(message,MESSAGE_SEPARATOR);
		if (m == null || m.size() == 0)
			throw new MirerixException("Empty or blank message. Cannot parse.");
		String cs = m.getProperty(MESSAGE_CHECKSUM);
		if (cs == null)
			throw new MirerixException("No checksum found.");

		this.message = m;
		this.messageId_ = m.getProperty(MESSAGE_ID);		
	}

	/**
	 * This method sets the message type for this message object. Selection
	 * values are:
	 * <ul>
	 * <li>MT_Success: to signify that the message is for successful response.
	 * </li>
	 * <li>MT_Exception: to signify that an exception has occurred while
	 * processing this message</li>
	 * <li>MT_Acknowledge: if the message is for acknowledging the receipt of the message.</li>
	 * </ul>
	 * 
	 * @param type
	 *            message type. For a list of acceptable messages, refer to the above MT_
	 *            mentions.
	 * @throws MirerixException
	 */
	public void setType(String type) throws MirerixException {
		setProperty(MESSAGE_TYPE, type);
	}

	public String getType() {
		return getProperty(MESSAGE_TYPE);
	}

	public void setMessage(ContentValues V) {
		Set<String> K = V.keySet();
		for (String k : K) {
			setProperty(k, V.getAsString(k));
		}
	}

	/**
	 * Translate the message into content values. A message key does not start
	 * with a "@" sign. Any message key value that starts with "@" sign starts
	 * with the internal fields like @id, @fr, etc.
	 * 
	 * @return
	 * @throws MirerixException
	 */
	public ContentValues toContentValues() throws MirerixException {
		ContentValues V = new ContentValues();
		Set<Object> K = this.message.keySet();
		for (Object k : K) {
			Object v = this.message.get(k);
			if (v == null)
				continue;
			// Take care of internal system field
			if (k.toString().startsWith("@"))
				SqliteUtil.setContentValue(V, k.toString(),
						v);
			else
				SqliteUtil.setContentValue(V, REVERSE.getProperty(k.toString()),
						v);

		}
		return V;
	}

	/**
	 * This method is responsible for generating a compute value based on the
	 * sent records. The receiver side can use this key to determine if this is
	 * an exact message as what was sent.
	 * 
	 * The checksum computation consists the following steps:
	 * <ul>
	 * <li>all of the sent property table is sorted by the keys.</li>
	 * <li>the sorted keys are traversed in sequence and perform crc calculation
	 * using the key byte array.</li>
	 * <li>next, we take the keyed value from the properties and perform crc
	 * calculation using the value as byte array.
	 * </ul>
	 */
	public String setChecksum() {
		CRC32 crc = new CRC32();
		this.message.remove(MESSAGE_CHECKSUM);
		String[] keys = this.message.keySet().toArray(new String[] {});
		Arrays.sort(keys);

		for (String k : keys) {

			String K = k.toString();
			crc.update(K.getBytes());

			String v = this.message.getProperty(K);
			crc.update(v.getBytes());
		}

		String cs = Util.toMirerixBase32(crc.getValue());
		setProperty(MESSAGE_CHECKSUM, cs);
		return cs;
	}

	public String getChecksum() {
		return getProperty(MESSAGE_CHECKSUM);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
