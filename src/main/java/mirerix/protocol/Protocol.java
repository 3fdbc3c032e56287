package mirerix.protocol;

import java.util.Arrays;
import java.util.Vector;

import mirerix.ErrorMessages;
import mirerix.Library;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/**
 * A class for creating protocol packet that is sent and received
 * by the connected clients. This class
 * converts an xml data to a java object and vice-versa.
 */
public class Protocol extends Library implements Cloneable {

	/** The Constant VERSION. */
	public static final int VERSION = 1;

	/** The Constant DEFAULT_TIMEOUT. */
	public static final int DEFAULT_TIMEOUT = 5 * 60;//5 minutes

	/**  The tag used by the Protocol object */
	public static final String XML_TAG = "protocol"; //$NON-NLS-1$

	/**  The tag used by the Request object */
	public static final String XML_TAG_REQUEST = "request"; //$NON-NLS-1$

	/**  The tag used by the Response object */
	public static final String XML_TAG_RESPONSE = "response"; //$NON-NLS-1$

	/** The name of a regular peer protocol version. */
	public static final String PROTOCOL_PEER = "peer"; //$NON-NLS-1$

	public static final String REQUEST_TYPE_INVOKE = "invoke"; //$NON-NLS-1$

	public static final String REQUEST_TYPE_COMMAND = "command"; //$NON-NLS-1$

	/**
	 * The group written on outgoing packets by default. A parsed packet without an origin gets ""
	 * instead.
	 */
	public static final String DEFAULT_GROUP = "default"; //$NON-NLS-1$

	/** The sessionid of the protocol. */
	private String sessionid_ = Util.generateKey(32 / 2, false);

	/** The name of the protocol. */
	private String name_ = PROTOCOL_PEER;

	/** The timeout. The length of time the connection will be kept alive. */
	private int timeout_ = DEFAULT_TIMEOUT;

	/** The version. The version of the communication used. */
	private int version_ = VERSION;

	/** The group. The node group of where this protocol packet originated. */
	private String group_ = DEFAULT_GROUP;

	/** The body_. Either an Invoke, Instruction, Response or Fault packet.*/
	private Object body_ = null;

	/**
	 * Instantiates a new protocol with default values.
	 */
	public Protocol() {
		super();
	}

	/**
	 * Instantiates a new protocol from the XML read by the given parser.
	 *
	 * @param parser the parser
	 * @throws XMLParserException the XML exception
	 */
	public Protocol( XMLParser parser ) throws XMLParserException {
		super();

		XMLStreamReader reader = parser.getReader();
		try {

			boolean valid = false;
			while ( reader.hasNext() ) {
				// Child elements go to their own parser without the reader being advanced first,
				// because each nested constructor expects its own opening tag as its first event.
				// A nested parser reads through its closing tag and steps past it, so this loop
				// picks up after that child. A request child is parsed only for its side effect:
				// the Request constructor stores the Invoke or Instruction in this protocol's
				// body, and the Request object itself is dropped.
				if ( reader.isStartElement() ) {
					String name = reader.getLocalName();
					if ( name.equalsIgnoreCase( XML_TAG ) ) {
						valid = true;
						name_ = reader.getAttributeValue( null, "name" ); //$NON-NLS-1$
						if ( name_ == null )
							throw new XMLParserException( "@PROTOCOL.NO.NAME" ); //$NON-NLS-1$

						sessionid_ = reader.getAttributeValue( null, "session" ); //$NON-NLS-1$
						if ( sessionid_ == null ) {
							throw new XMLParserException( "@PROTOCOL.NO.SESSIONID" ); //$NON-NLS-1$
						}

						// origin is the only optional attribute. A packet without it gets an empty
						// group, not DEFAULT_GROUP.
						group_ = reader.getAttributeValue( null, "origin" ); //$NON-NLS-1$
						if ( group_ == null ) {
							group_ = "";
						}

						String attribute = reader.getAttributeValue( null, "timeout" ); //$NON-NLS-1$
						if ( attribute == null ) {
							throw new XMLParserException( "@PROTOCOL.NO.TIMEOUT" ); //$NON-NLS-1$
						}
						// timeout and version must be decimal integers. For example, timeout="300"
						// gives 300 seconds.
						timeout_ = Integer.parseInt( attribute );

						attribute = reader.getAttributeValue( null, "version" ); //$NON-NLS-1$
						if ( attribute == null ) {
							throw new XMLParserException( "@PROTOCOL.NO.VERSION" ); //$NON-NLS-1$
						}
						version_ = Integer.parseInt( attribute );
						reader.next();

					} else if ( name.equalsIgnoreCase( Request.XML_TAG ) ) {
						// the request sets the body of this protocol
						new Request( parser );
					} else if ( name.equalsIgnoreCase( Response.XML_TAG ) ) {
						body_ = new Response( parser );
					} else if ( name.equalsIgnoreCase( Fault.XML_TAG ) ) {
						body_ = new Fault( parser );
					} else {
						reader.next();
					}

				} else if ( reader.isEndElement() ) {
					// An end tag seen before the protocol start tag means the stream did not begin
					// with a protocol element.
					if ( !valid ) {
						throw new XMLParserException( "@XML.INVALID" ); //$NON-NLS-1$
					}
					String name = reader.getLocalName();
					reader.next();
					if ( name.equals( XML_TAG ) ) {
						break;
					}
				} else if ( reader.isWhiteSpace() ) {
					reader.next();
				} else {
					// skip any other event
					reader.next();
				}
			}
		} catch ( Exception e ) {
			// Every failure inside the loop reaches the caller wrapped again, with the original
			// code only inside the message text after "[XML.READER] ". This includes the
			// XMLParserException codes thrown above and a NumberFormatException from a non-numeric
			// timeout or version.
			throw new XMLParserException( "[XML.READER] " + e.toString() ); //$NON-NLS-1$
		}
	}

