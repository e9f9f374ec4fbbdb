package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.PrimaryConnectionException;
import com.ibm.tklm.keyserver.ekm.transport.PrimaryTransportException;
import com.ibm.tklm.keyserver.ekm.transport.SecondaryConnectionException;
import com.ibm.tklm.keyserver.ekm.transport.SecondaryTransportException;
import com.ibm.tklm.keyserver.ekm.transport.SessionThread;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportConnection;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The <code>ConnectionManager</code> class keeps track of the client connection
 * threads, the sessions and the transports of the key server, and throttles the
 * creation of new sessions and transports.
 */
public class ConnectionManager {

	// number of sessions or transports at which finished ones are removed
	private static int maxConnections;
	
	// poll interval from the configuration, also given to the throttling semaphore
	private static long pollInterval;

	private static ConnectionManager instance;

	// host name returned by getHostName()
	private String hostName;

	private Vector connectionThreads, sessions;

	private static Vector transports;

	private ThreadGroup sessionThreadGroup;
	private ThreadGroup clientThreadGroup;
	private ThreadGroup transportThreadGroup;
	private Config config;
	private KMSDebug debug;
	private String primaryHost = null;
	private String secondaryHost = null;
	private KeyServerManager owner;
	private Semaphore throttler = null;

	/* String table contents */
	private static final String stringTable[] = decodeStrings();

	// constants
	public static final String
	ekmName = stringTable[56],
	configKeyPrefix = stringTable[48],
	debugLabel = stringTable[38];

	private static final String componentName = stringTable[1];

	/**
	 * ConnectionManager: private constructor.
	 *
	 * @param o the key server manager that owns this connection manager
	 * @param name the prefix of the thread group names
	 */
	private ConnectionManager(KeyServerManager o, String name) throws KLMException {

		if (o == null) {
			throw new KLMException(stringTable[0]);
		} else if (name == null) {
			throw new KLMException(stringTable[41]);
		} else {
			try {
			    StringBuilder sessionKey = new StringBuilder();
				sessionKey.append(name).append(stringTable[10]);
				sessionThreadGroup = new ServerThreadGroup(this, sessionKey.toString());
				clientThreadGroup = new ServerThreadGroup(this, name + stringTable[58]);
				transportThreadGroup = new ServerThreadGroup(this, name + stringTable[23]);
				connectionThreads = new Vector();
				sessions = new Vector();
				transports = new Vector();
				owner = o;
				config = o.getConfig();
				debug = o.getDebug();

				// poll interval; defaults to 200 when not configured
				String pi = (String) config.get(stringTable[61]);
				if (pi != null)
					pollInterval = new BigInteger(pi).longValue(); 
				else
					pollInterval = 200;

				// sanity check - if the poll interval is too low, set it to the default
				if (pollInterval < 20) {
					pollInterval = 200;
					maxConnections = 95;
				} else {
					maxConnections = (int) ((pollInterval/2) - 5);
				}

				// set up the semaphore that controls session throttling
				throttler = new FairSemaphore(this, pollInterval);
			} catch (Exception e) {
				throw new KLMException(e.toString());
			}
		}
	}

	/**
	 * Returns the single <code>ConnectionManager</code> object, creating it on
	 * the first call.
	 *
	 * @param o the owning key server manager
	 * @param host the prefix of the thread group names
	 * @return a reference to the <code>ConnectionManager</code>
	 * @exception KLMException
	 *                if the <code>ConnectionManager</code> cannot be created
	 */
	public synchronized static ConnectionManager getInstance(KeyServerManager o, String host) throws KLMException {
		if (instance == null) {
			instance = new ConnectionManager(o, host);
		}

		return instance;
	}

