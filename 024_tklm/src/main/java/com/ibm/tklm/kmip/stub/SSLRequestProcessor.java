/*
 * Serves one TLS connection as a Runnable, answering KMIP requests in a loop until the client goes
 * away, a request can't be handled, or closing is requested. Each pass peeks at the stream to
 * choose a decoder (raw TTLV, or an HTTP POST carrying TTLV, XML or JSON), parses the message,
 * optionally checks a username/password credential, and checks the client certificate, possibly
 * through device-group rules that can push pending certificates or auto-register a client. It then
 * dispatches the request, encodes the reply in the request's format within any maximum response
 * size, and writes it. Per-request format flags set by getDecoder steer the encoder choice and
 * createHttpHeader, and thread-local transaction values are set per request and cleared once per
 * connection.
 */
package com.ibm.tklm.kmip.stub;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.x509.X500Name;
import com.ibm.tklm.common.audit.TransactionId;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.BaseTKLMUtil;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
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
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPRequestPayload;
import com.ibm.tklm.kmip.util.Dialects;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.LoginService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TKLMTrustManager;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.CertificateOperationServiceImpl;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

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
import java.util.Collection;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * This class is responsible for picking up encrypted SSL messages, decrypting the
 * message, and passing the cleartext of the Message object off to the {@link KMIPDispatcherInterface} for processing.
 *
 * Once the op is processed the result is send back to the client on the {@link SSLSocket}.
 */
public class SSLRequestProcessor implements Runnable {
	/**
	 * Passed as the class tag on every trace call in this file.
	 */
	private static String CLASS_NAME = SSLRequestProcessor.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static Logger logger = Logger.getLogger(SSLRequestProcessor.class.getName());
	/**
	 * Message bundle used only to build the texts of the KMIPExceptions raised during device-group
	 * processing.
	 */
	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Static, so one value is shared by every processor in the JVM; when true, each processor
	 * closes its socket after writing one response instead of waiting for another request.
	 */
	protected static boolean closeConnection = false;

	/**
	 * Receives every parsed request, and is also asked to create device groups and to look up
	 * devices during certificate handling.
	 */
	protected KMIPDispatcherInterface dispatcher;
	/**
	 * Used only by addTrustedCert to store an auto-registered client certificate as trusted.
	 */
	protected CertificateOperationServiceImpl certService = new CertificateOperationServiceImpl();
	/**
	 * Used by createClientandDeviceGroup to look up, create and, on rollback, delete device
	 * groups.
	 */
	protected DeviceService deviceService = ServiceFactory.getDeviceService();
	protected ClientService clientSvc = ServiceFactory.getClientService();

	/**
	 * Set to null after an orderly close inside the request loop, which tells the cleanup block
	 * after the loop that nothing is left to close.
	 */
	protected SSLSocket socket = null;
	protected Class<?> encoderClass = null;
	/**
	 * Instantiated once before the request loop; each request then replaces that decoder with the
	 * one getDecoder picks.
	 */
	protected Class<?> decoderClass = null;
	private Config config;
	/**
	 * Per-request format flags, cleared at the top of every loop pass; getDecoder sets at most one
	 * of isTTLV, isXML and isJSON, and the encoder choice after dispatch depends on which one is
	 * set.
	 */
	private boolean isTTLV = false;
	private boolean isXML = false;
    private boolean isJSON = false;
	/**
	 * Set by getDecoder when the request starts with "POST"; the response is then wrapped in an
	 * HTTP header built by createHttpHeader.
	 */
	private boolean isHttp = false;
	/**
	 * Version text taken from the request line (for example "1.1" from "POST /kmip HTTP/1.1") and
	 * echoed in the response status line; it is not reset per request, so it keeps the last parsed
	 * value.
	 */
	private String requestHttpVersion = "1.0";
    /**
     * Only ever set to true, when an XML body starts with an "?xml" declaration; the XML encoder
     * omits the declaration unless this is true, and the value persists for later requests on the
     * connection.
     */
    private boolean requestXMLHasDecl = false;

	/**
	 * Peer principal name from getCertDN, or empty when the peer is unverified; used only in log
	 * and trace text.
	 */
	private String certDN = "";

	/**
	 * Initial value only; run reads the property again for every request that carries a
	 * credential.
	 */
	private boolean isKMIPAuthNeeded = PropertyChecker.getKMIPUserAuth();
	/**
	 * Read once when the processor is built; when true, a failed direct trust check on the client
	 * certificate falls back to validating the whole presented chain.
	 */
	private boolean isChainOfTrustEnabled = PropertyChecker.isChainOfTrustEnabled();
	/**
	 * One trust manager shared by all processors through a static field.
	 */
	private static TKLMTrustManager trustMgr = new TKLMTrustManager();
/**
 * This is the constructor for the request processor.
 *
 * @param aSocket The {@link SSLSocket} that is already open.
 * @param aEncoderClass The {@link Class} used for encoding.
 * @param aDecoderClass The {@link Class} used for decoding.
 * @param aDispatcher The {@link KMIPDispatcherInterface} to be used to process the request.
 * @throws Exception if any of the arguments is null
 */
	public SSLRequestProcessor(SSLSocket aSocket, Class<?> aEncoderClass, Class<?> aDecoderClass, KMIPDispatcherInterface aDispatcher) throws Exception {

		// Each required argument is checked in turn and the first null one raises an Exception
		// naming that argument. TCP_NODELAY is switched on so small KMIP replies are sent at once
		// rather than held back to be coalesced.
		if (aSocket == null) {
			throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Socket"));
		} else {
			aSocket.setTcpNoDelay(true);
		}
		if (aEncoderClass == null) {
			throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Encoder"));
		}
		if (aDecoderClass == null) {
			throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Decoder"));
		}
		if (aDispatcher == null) {
			throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Dispatcher"));
		}
		this.socket = aSocket;
		this.encoderClass = aEncoderClass;
		this.decoderClass = aDecoderClass;
		this.dispatcher = aDispatcher;
		// The configuration is kept for the host-name-lookup setting read at the start of run.
		this.config = TKLMUtil.getConfig();
	}

	/**
	 * Takes effect for every running processor the next time one of them finishes writing a
	 * response.
	 */
	public static void setCloseConnection(boolean aCloseConnection) {
		logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.13"), aCloseConnection));
		closeConnection = aCloseConnection;
	}

	public static boolean getCloseConnection() {
		return closeConnection;
	}

