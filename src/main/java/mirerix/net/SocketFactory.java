/*
 * Creates SSL socket factories from a JKS keystore file and opens plain or TLS client sockets. The
 * instance methods load the keystore named in the constructor, use it for both key and trust
 * managers, and initialize an SSLContext; the static connect methods go through SecureSocket
 * instead.
 */
package mirerix.net;

import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import mirerix.MirerixException;
import mirerix.security.SecureSocket;
import mirerix.util.SerialVersionUID;

public class SocketFactory
{
    public final static String PROTOCOL_SSL = "SSL";
    public final static String PROTOCOL_TLS = "TLS";
    public final static String KEYSTORE_TYPE__PKCS12 = "PKCS12";
    public final static String KEYSTORE_TYPE__JKS = "JKS";
    /**
     * The algorithm name is handed to both KeyManagerFactory and TrustManagerFactory.
     */
    public final static String ALGORITHM_X509 = "sunx509";
    
    static final long serialVersionUID = SerialVersionUID.GENERATE(SocketFactory.class);

    private String keystore_;
    private String password_;

    public SocketFactory(String host, int port, String keystore, String password)
    {
        this.keystore_ = keystore;
        this.password_ = password;
    }
    
    /**
     * Uses sunx509 key and trust managers with the TLS protocol.
     */
    public SSLSocketFactory createSocketFactory() throws mirerix.security.SecurityException
    {
        return createSocketFactory(ALGORITHM_X509, PROTOCOL_TLS);
    }
    
    /**
     * The one keystore serves as both identity and trust store, so only peers whose certificates
     * chain to an entry in it are trusted. Its type is always JKS, and any failure, including a
     * missing file, a wrong password or a null password, becomes a SecurityException.
     */
    public SSLSocketFactory createSocketFactory(String algorithm, String protocol) throws mirerix.security.SecurityException
    {
        try
        {          
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
            KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE__JKS);
            // try-with-resources closes the file even when load() throws.
            try (FileInputStream in = new FileInputStream(keystore_))
            {
                ks.load(in, password_.toCharArray());
            }
            
            kmf.init(ks, password_.toCharArray());
 
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            tmf.init(ks);
            
            SSLContext sslc = SSLContext.getInstance(protocol);
            sslc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
            
            return sslc.getSocketFactory();
        }
        catch(Exception e)
        {
            throw new mirerix.security.SecurityException("[SOCKET.INIT] Socket connection could not be initialized : " + e.getMessage());
        }
    }

    /**
     * Every failure, including an unknown host or a refused connection, becomes a MirerixException
     * with only the message.
     */
    public final static Socket connect(String hostname, int port, boolean secure) throws MirerixException
    {
        try
        {
            Socket socket;

            // A plain socket connects inside its constructor.
            if( !secure )
                socket = new Socket(hostname, port);
            else
            {
                // A secure socket uses SecureSocket's default configuration.
                SecureSocket ssl = new SecureSocket();
                socket = ssl.connect(hostname, port);
            }

            return socket;
        }
        catch(Exception e)
        {
            throw new MirerixException(e.getLocalizedMessage());
        }
    }
    
    /**
     * With secure false the keystore and password are ignored; with secure true a null keystore
     * selects the default SecureSocket, and otherwise the keystore constructor is called with true
     * as its third argument.
     */
    public final static Socket connect(String hostname, int port, boolean secure, String keystore, char[] password) throws MirerixException
    {
        return (!secure ?
                connect(hostname, port, false) :
                (keystore == null ? new SecureSocket() : new SecureSocket(keystore, password, true)).connect(hostname, port));
    }
    
}
