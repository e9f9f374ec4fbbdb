package com.ibm.tklm.kmip.transport;

import com.ibm.tklm.kmip.util.Utilities;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;

/**
 * HTTPS version of the HTTP transport. Unless another hostname verifier is given, the platform's default hostname
 * verification is used.
 */
public class HttpsTransport extends HttpTransport implements Transport {
	/** Local logger. */
	private static Logger logger = Logger.getLogger(HttpsTransport.class.getName());

	/** The default port to connect to. */
	private static int defaultPort = 8443;

	/** The default protocol to connect with. */
	private static String defaultProtocol = "https";

	/** The default host to connect to. */
	private static String defaultHost = "localhost";

	/** The default file to use. */
	private static String defaultFile = "/WebUI/kmip.html";

	/** The default bypass verification. */
	private static final HostnameVerifier SKIP_HOSTNAME_VERIFICATION = new HostnameVerifierBypass();

	/** The hostname verifier the platform provides. */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public HttpsTransport() {
		super();
		// Null selects the platform verifier captured at class load.
		setHostnameVerifier(null);
	}

	public HttpsTransport(String protocol, String host, int port, String file, HostnameVerifier hostnameVerifier) {
		super(protocol, host, port, file);
		setHostnameVerifier(hostnameVerifier);
	}

	protected void setHostnameVerifier(HostnameVerifier hv) {
		if (hv != null) {
			// The default verifier is JVM-wide. It applies to every HttpsURLConnection opened
			// afterwards in the process, and the most recently constructed transport wins.
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
		} else {
			HttpsURLConnection.setDefaultHostnameVerifier(getDefaultHostnameVerifier());
		}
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
	 * Get the default hostname verifier. Returns the platform's default verifier.
	 * 
	 * @return HostnameVerifier the verifier
	 */
	protected HostnameVerifier getDefaultHostnameVerifier() {
		// Captured when the class loads, before this class changes the default, so passing null
		// restores the original verifier even after another one was installed.
		return PLATFORM_HOSTNAME_VERIFIER;
	}

	/**
	 * Configure the request for POST.
	 * 
	 * @param conn
	 *            the connection
	 * @throws ProtocolException
	 */
	@Override
	protected void setupConnection(URLConnection conn) throws ProtocolException {
		conn.setDoOutput(true);
		conn.setDoInput(true);
		((HttpsURLConnection) conn).setRequestMethod("POST");
		conn.setUseCaches(false);
	}

	/**
	 * Write KMIPMessage bytes to an URL.
	 * 
	 * @param conn
	 *            the connection to write to
	 * @param bytes
	 *            the bytes to write
	 * @throws IOException
	 *             if an error occurred
	 */
	@Override
	protected void writeRequestBytes(URLConnection conn, byte[] bytes) throws IOException {
		String contentType = "application/octet-stream";
		logger.debug(MessageFormat.format(Messages.getString("HttpsTransport.5"), contentType));
		conn.setRequestProperty("Content-Type", contentType);
		conn.setRequestProperty("Content-Length", bytes.length + "");
		BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
		// getServerCertificates needs an established connection. getOutputStream has already
		// connected, which is why this call follows it; earlier it would throw
		// IllegalStateException.
		Utilities.debugCertificates(((HttpsURLConnection) conn).getServerCertificates());
		logger.debug(Messages.getString("HttpsTransport.9"));
		out.write(bytes);
		out.flush();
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
	@Override
	protected void checkResponseCode(URLConnection conn) throws IOException {
		logger.debug(Messages.getString("HttpsTransport.10"));
		HttpsURLConnection httpConn = (HttpsURLConnection) conn;
		// Unlike the parent, a 200 reply is accepted without logging its content type.
		if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			String errorText = MessageFormat.format(Messages.getString("HttpsTransport.15"), httpConn.getResponseCode(),
					readErrorResponse(httpConn));
			logger.error(errorText);
			throw new IOException(errorText);
		}
	}

	@Override
	protected void disconnect(URLConnection conn) {
		logger.debug(Messages.getString("HttpsTransport.12"));
		((HttpsURLConnection) conn).disconnect();
	}

	/**
	 * Class for bypassing the HTTPS hostname verification.
	 */
	private static class HostnameVerifierBypass implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			logger.debug(MessageFormat
					.format(Messages.getString("HttpsTransport.13"), hostname, session.getPeerHost())); //$NON-LS-1$
			return true;
		}
	}
}
