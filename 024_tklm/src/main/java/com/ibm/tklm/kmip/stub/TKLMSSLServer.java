/*
 * Runs a TLS listener that accepts KMIP connections and hands each one to a worker thread. The
 * static initializer reads the TLS protocol setting from the configuration. init(Properties) then
 * loads key managers from the configuration keystore and trust managers, builds an SSLContext,
 * opens the server socket through SocketConfigHelper and creates a cached thread pool. run() loops
 * on accept, sets a read timeout on each socket, and gives it, together with the encoder class,
 * decoder class and dispatcher, to an SSLRequestProcessor on that pool. Socket, pool, codec
 * classes, dispatcher, saved properties and the initd flag are static, so every instance shares
 * them, and init must finish before run can accept anything.
 */
package com.ibm.tklm.kmip.stub;

import com.ibm.jsse2.IBMJSSEProvider2;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.KeyStoreLoaderInterface;
import com.ibm.tklm.common.keystore.TKLMSSLInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.kmip.KMIPDispatcherInterface;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.spi.impl.KeyStoreServiceImpl;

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

public class TKLMSSLServer implements KMIPSSLServer, TKLMSSLInterface {
	private static Logger logger = Logger.getLogger(TKLMSSLServer.class.getName());
    /**
     * Used when the configured port is missing, cannot be parsed, or falls outside 1..65535.
     */
    public static final int    DEFAULT_PORT = 5696;
    /**
     * Returned by getDefaultClientAuth; false makes init(int, boolean) ask for a client
     * certificate rather than require one.
     */
    public static final boolean DEFAULT_NEED_CLIENT_AUTH = false;
    public static final String  ATTR_TIMEOUT = "TransportListener.ssl.timeout";
    /**
     * Configuration key read by getTimeout; its value is in minutes.
     */
    public static final String  ATTR_KMIP_SSL_TIMEOUT = "KMIPListener.ssl.timeout";
    public static final String  ATTR_LISTENER_CIPHERSUITES = "TransportListener.ssl.ciphersuites";
    /**
     * Read once by the static initializer; the KMIP key takes precedence and the TransportListener
     * key is the fallback.
     */
    public static final String  ATTR_KMIP_PROTOCOLS = "KMIPListener.ssl.protocols";
    public static final String  ATTR_LISTENER_PROTOCOLS = "TransportListener.ssl.protocols";
    public static final String  DEFAULT_KMIP_PROTOCOLS = "TLS";
    /**
     * getTimeout falls back to this; run multiplies the result by 60000, so 5 becomes a 300000 ms
     * socket read timeout.
     */
    public static final int     DEFAULT_TIMEOUT = 5; //minutes
    /**
     * Static fields, so every instance shares the socket, dispatcher, codec classes and pool that
     * run passes to each SSLRequestProcessor.
     */
    protected static SSLServerSocket serverSocket;
    protected static KMIPDispatcherInterface dispatcher;
    protected static Class<?> encoderClass;
    protected static Class<?> decoderClass;
    protected static ExecutorService executorService;
    /**
     * Built by init(Properties) from kmip_protocols and the IBMJSSE2 provider; set back to null if
     * building it fails.
     */
    private static SSLContext context;
    private static final String CLASS_NAME =
            TKLMSSLServer.class.getName();
    public static final String CONFIG_KS_NAME = "config.keystore.name";

    public static final String KMIP_SSL_PORT = "KMIPListener.ssl.port";

    /**
     * Loaded once by the static initializer; getPort, getTimeout and init(Properties) all read
     * from it.
     */
    private static Config config = null;
    private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");
    /**
     * First instance constructed; refreshAll does nothing until one exists.
     */
    private static TKLMSSLServer theInst = null;
    
    private static String kmip_protocols = DEFAULT_KMIP_PROTOCOLS;
    /**
     * Saved by init(Properties) so that refreshAll can repeat initialization with the same
     * settings.
     */
    static Properties props = null;
    /**
     * True only after init(Properties) has opened the socket and created the pool; it is cleared
     * when run exits and by shutdown, and init returns at once while it is true.
     */
    static boolean initd = false;
    public static final boolean DEFAULT_CLOSE_CONNECTION = false;
    
