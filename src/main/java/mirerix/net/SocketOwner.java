package mirerix.net;

import java.net.ServerSocket;
import java.net.Socket;

import mirerix.security.AbstractPortForward;
import mirerix.util.Date;
import mirerix.util.IntegerArray;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/** 
 * Manages a socket service lease that is related to a particular
 * user identified by a user name.
 *  
 * @see mirerix.net.SocketLease
 * @see mirerix.net.SocketLeaseException
 */
public class SocketOwner {
	/** Returned from PortType if not found. */
	public static final int TYPE_NULL = -1;
	
	/** Used for server sockets */
	public static final int TYPE_SERVER_SOCKET = 0;
	
	/** Used for incoming client sockets */
	public static final int TYPE_CLIENT_SOCKET = 1;
	
	/** Port forwards */
	public static final int TYPE_PORT_FORWARD = 2;
	
	/** User defined type can start at 100. */
	public static final int TYPE_USER_DEFINED = 100;

	/** Specified to indicate that the port is not assigned. */
	public static final int TYPE_SERVER = -2;
	
	/** The associated XML_TAG */
	public static final String XML_TAG = "socket.owner";
	
	// ************ Private *******************
	private String username_ = "default";
	/**
	 * Starts at SocketLease.EXPIRATION (315,360,000 seconds, ten 365-day years) and replaces a
	 * lease length of 0.
	 */
	private int defaultExpiration_ = SocketLease.EXPIRATION;  // global to instance
	private Object tag_ = null;
	private int tagtype_ = TYPE_NULL;	
	/**
	 * -1 means no port is assigned yet; the minimal constructor leaves it at -1.
	 */
	private int port_ = -1;
	private Date date_=null;
	/**
	 * Seconds counted from date_, the creation time, not from the last renewal.
	 */
	private int expiration_ = SocketLease.EXPIRATION;	// individual for each port

	// ************* Constructors *************
	/** Minimal constructor */
	public SocketOwner(String p_strUsername){
		username_ = p_strUsername;
		// The lease clock starts at construction, not when the lease is added to SocketLease.
		date_ = new Date();
	}
	
	/** Constructor from XML */
	public SocketOwner(XMLParser parser) throws XMLParserException{
		
		try {
			
			// init
			XMLStreamReader reader = parser.getReader();
			boolean b_TagFound = false;
			
			// scan
			while(reader.hasNext()){
					
				if(reader.isStartElement()){
					String strLocal = reader.getLocalName();
					if(strLocal.equalsIgnoreCase(XML_TAG)){
						b_TagFound = true;
		
						// read params into locals
						// ========================
						username_ = reader.getAttributeValue(null,"username");

						String strPort = reader.getAttributeValue(null, "port");
						// A missing or non-numeric attribute throws here, and the catch rewraps it
						// as XMLParserException.
						port_ = Integer.parseInt(strPort);
						
						// this is the date the lease was created
						String strDate = reader.getAttributeValue(null, "created");
						// The created value is written by toXML from getDate(), so this parse must
						// accept that text for a round trip to work.
						date_ = new Date(strDate);

						String strExpiration = reader.getAttributeValue(null, "expiration");
						expiration_ = Integer.parseInt(strExpiration);
						
						// 0 equals default, not "never
						if(expiration_ == 0){
							// During construction defaultExpiration_ is still
							// SocketLease.EXPIRATION, because no setter can have run yet.
							expiration_ = defaultExpiration_;
						}
						
						String strType = reader.getAttributeValue(null, "type");
						// Only the numeric type is restored; tag_ is never read from XML, so a
						// parsed lease has a null tag.
						tagtype_ = Integer.parseInt(strType);
						
						// increment
						reader.next();

					} else {
						// Start elements before socket.owner are skipped.
						reader.next();
					}
					
				} else if(reader.isEndElement()){
					if(b_TagFound){
						// <font color="red">since this can be embedded in socket leases,
						// that class needs to increment the tag</font>
						reader.next();
						break;
					}

					// didn't find a matching start tag
					String strMsg = "@XML.INVALID";
					throw new XMLParserException(strMsg);
					
				} else if(reader.isWhiteSpace()){
					
					reader.next();

				} else {
					// must be attribute/data
					
					reader.next();
					
				}
				
			}
			
		} catch (Exception e){
			String strMsg = "[XML.READER] " + e.toString();
			throw new XMLParserException(strMsg);
		}
		
	}
	
