/*
 * Extends the ksoap2 serialization envelope to turn a parsed SOAP response into a Java value
 * picked by one of the type codes below, to rebuild a parsed fault so that its message is the
 * fault string, and to write the envelope with prefixes that depend on the encoding style.
 * parseBody fills bodyIn, and getResult then reads it, sending the array types through parseArray.
 */
package mirerix.proxy.ksoap;

import java.io.IOException;
import java.util.Vector;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** Reads and writes the soap envelope */
public class SoapEnvelope extends org.ksoap2.serialization.SoapSerializationEnvelope{

	/** Integer return type */
	public static final int INT = 0;

	/** String return type */
	public static final int STRING = 1;

	/** Binary return type */
	public static final int BYTE_ARRAY = 2;

	/** Array of strings return type */
	public static final int STRING_ARRAY = 3;

	/** Void return type */
	public static final int VOID = 4;

	/** Long return type */
	public static final int LONG = 5;

	/** Array of integers return type */
	public static final int INT_ARRAY = 6;

	public SoapEnvelope(int version) {
		super(version);
	}

	/** parses arrays */
	private Vector parseArray(SoapObject pResults, int pType) {
		// Only properties named "result" are collected; each must be a SoapPrimitive or the cast
		// throws ClassCastException, and an object with no properties yields an empty Vector.
		int jaLen;
		jaLen = pResults.getPropertyCount();
		Vector vlist = new Vector();
		PropertyInfo pi = new PropertyInfo();
		SoapPrimitive elt;
		for (int i = 0; i < jaLen; i ++) {
			pResults.getPropertyInfo(i, null, pi);
			if ("result".equals(pi.name)) {
				elt = (SoapPrimitive) pResults.getProperty(i);
				switch (pType) {
				case STRING:
					vlist.addElement(elt.toString());
					break;
				case INT:
					// Throws NumberFormatException on non-numeric text.
					vlist.addElement(new Integer(Integer.parseInt(elt.toString())));
					break;
				case LONG:
					vlist.addElement(new Long(Long.parseLong(elt.toString())));
					break;
				// Any other type code returns at the first "result" property, so the Vector comes
				// back empty.
				default:
					return vlist;
				}
			}
		}
		return vlist;
	}

	/** Gets the appropriate result */
	public Object getResult(int pType) throws SoapFault {
		Object pResult = super.getResponse();
		if (pResult instanceof SoapPrimitive) {
			SoapPrimitive p = (SoapPrimitive) pResult;
			switch (pType) {
			case INT:
				pResult = new Integer(Integer.parseInt(p.toString()));
				break;
			case LONG:
				pResult = new Long(Long.parseLong(p.toString()));
				break;
			case STRING:
				pResult = p.toString();
				break;
			// Array types read every "result" property of bodyIn rather than p; for example, one
			// result "7" with INT_ARRAY gives a Vector holding Integer 7.
			case STRING_ARRAY:
				pResult = parseArray((SoapObject)bodyIn, STRING);
				break;
			case INT_ARRAY:
				pResult = parseArray((SoapObject)bodyIn, INT);
				break;
			case BYTE_ARRAY:
				pResult = Base64.decode(p.toString());
				break;
			case VOID:
				pResult = null;
				break;
			default:
				break;
			}
		}
		else if (pResult instanceof SoapObject) {
			switch (pType)
			{
			case STRING:
				pResult = "";
				break;
			case STRING_ARRAY:
				pResult = new String[0];
				break;
			case BYTE_ARRAY:
				pResult = new byte[0];
				break;
			default:
				break;
			}

		}
		return pResult;
	}
	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.SoapSerializationEnvelope#parseBody(org.xmlpull.v1.XmlPullParser)
	 */
	public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException
	{

		super.parseBody(parser);

		// replaces the fault so that its message is the fault string
		if (bodyIn instanceof SoapFault){
			// Fails with XmlPullParserException unless the parser sits on the closing Fault tag in
			// the SOAP 1.1 envelope namespace; nextTag then moves past it.
			parser.require(XmlPullParser.END_TAG, "http://schemas.xmlsoap.org/soap/envelope/", "Fault");
			parser.nextTag();
			// Kept in a final local so the anonymous fault's getMessage can return it; no other
			// field of the old fault is carried over.
			final String faultMessage = ((SoapFault)bodyIn).faultstring;
			bodyIn = new SoapFault(){
				public String getMessage(){
					return faultMessage;
				}
			};
			
		}
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.SoapSerializationEnvelope#write(org.xmlpull.v1.XmlSerializer)
	 */
	public void write(XmlSerializer writer) throws IOException {
		// Prefixes are set before the Envelope tag opens so their namespaces are declared on that
		// element.
		writer.setPrefix("xsi", xsi);
		writer.setPrefix("xsd", xsd);

		// adds encoding style
		if (encodingStyle.equals("")) {
			writer.setPrefix("soap", env);
		}
		else {
			writer.setPrefix("enc", enc);
			writer.setPrefix("env", env);
		}

		writer.startTag(env, "Envelope");
		if (!encodingStyle.equals("")){
			writer.attribute(env, "encodingStyle", encodingStyle);

		}
		// The Header element is always written, even when writeHeader adds nothing.
		writer.startTag(env, "Header");
		writeHeader(writer);
		writer.endTag(env, "Header");
		writer.startTag(env, "Body");
		writeBody(writer);
		writer.endTag(env, "Body");
		writer.endTag(env, "Envelope");
	}
}