	/* RELATIONAL METHODS ************************************/

	/**
	 * Gets the sessionid.
	 *
	 * @return the sessionid
	 */
	public String getSession() {
		return this.sessionid_;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return this.name_;
	}

	/**
	 * Gets the version.
	 *
	 * @return the version
	 */
	public int getVersion() {
		return this.version_;
	}

	/**
	 * Sets the sessionid.
	 *
	 * @param sessionid the new sessionid
	 */
	public void setSession( String sessionid ) {
		this.sessionid_ = sessionid;
	}

	/**
	 * Gets the body.
	 *
	 * @return the body
	 */
	public Object getBody() {
		return this.body_;
	}

	/**
	 * Replaces any current body. The new Invoke gets a freshly generated identifier.
	 */
	public void invoke( String className, String methodName, String[] paramNames, Object[] params )
			throws ProtocolException {
		this.body_ = new Invoke( className, methodName, paramNames, params );
	}

	/**
	 * Fault.
	 *
	 * @param identifier the identifier
	 * @param faultName the fault name
	 * @param faultCode the fault code
	 * @param faultMessage the fault message
	 * @throws ProtocolException the protocol exception
	 */
	public void fault( String identifier, String faultName, String faultCode, String faultMessage )
			throws ProtocolException {
		// Replaces any current body. The identifier is taken from the caller as given.
		this.body_ = new Fault( identifier, faultName, faultCode, faultMessage );
	}

	public void response( String identifier, String type, Object value ) throws ProtocolException {
		this.body_ = new Response( identifier, type, value );
	}

	public void instruction( String instructionCategory, String instructionName, String[] paramNames, Object[] params )
			throws ProtocolException {
		this.body_ = new Instruction( instructionCategory, instructionName, paramNames, params );
	}

	public boolean isInvoke() {
		return this.body_ != null && this.body_ instanceof Invoke;
	}

	public boolean isResponse() {
		return this.body_ != null && this.body_ instanceof Response;
	}

	public boolean isInstruction() {
		return this.body_ != null && this.body_ instanceof Instruction;
	}

	public boolean isFault() {
		return this.body_ != null && this.body_ instanceof Fault;
	}

	public String toXML() throws ProtocolException {
		StringBuilder xml = new StringBuilder();
		// The version attribute always carries this library's VERSION, not the version_ read from
		// a parsed packet. Writing a parsed packet back out can therefore change its version.
		xml.append( "<" ).append( Protocol.XML_TAG ) //$NON-NLS-1$
				.append( " name=\"" ).append( this.name_ ).append( "\"" ) //$NON-NLS-1$ //$NON-NLS-2$
				.append( " origin=\"" ).append( this.group_ ).append( "\"" ) //$NON-NLS-1$ //$NON-NLS-2$
				.append( " session=\"" ).append( this.sessionid_ ).append( "\"" ) //$NON-NLS-1$ //$NON-NLS-2$
				.append( " timeout=\"" ).append( this.timeout_ ).append( "\"" ) //$NON-NLS-1$ //$NON-NLS-2$
				.append( " version=\"" ).append( Protocol.VERSION ).append( "\"" ) //$NON-NLS-1$ //$NON-NLS-2$
				.append( ">" ); //$NON-NLS-1$

		if ( this.body_ instanceof Fault ) {
			xml.append( ( (Fault) this.body_ ).toXML() );
		} else if ( this.body_ instanceof Response ) {
			xml.append( ( (Response) this.body_ ).toXML() );
		} else {
			// Any other body, including null, is wrapped in a request element. Request.toXML
			// writes nothing for a body that is neither Invoke nor Instruction, so such a protocol
			// serializes as an empty protocol element.
			Request request = new Request();
			xml.append( request.toXML() );
		}

		xml.append( "</" ).append( Protocol.XML_TAG ).append( ">" ); //$NON-NLS-1$ //$NON-NLS-2$
		return xml.toString();
	}