	/**
	 * Adds a lease for the port. For servers, the port must not already be leased.
	 * An existing lease of this user for the port is renewed instead.
	 * @param p_iPort The port for which to add the entry.
	 * @throws SocketLeaseException
	 */
	public synchronized void add(int p_iPort, boolean isServer, int p_iLease) throws SocketLeaseException{
		
		/** 
		 * username is not taken since that is the user being added.
		 * this is the owner of all the property.
		 */
		
		// if a server, make sure it's not in use
		if(isServer){
			// Check if it's SERVER socket
			if (SocketLease.inRange(p_iPort)){
				// determine availability
				if (!SocketLease.isPortAvailable(p_iPort)){
					// Inside the lease range the port must be unleased.
					throw new SocketLeaseException(
							"@SOCKET.PORT.OCCUPIED=: Port="+p_iPort+"."+
							" Try another port.");
				}
			} else {
				// for off-range ports with typically arbitrary number assignments
				// that are not registered or checked for as typical TCP/IP allocations
				// on a machine
				if (!SocketLease.isOffRangePortAvailable(p_iPort)){
					// Outside the range only lease occupancy is checked.
					throw new SocketLeaseException(
							"@SOCKET.PORT.OCCUPIED=: Port="+p_iPort+"."+
							" Try another port.");
				}
			
			}
		} // implied else, not a server so ignore port occupation test
		
		// test if it is duplicate
		int idx = this.hasEntry(p_iPort);
		if (idx >= 0) {
			// extend the lease
			SocketLease.get(idx).renew(p_iLease);
		} else {
			// okay to add
			
			// add port. It is assumed to be in valid range
			// must not be in use
			if(isServer){
				// TYPE_SERVER (-2) marks a server reservation without a tag; a later setTag
				// overwrites it.
				tagtype_ = TYPE_SERVER;
			}
			port_ = p_iPort;
			
			// Lease in seconds
			// 0 lease indicates the lease will never expire, which is BAD to say the least
			// if we get zero, just use the default
			expiration_ = p_iLease;
			if(expiration_ == 0){
				// A negative lease is kept as is and places the expiration before the creation
				// date.
				expiration_ = defaultExpiration_;
			}
			
			// add
			SocketLease.add(this);
			
		}

	}
	
	/**
	 * Returns the lease owner.
	 */
	public String getUsername(){
		return username_;
	}
	
	/**
	 * Returns the number of leases.
	 */
	public int count(){
		int iCount = 0;
		
		// Counts every lease in the global list with the same user name, not only this object.
		for(int i=0;i<SocketLease.count();i++){
			SocketOwner lease = SocketLease.get(i);
			if(lease.getUsername().equals(this.getUsername())){
				iCount++;
			}
		}

		return iCount;
	}
	
	/**
	 * Determines whether or not the port lease exists for the owner specified
	 * by the given username.
	 * @param p_iPort The port to search for.
	 * @return The index (>= 0) if the lease is found, else -1.
	 */
	public int hasEntry(int p_iPort){
		int retval = -1;
		
		// find the index of the lease in SocketLease that corresponds
		// to the this object
		for(int i=0;i<SocketLease.count();i++){
			SocketOwner lease = SocketLease.get(i);
			if(lease.getUsername().equals(this.getUsername())){
				if(lease.getPort() == p_iPort){
					// The index refers to the global SocketLease list and is valid only until that
					// list changes.
					retval = i;
					break;
				}
			}
		}
		
		return retval;
	}
	
