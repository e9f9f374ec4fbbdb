/*
 * Serves one TLS client connection until it ends: it records the peer's identity from the SSL
 * session, then loops over requests on the socket. For each request it detects raw TTLV or an HTTP
 * POST carrying TTLV, XML or JSON, then decodes and parses it, authenticates any credential and
 * checks the client certificate against the trust store and the device-group rules. It then hands
 * the request to the dispatcher and writes the encoded response back in the request's own format.
 * getDecoder sets per-request format flags (isTTLV, isXML, isJSON, isHttp, requestHttpVersion,
 * requestXMLHasDecl), and the encoding and HTTP-header steps read them afterwards, so a request
 * must be classified before its response is built. The static closeConnection flag is shared by
 * every instance and makes each loop close its socket after the next response. Certificates that
 * are untrusted or new to a device group are registered as pending under system identity through
 * the two nested privileged actions.
 */
package com.ibm.tklm.kmip.stub;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.keystore.TKLMTrustManager;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.BaseTKLMUtil;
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
import com.ibm.tklm.kmip.kmipadapter.Messages;
import com.ibm.tklm.kmip.util.Dialects;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.LoginService;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.CertificateOperationServiceImpl;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.api.spi.impl.DeviceServiceImpl;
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
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * One instance owns one accepted socket and is driven by run. Every exit from run closes that
 * socket, so an instance serves a single connection only.
 */
public class SSLRequestProcessor implements Runnable {

	private static String CLASS_NAME = SSLRequestProcessor.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static Logger logger = Logger.getLogger(
			SSLRequestProcessor.class.getName());
	private static PropertyResource tpr = new PropertyResource(
			"com.ibm.tklm.messages.");
	/**
	 * Static, so a change made through setCloseConnection reaches every processor the next time
	 * its loop finishes writing a response.
	 */
	protected static boolean closeConnection = false;
	protected KMIPDispatcherInterface dispatcher;
	protected CertificateOperationServiceImpl certService = new CertificateOperationServiceImpl();
	protected DeviceServiceImpl deviceService = new DeviceServiceImpl();
	protected SSLSocket socket;
	/**
	 * The encoder class is only null-checked here; responses are encoded by an encoder picked from
	 * the detected request format.
	 */
	protected Class<?> encoderClass;
	/**
	 * Used only to build the first decoder in run; getDecoder replaces it for each request.
	 */
	protected Class<?> decoderClass;
	private Config config;
	/**
	 * These four flags are cleared at the start of every loop pass, set by getDecoder, and then
	 * read to pick the encoder and the HTTP Content-Type.
	 */
	private boolean isTTLV = false;
	private boolean isXML = false;
	private boolean isJSON = false;
	private boolean isHttp = false;
	/**
	 * Keeps its last value across requests on the same connection and is echoed in the response
	 * status line; it stays "1.0" if no request line containing HTTP was seen.
	 */
	private String requestHttpVersion = "1.0";
	/**
	 * When this is false, the XML encoder leaves out its own declaration, so the reply mirrors
	 * whether the request had one.
	 */
	private boolean requestXMLHasDecl = false;
	/**
	 * Peer principal name, or empty when the peer is unverified; it is written into audit traces,
	 * including the failure trace in run.
	 */
	private String certDN = "";
	/**
	 * Both flags are read once, when the class loads; a later property change needs a restart to
	 * take effect.
	 */
	private static boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	private static boolean isKMIPAuthNeeded = PropertyChecker.getKMIPUserAuth();

	/**
	 * Rejects a null argument with a message that names the missing part; the socket option is set
	 * before the other checks, so it is applied even when a later argument is null.
	 */
	public SSLRequestProcessor(SSLSocket aSocket,
			Class<?> aEncoderClass,
			Class<?> aDecoderClass,
			KMIPDispatcherInterface aDispatcher) throws Exception {
		if (aSocket == null)
			throw new Exception(
					MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Socket")//$NON-NLS-1$ //$NON-NLS-2$
					);
		// Disables Nagle's algorithm, so small KMIP responses go out at once instead of waiting to
		// be combined.
		aSocket.setTcpNoDelay(true);

		if (aEncoderClass == null)
			throw new Exception(
					MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Encoder")//$NON-NLS-1$ //$NON-NLS-2$
					);
		if (aDecoderClass == null)
			throw new Exception(
					MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Decoder")//$NON-NLS-1$ //$NON-NLS-2$
					);
		if (aDispatcher == null)
			throw new Exception(
					MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Dispatcher")//$NON-NLS-1$ //$NON-NLS-2$
					);
		socket = aSocket;
		encoderClass = aEncoderClass;
		decoderClass = aDecoderClass;
		dispatcher = aDispatcher;
		config = TKLMUtil.getConfig();
	}

	/**
	 * Affects all processors, including connections already open, because the field is static.
	 */
	public static void setCloseConnection(boolean aCloseConnection) {
logger.debug(MessageFormat.format(
				Messages.getString("SSLRequestProcessor.13"), aCloseConnection) //$NON-NLS-1$
				);
	  closeConnection = aCloseConnection;
	}
    
  public static boolean getCloseConnection() {
    return closeConnection;
  }

