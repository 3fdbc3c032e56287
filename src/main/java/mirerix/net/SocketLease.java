package mirerix.net;

import java.net.Socket;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import mirerix.Sync;
import mirerix.schedule.ScheduledTask;
import mirerix.util.IntegerArray;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/**
 * Manages port leases for client sockets, server sockets, and port forwards. On
 * expiration of a lease, the manager closes an attached socket or stops an attached
 * network server, and removes the lease.
 * <br><br>
 * A user name is used to mark the owner of a lease. In this way, if necessary a process can
 * enumerate all leases for a particular user.
 * <br><br>
 * The following outlines the port spaces utilized: <br><br>
 * <li>  - Ephemeral port space: The ephemeral ports are intended for non-server services resources
 *        (such as client sockets and port forwards).
 * <li>  - Off-Range port space: For applications that need to acquire and use port space
 *         outside the traditional TCP/IP port mapping for internal applications, the
 *         off-range port space can be used.
 * 
 * @see mirerix.net.SocketOwner
 * @see mirerix.security.AbstractPortForward
 */
public abstract class SocketLease extends Sync {

	/** Default Expiration in seconds */
	public static final int EXPIRATION = 3600 * 24 * 365 * 10; // in seconds = 10 yrs <font color="red">do not modify</font>
	
	/** Renewal period in seconds */
	public static final int RENEWAL_PERIOD = 3600 * 24 * 3; // default = day * 3;
	
	/** Port range low starting point <font color="red">do not modify</font> */
	public static final int LEASE_PORT_START = 1025; // <font color="red">do not modify</font>
	
	/**
	 * Both bounds are inclusive, so 60000 to 65535 gives 5536 leasable ports.
	 */
	public static final int[] DEFAULT_PORT_RANGE = {60000,65535};
	
	/** Leases port limits (ephemeral low and high) <b>TCPIP.Ports.Lease.Port.Range</b> */
	public static int[] PortRange = DEFAULT_PORT_RANGE;
	
	/** XMLParser Tag */
	public static final String XML_TAG = "socket.lease"; // <font color="red">do not modify</font>

	// *** private =============================

	private static final Vector owners_;
	/**
	 * A single timer serves all leases; its run calls removeExpired.
	 */
	private static final ScheduledTask task_;
	/**
	 * Always positive, since setRenewalPeriod maps zero or negative input back to RENEWAL_PERIOD
	 * (3600 * 24 * 3 = 259200 seconds). It is only read by start, so a new value applies from the
	 * next start.
	 */
	private static int renewalPeriod_;

	// =============================

	// *** static =============================
	static {
		// One list holds every lease of every user in the process.
		owners_ = new Vector();
		renewalPeriod_ = RENEWAL_PERIOD;
		
		// do this last
		task_ = new ScheduledTask() {
			public void run() {
				try {
					// Any exception is caught and printed here, so it does not propagate out of
					// run.
					removeExpired();
				} catch (Exception e) {
					// if here, really bad
					System.out.println(e.getLocalizedMessage());
				}
			}
		};
		
	}

	// =============================

	// *** methods ===========================

	/**
	 * Adds an existing port lease. An equal lease already in the list is replaced.
	 * @param p_Owner The lease owner.
	 * @throws SocketLeaseException
	 */
	public static final void add(SocketOwner p_Owner) throws SocketLeaseException {
		// Equality compares user name, port, type, expiration and creation date, so a lease whose
		// expiration was renewed does not match an older copy of itself.
		int i_Index = hasEntry(p_Owner);
		// remove if duplicate
		if (i_Index >= 0) {
			// A replaced lease is removed and appended, which moves it to the end of the list.
			remove(i_Index);
		}
		owners_.add(p_Owner);
	}

	/**
	 * Removes the lease associated with the specified owner.
	 * @param p_Owner The lease owner.
	 */
	public static final void remove(SocketOwner p_Owner) {
		int i_Index = hasEntry(p_Owner);
		if (i_Index >= 0) {
			remove(i_Index);
		}
	}

	/**
	 * Removes the lease based on the array cardinal.
	 * @param p_IIndex The cardinal of element to be removed.
	 */
	public static final void remove(int p_IIndex) {
		// Every later entry shifts down by one index, so stored indices become stale after this
		// call.
		owners_.remove(p_IIndex);
	}