	/**
	 * startPrimaryConnection
	 *
	 */
	public void startPrimaryConnection() throws PrimaryTransportException, PrimaryConnectionException {
		if (debug.isOn(stringTable[62])) {
			debug.entry(stringTable[62], componentName, stringTable[36]);
		}

		try {
			primaryHost = (String) config.get(stringTable[37]);
			if (primaryHost == null) {
				primaryHost = stringTable[60];
			}

			ClientThread ct = new ClientThread(this, primaryHost, config);
			connectionThreads.add(ct);

			// block until server connection status and handshaking complete
			synchronized (this) {
				ct.a().start();
				awaitReady(ct.b());
			}
		} catch (TransportException jtex) {
			debug.trace(stringTable[62], componentName, stringTable[21], stringTable[55]);
			throw new PrimaryTransportException(jtex.getMessage());
		} catch (Exception e) {
			debug.trace(stringTable[62], componentName, stringTable[21], stringTable[31]);
			throw new PrimaryConnectionException(e.getMessage());
		}
	}

	/**
	 * startSecondaryConnection
	 *
	 */
	public void startSecondaryConnection() throws TransportException, SecondaryConnectionException {
		if (debug.isOn(stringTable[62])) {
			debug.entry(stringTable[62], componentName, stringTable[42]);
		}

		try {
			secondaryHost = (String) config.get(stringTable[40]);
			if (secondaryHost == null) {
				secondaryHost = stringTable[24];
			}

			ClientThread ct = new ClientThread(this, secondaryHost, config);
			connectionThreads.add(ct);

			// block until server connection status and handshaking complete
			synchronized (this) {
				ct.a().start();
				awaitReady(ct.b());
			}
		} catch (TransportException e) {
			debug.trace(stringTable[62], componentName, stringTable[21], stringTable[7]);
			throw new SecondaryTransportException(e.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			debug.trace(stringTable[62], componentName, stringTable[21], stringTable[4]);
			throw new SecondaryConnectionException(ex.getMessage());
		}

		if (debug.isOn(stringTable[62]))
			debug.exit(stringTable[62], componentName, stringTable[21]);

	}

	/**
	 * awaitReady
	 *
	 * this method blocks until the server connection status and
	 * handshaking complete.
	 *
	 */

	private synchronized void awaitReady(TransportConnection r) throws KLMException {
		try {
			wait();
		} catch (InterruptedException ie) {
		}

		// fail unless the connection reports status 1
		if (r.f() != 1)
			throw new KLMException(stringTable[52]);
	}

	int getConnectionStatus(String kind) throws KLMException {
		String hostname = null;

		try {
			if (kind.equals(stringTable[18])) {
				hostname = primaryHost;
			} else if (kind.equals(stringTable[11])) {
				hostname = secondaryHost;
			}

			Enumeration h = connectionThreads.elements();
			while (h.hasMoreElements()) {
				ClientThread ct = (ClientThread) h.nextElement();

				if (ct.c().equals(hostname)) {
					if (ct.a().isAlive()) {
						return 1;
					} else {
						return -1;
					}
				}
			}
		} catch (Exception e) {
			debug.trace(stringTable[62], componentName, stringTable[39], e);
			return -1;
		}

		return -1;
	}

	/**
	 * Logs the passed exception, including the stack trace
	 *
	 * @param e <CODE>Exception</CODE> to be logged
	 * @param message custom message to be logged
	 */
	public void reportError(Exception e, String message) {
		owner.logException(e, message);
	}

	/**
	 * Method to create and start a new thread to handle a client connection.
	 *
	 * @param transport
	 * @param serverInstance
	 * @param commandLen
	 * @param bufferLen
	 */
	public synchronized CompletionCallback createSession(Transport transport, KeyServerManager serverInstance,
			int commandLen, int bufferLen) throws KLMException {
		if (debug.isOn(stringTable[62]))
			debug.entry(stringTable[62], componentName, stringTable[17]);

		if (debug.isOn(stringTable[62])) {
			debug.trace(stringTable[62], componentName, stringTable[65],
					stringTable[49] + sessions.size());
			if (transport != null) {
				debug.trace(stringTable[6], componentName, stringTable[35],
						stringTable[32] + transport.getInetAddress());
				debug.trace(stringTable[43], componentName, stringTable[63],
						stringTable[66] + transport.getPort());
			}
		}

		// if there are too many sessions, remove all finished ones
		if (sessions.size() >= maxConnections) {
			removeFinishedSessions();
		}

		// create the session and add it
		CompletionCallback session = new CompletionCallback(this, transport, 
				serverInstance, commandLen, bufferLen);
		sessions.add(session);
		
		try {
			// throttle new connections
			throttler.acquire();
		} catch (InterruptedException ie) {
		}
		
		session.a().start();
		
		if (debug.isOn(stringTable[62]))
			debug.exit(stringTable[62], componentName, stringTable[2]);
		
		return session;
	}

	/**
	 * Method to create a new transport thread (for server).
	 */
	public synchronized SessionThread newTransport() {
		if (debug.isOn(stringTable[62]))
			debug.entry(stringTable[62], componentName, stringTable[9]);

		if (debug.isOn(stringTable[62])) {
			debug.trace(stringTable[62], componentName, stringTable[3],
					stringTable[19] + transports.size());
		}

		// if there are too many transports, remove all finished ones
		if (transports.size() >= maxConnections) {
			removeFinishedTransports();
		}

		SessionThread transport = new SessionThread();
		transports.add(transport);
		
		try {
			// throttle new connections
			throttler.acquire();
		} catch (InterruptedException ie) {
		}

		
		if (debug.isOn(stringTable[62]))
			debug.exit(stringTable[62], componentName, stringTable[59]);

		return transport;
	}

	/**
	 * Method to register and start a client transport (for client).
	 */
	public void addTransport(SessionThread transport) throws KLMException {
		if (debug.isOn(stringTable[34]))
			debug.entry(stringTable[62], stringTable[51], stringTable[12]);
		transports.add(transport);
		try {
			// throttle new connections
			throttler.acquire();
		} catch (InterruptedException ie) {
		}
		transport.start();
		
		if (debug.isOn(stringTable[62]))
			debug.exit(stringTable[62], componentName, stringTable[14]);
	}

	/**
	 * Remove a session from our current list of sessions.
	 * 
	 * @param session the session instance to be removed
	 */
	public void removeSession(CompletionCallback session) {
		if (debug.isOn(stringTable[62]))
			debug.entry(stringTable[62], componentName, stringTable[16]);

		sessions.remove(session);
		throttler.release();

		debug.trace(stringTable[62], componentName, stringTable[28],
				stringTable[44] + sessions.size());
		if (debug.isOn(stringTable[62]))
			debug.exit(stringTable[62], componentName, stringTable[67]);
	}

	/**
	 * Remove a transport from our current list of transports.
	 * 
	 * @param rpc the transport instance to be removed
	 */
	public void removeTransport(SessionThread rpc) {
		if (debug.isOn(stringTable[62]))
			debug.entry(stringTable[62], componentName, stringTable[26]);

		transports.remove(rpc);
		throttler.release();

		if (debug.isOn(stringTable[62]))
			debug.trace(stringTable[62], componentName, stringTable[50],
					stringTable[64] + transports.size());

		if (debug.isOn(stringTable[62])) {
			debug.exit(stringTable[62], componentName, stringTable[27]);
		}
	}

	// MAIN SHUTDOWN METHOD
	public void shutdown() {
		if (debug.isOn(stringTable[62])) {
			debug.entry(stringTable[62], componentName, stringTable[47]);
		}

		// iterate over session threads, shutdown completion callback
		Enumeration s = sessions.elements();
		Enumeration h = connectionThreads.elements();
		Enumeration t = transports.elements();

		if (debug.isOn(stringTable[62])) {
			debug.trace(stringTable[62], componentName, stringTable[25], stringTable[57]);
		}

		while (s.hasMoreElements()) {
			CompletionCallback session = (CompletionCallback) s.nextElement();
			if (session.b() != null) {
				if (debug.isOn(stringTable[62])) {
					debug.trace(stringTable[62], componentName, stringTable[15], stringTable[33]);
				}
				session.b().a();
			} else {
				if (debug.isOn(stringTable[62])) {
					debug.trace(stringTable[62], componentName, stringTable[15], stringTable[53]);
				}
			}
		}

		// release the semaphore once per session
		for (int i=0; i<sessions.size(); i++) {
			throttler.release();
		}

		// remove all sessions
		sessions.removeAllElements();

		if (debug.isOn(stringTable[62])) {
			debug.trace(stringTable[62], componentName, stringTable[15], stringTable[20]);
		}

		// iterate over client threads, stop the connection of each ClientThread
		while (h.hasMoreElements()) {
			ClientThread connection = (ClientThread) h.nextElement();
			try {
				if (debug.isOn(stringTable[62])) {
					debug.trace(stringTable[62], componentName, stringTable[15], stringTable[5]);
				}

				connection.b().d();
			} catch (Exception e) {
				if (debug.isOn(stringTable[62])) {
					debug.trace(stringTable[62], componentName, stringTable[15], stringTable[46] + e.getMessage());
				}
			}
		}

		// release the semaphore once per client thread
		for (int i=0; i<connectionThreads.size(); i++) {
			throttler.release();
		}

		// remove all threads
		connectionThreads.removeAllElements();

		if (debug.isOn(stringTable[62])) {
			debug.trace(stringTable[62], componentName, stringTable[15], stringTable[22]);
		}

		// iterate over transports
		while (t.hasMoreElements()) {
			if (debug.isOn(stringTable[62])) {
				debug.trace(stringTable[62], componentName, stringTable[15], stringTable[8]);
			}
			SessionThread rpc = (SessionThread) t.nextElement();
		}

		// release the semaphore once per transport
		for (int i=0; i<transports.size(); i++) {
			throttler.release();
		}

		// remove all transports
		transports.removeAllElements();

		if (debug.isOn(stringTable[62])) {
			debug.exit(stringTable[62], componentName, stringTable[45]);
		}
	}

	/**
	 * Removes finished sessions and releases associated resources.
	 */
	public void removeFinishedSessions() {
		if (debug.isOn(stringTable[62])) {
			debug.entry(stringTable[62], componentName, stringTable[29]);
		}

		Enumeration s = sessions.elements();
		while (s.hasMoreElements()) {
			CompletionCallback session = (CompletionCallback) s.nextElement();
			if (!session.a().isAlive()) {
			    if (session.b() != null)
			        session.b().a();

			    // remove the session and release the throttler
				sessions.remove(session);
				throttler.release();
			}
		}

		if (debug.isOn(stringTable[62])) {
			debug.exit(stringTable[62], componentName, stringTable[54]);
		}
	}

	/**
	 * Removes finished transports and releases the throttler for each.
	 */
	public void removeFinishedTransports() {
		if (debug.isOn(stringTable[62])) {
			debug.entry(stringTable[62], componentName, stringTable[30]);
		}

		Enumeration g = transports.elements();
		while (g.hasMoreElements()) {
			SessionThread transport = (SessionThread) g.nextElement();
			if (!transport.isAlive()) {
				transports.remove(transport);               
				throttler.release();
			}
		}

		if (debug.isOn(stringTable[62])) {
			debug.exit(stringTable[62], componentName, stringTable[13]);
		}
	}

	/**
	 * getHostName
	 *
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * getSessionThreadGroup
	 *
	 */
	public ThreadGroup getSessionThreadGroup() {
		return sessionThreadGroup;
	}

	/**
	 * getClientThreadGroup
	 *
	 */
	public ThreadGroup getClientThreadGroup() {
		return clientThreadGroup;
	}

	/**
	 * getTransportThreadGroup
	 *
	 */
	public ThreadGroup getTransportThreadGroup() {
		return transportThreadGroup;
	}

	/**
	 * getOwner
	 *
	 */
	public KeyServerManager getOwner() {
		return owner;
	}

	// builds the string table from its two XOR-encoded parts
	private static String[] decodeStrings() {
		String[] table = new String[68];
		int count = decodeBlob(table, 0, "", '\u001d', 56);
		decodeBlob(table, count, "", '\u001a', 45);
		return table;
	}

	// each chunk after the first is preceded by a character holding its length
	private static int decodeBlob(String[] table, int count, String blob, int firstLength, int key) {
		int length = blob.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			table[count++] = decode(blob.substring(pos, pos + chunkLength), key);
			if ((pos += chunkLength) >= length) {
				return count;
			}
			chunkLength = blob.charAt(pos);
		}
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 43;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