	/**
	 * Equality covers name, session, timeout and body. Version and group are ignored.
	 */
	public boolean equals( Object object ) {
		boolean result = false;
		if ( object instanceof Protocol ) {
			Protocol protocol = (Protocol) object;
			if ( this.name_.equals( protocol.name_ ) && this.sessionid_.equals( protocol.sessionid_ )
					&& this.timeout_ == protocol.timeout_ && this.body_.equals( protocol.body_ ) ) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * This shows version_, which for a parsed packet is the received version, while toXML always
	 * writes VERSION.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append( "Name=" ).append( this.name_ ).append( ", Version=" ).append( this.version_ ) //$NON-NLS-1$ //$NON-NLS-2$
				.append( ", Origin=" ).append( this.group_ ).append( ", Session=" ).append( this.sessionid_ ) //$NON-NLS-1$ //$NON-NLS-2$
				.append( ", Timeout=" ).append( this.timeout_ ).append( "\n" ); //$NON-NLS-1$  //$NON-NLS-2$
		if ( this.body_ != null ) {
			builder.append( this.body_.toString() );
		}
		return builder.toString();
	}

	/**
	 * Returns null if super.clone throws CloneNotSupportedException.
	 */
	public Object clone() {
		Object object = null;
		try {
			object = super.clone();
		} catch ( CloneNotSupportedException e ) {
			//do nothing
		}
		return object;
	}

	/**
	 * Gets the invoke.
	 *
	 * @return the invoke
	 * @throws ProtocolException the protocol exception
	 */
	public Invoke getInvoke() throws ProtocolException {
		// A null body fails the instanceof test, so every typed getter throws when no body has
		// been set.
		if ( this.body_ instanceof Invoke ) {
			return (Invoke) this.body_;
		}
		throw new ProtocolException( "@PROTOCOL.INVALID.BODY" ); //$NON-NLS-1$
	}

	/**
	 * Gets the response.
	 *
	 * @return the response
	 * @throws ProtocolException the protocol exception
	 */
	public Response getResponse() throws ProtocolException {
		if ( this.body_ instanceof Response ) {
			return (Response) this.body_;
		}
		throw new ProtocolException( "@PROTOCOL.INVALID.BODY" ); //$NON-NLS-1$
	}

	/**
	 * Gets the timeout.
	 *
	 * @return the timeout
	 */
	public int getTimeout() {
		return this.timeout_;
	}

	/**
	 * Sets the timeout.
	 *
	 * @param timeoutSecs the new timeout
	 */
	public void setTimeout( int timeoutSecs ) {
		// The value is in seconds, as the parameter name says. DEFAULT_TIMEOUT is 5 * 60 = 300.
		// Any int is stored as given, including zero or negative values.
		this.timeout_ = timeoutSecs;
	}

	/**
	 * Sets the group.
	 *
	 * @param group the new group
	 */
	public void setGroup( String group ) {
		this.group_ = group;
	}

	/**
	 * Gets the group.
	 *
	 * @return the group
	 */
	public String getGroup() {
		return this.group_;
	}

	/**
	 * Gets the instruction.
	 *
	 * @return the instruction
	 * @throws ProtocolException the protocol exception
	 */
	public Instruction getInstruction() throws ProtocolException {
		if ( this.body_ instanceof Instruction ) {
			return (Instruction) this.body_;
		}
		throw new ProtocolException( "@PROTOCOL.INVALID.BODY" ); //$NON-NLS-1$
	}

	/**
	 * Gets the fault.
	 *
	 * @return the fault
	 * @throws ProtocolException the protocol exception
	 */
	public Fault getFault() throws ProtocolException {
		if ( this.body_ instanceof Fault ) {
			return (Fault) this.body_;
		}
		throw new ProtocolException( "@PROTOCOL.INVALID.BODY" ); //$NON-NLS-1$
	}

	/* HELPER CLASS ********************************************/

	/**
	 * The Class Request is a helper class for the Protocol class. It wraps
	 * an Invoke or Instruction body of the Protocol in a request element.
	 */
	private class Request {

		/**  The tag used by this object */
		public static final String XML_TAG = "request"; //$NON-NLS-1$

		/**
		 * Request is an inner class, so both constructors and toXML work directly on the enclosing
		 * protocol's body_. The no-argument form is used only for writing.
		 */
		@SuppressWarnings( { "unused", "hiding" })
		public Request() {

		}

		@SuppressWarnings( { "hiding" })
		public Request( XMLParser parser ) throws XMLParserException {
			XMLStreamReader reader = parser.getReader();
			boolean valid = false;
			try {
				while ( reader.hasNext() ) {
					if ( reader.isStartElement() ) {
						// Any start element marks the request as valid, including the request tag
						// itself, which falls through to reader.next().
						valid = true;
						String name = reader.getLocalName();
						if ( name.equalsIgnoreCase( Invoke.XML_TAG ) ) {
							body_ = new Invoke( parser );
						} else if ( name.equalsIgnoreCase( Instruction.XML_TAG ) ) {
							body_ = new Instruction( parser );
						} else {
							reader.next();
						}
					} else if ( reader.isEndElement() ) {
						if ( !valid ) {
							throw new XMLParserException( "@XML.INVALID" ); //$NON-NLS-1$
						}
						String name = reader.getLocalName();
						reader.next();
						if ( name.equals( XML_TAG ) ) {
							break;
						}
					} else if ( reader.isWhiteSpace() ) {
						reader.next();
					} else {
						// skip any other event
						reader.next();
					}
				}
			} catch ( Exception e ) {
				throw new XMLParserException( "[XML.READER] " + e.toString() ); //$NON-NLS-1$
			}
		}

		public StringBuilder toXML() {
			StringBuilder xml = new StringBuilder();
			// Writes nothing when the body is not an Invoke or Instruction.
			if ( body_ instanceof Invoke ) {
				xml.append( "<request>" ); //$NON-NLS-1$
				xml.append( ( (Invoke) body_ ).toXML() );
				xml.append( "</request>" ); //$NON-NLS-1$
			} else if ( body_ instanceof Instruction ) {
				xml.append( "<request>" ); //$NON-NLS-1$
				xml.append( ( (Instruction) body_ ).toXML() );
				xml.append( "</request>" ); //$NON-NLS-1$
			}
			return xml;
		}
	}

	/* PROTOCOL BODY CLASSES *******************************/

	public class Invoke {
		/**  The tag used by this object */
		public static final String XML_TAG = "invoke"; //$NON-NLS-1$

		/** The ClassName. The name of the class where the method is in. */
		public String ClassName;

		/** The MethodName. The name of the method to be used for invocation. */
		public String MethodName;

		/** The Params. The parameters of the invoked method.*/
		public Param[] Params;

		/** The Identifier. Uniquely identifies the method being invoked. */
		public String Identifier;

		/**
		 * Instantiates a new invoke.
		 *
		 * @param className the class name
		 * @param methodName the method name
		 * @param paramNames the param names
		 * @param params the params
		 * @throws ProtocolException the protocol exception
		 */
		@SuppressWarnings( { "unused", "hiding" })
		public Invoke( String className, String methodName, String[] paramNames, Object[] params )
				throws ProtocolException {

			// Blank names are rejected after trimming, but the stored names keep their original
			// spacing.
			if ( className == null || className.trim().length() == 0 )
				throw new ProtocolException( "@PROTOCOL.INVOKE.NOCLASS" ); //$NON-NLS-1$
			if ( methodName == null || methodName.trim().length() == 0 )
				throw new ProtocolException( "@PROTOCOL.INVOKE.NOMETHOD" ); //$NON-NLS-1$
			this.ClassName = className;
			this.MethodName = methodName;
			Vector list = new Vector();
			// As in Instruction, a null array gives no params and a null value gets type "Object".
			// Otherwise params must be at least as long as paramNames, and each value's runtime
			// class supplies the type; an Integer value gets type "Integer".
			for ( int i = 0; paramNames != null && params != null && i < paramNames.length; i++ ) {
				Param param = new Param( paramNames[i], params[i], params[i] == null ? Object.class.getSimpleName()
						: params[i].getClass().getSimpleName() );
				list.add( param );
			}
			this.Params = (Param[]) list.toArray( new Param[0] );
			// Each new Invoke gets its own identifier, so two Invokes built from the same
			// arguments are not equal.
			this.Identifier = Util.generateKey( 32 / 2, false );
		}

		/**
		 * Instantiates a new invoke.
		 *
		 * @param parser the parser
		 * @throws XMLParserException the XML exception
		 */
		@SuppressWarnings("hiding")
		public Invoke( XMLParser parser ) throws XMLParserException {
			XMLStreamReader reader = parser.getReader();
			try {
				boolean valid = false;
				Vector params = new Vector();

				while ( reader.hasNext() ) {
					if ( reader.isStartElement() ) {
						String name = reader.getLocalName();
						// A parsed invoke must carry class, method and identifier. A new one
						// generates its identifier instead.
						if ( name.equalsIgnoreCase( XML_TAG ) ) {
							valid = true;
							this.ClassName = reader.getAttributeValue( null, "class" ); //$NON-NLS-1$
							if ( this.ClassName == null ) {
								throw new XMLParserException( "@PROTOCOL.INVOKE.NOCLASS" ); //$NON-NLS-1$
							}

							this.MethodName = reader.getAttributeValue( null, "method" ); //$NON-NLS-1$
							if ( this.MethodName == null ) {
								throw new XMLParserException( "@PROTOCOL.INVOKE.NOMETHOD" ); //$NON-NLS-1$
							}

							this.Identifier = reader.getAttributeValue( null, "identifier" ); //$NON-NLS-1$
							if ( this.Identifier == null ) {
								throw new XMLParserException( "@PROTOCOL.NO.IDENTIFIER" ); //$NON-NLS-1$
							}

							reader.next();
						} else if ( name.equalsIgnoreCase( Param.XML_TAG ) ) {
							Param param = new Param( parser );
							params.add( param );
						} else {
							reader.next();
						}
					} else if ( reader.isEndElement() ) {
						if ( !valid ) {
							throw new XMLParserException( "@XML.INVALID" ); //$NON-NLS-1$
						}
						String name = reader.getLocalName();
						reader.next();
						if ( name.equals( XML_TAG ) ) {
							// Params is filled only when the closing invoke tag is reached, in
							// document order. If the stream ends first, Params stays null.
							this.Params = (Param[]) params.toArray( new Param[0] );
							break;
						}
					} else if ( reader.isWhiteSpace() ) {
						reader.next();
					} else {
						// skip any other event
						reader.next();
					}
				}
			} catch ( Exception e ) {
				throw new XMLParserException( "[XML.READER] " + e.toString() ); //$NON-NLS-1$
			}
		}

		public boolean equals( Object object ) {
			boolean result = false;
			if ( object instanceof Invoke ) {
				Invoke invoke = (Invoke) object;
				if ( this.ClassName.equals( invoke.ClassName ) && this.Identifier.equals( invoke.Identifier )
						&& this.MethodName.equals( invoke.MethodName ) && Arrays.equals( this.Params, invoke.Params ) ) {
					result = true;
				}
			}
			return result;
		}

		public StringBuilder toXML() {
			StringBuilder xml = new StringBuilder();
			xml.append( "<" ).append( Invoke.XML_TAG ); //$NON-NLS-1$
			xml.append( " class=\"" ).append( this.ClassName ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append( " method=\"" ).append( this.MethodName ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append( " identifier=\"" ).append( this.Identifier ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append( ">" ); //$NON-NLS-1$
			// A param with a blank name writes nothing (see Param.toXML). Parsing this text can
			// therefore yield fewer params than were written.
			for ( int i = 0; i < this.Params.length; i++ ) {
				xml.append( this.Params[i].toXML() );
			}
			xml.append( "</" ).append( Invoke.XML_TAG ).append( ">" ); //$NON-NLS-1$ //$NON-NLS-2$
			return xml;
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append( "ClassName=" ).append( this.ClassName ) //$NON-NLS-1$
					.append( ", MethodName=" ).append( this.MethodName ) //$NON-NLS-1$
					.append( ", Identifier=" ).append( this.Identifier ) //$NON-NLS-1$
					.append( ", Params=" ).append( this.Params.length ); //$NON-NLS-1$
			if ( this.Params.length > 0 ) {
				builder.append( "\n" ); //$NON-NLS-1$
				for ( int i = 0; i < this.Params.length; i++ ) {
					builder.append( this.Params[i].toString() ).append( "\n" ); //$NON-NLS-1$
				}
			}
			return builder.toString();
		}

		/**
		 * Sets the identifier.
		 *
		 * @param identifier the new identifier
		 */
		public void setIdentifier( String identifier ) {
			this.Identifier = identifier;
		}
	}

	public class Response {
		/**  The tag used by this object */
		public static final String XML_TAG = "response"; //$NON-NLS-1$

		/** The Identifier. The unique identifier of a method invocation. */
		public String Identifier;

		/** The Type. The type of the return value. */
		public String Type;

		/** The Value. The actual return value of the method invocation. */
		public Object Value;

		/**
		 * Instantiates a new response.
		 *
		 * @param identifier the identifier
		 * @param type the type of the return value
		 * @param value the return value
		 * @throws ProtocolException the protocol exception
		 */
		@SuppressWarnings("hiding")
		public Response( String identifier, String type, Object value ) throws ProtocolException {
			// No argument is checked here, so any of them may be null.
			this.Identifier = identifier;
			this.Type = type;
			this.Value = value;
		}

		/**
		 * Instantiates a new response.
		 *
		 * @param parser the parser
		 * @throws XMLParserException the XML exception
		 */
		@SuppressWarnings("hiding")
		public Response( XMLParser parser ) throws XMLParserException {
			XMLStreamReader reader = parser.getReader();
			try {

				boolean valid = false;
				Vector values = new Vector();
				// One text node can arrive as several character events. The pieces are joined here
				// and converted only at an end tag.
				String oldtext = null;

				while ( reader.hasNext() ) {
					if ( reader.isStartElement() ) {
						String name = reader.getLocalName();
						if ( name.equalsIgnoreCase( XML_TAG ) ) {
							valid = true;

							this.Identifier = reader.getAttributeValue( null, "identifier" ); //$NON-NLS-1$
							if ( this.Identifier == null ) {
								throw new XMLParserException( "@PROTOCOL.NO.IDENTIFIER" ); //$NON-NLS-1$
							}
							this.Type = reader.getAttributeValue( null, "type" ); //$NON-NLS-1$
							if ( this.Type == null )
								throw new XMLParserException( "@PROTOCOL.RESPONSE.TYPE" ); //$NON-NLS-1$
							reader.next();

						} else if ( name.equalsIgnoreCase( "array" ) ) { //$NON-NLS-1$
							// Each array child is converted by XmlConverter.toArray and appended.
							// Value then holds an array of every result read so far.
							Object value = XmlConverter.toArray( parser );
							values.add( value );
							this.Value = (String[]) values.toArray( new String[0] );
						} else {
							reader.next();
						}
					} else if ( reader.isEndElement() ) {
						if ( !valid ) {
							throw new XMLParserException( "@XML.INVALID" ); //$NON-NLS-1$
						}
						String name = reader.getLocalName();
						reader.next();

						// Once text has been seen, it is converted with Type at every end tag. The
						// result replaces any earlier Value, including one set from an array.
						if ( oldtext != null ) {
							this.Value = XmlConverter.fromXML( oldtext, this.Type );
						}

						if ( name.equals( XML_TAG ) ) {
							break;
						}
					} else if ( reader.isWhiteSpace() ) {
						// Whitespace-only text is caught before the isCharacters test, so it never
						// reaches oldtext. A value made only of spaces is read as no value.
						reader.next();
					} else if ( reader.isCharacters() ) {
						String text = reader.getText();
						if ( oldtext != null ) {
							oldtext = oldtext + text;
						} else {
							oldtext = text;
						}
						reader.next();
					} else {
						// skip any other event
						reader.next();
					}
				}
			} catch ( Exception e ) {
				throw new XMLParserException( "[XML.READER] " + e.toString() ); //$NON-NLS-1$
			}
		}

		public String toString() {
			return "Response: Identifier=" + this.Identifier + ", Type=" + this.Type //$NON-NLS-1$ //$NON-NLS-2$
					+ ", Value=" + Util.toString( this.Value ); //$NON-NLS-1$
		}

		public boolean equals( Object object ) {
			boolean result = false;
			if ( object instanceof Response ) {
				Response response = (Response) object;
				if ( this.Identifier.equals( response.Identifier ) && this.Type.equals( response.Type )
						&& Util.equals( this.Value, response.Value ) ) {
					result = true;
				}
			}
			return result;
		}

		public StringBuilder toXML() {
			StringBuilder xml = new StringBuilder();

			xml.append( "<" ).append( Response.XML_TAG ); //$NON-NLS-1$
			xml.append( " identifier=\"" ).append( this.Identifier ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append( " type=\"" ).append( this.Type ).append( "\">" ); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append( XmlConverter.toXML( this.Value ) );
			xml.append( "</response>" ); //$NON-NLS-1$
			return xml;
		}
	}

	public class Instruction {
		/**  The tag used by this object */
		public static final String XML_TAG = "instruction"; //$NON-NLS-1$

		/** The Node Instruction Category. */
		public String InstructionCategory;

		/** The Node Instruction Name. **/
		public String InstructionName;

		/** The Identifier. Uniquely identifies the instruction. */
		public String Identifier;

		/** The Params. The parameters of the instruction.*/
		public Param[] Params;

		/**
		 * Instantiates a new Instruction.
		 *
		 * @param instructionCategory the instruction category
		 * @param instructionName the instruction name
		 * @param paramNames the param names
		 * @param params the params
		 * @throws ProtocolException the protocol exception
		 */
		@SuppressWarnings( { "unused", "hiding" })
		public Instruction( String instructionCategory, String instructionName, String[] paramNames, Object[] params )
				throws ProtocolException {

			if ( instructionCategory == null || instructionCategory.trim().length() == 0 )
				throw new ProtocolException( "@PROTOCOL.INSTRUCTION.CATEGORY" ); //$NON-NLS-1$
			if ( instructionName == null || instructionName.trim().length() == 0 )
				throw new ProtocolException( "@PROTOCOL.INVOKE.NOMETHOD" ); //$NON-NLS-1$
			this.InstructionCategory = instructionCategory;
			this.InstructionName = instructionName;
			this.Identifier = Util.generateKey( 32 / 2, false );
			// If either array is null, the instruction has no params. A null value gets type
			// "Object".
			if ( params == null || paramNames == null ) {
				this.Params = new Param[0];
			} else {
				Vector list = new Vector();
				// Both arrays must be non-null here, and params must be at least as long as
				// paramNames.
				for ( int i = 0; i < paramNames.length; i++ ) {
					String paramType = params[i] == null ? Object.class.getSimpleName() : params[i].getClass()
							.getSimpleName();
					Param param = new Param( paramNames[i], params[i], paramType );
					list.add( param );
				}
				this.Params = (Param[]) list.toArray( new Param[0] );

			}
		}

		/**
		 * Instantiates a new instruction.
		 *
		 * @param parser the parser
		 * @throws XMLParserException the XML exception
		 */
		@SuppressWarnings("hiding")
		public Instruction( XMLParser parser ) throws XMLParserException {
			XMLStreamReader reader = parser.getReader();
			try {
				boolean valid = false;
				Vector params = new Vector();

				while ( reader.hasNext() ) {
					if ( reader.isStartElement() ) {
						String name = reader.getLocalName();
						if ( name.equalsIgnoreCase( XML_TAG ) ) {
							valid = true;
							// The instruction name travels in the command attribute, both when
							// written and when read.
							this.InstructionCategory = reader.getAttributeValue( null, "category" ); //$NON-NLS-1$
							if ( this.InstructionCategory == null ) {
								throw new XMLParserException( "@PROTOCOL.INSTRUCTION.CATEGORY" ); //$NON-NLS-1$
							}

							this.InstructionName = reader.getAttributeValue( null, "command" ); //$NON-NLS-1$
							if ( this.InstructionName == null ) {
								throw new XMLParserException( "@PROTOCOL.INSTRUCTION.COMMAND" ); //$NON-NLS-1$
							}

							this.Identifier = reader.getAttributeValue( null, "identifier" ); //$NON-NLS-1$
							if ( this.Identifier == null ) {
								throw new XMLParserException( "@PROTOCOL.NO.IDENTIFIER" ); //$NON-NLS-1$
							}

							reader.next();
						} else if ( name.equalsIgnoreCase( Param.XML_TAG ) ) {
							Param param = new Param( parser );
							params.add( param );
						} else {
							reader.next();
						}
					} else if ( reader.isEndElement() ) {
						if ( !valid ) {
							throw new XMLParserException( "@XML.INVALID" ); //$NON-NLS-1$
						}
						String name = reader.getLocalName();
						reader.next();
						if ( name.equals( XML_TAG ) ) {
							// Params is set only when the closing instruction tag is reached. If
							// the stream ends first, it stays null.
							this.Params = (Param[]) params.toArray( new Param[0] );
							break;
						}
					} else if ( reader.isWhiteSpace() ) {
						reader.next();
					} else {
						// skip any other event
						reader.next();
					}
				}
			} catch ( Exception e ) {
				throw new XMLParserException( "[XML.READER] " + e.toString() ); //$NON-NLS-1$
			}
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals( Object object ) {
			boolean equals = false;
			if ( object instanceof Instruction ) {
				Instruction instruction = (Instruction) object;
				if ( this.InstructionCategory.equals( instruction.InstructionCategory )
						&& this.Identifier.equals( instruction.Identifier )
						&& this.InstructionName.equals( instruction.InstructionName )
						&& Arrays.equals( this.Params, instruction.Params ) ) {
					equals = true;
				}
			}
			return equals;
		}

		public StringBuilder toXML() {
			StringBuilder buffer = new StringBuilder();

			buffer.append( "<" ).append( Instruction.XML_TAG ); //$NON-NLS-1$
			buffer.append( " category=\"" ).append( this.InstructionCategory ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append( " command=\"" ).append( this.InstructionName ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append( " identifier=\"" ).append( this.Identifier ).append( "\" " ); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append( ">" ); //$NON-NLS-1$
			for ( int i = 0; i < this.Params.length; i++ ) {
				buffer.append( this.Params[i].toXML() );
			}
			buffer.append( "</" ).append( Instruction.XML_TAG ).append( ">" ); //$NON-NLS-1$ //$NON-NLS-2$
			return buffer;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append( "InstructionCategory=" ).append( this.InstructionCategory ) //$NON-NLS-1$
					.append( ", InstructionName=" ).append( this.InstructionName ) //$NON-NLS-1$
					.append( ", Identifier=" ).append( this.Identifier ) //$NON-NLS-1$
					.append( ", Params=" ).append( this.Params.length ); //$NON-NLS-1$
			if ( this.Params.length > 0 ) {
				builder.append( "\n" ); //$NON-NLS-1$
				for ( int i = 0; i < this.Params.length; i++ ) {
					builder.append( this.Params[i].toString() ).append( "\n" ); //$NON-NLS-1$
				}
			}
			return builder.toString();
		}

		/**
		 * Sets the identifier.
		 *
		 * @param identifier the new identifier
		 */
		public void setIdentifier( String identifier ) {
			this.Identifier = identifier;
		}
	}

	public class Fault {
		public static final String XML_TAG = "fault"; //$NON-NLS-1$

		/**
		 * The four-argument constructor overwrites this generated key with the given identifier,
		 * which may be null. The parsing constructor never reads an identifier attribute, so a
		 * parsed fault keeps a newly generated key.
		 */
		public String Identifier = Util.generateKey( 32 / 2, false );

		public String FaultName;

		public String FaultCode;

		public String FaultMessage;

		/**
		 * Instantiates a new fault.
		 *
		 * @param identifier the identifier
		 * @param faultName the fault name
		 * @param faultCode the fault code
		 * @param faultMessage the fault message
		 * @throws ProtocolException the protocol exception
		 */
		@SuppressWarnings("hiding")
		public Fault( String identifier, String faultName, String faultCode, String faultMessage )
				throws ProtocolException {

			// A blank name or code is reported with the invoke codes NOCLASS and NOMETHOD. Name
			// and code are stored trimmed.
			if ( faultName == null || faultName.trim().length() == 0 )
				throw new ProtocolException( "@PROTOCOL.INVOKE.NOCLASS" ); //$NON-NLS-1$
			if ( faultCode == null || faultCode.trim().length() == 0 )
				throw new ProtocolException( "@PROTOCOL.INVOKE.NOMETHOD" ); //$NON-NLS-1$
			this.FaultName = faultName.trim();
			this.FaultCode = faultCode.trim();
			// The "@" test uses the untrimmed code, so leading spaces skip the lookup. When it
			// applies, code and message are joined with "=" and passed to
			// ErrorMessages.getMessage; code "@X" with message "y" gives "@X=y".
			if ( faultCode.startsWith( "@" ) ) { //$NON-NLS-1$
				this.FaultMessage = ErrorMessages.getMessage( faultCode + "=" + faultMessage ); //$NON-NLS-1$
			} else {
				this.FaultMessage = faultMessage;
			}

			this.Identifier = identifier;
		}

		/**
		 * Instantiates a new fault.
		 *
		 * @param parser the parser
		 * @throws XMLParserException the XML exception
		 */
		public Fault( XMLParser parser ) throws XMLParserException {
			XMLStreamReader reader = parser.getReader();
			boolean valid = false;

			try {
				String oldtext = null;
				while ( reader.hasNext() ) {
					if ( reader.isStartElement() ) {
						String name = reader.getLocalName();
						if ( name.equalsIgnoreCase( XML_TAG ) ) {
							valid = true;
							this.FaultName = reader.getAttributeValue( null, "name" ); //$NON-NLS-1$
							if ( this.FaultName == null ) {
								throw new XMLParserException( "@PROTOCOL.FAULT.NONAME" ); //$NON-NLS-1$
							}
							this.FaultCode = reader.getAttributeValue( null, "code" ); //$NON-NLS-1$
							if ( this.FaultCode == null ) {
								throw new XMLParserException( "@PROTOCOL.FAULT.NOCODE" ); //$NON-NLS-1$
							}
							reader.next();
						} else {
							reader.next();
						}
					} else if ( reader.isEndElement() ) {
						if ( !valid ) {
							throw new XMLParserException( "@XML.INVALID" ); //$NON-NLS-1$
						}
						String name = reader.getLocalName();
						reader.next();
						if ( oldtext != null ) {
							// The joined text is converted as type "String". With no text,
							// FaultMessage stays null.
							this.FaultMessage = (String) XmlConverter.fromXML( oldtext, "String" ); //$NON-NLS-1$
						}
						if ( name.equals( XML_TAG ) ) {
							break;
						}
					} else if ( reader.isWhiteSpace() ) {
						reader.next();
					} else if ( reader.isCharacters() ) {
						String text = reader.getText();
						if ( oldtext != null ) {
							oldtext = oldtext + text;
						} else {
							oldtext = text;
						}
						reader.next();
					} else {
						// skip any other event
						reader.next();
					}
				}
			} catch ( Exception e ) {
				throw new XMLParserException( "[XML.READER] " + e.toString() ); //$NON-NLS-1$
			}
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals( Object object ) {
			// Equality compares name, code and message only. Identifier is ignored.
			boolean result = false;
			if ( object instanceof Fault ) {
				Fault fault = (Fault) object;
				if ( this.FaultName.equals( fault.FaultName ) && this.FaultCode.equals( fault.FaultCode )
						&& this.FaultMessage.equals( fault.FaultMessage ) ) {
					result = true;
				}
			}
			return result;
		}

		public StringBuilder toXML() {
			StringBuilder buffer = new StringBuilder();
			buffer.append( "<" ).append( Fault.XML_TAG ); //$NON-NLS-1$
			buffer.append( " name=\"" ).append( this.FaultName ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append( " code=\"" ).append( this.FaultCode ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append( " identifier=\"" ).append( this.Identifier ).append( "\" " ); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append( ">" ); //$NON-NLS-1$
			buffer.append( Util.toXmlString( this.FaultMessage ) );
			buffer.append( "</" ).append( Fault.XML_TAG ).append( ">" ); //$NON-NLS-1$ //$NON-NLS-2$
			return buffer;
		}

		/**
		 * Always throws. The exception message is this fault's toString.
		 */
		public void throwException() throws ProtocolException {
			throw new ProtocolException( this.toString() );
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return "Fault: Name=" + this.FaultName + ", Code=" + this.FaultCode + ", Message=" + this.FaultMessage; //$NON-NLS-1$                             //$NON-NLS-2$                             //$NON-NLS-3$
		}
	}

	public class Param {
		/**  The tag used by this object */
		public static final String XML_TAG = "param"; //$NON-NLS-1$

		/** The ParamName. The param_ name. */
		public String ParamName;

		/** The Value. The param_ value. */
		@SuppressWarnings("hiding")
		public Object ParamValue;

		/** The Type. This is the data type of the parameter.  */
		@SuppressWarnings("hiding")
		public String ParamType;

		/**
		 * Instantiates a new protocol param_.
		 *
		 * @param paramName the param_ name
		 * @param paramValue the value
		 * @param paramType the type
		 * @throws ProtocolException the protocol exception
		 */
		@SuppressWarnings("hiding")
		public Param( String paramName, Object paramValue, String paramType ) throws ProtocolException {
			this.ParamName = paramName;
			this.ParamValue = paramValue;
			this.ParamType = paramType;
		}

		/**
		 * Instantiates a new protocol param_.
		 *
		 * @param parser the parser
		 * @throws XMLParserException the XML exception
		 */
		@SuppressWarnings("hiding")
		public Param( XMLParser parser ) throws XMLParserException {
			XMLStreamReader reader = parser.getReader();
			try {
				boolean valid = false;
				Vector values = new Vector();
				String oldtext = null;

				while ( reader.hasNext() ) {
					if ( reader.isStartElement() ) {
						String name = reader.getLocalName();
						if ( name.equalsIgnoreCase( XML_TAG ) ) {
							valid = true;
							this.ParamName = reader.getAttributeValue( null, "name" ); //$NON-NLS-1$
							if ( this.ParamName == null )
								throw new XMLParserException( "@PROTOCOL.PARAM.NONE" ); //$NON-NLS-1$

							// A missing name and a missing type raise the same code.
							this.ParamType = reader.getAttributeValue( null, "type" ); //$NON-NLS-1$
							if ( this.ParamType == null ) {
								throw new XMLParserException( "@PROTOCOL.PARAM.NONE" ); //$NON-NLS-1$
							}
							reader.next();

						} else if ( name.equalsIgnoreCase( "array" ) ) { //$NON-NLS-1$
							Object value = XmlConverter.toArray( parser );
							values.add( value );
							this.ParamValue = (String[]) values.toArray( new String[0] );
						} else {
							reader.next();
						}
					} else if ( reader.isEndElement() ) {
						if ( !valid ) {
							throw new XMLParserException( "@XML.INVALID" ); //$NON-NLS-1$
						}
						String name = reader.getLocalName();
						reader.next();

						if ( oldtext != null ) {
							// Text is converted using ParamType at every end tag once text has
							// been seen, replacing any array value read earlier.
							this.ParamValue = XmlConverter.fromXML( oldtext, this.ParamType );
						}

						if ( name.equals( XML_TAG ) ) {
							break;
						}
					} else if ( reader.isWhiteSpace() ) {
						reader.next();
					} else if ( reader.isCharacters() ) {
						String text = reader.getText();
						if ( oldtext != null ) {
							oldtext = oldtext + text;
						} else {
							oldtext = text;
						}
						reader.next();
					} else {
						// skip any other event
						reader.next();
					}
				}
			} catch ( Exception e ) {
				throw new XMLParserException( "[XML.READER] " + e.toString() ); //$NON-NLS-1$
			}
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals( Object object ) {
			boolean result = false;

			if ( object instanceof Param ) {
				Param param = (Param) object;
				// Name is compared exactly and type case-insensitively. The identity test makes
				// two null values equal without relying on Util.equals.
				if ( this.ParamName.equals( param.ParamName ) && this.ParamType.equalsIgnoreCase( param.ParamType ) ) {
					if ( this.ParamValue == param.ParamValue || Util.equals( this.ParamValue, param.ParamValue ) ) {
						result = true;
					}
				}
			}
			return result;
		}

		public StringBuilder toXML() {
			StringBuilder xml = new StringBuilder();
			// A param with a blank or null name produces no output, so it drops out of the
			// enclosing invoke or instruction.
			if ( this.ParamName == null || this.ParamName.trim().length() == 0 ) {
				//do nothing
			} else {
				xml.append( "<" ).append( Param.XML_TAG ); //$NON-NLS-1$
				xml.append( " name=\"" ).append( this.ParamName ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
				xml.append( " type=\"" ).append( this.ParamType ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
				xml.append( ">" ).append( XmlConverter.toXML( this.ParamValue ) ) //$NON-NLS-1$
						.append( "</" ).append( Param.XML_TAG ).append( ">" ); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return xml;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			String string = this.ParamName + "(" + this.ParamType + ")="; //$NON-NLS-1$ //$NON-NLS-2$
			// Arrays are rendered by Util.toString. Other values, including null, are rendered by
			// string concatenation.
			if ( this.ParamValue != null && this.ParamValue.getClass().isArray() ) {
				string = string + Util.toString( this.ParamValue );
			} else {
				string = string + this.ParamValue;
			}
			return string;
		}
	}
}
