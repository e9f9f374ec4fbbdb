package com.ibm.tklm.kmip.stub;

import com.ibm.jsse2.IBMJSSEProvider2;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.keystore.KeyStoreLoaderInterface;
import com.ibm.tklm.common.keystore.TKLMSSLInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.kmip.KMIPDispatcherInterface;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.KeyStoreService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.io.IOException;
import java.security.Security;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This is the SSL server for KMIP. It is designed to be long running; threads are spawned to process the requests.
 *
 * In TKLM, REFRESH_ALL functionality is implemented.
 */
public class TKLMSSLServer implements KMIPSSLServer, TKLMSSLInterface {

	private static Logger logger = Logger.getLogger(TKLMSSLServer.class.getName());

    /**
     * Default port for KMIP SSL connections is 5696.
     */
    public static final int DEFAULT_PORT = 5696;

    /**
     * The default authentication to occur is at the application level, after the TLS session is established. So the
     * server should request authentication at the TLS level, but it should not be required.
     */
    public static final boolean DEFAULT_NEED_CLIENT_AUTH = false;

    /**
     * The socket that will be used to listen for new connections.
     */
    protected static SSLServerSocket serverSocket;

    /**
     * The dispatcher used for handling KMIP events. It will be passed into the SSLRequestProcessors.
     */
    protected static KMIPDispatcherInterface dispatcher;
	
    /**
     * The encoder class that should be used. It will be passed into the SSLRequestProcessors.
     */
    protected static Class<?> encoderClass;
	
    /**
     * The decoder class that should be used. It will be passed into the SSLRequestProcessors.
     */
    protected static Class<?> decoderClass;
	
    /**
     * The thread pool used to process requests.
     */
    protected static ExecutorService executorService;
	
    /**
     * The context used by the server's ssl layer
     */
    private static SSLContext context;

    /**
     * The fully qualified class name of this class. Used for trace purposes.
     */
	private static final String CLASS_NAME = TKLMSSLServer.class.getName(); //$NON-LS-1$

	// Config key holding the name of the keystore used for the SSL context
    public static final String CONFIG_KS_NAME = "config.keystore.name"; //$NON-LS-1$
	
    // Config key holding the listener port
    public static final String KMIP_SSL_PORT = "KMIPListener.ssl.port"; //$NON-LS-1$

    private static Config config = null;
	
	private static KMSDebug dbg = null;

	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	// First instance created, used by refreshAll
	private static TKLMSSLServer theInst = null;
	
	// Properties kept from init so that refreshAll can re-initialize
	static Properties props = null;
	
	// init() runs only once until the listener goes down
	static boolean initd = false;

    /**
     * The default setting for controlling connections to be closed at application layer.
     */
    public static final boolean DEFAULT_CLOSE_CONNECTION = false;
	
    /**
     * The default TKLMSSLServer constructor. The server must be initialized before use.
     */
    public TKLMSSLServer() {
    	// Keep the first instance for refreshAll
    	if (theInst == null)
    	    theInst = this;
	
    }
	
    /**
     * Create and initialize the TKLMSSLServer with the specified properties, encoder and decoder classes, and
     * the dispatcher.
     * 
     * @param props
     *            initialization properties
     * @param encoder
     *            encoder class to use with the request processors
     * @param decoder
     *            decoder class to use with the request processors
     * @param kmipdi
     *            dispatcher to use with the request processors
     * @throws Exception if creation failed. 
     */
    public TKLMSSLServer(Properties props, Class<?> encoder, Class<?> decoder, KMIPDispatcherInterface kmipdi)
		    throws Exception {
	// init runs before the encoder, decoder and dispatcher are set. All four live in static
	// fields, so a second construction replaces the values every instance and every later
	// SSLRequestProcessor sees.
	init(props);
	setEncoderClass(encoder);
	setDecoderClass(decoder);
	setDispatcher(kmipdi);
	if (theInst == null)
	    theInst = this;
    }

