/*
 * Listens for TLS connections that carry replication data and hands each accepted socket to a
 * ReplicationSSLTransport, which runs on a container-managed executor. init must run before run:
 * it picks the port from the replication config, loads key and trust managers through a loader
 * created by reflection, and looks up the executor by JNDI. run opens the server socket through
 * SocketConfigHelper and serves one connection at a time, waiting while ReplicationStatus reports
 * the listener running before it closes the transport and loops. Socket-level failures lead to
 * reopen retries; other failures shut the socket, wake threads waiting on the ReplicationStatus
 * monitor, write an audit event and rethrow. One instance is kept in a static field, created
 * reflectively by getInstance.
 */
package com.ibm.tklm.server.replication.transport;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.KeyStoreLoaderInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.server.api.spi.impl.KeyStoreServiceImpl;
import com.ibm.tklm.server.replication.ReplicationStatus;

import java.io.IOException;
import java.net.SocketException;

import javax.enterprise.concurrent.ManagedExecutorService;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * The controller class for the TKLM server master SSL listener service. Creates
 * an SSL server socket that uses the Replication transport. Starts Replication
 * transport processing for each client connection with the master or replica
 * server.
 */

public class ReplicationSSLListener implements Runnable {

	// Config file attributes.
	// Timeout attribute.
	public static final String ATTR_TIMEOUT = "TransportListener.ssl.timeout";
	// Protocol attribute.
	public static final String ATTR_PROTOCOLS = "TransportListener.ssl.protocols";
	// Cipher suites attribute.
	public static final String ATTR_CIPHERSUITES = "TransportListener.ssl.ciphersuites";

	// Client authentication attribute.
	public static final String ATTR_CLIENTAUTHN = "TransportListener.ssl.clientauthentication";

	// TCP/IP port where the server listens for SSL connections.
	public static final String ATTR_MSTRPORT = "replication.MasterListenPort";

	// TCP/IP port where the server listens for SSL connections.
	public static final String ATTR_CLONPORT = "restore.ListenPort";

	/**
	 * Config key naming the keystore whose password init passes to the loader when it loads the
	 * key managers.
	 */
	private static final String CONFIG_KS_NAME = "config.keystore.name";

	/**
	 * Class name that getInstance() loads by reflection when no class is given.
	 */
	private final static String REPSSLLISTENER_CLASS = "com.ibm.tklm.server.replication.transport.ReplicationSSLListener";

	/**
	 * Set in init; run synchronizes on it and calls notifyAll after the server socket is reopened
	 * or the listener stops, so threads waiting on this monitor can react.
	 */
	private ReplicationStatus replicationStatus = null;
	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static ReplicationSSLListener RSLInstance = null;

	// Configuration for this listener.
	protected Config config;
	/**
	 * Passed, together with config, to each transport before it is submitted.
	 */
	protected ReplicationConfig rconfig;

	// Debugging class.
	protected KMSDebug debug = KMSDebug.getDebug();

	// Port where we listen for SSL client connections.
	protected int port;

	// SSL Server socket.
	protected SSLServerSocket ssl_server_sock;

	// Audit class.
	protected Audit audit = Audit.getInstance();

	// Status.
	// -1 terminated
	// 1 running
	protected int status;

	// localized strings
	protected PropertyResource pr = new PropertyResource("com.ibm.tklm.common.nls.");
	/**
	 * Second message bundle, used for the audit message key and for the keystore error thrown from
	 * init's catch block.
	 */
	protected PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	// key managers
	protected KeyManager[] kms = null;
	// trust managers
	protected TrustManager[] tms = null;

	/**
	 * Looked up by JNDI in init; run submits each accepted connection's transport to it.
	 */
	private ManagedExecutorService executorService;

	/**
	 * Initialize instance of
	 * com.ibm.tklm.server.replication.transport.ReplicationSSLListener.
	 * 
	 */

