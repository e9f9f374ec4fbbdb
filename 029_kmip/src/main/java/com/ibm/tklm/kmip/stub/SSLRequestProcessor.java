package com.ibm.tklm.kmip.stub;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.x509.X500Name;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.BaseTKLMUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DeviceGroupTypes;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.UsernamePassword;
import com.ibm.tklm.kmip.KMIPClientIdentification;
import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPDispatcherInterface;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.adapter.TKLMDeviceMediaInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.Decoder;
import com.ibm.tklm.kmip.decoder.JSONDecoder;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.decoder.XMLDecoder;
import com.ibm.tklm.kmip.encoder.Encoder;
import com.ibm.tklm.kmip.encoder.JSONEncoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.encoder.XMLEncoder;
import com.ibm.tklm.kmip.util.Dialects;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.LoginService;
import com.ibm.tklm.server.api.P2PPolicyProcessor;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TKLMTrustManager;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.CertificateOperationServiceImpl;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * Processes KMIP requests (TTLV, or TTLV, XML or JSON over HTTP)
 * received on an SSL socket.
 */
public class SSLRequestProcessor implements Runnable  {

	// Class name for tracing
	private static String CLASS_NAME = SSLRequestProcessor.class.getName();
	
	// Logging
	private static KMSDebug debug = APIUtil.getDebug();
	private static Logger logger = Logger.getLogger(SSLRequestProcessor.class.getName());
	/**
	 * Message bundle whose keys supply the result messages of the KMIPExceptions thrown during
	 * device-group processing.
	 */
	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	
	// When set, client connections are closed after the current response
	protected static boolean closeConnection = false;

	// Dispatcher
	protected KMIPDispatcherInterface dispatcher;

	// Used to add client certificates as trusted certificates
	protected CertificateOperationServiceImpl certService = new CertificateOperationServiceImpl();

	// Used to look up, create and delete device types
	protected DeviceService deviceService = ServiceFactory.getDeviceService();

	/**
	 * Shared client service used by createClientandDeviceGroup; other methods fetch their own
	 * instance from the factory.
	 */
	protected ClientService clientSvc = ServiceFactory.getClientService();
	
	// Socket
	protected SSLSocket socket;

	// Encoders/decoders
	protected Class<?> encoderClass;
	/**
	 * Instantiated once at the start of run as the initial decoder; getDecoder replaces it for
	 * every request based on the request's first bytes.
	 */
	protected Class<?> decoderClass;
	/**
	 * Loaded in the constructor; run reads the host-name lookup switch from it.
	 */
	private Config config;
	
	// Encoding of the current request; the response uses the same encoding
	private boolean isTTLV = false;
	/**
	 * Only one of isTTLV, isXML and isJSON is set per request; run picks the matching encoder from
	 * them and createHttpHeader picks the Content-Type.
	 */
	private boolean isXML = false;
	private boolean isJSON = false;
	/**
	 * True when the request started with "POST"; the response is then prefixed with an HTTP
	 * header.
	 */
	private boolean isHttp = false;
	/**
	 * Copied from the request line by getDecoder and echoed in the response status line; stays
	 * "1.0" when no version was parsed, and keeps its last value across requests on the same
	 * connection.
	 */
	private String requestHttpVersion = "1.0";
	/**
	 * Set by getDecoder when the XML body starts with a declaration; the XML encoder omits the
	 * declaration when this is false.
	 */
	private boolean requestXMLHasDecl = false;
	
	// DN of the peer certificate
	private String certDN="";
	// Whether KMIP username/password authentication is required
	private boolean isKMIPAuthNeeded = false;
	
	/**
	 * Static, so every connection shares one trust manager for certificate and chain-of-trust
	 * checks.
	 */
	private static TKLMTrustManager trustMgr = new TKLMTrustManager();
	/**
	 * Read once at construction; decides whether an untrusted client certificate gets a second
	 * chance through the chain-of-trust check.
	 */
	private boolean isChainOfTrustEnabled = false;
	