    /**
     * Initialization method for TKLMSSLServer
     * 
     * @param props
     *            Properties for the server to use during initialization
     * @exception IOException
     */
    public void init(Properties props) throws IOException {
	String METHOD_NAME = "init"; //$NON-LS-1$
	logger.entry("kmipserver", CLASS_NAME, METHOD_NAME);

	// Keeps a second call, including one from refreshAll, from binding another listener while one
	// is up. initd is cleared again by shutdown and by run when it ends on an SSLException.
	if (initd) {
		logger.trace("kmipserver", CLASS_NAME, METHOD_NAME, "KMIP SSL listener is alreay up, returning."); //$NON-LS-1$ //$NON-LS-2$
		return;
    }
	
	// A null argument leaves every field untouched and initd false.
	if(props == null) {
		logger.trace("kmipserver", CLASS_NAME, METHOD_NAME, "No properties specified. Can not init"); //$NON-LS-1$ //$NON-LS-2$
		return;
	}

	KeyManager[] keyManagers = null;
	TrustManager[] trustManagers = null;
	KeyStoreLoaderInterface ksli = null;
	
	try {
		// Keep the properties for refreshAll
		if (props != null)
			TKLMSSLServer.props = props;
		
		try {
			config = TKLMUtil.getConfig();
			dbg = TKLMUtil.getDebug();
		} catch (Exception e) {
			throw new IOException (tpr.getString("CTGKS0008E"));
		}
		
		// The loader is created by name. A missing class or failed instantiation is caught by the
		// outer handler, audited and rethrown as a generic IOException.
		Class<?> ksClass = Class.forName("com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader");
		ksli = (KeyStoreLoaderInterface)ksClass.newInstance();
		
		// We will use Common TKLM KeyStore for SSL
		KeyStoreService kss = ServiceFactory.getKeyStoreService();
		KLMKeyStore tklmKS = null;
		try {

			String ksName = (String)config.get(CONFIG_KS_NAME);
			if (ksName != null) {
				tklmKS = kss.getKeyStoreByName(ksName);
				// A configured name that finds no keystore, or one without a password, is an
				// error. An absent name is not an error and ends at the "No keystore defined"
				// return below.
				if(tklmKS == null || tklmKS.getKeyStorePwd() == null) {
					logger.trace("admin", "EKMServer", METHOD_NAME, "ERROR: config KS password null"); //$NON-LS-1$ //$NON-LS-2$
					throw new IOException(tpr.getString("TKLMSSLServer.0")); //$NON-LS-1$
				}
			}
		} 
		catch (Exception e) {
			// The IOException thrown just above also lands here and is replaced by one with the
			// same message; the original cause is only traced.
			logger.trace("admin", CLASS_NAME, METHOD_NAME, e); //$NON-LS-1$ //$NON-LS-2$
			throw new IOException(tpr.getString("TKLMSSLServer.0")); //$NON-LS-1$
		}
		
		// The keystore name may be missing from the config
		if(tklmKS == null) {
			logger.trace("admin", CLASS_NAME, METHOD_NAME, "No keystore defined"); //$NON-LS-1$ //$NON-LS-2$
			// Returns without error and leaves initd false, so getStatus reports down and a later
			// refreshAll tries again.
			return;
		}
		
		// Key managers come from "TapeKS" and are unlocked with the password of the keystore named
		// in the config.
		keyManagers = ksli.loadKeyManagers("TapeKS", tklmKS.getKeyStorePwd()); //$NON-LS-1$

		// load TapeKS certificates
		if (keyManagers == null) {
			logger.trace("kmipserver", CLASS_NAME, METHOD_NAME, "key managers are not loaded");
			return;
		}
		else
			logger.trace("kmipserver", CLASS_NAME, METHOD_NAME, "found key managers");
		
		trustManagers = ksli.loadTrustManagers("TapeKS"); //$NON-LS-1$

		if (trustManagers != null)
			logger.trace("kmipserver", CLASS_NAME, METHOD_NAME, "found trust managers");
		else
			logger.trace("kmipserver", CLASS_NAME, METHOD_NAME, "trust managers are not loaded");
	} catch (Exception e) {
		logger.debug(e);

		TKLMUtil.writeAuditRuntimeFailEvent(this, "KMIP SSL Listener is not up", e); //$NON-LS-1$

		throw new IOException(tpr.getString("TKLMSSLServer.1")); //$NON-LS-1$
	}

	// Both arrays are required. Missing trust managers are only logged above, but they stop
	// startup here without an exception.
	if (keyManagers == null || trustManagers == null) {
		initd = false;
		logger.debug("TrustManagers or KeyManagers not initialized:returning");
		return;
	}

	// Derive port from config file
	int port = getPort();

	// Now start the actual SSL listening layer
	boolean clientai = getDefaultClientAuth();
	try {
		// The provider must be registered before it is requested by name. addProvider returns -1
		// and changes nothing if it is already installed, so repeated init calls do not stack
		// providers.
		Security.addProvider(new IBMJSSEProvider2());
		TKLMSSLServer.context = SSLContext.getInstance("SSL_TLS", "IBMJSSE2");
		// A null SecureRandom makes the context use the default source of randomness.
		TKLMSSLServer.context.init(keyManagers, trustManagers, null);
	} catch (Exception e) {
		TKLMSSLServer.context = null;
		logger.debug(e);
		TKLMUtil.writeAuditRuntimeFailEvent(this, tpr.getString("TKLMSSLServer.2"), e); //$NON-LS-1$
		throw new IOException(tpr.getString("TKLMSSLServer.2")); //$NON-LS-1$
	}

	// Close the connection after every KMIP message request ?
	if (props != null) {
		// An absent property means connections stay open. Any value other than "true" (case
		// ignored) parses to false.
		String isClose = props.getProperty(Messages.getString("SSLServer.29")); //$NON-LS-1$
		if (isClose == null)
		    SSLRequestProcessor.setCloseConnection(DEFAULT_CLOSE_CONNECTION);
		else
		    SSLRequestProcessor.setCloseConnection((new Boolean(isClose)).booleanValue());
	}

	// main initialization to server socket, under which layer TLS uses keyStores
	init(port, clientai);

        // The pool is created only after the socket is bound. A cached pool adds a thread per
        // concurrent connection and reuses idle ones.
        executorService = Executors.newCachedThreadPool();
	// Set last, so getStatus reports true only once a socket is listening and the pool exists.
	initd = true;
    TKLMUtil.writeAuditRuntimeSuccessEvent(this, tpr.getString("TKLMSSLServerInfo.1")); //$NON-LS-1$
	logger.entry("kmipserver", CLASS_NAME, "KMIP SSL listener is up.");
    }