	/** 
	 * Returns the type of port. If it is not a port owned
	 * by the SocketManager, it returns TYPE_NULL.
	 * @param p_iPort The port to query
	 * @return The associated port type.
	 */
	public int getPortType(int p_iPort){
		int retval = TYPE_NULL;
		
		// find the index of the lease in SocketLease that corresponds
		// to the this object
		for(int i=0;i<SocketLease.count();i++){
			SocketOwner lease = SocketLease.get(i);
			if(lease.getPort() == p_iPort){
				// The type returned is the type of the lease holding the port.
				retval = lease.getType();
				break;
			}
		}
		
		return retval;
	}

	/**
	 * Removes the lease entry.
	 * @param p_iPort The port lease to remove.
	 */
	public static boolean remove(int p_iPort){
		boolean bSuccess = false;
		
		// Use getForPort instead.
		SocketOwner owner = SocketLease.getForPort(p_iPort);
		if(owner!=null){
			// This removes the first lease on the port whatever its owner, and does not close its
			// tag.
			SocketLease.remove(owner);
			bSuccess = true;
		}
		
		return bSuccess;
	}

	/**
	 * Gets an array list of all ports belonging to this user.
	 * @return The array of ports.
	 */
	public int[] getPorts(){
		IntegerArray iary = new IntegerArray();
		
		// find the index of the lease in SocketLease that corresponds
		// to the this object
		for(int i=0;i<SocketLease.count();i++){
			SocketOwner lease = SocketLease.get(i);
			if(lease.getUsername().equals(this.getUsername())){
				iary.add(lease.getPort());
			}
		}
		
		return iary.toArray();
		
	}
	
	/**
	 * Returns the port.
	 */
	public int getPort(){
		return port_;
	}
	
	/**
	 * Returns the property as XML
	 * @return The property as XML.
	 */
	public String toXML(){
		// The tag is not serialized, only the five attributes that the XML constructor reads back.
		String results = "<"+XML_TAG+" ";
			results += "username=\""+getUsername()+"\" ";
			results += "port=\""+getPort()+"\" ";
			results += "created=\""+getDate()+"\" ";
			results += "expiration=\""+getExpiration()+"\" ";
			results += "type=\""+getType()+"\" ";
			results += "/>";
		return results;
	}
	
	/** 
	 * Returns the type of port. If it is not a port owned
	 * by the SocketManager, it returns TYPE_NULL.
	 * @return The associated port type.
	 */
	public int getType(){
		return tagtype_;
	}
	
	/** Overriden equals method */
	public boolean equals(Object p_Owner){
		boolean bResult = false;
		
		if(p_Owner instanceof SocketOwner){
			
			SocketOwner test = (SocketOwner)p_Owner;
			
			// The tag is not compared; the creation dates must match exactly.
			if( 
				(test.getUsername().equals(this.getUsername()))	&&
				(test.getPort() == this.getPort()) 				&&
				(test.getType() == this.getType()) 				&&
				(test.getExpiration() == this.getExpiration()) 			&&
				(test.getDate().difference(this.getDate()) == 0)
					) {
				bResult = true;
			}
			
		}
		
		return bResult;
	}
	
	/**
	 * Gets the date on which the item was created (or lease was begun).
	 */
	public Date getDate(){
		return date_;
	}
	
	/**
	 * Overriden toString method.
	 */
	public String toString(){
		String strOutput = "{" +
			"SocketOwner" +": "+ 
			"User="+getUsername()+", "+"Port="+getPort()+", "+
			"Type="+getTypeDescription()+", "+
			"Created="+getDate()+" "+"Expiration="+this.getExpirationDate()+"}";
		return strOutput;
	}
	