	private P2PPolicyProcessor  p2pPolicyProcessor = new P2PPolicyProcessor();
	
/**
 * SSLRequestProcessor Constructor
 *
 * Requires a socket, encoder/decoder, and a dispatcher for operation
 *
 */
	public SSLRequestProcessor(SSLSocket aSocket, Class<?> aEncoderClass, Class<?> aDecoderClass, KMIPDispatcherInterface aDispatcher)  throws Exception {

		// Initial value only; run re-reads the property for every request that carries a
		// credential.
		isKMIPAuthNeeded = PropertyChecker.getKMIPUserAuth();
		
		isChainOfTrustEnabled = PropertyChecker.isChainOfTrustEnabled();
		
		// Safety checks and assignment
		if (aSocket != null) {
			// Disables Nagle's algorithm so each small response is sent immediately rather than
			// held back for more data.
			aSocket.setTcpNoDelay(true);
		} else {
			// The missing argument's name is formatted into the shared message, so the caller can
			// tell which argument was null.
			throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Socket")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Only a null check; the class objects themselves are not validated until run calls
		// newInstance or the decoders are cast.
		if (aEncoderClass != null) {
		} else {
			throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Encoder")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (aDecoderClass != null) {
		} else {
			throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Decoder")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (aDispatcher != null) {
		} else {
			throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Dispatcher")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// All is well, assign
		this.socket=aSocket;
		// Fields are assigned only after all four checks pass, so a half-built processor is never
		// returned.
		this.encoderClass=aEncoderClass;
		this.decoderClass=aDecoderClass;
		this.dispatcher=aDispatcher;

		// Reads configuration last; a failure here also aborts construction with the exception.
		config = TKLMUtil.getConfig();
	}

	/**
	 * Sets a flag to close SSL connection
	 *
	 * @param aCloseConnection
	 *          When 'true', it will force client connections to close
	 */
	public static void setCloseConnection(boolean aCloseConnection) {

		// Static setter, so the flag applies to every connection served by this class, not just
		// one instance.
		logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.13"), aCloseConnection)); //$NON-NLS-1$
		// Each run loop reads this after writing a response; connections already waiting in a read
		// see the change only after their next reply.
		SSLRequestProcessor.closeConnection = aCloseConnection;
	}

	/**
	 * Check flag to close SSL connection
	 *
	 * @return 
	 * 			Returns 'true' when flag is set to close connections
	 */
	public static boolean getCloseConnection(){
		// Reports the shared static flag that run checks after every response.
		return SSLRequestProcessor.closeConnection;
	}



/**
 * Process the SSL connection.
 *
 * In self-contained threads,
 *    1. loop reading
 *    2. decode
 *    3. dispatch
 *    4. encode / return
 *
 */
	public void run() {

		// Passed to the debug trace calls as the method label.
		String METHOD_NAME = "run()";

		// Stays null when the client sent no certificate; it is then passed into clientID and
		// later refreshed for each request.
		Certificate clientCerts[] = null;

		// Any failure escaping this block is logged below, and the cleanup at the end still closes
		// the socket.
		try {

			// Do initial logic; if client has sent a cert, save DN
			SSLSession session = socket.getSession();

			// Client authentication is required on this socket
			if (socket.getNeedClientAuth() == true) {

				// SSL-related debug
				logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.4"), session.getCipherSuite())); //$NON-NLS-1$
				// Local principal is the server's own certificate subject; it is logged only when
				// secret tags may be shown, otherwise masked.
				Principal localPrincipal = session.getLocalPrincipal();
				String localPrincipalString = null;
			    if (localPrincipal != null) {
				      localPrincipalString = localPrincipal.toString();
			    }
				// When secret tags are hidden, identities are replaced by asterisks in every log
				// line.
				if (PropertyChecker.shouldDisplaySecretTags()) {
					logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.5"), localPrincipalString)); //$NON-NLS-1$					
				} else {
					logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.5"), "******")); //$NON-NLS-1$
				}

				// Get the certificate from the SSL connection; required auth mode must be set
				certDN = getCertDN(session);
				
				// The same formatted DN message goes to both the trace stream and the debug log.
				String message = ""; //$NON-NLS-1$
				if (PropertyChecker.shouldDisplaySecretTags()) {
					message =  MessageFormat.format(Messages.getString("SSLRequestProcessor.6"), certDN); //$NON-NLS-1$
				} else {
					message =  MessageFormat.format(Messages.getString("SSLRequestProcessor.6"), "******"); //$NON-NLS-1$
				}
				logger.trace("kmipmessage", CLASS_NAME, "run", message); //$NON-NLS-1$
					

				logger.debug(message);

				// With required client auth the handshake needs a certificate, so this normally
				// succeeds; an SSLPeerUnverifiedException here would reach the outer catch and end
				// the connection.
				clientCerts = session.getPeerCertificates();

				// Logs the received chain for diagnostics only.
				Utilities.debugCertificates(clientCerts);

			}
			else { // Client has not (yet) sent a cert; likely a Discover Versions or Query Operation

				// Optional client auth: the peer may have connected without a certificate.
				logger.debug(Messages.getString("SSLRequestProcessor.7")); //$NON-NLS-1$
				
				// Failures are swallowed so requests that need no certificate, such as Query or
				// Discover Versions, can still be served; clientCerts then stays null.
				try {
					certDN = getCertDN(session);
					
					String message = ""; //$NON-NLS-1$
					if (PropertyChecker.shouldDisplaySecretTags()) {
						message =  MessageFormat.format(Messages.getString("SSLRequestProcessor.6"), certDN); //$NON-NLS-1$
					} else {
						message =  MessageFormat.format(Messages.getString("SSLRequestProcessor.6"), "******"); //$NON-NLS-1$
					}
					logger.trace("kmipmessage", CLASS_NAME, "run", message); //$NON-NLS-1$
						
					
					// May return a chain even without required auth, when the client offered one
					// during the handshake.
					clientCerts = session.getPeerCertificates();
					if (clientCerts != null) {
						logger.debug("SSLRequestProcessor.run - ClientCerts # -" +clientCerts.length);
					}

					// Logs whatever chain was received.
					Utilities.debugCertificates(clientCerts);
				}
				catch (Exception e) {
					logger.debug("Can not get peer cert. It is an error if it is not Query or DiscoverVersions.Noting this and continuing.. ");
				}
			}

			// Cipher suite is logged for both branches.
			logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.4"), session.getCipherSuite()));

			// One client identity is built per connection and reused for every request on it; its
			// certificate UUID may be set later by trust checks or device-group processing.
			KMIPClientIdentification clientID = new KMIPClientIdentification();
			
			// Remote address and port are captured once and used for tracing and the client
			// identity.
			InetAddress addr = socket.getInetAddress();
			// Remote port is kept for traces and stored in the client identity.
			int remotePort = socket.getPort();
			
			// Set the remote host name into the client id when configured
			String needHostNameLookup = (String) config.get("kmip.request.processing.hostNameLookup");
			
			// Only the exact string "true" enables reverse lookup; getHostName may block on a DNS
			// query, which is why it is optional.
			if (needHostNameLookup != null && "true".equals(needHostNameLookup)) {
				String remoteHostName = addr.getHostName();
				// The host name is set only when lookup is enabled; the numeric address below is
				// always set.
				clientID.setHost(remoteHostName);
				debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Remote host name: " + remoteHostName);
			}
			
			// Numeric address, certificates and port form the identity passed to the dispatcher
			// with each request.
			clientID.setAddress(addr.getHostAddress());
			clientID.setCertificates(clientCerts);
			clientID.setClientPort(remotePort);

			// Initial decoder; replaced per request based on the
			// first bytes of the request
			Decoder dec = (Decoder)this.decoderClass.newInstance();

			// Whether secret values may be written to logs and trace
			boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
			
			// Left by break (end of stream, undecodable request, read errors), by return when
			// closing is flagged, or by an exception escaping the inner handler.
			while(true){
				// Per-request state; res must be non-null by the time encoding starts.
				KMIPMessage res = null;
				KMIPMessage req = null;
				KMIPCredential credential = null;
				
				// Reset the request encoding flags
				isXML = false;
				// Flags are reset so a previous request's format cannot leak into this one's
				// encoder choice.
				isTTLV = false;
				isJSON = false;
				isHttp = false;
				// Holds the formatted response text for logging.
				String resp = null;

				// Exceptions from reading, decoding, authenticating or certificate checks are
				// turned into an error response by the handlers below, except EOF and socket
				// errors, which end the loop.
				try {

					// A fresh buffered wrapper is built each pass; mark and reset below depend on
					// this buffering.
					InputStream is = socket.getInputStream();
					// DataInputStream adds readLine and readByte, which getDecoder uses to parse
					// HTTP headers and skip spaces.
					DataInputStream ds = new DataInputStream(new BufferedInputStream(is));

					// Peek at the request content; the stream is reset afterwards
					ds.mark(8192);

					// Peeks up to 8192 bytes only to dump the raw request; a single read may
					// return fewer bytes than the whole request.
					byte[] requestContentBytes = new byte[8192];
					// -1 marks end of stream or a read failure, which both end the connection.
					int requestContentLength = -1;

					try {
						requestContentLength = ds.read(requestContentBytes);
					} catch (IOException ex) {
						// A read failure is treated exactly like end of stream.
						requestContentLength = -1;
					}

					// Negative length means the peer closed its side; breaking leads to the socket
					// cleanup at the end of run.
					if (requestContentLength < 0) {
						// Nothing is sent back to the peer in this case.
						logger.debug("Invalid request message. Empty request message/reached end of input stream... Message not processed...");
						break;
					} else {
						// Copied to exact length so the hex dump shows only the bytes actually
						// received, not the unused buffer tail.
						byte[] actualRequestContentBytes = new byte[requestContentLength];

						// Copies only requestContentLength bytes, so the dump never includes stale
						// buffer content.
						System.arraycopy(requestContentBytes, 0, actualRequestContentBytes, 0,
								requestContentLength);

						// PCI issue; dump the debug stream to the log only when not prohibited
						if (shouldDisplaySecretTags) {
							// The raw request can contain key material or credentials, so it is
							// dumped only when secret tags may be shown.
							debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Raw Request Message From Stream: \n" + new HexDumpEncoder().encodeBuffer(actualRequestContentBytes));
						} else {
							debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Raw Request Message From Stream: \n ***************************************************");
						}

						// References dropped so the 8 KB peek buffer can be reclaimed during
						// long-lived connections.
						requestContentBytes = null;
						actualRequestContentBytes = null;
					}

					// Rewinds to the mark so getDecoder and the decoder see the request from its
					// first byte.
					ds.reset();

					// Pick the decoder from the request content
					dec = getDecoder(ds);
					// No recognised format means no response can be encoded, so the connection is
					// ended instead.
					if (dec == null) {
						logger.debug("Invalid request message. Unable to determine decoder(TTLV/XML/JSON) from the request message content. Message not processed...");

						break;
					}

					// Read from the stream and decode the contents
					KMIPDataTypeObject inObj = null;

					// Attempt to read; problems here can cause an exception which
					// results in a very terse response to the client
					try {
						// Decode failures are caught so the client still gets a response instead
						// of a dropped connection.
						inObj = dec.decode(ds);
					}

					// Exception means we weren't able to understand the request
					// Note inObj will be null so a new object can be constructed and thrown back
					catch (Exception e) {
						// An orderly response message is required
						res = KMIPMessage.errorResponse(new KMIPMessage(e, req), 4, e.getLocalizedMessage());
						// isXML was already set by getDecoder, so the error response goes out as
						// XML; the encoder copies the decoder's dialects, so they are forced to
						// fixed defaults because the failed request's dialects may not have been
						// read.
						if (isXML) {
							// Use default dialects for the error response
							((XMLDecoder)dec).set(Dialects.NameFormat.OMIT);
							((XMLDecoder)dec).set(Dialects.EnumerationFormat.CAMELCASE);
							((XMLDecoder)dec).set(Dialects.TagFormat.CAMELCASE);
							((XMLDecoder)dec).set(Dialects.StructureFormat.OMIT);
							((XMLDecoder)dec).set(Dialects.IntegerFormat.NUMBER);
						}
					}

					// Don't try to evaluate it when we weren't able to decode it
					if (inObj != null) {

						// Turns the decoded generic structure into a KMIP message with header and
						// batch items.
						req = KMIPConfig.getInstance().getParser().parseMessage(inObj);

						// PCI item- don't display credentials
						if (shouldDisplaySecretTags) {
							// The client address is masked unless secret tags may be shown; the
							// port is always traced.
							debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Request From: " + addr + ":" + remotePort); //$NON-NLS-1$
						} else {
							debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Request From: ****** :" + remotePort); //$NON-NLS-1$
						}

						// The parsed request is traced before the credential is cleared from its
						// header below.
						debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, MessageFormat.format(Messages.getString("SSLRequestProcessor.12"), req.toString()));


						// KMIP username/password authentication
						logger.debug("SSLRequestProcessor.run -Getting credential from KMIP message header..");
						// The header carries the optional authentication credential and the
						// Maximum Response Size checked later.
						KMIPHeader header = req.getHeader();
						
						// Null when the request header carries no credential.
						credential = header.getAuthenticationCredential();
						
						// With user authentication on, a request lacking a username/password
						// credential (type 1) is rejected; the LoginException is not a
						// KMIPException, so the generic handler answers with reason 4 and this
						// message.
						if (PropertyChecker.getKMIPUserAuth() && (credential == null || credential.getType() != 1)) {
							throw new LoginException("Authentication not successful:Either Username/Password is invalid."); //$NON-NLS-1$
						}
						
						if (credential != null) {
							
							// Re-read for each request so a configuration change takes effect
							// without reconnecting; the field is overwritten as well.
							isKMIPAuthNeeded = PropertyChecker.getKMIPUserAuth();
							// Logs the authentication switch actually used for this request.
							logger.debug("isKMIPAuthNeeded in run -" +isKMIPAuthNeeded);
							// Credential type 1 is username and password
							if (isKMIPAuthNeeded) {
								if (credential.getType() == 1){										
									// Throws LoginException on bad credentials, which the generic
									// handler turns into an error response.
									loginKMIP(credential);
									// The username/password is removed from the header after use,
									// so the dispatcher receives the request without it.
									header.setAuthenticationCredential(null);
								}
							} else {
								if (credential.getType() == 1){
									// Removed even when authentication is off, so the dispatcher
									// never receives a username/password credential.
									header.setAuthenticationCredential(null);
								}
							}
						}
						
							// Add UUID for known clients based on the certificate
							try {
								// Re-read from the session for each request; an unverified peer
								// gives null instead of an exception.
								clientCerts = socket.getSession().getPeerCertificates();
							} catch (SSLPeerUnverifiedException pue) {
								// Null here skips both the trust check and device-group processing
								// below.
								clientCerts = null;
							}
							
							
							
							// An empty or missing chain skips the trust check entirely.
							if (clientCerts != null && clientCerts.length > 0) {
								logger.debug("SSLRequestProcessor.run -Client Certs obtained");
								// The certificate checked is the first one stored in clientID at
								// connection start, not the array just re-read.
								X509Certificate clientCert = (X509Certificate) clientID.getCertificates()[0];
								
								try {
									// Let's check if the client cert is trusted or it exists in our trust store 
									logger.debug("SSLRequestProcessor.run - Checking if client certificate(SSLCLIENT type) is trusted or exists in SKLM trust store.");
									// Empty holder that the trust manager fills with the matching
									// stored certificate's details.
									KLMCertificate klmCert = new KLMCertificate();
									
									// Stored certificates are looked up by a SHA-256 hash of the
									// certificate's signature bytes; key-cert relations below use
									// the same hash.
									byte[] certHash = new Crypto().calculateHashValue(clientCert.getSignature(), "SHA256");
									// Throws CertificateException when the certificate is not
									// trusted or not in the trust store.
									trustMgr.checkClientTrusted(certHash, clientCert, klmCert);
									
								
									// Recording the UUID lets the dispatcher associate the request
									// with the known certificate.
									if ( klmCert.getUUID() != null) {
										clientID.setCertUUID(klmCert.getUUID());
									}
								} catch (CertificateException e) {
									// An untrusted certificate is not rejected yet; the chain
									// check or device-group processing may still accept it.
									logger.debug("SSLRequestProcessor.run - Client certificate(SSLCLIENT type)  is not  trusted... or does not exist in SKLM trust store");
									// Let's check for chain of trust
									if (isChainOfTrustEnabled) {
										logger.debug("SSLRequestProcessor.run - Invoking Chain Of Trust ");
										// Accepts the client if its chain leads to a trusted
										// issuer, even though the leaf itself is not stored.
										boolean isChainTrusted = trustMgr.checkClientCertChainOfTrust(clientCerts);
										logger.debug(
												"SSLRequestProcessor.run - isChainTrusted : " + isChainTrusted);
										// Rethrowing sends the CertificateException to the generic
										// handler, which runs device-group processing for an
										// untrusted certificate.
										if (!isChainTrusted) {
											// throwing the exception from trustMgr.checkClientTrusted()
											throw e; 
										}
									} else {
										// throwing the exception from trustMgr.checkClientTrusted()
										throw e;
									}
								}
								
								
								
							} else {
								// No certificate: the request continues without trust or
								// device-group checks.
								logger.debug("SSLRequestProcessor.run -Could not obtain Client Certificate");
							}
							
							// Device group handling for a trusted client certificate
							if (clientID.getCertificates() != null && clientCerts != null ) {
								// Reached only for a trusted certificate, since the untrusted path
								// throws above.
								logger.debug("SSLRequestProcessor.run - Client certificate(SSLCLIENT type)  is  trusted... or exists in SKLM trust store...");
								// A return of 1 from processDeviceGroupCreation means the
								// dispatcher handled the credential, and device-group processing
								// is skipped.
								int  rc = 0;
								// Cleared so that only an error from device-group creation, or the
								// dispatcher call below, sets the response.
								res=null;
								try {
								   // Only credentials with one of these three type values are
								   // passed to device-group creation; others go straight to
								   // device-group processing.
								   if ( credential != null  && (5505025 == credential.getType() || -2147483647 == credential.getType() || credential.getType() == 0)){
									 // Returns 1 when the dispatcher handled device-group
									 // creation, which skips device-group processing below.
									 rc= dispatcher.processDeviceGroupCreation(clientID, credential, req);
								   }
								} catch ( KMIPException kmipException ) {
									  // An error here becomes the response, which also skips
									  // device-group processing and the normal dispatch.
									  res = KMIPMessage.errorResponse(req, kmipException.getResultReason() ,kmipException.getResultMessage());
								   }
								
								// Do the stuff needed for checking devicegroup handling
								if(rc != 1 && res == null)performDeviceGroupSpecificProcessing(clientID,credential,true,req);
							}
							
						
						// There is still a chance there wasn't a response from
						// the above processing option; call the dispatcher
						if(res == null)res = dispatcher.process(req, clientID);
					}
				}

				// There was an error reading the request
				catch (EOFException eof) {
					// Peer closed the stream mid-request; the loop ends and the socket is cleaned
					// up.
					logger.debug(Messages.getString("SSLRequestProcessor.14"), eof); //$NON-NLS-1$
					
					break;
				}
				catch (SocketException se) {
					
					// Treated as the client closing the connection, so no response is attempted.
					logger.debug("SocketException when trying to read request - Connection closed by client", se); //$NON-NLS-1$
					break;
				}
				catch (Exception e) {
					// Write the exception to trace
					logger.trace("kmipmessage", CLASS_NAME, "run", certDN, e); //$NON-NLS-1$
					// Every other failure is logged as an error and answered with an error
					// response.
					logger.error(Messages.getString("SSLRequestProcessor.8"), e); //$NON-NLS-1$
					
					// Register Client Cert if the exception is due to untrusted client
					KMIPException ke = null;
					// Becomes 1 when device-group processing finds the untrusted certificate
					// trusted for its device group in the database.
					int  rc = 0;
					
					// Failures during auditing or device-group processing are swallowed so an
					// error response is still produced.
					try {
						// Audit this
						BaseTKLMUtil.writeAuditRuntimeFailEvent(this,null, e);
						
						// An SSL exception caused by a handshake failure, or a certificate exception,
						// means the server doesn't trust the client certificate.
						// This can also occur if the internal database cannot be accessed for the client certificate test
						// because the database isn't available or has the incorrect password provided
						if ((e instanceof SSLException && e.getCause() instanceof SSLHandshakeException)
								|| e instanceof java.security.cert.CertificateException) {
							// Covers both a handshake-level rejection and the CertificateException
							// rethrown by the trust check above.
							logger.debug( "Server does not trust the client certificate. This may also occur if the database is unavailable or password is incorrect." );

							// Device group handling for an untrusted client certificate
							if (clientID.getCertificates() != null && clientCerts != null ) {
								// Both the connection's chain and the per-request chain must exist
								// for device-group processing.
								logger.debug("SSLRequestProcessor.run - client certificate(SSLCLIENT deviceType)  is not trusted or does not exist in SKLM trust store...");
								
								// Do the stuff needed for checking devicegroup handling
								try 
								{
									// Passing false makes device-group processing look up the
									// certificate in the database and possibly add it as pending.
									rc = performDeviceGroupSpecificProcessing(clientID,credential,false,req);
								}
								catch ( KMIPException kme ) 
								{
									 // Allow request processing to continue with the exeption
									 ke = kme;
								}
							}
						}
					} catch (Exception e1)
					{
						// Failures here fall through to an error response below
					}

					// Request processing either was an error or succeeded
					if ( rc == 1 ) res = dispatcher.process(req,clientID);
					else if ( ke != null )  res = KMIPMessage.errorResponse(req, ke.getResultReason(), ke.getResultMessage());
					else if (e instanceof KMIPException) {
						  // A KMIPException carries its own result reason and message into the
						  // response.
						  KMIPException  kme = (KMIPException) e;
                          // Example: a KMIPException from device-group processing is wrapped as ke
                          // above and answered from there; a KMIPException thrown directly uses
                          // its own reason here.
                          res = KMIPMessage.errorResponse(req, kme.getResultReason() ,kme.getResultMessage());
					     }
					     else
					     {
						  // Example: a LoginException from a missing credential is neither SSL nor
						  // certificate related, so rc stays 0, ke stays null, and it is answered
						  // with reason 4 and its localized message.
						  res = KMIPMessage.errorResponse(req, 4, e.getLocalizedMessage());
					     }

				}

				// Write the response to another special TRACE stream
				// and to debug stream
				resp = MessageFormat.format(Messages.getString("SSLRequestProcessor.9"), res.toString()); //$NON-NLS-1$
				
				// The client DN in the response trace is masked unless secret tags may be shown.
				if (shouldDisplaySecretTags) {
					logger.trace("kmipmessage", CLASS_NAME, "run", "Responding to " + certDN + "\n" + resp); //$NON-NLS-1$

				} else {
					logger.trace("kmipmessage", CLASS_NAME, "run", "Responding to ****** " + "\n" + resp); //$NON-NLS-1$

				}
				
				// The same formatted response text also goes to the debug log.
				logger.debug(resp);

				// Get the encoder
				Encoder enc = null;

				// Response encoding mirrors the request's format; a request with none of the three
				// flags set leaves enc null.
				if (isTTLV) {
					// Raw TTLV and TTLV over HTTP both use the TTLV encoder.
					enc = new TTLVEncoder();
				} else if (isXML) {
					// Write the XML declaration only if the request had one
					XMLEncoder xmlEnc = new XMLEncoder(((XMLDecoder) dec).getDialects());
					// The XML encoder is built from the decoder's dialects, so name, tag and
					// enumeration formats match the request; the declaration appears only if the
					// request had one.
					xmlEnc.setOmitXMLDeclaration(!requestXMLHasDecl);
					enc = xmlEnc;
				} else if (isJSON) {
		            // JSON responses likewise reuse the dialects read from the JSON request.
		            enc = new JSONEncoder(((JSONDecoder) dec).getDialects());
				}

				// Encode the message
				byte[] out = enc.encode(res.getKMIPStruct());

				// Verify Maximum Response Size is okay
				if(req!=null && req.getHeader()!=null){
					// The limit is always measured against the TTLV encoding, whatever format is
					// actually sent.
					Integer maxResponseSize = req.getHeader().getMaxResponseSize();
					if(maxResponseSize!=null){
						//Encode as TTLV to determine length
						Encoder ttlvEnc = new TTLVEncoder();
						// Extra TTLV encoding used only to measure length.
						byte[] ttlvOut  =  ttlvEnc.encode(res.getKMIPStruct());
						
						// In this case, we must bypass the typical response
						// Output is not valid
						if(maxResponseSize < ttlvOut.length){
							
							logger.debug(MessageFormat.format("TTLV-encoded response message is longer than Maximum Response Size value set in request header, creating error response to return (max size: {0}, response size: {1}", maxResponseSize, out.length)); //$NON-NLS-1$
							// Example: limit 100 and TTLV response of 512 bytes: the response
							// becomes a reason-2 error naming both sizes; if that still exceeds
							// 100, the message is dropped; if even that is too long, nothing is
							// sent.
							res = KMIPMessage.errorResponse(req, 2, MessageFormat.format("Response size: {0}, Maximum Response Size indicated in request: {1}",ttlvOut.length,maxResponseSize));
							
							//See if we can encode in TTLV at least now
							//If not, we're dead
							ttlvOut  =  ttlvEnc.encode(res.getKMIPStruct());
							if(maxResponseSize < ttlvOut.length){
								
								// Retry without the result message
								logger.debug(MessageFormat.format("Response too big with Result Message ({0}), trying without", ttlvOut.length)); //$NON-NLS-1$
								// Second fallback: the same error without a result message, the
								// smallest response tried.
								res = KMIPMessage.errorResponse(req, 2, null);
								ttlvOut  =  ttlvEnc.encode(res.getKMIPStruct());
								if(maxResponseSize < ttlvOut.length){
									// Even the bare error is over the limit, so no response is
									// written.
									logger.error(MessageFormat.format("Response too big without Result Message ({0}), cannot return response", ttlvOut.length)); //$NON-NLS-1$
									// Null output makes run skip the write and close the
									// connection.
									out = null;
								}
								else{
									// Note: the overall tlv encoded response size was not the same as
									// the http or xml encoded response; reenocde to that encoding
									out  =  enc.encode(res.getKMIPStruct());
								}

							}
							else{
								// The message-bearing error fits, so it is encoded in the
								// request's own format.
								out  =  enc.encode(res.getKMIPStruct());
							}
							// Logs the replacement response only when one will actually be sent.
							if(out!=null)logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.9"), res.toString())); //$NON-NLS-1$


							// The measuring encoder is no longer needed.
							ttlvEnc = null;
						}
					}
				}

				// If the request came over HTTP, prefix the response
				// with an HTTP header
				byte[] httpHeader = null;
				// Stays null for non-HTTP requests, so the plain body is written instead.
				byte[] httpOut = null;
				if (isHttp && out != null) {
					// Content-Length is the body size only, not including the header.
					httpHeader = createHttpHeader(out.length).getBytes();

					// Create the new byte array
					httpOut = new byte[httpHeader.length + out.length];

					// Copy the http header and then the message
					for (int i = 0; i < httpHeader.length; i++) {
						// Header bytes go first, followed by the encoded body.
						httpOut[i] = httpHeader[i];
					}

					int j = httpHeader.length;
					for (int i = 0; i < out.length; i++)
					{
						// j continues from the end of the header so the body follows it directly.
						httpOut[j++] = out[i];
					}
				}

				// PCI issue: make sure we don't accidentally dump something
				if (shouldDisplaySecretTags) {
					// The client address is masked unless secret tags may be shown.
					debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Response To: " + addr + ":" + remotePort); //$NON-NLS-1$
				} else {
					debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Response To: ****** :" + remotePort); //$NON-NLS-1$
				}
				
				// Raw responses are traced as hex, masked unless secret tags may be shown.
				if(out!=null && !isHttp){
					if (shouldDisplaySecretTags) {
						debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, MessageFormat.format(Messages.getString("SSLRequestProcessor.10"), out.length, Utilities.byteArrayToHexString(out))); //$NON-NLS-1$
					} else {
						debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, MessageFormat.format(Messages.getString("SSLRequestProcessor.10"), out.length, "********************************************************")); //$NON-NLS-1$
					}

				}else if (out !=null && isHttp) {
					// Traced length covers header plus body.
					int length = httpHeader.length + out.length;
					// The HTTP header text begins the trace message.
					StringBuffer message = new StringBuffer(new String(httpHeader));

					// Encoded message
					if (isTTLV) {
						// TTLV bodies over HTTP are traced as hex after the header text.
						message.append(Utilities.byteArrayToHexString(out));
					} else if (isXML) {
						// Pretty-printed text is built for the trace only; the bytes sent are
						// still the encoded output.
						String prettyXMLStr = ((XMLEncoder) enc).getEncodedXMLDocAsString(true);
						debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, "KMIP XML Response:");
						debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, prettyXMLStr);
						message.append(prettyXMLStr);
					} else if (isJSON) {
						// Pretty-printed JSON, like the XML case, is for tracing only.
						String prettyJSONStr = ((JSONEncoder) enc).getEncodedJSONObjectAsString(true);
						debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, "KMIP JSON Response:");
						debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, prettyJSONStr);
						message.append(prettyJSONStr);
					}

					// Logged regardless of the secret-tag setting, including the full body text.
					debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, MessageFormat.format(Messages.getString("SSLRequestProcessor.10"), length, message.toString())); //$NON-NLS-1$
				}

				// Release encoder resources
				enc = null;

				// The socket's stream is wrapped in a new buffer each response, so flush is
				// required before the wrapper is dropped.
				OutputStream output = socket.getOutputStream();

				// Buffers the whole response so it is sent in as few writes as possible.
				BufferedOutputStream bos = new BufferedOutputStream(output);

					// Write out the response
				if(out!=null){
					// HTTP requests get the header-prefixed bytes, others the bare encoding.
					if (httpOut != null) {
						bos.write(httpOut);
					} else {
						bos.write(out);
					}
					// Without this flush the buffered response could stay unsent, since the
					// wrapper is discarded.
					bos.flush();
				}else{
					// Reached only when even the minimal error exceeded the Maximum Response Size.
					logger.error("No response to write, closing connection");
				}

				// Close the connection when it is flagged for close or no response could be written

				if(closeConnection==true || out==null){
					// Closing happens after the response is written, so the client still receives
					// its last reply.
					logger.debug(Messages.getString("SSLRequestProcessor.15")); //$NON-NLS-1$

					// Input is closed first, then the output stream and the socket itself.
					socket.getInputStream().close();

					// Definitely close the socket connection
					output.close();
					// The socket is closed only if closing a stream did not already close it.
					if (!socket.isClosed())
						socket.close();
					// Null stops the cleanup at the end of run from touching the closed socket
					// again.
					socket = null;
					return;
				}
			}

		}

		catch (EOFException eof) {
			// End of stream outside the per-request handler ends the connection quietly.
			logger.debug(Messages.getString("SSLRequestProcessor.16"), eof); //$NON-NLS-1$
		}
		catch (SocketException se) {
			// Socket errors, such as a failed write after the client left, are logged at debug
			// level.
			logger.debug(Messages.getString("SSLRequestProcessor.17"), se); //$NON-NLS-1$
		}
		catch (Throwable e) {
			// Anything else, including errors thrown by encoding, is logged as an error before
			// cleanup.
			logger.error(Messages.getString("SSLRequestProcessor.11"), e); //$NON-NLS-1$
		}

		// Ensure that the socket connection has been closed 
		// (Note that this will cause redundant error messages in the log
		// if the client has already closed the connection)
		if (socket!=null) {
			// Reached after a break or an escaped exception; the socket is still open unless the
			// close path above nulled it.
			try {
				// Flushes anything still buffered before closing the output stream.
				socket.getOutputStream().flush();
				socket.getOutputStream().close();
			}
			catch (java.io.IOException io) {
				// Failures are expected when the peer already closed, so they are only logged.
				logger.debug("Could not flush output stream, maybe it was already closed");
			}
			try {
				// Closing is attempted even if flushing the output failed.
				socket.close();
			}
			catch (java.io.IOException io) {
				// A failure to close is expected when the socket is already gone, so it is only
				// logged.
				logger.debug("Could not close socket, maybe it was already closed");
			}
		}
	}

	/**
	 * Authenticates the username and password of a KMIP credential
	 * 
	 * @param credential
	 * @return true when authentication succeeded
	 * @throws LoginException
	 */
	protected Boolean loginKMIP(KMIPCredential credential) throws LoginException {

		// Never returns false: a failed login always ends in a LoginException.
		Boolean authenticated = false;

		try {
			// Get login info
			TKLMDeviceMediaInformation creds = new TKLMDeviceMediaInformation(credential);
			// Username and password are handed to the login service's authenticateUser as read
			// from the credential.
			UsernamePassword userPass = creds.getUsernamePassword();
			// The login service's verdict decides whether the exception below is thrown.
			authenticated = new LoginService().authenticateUser(userPass.getUsername(), userPass.getPassword());
		}
		catch (KMIPException e) {
			// A malformed credential gets the same message as a wrong password, so callers cannot
			// tell the two apart.
			throw new LoginException("Authentication not successful:Either Username/Password is invalid.");  //$NON-NLS-1$
		}

		// Throw an exception unless authentication is successful
		if (!authenticated) {
			// Same message as the malformed-credential case.
			throw new LoginException("Authentication not successful:Either Username/Password is invalid."); //$NON-NLS-1$
		}

		// Always true at this point.
		return authenticated;
	}

	/**
	 * Determine whether the request is TTLV, XML or JSON
	 * using the header information from the request
	 *
	 * @param ds 
	 * 			Buffered InputStream containing the KMIP request
	 * 
	 * @return Decoder
	 * 			Returns the instantiation of a Decoder based on the request header and data type, TTLV, XML or JSON
	 * 
	 * @throws IOException
	 */
	private Decoder getDecoder(DataInputStream ds) throws IOException {
		// Reads only as far as needed: two bytes for raw TTLV, otherwise the HTTP headers and a
		// short peek into the body, resetting the stream so the decoder starts at the right place.
		logger.debug(CLASS_NAME+":getDecoder");

		// Look at the first two bytes
		// TTLV puts these known bytes in first
		// The http header does not
		ds.mark(2);
		// The two leading bytes 0x42 and 0x00 are what the code treats as the start of a TTLV
		// message.
		byte[] inTTLVIdentifierBytes = new byte[2];

		// mark(2) with reset after the read leaves the stream unchanged for the decoder.
		ds.read(inTTLVIdentifierBytes, 0, 2);
		// Rewinds so the TTLV decoder reads from the first byte.
		ds.reset();

		// KMIP request over non-https protocol
		if (inTTLVIdentifierBytes[0] == 0x42 && inTTLVIdentifierBytes[1] == 0x00) {

			logger.debug("KMIP Request is TTLV over non-https protocol...");

			// Lets run choose the TTLV encoder for the response.
			isTTLV = true;

			// Return a new TTLVDecoder
			logger.debug("returning TTLVDecoder...");
			// No HTTP header is involved, so isHttp stays false and the response is sent bare.
			return (new TTLVDecoder());
		} else {

			// Need to parse the actual HTTP header
			// Check for POST in the first four characters
			// This is a very simple check;
			String httpsIdentifier = "POST";
			// Bytes of "POST" in the platform default charset, compared against the request's
			// first four bytes.
			byte[] httpsIdentifierBytes = httpsIdentifier.getBytes();

			byte[] inHttpsIdentifierBytes = new byte[httpsIdentifierBytes.length];
			// Mark length equals the bytes read, so reset returns to the start of the request
			// line.
			ds.mark(httpsIdentifier.length());
			ds.read(inHttpsIdentifierBytes, 0, httpsIdentifierBytes.length);
			// Header parsing below starts again from the request line.
			ds.reset();

			// Request is over Https
			if (new String(inHttpsIdentifierBytes).equals(httpsIdentifier)) {

				logger.debug("KMIP Request is over https protocol...");

				// Set before the headers are checked, so the response gets an HTTP header even if
				// the body type then turns out unsupported.
				isHttp = true;

				// Read the http headers using data input stream
				int contentLength = -1;

				// Absent Content-Type defaults to TTLV.
				String contentType = "application/octet-stream";
				// Placeholder value; the loop condition overwrites it before use.
				String line = "'";
				String httpProtocolStr = "HTTP";

				// Reads header lines until the blank line that ends the HTTP headers, leaving the
				// stream at the body's first byte.
				while (!(line = ds.readLine()).equals("")) {
					logger.debug(line);

					// Extract the request http version
					if (line.contains(httpProtocolStr)) {
						// Example: "POST /kmip HTTP/1.1" keeps the text after "HTTP" plus one
						// character (the slash), giving "1.1".
						requestHttpVersion = line.substring(line.indexOf(httpProtocolStr)
								+ httpProtocolStr.length() + 1)
								.trim();
					} else if (line.contains("Content-Length")) {
						// Example: "Content-Length: 512" splits on ':' into " 512", trimmed to
						// 512.
						String[] parts = line.split(":");
						String contentLengthStr = parts[1].trim();
						try {
							contentLength = Integer.valueOf(contentLengthStr);
						} catch (NumberFormatException nfe) {
							// A non-numeric value is treated as unknown.
							contentLength = -1;
						}
					} else if (line.contains("Content-Type")) {
						String[] parts = line.split(":");
						// Example: "Content-Type: text/xml; charset=utf-8" gives "text/xml;
						// charset=utf-8"; the contains checks below still match it.
						contentType = parts[1].trim();
					}
				}

				// If Content-Type is application/octet-stream, then the request is in TTLV encoding.
				if (contentType.contains("application/octet-stream")) {

					// Now read two bytes
					inTTLVIdentifierBytes = new byte[2];

					// Peeks the body's first two bytes without consuming them.
					ds.mark(2);
					ds.read(inTTLVIdentifierBytes, 0, 2);
					ds.reset();

					// TTLV body over https
					if (inTTLVIdentifierBytes[0] == 0x42 && inTTLVIdentifierBytes[1] == 0x00) {

						logger.debug("KMIP request is TTLV over https...");

						// The octet-stream body must also start with the TTLV bytes; otherwise no
						// decoder is returned.
						isTTLV = true;

						// Return a new TTLVDecoder
						logger.debug("returning TTLVDecoder...");
						// Stream is positioned at the TTLV body, after the headers.
						return (new TTLVDecoder());
					}
				} 
				
				// An effort to determine XML from the next byte
				//If Content-Type is text/xml, then the request is in XML encoding
				else if (contentType.contains("text/xml")) {
					// Marks the body start so the space skip and declaration check can be undone.
					ds.mark(256);
					// Only spaces are skipped before the first character; tabs and line breaks are
					// not.
					byte inByte = 32;
					// skip over whitespace
					while ((inByte = ds.readByte()) == 32);

					// Check for <?xml
					String xmlIdentifier = "?xml";
					// Example: body "<?xml version=..." has '<' as the first non-space byte, then
					// "?xml", so the declaration is recorded; "<RequestMessage>" reads "Requ" and
					// is still XML but without one.
					byte[] xmlIdentifierBytes = xmlIdentifier.getBytes();

					byte[] inXmlIdentifierBytes = new byte[xmlIdentifierBytes.length];
					// Reads the four bytes after the first non-space character.
					ds.read(inXmlIdentifierBytes, 0, xmlIdentifierBytes.length);
					// Reset returns to the body start so the XML decoder sees the whole document.
					ds.reset();

					if (new String(inXmlIdentifierBytes).equals(xmlIdentifier)) {
						// Only ever set to true here, never back to false.
						requestXMLHasDecl = true;
					}

					if (requestXMLHasDecl) {
						logger.debug("Request XML has XML Declaration/Prolog");
					} else {
						logger.debug("Request XML has no XML Declaration/Prolog");
					}

					// Set to the current XML start character
					if (inByte == '<') {

						// The first non-space byte must be '<'; otherwise the method falls through
						// and returns null.
						logger.debug("KMIP request is XML over https...");

						// Lets run choose the XML encoder and createHttpHeader a text/xml
						// Content-Type.
						isXML = true;

						// Return a new XML Decoder
						XMLDecoder decoder = new XMLDecoder();
						// Gives the decoder the declared body size; -1 when none was parsed.
						decoder.setContentLength(contentLength);
						logger.debug("Returning XMLDecoder...");
						return (decoder);
					}

				} else if (contentType.contains("application/json")) {

					// Marks the body start so the peek below can be undone.
					ds.mark(256);
					// The skipped byte's value is not checked, so any body with a JSON
					// Content-Type gets the JSON decoder.
					byte inByte = 32;

					// Skip over whitespace
					while ((inByte = ds.readByte()) == 32);
					// Rewinds so the JSON decoder reads the body from its first byte.
					ds.reset();

					logger.debug("KMIP request is JSON over https...");

					// Lets run choose the JSON encoder and createHttpHeader an application/json
					// Content-Type.
					isJSON = true;

					// Return a new JSON Decoder
					logger.debug("Returning JSONDecoder...");
					// Gets the declared body length like the XML decoder.
					JSONDecoder decoder = new JSONDecoder();
					decoder.setContentLength(contentLength);
					return (decoder);
				}
			}
		}
		// Null for anything but raw TTLV or a POST with a supported type and matching body; run
		// then closes the connection without a response.
		logger.debug("Returning NULL Decoder...");
		return (null);
	}

	/**
	 * Create the HTTP header needed to respond to client request
	 *
	 * @param contentLength
	 * 			size of the response body
	 *
	 * @return String
	 * 			http header to respond to client request
	 */
	private String createHttpHeader(int contentLength) {

		// Example: XML response over HTTP/1.1 with a 300-byte body gives "HTTP/1.1 200 OK",
		// "Content-Type: text/xml", "Content-Length: 300" and the two no-cache lines, each ending
		// in CRLF, then a blank line.
		StringBuffer sb = new StringBuffer();

		// Respond with the HTTP version of the request
		String httpRespInitLine = "HTTP/" + requestHttpVersion + " 200 OK";
		// Octet-stream is kept for TTLV; the flags below switch it for XML or JSON.
		String contentType = "Content-Type: application/octet-stream";

		if (isXML)
			contentType = "Content-Type: text/xml";
		else if (isJSON)
			contentType = "Content-Type: application/json";

		// Length of the encoded body only, as computed by run.
		String contentLengthStr = "Content-Length: " + contentLength;
		String pragma = "Pragma: no-cache";
		// Both cache headers ask intermediaries not to store key-management responses.
		String cacheControl = "Cache-Control: no-cache";
		// HTTP requires CRLF line endings; the extra CRLF after the last header separates headers
		// from body.
		String CRLF = "\r\n";

		// Build the string
		sb.append(httpRespInitLine).append(CRLF);
		sb.append(contentType).append(CRLF);
		sb.append(contentLengthStr).append(CRLF);
		sb.append(pragma).append(CRLF);
		sb.append(cacheControl).append(CRLF);
		// Blank line that ends the header block.
		sb.append(CRLF);

		// Status is always 200 OK; KMIP errors are carried inside the body.
		return sb.toString();
	}

	 /**
	  * Returns the all-digit suffix after the last underscore, or 0 when there is none.
	  */
	 private int getKey(String clientName) {
			int key = 0;			
			// Example: "srv_12" gives 12; "srv_a1", "srv_" and "srv" give 0.
			int index = clientName.lastIndexOf("_");			
			if(index != -1) {
				// A digit suffix beyond int range makes parseInt throw NumberFormatException.
				if(clientName.substring(index + 1, clientName.length()).matches("[0-9]+")) {
					String counter = clientName.substring(index + 1, clientName.length());
					key = Integer.parseInt(counter);
				}
			}		
			// Zero for names without a numeric suffix.
			return key;
		}
		
		/**
		 * Produces the next free numbered client name for a host; the name passed in is never
		 * returned unchanged.
		 */
		private String validateClientName(String clientName) throws KLMException{		
			ClientService clientSvc = ServiceFactory.getClientService();
			// Scans every client on each call to find the highest suffix in use.
			ArrayList<KLMClient> allClients  = (ArrayList<KLMClient>) clientSvc.getAllClients();
			int max = 0;
			for(KLMClient client : allClients) {
				String name = client.getName();
				// Only names that start with the base name plus an underscore count, so "srv2_5"
				// does not affect "srv".
				if(name != null && name.startsWith(clientName + "_")){
					// Example: existing "srv_1", "srv_3" and "srv_x" give keys 1, 3 and 0, so max
					// is 3.
					int key = getKey(name);
					if(key > max) max = key;
				}
			}		
			// With no matches max is 0, giving the suffix 1.
			max = max + 1;	
			// Example: base "srv" with max 3 gives "srv_4".
			clientName = clientName + "_" + max;		
			// Returns the suffixed name even when no client of that base name exists yet.
			return clientName;
		}
		/**
		 * Handles the client certificate based on the device group named in the credential
		 * 
		 * @param clientID Client ID info
		 * @return 1 when an untrusted client certificate exists as a trusted device group certificate in the database, otherwise 0
		 */
	private int performDeviceGroupSpecificProcessing(KMIPClientIdentification clientID, KMIPCredential kmipCredential, boolean trustedClientCert,KMIPMessage msg) throws Exception {
		// Returns 1 only when an untrusted certificate is found as a trusted certificate of the
		// requested device group; errors are reported by throwing KMIPException or another
		// exception.
		int rc = 0 ;
		// Logs whether the trust store already trusts this certificate.
		logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing; trustedClientCert ="+trustedClientCert);

		// Device-group attribute that decides whether new certificates of a many-to-many or P2P
		// group are registered as pending.
		final String DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING = "AddNewCertsToPending";
		
		// First entry of the chain is the client's own certificate.
		X509Certificate clientCert = (X509Certificate) clientID.getCertificates()[0];
		
		// Let's check for the case if kmipCredential is null. That is the case of sklmadmin registering the device group.
 		if (kmipCredential == null ) {
 			// A null credential carries no device group, so only trust-store handling applies.
 			logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing; KMIPCredential = null");
 			
 			// Untrusted certificate without a device group: it is added as pending for later
 			// acceptance.
 			if ( ! trustedClientCert ) {
	 			// Let's push this certificate to the server.
				KLMClientCertificate klmClientCert = new KLMClientCertificate();
				
				// The pending record holds the certificate itself, without a device type.
				klmClientCert.setCertificateMaterial(clientCert);
				
				// Run as the system identity so the insert does not depend on the calling thread's
				// permissions.
				PrivilegedCertPushAction certPushAction = new PrivilegedCertPushAction(klmClientCert);
				// The privileged action returns the new pending certificate's UUID.
				String certUUID = (String) ContextManagerFactory.getInstance().runAsSystem(certPushAction);
				// Unlike the other pending paths, this one does not record the UUID on clientID.
				logger.debug( "SSLRequestProcessor.performDeviceGroupSpecificProcessing;Client Certificate pushed to the server as pending cert  with uuid = "+certUUID);
 			}
 			else {
				// It means client cert is trusted but it may not exist in the DB. For example sklmadmin client cert is directly added to the trust store.  
 			    // If it does not exist in the DB, we need to create storage admin client 
 				checkForKMIPDeviceCredentials(clientCert, clientID);
 			}
 			// Always 0 here, so an untrusted client without a credential still gets an error
 			// response in run.
 			return rc ;
 		} 
 		
		 // Wraps the credential to read its device metadata.
		 TKLMDeviceMediaInformation dmi = null; 
		   try {
			   // Builds the device information from the credential's contents.
			   dmi = new TKLMDeviceMediaInformation(kmipCredential);

			   // Metadata may be null, leaving the device group null.
			   DeviceMetadata deviceMeta = dmi.getDeviceMetadata();

			   String deviceGroup  = null;

			   if ( deviceMeta != null ) {
					 // The device group name the client asked to join, if any.
					 deviceGroup = deviceMeta.getDeviceGroup();

			   }
		        // Logs the requested device group, null when none was named.
		        logger.debug( "SSLRequestProcessor.performDeviceGroupSpecificProcessing;deviceGroup = "+deviceGroup);

		        KLMDeviceType deviceType = null;
		        // Without a device group name nothing is looked up and the method returns rc
		        // unchanged.
		        if (deviceGroup != null) {
		            DataStoreLocal dataStore = APIUtil.getDataStore();
		            // Null when no device group has that name, which leads to the CTGKM3020E error
		            // further down.
		            deviceType = dataStore.lookupDeviceType(deviceGroup);
		        }

		        // Set only by the database queries below.
		        boolean trustedClientCertExistsInDB = false;
	 			// Set when this call adds the certificate as pending.
	 			boolean isAddedToPendingCertList = false;
	 			
		        // A looked-up device type decides which family-specific path is taken.
		        if ( deviceType != null )  {
		        	// MANY_DEVICES_TO_MANY_KEYS and P2P_TO_MANY_KEYS device groups
                    if(deviceType.getBaseDeviceFamily()== BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()  ||  deviceType.getBaseDeviceFamily()== BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal () ) {
                    	// Logs the device group and its family ordinal.
                    	logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing; deviceGroup - "+deviceGroup+" belongs to ManyDvcToManyKey family \t deviceType.getBaseDeviceFamily() = "+ deviceType.getBaseDeviceFamily());
                    	
                 	    try {
               
                           // Certificates outside their validity period are rejected before any
                           // database work.
                           clientCert.checkValidity();
                       } catch (CertificateExpiredException e) {
                    	   debug.trace("transport",CLASS_NAME,"performDeviceGroupSpecificProcessing",e);
                           // Rewrapped as CertificateException; from the trusted path in run this
                           // reaches the untrusted handling, where the repeated failure is
                           // swallowed and reason 4 is returned.
                           throw  new  java.security.cert.CertificateException(e);
                           
                       } catch (CertificateNotYetValidException ev) {
                    	   debug.trace("transport",CLASS_NAME,"performDeviceGroupSpecificProcessing",ev);
                           // A not-yet-valid certificate is rewrapped the same way as an expired
                           // one.
                           throw new java.security.cert.CertificateException(ev);
                       }
                 	    
                 	   String certUUID = null; 	    
                 	   // The store does not trust the certificate, so the database decides.
                 	   if (  ! trustedClientCert  ) {
              			// Let's check if a trusted device type cert exists in the DB
              			logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing -Device Type Client Cert Not Trusted in SKLM trust store ... Checking if trusted device type cert exists in DB...");
                          // Searches trusted certificates by serial number and device-type id, run
                          // as the system identity.
                          PrivilegedCertQueryAction certAction = new PrivilegedCertQueryAction(clientCert.getSerialNumber(),deviceType.getInstanceId());
              				@SuppressWarnings("unchecked")
              			    ArrayList<KLMCertificate> certs = (ArrayList<KLMCertificate>) ContextManagerFactory.getInstance().runAsSystem(certAction);
              				// Null and empty results both mean not found.
              				trustedClientCertExistsInDB = (certs == null || certs.size() == 0) ? false : true;
              				if (trustedClientCertExistsInDB) {
              					// The first match supplies the UUID.
              					certUUID = certs.get(0).getUUID();
              					
              					// Found in the database although not in the trust store; rc 1
              					// makes run dispatch the request normally.
              					logger.debug("SSLRequestProcessor.run -Device Type Client Cert Not Trusted in SKLM trust store ... but trusted device type cert exists in DB...");
             					// Let's return with the Qualifier.
              					rc = 1;
              				}
                 	   }
                 	   
                 	   // A trusted certificate still needs a database record to be tied to the
                 	   // device group.
                 	   if ( trustedClientCert ) 
                 	   {
                 		  // We have entry in the trust store but we need to check whether we have the cert in DB or not.
                 		  logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing -Client Cert exists in trust store...Checking if device type client cert exists in DB...");
                          // Same serial-number and device-type query as for untrusted
                          // certificates.
                          PrivilegedCertQueryAction certAction = new PrivilegedCertQueryAction(clientCert.getSerialNumber(),deviceType.getInstanceId());
                 			@SuppressWarnings("unchecked")
                 		    ArrayList<KLMCertificate> certs = (ArrayList<KLMCertificate>) ContextManagerFactory.getInstance().runAsSystem(certAction);
                 			// Null and empty results both mean no record exists.
                 			trustedClientCertExistsInDB = (certs == null || certs.size() == 0) ? false : true;
                 			if (trustedClientCertExistsInDB) {
                 				// It exists in the DB.
                 				certUUID = certs.get(0).getUUID();
                 				// The existing record's UUID will be used for the client relation
                 				// below.
                 				logger.debug( "SSLRequestProcessor.performDeviceGroupSpecificProcessing -Device type Client Cert with UUID - " + certUUID +" exists in DB..");
                 			}
                 	   }
                 	   
                 	   // Attributes of the device group, checked for AddNewCertsToPending.
                 	   Properties deviceGrpAttributes = APIUtil.getDataStore().getDeviceTypeAttributes(deviceType.getInstanceId());
                 	   // Within this family branch the family test is always false, so this path
                 	   // is taken only when AddNewCertsToPending is present with a value other
                 	   // than "true"; when it is absent or "true" the else branch registers the
                 	   // certificate.
                 	   if(deviceType.getBaseDeviceFamily()!= BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()  &&  deviceType.getBaseDeviceFamily()!= BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal ()  || deviceGrpAttributes.containsKey(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING) && !(deviceGrpAttributes.containsKey(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING) &&  "true".equals(deviceGrpAttributes.getProperty(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING))) ){
                 		  // If Client Cert exists in Trust store but not in database, we will fail the operation and not add it to pending
                 		  if ( trustedClientCert == true && trustedClientCertExistsInDB == false &&   deviceType.getBaseDeviceFamily ()== BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal ()) {
                 			  logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;In new return Code");
                 			  // The dispatcher's answer picks which error is thrown.
                 			  boolean result = dispatcher.isDeviceExistWithGivenWWNN(clientID,msg);
                 			  logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;result = "+result);
                 			  if (result) {
                 				 // A device with that WWNN already exists.
                 				 throw new  KMIPException(-2147483639, tpr.getString("CTGKM3497E"));  
                 			  } else {
                 			     // No such device exists, so the missing-database-record error is
                 			     // used.
                 			     throw new  KMIPException(-2147483647, tpr.getString("CTGKM1533E"));
                 			  }
                 		   }
                 		  
                         // If client cert exists in Trust Store and not in Database, we will throw exception.
                         if ( trustedClientCert == true && trustedClientCertExistsInDB == false  ) {
             				  // The many-to-many family always fails here; an untrusted
             				  // certificate not in the database falls through and returns 0, so
             				  // run answers with the original certificate error.
             				  logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;In Old flow Code");
             				  // Same error code and message as the P2P case when no matching
             				  // device exists.
             				  throw new  KMIPException(-2147483647, tpr.getString("CTGKM1533E"));
                         }
                         
                         }
                         
                         else { 
                       	   // Registration path: the certificate is recorded, a client for the host
                       	   // is found or created, and the two are related.
                       	   logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Attr - "+DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING + " " + " for device group - "+ deviceGroup + " is true...");
                   		   // An existing database record is reused; otherwise the certificate is
                   		   // added as pending for this device type.
                   		   if ( ! trustedClientCertExistsInDB ) {
                   			KLMClientCertificate klmClientCert = new KLMClientCertificate();
                    	
                            klmClientCert.setCertificateMaterial(clientCert);
                       
                         	// Ties the pending certificate to the requested device group.
                         	klmClientCert.setDeviceType(deviceType.getInstanceId());
                   			
                   			// Run as the system identity, like the other certificate writes.
                   			PrivilegedCertPushAction certPushAction = new PrivilegedCertPushAction(klmClientCert);
                   			// The new pending certificate's UUID is used for the client relation.
                   			certUUID = (String) ContextManagerFactory.getInstance().runAsSystem(certPushAction);
                        	logger.debug( "SSLRequestProcessor.performDeviceGroupSpecificProcessing;GPFS Device Group Client Certificate pushed to the server as pending cert  with uuid="+ certUUID);
                   			// Marks that this request added the certificate as pending.
                   			isAddedToPendingCertList = true;
                   		   }
             				

                   			ClientService clientSvc  = ServiceFactory.getClientService();
                   			// Client names come from the reverse-resolved peer host name with a
                   			// numeric suffix.
                   			String clientHostName = socket.getInetAddress().getHostName();
               				// The suffixed name is used only if a new client has to be created.
               				String clientName = validateClientName(clientHostName);
              				
                   			// Probe object with only the host set, so the search matches by host.
                   			KLMClient client = new KLMClient();
                   			client.setHost(clientHostName);
                   			// Let's check if the client exists or not
                   			ArrayList<KLMClient> clients = (ArrayList<KLMClient>) clientSvc.searchClient(client);
                   			// No client for this host yet, so one is created in the requested
                   			// device group.
                   			if ( clients.size() == 0 ) {
                   				logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Adding Client  with host - "+clientHostName +", deviceType - "+deviceType.getInstanceId());
                   				client = new KLMClient();
                   				client.setName(clientName);
                   			    client.setHost(clientHostName);
                   			    client.setType(KLMClient.TYPE_CLIENT);
                   			    client.setDeviceTypeUUID(deviceType.getInstanceId());
                   			    // The returned client supplies the UUID used for the relation.
                   			    client = clientSvc.addClient(client);
                   			}
                   			else {
                   				// The existing client is reused even if it belongs to another
                   				// device group.
                   				client = clients.get(0);
                   			}
                   			// Let's check if the KeyCert relation exists or not.
                   			KLMClientKeyCertRelation  thisClientKeyCertRelation = new KLMClientKeyCertRelation();
                   			// The relation is looked up by client UUID and certificate UUID to
                   			// avoid adding a duplicate.
                   			thisClientKeyCertRelation.setClientUUID(client.getUuid());
                   			thisClientKeyCertRelation.setKeyCertUUID(certUUID);
                   			
                   			// An empty result means the certificate is not yet linked to this
                   			// client.
                   			ArrayList<KLMClientKeyCertRelation> clientKeyCerts = (ArrayList<KLMClientKeyCertRelation> ) clientSvc.searchClientKeyCertRelation(thisClientKeyCertRelation);
						
                      		// Only a missing relation is added; an existing one is left as is.
                      		if ( clientKeyCerts.size() == 0 ) {
                      			logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Adding Client Cert Relation...");
                      			KLMClientKeyCertRelation  clientKeyCertRelation = new KLMClientKeyCertRelation();
                      			clientKeyCertRelation.setClientUUID(client.getUuid());
                      			clientKeyCertRelation.setKeyCertUUID(certUUID);
                      			// The relation stores the same signature hash the trust checks use
                      			// for lookups.
                      			byte [] certHash = new Crypto().calculateHashValue(clientCert.getSignature(), "SHA256");
                      			clientKeyCertRelation.setKeyCertHash(certHash);
                      			// Adds the link between client and certificate.
                      			clientSvc.addClientKeyCertRelation(clientKeyCertRelation);

                      			logger.debug( "SSLRequestProcessor.performDeviceGroupSpecificProcessing;Added  ClientKeyCertRelation  with Client UUID - "+client.getUuid()+", Certificate UUID  - "+certUUID);
                      			
                      		}
                   		  // If it is trusted and it is added to pending return error otherwise return cert UUID for processing.
                      		if ( trustedClientCert == true  && isAddedToPendingCertList == true) {
                      			// A trusted store certificate that had to be added as pending is
                      			// reported as an error rather than served.
                      			throw new  KMIPException(-2147483646, tpr.getString("CTGKM1534E"));
                      		}
                      		// Set the certUUID so that the cert is known for the client
                       		clientID.setCertUUID(certUUID);
                       	}
                 		  
                 		  
                  
                 	}
                  else {
                	  // Other device families: push an untrusted client cert as pending
                	  if ( ! trustedClientCert ) {
                		  // Other families: an untrusted certificate is added as pending without a
                		  // device type.
                		  KLMClientCertificate klmClientCert = new KLMClientCertificate();
                		  klmClientCert.setCertificateMaterial(clientCert);
                		  PrivilegedCertPushAction certPushAction = new PrivilegedCertPushAction(klmClientCert);
                		  // The pending certificate's UUID comes back from the privileged action.
                		  String certUUID = (String) ContextManagerFactory.getInstance().runAsSystem(certPushAction);
                		  logger.debug( "SSLRequestProcessor.performDeviceGroupSpecificProcessing;Client Certificate pushed to the server as pending cert  with uuid = "+certUUID);
                		  // The pending UUID is set on clientID, but rc stays 0, so run still
                		  // answers with an error.
                		  clientID.setCertUUID(certUUID);
                	  }
                  }
		        }
		        else if ( deviceGroup != null ) {
		        //DeviceGroup does not exist in database and deviceGroupName is not null. Let's throw the error.
		        throw new  KMIPException(-2147483643, new KLMException ("CTGKM3020E",new Object[]{deviceGroup}).getMessage());
		     
		        } 
		
			 	
			// 0 unless the untrusted certificate was found trusted in the database for this device
			// group.
			return rc;
	   } catch (KMIPException ke) {
		   // Known exception types are logged and rethrown unchanged; others, such as
		   // CertificateException, propagate without logging here.
		   logger.debug(ke);
		   throw ke;
		   
	   } catch (TklmDataStoreException te) {
		   // Data store failures are logged and rethrown to the caller.
		   logger.debug(te);
		   throw te;
	   } catch (KLMException klme) {
		   // KLM exceptions are logged and rethrown to the caller.
		   logger.debug(klme);
		   throw klme;
	   }
	}

	
	/**
	 * Registers a trusted client certificate with a device group and client
	 * when no client key certificate relation exists for it
	 * 
	 * @param clientCert
	 * 			  Cert from the storage device attempting to connect
	 * @param clientID
	 * 			  Client ID info
	 */