	public void run() {
		final String METHOD_NAME = "run()";
		Certificate[] clientCerts = null;
		// Stays true unless a response batch item reports result status 1 or an exception escapes
		// the request loop; it only decides whether the single end-of-connection audit event is a
		// success or a failure.
		boolean opSuccess = true;
		try {
			SSLSession session = this.socket.getSession();
			// With client authentication required, the handshake has already demanded a peer
			// certificate, so getPeerCertificates is called without a local catch and any failure
			// ends the connection through the outer handlers.
			if (this.socket.getNeedClientAuth()) {
				logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.4"), session.getCipherSuite()));

				Principal localPrincipal = session.getLocalPrincipal();
				String localPrincipalString = null;
				if (localPrincipal != null) {
					localPrincipalString = localPrincipal.toString();
				}

				String message;
				// When secret tags are not to be shown, the local principal and the peer DN are
				// logged as asterisks.
				if (PropertyChecker.shouldDisplaySecretTags()) {
					logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.5"), localPrincipalString));
				} else {
					logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.5"), "******"));
				}
				this.certDN = getCertDN(session);
				if (PropertyChecker.shouldDisplaySecretTags()) {
					message = MessageFormat.format(Messages.getString("SSLRequestProcessor.6"), this.certDN);
				} else {
					message = MessageFormat.format(Messages.getString("SSLRequestProcessor.6"), "******");
				}
				logger.trace("kmipmessage",CLASS_NAME, "run", message);
				logger.debug(message);

				clientCerts = session.getPeerCertificates();
				Utilities.debugCertificates(clientCerts);

			} else {

				logger.debug(Messages.getString("SSLRequestProcessor.7"));

				// Without required client authentication the peer may present no certificate; the
				// failure is caught, clientCerts stays null, and the request is still served so
				// operations that need no certificate can proceed.
				String message;
				try {
					this.certDN = getCertDN(session);
					if (PropertyChecker.shouldDisplaySecretTags()) {
						message = MessageFormat.format(Messages.getString("SSLRequestProcessor.6"), this.certDN);
					} else {
						message = MessageFormat.format(Messages.getString("SSLRequestProcessor.6"), "******");
					}
					logger.trace("kmipmessage",CLASS_NAME, "run", message);
					clientCerts = session.getPeerCertificates();
					if(clientCerts != null) {
					logger.debug("SSLRequestProcessor.run - ClientCerts # -" + clientCerts.length);
					}
					Utilities.debugCertificates(clientCerts);
				} catch (Exception e) {
					logger.debug("Can not get peer cert. It is an error if it is not Query or DiscoverVersions.Noting this and continuing.. ");
				}
			}
			logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.4"), session.getCipherSuite()));


			Encoder enc;

			// Built once per connection and handed to the dispatcher and to device-group
			// processing; it carries host, address, port, the certificates captured here, and
			// later the certificate UUID for auditing.
			KMIPClientIdentification clientID = new KMIPClientIdentification();
			InetAddress addr = this.socket.getInetAddress();
			int remotePort = this.socket.getPort();
			// Reverse name resolution of the peer address is done only when the setting is exactly
			// the string "true"; otherwise only the numeric address is recorded.
			String needHostNameLookup = (String)config.get("kmip.request.processing.hostNameLookup");
			if (needHostNameLookup != null && "true".equals(needHostNameLookup)) {
				String remoteHostName = addr.getHostName();
				clientID.setHost(remoteHostName);
				debug.trace("kmipmessage",CLASS_NAME,METHOD_NAME, "Remote host name: " + remoteHostName);
			}
			clientID.setAddress(addr.getHostAddress());
			clientID.setCertificates(clientCerts);
			clientID.setClientPort(remotePort);




			Decoder dec = (Decoder) this.decoderClass.newInstance();
			// Read once per connection, so changing the property does not affect an already open
			// connection's masking.
			boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
			// Each pass reads one request and writes at most one response; it is left by break on
			// end of stream, an unrecognised format, socket errors, an unwritable response, or an
			// orderly close.
			while ((true)) {

				KMIPMessage res = null;
				KMIPMessage req = null;
                KMIPCredential credential = null;
				// reset isXML and isTTLV and isJSON, isHttp for each request
				this.isXML = false;
				this.isTTLV = false;
                this.isJSON = false;
				this.isHttp = false;
				String resp = null;
				try {

					// A new buffered DataInputStream wraps the socket input on every pass, and all
					// peeking below relies on its mark and reset.
					InputStream is = this.socket.getInputStream();

					DataInputStream ds = new DataInputStream(new BufferedInputStream(is));

					// Marks the start so the up-to-8192-byte peek for the hex trace can be undone
					// and the decoder still sees the message from its first byte.
					ds.mark(8192);

					//------------Debug and trace purposes-------------------------------
					byte[] requestContentBytes = new byte[8192]; //Max length of message read from input stream is set to 8k...
					int requestContentLength = -1;
					try {
					 // One read returns whatever is available, at most 8192 bytes and possibly
					 // less than the whole message; the bytes are used only for the trace. A
					 // result of -1, or an IOException, ends the connection without a response.
					 requestContentLength = ds.read(requestContentBytes);
					}catch(IOException ex) {
						requestContentLength = -1;
					}
					if(requestContentLength < 0) {
						logger.debug("Invalid request message. Empty request message/reached end of input stream... Message not processed...");
						break;
					}
					// Copies exactly the bytes read so the hex dump does not include the unused
					// tail of the 8192-byte buffer.
					byte[] actualRequestContentBytes = new byte[requestContentLength];
					System.arraycopy(requestContentBytes, 0, actualRequestContentBytes, 0, requestContentLength);
					if(shouldDisplaySecretTags) {
						debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, "Raw Request Message From Stream: \n" + (new HexDumpEncoder()).encodeBuffer(actualRequestContentBytes));
					} else {
						debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, "Raw Request Message From Stream: \n ***************************************************");
					}
					requestContentBytes = null;
					actualRequestContentBytes = null;
					// Rewinds to the mark so getDecoder starts again at the first byte.
					ds.reset();
					//------------------------------------------------------------------------------------

					dec = getDecoder(ds);
					// No recognised format means no response is written; break goes straight to
					// the socket cleanup after the loop.
					if(dec == null) {
						logger.debug("Invalid request message. Unable to determine decoder(TTLV/XML/JSON) from the request message content. Message not processed...");
						break;
					}

					KMIPDataTypeObject inObj = null;
					// On a decoding failure the request stays null, an audit failure is written
					// with a fresh transaction ID, and an error response with reason 4 is built.
					try {
						inObj = dec.decode(ds);
					} catch (Exception e) {
						setThreadVariables(null, addr, remotePort);						
						BaseTKLMUtil.writeAuditRuntimeFailEvent(this, null, e);;
						res = KMIPMessage.errorResponse(new KMIPMessage(e, req), 4, e.getLocalizedMessage());
						// The XML encoder copies its dialects from this decoder, so setting them
						// here decides the naming and number style of the XML error reply.
						if(this.isXML) {
							((XMLDecoder)dec).set(Dialects.NameFormat.OMIT);
							((XMLDecoder)dec).set(Dialects.EnumerationFormat.CAMELCASE);
							((XMLDecoder)dec).set(Dialects.TagFormat.CAMELCASE);
							((XMLDecoder)dec).set(Dialects.StructureFormat.OMIT);
							((XMLDecoder)dec).set(Dialects.IntegerFormat.NUMBER);
						}
					}

					// inObj is null only when decoding failed, in which case res already holds the
					// error response and parsing, authentication and dispatch are all skipped.
					if(inObj != null) {
						// build a KMIP Message now.
						req = KMIPConfig.getInstance().getParser().parseMessage(inObj);

						// Every parsed request gets a new random transaction ID and a "Start
						// Operation" audit event naming its operations.
						setThreadVariables(req, addr, remotePort);

						if (shouldDisplaySecretTags) {
							debug.trace("kmipmessage",CLASS_NAME,METHOD_NAME, "Request From: " + addr + ":" + remotePort);
						} else {
							debug.trace("kmipmessage",CLASS_NAME,METHOD_NAME, "Request From: ****** :" + remotePort);
						}
						debug.trace("kmipmessage",CLASS_NAME,METHOD_NAME, MessageFormat.format(Messages.getString("SSLRequestProcessor.12"), req.toString()));

						// Authenticate the credential here....
						logger.debug("SSLRequestProcessor.run -Getting credential from KMIP message header..");
						KMIPHeader header = req.getHeader();
						credential =  header.getAuthenticationCredential();
						// With user authentication on, a request whose credential is missing or
						// not type 1 is refused; the LoginException is neither an SSL nor a
						// certificate error, so the general handler turns it into an error
						// response with reason 4.
						if (PropertyChecker.getKMIPUserAuth() && (credential == null || credential.getType() != 1)) {
							throw new LoginException("Login failed Invalid Username or Password Specified");
						}
						// The type-1 credential is removed from the header whether or not it was
						// checked, but the local credential variable still refers to it and is
						// passed to device-group processing further down.
						if (credential != null) {
								// username/password credentials (type 1) are authenticated when KMIP user authentication is enabled and then removed from the header
								isKMIPAuthNeeded = PropertyChecker.getKMIPUserAuth();
								logger.debug("isKMIPAuthNeeded in run -" + isKMIPAuthNeeded);
								
								if (isKMIPAuthNeeded == true){
									if(credential.getType() == 1 ) {
										loginKMIP(credential);
										header.setAuthenticationCredential(null);
										}
								}else{
									// just ignore the username and password present in the Header and continue....
									if(credential.getType() == 1 ) {
										header.setAuthenticationCredential(null);
									}
								}
						}

						//Verify client cert is trusted
						try {
							// Peer certificates are fetched again from the session; an unverified
							// peer yields null and skips the trust check entirely.
							clientCerts = this.socket.getSession().getPeerCertificates();
						} catch (SSLPeerUnverifiedException pue) {
							clientCerts = null;
						}
						boolean isChainTrusted = false;
						if(clientCerts != null && clientCerts.length > 0) {
							logger.debug("SSLRequestProcessor.run -Client Certs obtained");
							// The certificate checked is the first entry of the array captured
							// when the connection opened, while the presence test above uses the
							// array just fetched.
							X509Certificate clientCert = (X509Certificate)clientID.getCertificates()[0];
							try  {
								logger.debug("SSLRequestProcessor.run - Checking if client certificate(SSLCLIENT type) is trusted or exists in SKLM trust store.");
								KLMCertificate klmCert = new KLMCertificate();
								// A SHA256 hash of the certificate's signature bytes is the lookup
								// value handed to the trust manager; klmCert is read afterwards,
								// and a non-null UUID is recorded on clientID for the audit
								// record.
								byte[] certHash = new Crypto().calculateHashValue(clientCert.getSignature(), "SHA256");
								trustMgr.checkClientTrusted(certHash, clientCert, klmCert);
								if(klmCert.getUUID() != null) {
									clientID.setCertUUID(klmCert.getUUID());
								}
								logger.debug("SSLRequestProcessor.run - Client certificate(SSLCLIENT type)  is valid");
							} catch (CertificateException e) {
								if(this.isChainOfTrustEnabled) {
									logger.debug("SSLRequestProcessor.run - Invoking Chain Of Trust ");

									isChainTrusted = trustMgr.checkClientCertChainOfTrust(clientCerts);

									if(!isChainTrusted) {
										throw e;
									}
									logger.debug("SSLRequestProcessor.run - isChainTrusted : false");

								} else {
									throw e;
								}

							}
						} else {
							logger.debug("SSLRequestProcessor.run -Could not obtain Client Certificate");
						}


						// Device-group handling runs only when certificates exist both from the
						// connection start and from the current session.
						if (clientID.getCertificates() != null && clientCerts != null) {
							logger.debug("SSLRequestProcessor.run - Client certificate(SSLCLIENT type)  is  trusted... or exists in SKLM trust store...");
							int rc = 0;
							res = null;
							try {

								// For credentials of type 5505025, -2147483647 or 0 the dispatcher
								// may create a device group, except on a read-only system; its
								// return value 1 skips the device-group processing below.
								if (credential != null && (credential.getType() == 5505025 ||
									credential.getType() == -2147483647 ||
										credential.getType() == 0)) {
									if (!PropertyChecker.isSystemReadOnly()) {
										rc = this.dispatcher.processDeviceGroupCreation(clientID, credential, req);
									}
								}

							} catch (KMIPException kmipException) {
								// A KMIPException here becomes the response, which also skips
								// device-group processing and dispatch because res is no longer
								// null.
								res = KMIPMessage.errorResponse(req, kmipException.getResultReason(), kmipException.getResultMessage());
							}

							/*
							 * Perform device group specific processing after the client cert. has been verified to be trusted. A device group attribute may determine
							 * whether an unknown client is acceptable and its certificate added for approval.
							 */
							if ((rc != 1) && (res == null)) {
								// Called with trustedClientCert true; a KMIPException it throws
								// reaches the general handler, which answers with that exception's
								// reason and message, while a CertificateException it throws sends
								// the handler into a second pass with trustedClientCert false.
								performDeviceGroupSpecificProcessing(clientID, credential, true, req);
							}
						}


						// Dispatch happens only when no earlier step produced an error response.
						if(res == null) {
							res = this.dispatcher.process(req, clientID);
						}
					}
				} catch (EOFException eof) {
					// this is ok, we have finished reading and the client has exited.
					logger.debug(Messages.getString("SSLRequestProcessor.14"), eof);
					break;
				} catch (SocketException se) {
					//the client has closed the connection
					logger.debug("SocketException when trying to read request - Connection closed by client", se);
					break;

				} catch (Exception e) {

					KMIPException ke =null;
					int rc = 0;
					try {

						BaseTKLMUtil.writeAuditRuntimeFailEvent(this, null, e);
						// Untrusted-certificate handling runs only for handshake failures wrapped
						// in an SSLException or for certificate errors, and only when certificates
						// are known; any exception other than KMIPException from that handling is
						// swallowed and leaves rc at 0.
						if(((e instanceof SSLException && e.getCause() instanceof SSLHandshakeException) || (e instanceof CertificateException))
								&& (clientID.getCertificates() != null && clientCerts != null)) {
							logger.debug("SSLRequestProcessor.run - client certificate(SSLCLIENT deviceType)  is not trusted or does not exist in SKLM trust store...");
							try {
								rc = performDeviceGroupSpecificProcessing(clientID, credential, false, req);
							} catch(KMIPException kme) {
								ke =kme;
							}
						}
					}catch(Exception e1) {
						//do nothing...
					}

					// rc 1 means the failed certificate matched a trusted device-group certificate
					// in the database, so the request is dispatched after all.
					if(rc == 1) {
						res = this.dispatcher.process(req, clientID);
					}else if (ke != null) {
						logger.trace("kmipmessage",CLASS_NAME, "run", this.certDN, e);
						logger.error(Messages.getString("SSLRequestProcessor.8"), e);
						// The device-group KMIPException's reason and message go back to the
						// client in place of the original error.
						res = KMIPMessage.errorResponse(req, ke.getResultReason(), ke.getResultMessage());
					} else {
						logger.trace("kmipmessage",CLASS_NAME, "run", this.certDN, e);
						logger.error(Messages.getString("SSLRequestProcessor.8"), e);
						logger.debug("Server does not trust the client certificate. This may also occur if the database is unavailable or password is incorrect.");
						// Any other failure is answered with its own reason and message when it is
						// a KMIPException, or with reason 4 and the exception text otherwise.
						if (e instanceof KMIPException) {
							KMIPException kme = (KMIPException) e;
							res = KMIPMessage.errorResponse(req, kme.getResultReason(), kme.getResultMessage());
						} else {
							res = KMIPMessage.errorResponse(req, 4 , e.getLocalizedMessage());
						}
					}
				}

				resp = MessageFormat.format(Messages.getString("SSLRequestProcessor.9"), res.toString());

				if (shouldDisplaySecretTags) {
					logger.trace("kmipmessage",CLASS_NAME, "run", "Responding to " + this.certDN + "\n" + resp);
				}else {
					logger.trace("kmipmessage",CLASS_NAME, "run", "Responding to ****** \n" + resp);
				}
				logger.debug(resp);
				byte[] out;
				// The encoder follows the request's format; the XML and JSON encoders take the
				// dialects of the decoder that read the request, so replies mirror its naming and
				// number style.
				enc = null;

				if(this.isTTLV) {
					enc = new TTLVEncoder();
				}

				else if(this.isXML) {
					XMLEncoder xmlEnc = new XMLEncoder(((XMLDecoder)dec).getDialects());
					// The XML declaration is written only when the request body carried one.
					xmlEnc.setOmitXMLDeclaration(!(this.requestXMLHasDecl));
					enc= xmlEnc;
				}
                else if(this.isJSON) {
                    enc= new JSONEncoder(((JSONDecoder)dec).getDialects());
                }
                out = enc.encode(res.getKMIPStruct());

				//check the TTLV-encoded size against the maximum response size of the request
				if(req != null && req.getHeader() != null) {
					Integer maxResponseSize = req.getHeader().getMaxResponseSize();
					if(maxResponseSize != null) {
						Encoder ttlvEnc = new TTLVEncoder();
						byte[] ttlvOut = ttlvEnc.encode(res.getKMIPStruct());

						if((maxResponseSize.intValue() < ttlvOut.length)) { // check KMIP spec. for max response size checking
							logger.debug(MessageFormat.format("TTLV-encoded response message is longer than Maximum Response Size value set in request header, creating error response to return (max size: {0}, response size: {1}", maxResponseSize, out.length));
							res = KMIPMessage.errorResponse(req, 2, MessageFormat.format("Response size: {0}, Maximum Response Size indicated in request: {1}", ttlvOut.length, maxResponseSize));
							ttlvOut = ttlvEnc.encode(res.getKMIPStruct());
							if((maxResponseSize.intValue() < ttlvOut.length)) {
								logger.debug(MessageFormat.format("Response too big with Result Message ({0}), trying without", ttlvOut.length));
								res = KMIPMessage.errorResponse(req, 2, null); // create error response with null result message in case result message caused overflow
								ttlvOut = ttlvEnc.encode(res.getKMIPStruct());
								if((maxResponseSize.intValue() < ttlvOut.length)) {
									logger.error(MessageFormat.format("Response too big without Result Message ({0}), cannot return response", ttlvOut.length));
									// A null out means no reply can fit, so nothing is written and
									// the connection is closed after this pass.
									out = null; // error is too big...
								} else {
									out = enc.encode(res.getKMIPStruct()); // return error response without result message (could not fit into max size bytes)
								}
							} else {
								out = (enc.encode(res.getKMIPStruct())); // return error response with result message (fit into max size bytes)
							}
							if(out != null) {
								logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.9"), res.toString()));
							}
							ttlvEnc =null;
						}
					}
				}

				//We have to check the response for failure or success at the batch item level (result status 1 is a failed operation)
				loop:{
				if(res != null) {
					ArrayList<KMIPBatchItem> items = res.getBatchItems();
					if(items != null && items.size() > 0) {
						for(KMIPBatchItem item : items) {
							int status = item.getResultStatus();
							if (status == 1) {
								opSuccess = false;
								break loop;
							}
						}
					}
				}
				}


				byte[] httpHeader = null;
				byte[] httpOut = null;

				// The HTTP output is the header bytes followed by the encoded body, and the
				// header's Content-Length counts only the body.
				if(this.isHttp && (out != null)) {
					httpHeader = createHttpHeader(out.length).getBytes();
					httpOut = new byte[httpHeader.length + out.length];
					//copy http header to create http output buffer
					for(int i=0; i < httpHeader.length; i++) {
						httpOut[i] = httpHeader[i];
					}
					//copy out buffer to http output buffer after http http header was added
					int j = httpHeader.length;
					for(int i=0; i < out.length; i++) {
						httpOut[j++] = out[i];
					}
				}

				if (shouldDisplaySecretTags) {
					debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, "Response To: " + addr + ":" + remotePort);
				}else {
					debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, "Response To: ****** :" + remotePort);
				}
				if((out != null) && !this.isHttp) {
					if (shouldDisplaySecretTags) {
						debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, MessageFormat.format(Messages.getString("SSLRequestProcessor.10"), out.length, Utilities.byteArrayToHexString(out)));
					} else {
						debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, MessageFormat.format(Messages.getString("SSLRequestProcessor.10"), out.length, "********************************************************"));

					}
				} else if((out != null) && this.isHttp) {
					// In HTTP mode the trace shows the header text plus a hex dump of TTLV, or a
					// pretty-printed form of the XML or JSON from the encoder rather than the
					// bytes actually sent.
					int length = httpHeader.length + out.length;
					StringBuffer message = new StringBuffer(new String(httpHeader));
					if(this.isTTLV) {
						message.append(Utilities.byteArrayToHexString(out));
					} else if(this.isXML) {
						String prettyXMLStr = ((XMLEncoder)enc).getEncodedXMLDocAsString(true);
						debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, "KMIP XML Response:");
						debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, prettyXMLStr);
						message.append(prettyXMLStr);
					} else if(this.isJSON) {
                        String prettyJSONStr = ((JSONEncoder)enc).getEncodedJSONObjectAsString(true);
                        debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, "KMIP JSON Response:");
                        debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, prettyJSONStr);
                        message.append(prettyJSONStr);
                    }
					debug.trace("kmipmessage",CLASS_NAME, METHOD_NAME, MessageFormat.format(Messages.getString("SSLRequestProcessor.10"), length, message.toString()));
				}

				// Reset encoder
				enc = null;
				OutputStream output = null;
				output = this.socket.getOutputStream();
				// The buffered stream is flushed straight after writing so the reply leaves before
				// the next blocking read.
				BufferedOutputStream bos = new BufferedOutputStream(output);

				if(out != null) {
					if(httpOut != null) {
						bos.write(httpOut);
					} else {
						bos.write(out);
					}
					bos.flush();
				} else {
					logger.error("No response to write, closing connection");
				}

				// The connection stays open for another request only when closing has not been
				// requested and a reply was actually written.
				if ((!closeConnection) && (out != null)) {
					continue;
				}
				logger.debug(Messages.getString("SSLRequestProcessor.15"));
				// Orderly close: input, output and socket are closed, and the field is nulled so
				// the cleanup after the loop skips them.
				this.socket.getInputStream().close();
				output.close();
				if (!this.socket.isClosed()){
					this.socket.close();
				}
				this.socket = null;
				break;
			}
		} catch (EOFException eof) {
			// this is ok, we have finished reading and the client has exited.
			opSuccess = false;
			logger.debug(Messages.getString("SSLRequestProcessor.16"), eof);
		} catch (SocketException se) {
			opSuccess = false;
			//the client has closed the connection
			// this is ok
			logger.debug(Messages.getString("SSLRequestProcessor.17"), se);
		} catch (Throwable e) {
			//catch all others
			opSuccess = false;
			logger.error(Messages.getString("SSLRequestProcessor.11"), e);
		}
		// Reached after a break out of the loop or an escaped exception; close errors are logged
		// at debug level and ignored.
		if (this.socket != null) {
			try {
				this.socket.getOutputStream().flush();
				this.socket.getOutputStream().close();
			} catch (IOException io) {
				logger.debug("Could not flush output stream, maybe it was already closed");
			}
			try {
				this.socket.close();
			} catch (IOException io) {
				logger.debug("Could not close socket, maybe it was already closed");
			}
		}

		// One end-of-connection audit event is written, then the thread's transaction ID, name and
		// type are cleared.
		unsetThreadVariables(opSuccess);

	}

	/**
	 * Builds a comma-separated list of operation names for the audit record; each operation code
	 * is converted to hex, its first two characters dropped, and "OPERATION" prefixed to form the
	 * lookup key. A null request or an empty batch gives an empty string; an item without a
	 * payload adds no name, but the next name is still preceded by a comma.
	 */
	private String getOperationDetails(KMIPMessage req) {
		String action = "";
		if (req != null) {
			ArrayList<KMIPBatchItem> items = req.getBatchItems();
			StringBuilder bld = new StringBuilder();
			String delim = "";
			if(items != null && items.size() > 0) {
				for(KMIPBatchItem item : items) {
					KMIPRequestPayload payload = (KMIPRequestPayload) item.getPayload();
					if (payload != null) {
						int op = payload.getOperation();
						logger.debug("payload op:OPERATION" + Utilities.intToHex(op));
						String opValue = Utilities.getOperationvalue(
								"OPERATION" + Utilities.intToHex(op).substring(2));
						logger.debug("payload operation:" + opValue);
						bld.append(delim).append(opValue);
					}//if
					delim = ",";
				}//for
				action = bld.toString();
			}//if

		}//if
		return action;
	} //getOperationDetails


	/**
	 * A null request gives an empty operation name; each call replaces the thread's transaction ID
	 * with a new random UUID before writing the start audit event.
	 */
	private void setThreadVariables(KMIPMessage req, InetAddress clientAddr, int port) {
		String action = getOperationDetails(req);
		TransactionId.setOperationName(action);
		TransactionId.setOperationType("KMIP");
		String uuid = UUID.randomUUID().toString();
		TransactionId.set(uuid);
		TKLMUtil.auditRuntimeEventSuccess(this, "Start Operation", "KMIP", "Client:" + clientAddr + " port:" + port);
	}


	private void unsetThreadVariables(boolean outcome) {
		if (outcome) {
			TKLMUtil.auditRuntimeEventSuccess(this, "End Operation", "KMIP", null);
		} else {
			TKLMUtil.auditRuntimeEventFailure(this, "End Operation", "KMIP", null);
		}
		TransactionId.unsetId();
		TransactionId.unsetName();
		TransactionId.unsetType();
	}


	/**
	 * Authenticates the username and password contained in the given credential.
	 *
	 * @param credential the KMIP credential from the request header
	 * @return true if the user was authenticated
	 * @throws LoginException if the credential cannot be read or the authentication fails
	 */
	protected Boolean loginKMIP(KMIPCredential credential) throws LoginException {

		// Returns only true; a credential that cannot be read as a username/password and a
		// rejected login both raise the same LoginException.
		Boolean authenticated = false;
		try {
			TKLMDeviceMediaInformation creds = new TKLMDeviceMediaInformation(credential);
			UsernamePassword userPass = creds.getUsernamePassword();
			authenticated = new LoginService().authenticateUser(userPass.getUsername(), userPass.getPassword());
		} catch (KMIPException e) {
			throw new LoginException("Login failed Invalid Username or Password Specified");
		}

		if (!authenticated) {
			throw new LoginException("Login failed Invalid Username or Password Specified");

		}

		return authenticated;
	}

	/**
	 * Peeks with mark and reset so a recognised raw TTLV message is left at its first byte. The
	 * raw TTLV test runs before the "POST" test, and for HTTP the header lines are consumed before
	 * the body type is checked.
	 */
	private Decoder getDecoder(DataInputStream ds) throws IOException {

		logger.debug(CLASS_NAME + ":getDecoder");

		byte[] inTTLVIdentifierBytes = null;
		byte inByte;
		ds.mark(2);
		inTTLVIdentifierBytes = new byte[2];
		ds.read(inTTLVIdentifierBytes, 0, 2);
		ds.reset();

		// byte 1 is tag, 2 is type
		if (inTTLVIdentifierBytes[0] == 0x42 && inTTLVIdentifierBytes[1] == 0x00) {
			logger.debug("KMIP Request is TTLV over non-https protocol...");
			this.isTTLV = true;
			logger.debug("returning TTLVDecoder...");
			return new TTLVDecoder();
		}

		// A request starting with these four bytes is treated as HTTP, and its headers are read
		// line by line up to the blank line that ends them.
		String httpsIdentifier = "POST"; //means HTTPS
		byte[] httpsIdentifierBytes = httpsIdentifier.getBytes();
		byte[] inHttpsIdentifierBytes = new byte[httpsIdentifierBytes.length];
		ds.mark(httpsIdentifier.length());
		ds.read(inHttpsIdentifierBytes, 0, httpsIdentifierBytes.length);
		ds.reset();
		if((new String(inHttpsIdentifierBytes)).equals(httpsIdentifier)) {
			logger.debug("KMIP Request is over https protocol...");
			this.isHttp = true;
			int contentLength = -1;
			String contentType = "application/octet-stream";
			String line = "'";
			String httpProtocolStr = "HTTP";
			while(!(line = ds.readLine()).equals("")) {
				logger.debug(line);
				if(line.contains(httpProtocolStr)) {
					// Example: "POST /kmip HTTP/1.1" gives the index of "HTTP", plus four letters
					// and the slash, so the substring is "1.1".
					this.requestHttpVersion = line.substring((line.indexOf(httpProtocolStr)+httpProtocolStr.length()+1)).trim();//Sample: "POST /kmip HTTP/1.0" Need to get 1.0
				} else if (line.contains("Content-Length")) {
					// Example: "Content-Length: 1024" splits on ":" into "Content-Length" and "
					// 1024", giving 1024; a value that is not a number leaves -1.
					String []parts = line.split(":");//Sample Content-Length: 1024
					String contentLengthStr = parts[1].trim();
					try {
						contentLength = Integer.valueOf(contentLengthStr);
					} catch(NumberFormatException nfe) {
						contentLength = -1;
					}
				} else if(line.contains("Content-Type")) {
					// Takes the text after the first colon, so "text/xml; charset=UTF-8" is kept
					// whole and the contains checks below still match.
					String []parts =  line.split(":");//Sample: "Content-Type: application/octet-stream,
					contentType = parts[1].trim();
				}
			}
			//Get request type as application/oct, xml or json....
			if(contentType.contains("application/octet-stream")) {
				//TTLV over https....
				inTTLVIdentifierBytes = new byte[2];
				ds.mark(2);
				ds.read(inTTLVIdentifierBytes, 0, 2);
				ds.reset();
				if (inTTLVIdentifierBytes[0] == 0x42 && inTTLVIdentifierBytes[1] == 0x00) {
					logger.debug("KMIP request is TTLV over https...");
					this.isTTLV = true;
					logger.debug("returning TTLVDecoder...");
					return new TTLVDecoder();
				}
			} else if (contentType.contains("text/xml")) {
				//Get the xml declaration

				ds.mark(256);//64 should be enough...
				//consume lead/trailing whitespaces(i.e skip whitespace)
				while((inByte = ds.readByte()) == ' ');
				String xmlIdentifier = "?xml";
				byte[] xmlIdentifierBytes = xmlIdentifier.getBytes();
				byte[] inXmlIdentifierBytes = new byte[xmlIdentifierBytes.length];
				ds.read(inXmlIdentifierBytes, 0, xmlIdentifierBytes.length);
				ds.reset();
				if((new String(inXmlIdentifierBytes)).equals(xmlIdentifier)) {
					this.requestXMLHasDecl = true;
				}
				if(this.requestXMLHasDecl) {
					logger.debug("Request XML has XML Declaration/Prolog");
				}
				else {
					logger.debug("Request XML has no XML Declaration/Prolog");
				}

				if(inByte == '<') {
					logger.debug("KMIP request is XML over https...");
					this.isXML = true;
					XMLDecoder decoder = new XMLDecoder();
					decoder.setContentLength(contentLength);
					logger.debug("Returning XMLDecoder...");
					return decoder;
				}
			} else if(contentType.contains("application/json")) {
                // The skipped byte is not checked and the stream is rewound, so any body declared
                // as JSON gets a JSON decoder.
                ds.mark(256);//64 should be enough...
                //consume lead/trailing whitespaces(i.e skip whitespace)
                while((inByte = ds.readByte()) == ' ');
                ds.reset();
                logger.debug("KMIP request is JSON over https...");
                this.isJSON = true;
                logger.debug("Returning JSONDecoder...");
                JSONDecoder decoder = new JSONDecoder();
                decoder.setContentLength(contentLength);
                return decoder;
            }
		}
		logger.debug("Returning NULL Decoder...");
		return null;
	}

	/**
	 * Example: version "1.1" and a 512-byte TTLV body give "HTTP/1.1 200 OK", "Content-Type:
	 * application/octet-stream", "Content-Length: 512", the two no-cache lines and a blank line,
	 * each ended by CRLF.
	 */
	private String createHttpHeader(int contentLength) {
		StringBuffer sb = new StringBuffer();
		// httpRespInitLine can be one of: HTTP/1.0 200 OK; HTTP/1.1 201 Created; HTTP/1.1 502 Bad Gateway; HTTP/1.1 505 HTTP Version Not Supported etc...
		String httpRespInitLine = "HTTP/"+this.requestHttpVersion+" 200 OK";
		String contentType = "Content-Type: application/octet-stream";
		if(this.isXML) {
			contentType = "Content-Type: text/xml";
		} else if(this.isJSON) {
            contentType = "Content-Type: application/json";
        }
		String contentLengthStr = "Content-Length: "+contentLength;
		String pragma = "Pragma: no-cache";
		String cacheControl = "Cache-Control: no-cache";
		String CRLF = "\r\n";
		sb.append(httpRespInitLine).append(CRLF);
		sb.append(contentType).append(CRLF);
		sb.append(contentLengthStr).append(CRLF);
		sb.append(pragma).append(CRLF);
		sb.append(cacheControl).append(CRLF);
		sb.append(CRLF);
		return sb.toString();
	}

	/**
	 * Returns the number after the last underscore when it is all digits, otherwise 0: "HOST_12"
	 * gives 12, while "HOST_A" and "HOST" give 0. A digit run too long for an int makes parseInt
	 * throw NumberFormatException.
	 */
	private int getKey(String clientName) {
		int key = 0;
		int index = clientName.lastIndexOf("_");
		if (index != -1 && clientName.substring(index + 1, clientName.length()).matches("[0-9]+")) {
			String counter = clientName.substring(index + 1, clientName.length());
			key = Integer.parseInt(counter);
		}
		return key;
	}

	/**
	 * Appends one more than the highest numeric suffix among clients whose names start with the
	 * given name plus "_": existing "HOST_1" and "HOST_3" give "HOST_4", and none give "HOST_1".
	 */
	private String validateClientName(String clientName) throws KLMException {
		ClientService clientSvc = ServiceFactory.getClientService();
		ArrayList<KLMClient> allClients = (ArrayList<KLMClient>) clientSvc.getAllClients();
		int max = 0;
		for (KLMClient client : allClients) {
			String name = client.getName();
			if (name != null && (name.startsWith(clientName + "_"))) {
				int key = getKey(name);
				if (key > max) {
					max = key;
				}
			}
		}
		max = max + 1;
		clientName = clientName + "_" + max;
		return clientName;
	}

	/**
	 * This method is called after client SSL certificate verification is completed. Its main purpose is to perform device group specific processing of the client cert and
	 * procure a client cert. UUID which is to be added as a component of the server audit event.
	 *
	 * @param clientID - KMIPClientIdentification object containing the client SSL certificate(s) from the connection.
	 * @param kmipCredential - KMIPCredential object from the KMIP header of the request
	 * @param trustedClientCert - True if the client certificate was verified as a trusted certificate in the SKLM truststore
	 * @param msg - the KMIP request message
	 * @return 1 if an untrusted client certificate exists as a trusted device group certificate in the database, otherwise 0
	 * @throws Exception
	 */
	private int performDeviceGroupSpecificProcessing(KMIPClientIdentification clientID,
			KMIPCredential kmipCredential, boolean trustedClientCert,
			KMIPMessage msg) throws Exception {
		int rc = 0;
		logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing; trustedClientCert =" + trustedClientCert);
		final String DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING = "AddNewCertsToPending";

		// Assumes clientID holds at least one certificate; both callers in run check that the
		// array is not null first.
		X509Certificate clientCert = (X509Certificate) clientID.getCertificates()[0];

		// Without a credential there is no device group: an untrusted certificate is pushed as
		// pending with no device type, and a trusted one on a writable system may be
		// auto-registered; both paths return 0.
		if (kmipCredential == null) {

			logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing; KMIPCredential = null");

			if (trustedClientCert == false) {

				KLMClientCertificate klmClientCert = new KLMClientCertificate();
				klmClientCert.setCertificateMaterial(clientCert);
				PrivilegedCertPushAction certPushAction = new PrivilegedCertPushAction(klmClientCert);
				String certUUID = (String) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(certPushAction);
				logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Client Certificate pushed to the server as pending cert "+
						" with uuid = " + certUUID);

			} else if (!PropertyChecker.isSystemReadOnly()) {

				// it is a trusted cert. Check if there is an entry in database.
				// if not, create a trusted cert, device type and client

				checkForKMIPDeviceCredentials(clientCert, clientID);

			}

			return rc;
		}

		TKLMDeviceMediaInformation dmi = null;


		try {
			// The credential is read as device metadata to get the device group name, which is
			// then looked up in the data store.
			dmi = new TKLMDeviceMediaInformation(kmipCredential);

			DeviceMetadata deviceMeta = dmi.getDeviceMetadata();
			String deviceGroup = null;
			if (deviceMeta != null) {
				deviceGroup = deviceMeta.getDeviceGroup();
			}

			logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;deviceGroup = " + deviceGroup);
			KLMDeviceType deviceType = null;
			if (deviceGroup != null) {
				DataStoreLocal dataStore = APIUtil.getDataStore();
				deviceType = dataStore.lookupDeviceType(deviceGroup);
			}

			boolean trustedClientCertExistsInDB = false;
			boolean isAddedToPendingCertList = false;

			// Only the two families listed below get the database lookup, validity check and
			// pending-list rules; other known groups just push an untrusted certificate as
			// pending.
			if (deviceType != null) {
				if (deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal() ||
						deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {


					logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing; deviceGroup - " + deviceGroup + " belongs to ManyDvcToManyKey family");
					try {
						// An expired or not-yet-valid certificate becomes a plain
						// CertificateException so run's handlers treat it like a trust failure.
						clientCert.checkValidity();
					} catch (CertificateExpiredException e) {
						debug.trace("transport", CLASS_NAME, "performDeviceGroupSpecificProcessing", e);
						throw new CertificateException(e);
					} catch (CertificateNotYetValidException ev) {
						debug.trace("transport", CLASS_NAME, "performDeviceGroupSpecificProcessing", ev);
						throw new CertificateException(ev);
					}

					String certUUID = null;

					if (trustedClientCert == false) {
						//Check if device type client(SSLClient deviceGroupType) certificate exists in DB...
						logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing -Device Type Client Cert Not Trusted in SKLM trust store ... Checking if trusted device type cert exists in DB...");
						// Looks up trusted certificates with this serial number for this device
						// group instance, with system privileges; only the untrusted case can set
						// rc to 1.
						PrivilegedCertQueryAction certAction = new PrivilegedCertQueryAction(clientCert.getSerialNumber(), deviceType.getInstanceId());
						ArrayList<KLMCertificate> certs = (ArrayList<KLMCertificate>) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(certAction);
						trustedClientCertExistsInDB = (certs == null || certs.size() == 0)?false:true;
						if(trustedClientCertExistsInDB) {
							certUUID = certs.get(0).getUUID();
							logger.debug("SSLRequestProcessor.run -Device Type Client Cert Not Trusted in SKLM trust store ... but trusted device type cert exists in DB...");
							rc = 1;
						}
					}

					if(trustedClientCert == true) {
						//Check if device type client(SSLClient deviceGroupType)  certificate exists in DB...
						logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing -Client Cert exists in trust store...Checking if device type client cert exists in DB...");
						PrivilegedCertQueryAction certAction = new PrivilegedCertQueryAction(clientCert.getSerialNumber(), deviceType.getInstanceId());
						ArrayList<KLMCertificate> certs = (ArrayList<KLMCertificate>) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(certAction);
						trustedClientCertExistsInDB = (certs == null || certs.size() == 0)?false:true;
						if(trustedClientCertExistsInDB) {
							certUUID = certs.get(0).getUUID();
							logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing -Device type Client Cert with UUID - " + certUUID + " exists in DB..");
						}
					}

					//deviceType lookup success. get the deviceType's device group attributes...
					Properties deviceGrpAttributes = APIUtil.getDataStore().getDeviceTypeAttributes(deviceType.getInstanceId());

					//New certificates go to the pending list unless the device group attribute is present and not "true"
					if ((deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal() ||
						deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) &&
						(!deviceGrpAttributes.containsKey(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING) ||
						((deviceGrpAttributes.containsKey(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING) &&
						"true".equals(deviceGrpAttributes.getProperty(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING)))))) {

						// if the client cert does not exist in DB, push cert into the database as pending
						logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Attr - " + DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING
								+ " " + " for device group - " + deviceGroup + " is true...");

						// A certificate not yet in the database is pushed as pending for this
						// device group; for an untrusted certificate the method still returns 0,
						// so run answers with an error.
						if (!trustedClientCertExistsInDB) {
							KLMClientCertificate klmClientCert = new KLMClientCertificate();
							klmClientCert.setCertificateMaterial(clientCert);
							klmClientCert.setDeviceType(deviceType.getInstanceId());
							PrivilegedCertPushAction certPushAction = new PrivilegedCertPushAction(klmClientCert);
							certUUID = (String) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(certPushAction);
							logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;GPFS Device Group Client Certificate pushed to the server as pending cert "+
									" with uuid=" + certUUID);

							isAddedToPendingCertList = true;
						}

						// A certificate trusted in the trust store but newly pushed as pending is
						// refused with a KMIPException.
						if (trustedClientCert == true && isAddedToPendingCertList == true) {
							throw new KMIPException(-2147483646,tpr.getString("CTGKM1534E"));
						}
						clientID.setCertUUID(certUUID);

					} else {
						// With the pending attribute set to anything but "true", a trusted
						// certificate not stored for the group is refused; for the P2P family the
						// dispatcher's device lookup selects which of two KMIPExceptions is
						// thrown. An untrusted certificate that is not stored just returns 0.
						if(trustedClientCert == true && trustedClientCertExistsInDB == false && deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()){
							logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;In new return Code");
							boolean result = dispatcher.isDeviceExistWithGivenWWNN(clientID, msg);
							logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;result = " + result);
							if(result)
							{
								throw new KMIPException(-2147483639,tpr.getString("CTGKM3497E"));
							}else
							{
								throw new KMIPException(-2147483647,tpr.getString("CTGKM1533E"));
							}
						}else
						if (trustedClientCert == true && trustedClientCertExistsInDB == false) {
							logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;In Old flow Code");
							throw new KMIPException(-2147483647,tpr.getString("CTGKM1533E"));
						}
					}
				} else {
					if (trustedClientCert == false) {
						KLMClientCertificate klmClientCert = new KLMClientCertificate();
						klmClientCert.setCertificateMaterial(clientCert);
						PrivilegedCertPushAction certPushAction = new PrivilegedCertPushAction(klmClientCert);
						String certUUID = (String) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(certPushAction);
						logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Client Certificate pushed to the server as pending cert "+
								" with uuid = " + certUUID);
						clientID.setCertUUID(certUUID);
					}
				}

			} else if(deviceGroup != null) {
				throw new KMIPException(-2147483643, new KLMException("CTGKM3020E", new Object[] {deviceGroup}).getMessage());
			}

		} catch (KMIPException ke) {
			logger.debug(ke);
			throw ke;
		} catch (TklmDataStoreException te) {
			logger.debug(te);
			throw te;
		} catch (KLMException klme) {
			logger.debug(klme);
			throw klme;
		}

		return rc;

	}


	/**
	 * Registers a trusted certificate whose signature hash has no client relation yet: its
	 * upper-cased common name becomes the alias and the device group name, and any failed step
	 * raises KLMException. If a relation already exists nothing is done and no UUID is set on
	 * clientID.
	 */
	private void checkForKMIPDeviceCredentials(X509Certificate clientCert, KMIPClientIdentification clientID) throws KLMException {

		final String METHOD_NAME = "checkForKMIPDeviceCredentials";
		ClientService clientSvc = ServiceFactory.getClientService();

		KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
		byte[] certHash = new Crypto().calculateHashValue(clientCert.getSignature(), "SHA256");
		clientKeyCertRelation.setKeyCertHash(certHash);
		ArrayList<KLMClientKeyCertRelation> clientKeyCerts = (ArrayList<KLMClientKeyCertRelation>) clientSvc.searchClientKeyCertRelation(clientKeyCertRelation);
		if (clientKeyCerts == null || clientKeyCerts.isEmpty()) {
			// client cert hash not found in database
			String commonName;
			try {
				X500Name clientName = new X500Name(clientCert.getSubjectX500Principal().getName());
				commonName = clientName.getCommonName();
			} catch (IOException e2) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e2);
				throw new KLMException("CTGKM3425E");
			}
			String name = commonName;
			name = name.toUpperCase();
			String uuid = addTrustedCert(clientCert, name);
			if (uuid == null) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Unable to add certificate to database");
				throw new KLMException("CTGKM3425E");
			}
			int success = createClientandDeviceGroup(uuid, name, commonName, clientCert);
			if (success != 0) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Unable to create device group and client automatically");
				throw new KLMException("CTGKM3425E");
			}
			clientID.setCertUUID(uuid);
		}
	}

	/**
	 * The session names the default SSLClient device group for the addTrustedCert call; a
	 * KLMException is traced and yields null, which the caller turns into an error.
	 */
	private String addTrustedCert(X509Certificate remoteCert, String name) {

		final String METHOD_NAME = "addTrustedCert";

		DeviceMetadata deviceCreds = new DeviceMetadata();
		deviceCreds.setDeviceGroup(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());

		KMIPUserSession session = new KMIPUserSession();
		session.setCreds(deviceCreds);

		KLMCertificate clientCert = new KLMCertificate();
		clientCert.setCertificateMaterial(remoteCert);
		clientCert.setAlias(name);

		String uuid = null;
		try {
			uuid = certService.addTrustedCert(session, clientCert);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
		}
		return uuid;
	}

	/**
	 * Reuses an existing GENERIC group of the same name through its first matching client; a group
	 * of another family, or a matching client that already has certificate relations, adds "_"
	 * plus the current milliseconds to the name and creates a new group and client. Returns 0
	 * after linking the certificate, or -1 after deleting what this call created.
	 */
	private int createClientandDeviceGroup(String uuid, String name, String commonName, X509Certificate remoteCert) {

		final String METHOD_NAME = "createClientandDeviceGroup";
		KLMDeviceType createdDevice = null;
		KLMClient createdClient = null;
		boolean clientCreated = false;

		boolean appendSuffix = false;
		DeviceMetadata deviceCreds = new DeviceMetadata();
		deviceCreds.setDeviceGroupFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName());
		deviceCreds.setDeviceGroupType(KLMDeviceType.DeviceGroupTypes.CLIENT.name());

		KMIPUserSession session = new KMIPUserSession();
		session.setCreds(deviceCreds);

		KLMDeviceType deviceType = null;
		try {
			deviceType = this.deviceService.lookupDeviceType(session, name);
		} catch (KLMException e) {
			// this is fine, this means that the lookup failed and we need to create the deviceType
			if (!e.getMessage().contains("CTGKM1100E")) // CTGKM1100E: The device group %s was not found.
			{
				debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			}
		}

		try {
			if (deviceType != null) {
				// Example: name "HOST" with a GENERIC group "HOST" whose client has no relations
				// links the certificate to that client; a non-GENERIC group "HOST" leads to a new
				// "HOST_" plus milliseconds group instead.
				if (deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()) {
					KLMClient client = new KLMClient();
					client.setName(deviceType.getName());
					Collection<KLMClient> clients = this.clientSvc.searchClient(client);
					if (clients != null && clients.size() > 0) {
						createdClient = clients.iterator().next();
					}
				} else {
					appendSuffix = true;
				}
			}

			if (createdClient != null) {
				KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
				clientKeyCertRelation.setClientUUID(createdClient.getUuid());
				Collection<KLMClientKeyCertRelation> clientCertRelation = this.clientSvc.searchClientKeyCertRelation(clientKeyCertRelation);
				if (clientCertRelation != null && clientCertRelation.size() > 0) {
					// this means that this is most likely another SSLClient generic device that has produced a cert with cn=name
					// this is also an indication that the first check for this client failed and something went wrong.
					// obviously name cannot be the same, believe it to be the same cn but a different cert
					// so must append timestamp onto name
					appendSuffix = true;
				}
			}

			if (appendSuffix) {
				name = name + "_" + System.currentTimeMillis();
			}
			if (deviceType == null || (deviceType != null && appendSuffix)) {
				deviceType = new KLMDeviceType();
				deviceType.setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal());

				deviceType.setName(name);
				deviceType.setRoleName(name);

				deviceType.setDeviceGroupTypeName(KLMDeviceType.DeviceGroupTypes.CLIENT.name());

				// The client takes the created group's name and the instance ID set on the local
				// deviceType.
				createdDevice = this.deviceService.createDeviceType(session, deviceType);
				// create client object for trusted crt
				KLMClient client = new KLMClient();
				client.setName(createdDevice.getName());
				client.setType(KLMClient.TYPE_CLIENT);
				client.setDeviceTypeUUID(deviceType.getInstanceId());
				createdClient = this.clientSvc.addClient(client);
				clientCreated = true;
			}
			// Add the client key cert relation entry on both

			KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
			clientKeyCertRelation.setClientUUID(createdClient.getUuid());
			clientKeyCertRelation.setKeyCertUUID(uuid);
			byte[] certHash = new Crypto().calculateHashValue(remoteCert.getSignature(), "SHA256");
			clientKeyCertRelation.setKeyCertHash(certHash);
			this.clientSvc.addClientKeyCertRelation(clientKeyCertRelation);
			// written all new database entries successfully
			return 0;
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			try {

				// Rollback removes only objects made in this call: the created device type, and
				// the client only when it was newly added; a rollback failure is traced and -1 is
				// still returned.
				if (createdDevice != null) {
					this.deviceService.deleteDeviceType(session, createdDevice.getInstanceId(), true);
				}
				if (createdClient != null && clientCreated) {
					this.clientSvc.deleteClient(createdClient.getUuid());
				}
			} catch (KLMException e1) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Failed in rollback" + e1);
			}
			return -1;
		}
	}



	/**
	 * @param session
	 * @return Returns the name of the peer principal of the session, or an empty string if it is not available.
	 */
	protected String getCertDN(SSLSession session) {

		String answer = "";
		if (session != null) {
			Principal p = null;
			try {
				p = session.getPeerPrincipal();
				if (p != null) {
					answer = p.getName();
				}
			} catch (SSLPeerUnverifiedException e) {
				//do nothing
			}
		}

		return answer;
	}


	// Privileged Action to retrieve client certificates from
		// the SKMI database.
		class PrivilegedCertQueryAction implements PrivilegedExceptionAction {
			private BigInteger certSerialNum; //Device type client certificate (SSLClient) serial number
			private int deviceType;


			public PrivilegedCertQueryAction(BigInteger certSerialNumber, int aDeviceType) {
				certSerialNum = certSerialNumber;
				deviceType = aDeviceType;
			}

			public Object run() throws Exception
			{
				try {
					KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
					KLMCertificate clientCert = new KLMCertificate();
					clientCert.setSerialNumber(certSerialNum);
					clientCert.setDeviceType(deviceType);
					clientCert.setTrusted(KLMCertificate.TRUSTED);

					return keyCertManagement.searchCertificates(clientCert);

				} catch (Exception e) {
					// Exceptions are printed and rethrown so runAsSystem's caller still sees the
					// failure.
					e.printStackTrace();
					throw e;
				}
			}
		} // End inner class PrivilegedCertQueryAction

		/** Class to be invoked to push a certificate to the SKLM DB     */
		public static class PrivilegedCertPushAction implements PrivilegedExceptionAction {
			KLMClientCertificate clientCert;

			public PrivilegedCertPushAction(KLMClientCertificate cert) {
				clientCert = cert;
			}

			public Object run() throws Exception
			{
				try {

					if (clientCert == null) {
						throw new KLMException("CTGKM0522E");
					}
					KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
					return keyCertManagement.addPendingClientCert(clientCert);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		} // End inner class PrivilegedCertPushAction



		/**
		 * Deletes the trusted certificate with the given UUID and returns that UUID; a null UUID
		 * raises KLMException before any deletion.
		 */
		public static class PrivilegedCertDeleteAction implements PrivilegedExceptionAction {
			String clientCert;

			public PrivilegedCertDeleteAction(String certUUID) {
				clientCert = certUUID;
			}

			public Object run() throws Exception
			{
				try {

					if (clientCert == null) {
						throw new KLMException("CTGKM0522E");
					}
					KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
					keyCertManagement.deleteTrustedCertificate(clientCert);
					return clientCert;
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		} // End inner class PrivilegedCertDeleteAction




}