	/** Gets the textual type description */
	public String getTypeDescription(){
		
		String strType = "";
		// The socket, port-forward and user-defined cases name the tag's class when a tag is set;
		// a lease restored from XML has a null tag.
		String tagClass = (tag_ == null ? "null" : tag_.getClass().getName());
		
		switch(tagtype_){
			default:
				strType = "NULL";
				break;
			case TYPE_SERVER_SOCKET:
				strType = "@SERVER_SOCKET:" + tagClass;
				break;
			case TYPE_CLIENT_SOCKET:
				strType = "@CLIENT_SOCKET:" + tagClass;
				break;
			case TYPE_PORT_FORWARD:
				strType = "@PORT_FORWARD:" + tagClass;
				break;
			case TYPE_USER_DEFINED:
				strType = "@USER_DEFINED:" + tagClass;
				break;
			case TYPE_SERVER:
				strType = "@SERVER_UNASSIGNED";
				break;
		}
		
		return strType;
	}
	
	/**
	 * Sets the default expiration period. This only affect the 
	 * subsequently added port leases. Given lease expirations are 
	 * not modified.
	 * @param p_iSeconds The number of seconds. 0 causes the default
	 * to be equal to SocketLease.EXPIRATION, which is very long.
	 */
	public void setDefaultExpiration(int p_iSeconds){
		// 0 equals default, not "never
		if(p_iSeconds == 0){
			defaultExpiration_ = SocketLease.EXPIRATION;
		} else {
			// Negative values are stored as is; only 0 is mapped to the default.
			defaultExpiration_ = p_iSeconds;
		}
	}
	
	/**
	 * Gets the default expiration period.
	 * @return The default expiration in seconds.
	 */
	public int getDefaultExpiration(){
		return defaultExpiration_;
	}
	/** 
	 * Gets the port expiration in seconds before the lease is
	 * allowed to expiration. Note NOT renewed.
	 * @param p_iPort The port to check for expiration.
	 * @return The expiration time.
	 */
	public int getExpiration(int p_iPort){
		// Returns -1 when this user has no lease on the port.
		int i_Time = -1;
		
		int idx = hasEntry(p_iPort);
		if(idx>=0){
			SocketOwner owner = SocketLease.get(idx);
			i_Time = owner.getExpiration();
		}
		
		return i_Time;
	}
	
	/**
	 * Gets the expiration in seconds for the current port lease.
	 * @return The expiration time.
	 */
	public int getExpiration(){
		return expiration_;
	}
	
	/** Gets the date the port was first allocated for lease */
	public Date getDate(int p_iPort){
		Date date = null;

		int idx = hasEntry(p_iPort);
		if(idx>=0){
			SocketOwner owner = SocketLease.get(idx);
			date = owner.getDate();
		}
		
		return date;
	}
	
	/**
	 * Renews the lease for this port
	 * @param p_iSeconds The number of seconds to continue lease.
	 * @return true if the lease was extended, false if it has no creation date.
	 */
	public boolean renew(int p_iSeconds) throws SocketLeaseException{
		boolean bSuccess = false;
		
		Date date = this.getDate();
		if(date==null){
			
			bSuccess = false;
			
		} else {
						
			int i_Exp = this.getExpiration() ;
			
			// 0 equals default, not "never
			if(p_iSeconds == 0){
				// Renewal adds to the existing length. For example, expiration 3600 and renew(600)
				// gives 4200 seconds after creation; renew(0) adds defaultExpiration_.
				i_Exp += defaultExpiration_;
			} else {
				i_Exp += p_iSeconds;
			}
			
			// update lease
			expiration_ = i_Exp;
			
			bSuccess = true; 

		}

		return bSuccess;
	}
	
	/**
	 * Determines whether or not the lease is expired.
	 * @return true = port is expired, false = port is not expired.
	 */
	public boolean isExpired() throws SocketLeaseException{
		
		// default
		boolean bExpired = false;
		Date dateExpiration = getExpirationDate();
		
		// null if no expiration date could be determined
		if(dateExpiration==null){
			// Reached only when no expiration date can be computed, for example with no creation
			// date.
			throw new SocketLeaseException(
					"@SOCKET.OWNER.PORT=: " + this.getPort()	// could be -1
			);
		} else {
			// found
			
			Date dateNow = new Date();
			
			// expiration is the delta
			long lDelta = dateNow.deltaMillis(dateExpiration);
			
			// a positive delta means the expiration date has passed
			bExpired = lDelta > 0;
		}
		
		return bExpired;
	}
	
