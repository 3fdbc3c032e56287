package mirerix.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import mirerix.MirerixException;
import mirerix.file.FileSystem;
import mirerix.net.NetworkServer;
import mirerix.util.Base64;
import mirerix.util.Date;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/** This class represents a single security profile. For the purpose of this
 * class, a single security profile represents security setting that can be
 * applied for a single profile. Each profile has several parameter
 * like the keystore key location, password, peer alias, etc
 */

public class Security {
	private static final int CERTIFICATE_FORMAT_LENGTH = 3;

    public static final String XML_TAG          = "security";

	public static final String DefaultServerKeystore = SecurityVendor.getDefaultServerKeystoreName();
	public static final String DefaultClientKeystore = SecurityVendor.getDefaultClientKeystoreName();
    private String DefaultKeystorePassword = SecurityVendor.getDefaultKeystorePassword();

    /** Thread running the port forwarder */
    private Thread   forwardThread_ = null;

    /** Path towards the key-store file */
    private String keystore_ = getDefaultKeystorePath();
    /** Key-store password */
    private String password_ = DefaultKeystorePassword;
    /** Flag that says if the security context is enabled */
    private boolean isEnabled_ = true;
    /** Name of the security context */
    private String name_ = "DEFAULT";
    /** Port forwarding object */
    private PortForward forward_ = null;
    /** Auto-trust flag */
    private boolean autotrust_ = false;
	private Vector<String> alias_ = new Vector<String>();

	/** Tag-name for this security context */
    private String tag_ = "";

    /** Returns a string representation of this object.
     * @return Strign representation of object
     */
    public @Override String toString() {
        String str = "[SECURITY '" + getName() + "': tag='" + getTag() + "' ";
        str += ((isEnabled()) ? "ENABLED" : "DISABLED");
        if (isPortForwarded())  str += " " + forward_.toString();
		str += "Aliases: " + alias_;
        str += "]";
        return str;
    }