private void checkForKMIPDeviceCredentials(X509Certificate clientCert, KMIPClientIdentification clientID) throws KLMException {

	// Registers a trusted certificate with no stored client relation: it is added to the SSLClient
	// group, then given its own client and device group named after its common name.
	String METHOD_NAME = "checkForKMIPDeviceCredentials"; //$NON-NLS-1$

	// Local service instance; the field of the same name is used by createClientandDeviceGroup.
	ClientService clientSvc = ServiceFactory.getClientService();
	KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();

	// Signature hash is the lookup key for existing client relations.
	byte[] certHash = new Crypto().calculateHashValue(clientCert.getSignature(), "SHA256");
	clientKeyCertRelation.setKeyCertHash(certHash);
	// Probe with only the hash set, so any client linked to this certificate matches.
	ArrayList<KLMClientKeyCertRelation> clientKeyCerts = (ArrayList<KLMClientKeyCertRelation>) clientSvc.searchClientKeyCertRelation(clientKeyCertRelation);

	// Any existing relation means the certificate is already registered, and nothing is done.
	if (clientKeyCerts == null || clientKeyCerts.isEmpty()) {
		String commonName;
		try {
			// Example: subject "CN=storage01,O=x" gives the common name "storage01".
			commonName = new X500Name(clientCert.getSubjectX500Principal().getName()).getCommonName();
		} catch (IOException e2) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e2);
			// An unparsable subject name fails registration with CTGKM3425E.
			throw new KLMException("CTGKM3425E");
		}

		String name = commonName;
		// The uppercased name, e.g. "STORAGE01", becomes the certificate alias, device group name
		// and client name.
		name = name.toUpperCase();
		// Null means the certificate could not be added as trusted.
		String uuid = addTrustedCert(clientCert, name);

		if (uuid == null) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Unable to add certificate to database");

			// Registration stops if the certificate could not be stored.
			throw new KLMException("CTGKM3425E");
		}
		// Non-zero means the device group already exists or creation failed and was rolled back.
		if (createClientandDeviceGroup(uuid, name, commonName, clientCert) != 0) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Unable to create device group and client automatically");
			// The certificate has already been added as trusted at this point; only the group and
			// client steps failed.
			throw new KLMException("CTGKM3425E");

		}
		// Set cert uuid so cert is trusted for further verification
		clientID.setCertUUID(uuid);
	}
}

		/**
		 * Adds the certificate as a trusted certificate of the SSLClient device group
		 * 
		 * @param remoteCert
		 *            certificate to be added
		 * @param name
		 *            name of cert
		 * @return uuid of added cert, or null if it could not be added
		 */
		private String addTrustedCert(X509Certificate remoteCert, String name) {

			// Trace label for this method's failures.
			String METHOD_NAME = "addTrustedCert"; //$NON-NLS-1$

			DeviceMetadata deviceCreds = new DeviceMetadata();
			// The session names the SSLClient device group, so the certificate is added to that
			// group.
			deviceCreds.setDeviceGroup(DefaultDeviceType.SSLClient.getDeviceTypeName());
			KMIPUserSession session = new KMIPUserSession();
			// The certificate service reads the device group from this session's credentials.
			session.setCreds(deviceCreds);

			KLMCertificate clientCert = new KLMCertificate();
			clientCert.setCertificateMaterial(remoteCert);
			// The alias is the uppercased common name passed in.
			clientCert.setAlias(name);

			String uuid = null;
			// Failures are only traced; the null UUID tells the caller the add failed.
			try {

				// Returns the UUID of the stored trusted certificate.
				uuid = certService.addTrustedCert(session, clientCert);

			} catch (KLMException e) {

				// The exception is traced, not rethrown.
				debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			}
			// Null when adding the certificate failed.
			return uuid;
		}

		/**
		 * Create device group and client for certificate
		 * 
		 * @param uuid
		 *            certificate uuid
		 * @param name
		 *            name of certificate
		 * @param commonName
		 * @param remoteCert
		 *            certificate to create
		 * @return 0 if successful, -1 if failed
		 */
		private int createClientandDeviceGroup(String uuid, String name, String commonName, X509Certificate remoteCert) {

			// Trace label for this method's failures.
			String METHOD_NAME = "createClientandDeviceGroup"; //$NON-NLS-1$

			KLMDeviceType createdDevice = null;
			KLMClient createdClient = null;
			DeviceMetadata deviceCreds = new DeviceMetadata();
			// The session's credentials describe a GENERIC family, CLIENT-type device group.
			deviceCreds.setDeviceGroupFamily(BaseDeviceFamily.GENERIC.getFamilyName());
			deviceCreds.setDeviceGroupType(DeviceGroupTypes.CLIENT.name());

			// The same session is used for lookup, creation and rollback.
			KMIPUserSession session = new KMIPUserSession();
			session.setCreds(deviceCreds);

			// A device group of this name must not exist yet; an existing one aborts with -1
			// rather than reusing it.
			try {
				// Looks up a device group with the certificate's name.
				KLMDeviceType deviceType = deviceService.lookupDeviceType(session, name);
				// An existing group with this name aborts registration.
				if (deviceType != null) {
					// a device group with this name already exists
					return -1;
				}
			} catch (KLMException e) {
				// not an error if name can't be found
				if (!e.getMessage().contains("CTGKM1100E")){
					// Any lookup error other than the not-found code CTGKM1100E aborts
					// registration.
					debug.trace("server", CLASS_NAME, METHOD_NAME, e);
					return -1;
				}
			}

			// The device group, the client and the relation are created in that order; a failure
			// undoes what was created.
			try {		
				KLMDeviceType deviceType = new KLMDeviceType();
				// New groups are GENERIC family, CLIENT type, named after the certificate.
				deviceType.setBaseDeviceFamily(BaseDeviceFamily.GENERIC.ordinal());
				deviceType.setName(name);
				deviceType.setRoleName(name);
				deviceType.setDeviceGroupTypeName(DeviceGroupTypes.CLIENT.name());
				// The created device type supplies the name for the client.
				createdDevice = deviceService.createDeviceType(session, deviceType);

				KLMClient client = new KLMClient();
				client.setName(createdDevice.getName());
				// The client gets the group's name and the KMIP client type.
				client.setType(KLMClient.TYPE_KMIP);
				client.setDeviceTypeUUID(deviceType.getInstanceId());
				// Recorded so a later failure can delete the client.
				createdClient = clientSvc.addClient(client);

				// add cert, client and devicegroup to db

				KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
				// Links the certificate's UUID and signature hash to the client.
				clientKeyCertRelation.setClientUUID(client.getUuid());
				clientKeyCertRelation.setKeyCertUUID(uuid);

				byte[] certHash = new Crypto().calculateHashValue(remoteCert.getSignature(), "SHA256");
				clientKeyCertRelation.setKeyCertHash(certHash);
				// Last step; success returns 0.
				clientSvc.addClientKeyCertRelation(clientKeyCertRelation);

				return 0;
			} catch (KLMException e) {
				// Traced before the rollback below.
				debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				// revert changes
				try {
					// Rollback deletes only what this call created, in the order device group then
					// client.
					if (createdDevice != null)
						deviceService.deleteDeviceType(session, createdDevice.getInstanceId(), true);
					if (createdClient != null)
						clientSvc.deleteClient(createdClient.getUuid());
				} catch (KLMException e1) {
					// A failed rollback is only traced; the method still returns -1.
					debug.trace("server", CLASS_NAME, METHOD_NAME, "Failed in rollback" + e1); //$NON-NLS-1$
				}
			}
			// Reached only after a creation failure.
			return -1;
		}

		

	/**
	 * Return the peer principal name from 
	 * the SSLSession of the request
	 *  
	 * @param session
	 * 			 SSLSession of the request
	 * 
	 */
	protected String getCertDN(SSLSession session) {

		// Empty string, not null, when no session, no principal or an unverified peer.
		String answer = "";

		if (session != null) {

			Principal p = null;
			try {
				// Throws SSLPeerUnverifiedException when the client sent no certificate; that is
				// treated as no DN.
				p = session.getPeerPrincipal();

				//Note: returned only when there is a cert
				if (p!=null) {

					// Get DN of subject.
					// If the type of authentication is verify based on SubjectDN
					// this is what will be checked. If the type of authentication
					// is verify based on Alias, then this name will still be returned
					// to the client, although authentication to the KMS will not
					// be affected.
					answer = p.getName();
				}
			} catch (SSLPeerUnverifiedException e) { }
		}
		// Empty when no certificate identity was available.
		return answer;
	}

	/**
	 * Privileged query for trusted certificates with a given serial number and device-type id;
	 * callers cast the result to a list of KLMCertificate.
	 */
	class PrivilegedCertQueryAction implements PrivilegedExceptionAction {
		
		private BigInteger certSerialNum = null;
		/**
		 * -1 until set by the constructor.
		 */
		private int  deviceType = -1;
		public PrivilegedCertQueryAction(BigInteger certSerialNumber, int aDeviceType) {
			certSerialNum = certSerialNumber;
			deviceType = aDeviceType;
		}
		
		/**
		 * Builds a probe certificate with serial number, device type and trusted state set, and
		 * searches for matches.
		 */
		public Object run() throws Exception {
			try {

				KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
				KLMCertificate clientCert = new KLMCertificate();
				clientCert.setSerialNumber(certSerialNum);
				clientCert.setDeviceType(deviceType);
				// Only certificates marked trusted match the search.
				clientCert.setTrusted(KLMCertificate.TRUSTED);
				Object result = keyCertManagement.searchCertificates(clientCert);

				return result;
			} catch (Exception e) {
				// Failures are printed and rethrown, so runAsSystem's caller receives them.
				e.printStackTrace();
				throw e;
			}
		}
	}
	
    /**
     * Privileged action that adds a client certificate as pending and returns what the service
     * returns, which callers cast to the new UUID string.
     */
    public static class PrivilegedCertPushAction implements PrivilegedExceptionAction{
    	 /**
    	  * Set by the constructor; null makes run fail.
    	  */
    	 KLMClientCertificate clientCert = null;
    	
    	 public PrivilegedCertPushAction(KLMClientCertificate cert) {
    		 clientCert  = cert;
    	 }
         /**
          * A null certificate is rejected with CTGKM0522E before any service call.
          */
         public Object run() throws Exception {
             try {
        	 
        	 if ( clientCert != null ) {
        		 KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
        		 // Adds the certificate as pending and returns the service's result.
        		 Object result = keyCertManagement.addPendingClientCert(clientCert);
        	    return result;
        	 }
        	 else {
        		 throw new KLMException( "CTGKM0522E");
        	 }
           } catch (Exception e) {
        	   // Failures are printed and rethrown to runAsSystem's caller.
        	   e.printStackTrace();
        	   throw e;
           }
         }
    }
       
    /**
     * Privileged action that deletes a trusted certificate by UUID and returns that UUID.
     */
    public static class PrivilegedCertDeleteAction implements PrivilegedExceptionAction{
    	  /**
    	   * Holds a certificate UUID despite the field's name.
    	   */
    	  String clientCert = null;
    	
    	 public PrivilegedCertDeleteAction(String certUUID) {
    		 clientCert  = certUUID;
    	 }
         /**
          * A null UUID is rejected with CTGKM0522E; otherwise the trusted certificate is deleted
          * and its UUID returned.
          */
         public Object run() throws Exception {
             try {
        	 
        	 if ( clientCert != null ) {
        		 KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
        	    // Deletes the trusted certificate with this UUID.
        	    keyCertManagement.deleteTrustedCertificate(clientCert);
        	    return clientCert;
        	 }
        	 else {
        		 throw new KLMException( "CTGKM0522E");
        	 }
           } catch (Exception e) {
        	   // Failures are printed and rethrown to runAsSystem's caller.
        	   e.printStackTrace();
        	   throw e;
           }
         }
    }
    
       
}
