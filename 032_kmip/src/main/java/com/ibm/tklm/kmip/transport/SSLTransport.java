package com.ibm.tklm.kmip.transport;

import com.ibm.tklm.kmip.util.Utilities;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.Properties;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

/**
 * 
 * SSLTransport
 * 
 * <p>
 * Send CRUD and other KMIP messages over an SSL network connection.
 * </p>
 * 
 */
public class SSLTransport implements Transport {

    /**
     * Static logger shared by all instances. Connection details are logged at debug level only.
     */
    private static Logger logger =
        Logger.getLogger(SSLTransport.class.getName());

    /**
     * The default host.
     */
    protected final static String DEFAULT_HOST = "localhost";
    /**
     * The default port.
     */
    protected final static int DEFAULT_PORT = 8443;

    /**
     * The current host.
     */
    protected String host;

    /**
     * The current port.
     */
    protected int port;

    /**
     * The SSL Socket Factory to use for connecting to the host's port.
     */
    protected SSLSocketFactory sf;
    
    /**
     * The current SSL Socket.
     */
    protected SSLSocket     sslSocket;

    /**
     * Has the host been verified.
     */
    protected boolean verified = false;

    /**
     * Instantiates a new SSL transport.
     */
    public SSLTransport() {
        super();

        this.host = getDefaultHost();
        this.port = getDefaultPort();
        // The default factory takes its keystore and truststore from the JVM-wide SSL settings.
        this.sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    /**
     * Instantiates a new SSL transport.
     * 
     * @param host the host
     * @param port the port
     */
    public SSLTransport(String host, int port) {
        super();

        this.host = host;
        this.port = port;
        this.sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    /**
     * A transport to host and port over sockets of the given factory.
     */
    public SSLTransport(SSLSocketFactory sf, String host, int port) {
        this(host, port);
        this.sf = sf;
    }

    /**
     * Configure.
     * 
     * @param properties the properties
     */
    public void configure(Properties properties) {
        // A missing "host" property falls back to the default host.
        host = properties.getProperty("host", getDefaultHost());
        logger.info(MessageFormat.format(Messages.getString("SSLTransport.2"),
            host));
        try {
            // A missing port makes parseInt throw, and so does a non-numeric one. Either way it is
            // logged and replaced by the default port rather than failing configuration.
            port = Integer.parseInt(properties.getProperty("port"));
        } catch (Exception e) {
            logger.info(Messages.getString("SSLTransport.4"), e);
            port = getDefaultPort();
        }
        logger
            .info(MessageFormat.format(Messages.getString("SSLTransport.5"),
                "" + port));
    }

    /**
     * Gets the default host.
     * 
     * @return the default host
     */
    protected String getDefaultHost() {
        return DEFAULT_HOST;
    }

    /**
     * Gets the default port.
     * 
     * @return the default port
     */
    protected int getDefaultPort() {
        return DEFAULT_PORT;
    }

    /**
     * Open socket and log the session principals and peer certificates.
     * 
     * @throws UnknownHostException the unknown host exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void openSocket() throws UnknownHostException, IOException {
        SSLSession    s;

        sslSocket = (SSLSocket) sf.createSocket(host, port);
        // Check during the handshake that the peer certificate matches the host name.
        SSLParameters params = sslSocket.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(params);
        // Turns off Nagle buffering so a small request is sent at once instead of waiting to be
        // combined with later writes.
        sslSocket.setTcpNoDelay(true);

        // Getting the session runs the TLS handshake, so the principals and certificates read
        // below come from the finished handshake.
        s = sslSocket.getSession();

        Principal p = s.getLocalPrincipal();
        String res = null;

        if (p != null) {
            res = p.toString();
        }
        logger.debug(MessageFormat.format(Messages.getString("SSLTransport.7"),
            res));

        p = s.getPeerPrincipal();
        res = null;
        if (p != null) {
            res = p.toString();
        }
        logger.debug(MessageFormat.format(Messages.getString("SSLTransport.8"),
            res));

        // Throws SSLPeerUnverifiedException, an IOException, when the peer did not authenticate.
        // That aborts the open.
        Certificate[] ch = s.getPeerCertificates();
        Utilities.debugCertificates(ch);
    }


    /**
     * Write data to the Socket and return a input stream to read the response.
     * 
     * @param b the data to write
     * 
     * @return the input stream with the response
     * 
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected InputStream writeData(byte[] b) throws IOException {
        // A new wrapper is made on each call but never closed, because closing it would also close
        // the socket.
        DataOutputStream out = new DataOutputStream(sslSocket.getOutputStream());
        logger.debug(Messages.getString("SSLTransport.9"));

        out.write(b);
        out.flush();
        logger.debug(Messages.getString("SSLTransport.10"));

        // The response is read from the socket's own stream. It stays usable only until close() or
        // the next reconnect.
        return sslSocket.getInputStream();

    }

    /**
     * Invoke Stream Writes the byte array and returns an input stream.
     * 
     * @param b the bytes of data to write
     * @return the InputStream
     * 
     * @throws UnknownHostException If this socket cannot connect to host.
     * @throws IOException          If there is any other I/O error
     * @see com.ibm.tklm.kmip.transport.Transport#invokeStream(byte[])
     */
    public InputStream invokeStream(byte[] b) throws UnknownHostException,
            IOException {

        // Connects lazily on the first call and reuses the socket after that.
        if (sslSocket == null) {
            openSocket();
        }
        try {
            return writeData(b);

        } catch (IOException e) {
            openSocket();
            return writeData(b);
        }
    }

    /**
     * Close the SSL Socket.
     * 
     * {@inheritDoc}
     * @see com.ibm.tklm.kmip.transport.Transport#close()
     */
    public void close() throws IOException {
        logger.debug("Closing SSL socket...");
        if (sslSocket != null) {
            sslSocket.close();
            // Clearing the field makes the next invokeStream reconnect. A second close() does
            // nothing.
            sslSocket = null;
        }
    }
}