    /**
     * initialize the server port and client authentication requirement.
     * 
     * @param port
     *            port to use
     * @param needClientAuth
     *            whether or not client authentication is required
     * @throws IOException if any failure
     */
    protected void init(int port, boolean needClientAuth) throws IOException {
	logger.debug("TKLMSSLSERVER init port:clientAuth:" + needClientAuth);
	try {
		logger
				.debug("ssl.SocketFactory.provider=" + Security.getProperty("ssl.SocketFactory.provider"));
		logger.debug("ssl.ServerSocketFactory.provider="
				+ Security.getProperty("ssl.ServerSocketFactory.provider"));
	} catch (SecurityException ignored) {
		logger
				.debug("SecurityException thrown when trying to read ssl.SocketFactory.provider and/or ssl.ServerSocketFactory.provider system property values, cannot log them");
	}
	// Binds on all local addresses; an IOException here, such as a port already in use, propagates
	// out of init before initd is set.
	serverSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port);
	if (needClientAuth) {
	    // Required client authentication makes the handshake fail for clients that present no
	    // certificate.
	    serverSocket.setNeedClientAuth(needClientAuth);
	} else {
	    /*
	     * If we don't need client auth, this doesn't mean that we can't even use it. Set wantClientAuth so that if
	     * the client wishes to do SSL client auth, they can.
	     */
	    this.serverSocket.setWantClientAuth(true);
	    logger.debug("setting wantclientauth to true");
	}
    }

    /**
     * Reads the listener port from the config, falling back to the default port.
     * 
     * @return integer port
     */
    protected int getPort() {
	String tmpPort = null;
	try {
	    // The value must be a decimal string. Example: absent, "abc", "0" and "70000" all give
	    // 5696, while "5697" gives 5697.
	    tmpPort = (String) config.get(KMIP_SSL_PORT);
	    if (tmpPort == null)
		return DEFAULT_PORT;
	    else {
		Integer port = new Integer(tmpPort);
		if (port <= 0 || port > 65535) // is that an illegal port?
		    port = DEFAULT_PORT;
		return port;
	    }
	} catch (Exception e) {
	    logger.debug(e.getMessage());
	    logger.debug("No valid kmip ssl port found in config file, assuming default");
	    return DEFAULT_PORT;
	}
    }

    protected boolean getDefaultClientAuth() {
	return DEFAULT_NEED_CLIENT_AUTH;
    }

    public void setDispatcher(KMIPDispatcherInterface dispatcher) {
	// These setters write static fields, so a change through any instance affects all processors
	// created afterwards.
	this.dispatcher = dispatcher;
    }

    public KMIPDispatcherInterface getDispatcher() {
	return dispatcher;
    }

    public void setEncoderClass(Class<?> clazz) {
	this.encoderClass = clazz;
    }

    public Class<?> getEncoderClass() {
	return encoderClass;
    }

    public void setDecoderClass(Class<?> clazz) {
	this.decoderClass = clazz;
    }

    public Class<?> getDecoderClass() {
	return decoderClass;
    }

    /**
     * Main loop of the TKLMSSLServer, waiting on KMIP requests.
     */

    public void run() {

	logger.debug("SSLServer.run()");

	SSLSocket socket = null;

	// Each accepted socket goes to the pool so a slow client does not hold up accept. Non-SSL
	// failures wait 10 seconds and retry; only an SSLException ends the loop.
	while (true) {
	    try {
	    	if(serverSocket != null) {
				socket = (SSLSocket) serverSocket.accept();
				executorService.execute(new SSLRequestProcessor(socket, encoderClass, decoderClass, dispatcher));
	    	} else {
	    		// Listener is shut down; keep the thread alive and wait
	    		try {
	    			// While no socket is set, the thread polls every 10 seconds. When init assigns
	    			// a new static serverSocket, this loop picks it up without a new run call.
	    			Thread.sleep(10000);
	    		} catch (Exception e) {	}
	    	}
	    } catch (SSLException e) {
			logger.error(Messages.getString("SSLServer.5"), e); //$NON-LS-1$
			// Clearing initd makes getStatus report down and lets refreshAll re-initialize; this
			// thread then ends.
			initd = false; // As our thread goes out we need to reset static initd to false
			serverSocket = null; 
			logger.debug("SSL exits");
			return;
	    } catch (Exception e) {
			// An exception was thrown in the try block but it was not an SSL exception
			logger.error(Messages.getString("SSLServer.6"), e); //$NON-LS-1$
			try {
				Thread.sleep(10000);
			} catch (Exception e1) {
			}
	    }
	}
    }

    /**
     * For simple shutdown functionality. Developers will have to make sure any state that needs to be saved should be
     * persisted.
     * 
     * @exception Exception
     *                if an error occurred during shutdown.
     */
    public void shutdown() throws Exception {
    	// The run loop sees the null socket and starts polling, and refreshAll may re-initialize
    	// from the stored properties.
    	initd = false;
	SSLServerSocket s = serverSocket;
	serverSocket = null;
	if (s != null)
		s.close();
    }

    public static boolean getStatus() {
    	if (initd)
    		return true;
    	else
    		return false;
    }

    // Re-initializes the listener with the stored properties if it is not up.
    public void refreshAll() throws Exception {
	logger.debug("entry:refreshAll");

	// theInst is set by the first instance created, so refreshAll does nothing before that.
	if (theInst == null) {
		return;
	}
	
	// If no properties were ever stored, init returns at once and the listener stays down.
	if (!initd)
		init(props);
   }
   
    // Standalone entry point for testing.
    public static void main(String[] args) throws Exception {

	BasicConfigurator.configure();
	Logger.getRootLogger().setLevel(Level.DEBUG);

	Properties props = new Properties();

	for (int i = 0; i < args.length; i++) {
	    Utilities.loadProperties(props, args[i]);
	}

	TKLMSSLServer server = new TKLMSSLServer();
	server.init(props);

	KMIPDispatcherInterface dispatcher = null;
	KMIPStub stub = null;
	String dispClassName = props.getProperty("KMIPDispatcher");
	if (!Utilities.isEmpty(dispClassName)) {
	    logger.debug(MessageFormat.format(Messages.getString("SSLServer.8"), dispClassName)); //$NON-LS-1$
	    dispatcher = (KMIPDispatcherInterface) Class.forName(dispClassName).newInstance();
	    dispatcher.init(props);
	    server.setDispatcher(dispatcher);
	} else {
	    logger.debug(Messages.getString("SSLServer.9")); //$NON-LS-1$
	}

	String stubClassName = props.getProperty("KMIPStub", "com.ibm.tklm.kmip.stub.KMIPStub");
	if (!Utilities.isEmpty(stubClassName)) {
	    logger.debug(MessageFormat.format(Messages.getString("SSLServer.12"), stubClassName)); //$NON-LS-1$
	    stub = (KMIPStub) Class.forName(stubClassName).newInstance();
	    stub.setDispatcher(dispatcher);
	} else {
	    logger.debug(Messages.getString("SSLServer.13")); //$NON-LS-1$
	}

	String encClassName = props.getProperty("KMIPEncoder", "com.ibm.tklm.kmip.encoder.TTLVEncoder");
	if (!Utilities.isEmpty(encClassName)) {
	    logger.debug(MessageFormat.format(Messages.getString("SSLServer.16"), encClassName)); //$NON-LS-1$
	    Class encClass = Class.forName(encClassName);
	    stub.setEncoderClass(encClass);
	    server.setEncoderClass(encClass);
	}

	String decClassName = props.getProperty("KMIPDecoder", "com.ibm.tklm.kmip.decoder.TTLVDecoder");
	if (!Utilities.isEmpty(decClassName)) {
	    logger.debug(MessageFormat.format(Messages.getString("SSLServer.19"), decClassName)); //$NON-LS-1$
	    Class decClass = Class.forName(decClassName);
	    stub.setDecoderClass(decClass);
	    server.setDecoderClass(decClass);
	}
	
	// Must come before run, which loops and returns only after an SSLException.
	KMIPMessage.init(props);
	server.run();
    }
}
