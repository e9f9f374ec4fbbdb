package com.ibm.tklm.kmip.stub;

import com.ibm.tklm.common.util.BaseTKLMUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EKMServer;
import com.ibm.tklm.kmip.KMIPClientIdentification;
import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPDispatcherInterface;
import com.ibm.tklm.kmip.util.ContextProperties;
import com.ibm.tklm.kmip.util.SystemProperties;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This servlet receives the request from a KMIP client, and returns back a response to the client. It is just a
 * transport. See- {@link Stub} for an overview.
 */
public class KMIPServlet extends HttpServlet {
	private static final long serialVersionUID = -7352608391765071516L;
	/**
	 * All state is static, so every servlet instance shares it, and a second init replaces the
	 * stub, dispatcher and SSL server for all of them.
	 */
	private static Logger logger;
	private static KMIPStub stub;
	private static ContextProperties props;
	/**
	 * 512 * 1024 = 524288 bytes, the most request bytes read for debug logging.
	 */
	private static int maxLen = 512 * 1024; // limiting debug output
	private static KMIPSSLServer sslServer;
	private static boolean enableHTTPS;
	private static Thread sslServerThread;
	private static KMIPDispatcherInterface kmipDispatcher;

	/**
	 * Initializes the servlet: sets up the SSL server, dispatcher, stub, encoder and decoder from the configured
	 * properties.
	 *
	 * @throws ServletException
	 */
	public void init() throws ServletException {

		try {
			/*
			 * Set the system properties, needs to be done once before all this.
			 */
            SystemProperties.init(this);

			/*
			 * Now it is ok to access the logger.
			 */
			logger = Logger.getLogger(KMIPServlet.class.getName());

			logger.debug(Messages.getString("KMIPServlet.0"));

			/*
			 * Output some initial information that may be useful for debugging.
			 */
			try {
				logger.debug(
						MessageFormat.format(Messages.getString("KMIPServlet.46"), System.getProperty("java.library.path"))); //$NON-NLS-1$ //$NON-NLS-2$
				logger.debug(
						MessageFormat.format(Messages.getString("KMIPServlet.48"), System.getProperty("java.version"))); //$NON-NLS-1$ //$NON-NLS-2$
				logger.debug(
						MessageFormat.format(Messages.getString("KMIPServlet.50"), System.getProperty("java.home"))); //$NON-NLS-1$ //$NON-NLS-2$
				logger.debug(
						MessageFormat.format(Messages.getString("KMIPServlet.52"), System.getProperty("java.class.path"))); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (SecurityException e) {
				logger.error(Messages.getString("KMIPServlet.54"), e); //$NON-NLS-1$
			}

			props = SystemProperties.getProperties();

			/*
			 * Allow for the SSL server to be enabled or disabled.
			 */
			boolean enableSSL = true;
			// An unset property keeps the default true. Any value other than "true", in any case,
			// disables SSL.
			String enableSSLStr = props.getStringProperty("KMIPEnableSSL", null); //$NON-NLS-1$
			if (enableSSLStr != null) {
				enableSSL = Boolean.parseBoolean(enableSSLStr);
			}
			logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.40"), enableSSL)); //$NON-NLS-1$

			/*
			 * Allow for HTTPS to be enabled or disabled, which must be enabled to accept data from the client.
			 */
			enableHTTPS = true;
			enableSSLStr = props.getStringProperty("KMIPEnableHTTPS", null); //$NON-NLS-1$
			if (enableSSLStr != null) {
				enableHTTPS = Boolean.parseBoolean(enableSSLStr);
			}
			logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.42"), enableHTTPS)); //$NON-NLS-1$

            /*
             * Create the SSL server, if configured and enabled. It is started at the end of the initialization.
             */
            String sslservername=props.getStringProperty("KMIPSSLServer", null);
			// The SSL server is built only when a class name is configured and SSL is enabled. The
			// else branch only logs, when HTTPS is on and SSL is off.
			if (!Utilities.isEmpty(sslservername) && enableSSL) {
				logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.2"), sslservername)); //$NON-NLS-1$
                // The class needs an accessible no-argument constructor and must be a
                // KMIPSSLServer. Any failure lands in the catch below and fails init.
                sslServer = (KMIPSSLServer) Class.forName(sslservername).newInstance();
                sslServer.init(props);
			} else if (enableHTTPS && !Utilities.isEmpty(sslservername)) {
				logger.debug(Messages.getString("KMIPServlet.3")); //$NON-NLS-1$
			}

            /*
             * Create the dispatcher, which is used to parse and dispatch the request. The dispatcher works with both the
             * KMIPSSLServer and the KMIPServlet.
             */
            String dispatchername=props.getStringProperty("KMIPDispatcher");
            if (!Utilities.isEmpty(dispatchername)) {
                logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.5"), dispatchername)); //$NON-NLS-1$
                kmipDispatcher = (KMIPDispatcherInterface) Class.forName(dispatchername).newInstance();
                kmipDispatcher.init(props);
                // This relies on the SSL server being created above, before the dispatcher.
                if (sslServer != null) {
                    sslServer.setDispatcher(kmipDispatcher);
                }
            } else {
                logger.debug(Messages.getString("KMIPServlet.6")); //$NON-NLS-1$
            }

            /*
             * Create the stub.
             */
            String stubname=props.getStringProperty("KMIPStub");
            if (!Utilities.isEmpty(stubname)) {
                logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.8"), stubname)); //$NON-NLS-1$
                stub = (KMIPStub) Class.forName(stubname).newInstance();
                // The dispatcher may be null here when KMIPDispatcher is not configured.
                stub.setDispatcher(kmipDispatcher);
			} else {
				logger.debug(Messages.getString("KMIPServlet.9")); //$NON-NLS-1$
			}

            /*
             * Set up the configured encoder and decoder classes on the stub and, if present, the SSL server.
             */
            String encoderClassName=props.getStringProperty("KMIPEncoder", "com.ibm.tklm.kmip.encoder.TTLVEncoder");
            // An empty value skips both setters, leaving the stub on its default TTLVEncoder. The
            // same holds for the decoder below.
            if (!Utilities.isEmpty(encoderClassName)) {
                logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.12"), encoderClassName)); //$NON-NLS-1$
                Class<?> encoderClass = Class.forName(encoderClassName);
                // A KMIPStub setting is required: with it unset, stub is null here and init fails
                // with a ServletException.
                stub.setEncoderClass(encoderClass);
                if (sslServer != null) {
                    sslServer.setEncoderClass(encoderClass);
                }
            }
            String decoderClassName=props.getStringProperty("KMIPDecoder", "com.ibm.tklm.kmip.decoder.TTLVDecoder");
            if (!Utilities.isEmpty(decoderClassName)) {
                logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.15"), decoderClassName)); //$NON-NLS-1$
                Class<?> decoderClass = Class.forName(decoderClassName);
                stub.setDecoderClass(decoderClass);
                if (sslServer != null) {
                    sslServer.setDecoderClass(decoderClass);
                }
            }

			/*
			 * Note: The KMIP Config instance must already have been set up before this point.
			 */
            KMIPConfig kmipConfig = KMIPConfig.getInstance();
            if (kmipConfig != null)
                kmipConfig.init(props);
            else
                logger.error(Messages.getString("KMIPServlet.56"));

            /*
             * Start the key server on the server's configuration, beside the KMIP listener: its run sets its
             * listeners going.
             */
            new Thread(EKMServer.getInstance(TKLMUtil.TKLM_ROOT)).start();

			/*
			 * Start the SSL server, if configured. Note: This is done after all the initialization.
			 */
            if (sslServer != null) {
                logger.debug(Messages.getString("KMIPServlet.16")); //$NON-NLS-1$
                // The thread is started last, so the SSL server already has its dispatcher,
                // encoder, decoder and configuration when it runs.
                sslServerThread = new Thread(sslServer);
                sslServerThread.start();
            }
		} catch (Exception e) {
			// Any init failure is logged, audited and rethrown as ServletException. An audit
			// failure is swallowed so that the original cause is the one rethrown.
			logger.error(e);
			try {
				BaseTKLMUtil.writeAuditRuntimeFailEvent(this, Messages.getString("KMIPServlet.100"), e); //$NON-NLS-1$ 
			} catch (Exception ex) {
				// Ignore
			}
			throw new ServletException(e);
		}		
	}

	/**
	 * Returns a simple HTML page, so a browser request to the server location gets a response.
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		logger.debug(Messages.getString("KMIPServlet.17"));
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<HTML>");
		out.println("<HEAD><TITLE>Key Management Interoperability Protocol (KMIP)</TITLE></HEAD>");
		out.println("<BODY>");
		out.println(Messages.getString("KMIPServlet.22"));
		out.println("</BODY>");
		out.println("</HTML>");
	}

	/**
	 * Executes the KMIP request, and returns back the response from the stub that parsed and processed the request.
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		logger.debug(Messages.getString("KMIPServlet.26"));
		try {
			// With HTTPS disabled, every POST gets a 503 instead of being processed.
			if (enableHTTPS)
				processKMIPRequest(request, response);
			else
				printHTTPSNotEnabled(request, response);
		} catch (Exception e) {
			try {
				// The output stream is closed before rethrowing. A failed close is only logged, so
				// the original exception is the one wrapped.
				response.getOutputStream().close();
			} catch (IOException e1) {
				logger.debug(Messages.getString("KMIPServlet.37"));
			}
			throw new ServletException(e);
		}
	}

	/**
	 * Sets the appropriate error code and message in the response, since the configuration did not
	 * include HTTPS to accept client requests.
	 *
	 * @param request
	 *        The servlet request from the client.
	 * @param response
	 *        The servlet response to send back to the client.
	 *
	 * @throws Exception
	 *         If there is an issue sending back the response, or logging the information for this request.
	 */
	protected void printHTTPSNotEnabled(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String remoteHost = request.getRemoteHost();
		String remoteAddr = request.getRemoteAddr();
		logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.27"), remoteHost, remoteAddr));
		// This is null when the client sent no certificate, and is passed on as is.
		X509Certificate[] certificateArray = (X509Certificate[]) request.getAttribute("javax.servlet.request.X509Certificate");
		Utilities.debugCertificates(certificateArray);
		logger.debug(Messages.getString("KMIPServlet.43"));
		sendErrorResponse(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, Messages.getString("KMIPServlet.44"));
	}

	/**
	 * Returns a KMIP response back to the client.
	 *
	 * @param request
	 *        The client request.
	 * @param response
	 * 	      The response to send back to the client.
	 *
	 * @throws Exception
	 *         If there is an issue processing or sending back the response.
	 */
	protected void processKMIPRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String remoteHost = request.getRemoteHost();
		String remoteAddr = request.getRemoteAddr();
		logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.27"), remoteHost, remoteAddr)); //$NON-NLS-1$ //$NON-NLS-2$

		/*
		 * Retrieve the request credentials and printout some debug information about the client.
		 */
		X509Certificate[] certificateArray = (X509Certificate[]) request.getAttribute("javax.servlet.request.X509Certificate");
		Utilities.debugCertificates(certificateArray);

		/*
		 * Create a client identity, which may be used downstream to verify the requestor.
		 */
		KMIPClientIdentification kmipClient = new KMIPClientIdentification();
		kmipClient.setHost(remoteHost);
		kmipClient.setAddress(remoteAddr);
		kmipClient.setCertificates(certificateArray);

		/*
		 * Retrieve the KMIP message from the input stream that was sent by the client.
		 * When debugging, the raw request bytes are read and logged before the stub uses them.
		 */
		InputStream in = request.getInputStream();
		// True only when the effective level is DEBUG or finer. Otherwise the raw stream goes
		// straight to the stub.
		if (Level.DEBUG.isGreaterOrEqual(logger.getEffectiveLevel())) {
			int len = request.getContentLength();
			if (len > maxLen) {
				logger.info(MessageFormat.format(Messages.getString("KMIPServlet.29"), len, maxLen));
				len = maxLen;
			}

			// A negative length means the container does not know the body size. In that case
			// nothing is read here, and the stream is left for the stub.
			if (len < 0)
				logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.55"), len)); //$NON-NLS-1$
			else {
				byte[] bs = new byte[len];
				BufferedInputStream bis = new BufferedInputStream(in);
				// All len bytes must be read. A stream that ends sooner fails the request with
				// an IOException.
				int result = 0;
				while (result < len) {
					int n = bis.read(bs, result, len - result);
					if (n < 0)
						break;
					result += n;
				}
				if (result != len) {
					// something is amiss ...
					String msg = Messages.getString("KMIPServlet.30"); //$NON-NLS-1$
					logger.error(msg);
					throw new IOException(msg);
				} else {
					logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.31"), Utilities.byteArrayToHexString(bs))); //$NON-NLS-1$
					in = new SequenceInputStream(new ByteArrayInputStream(bs), bis);
				}
			}
		}
		
		byte[] bs = null;
		String errmsg = null;

		/*
		 * The stub actually parses and processes the KMIP request.
		 */
		try {
			// Stub failures are caught so the client gets a 500 with the failure text, rather than
			// a servlet exception.
			bs = stub.process(in, kmipClient);
		} catch (Exception e) {
			errmsg = e.getMessage();
			logger.error(Messages.getString("KMIPServlet.32"), e); //$NON-NLS-1$
			try {
				BaseTKLMUtil.writeAuditRuntimeFailEvent(this, null, e);
			} catch (Exception ex) {
				// Ignore
			}
		}

		/*
		 * If a meaningful response was obtained, then send it back to the client.
		 */
		if (bs != null) {
			// The length must be set before the body is written and the response commits.
			response.setContentLength(bs.length);
			logger.debug(MessageFormat.format(Messages.getString("KMIPServlet.35"), Utilities.byteArrayToHexString(bs)));

			BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream());
			out.write(bs);
			out.flush();
			logger.debug(Messages.getString("KMIPServlet.36"));
			out.close();
		} else {
			/*
			 * Otherwise send back an internal server error with the failure message, if there is one.
			 */
			if (errmsg != null)
				sendErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errmsg);
			else
				sendErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Messages.getString("KMIPServlet.45"));
		}
	}

	/**
	 * The status is set before anything is written. A null errmsg gives an empty body, and the
	 * stream is flushed but not closed.
	 */
	protected void sendErrorResponse(HttpServletResponse response, int statusCode, String errmsg) throws IOException {
		response.setStatus(statusCode);

		BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream());

		if(errmsg != null)
			out.write(errmsg.getBytes("UTF-8"));

		out.flush();
	}

	public void destroy() {
		logger.debug(Messages.getString("KMIPServlet.38"));
	}
}