	public void init(Config config, ReplicationConfig rconfig, boolean master) throws ReplicationTransportUndefinedException,
			KLMException {

		String value;

		debug.entry("transport", "ReplicationSSLListener", "init()");

		this.config = config;
		this.rconfig = rconfig;

		this.replicationStatus = ReplicationStatus.getInstance();

		// The loader implementation is loaded by name, so this class compiles against
		// KeyStoreLoaderInterface only; lookup and instantiation failures are just traced.
		Class<?> c = null;
		try {
			c = Class.forName("com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader");
		} catch (ClassNotFoundException e1) {
			debug.trace("transport", "ReplicationSSLListener", "init()", "Could not find class KeyStoreLoader", e1);
		}
		KeyStoreLoaderInterface ksloader = null;
		try {
			ksloader = (KeyStoreLoaderInterface) c.newInstance();
		} catch (IllegalAccessException e1) {
			debug.trace("transport", "ReplicationSSLListener", "init()", "IllegalAccessException when getting instance of keystore", e1);
		} catch (InstantiationException e1) {
			debug.trace("transport", "ReplicationSSLListener", "init()", "InstatiationException when getting instance of keystore", e1);
		}
		// The master port is read first and is the value used when master is true.
		value = (String) initProp(rconfig, ATTR_MSTRPORT);
		if (value == null || value.equalsIgnoreCase("")) {
			debug.trace("transport", "ReplicationSSLListener", "init", "replicationMasterListenerPort is not specified, or not found");
		}

		// A non-master listener replaces the value with the restore port, so with master=false and
		// restore.ListenPort "1111" the port is 1111 whatever the master port says.
		if (!master) {
			value = (String) initProp(rconfig, ATTR_CLONPORT);
		}
		// A null value means neither the full key nor its suffix was found; the else branch then
		// throws ReplicationTransportUndefinedException.
		if (value != null) {
			if (value.equalsIgnoreCase("")) {
				debug.trace("transport", "ReplicationSSLListener", "init", "SSL port is not specified, or not found");
			}
			try {
				// "0" or "-5" parse but raise KLMException (invaltcp), which is not caught here;
				// "abc" or "" raise NumberFormatException, which becomes KLMException with the
				// parse message appended, or ReplicationTransportUndefinedException when that
				// message is null.
				port = new Integer(value).intValue();
				if (port <= 0)
					throw new KLMException(pr.getString("invaltcp"));
			} catch (NumberFormatException ex) {
				debug.trace("transport", "ReplicationSSLListener", "init", ex);
				String msg = ex.getMessage();
				if (msg != null) {
					debug.exit("transport", "ReplicationSSLListener", "init()");
					throw new KLMException(pr.getString("invalssl") + " " + msg);
				} else {
					debug.exit("transport", "ReplicationSSLListener", "init()");
					throw new ReplicationTransportUndefinedException(pr.getString("invalssl"));
				}
			}
			
			String protocol = (String) initProp(config, ATTR_PROTOCOLS);
    		if( protocol == null ){
    			protocol = "TLS";
    		}
			


			KeyStoreServiceImpl ksService = new KeyStoreServiceImpl();
			KLMKeyStore tklmks = null;
			try {
				// Every failure in this block, including the KLMException thrown inside it for a
				// missing keystore or password, is replaced by the catch with a KLMException built
				// from the tpr bundle.
				String ksname = (String) this.config.get(CONFIG_KS_NAME);
				if (ksname != null) {
					tklmks = ksService.getKeyStoreByName(ksname);
					if (tklmks == null || tklmks.getKeyStorePwd() == null) {
						debug.trace("admin", "EKMServer", "init", "ERROR: config KS password null");
						debug.exit("transport", "ReplicationSSLListener", "init()");
						throw new KLMException(pr.getString("TKLMSSLServer.0"));
					}
				}
			} catch (Exception ex) {
				debug.trace("admin", "ReplicationSSLListener", "init", ex);
				debug.exit("transport", "ReplicationSSLListener", "init()");
				throw new KLMException(tpr.getString("TKLMSSLServer.0"));
			}

			try {
				debug.trace("transport", "ReplicationSSLListener", "init", "Loading key managers");
				// Any exception while loading ends init with a KLMException. A loader that returns
				// null is only traced, so init can return with kms or tms still null.
				kms = ksloader.loadKeyManagers("TapeKS", tklmks.getKeyStorePwd());
				if (kms != null) {
					debug.trace("transport", "ReplicationSSLListener", "init", "found key managers");
				} else {
					debug.trace("transport", "ReplicationSSLListener", "init", "ERROR key managers cann not be loaded");
				}
				debug.trace("transport", "ReplicationSSLListener", "init", "Loading trust managers");
				// Trust managers are loaded from the same keystore name, without a password.
				tms = ksloader.loadTrustManagers("TapeKS");
				if (tms != null) {
					debug.trace("transport", "ReplicationSSLListener", "init", "found trust managers");
				} else {
					debug.trace("transport", "ReplicationSSLListener", "init", "trust managers cannot be loaded");
				}

			} catch (KLMException e) {
				debug.exit("transport", "ReplicationSSLListener", "init()");
				throw new KLMException("TrustMgrs/KeyManagers not initialized");
			}

			catch (Exception e) {
				e.printStackTrace();
				debug.exit("transport", "ReplicationSSLListener", "init()");
				throw new KLMException("TrustMgrs/KeyManagers not initialized");
			}
			
            try {
           		// Java EE default managed executor; a NamingException is only traced and leaves
           		// executorService unassigned.
           		executorService = (ManagedExecutorService) new javax.naming.InitialContext().lookup("java:comp/DefaultManagedExecutorService");
       		} catch (NamingException e1) {
            	debug.trace("admin", "ReplicationSSLListener", "init", e1);
			}
			debug.exit("transport", "ReplicationSSLListener", "init()");

		} else {
			// Reached when value is null after both lookups.
			debug.trace("transport", "ReplicationSSLListener", "init", "SSL port is not specified, or not found");
			debug.exit("transport", "ReplicationSSLListener", "init()");
			throw new ReplicationTransportUndefinedException(pr.getString("specssl"));
		}
	}

