/*
 * Holds the settings of one payment gateway as key/value pairs in a private UtilityBean subclass
 * tagged credential, which also reads and writes them as XML. Building from a gateway name first
 * checks the name against the four supported gateways, then stores it under the key name. Building
 * from an XMLParser, or calling load, fills the bean from XML without that check. Values come back
 * as Strings, and Sandbox and Mode have their own accessors.
 */
package mirerix.payment;

import mirerix.MirerixException;
import mirerix.bean.UtilityBean;
import mirerix.util.SerialVersionUID;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public class GatewayCredential {

	public static final String XML_TAG = "credential";

	public static final long serialVersionUID = SerialVersionUID.GENERATE(GatewayCredential.class);

	private boolean sandbox_ = false;

	private CredentialBean credential_ = new CredentialBean();

	public GatewayCredential(String gateway) throws PaymentException {
		super();
		credential_.setTag(XML_TAG);
		credential_.setBeanId("@" + XML_TAG);
		checkGateway(gateway);
		setValue("name", gateway);
	}

	public GatewayCredential(XMLParser parser) throws XMLParserException {
		super();
		credential_.setTag(XML_TAG);
		credential_.setBeanId("@" + XML_TAG);
		credential_.parseXML(parser);
	}

	/**
	 * The match ignores case, so "PayPal" passes as paypal; any other name throws
	 * PaymentException.
	 */
	private void checkGateway(String gateway) throws PaymentException {
		String[] functions = {IPayment.GATEWAY_AMAZON, IPayment.GATEWAY_AUTHORIZENET, IPayment.GATEWAY_GOOGLE, IPayment.GATEWAY_PAYPAL };
		for (int i = 0; i < functions.length; i++) {
			if (gateway.equalsIgnoreCase(functions[i]))
				return;
		}
		throw new PaymentException("@PAYMENT.GATEWAY.UNSUPPORTED=" + " : " + gateway);
	}

	public String getGateway() {
		String provider = getValue("name", "");
		return provider;
	}

	/**
	 * A MirerixException from the bean is rethrown as PaymentException, keeping only its localized
	 * message.
	 */
	public void setValue(String key, String value) throws PaymentException {
		try {
			credential_.setValue(key, value);
		} catch (MirerixException e) {
			throw new PaymentException(e.getLocalizedMessage());
		}
	}

	public String getValue(String key, String defaultValue) {
		return (String) credential_.getValue(key, defaultValue);
	}

	public void load(String xml) throws XMLParserException {
		credential_.parseXML(new XMLParser(xml));
	}

	public String toXML() throws MirerixException {
		return credential_.toXML();
	}

	private class CredentialBean extends UtilityBean {

		public void setTag(String tag) {
			super.setTag(tag);
		}

		public void parseXML(XMLParser parser) throws XMLParserException {
			super.parseXML(parser);
		}

		public void setValue(String key, Object value) throws MirerixException {
			super.setValue(key, value);
		}

		public Object getValue(String key, String defaultValue) {
			return super.getValue(key, defaultValue);
		}

	}

	public boolean isSandbox() {
		// Only the exact lowercase string "true" counts; "TRUE" or a missing key gives false.
		boolean sandbox = credential_.getValue("Sandbox", "false").equals("true");
		return sandbox;
	}

	public String getMode() {
		String mode = credential_.getValue("Mode", "").toString();
		return mode;
	}

}