    /** Tests the equality of the instance */
    public @Override boolean equals(Object object) {
        if( object instanceof Security ) {
            Security s = (Security)object;
            if( ! s.getName().equals(getName()) )
                return false;
            else if( ! s.getTag().equals(getTag()) )
                return false;
            else if( s.isEnabled() != isEnabled() )
                return false;
            else if( s.isPortForwarded() != isPortForwarded() )
                return false;
            else if( s.isPortForwarded() )    { // Compare hosts
                PortForward p1 = s.getPortForwarder();
                PortForward p2 = getPortForwarder();
                if( p1 != p2 && p1 != null && p2 != null && !p1.equals(p2))   { // At least one is different
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /** Creates a new (empty) security profile. The resulting profile is
     * unbounded. */
    public Security() {

    }

    /** Creates a new (empty) security profile. The resulting profile is
     * unbounded. */
    public Security(String name)    {
        name_ = name;
    }

    /** Creates a security profile from XML input.
     *
     * @param parser XML parser to create the security profile from
     * @throws XMLParserException An error in the supplied XML stream
     */
    public Security(XMLParser parser) throws XMLParserException   {
        XMLStreamReader reader = parser.getReader();
        try {
            int level = 0;
            while(reader.hasNext()) {    // While there are events
                if( reader.isStartElement() )    {     // Start tag found ok
                    String name = reader.getLocalName();
                    if( name.equalsIgnoreCase(XML_TAG) )  {  // Found security tag: should be first
                        level++;
                        String aliases = reader.getAttributeValue(null, "alias");
						if( aliases != null )	{
							String[] s = aliases.split(",");
							alias_.clear();
							for(int i=0; i < s.length; i++)
								alias_.add(s[i]);
						}
                        name_ = reader.getAttributeValue(null, "name");
                        tag_ = reader.getAttributeValue(null, "tag");
                        isEnabled_ = reader.getAttributeValue(null, "enable").equalsIgnoreCase("true");
                        String value = reader.getAttributeValue(null, "keypath");
                        // Check for keystore path
                        if( value != null ) {
                            keystore_ = value;
                        }
                        // Check for keystore password
                        value = reader.getAttributeValue(null, "keypass");
                        if( value != null ) {
                            password_ = value;
                        }
                    }   else if( name.equalsIgnoreCase("port.forward") )   {
                        level++;
                        forward_ = new PortForward(parser);
                        forward_.setKeystorePath(keystore_, password_.toCharArray());
                        autotrust_ = isAutoTrust();
                    }
                } else if( reader.isEndElement() ) {      // End Tag
                    if( level < 1 || level > 2) throw new XMLParserException("@XML.INVALID");
                    if( reader.getLocalName().equalsIgnoreCase(XML_TAG) ) {   // Stop
                        reader.next();
                        return;
                    }
                }
                reader.next();
            }
        } catch( Exception e)   {
            throw new XMLParserException("[XML.READER] " + e.toString());
        }
    }

    /** Generates a new X.509 certificate from argument elements
     * @param commonName Common name
     * @param organizationUnit unit-name of the organizational
     * @param organizationName common-name of the organization
     * @param localityName local name
     * @param stateName state name of locality
     * @param country country name
     * @param expiration expiration date of the certificate
     * @throws SecurityException Security-related exception
     * @return An encoded string representing the X.509 certificate
     */
    static public String generateCertificate(String commonName,
        String organizationUnit, String organizationName,
        String localityName, String stateName,String country,
        Date expiration) throws SecurityException {
        try {
            X509Certificate chain = SecurityVendor.generateCertificate(
                commonName, organizationUnit, organizationName,
                    localityName, stateName, country,
					(expiration!=null) ? ((expiration.millis()-(new Date()).millis())/1000L) : 0L
            );
            String encoded = Base64.encode(chain.getEncoded());
            String str = "-----BEGIN CERTIFICATE-----" + "\n";
            str += encoded + "\n";
            str += "-----END CERTIFICATE-----" + "\n";
            return str;
        } catch( Exception e)   {
            throw new SecurityException("@SECURITY.NOT.GENERATED=" + e.getLocalizedMessage());
        }
    }

    /** Adds a new port forwarding URI para,eter for this security context. Only
     * a single port forwarding operation can be present in this context
     * otherwise would infer with port clashes.
     * @param local Source URI to forward
     * @param remote Target URI at which to forward
     * @throws SecurityException A security related exception
     */
    public void addPortForwarder(String local, String remote) throws SecurityException   {
        PortForward pf = getPortForwarder();
        if( pf != null && pf.isRunning() )  {
            throw new SecurityException("Port forwarding for '" + name_ + "' could not be done because the present forwarding is not stopped.");
        }
        try {
            URL urlSource = new URL(local);
            URL urlTarget = new URL(remote);
            PortForward pf1 = new PortForward(urlSource, urlTarget);
            pf1.setAutoTrust(autotrust_);
            pf1.setKeystorePath(keystore_, password_.toCharArray());
            setPortForwarder(pf1);
        } catch(Exception e)    {
            throw new SecurityException("[SECURITY.URL] One of the specified port forwarding URL specified was bad. "  + e.getMessage() );
        }
    }

    /** Sets the auto-trust flag for this security profile.
     * @param autotrust
     * @see PortForward#setAutoTrust
     */
    public void setAutoTrust(boolean autotrust) {
        autotrust_ = autotrust;
        if( forward_ != null ) forward_.setAutoTrust(autotrust_);
    }

    /** Returns the auto-trust flag for this security profile.
     * @return autotrust flag for this security profile
     * @see PortForward#getAutoTrust
     */
    public boolean getAutoTrust()   {
        return (forward_ != null) ? forward_.getAutoTrust() : false;
    }

    /** Adds an X.509 certificate to the security profile
     * @param b64Cert Base64 encoded X.509 certificate entry
     * @param alias Alias for the entry
     * @throws SecurityException Security exception thrown
     */
    public void addCertificate(String b64Cert, String alias) throws SecurityException {
        try {
            StringBufferInputStream bis = new StringBufferInputStream(b64Cert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            while( bis.available() > 0) {
                Certificate cert = cf.generateCertificate(bis);
                addCertificate((X509Certificate)cert,alias);
            }
			if( ! alias_.contains(alias) ) alias_.add(alias);
        } catch(Exception e) {
            throw new SecurityException("@SECURITY.FAILED=" + e.getLocalizedMessage());
        }
    }
	
	/** Check if this alias exists in the keystore
	 * @param alias
	 * @return true if the certificate's alias exists in the keystore and false otherwise
	 */
	public boolean hasAlias(String alias) {
		boolean result = false;
        try {
            java.security.KeyStore keyStore = java.security.KeyStore.getInstance(
                java.security.KeyStore.getDefaultType());
            FileInputStream keyStoreIStream = new FileInputStream(keystore_);
            try {
                keyStore.load(keyStoreIStream, password_.toCharArray());
            } finally {
                keyStoreIStream.close();
            }
			Enumeration<String> aliases = keyStore.aliases();
			int k=0;
			boolean aliasFound = false;
            while (aliases.hasMoreElements()) {
                String candidate = aliases.nextElement();
				if(candidate.equals(alias)) {
					aliasFound = true;
					break;
				}
                k++;
			}
			if(!aliasFound) return result;
			return true;
        } catch( Exception e)   {
        }
		return result;
	}

	/** Gets the certificate aliases available for this security setting
	 * @param refresh flag whether is should refresh (or just retrieve the current cached version)
	 * @return current aliases available for this security context
	 */
	public String[] getAliases(boolean refresh) throws SecurityException {
		if( refresh ) {
			try {
				java.security.KeyStore keyStore = java.security.KeyStore.getInstance(
					java.security.KeyStore.getDefaultType());
				FileInputStream keyStoreIStream = new FileInputStream(keystore_);
				try {
					keyStore.load(keyStoreIStream, password_.toCharArray());
				} finally {
					keyStoreIStream.close();
				}
				Enumeration<String> aliases = keyStore.aliases();
				alias_.clear();
				int k=0;
				while (aliases.hasMoreElements()) {
					String candidate = aliases.nextElement();
					alias_.add(candidate);
					k++;
				}
				return alias_.toArray(new String[]{});
			} catch( Exception e)   {
				throw new SecurityException(e.getLocalizedMessage());
			}
		}	else	{
			return alias_.toArray(new String[]{});
		}
	}
    /**
     * This method add a X509 certificate to the keystore. It checks
     * first that neither the alias nor the same certificate already
     * exists in it.
     * @param cert certificate to be import
     * @param alias a base alias for the certificate
     * @throws SecurityException general security exception thrown
     */
    public void addCertificate(X509Certificate cert, String alias) throws SecurityException   {
        try {
            KeyStore keyStore = KeyStore.getInstance(
                KeyStore.getDefaultType());
            File certFile = new File(keystore_);
            if( ! certFile.exists() )
                copyServerKeystore(keystore_, false);
            FileInputStream keyStoreIStream = new FileInputStream(keystore_);
            try {
                keyStore.load(keyStoreIStream, password_.toCharArray());
            } finally {
                keyStoreIStream.close();
            }
            Enumeration<String> aliases = keyStore.aliases();
            int k = 0;
            while( aliases.hasMoreElements() ) {
                String candidate = aliases.nextElement();
                if( candidate.equalsIgnoreCase(alias) )   {     // same alias exists
                    throw new SecurityException("@SECURITY.ALIAS.EXIST");
                }
                // Check that the certificate matches
                X509Certificate existing = (X509Certificate)keyStore.getCertificate(candidate);
                if( existing.equals(cert) ) {   // same certificate exists
                    throw new SecurityException("@SECURITY.EXIST");
                }
                k++;
            }
            keyStore.setCertificateEntry(alias, cert);
            FileOutputStream keyStoreOStream = new FileOutputStream(keystore_);
            try {
                keyStore.store(keyStoreOStream, password_.toCharArray());
            } finally {
                keyStoreOStream.close();
            }
			alias_.add(alias);
        } catch( Exception e)   {
            throw new SecurityException("@SECURITY.CANNOT.ADD=" + e.getLocalizedMessage());
        }

    }
    /**
     * This method parses a certificate description (as returned by
     * getCertificate) into a property list
     * @param certformat a certificate format string description
     * @return a property list with key-values representing the certificate in question
     */
    public static final Properties parseCertificate(String[] certformat)   {
        Properties property = null;
        if( certformat.length < CERTIFICATE_FORMAT_LENGTH ) {
            // not a certificate format
        } else {
            property = new Properties();
            for(int i=0; i < certformat.length; i++) {
                int n = certformat[i].indexOf('=');
                if( n >= 0 )  {
                    String key = certformat[i].substring(0, n).trim();
                    String value = certformat[i].substring(n+1).trim();
                    if( key.equalsIgnoreCase("DT") ) {
                        String[] dateRange = value.split("\\.\\.\\.",2);
                        property.setProperty("DT0", dateRange[0].trim());
                        property.setProperty("DT1", dateRange[1].trim());
                    }   else    {
                        property.setProperty(key, value);
                    }
                }
            }
        }
        return property;
    }

    /**
     * This method returns an X509 certificate identified by an alias in the keystore
     * @param alias is the X509 certificate alias
     * @return a string representation of the cached certificate
     * @throws SecurityException if the alias is not found or the certificate is invalid
     */
    public String[] getCertificate(String alias) throws SecurityException  {
        try {
            KeyStore keyStore = KeyStore.getInstance(
                KeyStore.getDefaultType());
            File certFile = new File(keystore_);
            if( ! certFile.exists() ) {
                copyServerKeystore(keystore_, false);
            }
            FileInputStream keyStoreIStream = new FileInputStream(keystore_);
            try {
                keyStore.load(keyStoreIStream, password_.toCharArray());
            } finally {
                keyStoreIStream.close();
            }
            Enumeration<String> aliases = keyStore.aliases();
            X509Certificate certificate = null;
            int k = 0;
            while( aliases.hasMoreElements() ) {
                String candidate = aliases.nextElement();
                if( candidate.equalsIgnoreCase(alias) )   {     // same alias exists
                    certificate = (X509Certificate)keyStore.getCertificate(candidate);
                    break;
                }
                k++;
            }
            if( certificate == null )   {
                throw new SecurityException("@SECURITY.ALIAS.NONE");
            }
            Vector fields = new Vector<String>();
            String dn = certificate.getIssuerX500Principal().getName();
            mirerix.util.Date before = new mirerix.util.Date();
            before.setDate(certificate.getNotBefore().getTime());
            mirerix.util.Date after = new mirerix.util.Date();
            after.setDate( certificate.getNotAfter().getTime());
            dn = mirerix.util.Util.replace(dn,"\\,", "<COMMA>");
            String[] parts = dn.split(",");
            for(int i=0; i < parts.length; i++) {
                parts[i] = mirerix.util.Util.replace(parts[i],"<COMMA>", ",");
                fields.add(parts[i]);
            }
            fields.add("ALG=" + certificate.getPublicKey().getAlgorithm());
            fields.add("ALIAS=" + alias);
            fields.add("PBKEY=" + "-----BEGIN CERTIFICATE-----" + "\n"
                            + mirerix.util.Util.toBase64(certificate.getPublicKey().getEncoded()) + "\n"
                            + "-----END CERTIFICATE-----" + "\n");
            fields.add("SN=" + certificate.getSerialNumber());
            fields.add("DT=" + before + "..." + after);
            fields.add("ENC=" + "-----BEGIN CERTIFICATE-----" + "\n"
                            + mirerix.util.Util.toBase64(certificate.getEncoded()) + "\n"
                            + "-----END CERTIFICATE-----" + "\n"
                       );
            return (String[])fields.toArray(new String[]{});
        } catch( Exception e)   {
            throw new SecurityException("@SECURITY.CANNOT.ADD=" + e.getLocalizedMessage());
        }

    }
    /**
     * This method removes an X509 certificate identified by an alias in the
     * keystore
     * @param alias
     * @return true if removes the alias
     */
    public boolean removeCertificate(String alias) {
        boolean result = false;
        try {
            java.security.KeyStore keyStore = java.security.KeyStore.getInstance(
                java.security.KeyStore.getDefaultType());
            FileInputStream keyStoreIStream = new FileInputStream(keystore_);
            try {
                keyStore.load(keyStoreIStream, password_.toCharArray());
            } finally {
                keyStoreIStream.close();
            }
            Enumeration<String> aliases = keyStore.aliases();
            int k=0;
            boolean aliasFound = false;
            while (aliases.hasMoreElements()) {
                String candidate = aliases.nextElement();
                if(candidate.equals(alias)) {
                    aliasFound = true;
                    break;
                }
                k++;
            }
            if(!aliasFound) return result;
            keyStore.deleteEntry(alias);
            String keystoreOut = getKeystorePath();
            FileOutputStream keyStoreOStream = new FileOutputStream(keystoreOut);
            try {
                keyStore.store(keyStoreOStream, password_.toCharArray());
            } finally {
                keyStoreOStream.close();
            }
            return true;
        } catch( Exception e)   {
        }
        return result;
    }
    /**
     * Copy the default keystore found inside the jar to the target location
     * @param target - target keystore location
     * @param overwrite - whether it should overwrite an existing copy
     * @return if default keystore was copied
     * @throws IOException I/O exception
    */
    public static boolean copyServerKeystore(String target, boolean overwrite) throws IOException {
        boolean result = false;
        if( ! FileSystem.fileExists(target) || overwrite) {
            copyResource(DefaultServerKeystore, target);
            result = true;
        }
        return result;
    }

    /**
     * Copy the default client keystore found inside the jar to the target
     * location
     * @param target is the target keystore location
     * @return true if default keystore was copied
     * @throws IOException I/O exception
     */
    public static boolean copyClientKeystore(String target) throws IOException {
        copyResource(DefaultClientKeystore, target);
        return true;
    }

    /** Copies a keystore found inside the jar to the target location, closing both streams. */
    private static void copyResource(String resource, String target) throws IOException {
        InputStream stream =
            (new Security()).getClass().getResource(
                resource).openStream();
        byte[] buffer = new byte[8192];
        try {
            FileOutputStream ostream = new FileOutputStream(target);
            try {
                while( true ) {
                    int bytes = stream.read(buffer);
                    if( bytes == -1 ) break;
                    ostream.write(buffer,0,bytes);
                }
            } finally {
                ostream.close();
            }
        } finally {
            stream.close();
        }
    }

    /** Disables the security profile */
    public void disable() {
        isEnabled_ = false;
    }

    /** Enables the security profile */
    public void enable()  {
        isEnabled_ = true;
    }

    /** Gets the default keystore path (inside the jar)
     * @return Path towards the default keystore in the jar
     */
    private String getDefaultKeystorePath() {
        java.net.URL url =
            getClass().getResource(DefaultServerKeystore);
        return url.getPath();
    }

    /** Returns the hosts as an array of strings
     * @return hosts participants
     */
    public String[] getHosts()    {
        String[] hosts = new String[2];
        if( isPortForwarded() ) {
            hosts[0] = getPortForwarder().getSourceHost();
            hosts[1] = getPortForwarder().getTargetHost();
        }
        return hosts;
    }


    /** Returns the path towards the keystore location
     * @return keystore path
     */
    public String getKeystorePath() {
        return keystore_;
    }

    /** Returns the name of the security profile
     * @return profile name
     */
    public String getName() {
        return name_;
    }

    /** Returns the port forwader
     * @return forwarder for this profile
     */
    public PortForward getPortForwarder()   {
        return forward_;
    }

    /** Returns the port ports
     * @return hosts ports
     */
    public int[] getPorts()    {
        int[] ports = new int[2];
        if( isPortForwarded() ) {
            ports[0] = getPortForwarder().getSourcePort();
            ports[1] = getPortForwarder().getTargetPort();
        }
        return ports;
    }

    /** Get the tag-name for this
     * @return The tag-name for this profile
     */
    public String getTag() {
        return tag_;
    }

    /** Tells whether the security flag is enabled
	 * @return true if this profile is enabled
	 */
    public boolean isEnabled() {
        return isEnabled_;
    }

    /** Gets the forwarding state (true if the port forwarding is current
     * operating i.e. active).
	 * @return the forwarding state flag
	 */
    public boolean isForwarding()    {
        return (forward_ == null ? false : forward_.isRunning() );
    }

    /** Tells whether a port forwarder is set for this profile
	 * @return true if a port forwarder is set
	 */
    public boolean isPortForwarded()    {
        return (forward_ != null);
    }

    /** True if the certificate received from the remote server can be
	 * trusted automatically.
	 * @return the autotrust flag
	 */
    public boolean isAutoTrust()    {
        return autotrust_;
    }

    /**
	 * Sets the keystore password
	 * @param password is the keystore password
	 */
    public void setKeystorePassword(String password)   {
        password_ = password;
    }

    /** Sets the keystore path for this security profile
     * @param keystorePath of the keystore path
     */
    public void setKeystorePath(String keystorePath)  {
        keystore_ = keystorePath;
    }

    /** Sets the name of the security profile
     * @param name of the profile
     */
    public void setName(String name) {
        name_ = name;
    }

    /** Sets the port-forwarder for this profile
     * @param forward forwarder to set
     */
    public void setPortForwarder(PortForward forward)   {
        forward_ = forward;
        setAutoTrust(autotrust_);
    }

    /** Sets the tag-name for this profile
     * @param tagName of the profile
     */
    public void setTag(String tagName)    {
        tag_ = tagName;
    }

    /** Starts the port-forwarding (if any)
     * @throws SecurityException Something went wrong
     * @return true if the port-forwarding could be done
     */
    public boolean startPortForwarder() throws SecurityException
    {
        boolean result = true;
        if( forward_ == null )  {
            result = false;
        } else {
            if( forwardThread_ != null && forwardThread_.isAlive() )
                forwardThread_ = null;
            if( forward_.isPeerMode() )    {
                // Asks the network server for the necessary peer information
                NetworkServer server = NetworkServer.getNetworkServer(forward_.getSourcePort());
                if( server == null )    {
                    throw new SecurityException("@SECURITY.NETWORK.NOSERVER=There should be a network server running at port " + forward_.getSourcePort() + " was not found.");
                }
                String peerAlias = forward_.getTargetHost();
                String alias = "@" + peerAlias.substring(1);
                if( ! server.hasAlias(alias) ) {
                    throw new SecurityException("@SECURITY.PEER.NONE=Peer with given alias " + peerAlias + " does not exists.");
                } else {
                    alias = "$" + peerAlias.substring(1);
                    if( ! server.hasAlias(alias) ) {
                        throw new SecurityException("@SECURITY.PEER.NONE=Peer with given alias " + peerAlias + " does not exists.");
                    }
                }
                Socket local = server.getSocket("@" + peerAlias.substring(1));
                Socket remote = server.getSocket("$" + peerAlias.substring(1));
                try {
                    forward_.setSourceSocket(local);
                    forward_.setTargetSocket(remote);
                } catch( MirerixException e) {
                    throw new SecurityException(e.getLocalizedMessage());
                }
            }
            forwardThread_ = new Thread(forward_);
            forwardThread_.start();
            // Busy-wait until the forwarder runs or its thread ends
            while( ! forward_.isRunning() && forwardThread_.isAlive() );
        }
        return result;
    }

    /** Stops the port-forwarding (if any)
     * @return true if port-handling could be stopped
     */
    public boolean stopPortForwarder() {
        if( forward_ != null )   {
            forward_.stop();
            AbstractPortForward.stop(forward_.getSourcePort());
            if( forward_.isRunning() && forwardThread_ != null && forwardThread_.isAlive() ) {
                forwardThread_.interrupt();
                forwardThread_ = null;
            }
        }
        return true;
    }

    /** Returns an XML representation of the security profile.
     * @return XML representation of security.
     */
    public String toXML()   {
        return toXML(false);
    }

    /** Returns an XML representation of the security profile (with option
     * to hide security settings).
     * @param restricted hide the security settings tag
     * @return XML representation of security.
     */
    public String toXML(boolean restricted)   {
        String xml = "<" + XML_TAG + " name=\"" + getName() + "\" ";
        if( !restricted )  {
            xml += "tag=\"" + getTag() + "\" keypath=\"" + keystore_
            + "\" keypass=\"" + password_ + "\" ";
        }
        xml += "enable=\"" + isEnabled_ + "\" ";
		xml += "alias=\"" + Util.getDelimitedString(alias_.toArray(new String[]{}),",") + "\"";
        xml += ">";
        if( isPortForwarded() ) {
            xml += forward_.toXML();
        }
        xml += "</" + XML_TAG + ">";
        return xml;
    }
}