	/**
	 * Read properties from Replication and Config files.
	 * 
	 * @param config
	 *            config used to store settings.
	 */
	protected Object initProp(ReplicationConfig config, String key) throws KLMException {

		debug.entry("transport", "ReplicationSSLListener", "initProp()");

		// The full key is tried first, then the text after its first dot:
		// "replication.MasterListenPort" falls back to "MasterListenPort". A key with no dot gives
		// indexOf -1, substring(0), so the same key is simply retried.
		Object value = config.get(key);
		if (value == null) {
			// try to exclude class name prefix
			value = config.get(key.substring(key.indexOf(".") + 1));
			if (value == null) {
				debug.trace("transport", this.getClass().getName(), "initProp", key + " value can not be found in config");
			} else {
				debug.trace("transport", this.getClass().getName(), "initProp", key + "=" + value);
			}
		}
		debug.exit("transport", "ReplicationSSLListener", "initProp()");
		return value;
	}

	/**
	 * Read properties from Replication and Config files.
	 * 
	 * @param config
	 *            config used to store settings.
	 */
	protected Object initProp(Config config, String key) throws KLMException {

		debug.entry("transport", "ReplicationSSLListener", "initProp()");

		// Same two-step lookup as the ReplicationConfig overload, against the general Config.
		Object value = config.get(key);
		if (value == null) {
			// try to exclude class name prefix
			value = config.get(key.substring(key.indexOf(".") + 1));
			if (value == null) {
				debug.trace("transport", this.getClass().getName(), "initProp", key + " value can not be found in config");
			} else {
				debug.trace("transport", this.getClass().getName(), "initProp", key + "=" + value);
			}
		}
		debug.exit("transport", "ReplicationSSLListener", "initProp()");
		return value;
	}