    static {
  	  try {
          // Any failure here throws a RuntimeException from a static initializer, so loading the
          // class itself fails.
          config = TKLMUtil.getConfig();
          if (config != null) {
              String temp_kmip_protocols = (String) config.get(TKLMSSLServer.ATTR_KMIP_PROTOCOLS);
              if (temp_kmip_protocols == null) // try the listener property 
              	  temp_kmip_protocols = (String) config.get(TKLMSSLServer.ATTR_LISTENER_PROTOCOLS);
              if (temp_kmip_protocols != null)
              	 kmip_protocols = temp_kmip_protocols;
          }
      } catch (Exception e) {
          logger.debug("Could not get a TKLMConfig instance", e);
          throw new RuntimeException(tpr.getString("CTGKS0008E"));
      }	
    }
    
    /**
     * Per-instance managers loaded by init(Properties) and passed to both the SSLContext and
     * SocketConfigHelper.
     */
    private KeyManager[] kms = null;
    private TrustManager[] tms = null;

    /**
     * Only records the singleton; the caller must still call init(Properties) before run.
     */
    public TKLMSSLServer() {
    	// singleton model to simplify scope 
    	if (theInst == null) theInst = this;
    }
    
    /**
     * If init returns early (for example, no configuration keystore), the codec classes and
     * dispatcher are still set, but initd stays false.
     */
    public TKLMSSLServer( Properties props,
                          Class<?> aEncoderClass,
                          Class<?> aDecoderClass,
                          KMIPDispatcherInterface aDispatcher ) throws Exception {
        init(props);
        setEncoderClass(aEncoderClass);
        setDecoderClass(aDecoderClass);
        setDispatcher(aDispatcher);
        if (theInst == null) theInst = this;
    }