	/**
	 * Processes requests until the client disconnects, a request cannot be classified, or a
	 * response is not written (closeConnection set, or nothing small enough to send). The socket
	 * is closed on every way out.
	 */
	@SuppressWarnings("unused")
	public void run() {
		final String METHOD_NAME = "run()";
    Certificate[] clientCerts = null;
		try {
			SSLSession session = socket.getSession();
			// When client authentication is required, the handshake has already verified the peer,
			// so the peer certificates are read directly. Otherwise the lookup is wrapped, and a
			// missing certificate is only logged.
			if (socket.getNeedClientAuth()){
				logger.debug(MessageFormat.format(
						Messages.getString("SSLRequestProcessor.4"), session.getCipherSuite()) //$NON-NLS-1$
						);
				Principal localPrincipal = session.getLocalPrincipal();
				String localPrincipalString = null;
				if (localPrincipal != null) {
					localPrincipalString = localPrincipal.toString();
				}

				//required to mask the secret tags in debug messages.

				if (shouldDisplaySecretTags) {
					logger.debug(MessageFormat.format(
							Messages.getString("SSLRequestProcessor.5"), //$NON-NLS-1$
							localPrincipalString));
				} else {
					logger.debug(MessageFormat.format(
							Messages.getString("SSLRequestProcessor.5"), //$NON-NLS-1$
							"******"));
				}

				// The DN is taken once per connection and reused in every later trace.
				certDN = getCertDN(session);

				String message = "";
				if (shouldDisplaySecretTags) {
					message = MessageFormat.format(
							Messages.getString("SSLRequestProcessor.6"), //$NON-NLS-1$
							certDN);

				} else {
					message = MessageFormat.format(
							Messages.getString("SSLRequestProcessor.6"), //$NON-NLS-1$
							"******");
				} 
				logger.trace("kmipmessage", CLASS_NAME, "run", message);
				logger.debug(message);
				// This chain is stored in clientID below and is never refreshed, so the trust
				// checks later in the loop use the certificate captured here.
				clientCerts = session.getPeerCertificates();
				Utilities.debugCertificates(clientCerts);
			} else {
        logger.debug(Messages.getString("SSLRequestProcessor.7"));
        try {
          certDN = getCertDN(session);
          String message = "";
          if (shouldDisplaySecretTags) {
            message = MessageFormat.format(
                Messages.getString("SSLRequestProcessor.6"), //$NON-NLS-1$
                certDN);

          } else {
            message = MessageFormat.format(
                Messages.getString("SSLRequestProcessor.6"), //$NON-NLS-1$
                "******");
          } 
          logger.trace("kmipmessage", CLASS_NAME, "run", message);
          clientCerts = session.getPeerCertificates();
          // Without client authentication, getPeerCertificates throws SSLPeerUnverifiedException;
          // the catch below absorbs it and leaves clientCerts null.
          if (clientCerts != null) logger.debug("SSLRequestProcessor.run - ClientCerts # -" + clientCerts.length);
          Utilities.debugCertificates(clientCerts);
        } catch (Exception e){
          logger.debug("Can not get peer cert. It is an error if it is not Query or DiscoverVersions." +
              "Noting this and continuing.. ");
        }
			} 

			logger.debug(MessageFormat.format(
					Messages.getString("SSLRequestProcessor.4"),//$NON-NLS-1$
					session.getCipherSuite())
					);

			// One identification object is built per connection and passed to every dispatch on
			// it, together with any certificate UUID set during the trust checks.
			KMIPClientIdentification clientID = new KMIPClientIdentification();

			InetAddress addr = socket.getInetAddress();
			int remotePort = socket.getPort();

			// perform the reverse lookup DNS only if the config value
			// "kmip.request.processing.hostNameLookup" is set to "true"
			String needHostNameLookup = (String)config.get("kmip.request.processing.hostNameLookup"); //$NON-NLS-1$
			// Reverse DNS runs only when the config value is exactly "true"; the numeric address
			// is always recorded.
			if (needHostNameLookup != null && "true".equals(needHostNameLookup)) //$NON-NLS-1$
				clientID.setHost(addr.getHostName());
			clientID.setAddress(addr.getHostAddress());
			clientID.setCertificates(clientCerts);
			clientID.setClientPort(remotePort);

			// A placeholder decoder; each pass of the loop overwrites it with the result of
			// getDecoder.
			Decoder dec = (Decoder)decoderClass.newInstance();

			boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

			// read from the socket until the client quits the connection
			for (;;) {
				// Use a DataInputStream wrapped in a BufferedInputStream to allow the marks and resets needed to identify and assign a decoder.

        // variables for http / https
        KMIPMessage res = null;
        KMIPMessage req = null;
        KMIPCredential credential = null;

        /**
         * Variables to determine if Request message is TTLV, XML or JSON and assign the corresponding Decoder.
         */
        isXML = false;
        isTTLV = false;
        isJSON = false;
        isHttp = false;
        // Holds the formatted response text for logging; it is rebuilt on every pass.
        String resp = null;
        try	{
          InputStream is = socket.getInputStream();
          DataInputStream ds = new DataInputStream(new BufferedInputStream(is));

          // Mark DataInputStream, so that it can be reset later to get the decoder...
          ds.mark(8192);

				  //Create a copy of the content bytes to display in debug log and then reset the stream for decoders usage later.
          byte[] requestContentBytes = new byte[8192];
          // The peek reads at most 8192 bytes, which matches the mark limit, so reset can always
          // rewind. One read may return less than the full request, so the dump shows only what
          // had arrived so far.
          int requestContentLength = -1;
          try{
            requestContentLength = ds.read(requestContentBytes);
          } catch (IOException ex){
            requestContentLength = -1;
          }
          // End of stream (-1) or a failed read ends the loop, and the cleanup after the loop
          // closes the socket.
          if (requestContentLength < 0){
            logger.debug("Invalid request message. Empty request message/reached end of input stream... Message not processed...");
            break;
          }
          // Copies only the bytes actually read, so the hex dump has no trailing zero padding.
          byte[] actualRequestContentBytes = new byte[requestContentLength];
          System.arraycopy(requestContentBytes, 0, actualRequestContentBytes, 0, requestContentLength);

          if (shouldDisplaySecretTags){
            debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Raw Request Message From Stream: \n" + new HexDumpEncoder().encodeBuffer(actualRequestContentBytes));
          } else {
            debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Raw Request Message From Stream: \n ***************************************************");
          }
          // The buffers are released as soon as they are logged, because the decoder reads again
          // from the rewound stream.
          requestContentBytes = null;
          actualRequestContentBytes = null;
          // Reset the DataInputStream, so that the bytes can be used by the decoder...
          ds.reset();

          
          // Assign the Decoder corresponding to the incoming Request message content.
          dec = getDecoder(ds);

          // If unable to determine Decoder from the request message, dont process the request. It may be an invalid request.
          if (dec == null){
            // An unrecognised request gets no error response; the loop ends and the connection is
            // closed.
            logger.debug("Invalid request message. Unable to determine decoder(TTLV/XML/JSON) from the request message content. Message not processed...");
            break;
          }

          // Decode the incoming Request message.
          KMIPDataTypeObject inObj = null;
          // If decoding fails, res is filled with an error built while req is still null. For XML,
          // the decoder's dialect settings are forced to fixed values, because the response
          // encoder is built from those same dialects.
          try{
            inObj = dec.decode(ds);
          } catch (Exception e){
            // There was a problem while decoding. Return an error response.
            res = KMIPMessage.errorResponse(new KMIPMessage(e, req), 
                4, e.getLocalizedMessage());
            
            if (isXML) {
              ((XMLDecoder)dec).set(Dialects.NameFormat.OMIT);
              ((XMLDecoder)dec).set(Dialects.EnumerationFormat.CAMELCASE);
              ((XMLDecoder)dec).set(Dialects.TagFormat.CAMELCASE);
              ((XMLDecoder)dec).set(Dialects.StructureFormat.OMIT);
              ((XMLDecoder)dec).set(Dialects.IntegerFormat.NUMBER);
            }
          }
          
          // inObj stays null only when decoding failed; res already holds the error in that case,
          // and control goes straight to encoding.
          if (inObj != null){
            // If able to decode, parse the incoming request message.
            req = KMIPConfig.getInstance().getParser().parseMessage(inObj);
            
            //required to mask the secret tags in debug messages.
            if (shouldDisplaySecretTags) {
              debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Request From: " + addr + ":" + remotePort);
            } else {
              debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Request From: ****** :" + remotePort);
            }
            debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, MessageFormat.format(
                Messages.getString("SSLRequestProcessor.12"), req.toString())); //$NON-NLS-1$ 


        
            logger.debug("SSLRequestProcessor.run -Getting credential from KMIP message header..");
            KMIPHeader header = req.getHeader();
            credential = header.getAuthenticationCredential();
            
            // With authentication required, a missing credential or one of any type other than 1
            // raises LoginException. The generic catch below turns it into an error response; for
            // example, a type-2 credential is rejected without any login attempt.
            if (isKMIPAuthNeeded && (credential == null || credential.getType() != 1)) {
              throw new LoginException("Login failed Invalid Username or Password Specified");
            }
            if (credential != null) {
              //check for Password Credential
              if (isKMIPAuthNeeded) {
                // loginKMIP either returns true or throws, so clearing the credential on the next
                // line happens only after a successful login.
                if (credential.getType() == 1) {
                     //throws login exception if authentication fails
                     loginKMIP(credential);
                     //Makes sure the Credential is not used Later
                     header.setAuthenticationCredential(null);
                   }
              } else {
                   // Without required authentication, a type-1 credential is still removed from
                   // the header. The local credential variable keeps it for the device-group steps
                   // below.
                   if (credential.getType() == 1) {
                     //Makes sure the Credential is not used Later
                     header.setAuthenticationCredential(null);
                   }
              }
            }
            
            try {
              // The certificates are read again on every request; an unverified peer sets them to
              // null, which skips all the certificate checks below.
              clientCerts = socket.getSession().getPeerCertificates();
            } catch (SSLPeerUnverifiedException pue) {
              clientCerts = null;
            }
            TKLMTrustManager trustMgr = new TKLMTrustManager();
          
            // The trusted certificates must be loaded before checkClientTrusted can decide
            // anything.
            trustMgr.setupTrustedCerts();
            trustMgr.getAcceptedIssuers();
            if (clientCerts != null && clientCerts.length > 0) {
              //user first certificate in the certificate chain
              logger.debug("SSLRequestProcessor.run -Client Certs obtained");
              // The certificate checked is the first one in the chain captured when the connection
              // started, as stored in clientID, not the array just re-read.
              X509Certificate clientCert = (X509Certificate) clientID.getCertificates()[0];
              X509Certificate clientCertis[] = {clientCert};
              try {
                logger.debug("SSLRequestProcessor.run - Checking if client certificate(SSLCLIENT type) is trusted or exists in SKLM trust store.");
                // An untrusted certificate throws CertificateException, and the rethrow below
                // sends it to the generic catch. There, device-group processing may still accept
                // the request or record the certificate as pending.
                trustMgr.checkClientTrusted(clientCertis, "");
                //Right now we don't know whether certificate deviceType is SSLCLIENT or SSLSERVER
                KLMCertificate klmCert = new KLMCertificate();
                Crypto crypto = new Crypto();
                // The SHA-256 hash of the certificate's signature bytes is the search key. If
                // several stored certificates match, each UUID is set in turn, so the last one
                // wins.
                byte[] certHash = crypto.calculateHashValue(clientCert.getSignature(), "SHA256");
                klmCert.setHashValue(certHash);
                Collection<KLMCertificate> certificates = certService.searchCertificates(klmCert);
                logger.debug("Certificates Size : " + certificates.size());
                for (KLMCertificate cert : certificates) {
                  String certUUID = cert.getUUID();
                  logger.debug("CertUUID is : " + certUUID);
                  clientID.setCertUUID(certUUID);
                }
              } catch (CertificateException e) {
                logger.debug("SSLRequestProcessor.run - Client certificate(SSLCLIENT type)  is not  trusted... or does not exist in SKLM trust store");
                throw e;
              }
            } else {
              logger.debug("SSLRequestProcessor.run -Could not obtain Client Certificate");
            }
            
            // Device-group handling runs only when certificates exist both from connection setup
            // and for the current request.
            if (clientID.getCertificates() != null && clientCerts != null) {
              logger.debug("SSLRequestProcessor.run - Client certificate(SSLCLIENT type)  is  trusted... or exists in SKLM trust store...");
              int rc = 0;
              
              res = null;
              try {
                // Device-group creation is tried only when the request carried a credential; a
                // KMIPException from it becomes the response and stops both the group processing
                // and the dispatch below.
                if (credential != null) {
                  rc = dispatcher.processDeviceGroupCreation(clientID, credential, req);
                }
              } catch (KMIPException kmipException) {
                res = KMIPMessage.errorResponse(req, 
                  kmipException.getResultReason(), kmipException.getResultMessage());
              }
              
              // A return code of 1 from group creation skips the group checks. Otherwise a trusted
              // certificate goes through the group rules, and any KMIPException they throw reaches
              // the generic catch as an error response.
              if (!(rc == 1) && (res == null)) {
                performDeviceGroupSpecificProcessing(clientID, credential, true, req);
              }
            }
            // The request is dispatched only if no earlier step produced an error response.
            if (res == null) res = dispatcher.process(req, clientID);
          }
          
        } catch (EOFException eof) {
          // The client closed the stream while a request was being read.
          logger.debug(Messages.getString("SSLRequestProcessor.14"), eof); //$NON-NLS-1$
          break;
        } catch (SocketException se)	{
          // this is normal when a connection is closed from the other side, so treat it as such
          logger.debug("SocketException when trying to read request - Connection closed by client", se); //$NON-NLS-1$
          break;
        } catch (Exception e)	{
          //
          // Log runtime failure event and exception for auditing
          //
          logger.trace("kmipmessage", CLASS_NAME, "run", certDN, e);
          // Any other failure, including login, trust and dispatcher errors, is audited and turned
          // into a response instead of ending the connection.
          logger.error(Messages.getString("SSLRequestProcessor.8"), e); //$NON-NLS-1$

          KMIPException ke = null;
          int rc = 0;

          try {
            BaseTKLMUtil.writeAuditRuntimeFailEvent(this, null, e);

            // A failed handshake or an untrusted certificate gets a second chance. Device-group
            // processing, called as untrusted, may find a matching trusted certificate in the
            // database (return code 1) or register this one as pending.
            if ((e instanceof SSLException 
                        && e.getCause() instanceof SSLHandshakeException) || 
                  (e instanceof CertificateException)) {
              logger.debug("Server does not trust the client certificate. This may also occur if the database is unavailable or password is incorrect.");
              if (clientID.getCertificates() != null && clientCerts != null) {
                logger.debug("SSLRequestProcessor.run - client certificate(SSLCLIENT deviceType)  is not trusted or does not exist in SKLM trust store...");
                try {
                  rc = performDeviceGroupSpecificProcessing(clientID, credential, false, req);
                } catch (KMIPException kme) {
                  ke = kme;
                }
              }
            }
          } catch (Exception ex) {} // failures while auditing or checking the device group are ignored

          // Priority order: a database match leads to normal dispatch, then a device-group
          // rejection, then the original KMIPException's reason, and finally a generic error with
          // reason 4 and the exception text. req may still be null here if the failure came before
          // parsing.
          if (rc == 1) {
            res = dispatcher.process(req, clientID);
          } else if (ke != null) {
            res = KMIPMessage.errorResponse(req, 
                ke.getResultReason(), ke.getResultMessage());
          } else if (e instanceof KMIPException) {
            KMIPException kme = (KMIPException)e;
            res = KMIPMessage.errorResponse(req, 
            kme.getResultReason(), kme.getResultMessage());
          } else {
            res = KMIPMessage.errorResponse(req, 4,
                e.getLocalizedMessage());
          }
        }

        // Every path through the loop body reaches this point with res set: by dispatch, by the
        // decode-failure branch, or by the generic catch.
        resp = MessageFormat.format(
          Messages.getString("SSLRequestProcessor.9"), res.toString()); //$NON-NLS-1$

        if (shouldDisplaySecretTags) {
          logger.trace("kmipmessage", CLASS_NAME, "run", "Responding to " + certDN + "\n" + resp);
        } else {
          logger.trace("kmipmessage", CLASS_NAME, "run", "Responding to ****** \n" + resp);
        } 

        logger.debug(resp);

        Encoder enc = null;
        // The response is encoded in the request's format. The XML and JSON encoders reuse the
        // decoder's dialects, so naming and enumeration styles match the request.
        if (isTTLV){
          enc = new TTLVEncoder();
        } else if (isXML) {
          XMLEncoder xmlEnc = new XMLEncoder(((XMLDecoder)dec).getDialects());
          xmlEnc.setOmitXMLDeclaration(!requestXMLHasDecl);
          enc = xmlEnc;
        }else if (isJSON){
          enc = new JSONEncoder(((JSONDecoder)dec).getDialects());
        }

        byte out[] = enc.encode(res.getKMIPStruct());

        // Logic to test if the response exceeds maximum response size specified in request header.  Trace message and return error response.
        if(req != null && req.getHeader() != null) {
          Integer maxResponseSize = req.getHeader().getMaxResponseSize();
          
          if (maxResponseSize != null) {
            Encoder ttlvEnc = new TTLVEncoder();
            byte[] ttlvOut = ttlvEnc.encode(res.getKMIPStruct());

            if (maxResponseSize < ttlvOut.length){
              logger.debug(MessageFormat.format("TTLV-encoded response message is longer than Maximum Response Size value set in request header, creating error response to return (max size: {0}, response size: {1}", maxResponseSize, out.length));
              // Build error response, it if doesn't fit return non-detailed response
              res = KMIPMessage.errorResponse(req, 2,
                  MessageFormat.format("Response size: {0}, Maximum Response Size indicated in request: {1}", ttlvOut.length, maxResponseSize));
              ttlvOut = ttlvEnc.encode(res.getKMIPStruct());
              if (maxResponseSize < ttlvOut.length) {
                logger.debug(MessageFormat.format("Response too big with Result Message ({0}), trying without", ttlvOut.length));
                
                res = KMIPMessage.errorResponse(req, 2, null);
                ttlvOut = ttlvEnc.encode(res.getKMIPStruct());
                
                if (maxResponseSize < ttlvOut.length) {
                  logger.error(MessageFormat.format("Response too big without Result Message ({0}), cannot return response", ttlvOut.length));
                  out = null; //Cannot return this, it is too big.  Bad maxResponseSize value.
                } else {
                  // The shrunk error response is re-encoded in the request's own format for
                  // sending, even though its size was checked as TTLV.
                  out = enc.encode(res.getKMIPStruct());
                }
              } else {
                out = enc.encode(res.getKMIPStruct());
              }
              
              if(out != null) logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.9"), res.toString())); //$NON-NLS-1$ 

              ttlvEnc = null;
            }
          }
        }

        // Build http(https) header for the return message.
        byte[] httpHeader = null;
        byte[] httpOut = null;
        if (isHttp && out != null){
          // The header declares the length of the KMIP body only, not counting the header itself.
          httpHeader = createHttpHeader(out.length).getBytes();

          // Append http header bytes to the kmip response bytes. Used to return message back to the client.
          httpOut = new byte[httpHeader.length+out.length];
          // The header bytes come first, then the encoded body is copied in starting at offset j =
          // header length.
          for (int i=0;i<httpHeader.length;i++){
            httpOut[i] = httpHeader[i];
          }
          int j = httpHeader.length;
          for (int i=0;i<out.length;i++){
            httpOut[j++] = out[i];
          }
        }

        if (shouldDisplaySecretTags) {
          debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Response To: " + addr + ":" + remotePort);
        } else {
          debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Response To: ****** :" + remotePort);
        } 

        if (out != null && !isHttp) {
          if (shouldDisplaySecretTags) {
            debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, MessageFormat.format(
              Messages.getString("SSLRequestProcessor.10"), //$NON-NLS-1$
              out.length, Utilities.byteArrayToHexString(out)));
          } else {
            debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, MessageFormat.format(
                Messages.getString("SSLRequestProcessor.10"), //$NON-NLS-1$
                out.length, "********************************************************"));
          }  
        } else if (out != null && isHttp) {
          // For HTTP responses, the trace shows the header plus a readable body: hex for TTLV,
          // pretty-printed text for XML and JSON.
          int length = httpHeader.length + out.length;
          StringBuffer message = new StringBuffer(new String(httpHeader));
          if (isTTLV) {
            message.append(Utilities.byteArrayToHexString(out));
          } else if (isXML) {
            String prettyXMLStr = ((XMLEncoder)enc).getEncodedXMLDocAsString(true);
            debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "KMIP XML Response:");
            debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, prettyXMLStr);
            message.append(prettyXMLStr);
          } else if (isJSON) {
            String prettyJSONStr = ((JSONEncoder)enc).getEncodedJSONObjectAsString(true);
            debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "KMIP JSON Response:");
            debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, prettyJSONStr);
            message.append(prettyJSONStr);
          }

          debug.trace("kmipmessage", CLASS_NAME, METHOD_NAME, MessageFormat.format(
            Messages.getString("SSLRequestProcessor.10"), //$NON-NLS-1$
            length, message.toString()));
        }
        enc = null;

        // A new buffered stream is made for each response; flushing after the write makes sure
        // nothing stays in its buffer.
        OutputStream output = socket.getOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(output);

				if (out != null){
	        if (httpOut != null) {
	          bos.write(httpOut);
	        } else {
	        	bos.write(out);
	        }
	        bos.flush();
        } else {
          // there was no response to write, so close the connection
          logger.error("No response to write, closing connection");
        }

        // close the connection when requested or when nothing could be returned
        if (closeConnection || out == null) {
          logger.debug(Messages.getString("SSLRequestProcessor.15")); //$NON-NLS-1$
          socket.getInputStream().close();
          output.close();

          if (!socket.isClosed())
            socket.close();
          socket = null;
          break;
        }
      }
    } catch (EOFException eof) {
      // This will happen normally when client closes the connection 
      logger.debug(Messages.getString("SSLRequestProcessor.16"), eof); //$NON-NLS-1$
    } catch (SocketException se) {
      // This will happen when the connection is closed from the other side
      logger.debug(Messages.getString("SSLRequestProcessor.17"), se); //$NON-NLS-1$
    } catch (Throwable e) {
      // Any other error ends the connection; the cleanup below still closes the socket.
      logger.error(Messages.getString("SSLRequestProcessor.11"), e); //$NON-NLS-1$
    }

		// make sure the socket gets closed
		if (socket != null) {
			// First flush it. Otherwise data sent would be lost.
			try {
				// Reached after breaks such as end of stream or an unclassifiable request, where
				// socket is still set. Each close step has its own catch, so a failed flush does
				// not stop the socket from being closed.
				socket.getOutputStream().flush();
				socket.getOutputStream().close();
			} catch (IOException io) { // ignore in case it's already closed
				logger.debug("Could not flush output stream, maybe it was already closed");
		  }
		  try {
				socket.close();
			} catch (IOException io) { // ignore in case it's already closed
				logger.debug("Could not close socket, maybe it was already closed");
		  }
		}
	}

	/**
	 * Returns true or throws; it never returns false. A credential that cannot be converted gets
	 * the same LoginException message as a wrong username or password.
	 */
	protected Boolean loginKMIP(KMIPCredential credential) throws LoginException {
    Boolean authenticated = false;
    try {
      TKLMDeviceMediaInformation creds = new TKLMDeviceMediaInformation(credential);
      UsernamePassword userPass = creds.getUsernamePassword();
      authenticated = new LoginService().authenticateUser(userPass.getUsername(),userPass.getPassword());
    } catch (KMIPException e) {
      throw new LoginException("Login failed Invalid Username or Password Specified");
    }
    if (!authenticated)  throw new LoginException("Login failed Invalid Username or Password Specified");
    return authenticated;
  }

	/**
	 * Picks the decoder (TTLV, XML or JSON) matching the request content; returns null if none matches.
	 */
	private Decoder getDecoder(DataInputStream ds) throws IOException{
		// Order of detection: raw TTLV by its first two bytes. Otherwise an HTTP POST, whose
		// header lines are consumed and whose body is then sniffed according to Content-Type. Any
		// other input, a POST with an unknown content type, or an octet-stream body without the
		// TTLV lead bytes gives null.
		logger.debug(CLASS_NAME + ":getDecoder");

		// KMIP TTLV message over TCP starts with 0x42, 0x00

		// Get first 2 bytes to check if this is a TTLV request.
		ds.mark(2);
		// If fewer than two bytes arrive, the array keeps zeros and the TTLV test fails.
		byte[] inTTLVIdentifierBytes = new byte[2];
		ds.read(inTTLVIdentifierBytes, 0, 2);
		// Reset the DataInputStream, so that the bytes can be used by the decoder.
		ds.reset();
		
		if ((inTTLVIdentifierBytes[0] == 0x42) && (inTTLVIdentifierBytes[1] == 0x00)){
			logger.debug("KMIP Request is TTLV over non-https protocol...");
			isTTLV = true;
			logger.debug("returning TTLVDecoder...");
			return new TTLVDecoder();
		}

		// If TTLV request was identified, shouldn't have got here.
		// Get the bytes for the string POST
		String httpsIdentifier = "POST"; 
		byte[] httpsIdentifierBytes = httpsIdentifier.getBytes();
		byte[] inHttpsIdentifierBytes = new byte[httpsIdentifierBytes.length];
		
		ds.mark(httpsIdentifier.length());
		ds.read(inHttpsIdentifierBytes, 0, httpsIdentifierBytes.length);
		ds.reset();
		

		// The match is case-sensitive and must cover the first four bytes exactly; for example,
		// "GET " leads to the null return.
		if (new String(inHttpsIdentifierBytes).equals(httpsIdentifier)){
			logger.debug("KMIP Request is over https protocol...");
			isHttp = true;

			int contentLength = -1;
			// Used when the request has no Content-Type header, so a POST without one is treated
			// as TTLV.
			String contentType = "application/octet-stream";	
			// Looking at the http post request now
			String line = "'";
			String httpProtocolStr = "HTTP";

			// Header lines are consumed up to the blank line that ends them, leaving the stream at
			// the first body byte for the decoder.
			while (!(line = ds.readLine()).equals("")){
				logger.debug(line);
				// To get the http protocol version - 1.0 or 1.1 etc
				if (line.contains(httpProtocolStr)){
					// Takes the text after "HTTP" and the following slash; for example, "POST
					// /kmip HTTP/1.1" gives "1.1".
					requestHttpVersion = line.substring(line.indexOf(httpProtocolStr)+httpProtocolStr.length()+1).trim();
				} else if (line.contains("Content-Length")){
					// Splits on the colon; "Content-Length: 512" gives 512, and a value that is
					// not a number is kept as -1.
					String[] parts = line.split(":");
					String contentLengthStr = parts[1].trim();
					try{
						contentLength = Integer.valueOf(contentLengthStr);
					} catch (NumberFormatException nfe){
						// Assign back the invalid value
						contentLength = -1;
					}
				} else if (line.contains("Content-Type")){
					String[] parts = line.split(":");
					// Only the part before any second colon is kept; "text/xml; charset=UTF-8"
					// still matches the contains test below.
					contentType = parts[1].trim();				
				}
			}

			// After parsing the http post request, line should be ""
			// Test if what follows is a JSON or XML object/stream

			if (contentType.contains("application/octet-stream")) {
				// Get the first 2 bytes. Check for the TTLV identifier.
				inTTLVIdentifierBytes = new byte[2];
				ds.mark(2);
				ds.read(inTTLVIdentifierBytes, 0, 2);
				// Reset the DataInputStream, so that the bytes can be used by the decoder.
				ds.reset();
				
				if ((inTTLVIdentifierBytes[0] == 0x42) && (inTTLVIdentifierBytes[1] == 0x00)){
					logger.debug("KMIP request is TTLV over https...");
					isTTLV = true;
					logger.debug("returning TTLVDecoder...");
					return new TTLVDecoder();
				}
			} else if (contentType.contains("text/xml")) {
			// The mark allows up to 256 bytes of leading spaces and lookahead before the reset.
			ds.mark(256);
			byte inByte;
			while ((inByte = ds.readByte()) == ' ' ){
			}
	
			// Test if this is a xml document. 
			// XML documents sent over http protocol start with "<?xml ..?>\n<KMIP...>"
			String xmlIdentifier = "?xml";
			byte[] xmlIdentifierBytes = xmlIdentifier.getBytes();
			byte[] inXmlIdentifierBytes = new byte[xmlIdentifierBytes.length];

			// Reads the four bytes after the first non-space byte. A body starting "<?xml
			// version=..." gives '<' followed by "?xml", so a declaration is recorded.
			ds.read(inXmlIdentifierBytes, 0, xmlIdentifierBytes.length);
			// Rewinds to the first body byte, leading spaces included, so the decoder sees the
			// whole document.
			ds.reset();

			
			if (new String(inXmlIdentifierBytes).equals(xmlIdentifier)){
				requestXMLHasDecl = true;
			}
			
			if (requestXMLHasDecl) logger.debug("Request XML has XML Declaration/Prolog");
			else  logger.debug("Request XML has no XML Declaration/Prolog");
			
			// inByte should be an '<'
			
			if (inByte == '<'){
				logger.debug("KMIP request is XML over https...");
				isXML = true;
				XMLDecoder decoder = new XMLDecoder();
				decoder.setContentLength(contentLength);
				logger.debug("Returning XMLDecoder...");
				return decoder;
				}
			} else if (contentType.contains("application/json")) {
				// The spaces are skipped and the stream rewound, but the first byte is not tested;
				// any body labelled application/json gets the JSON decoder.
				ds.mark(256);
				byte inByte;
				while ((inByte = ds.readByte()) == ' ' );
	
				// inByte should be an '{'
				ds.reset();
				logger.debug("KMIP request is JSON over https...");
				isJSON = true;
				logger.debug("Returning JSONDecoder...");
				JSONDecoder decoder = new JSONDecoder();
				// The decoder receives the declared body length, or -1 when the header was missing
				// or invalid.
				decoder.setContentLength(contentLength);
				return decoder;
			}
		}
		logger.debug("Returning NULL Decoder...");
		return null; 
	}
	

	/**
	 * Builds a status line that is always 200 OK, even for KMIP error responses, with headers
	 * ending in a blank line. For a 120-byte JSON reply to HTTP/1.1 it gives "HTTP/1.1 200 OK",
	 * "Content-Type: application/json", "Content-Length: 120" and the two no-cache headers, each
	 * ending in CRLF.
	 */
	private String createHttpHeader(int contentLength){
		StringBuffer sb = new StringBuffer();

		String httpRespInitLine = "HTTP/"+requestHttpVersion+" 200 OK";
		String contentType = "Content-Type: application/octet-stream";
		// The Content-Type mirrors the detected request format and falls back to octet-stream for
		// TTLV.
		if (isXML) contentType = "Content-Type: text/xml";
		else if (isJSON) contentType = "Content-Type: application/json";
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
	 * Applies the device-group certificate rules. It returns 1 only when an untrusted certificate
	 * matches a trusted database certificate with the same serial number, device type and
	 * signature hash; the caller then dispatches anyway. Otherwise it returns 0, and rejections
	 * come back as KMIPException.
	 */
	private int performDeviceGroupSpecificProcessing(KMIPClientIdentification clientID,
			           KMIPCredential kmipCredential, boolean trustedClientCert, KMIPMessage msg) throws Exception {
		int rc = 0;
		logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing; trustedClientCert ="+trustedClientCert);
		final String DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING = "AddNewCertsToPending";

		// only the first certificate of the chain is used
		X509Certificate clientCert = (X509Certificate)clientID.getCertificates()[0];


		// Without a credential no device group can be known, so an untrusted certificate is only
		// registered as pending without a device type, and 0 is returned.
		if (kmipCredential == null) {
			logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing; KMIPCredential = null");
		if (!trustedClientCert) {
			      // an untrusted client certificate is added to the pending list
			      KLMClientCertificate klmClientCert = new KLMClientCertificate();
			      klmClientCert.setCertificateMaterial(clientCert);

			      PrivilegedCertPushAction certPushAction = new PrivilegedCertPushAction(klmClientCert);

			      // The push runs under system identity, so a certificate can be stored for a
			      // client that has not been authorised.
			      String certUUID = (String)ContextManagerFactory.getInstance().runAsSystem(certPushAction);

		      logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Client Certificate pushed to the server as pending cert  with uuid = "
					+ certUUID);
			}
			return rc;
		}

		TKLMDeviceMediaInformation dmi = null;
		try {
			// The device group comes from the credential's metadata; with no group, deviceType
			// stays null and the method returns 0 with no action.
			dmi = new TKLMDeviceMediaInformation(kmipCredential);

			DeviceMetadata deviceMeta = dmi.getDeviceMetadata();

			String deviceGroup = null;
			if (deviceMeta != null)
				deviceGroup = deviceMeta.getDeviceGroup();

			logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;deviceGroup = " + deviceGroup);	

			KLMDeviceType deviceType = null;
			
			if(deviceGroup != null) {
				DataStoreLocal  dataStore = APIUtil.getDataStore();
				deviceType = dataStore.lookupDeviceType(deviceGroup);
			}

			boolean trustedClientCertExistsInDB = false;
			boolean isAddedToPendingCertList = false;
			// Only the two many-keys families get database matching and pending registration by
			// group; other families fall to the last branch.
			if (deviceType != null) {
				// Device group types such as MANY TO MANY KEYS and P2P to MANY keys.
				if (deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()
						|| deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
					logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing; deviceGroup - " + deviceGroup +
							" belongs to ManyDvcToManyKey family");

					String certUUID = null;
					if (!trustedClientCert) {
						logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing -Device Type Client Cert Not Trusted in SKLM trust store ... Checking if trusted device type cert exists in DB...");
							 
						Crypto untrustedCertCrypto = new Crypto();
						byte[] untrustedCertHash = untrustedCertCrypto.calculateHashValue(clientCert.getSignature(), "SHA256");
						// For an untrusted certificate, the query also matches the SHA-256 hash of
						// its signature, so the serial number and device type alone are not enough
						// to accept it.
						PrivilegedCertQueryAction certAction = new PrivilegedCertQueryAction(clientCert.getSerialNumber(), deviceType.getInstanceId(), untrustedCertHash);
						ArrayList<KLMCertificate> certs = (ArrayList<KLMCertificate>)ContextManagerFactory.getInstance().runAsSystem(certAction);
						trustedClientCertExistsInDB = (certs == null || certs.size() == 0) ? false : true;
						if(trustedClientCertExistsInDB)	 {
							certUUID = certs.get(0).getUUID();
							logger.debug("SSLRequestProcessor.run -Device Type Client Cert Not Trusted in SKLM trust store ... but trusted device type cert exists in DB...");
							//In this case, cert exists in DB but its not  trusted in SKLM trust store
							rc = 1; // tells the caller to process the request anyway
						}
					}
					if(trustedClientCert) {
						logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing -Client Cert exists in trust store...Checking if device type client cert exists in DB...");

						// For a certificate the trust store already accepts, the serial number and
						// device type are enough to find its database entry.
						PrivilegedCertQueryAction certAction = new PrivilegedCertQueryAction(clientCert.getSerialNumber(), deviceType.getInstanceId());
						ArrayList<KLMCertificate> certs = (ArrayList<KLMCertificate>)ContextManagerFactory.getInstance().runAsSystem(certAction);
						trustedClientCertExistsInDB = (certs == null || certs.size() == 0) ? false : true;
						if(trustedClientCertExistsInDB) {
							certUUID = certs.get(0).getUUID();				 
							logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing -Device type Client Cert with UUID - " + certUUID + " exists in DB..");
						}
					}
				
					Properties deviceGrpAttributes = APIUtil.getDataStore().getDeviceTypeAttributes(deviceType.getInstanceId());
					// Inside this branch the family test is always false. The first path is
					// therefore taken only when AddNewCertsToPending is present with a value other
					// than "true"; an absent attribute or "true" leads to the pending-registration
					// path.
					if( !(deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal() 
								|| deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal())
							 ||	(deviceGrpAttributes.containsKey(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING) 
							 && (!deviceGrpAttributes.containsKey(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING)
							 || !"true".equals(deviceGrpAttributes.getProperty(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING))))  ){
						// Attribute AddNewCertsToPending is set to a value other than true:
						// a trusted certificate must already exist in the DB for this device group.
						if(trustedClientCert && !trustedClientCertExistsInDB) 
							throw new KMIPException(-2147483647, tpr.getString("CTGKM1533E"));
						else {
							// Cert exists in DB; nothing more to do...
						}
					} else {
						logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Attr - "+ DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING +"  for device group - "+deviceGroup+" is true...");
						// A certificate unknown to this group is stored as pending with the
						// group's device type, and its new UUID is used for the client relation
						// below.
						if(! trustedClientCertExistsInDB) {
			        		KLMClientCertificate klmClientCert = new KLMClientCertificate();
			        		klmClientCert.setCertificateMaterial(clientCert);
			        		klmClientCert.setDeviceType(deviceType.getInstanceId());

			        		PrivilegedCertPushAction certPushAction = new PrivilegedCertPushAction(klmClientCert);
			        		certUUID = (String)ContextManagerFactory.getInstance().runAsSystem(certPushAction);


			        		logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;GPFS Device Group Client Certificate pushed to the server as pending cert  with uuid="
			        				+ certUUID);

			        		isAddedToPendingCertList = true;
			            }

							ClientService clientSvc = new ClientService();
							// The client is keyed by a reverse-DNS host name taken here, whatever
							// the hostNameLookup setting used for clientID.
							String clientHostName = socket.getInetAddress().getHostName();
							KLMClient client = new KLMClient();
							client.setHost(clientHostName);

							ArrayList<KLMClient> clients = (ArrayList<KLMClient>)clientSvc.searchClient(client);
							// A client record is created only if none exists for this host;
							// otherwise the first match is reused.
							if (clients.size() == 0) {
								logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Adding Client  with host - " + clientHostName + ", deviceType - "+deviceType.getInstanceId());
								client = new KLMClient();
								client.setHost(clientHostName);
								client.setType(KLMClient.TYPE_CLIENT);
								client.setDeviceTypeUUID(deviceType.getInstanceId());
								client = clientSvc.addClient(client);
							} else {
								client = clients.get(0);
							}


							KLMClientKeyCertRelation thisClientKeyCertRelation = new KLMClientKeyCertRelation();
							thisClientKeyCertRelation.setClientUUID(client.getUuid());
							thisClientKeyCertRelation.setKeyCertUUID(certUUID);
							ArrayList<KLMClientKeyCertRelation> clientKeyCerts = (ArrayList<KLMClientKeyCertRelation>)clientSvc.searchClientKeyCertRelation(thisClientKeyCertRelation);

							// The certificate relation is added only once per client and
							// certificate UUID, together with the certificate's signature hash.
							if (clientKeyCerts.size() == 0) {

								logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Adding Client Cert Relation...");
								KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
								clientKeyCertRelation.setClientUUID(client.getUuid());
								clientKeyCertRelation.setKeyCertUUID(certUUID);
								//Setting hash value.
								Crypto crypto = new Crypto();
							      byte certHash[] = crypto.calculateHashValue
							      		(clientCert.getSignature(),"SHA256" );
								clientKeyCertRelation.setKeyCertHash(certHash);
								clientSvc.addClientKeyCertRelation(clientKeyCertRelation);
								logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Added  ClientKeyCertRelation  with Client UUID - "
										+ client.getUuid() + ", Certificate UUID  - " + certUUID);

							} 
							// A trusted certificate that was only just added as pending is refused
							// for now, after its client and relation records have already been
							// saved.
							if(trustedClientCert && isAddedToPendingCertList) {
								// cert has been added to the pending certificate list
								throw new KMIPException(-2147483646, tpr.getString("CTGKM1534E")); 
							} 
							clientID.setCertUUID(certUUID);
						}
					} else {
						// In other families, an untrusted certificate is recorded as pending
						// without a device type and its UUID is attached to clientID; a trusted
						// one needs nothing more here.
						if (!trustedClientCert) {
							KLMClientCertificate klmClientCert = new KLMClientCertificate();
							klmClientCert.setCertificateMaterial(clientCert);

							PrivilegedCertPushAction certPushAction = new PrivilegedCertPushAction(klmClientCert);
							String certUUID = (String)ContextManagerFactory.getInstance().runAsSystem(certPushAction);

							logger.debug("SSLRequestProcessor.performDeviceGroupSpecificProcessing;Client Certificate pushed to the server as pending cert  with uuid = "
									+ certUUID);
							clientID.setCertUUID(certUUID);
						}
					}
			} else if (deviceGroup != null) {
						// A named device group with no matching device type is rejected and the
						// group name is given in the message.
						throw new KMIPException(-2147483643, 
									new KLMException("CTGKM3020E",new Object[]{deviceGroup}).getMessage());
			}
				return rc;
		} catch(KMIPException ke) {
			// These catches only log and rethrow; other exception types pass up to the caller
			// without logging.
			logger.debug(ke);
			throw ke;
		} catch(TklmDataStoreException te) {
			logger.debug(te);
			throw te;
		} catch(KLMException klme) {
			logger.debug(klme);
			throw klme;
		}
				
	}

	/**
	 * Returns an empty string when there is no session, no principal, or the peer is unverified.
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
			} catch (SSLPeerUnverifiedException spue) {
			}
		}
		return answer;
	}
	
	/**
	 * PrivilegedExceptionAction for searching trusted certificates of a device type by serial number
	 */
	class PrivilegedCertQueryAction implements PrivilegedExceptionAction {
		/**
		 * Search criteria for the trusted-certificate query; the hash is optional and narrows the
		 * match only when given.
		 */
		private BigInteger certSerialNum = null;
		private int deviceType = -1;
		private byte[] certHashValue = null;
		
		public PrivilegedCertQueryAction(BigInteger certSerialNumber, int aDeviceType) {
			certSerialNum = certSerialNumber;
			deviceType = aDeviceType;
		}

		public PrivilegedCertQueryAction(BigInteger certSerialNumber, int aDeviceType, byte[] aCertHashValue) {
			this(certSerialNumber, aDeviceType);
			certHashValue = aCertHashValue;
		}
		/**
		 * Builds a template certificate marked TRUSTED with the given serial number and device
		 * type, plus the hash if set. The caller casts the result to a list and uses its first
		 * element.
		 */
		public Object run() throws Exception {
			try {
				KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
				KLMCertificate clientCert = new KLMCertificate();
				clientCert.setSerialNumber(certSerialNum);
				clientCert.setDeviceType(deviceType);
				clientCert.setTrusted(KLMCertificate.TRUSTED);
				if (certHashValue != null) {
					clientCert.setHashValue(certHashValue);
				}
				return keyCertManagement.searchCertificates(clientCert);
			} catch(Exception e) {
				// Errors are printed and then rethrown, so runAsSystem passes them to the
				// device-group code.
				e.printStackTrace();
				throw e;
			}
	    }
	}

	/**
	 * Static, so it can be used without a processor instance; it wraps one certificate to store as
	 * pending.
	 */
	public static class PrivilegedCertPushAction implements PrivilegedExceptionAction {
	    KLMClientCertificate clientCert;
	 
	    public PrivilegedCertPushAction(KLMClientCertificate cert) {
	          clientCert = cert;
	    }
	    public Object run() throws Exception {
			try {
				// A null certificate is refused before anything is stored; otherwise the value
				// returned by addPendingClientCert comes back, and callers cast it to the UUID
				// string.
				if (clientCert == null) {
					throw new KLMException("CTGKM0522E");
				}
				KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
				return keyCertManagement.addPendingClientCert(clientCert);
				
			} catch(Exception e) {
				e.printStackTrace();
				throw e;
			}
	    }
	}
}