	/**
	 * Removes port lease based on the owner name. Note that
	 * the method does not close the resource.
	 * @param p_strUserName The user name.
	 */
	public static final void remove(String p_strUserName) {
		int i_Idx = -1;
		for (;;) {
			// gotta do it this way because indexing gets
			// fouled after parsing through the list
			i_Idx = hasEntry(p_strUserName);
			if (i_Idx < 0) {
				break;
			}
			// Searching again from the start after each removal keeps the index valid, because
			// removal shifts the remaining entries down.
			remove(i_Idx);
		}
	}

	/**
	 * Returns the global renewal period, in seconds.
	 * @return The global renewal period.
	 */
	public static final int getRenewalPeriod() {
		// The value is in seconds.
		return renewalPeriod_;
	}

	/**
	 * Sets the renewal period
	 * @param p_seconds Period in seconds.
	 */
	public static final void setRenewalPeriod(int p_seconds) {

		if (p_seconds > 0) {
			renewalPeriod_ = p_seconds;
		} else {
			renewalPeriod_ = RENEWAL_PERIOD;
		}
	}

	/**
	 * Specifies whether or not the port is free and within range.
	 * @param p_IPort The desired port.
	 * @return The result. true = available, false = allocated or out of range.
	 */
	public static final boolean isPortAvailable(int p_IPort) {
		
		// Determine the availability of the port
		SocketOwner lease = getForPort(p_IPort);
		
		// Port must be free and in range
		return ( (lease == null) && inRange(p_IPort) );
		
	}

	/**
	 * Specifies whether or not the off range port is currently in use. An off of range
	 * port is one that is not within the RANGE parameter, which is reserved
	 * for ephemeral port leases.
	 */
	public static final boolean isOffRangePortAvailable(int p_IPort) {
		
		// Determine the availability of the port
		SocketOwner lease = getForPort(p_IPort);
		
		// Port must be free
		return ( (lease == null) );
		
	}
			
	/**
	 * Gets the list of all port leases being managed.
	 * @return The array of leases.
	 */
	public static final SocketOwner[] list() {
		// Passing a typed empty array makes toArray return a SocketOwner array; an empty list
		// yields an empty array, not null.
		SocketOwner[] leases = new SocketOwner[0];
		leases = (SocketOwner[]) owners_.toArray(leases);
		return leases;
	}

	/**
	 * Returns the array cardinal for the first lease of the specified user.
	 * @param p_strUserName The user name.
	 * @return The index cardinal of -1 if it doesn't exist.
	 */
	public static final int hasEntry(String p_strUserName) {
		int i_Ret = -1;
		int i = 0;
		for (i = 0; i < owners_.size(); i++) {
			SocketOwner owner = get(i);
			// Only the first match is returned, in list order.
			if (owner.getUsername().equals(p_strUserName)) {
				i_Ret = i;
				break;
			}
		}
		return i_Ret;
	}

	/**
	 * Returns the array cardinal for the specified lease.
	 * @param p_Owner The port lease.
	 * @return The index cardinal of -1 if it doesn't exist.
	 */
	public static final int hasEntry(SocketOwner p_Owner) {
		int i_Ret = -1;
		int i = 0;
		for (i = 0; i < owners_.size(); i++) {
			SocketOwner owner = get(i);
			if (owner.equals(p_Owner)) {
				i_Ret = i;
				break;
			}
		}
		return i_Ret;
	}

	/**
	 * Returns the property as XML.
	 * @return The property as XML.
	 */
	public static final String toXML() {
		// The range is written as "low,high", the same form that parse splits on the comma.
		String results = "<" + XML_TAG + " range=\"" + PortRange[0] + "," + PortRange[1] + "\">";
		
		for (int i = 0; i < owners_.size(); i++) {
			SocketOwner lease = get(i);
			// Each entry writes itself as a self-closing socket.owner element.
			results += lease.toXML();
		}
		
		results += "</" + XML_TAG + ">";
		
		return results;
	}

	/**
	 * Gets a port lease by index number (cardinal).
	 * @param p_iIndex The list index.
	 * @return The port lease.
	 */
	public static final SocketOwner get(int p_iIndex) {
		return (SocketOwner) owners_.get(p_iIndex);
	}

	/**
	 * Returns the port lease count.
	 * @return The lease count.
	 */
	public static final int count() {
		return owners_.size();
	}