    /**
     * Returns without error, leaving initd false, when props is null, when no keystore is
     * configured, or when either set of managers fails to load. Any of these lets refreshAll try
     * again later.
     */
    public void init(Properties props) throws IOException {
		final String METHOD = "init";
		logger.entry("kmipserver", CLASS_NAME,
				"init");

		if (initd) {
			logger.trace("kmipserver", CLASS_NAME,"init", "KMIP SSL listener is alreay up, returning.");
			return;
		}
		
		if ( props == null) {
	          logger.trace("kmipserver", CLASS_NAME,"init","No properties specified. Can not init");
	          return;
		}
		
        try {
            if (props != null) TKLMSSLServer.props = props;

            // Loaded reflectively by name; a missing class or a failed cast lands in the outer
            // catch and becomes an IOException with message TKLMSSLServer.1.
            Class<?> c = Class.forName("com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader");

            KeyStoreLoaderInterface ksloader = (KeyStoreLoaderInterface) c.newInstance();
            KeyStoreServiceImpl ksService = new KeyStoreServiceImpl();
            KLMKeyStore tklmks = null;
            try {
                //get the TKLM configuration keystore
                String ksname = (String)config.get(CONFIG_KS_NAME);
                if (ksname != null) {
                    tklmks = ksService.getKeyStoreByName(ksname);
                    // The IOException thrown here is caught by the inner catch and then by the
                    // outer catch, so the caller ends up with message TKLMSSLServer.1 and an audit
                    // failure event.
                    if (tklmks == null || tklmks.getKeyStorePwd() == null) {
                        logger.trace("admin", "EKMServer", "init", "ERROR: config KS password null");
                        throw new IOException(tpr.getString("TKLMSSLServer.0"));		
                    }
                }
            }catch(Exception ex) {
                logger.trace("admin", CLASS_NAME, "init", ex);
                throw new IOException(tpr.getString("TKLMSSLServer.0"));
            }

            if (tklmks == null) {
                logger.trace("admin", CLASS_NAME, "init", "No keystore defined");
                return;
            }
            
        	// Key managers are loaded under the name TapeKS and unlocked with the configuration
        	// keystore password; trust managers below are loaded under KMIP with no password.
        	kms = ksloader.loadKeyManagers("TapeKS", tklmks.getKeyStorePwd() );
        	if (kms == null ) {
        		logger.trace("kmipserver",CLASS_NAME,"init", "key managers are not loaded");
        		return;
        	}
        	logger.trace("kmipserver",CLASS_NAME,"init", "found key managers");
        	tms = ksloader.loadTrustManagers("KMIP");
        	if (tms != null ) {
        		logger.trace("kmipserver",CLASS_NAME,"init", "found trust managers");
        	}else {
        		logger.trace("kmipserver",CLASS_NAME,"init", "trust managers are not loaded");        		
        	}
        } catch (Exception e) {
        	logger.debug(e);
        	TKLMUtil.writeAuditRuntimeFailEvent(this, "KMIP SSL Listener is not up", e);
        	throw new IOException(tpr.getString("TKLMSSLServer.1"));
        }    
        // Both manager sets are required; without either one, no socket is opened.
        if (kms == null || tms == null) {
    		initd = false;
        	logger.debug("TrustManagers or KeyManagers not initialized:returning");
        	return;
        }
        int port = getPort();
        boolean clientAuth = getDefaultClientAuth();
        try {
        	// Security.addProvider returns -1 and changes nothing if the provider is already
        	// installed, so repeated init calls do not stack providers.
        	Security.addProvider(new IBMJSSEProvider2());
			// An unsupported protocol string throws here; the catch resets context to null, writes
			// an audit failure and throws IOException TKLMSSLServer.2.
			context = SSLContext.getInstance(kmip_protocols, "IBMJSSE2");
			logger.debug("SSLContext set with " + kmip_protocols + " protocol(s)");
			context.init(kms, tms, null);

		} catch (Exception ex) {
			context = null;
	        logger.debug(ex);
	        TKLMUtil.writeAuditRuntimeFailEvent(this, tpr.getString("TKLMSSLServer.2"),ex );
	        throw new IOException(tpr.getString("TKLMSSLServer.2"));
		}
        
		/* Whether to close the connection after each request; kept open by default */
        if (props != null) {
            // An absent property keeps connections open; otherwise Boolean.parseBoolean applies,
            // so only a case-insensitive "true" makes SSLRequestProcessor close after each
            // request.
            String val = props.getProperty(Messages.getString("SSLServer.29"));
            if ( val == null) {
                SSLRequestProcessor.setCloseConnection(false);
            }else {
                SSLRequestProcessor.setCloseConnection(Boolean.parseBoolean(val));            	
            }
        }

        // The socket is opened before the pool is created and before initd is set, so a failure
        // here leaves initd false and no pool.
        init(port,clientAuth);
        executorService =  Executors.newCachedThreadPool();
        initd = true;
        TKLMUtil.writeAuditRuntimeSuccessEvent(this,tpr.getString("TKLMSSLServerInfo.1"));
        logger.entry("kmipserver",CLASS_NAME,"KMIP SSL listener is up.");
    }