	/**
	 * Gets the time remaining until the lease expires.
	 * @return The number of seconds remaining, or 0 if the lease has expired
	 * or has no expiration date.
	 */
	public int getTimeRemaining() {

		int i_Ret = 0;
		
		Date dateExpiration  = this.getExpirationDate();
		if(dateExpiration!=null) {
			Date dateNow = new Date();
			long lDelta = 0;
			lDelta = dateNow.deltaMillis(dateExpiration);
			// a negative delta means the lease has not yet expired
			if(lDelta < 0 ) {
				// For example, -90500 ms gives -90 after integer division, which is returned as 90
				// seconds.
				i_Ret = (int)(lDelta / 1000);	// convert to seconds
				i_Ret = -i_Ret;
			}
			
		} // implied else (not locate)
		
		return i_Ret;		
	}
	
	
	/** 
	 * Gets the date which the port is specified to expire. If the methods
	 * fails, null is returned.
	 */
	public Date getExpirationDate(){
		Date date = null;
		try {
			
			// The clone keeps addSeconds from moving the creation date itself. A null creation
			// date throws here and is caught below, so null is returned.
			date = (Date) getDate().clone();
			if(date==null){
				date = null;	// just to make me feel better
			} else {
				// this is the amount of seconds the port is allowed to exist
				// before it expires
				int i_Exp = getExpiration() ;
				date.addSeconds(i_Exp);
			}
		
		} catch (Exception e){
			date = null;
		}
		return date;
	}
	
	/** Sets the tag and determines the type from it */
	public void setTag(Object p_Obj){
		tag_ = p_Obj;
		// The instanceof tests are false for null, so a null tag reaches its own branch below.
		if(tag_ instanceof Socket){
			tagtype_ = TYPE_CLIENT_SOCKET;
			
		} else if (tag_ instanceof ServerSocket) {
			tagtype_ = TYPE_SERVER_SOCKET;
			
		} else if (tag_ instanceof AbstractPortForward) {
			tagtype_ = TYPE_PORT_FORWARD;
			
		} else if (tag_ == null) {
			// Can be null for unassigned servers that
			// are just reserving a spot until later
			// on
			tagtype_ = TYPE_NULL;
			
		} else {
			// User defined
			tagtype_ = TYPE_USER_DEFINED;
			
		}
	}
	
	public Object getTag(){
		return tag_;
	}
	
	// *********** Static Methods *****************
	
	/** 
	 * Determines if an alias exists for a particular
	 * server name. If it does, a registered port owner
	 * is returned.
	 * @param p_strServer The registered server name.
	 * @param p_strAlias The desired alias, which may or may not exist.
	 * @return The port owner of the server connecting to the alias. Returns 
	 * 		<code>null</code> of no server by that alias is found.
	 */
	public static final SocketOwner getAliasOwner(String p_strServer,
					String p_strAlias) throws SocketLeaseException{
		SocketOwner owner = null;
		// no instance of SocketLease created
		// aliases are associated with a NetworkServer
		for(int i=0;i<SocketLease.count();i++){
			owner = SocketLease.get(i);
			// Only leases tagged with a running NetworkServer can carry aliases.
			if(owner.getTag() instanceof NetworkServer){
				// The server is running on the port
				NetworkServer server = (NetworkServer)owner.getTag();
				// The server name must match exactly, while the alias is matched ignoring case.
				if(server.getName().equals(p_strServer)){
					// Found server. Determine if there is an alias
					String[] strAliases = server.aliases();
					for(int j=0;j<strAliases.length;j++){
						// found an owner
						if(strAliases[j].equalsIgnoreCase(p_strAlias)){
							return owner;
						}
					}
				} // implied else
			} // implied else
		}
		
		return null;
	}

}
