package com.ibm.tklm.kmip.transport;

import com.ibm.tklm.kmip.proxy.KMIPProxyException;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Implementation of a HTTP transport for KMIP messages. Most of the setup-related methods are protected so that they
 * may be overridden for subclasses that have to do secure socket setup. These classes must override
 * getDefaultProtocol(), getDefaultHost(), getDefaultPort(), and getDefaultFile().
 */
public class HttpTransport implements Transport {
    /** Local logger. */
    private static Logger logger = Logger.getLogger(HttpTransport.class.getName());

    /** The default port to connect to. */
    private static int defaultPort = 8080;

    /** The default protocol to connect with. */
    private static String defaultProtocol = "http";

    /** The default host to connect to. */
    private static String defaultHost = "localhost";

    /** The default file to use. */
    private static String defaultFile = "/WebUI/kmip.html";

    /**
     * Checked against the length passed to readResponseBytes before the buffer is allocated.
     */
    public static final int DEFAULT_MAX_LEN = 1024 * 1024; // must be larger than any request/response we expect (1M)

    /** The port to connect to. */
    protected int port;

    /** The protocol to connect with. */
    protected String protocol;

    /** The host to connect to. */
    protected String host;

    /** The file to use. */
    protected String file;

    protected URLConnection con;

    /**
     * Static, so setMaxLength changes the limit for every instance, including subclasses.
     */
    private static int maxLen = DEFAULT_MAX_LEN;

    /**
     * Defaults come from overridable getters, so a subclass's values apply. Those getters return
     * static fields, which are initialized before any constructor runs.
     */
    public HttpTransport() {
	protocol = getDefaultProtocol();
	host = getDefaultHost();
	port = getDefaultPort();
	file = getDefaultFile();
    }

    public HttpTransport(String protocol, String host, int port, String file) {
	this.protocol = protocol;
	this.host = host;
	this.port = port;
	this.file = file;
    }

    /**
     * Max length check is intended to guard against memory problems when reading responses.
     * 
     * @param max
     */
    public static void setMaxLength(int max) {
	// The value is not checked. A limit of 0 lets only zero-length reads through.
	logger.debug(MessageFormat.format("Setting max length to: {0}", Integer.valueOf(max)));
	maxLen = max;
    }

    protected String getDefaultProtocol() {
	return defaultProtocol;
    }

    protected String getDefaultHost() {
	return defaultHost;
    }

    protected int getDefaultPort() {
	return defaultPort;
    }

    protected String getDefaultFile() {
	return defaultFile;
    }

    /**
     * Configure the connection properties.
     * 
     * @param props
     *            the properties to use
     */
    public void configure(Properties props) {
		// props must not be null. Absent keys fall back to the subclass-aware defaults.
		protocol = props.getProperty("protocol", getDefaultProtocol());
		logger.info(MessageFormat.format(Messages.getString("HttpTransport.4"), protocol));
		host = props.getProperty("host", getDefaultHost());
		logger.info(MessageFormat.format(Messages.getString("HttpTransport.6"), host));
		try {
		    // An absent "port" gives parseInt a null and throws like a non-numeric value. Either
		    // way the default applies, for example "abc" gives 8080 here.
		    port = Integer.parseInt(props.getProperty("port"));
		} catch (Exception e) {
		    logger.info(Messages.getString("HttpTransport.8"), e); //$NON-LS-1$
		    port = getDefaultPort();
		}
		logger.info(MessageFormat.format(Messages.getString("HttpTransport.9"), "" + port));
		file = props.getProperty("file", getDefaultFile());
		logger.info(MessageFormat.format(Messages.getString("HttpTransport.11"), file));
    }