    /**
     * Opens the listening socket on the given port and sets the client-certificate policy on it.
     */
    protected void init(int port, boolean clientAuthReqd) throws IOException {

    			logger.debug("TKLMSSLSERVER init port:clientAuth:" + clientAuthReqd);
    	        try {
    				logger.debug("ssl.SocketFactory.provider="+Security.getProperty("ssl.SocketFactory.provider"));
    				logger.debug("ssl.ServerSocketFactory.provider="+Security.getProperty("ssl.ServerSocketFactory.provider"));
    			} catch (SecurityException e) {
    				logger.debug("SecurityException thrown when trying to read ssl.SocketFactory.provider and/or ssl.ServerSocketFactory.provider system property values, cannot log them");
    			}
        		
        		SocketConfigHelper helper = null;
        		try {
        			helper = new SocketConfigHelper();
        			// The helper builds the socket from kms and tms; its KLMException is wrapped
        			// in an IOException.
        			serverSocket = helper.openSSLServerSocket(port, kms, tms);
        		} catch (KLMException kex) {
        			logger.debug("Unable to create SSL server socket on port : " + port); 
        			throw new IOException(kex); 
        		}
        	
                // Only logs the enabled suites; nothing here changes them.
                String[] enCiphers = serverSocket.getEnabledCipherSuites();
                StringBuffer sb1 = new StringBuffer();
                for (int i = 0; i < enCiphers.length; i++) {
                	sb1.append(enCiphers[i] + ", \n");
                }
                logger.debug("Enabled Cipher Suites:" + sb1.toString());

        		// true requires a client certificate and fails the handshake without one; false
        		// only requests it, so clients without a certificate still connect.
        		if (clientAuthReqd) {
        	        serverSocket.setNeedClientAuth(clientAuthReqd);
        		}
        		else {
        			serverSocket.setWantClientAuth(true);
        			logger.debug("setting wantclientauth to true");
        		}
    }

	/**
	 * Reads the minutes value as a string and trims it. For example, " 10 " gives 10 minutes,
	 * which run turns into 600000 ms. Negative values, unparsable text or a non-String value all
	 * yield DEFAULT_TIMEOUT. Zero passes through, and setSoTimeout(0) means no read timeout.
	 */
	private int getTimeout() {
        int timeout = DEFAULT_TIMEOUT;
        try {
            Object value = config.get(ATTR_KMIP_SSL_TIMEOUT);
            if (value != null ) {
                Integer val = new Integer( ((String) value).trim());
                if ( val.intValue() < 0) {
                	logger.debug("Time out value less than zero, default time used.");
                	timeout = DEFAULT_TIMEOUT;
                }else {
                	timeout = val.intValue();
                }
            }else {
            	logger.debug("No value specified for timeout, using default");
            	timeout = DEFAULT_TIMEOUT;            
            }

        } catch (Exception e) {
        	logger.debug(e);
        	logger.debug("Invalid value for timeout, using default");
        	timeout = DEFAULT_TIMEOUT;
        }
      
        return timeout;
	}
	/**
	 * QUERY KMIP PORT
	 */
	  protected int getPort() {
        int port = DEFAULT_PORT;

        try {

            String value = (String)config.get(KMIP_SSL_PORT);

            if (value == null)
            	return port;
            // "70000" parses but fails the range check below and becomes 5696; "abc" throws
            // NumberFormatException and the catch returns 5696.
            port = new Integer(value).intValue();

            if (port <= 0 || port > 0xFFFF)
            	port = DEFAULT_PORT;

        } catch (Exception e) {
        	logger.debug(e.getMessage());
        	logger.debug("No valid kmip ssl port found in config file, assuming default");
            return DEFAULT_PORT;
        }

        return port;

    }
    
    /**
     * Overridable hook that supplies the clientAuthReqd argument for init(int, boolean).
     */
    protected boolean getDefaultClientAuth(){
        return DEFAULT_NEED_CLIENT_AUTH;
    }

    public void setDispatcher(KMIPDispatcherInterface aDispatcher) {
        dispatcher = aDispatcher;
    }

    public KMIPDispatcherInterface getDispatcher() {
        return dispatcher;
    }

    public void setEncoderClass(Class<?> aEncoderClass) {
        encoderClass = aEncoderClass;
    }

    public Class<?> getEncoderClass() {
        return encoderClass;
    }

    public void setDecoderClass(Class<?> aDecoderClass) {
        decoderClass = aDecoderClass;
    }

    
    public Class<?> getDecoderClass() {
        return decoderClass;
    }