	/**
	 * Gets all port leases by the name of the lease owner.
	 * @param p_strUserName The user name.
	 * @return The array of leases.
	 */
	public static final SocketOwner[] get(String p_strUserName) {
		Vector<SocketOwner> vecLeases = new Vector<SocketOwner>();
		int i = 0;
		for (i = 0; i < owners_.size(); i++) {
			SocketOwner lease = get(i);
			if (lease.getUsername().equals(p_strUserName)) {
				vecLeases.add(lease);
			}
		}
		SocketOwner[] result = new SocketOwner[0];
		result = vecLeases.toArray(result);
		return result;
	}

	/**
	 * Gets the port lease for the port specified.
	 * @param p_iPort The port number.
	 * @return The leased port.
	 */
	public static final SocketOwner getForPort(int p_iPort) {
		SocketOwner result = null;
		Enumeration<SocketOwner> enu = owners_.elements();
		while (enu.hasMoreElements()) {
			SocketOwner lease = enu.nextElement();
			// Non-server leases may share a port, so the first lease in list order wins.
			if (lease.getPort() == p_iPort) {
				result = lease;
				break;
			}
		}
		return result;
	}

	/**
	 * Parses the XML string into the property. Note that all contained entries
	 * will be removed from the list.
	 * @param p_Parser The XML parser.
	 * @throws XMLParserException
	 */
	public static final void parse(XMLParser p_Parser) throws XMLParserException {
		try {
			// init
			XMLStreamReader reader = p_Parser.getReader();
			boolean b_TagFound = false;
			// scan
			while (reader.hasNext()) {
				if (reader.isStartElement()) {
					String strLocal = reader.getLocalName();
					// Tag names are matched case-insensitively, both here and for the nested
					// socket.owner elements.
					if (strLocal.equalsIgnoreCase(XML_TAG)) {
						b_TagFound = true;

						// Since tag contains everything, we are resetting everything
						// ==========================================================
						owners_.clear();

						// read params into locals
						// ========================
						String strRange = reader.getAttributeValue(null, "range");

						if (strRange == null) {
							// A missing range attribute falls back to the default range.
							PortRange = DEFAULT_PORT_RANGE;
						} else {
							String[] strRet = strRange.split(",");
							// For example, "60000" or "1,2,3" is rejected; only exactly two values
							// are accepted.
							if (strRet.length != 2) {
								throw new XMLParserException(
								"'range' attribute is not well defined. It must be of the format low,high.");
							}
							// A non-numeric bound throws NumberFormatException, which the outer
							// catch rewraps as XMLParserException.
							PortRange = new int[] {Integer.parseInt(strRet[0]), Integer.parseInt(strRet[1])};
							
							// sort
							Arrays.sort(PortRange);
						}
						// increment
						reader.next();

					} else if (strLocal.equalsIgnoreCase(SocketOwner.XML_TAG)) {
						// construct object
						SocketOwner socketOwner = new SocketOwner(p_Parser);
						// The constructor consumes the element and its end tag from the shared
						// reader, so this branch does not call next.
						add(socketOwner);
					} else {
						reader.next();
					}
					
				} else if (reader.isEndElement()) {
					if (b_TagFound) {
						String strLocal = reader.getLocalName();
						// Only the closing tag of this element ends the scan; the end tags of
						// other nested elements are skipped.
						if (strLocal.equalsIgnoreCase(XML_TAG)) {
							reader.next();
							break;
						}
						reader.next();
					} else {
						// didn't find a matching start tag
						String strMsg = "@XML.INVALID";
						// An end element seen before the opening tag means the input does not
						// start with this element.
						throw new XMLParserException(strMsg);
					}
				} else if (reader.isWhiteSpace()) {
					reader.next();
				} else {
					reader.next();
				}
			}
		} catch (Exception e) {
			// Every failure, including the XMLParserException thrown above, is rethrown with the
			// "[XML.READER]" prefix.
			String strMsg = "[XML.READER] " + e.toString();
			throw new XMLParserException(strMsg);
		}
	}
	
	/**
	 * Gets the tag associated with the given port
	 * @param p_iPort The port for which to get the tag object
	 * @return The tag object. Can be <b>null</b>.
	 */
	public static final Object getTag(int p_iPort) {
		
		// Default
		Object tag = null;
		
		// get the owner
		SocketOwner owner = getForPort(p_iPort);
		// get tag
		if (owner != null) {
			tag = owner.getTag();
		}
		
		// done
		return tag;
		
	}
	