	/**
	 * Port parsed in init or later replaced by setPort.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Creates a server SSL socket and processes SSL iteraction. For each
	 * accepted connection, a new
	 * com.ibm.tklm.server.replication.transport.ReplicationSSLTransport is
	 * submitted to the managed executor service.
	 * 
	 * @see com.ibm.tklm.server.replication.transport.ReplicationSSLTransport.
	 */
	public void run() {

		debug.entry("transport", "ReplicationSSLListener", "run()");

			ReplicationStatus rstat = null;

			SocketConfigHelper helper = null;

			// Without the status object, run returns before any socket is opened.
			try {
				rstat = ReplicationStatus.getInstance();
			} catch (com.ibm.tklm.common.exception.KLMException ex) {
				debug.trace("transport", "ReplicationSSLListener", "run()", "Error getting instance of ReplicationStatus", ex);
				debug.exit("transport", "ReplicationSSLListener", "run()");
				return;
			}

			// Each pass serves at most one connection; the loop ends only by return or by a thrown
			// RuntimeException.
			while (true) {

				// Checked at the top of every pass so a server restart closes the socket before
				// another accept starts.
				if (RestartWebSphereServer.isServerRestarting()) {
					debug.trace("transport", "ReplicationSSLListener", "run()", "SSL server socket is closed");
					shutdown();
					return;
				}

				try {

					debug.entry("transport", "ReplicationSSLListener", "Creating new socket to listen");
					helper = new SocketConfigHelper();
					// A socket is opened only when none exists or it is unbound, so after a
					// finished transfer the same server socket is reused for the next accept.
					if (ssl_server_sock == null) {
						ssl_server_sock = helper.openSSLServerSocket(port, kms, tms);
						status = 1;
					}else if( !ssl_server_sock.isBound() ){
						ssl_server_sock = helper.openSSLServerSocket(port, kms, tms);
						status = 1;
					}
					// Set to require client authentication.
					ssl_server_sock.setNeedClientAuth(true);

				} catch (Exception ex) {
					debug.trace("transport", "SSLListener", "run()", ex);
					shutdown();
					synchronized (replicationStatus) {
						replicationStatus.notifyAll();
					}
					debug.exit("transport", "ReplicationSSLListener", "run()");
					return;
				}

				try {

					// Wait for incoming client connection.
					debug.trace("transport", "ReplicationSSLListener", "run()", "listening on port " + port + " Waiting for backup to received from master");
					// The flag is set before accept; the wait at the end of this block lasts until
					// getListenerRunning returns false.
					rstat.setListenerRunning(true);

					SSLSocket ssl_sock;
					// Blocks until a client connects; if shutdown closes the socket from another
					// thread, accept throws and the status -1 check in the catch returns quietly.
					ssl_sock = (SSLSocket) ssl_server_sock.accept();
					debug.trace("transport", "ReplicationSSLListener", "run()", "connection accepted on port " + port + " Restore started");

					// Create and initialize the transport for the accepted connection
					ReplicationSSLTransport transport = new ReplicationSSLTransport(ssl_sock);
					transport.init(rconfig, config);

					// Submit the transport to the executor service
					debug.trace("transport", "ReplicationSSLListener", "run()", "Start receive on port " + port);
					executorService.submit(transport);
					debug.trace("transport", "ReplicationSSLListener", "run()", "After receive on port " + port);
					// Polls once per second and holds this thread until the flag goes false, so a
					// second connection is not accepted while one transfer is in progress.
					while (rstat.getListenerRunning()) {
						Thread.sleep(1000);
					}
					debug.trace("transport", "ReplicationSSLListener", "run()", "Closing socket");
					transport.close();
					debug.trace("transport", "ReplicationSSLListener", "run()", "Restore completed");
				} catch (Exception ex) {

					// Checked before anything else so an exception caused by a server restart ends
					// the listener without an audit event.
					if( RestartWebSphereServer.isServerRestarting()) {
						debug.trace("transport", "ReplicationSSLListener", "run()", "SSL server socket is closed");
						shutdown();
						return;
					}
					
					debug.trace("transport", "ReplicationSSLListener", "run()", ex);

					// Status -1 means shutdown already closed the socket, so the exception is
					// taken as expected and run returns.
					if (status == -1) {
						debug.trace("transport", "ReplicationSSLListener", "run()", "SSL server socket is closed");
						debug.exit("transport", "ReplicationSSLListener", "run()");
						return;
					}
					// SocketException extends IOException, so it must be tested before the
					// IOException branch; here the socket is reopened once a second until it
					// succeeds or shutdown sets status to -1.
					if (ex instanceof java.net.SocketException) {
						boolean ipLoop = true;
						while (ipLoop) {
							try {
								Thread.sleep(1000);
							} catch (Exception ex2) {
							}
							synchronized (replicationStatus) {

								try {
									// The socket is reopened while holding the replicationStatus
									// monitor; notifyAll runs only after a successful open because
									// the failure path continues past it.
									ssl_server_sock = helper.openSSLServerSocket(port, kms, tms);
									ipLoop = false;
									status = 1;

								} catch (Exception ex2) {
									if (status == -1) {
										debug.trace("transport", "ReplicationSSLListener", "run()", "SSL server socket is closed");
										debug.exit("transport", "ReplicationSSLListener", "run()");
										return;
									}
									continue;
								}
								replicationStatus.notifyAll();
							}
						}
					} else if (ex instanceof java.io.IOException) {
						// Any other IOException is fatal: status -1, socket closed, waiters woken,
						// audit written, then the cause is rethrown in a RuntimeException that
						// ends this thread.
						if (!checkNetworkRecycledException(ex)) {
							status = -1;
							shutdown();
							synchronized (replicationStatus) {
								replicationStatus.notifyAll();
							}
							this.writeAuditFailEvent(ex, tpr.getString("CTGKS0011E"));
							debug.trace("transport", "ReplicationSSLListener", "run()", "SSL server socket is closed");
							debug.exit("transport", "ReplicationSSLListener", "run()");
							// even if nothing cares about the exception, attempt
							// to signal something strange
							RuntimeException nownownow = new RuntimeException();
							throw (RuntimeException) nownownow.initCause(ex);
						} else {
							// A network recycle on z/OS is handled with the same once-a-second
							// reopen loop as a SocketException.
							debug.trace("transport", "ReplicationSSLListener", "run()", "com.ibm.net.NetworkRecycledException received");
							boolean ipLoop = true;
							while (ipLoop) {
								try {
									Thread.sleep(1000);
								} catch (Exception ex2) {
								}
								synchronized (replicationStatus) {
									try {
										ssl_server_sock = helper.openSSLServerSocket(port, kms, tms);

										ipLoop = false;
										status = 1;
									} catch (Exception ex2) {
										if (status == -1) {
											debug.trace("transport", "ReplicationSSLListener", "run()", "SSL server socket is closed");
											debug.exit("transport", "ReplicationSSLListener", "run()");
											return;
										}
										continue;
									}
									replicationStatus.notifyAll();
								}
							}
						}
					} else {
						// Unknown situation, so terminate.
						status = -1;
						shutdown();
						synchronized (replicationStatus) {
							replicationStatus.notifyAll();
						}
						this.writeAuditFailEvent(ex, tpr.getString("CTGKS0011E"));
						debug.trace("transport", "ReplicationSSLListener", "run()", "SSL server socket is closed");
						debug.exit("transport", "ReplicationSSLListener", "run()");
						// even if nothing cares about the exception, attempt to
						// signal something strange
						RuntimeException nownownow = new RuntimeException();
						throw (RuntimeException) nownownow.initCause(ex);
					}
				}
			}
	}