    /**
     * Connect to the server with the specified protocol, host, port, and file.
     * 
     * @param newProtocol
     *            the protocol to use
     * @param newHost
     *            the host to connect to
     * @param newPort
     *            the port to connect to
     * @param newFile
     *            the file to use
     * @return URLConnection the connection
     * @throws MalformedURLException
     * @throws IOException
     */
    protected URLConnection connect(String newProtocol, String newHost, int newPort, String newFile)
	    throws MalformedURLException, IOException {
	// A port of -1 makes URL use the protocol's default port, for example 80 for http.
	URL url = new URL(newProtocol, newHost, newPort, newFile);
	logger.debug(MessageFormat.format(Messages.getString("HttpTransport.12"), newProtocol, newHost, "" + newPort, newFile));
	return url.openConnection();
    }

    /**
     * Configure the connection for a POST request.
     * 
     * @param conn
     *            the connection
     * @throws ProtocolException
     */
    protected void setupConnection(URLConnection conn) throws ProtocolException {
	conn.setDoOutput(true);
	conn.setDoInput(true);
	((HttpURLConnection) conn).setRequestMethod("POST");
	conn.setUseCaches(false);
    }

    /**
     * Check the response code. Throws an IOException if the status code is an error, and also reads the response stream
     * to log an error message.
     * 
     * @param conn
     *            the connection
     * @throws IOException
     *             if an error occurred
     */
    protected void checkResponseCode(URLConnection conn) throws IOException {
	logger.debug(Messages.getString("HttpTransport.14"));
	HttpURLConnection httpConn = (HttpURLConnection) conn;
	// Only 200 is accepted; any other code, including other 2xx codes such as 204, is reported as
	// an error.
	if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		String contentType = conn.getContentType();
		if (contentType == null) {
			logger.debug(Messages.getString("HttpTransport.24"));
		} else {		
			logger.debug(MessageFormat.format(Messages.getString("HttpTransport.25"), contentType));
		}
	}
        else {
		// The error body may be null, which MessageFormat renders as the text "null".
		String errorText = MessageFormat.format(Messages.getString("HttpTransport.15"), httpConn.getResponseCode(),
			readErrorResponse(httpConn));
		logger.error(errorText);
		throw new IOException(errorText);
	    }
	}

    /**
     * Read error message from an error stream, if present.
     * 
     * @param conn
     *            the connection
     * @return the string representing the error stream, or null if there is none
     */
    protected String readErrorResponse(HttpURLConnection conn) {
	String response = null;
	InputStream err = conn.getErrorStream();
	if (err != null) {
	    // Decoded with the platform charset. Every line, including the last, is followed by the
	    // platform line separator.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(err));
	    StringBuilder errBuf = new StringBuilder();
	    String line = null;
	    String nl = System.getProperty("line.separator");
	    try {
		while ((line = reader.readLine()) != null) {
		    errBuf.append(line);
		    errBuf.append(nl);
		}
	    } catch (IOException e) {
		logger.debug(Messages.getString("HttpTransport.2"), e);
	    } finally {
		try {
		    err.close();
		} catch (IOException e) {
		    logger.debug(Messages.getString("HttpTransport.1"), e);
		}
	    }
	    response = errBuf.toString();
	} else {
	    logger.debug(Messages.getString("HttpTransport.0"));
	}

	return response;
    }

    /**
     * Write KMIP Message bytes to an URL.
     * 
     * @param conn
     *            the connection to write to
     * @param bytes
     *            the bytes to write
     * @throws IOException
     *             if an error occurred
     */
    protected void writeRequestBytes(URLConnection conn, byte[] bytes) throws IOException {
		String contentType = "application/octet-stream";
		logger.debug(MessageFormat.format(Messages.getString("HttpTransport.17"), contentType));
		conn.setRequestProperty("Content-Type", contentType);
		// Request properties must be set before getOutputStream connects; setting them afterwards
		// throws IllegalStateException.
		conn.setRequestProperty("Content-Length", bytes.length + "");
		BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
		logger.debug(Messages.getString("HttpTransport.21"));
		out.write(bytes);
		out.flush();
    }

    /**
     * Read the given number of response bytes from a URLConnection.
     * 
     * @param conn
     *            the connection to read from
     * @param length
     *            number of bytes to read
     * @return byte[] the bytes read
     * @throws IOException
     *             if an error occurred
     */
    protected byte[] readResponseBytes(URLConnection conn, int length) throws IOException {
	return readResponseBytes(conn.getInputStream(), length);
    }

    /**
     * Read the bytes from an InputStream that was returned from an http connection.
     * 
     * @param inStream
     * @param length
     * @return the bytes read
     * @throws IOException
     */
    protected byte[] readResponseBytes(InputStream inStream, int length) throws IOException {

	// Rejects oversized lengths before allocating. Example: with the default 1048576, a length of
	// 2000000 throws. A negative length passes this check and then fails on the array allocation.
	if (length > maxLen) {
	    throw new IOException(MessageFormat.format(Messages.getString("HttpTransport.36"), length, maxLen));
	}

	BufferedInputStream in = new BufferedInputStream(inStream);
	byte[] bytes = new byte[length];
	// Reads until the whole length has arrived. End of stream before that throws.
	int total = 0;
	int n = 0;
	while (total < length && (n = in.read(bytes, total, length - total)) > 0) {
	    total += n;
	}
	if (total != length) {
	    String errMsg = Messages.getString("HttpTransport.29");
	    logger.error(errMsg);
	    throw new IOException(errMsg);
	}

	logger.debug(MessageFormat.format(Messages.getString("HttpTransport.30"), Utilities.byteArrayToHexString(bytes)));

	return bytes;
    }

    protected URLConnection getResponseConnection(byte[] bytes) throws MalformedURLException, IOException,
	    KMIPProxyException {
	// Sends the kmip message and returns the connection holding the response

	if (bytes == null)
	    throw new NullPointerException(Messages.getString("HttpTransport.31"));

	logger.debug(MessageFormat.format(Messages.getString("HttpTransport.32"), bytes.length,
		Utilities.byteArrayToHexString(bytes)));

	URLConnection newCon = connect(protocol, host, port, file);
	setupConnection(newCon);

	writeRequestBytes(newCon, bytes);

	try {
	    checkResponseCode(newCon);
	} catch (IOException ioe) {
	    logger.error(Messages.getString("HttpTransport.34"));
	    // A non-200 reply reaches callers as a KMIPProxyException that wraps the IOException.
	    throw new KMIPProxyException(12, MessageFormat.format(Messages.getString("HttpTransport.35"), ioe
		    .getMessage()), ioe);
	}

	return newCon;
    }

    protected void disconnect(URLConnection conn) {
	logger.debug(Messages.getString("HttpTransport.33"));
	((HttpURLConnection) conn).disconnect();
    }

    /**
     * Sends KMIP message bytes to the server and returns the response stream.
     * 
     * @param bytes
     *            the message bytes to send
     * @return InputStream the response stream
     * @throws MalformedURLException
     * @throws IOException
     * @throws KMIPProxyException
     */
    public InputStream invokeStream(byte[] bytes) throws MalformedURLException, IOException, KMIPProxyException {
	// Only one response stream is kept per transport. The previous one is closed before a new
	// request so that connection can be released.
	if(con != null) {
		try {
			logger.debug("Closing existing server connection...");
			con.getInputStream().close();
		} catch (IOException ignore) {
			// Existing connection may have been cut on the server side, so this might throw an IOException
			logger.debug("Error closing existing connection (maybe it was already closed?)", ignore);
		}
		// Cleared before the new request, so if sending fails con stays null and finalize has
		// nothing to close.
		con = null;
	}
	con = getResponseConnection(bytes);
	return con.getInputStream();
    }

    public void close() throws IOException {
	// nothing to close
    }

    @Override
    public String toString() {
	return protocol + "://" + host + ":" + port + file;
    }
	
    @Override
    public void finalize() {
	// Closes the last response stream when the instance is collected; a stream already closed by
	// the caller may throw, which is only logged.
	logger.debug("Destroying HttpTransport instance...");
	if (con == null) {
		return;
	}
	try {
		con.getInputStream().close();
	} catch (IOException e) {
		// Should be ok to ignore at this point
		logger.debug("Error closing existing connection (maybe it was already closed?)", e);
	}
    }
}