    /**
     * Both branches run the same accept loop; the container branch also waits until activation is
     * complete before each accept.
     */
    public void run() {
    	logger.debug("SSLServer.run()");
    	
    	if( PropertyChecker.isRunningInContainer()) {
    		while (true) {
    			try {
    				// Check to ensure that SKLM activation has been completed
    				// If not, sleep for 1 second and check again
    				while (!TKLMUtil.isSKLMActivated()) {
                        // Polls once a second; an interrupt surfaces as InterruptedException and
                        // is handled by the generic catch below.
                        Thread.sleep(1000);
    				}

    				// If it's a restart, the server socket could have already been closed. Check
    				// to make sure that the serverSocket is not null
    				if (serverSocket != null) {
    					// Accept the connection to SKLM's KMIP Port
    					SSLSocket s = (SSLSocket) serverSocket.accept();
    					
    					if (s != null){
    						// Converts the configured minutes to milliseconds for the read timeout
    						// on the accepted socket.
    						s.setSoTimeout(getTimeout() * 60 * 1000);
    						logger.debug(" port " + s.getPort());
    					}
    					
    					// A cached pool reuses idle threads and creates new ones as needed, so the
    					// thread count grows with concurrent connections.
    					executorService.execute(new SSLRequestProcessor(s, encoderClass, decoderClass, dispatcher));
    				} else {
    					try {
    						// While the socket is null, the loop waits 10 seconds and checks again
    						// instead of exiting.
    						Thread.sleep(10000);
    					} catch (Exception e) {
    					}
    				}
    			} catch (SSLException e) {
                    // An SSLException always ends the loop; it is logged only when no WebSphere
                    // server restart is in progress.
                    if (RestartWebSphereServer.isServerRestarting() == false) {
            			logger.error(Messages.getString("SSLServer.5"),e);
                    }
    				break;
    			} catch (Exception e) {
                    // Other exceptions end the loop only during a server restart; otherwise they
                    // are logged and the loop retries after a 10-second pause.
                    if (RestartWebSphereServer.isServerRestarting() == false) {
    	    			logger.error(Messages.getString("SSLServer.6"), e);
                    } else {
                    	break;
                    }
    				try {
    					Thread.sleep(10000);
    				} catch (Exception e1) {
    				}
    			}
    		}   	 	
    	} else {
    		
    		// Same loop as above but without the activation wait.
    		while (true) {
    			try {
    				// If it's a restart, the server socket could have already been closed. Check
    				// to make sure that the serverSocket is not null
    				if (serverSocket != null) {
    					// Accept the connection to SKLM's KMIP Port
    					SSLSocket s = (SSLSocket) serverSocket.accept();

    					if (s != null) {
    						s.setSoTimeout(getTimeout() * 60 * 1000);
    						logger.debug(" port " + s.getPort());
    					}

    					executorService.execute(new SSLRequestProcessor(s,
    							encoderClass, decoderClass, dispatcher));
    				} else {
    					try {
    						Thread.sleep(10000);
    					} catch (Exception e) {
    					}
    				}
    			} catch (SSLException e) {
    				if (RestartWebSphereServer.isServerRestarting() == false) {
    					logger.error(Messages.getString("SSLServer.5"), e);
    				}
    				break;
    			} catch (Exception e) {
    				if (RestartWebSphereServer.isServerRestarting() == false) {
    					logger.error(Messages.getString("SSLServer.6"), e);
    				} else {
    					break;
    				}
    				try {
    					Thread.sleep(10000);
    				} catch (Exception e1) {
    				}
    			}
    		}

    	}
    	
    	// After the loop ends, the same cleanup as shutdown runs, so a later refreshAll sees initd
    	// false.
    	initd = false;
    	try {
            executorService.shutdownNow();
    	}catch( Exception e) {
            logger.debug("Not able to shut executer service.");
    	}

		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e1) {
	            logger.debug("Not able to close SSL socket.");
			}
		}
		
		serverSocket = null;
    	logger.debug("SSL exits");
    }
    
    /**
     * Closing the socket makes a blocked accept in run throw, and run handles that in its catch
     * blocks. Setting serverSocket to null sends run into its 10-second polling branch.
     */
    public void shutdown() throws Exception {
    	initd = false;
    	try {
            executorService.shutdownNow();
    	}catch( Exception e) {
            logger.debug("Not able to shut executer service.");
    	}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e1) {
	            logger.debug("Not able to close SSL socket.");
			}
		}
		serverSocket = null;    	
    }
    
    /**
     * Reports whether init(Properties) last finished opening the listener and nothing has stopped
     * it since.
     */
    public static boolean getStatus() {
    	return initd;
    }
    
    /**
     * Repeats initialization with the saved properties only when the listener is not up; it does
     * not start a run loop.
     */
    public void refreshAll() throws Exception {
    	logger.debug("entry:refreshAll");
    	
    	if (theInst == null) return;
    	if (!initd) {
    		  init(props);
    	}
    	return;
    } 
    
    

    /**
     * Starts the listener outside the application server, using properties files named on the
     * command line.
     */
    public static void main( String[] args ) throws Exception {

      BasicConfigurator.configure();
      Logger.getRootLogger().setLevel(Level.DEBUG);

      Properties props = new Properties();

      // Each argument is passed to Utilities.loadProperties, all into the same Properties object.
      for (int i = 0; i < args.length; i++)
          Utilities.loadProperties(props, args[i]);


      TKLMSSLServer server = new TKLMSSLServer();
      
      // Initialization happens before the dispatcher and codec classes are set, because init does
      // not use them.
      server.init( props );

      KMIPStub stub = null;

      KMIPDispatcherInterface kmipDispatcher = null;
      // The dispatcher is optional; without the KMIPDispatcher property it stays null and the stub
      // receives null.
      String dispatcherClassName = props.getProperty("KMIPDispatcher");
      if (!Utilities.isEmpty(dispatcherClassName))  {
          logger.debug(MessageFormat.format(Messages.getString("SSLServer.8"), dispatcherClassName));
          Class<?> c = Class.forName(dispatcherClassName);
          kmipDispatcher = (KMIPDispatcherInterface) c.newInstance();
          kmipDispatcher.init(props);
          server.setDispatcher(kmipDispatcher);
      }else{
          logger.debug(Messages.getString("SSLServer.9"));

      }

      // Defaults to KMIPStub when the property is missing.
      String stubClassName = props.getProperty("KMIPStub", "com.ibm.tklm.kmip.stub.KMIPStub");
      if (!Utilities.isEmpty(stubClassName)) {
          logger.debug(MessageFormat.format(Messages.getString("SSLServer.12"), stubClassName));
          Class<?> c = Class.forName(stubClassName);
          stub = (KMIPStub) c.newInstance();
          stub.setDispatcher(kmipDispatcher);   
      } else{
          logger.debug(Messages.getString("SSLServer.13"));

      }

      String encoderClassName = props.getProperty("KMIPEncoder", "com.ibm.tklm.kmip.encoder.TTLVEncoder");
      if (!Utilities.isEmpty(encoderClassName)) {
          logger.debug(MessageFormat.format(Messages.getString("SSLServer.16"), encoderClassName));
          Class<?> c = Class.forName(encoderClassName);
          // The same encoder class goes to both the stub and the server, so run hands it to each
          // SSLRequestProcessor.
          stub.setEncoderClass(c);
          server.setEncoderClass(c);
      }


      String decoderClassName = props.getProperty("KMIPDecoder", "com.ibm.tklm.kmip.decoder.TTLVDecoder");
      if (!Utilities.isEmpty(decoderClassName)) {
          logger.debug(MessageFormat.format(Messages.getString("SSLServer.19"), decoderClassName));
          Class<?> c = Class.forName(decoderClassName);
          // The same decoder class goes to both the stub and the server, like the encoder above.
          stub.setDecoderClass(c);
          server.setDecoderClass(c);
      }


      // KMIPMessage is initialized from the same properties before any connection is accepted.
      KMIPMessage.init(props);

      // Blocks this thread in the accept loop until that loop ends.
      server.run();
  }
}