	/**
	 * Returns true only when os.name is exactly "z/OS" and ex is an instance of the class loaded
	 * by name. Because & evaluates both sides, Class.forName runs on every platform; a missing
	 * class or a null os.name ends in the catch and returns false.
	 */
	private boolean checkNetworkRecycledException(Exception ex) {
		try {
			if (System.getProperty("os.name").equals("z/OS") & Class.forName("com.ibm.net.NetworkRecycledException").isInstance(ex))
				return true;
			else
				return false;
		} catch (Exception ex2) {
			return false;
		}
	}

	/**
	 * Builds the audit text as msg, then ":" and the exception message if there is one, then a
	 * line separator and one stack frame per line. For msg "M" and message "reset" the result
	 * starts "M:reset". A "stop" Runtime_Event is recorded only when runtime failure auditing is
	 * on.
	 */
	void writeAuditFailEvent(Exception e, String msg) {
		try {
			String stacktrace = null;
			StackTraceElement[] ste = null;
			ste = e.getStackTrace();
			if (ste != null) {
				for (int i = 0; i < ste.length; i++) {
					if (stacktrace == null) {
						stacktrace = ste[i].toString() + "\n";
					} else {
						stacktrace = stacktrace + ste[i].toString() + "\n";
					}
				}
			}
			if (stacktrace == null) {
				stacktrace = "";
			}

			if (e.getMessage() != null) {
				msg = msg + ":" + e.getMessage();
			}

			// msg is null here only if the caller passed null and the exception had no message, in
			// which case the text is just the frames.
			if (msg != null) {
				stacktrace = msg + TKLMUtil.LINE_SEP + stacktrace;
			}

			if (audit.isOn("runtime", "failure")) {
				Runtime_Event re = new Runtime_Event(this, "stop", stacktrace, false);
				audit.record(re);
			}
		} catch (KLMException e1) {
			// When this exception is caught, the server is in a bad state and
			// cannot write audit events.
			// Could not log the error with an audit event.
		}
	}