	/**
	 * Determines whether the port is within the port range for this lease database
	 * @param p_iPort The port to test for validity
	 * @return true = port is in range, false = port is out of range.
	 */
	public static final boolean inRange(int p_iPort){
		// Both ends are inclusive; with the default range, 60000 and 65535 are both in range.
		return ((p_iPort >= PortRange[0]) && (p_iPort <= PortRange[1]));
	}

    /**
       * Gets the next available port based on the existing ephemeral port leases.
       * The search starts with the lowest possible ephemeral port and works its way
       * up. A lease manager can have an empty state prior to calling this method.
       * That is, one can have freshly authorized leases, or one can start at
       * square one.
       * @return The next available port, or 0 if every port in the range is leased.
       */
      public static final int getFreePort()  {
        // Default
        int i_Port = 0;
    
        // First see if there are currently any leases at all
        if (count() != 0) {
    			// start at beginning of list and "used" ports
    			IntegerArray iary = new IntegerArray();
    			
          // accumulate in-range ports in use
          // from the leases
          for (int i = 0; i < owners_.size(); i++) {
    				SocketOwner lease = get(i);
            // Every leased port is collected, including off-range ones; those can never match the
            // loop below.
            iary.add(lease.getPort());
          }
          
          // go through port range and bubble out
          // minimum non-matching port=
    			for(int i=PortRange[0];i<=PortRange[1];i++){
    				// For example, with leases on 60000 and 60001, 60002 is returned. Only the
    				// lease list is checked, not whether the operating system has the port bound.
    				if(!iary.contains(i)){
    					return i;
    				}
    			}
    			
          // notice that callers must test for port <= 0
    
        } else {
          // in this case, the port is available
          // so we just return the minimum available port = minimum in port range
          return PortRange[0];
        }
        
        // no free port in the range
        return i_Port;
    
      }


	/**
	 * String serial descriptor.
	 */
	public static final String print() {
		String strOut = "SocketLease: Range[" + PortRange[0] + "," + PortRange[1] + "][";
		
		Enumeration<SocketOwner> enu = owners_.elements();
		while (enu.hasMoreElements()) {
			SocketOwner lease = enu.nextElement();
			strOut += lease;
		}
		strOut += "]";
		return strOut;
	}
	
	/** 
	 * Starts the lease removal timer.
	 */
	public static final void start(){
		// The period is renewalPeriod_ as it stands at this call.
		task_.schedule(0,renewalPeriod_);
		task_.setTask(task_);
	}
	
	/**
	 * Stops the lease removal timer.
	 */
	public static final void stop(){
		// <font color="red">TODO:</font> Figure out how to properly START and STOP this
		// at the right time for the entire server so resources are properly handled.
		task_.stop();
	}
	
	/** Determines whether or not the task timer is running */ 
	public static final boolean isRunning(){
		return task_.isTaskRunning();
	}
	
	/** Conditionally closes and removes expired port leases */
	public static void removeExpired() throws SocketLeaseException{
		// leases found expired in this pass
		Vector<SocketOwner> ary = new Vector<SocketOwner>();
		
		// work on a snapshot so that other threads may
		// modify the leases tree in interim
		SocketOwner[] leases = list();
		for(int i=0;i<leases.length;i++){
			
			// get lease
			SocketOwner lease = leases[i];
			// if expired, clean it up
			if(lease.isExpired()){
				// add to list
				System.out.println("Expired: port = " + lease.getPort());
				
				// Only Socket and NetworkServer tags are shut down. Any other tag, such as a
				// ServerSocket or a port forward, is only dropped from the list.
				Object tag = lease.getTag();
				if (tag != null) {
					// if a socket exists, take it down
					if(tag instanceof Socket){
						// close socket
						try {
							((Socket)tag).close();
						} catch (Exception e){
							// <font color="red">TODO:</font> Log the exception
							e.printStackTrace();
						}
						
					} else if (tag instanceof NetworkServer){
						// Server open on port. 
						// Used in case a server service
						// is in pause mode
						try {
							((NetworkServer)tag).stop();
						} catch (Exception e){
							e.printStackTrace();
						}
						
					}
				} // implied else
				
				// Leases are collected first and removed afterwards. An exception from isExpired
				// therefore ends the pass before any removal, although sockets closed earlier in
				// the pass stay closed.
				ary.add(lease);
			}
		}
		
		// now remove the expired leases by value, so changes made
		// to the list by other threads do not shift the targets
		for(int i=ary.size()-1;i>=0;i--){
			// Each removal is a single atomic operation on the list.
			owners_.remove(ary.get(i));
		}

	}
	// =============================

}