	/**
	 * Stops the listener. Closes the server socket.
	 */

	public void shutdown() {

		debug.entry("transport", "ReplicationSSLListener", "shutdown");

		// Status is set before closing so that the exception this close causes in run's blocked
		// accept is recognized as a deliberate stop.
		status = -1;

		if (ssl_server_sock != null) {

			try {
				ssl_server_sock.setSoTimeout(1);
				ssl_server_sock.setReuseAddress(true);
				ssl_server_sock.close();
			} catch (IOException ex) {
				debug.trace("transport", "ReplicationSSLListener", "shutdown", ex);
				// Nothing else we can do, so just eat the exception.
			}

			// Clearing the field makes the next pass of run open a new socket instead of reusing
			// the closed one.
			ssl_server_sock = null;
		}

		debug.exit("transport", "ReplicationSSLListener", "shutdown");
	}

	/**
	 * Set listener port for SSL connections.
	 * 
	 */
	public void setPort(int port) {
		this.debug.entry("transport", "ReplicationSSLListener", "setPort");
		// Affects only sockets opened after this call; an already open server socket keeps its
		// port.
		this.port = port;
		this.debug.exit("transport", "ReplicationSSLListener", "setPort");
	}

	/**
	 * Get attribute from config.
	 * 
	 */
	public Object getAttribute(String name) {
		Object o;
		debug.entry("transport", "ReplicationSSLListener", "getAttribute");
		try {
			debug.exit("transport", "ReplicationSSLListener", "getAttribute");
			// The exit trace is written before the lookup; a KLMException from config.get yields
			// null.
			o = this.config.get(name);
			return o;
		} catch (KLMException ex) {
			debug.trace("transport", "ReplicationSSLListener", "getAttribute", ex);
			return null;
		}
	}

	/**
	 * Get status from instance variable.
	 * 
	 */
	public int getStatus() {
		// 0 before any socket is opened, 1 after a successful open, -1 after shutdown or a fatal
		// error.
		return status;
	}
	
	public static ReplicationSSLListener getInstance(String configClass)
			throws com.ibm.tklm.common.exception.KLMException {
		// The class named on the first call decides the instance; later calls ignore configClass.
		// The class needs a no-argument constructor and must extend this class, or the cast fails
		// unwrapped.
		if (RSLInstance == null) {
			try {
				Class c = Class.forName(configClass);
				RSLInstance = (ReplicationSSLListener) c.newInstance();
			} catch (ClassNotFoundException e) {
				throw new KLMException(e);
			} catch (InstantiationException e2) {
				throw new KLMException(e2);
			} catch (IllegalAccessException e3) {
				throw new KLMException(e3);
			}
		}
		return RSLInstance;
	}

	/**
	 * Uses this class's own name, so the instance is a plain ReplicationSSLListener unless an
	 * earlier call with another class created it.
	 */
	public static ReplicationSSLListener getInstance()
			throws com.ibm.tklm.common.exception.KLMException {
		// hard-code config class
		return getInstance(REPSSLLISTENER_CLASS);
	}
}
