/*
 * Runs the key server's transport threads as one shared instance. It starts listener threads for a
 * primary and a secondary host, registers a session listener per connection and a pool of
 * connection-handler workers, and ties each registration to a permit in one shared limiter. The
 * configured timeout sets both the limiter and the size at which the pools are purged. Permits
 * come back through removeSession, removeWorker, the purge methods or shutdown. Starting a
 * listener blocks the caller until the new thread reports its state.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.ConnectionHandler;
import com.ibm.tklm.keyserver.ekm.transport.KeyTransferException;
import com.ibm.tklm.keyserver.ekm.transport.KeyTransportException;
import com.ibm.tklm.keyserver.ekm.transport.SecondaryStartException;
import com.ibm.tklm.keyserver.ekm.transport.SessionStatus;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;
import com.ibm.tklm.keyserver.ekm.transport.TransportStartException;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

public class TransportManager {		
	private String name = null;
	/**
	 * SessionThread listeners made by startPrimary and startSecondary; getStatus searches them by
	 * host.
	 */
	private Vector listeners;
	/**
	 * One SessionListener per connection, added by openSession and removed by removeSession,
	 * purgeDeadSessions and shutdown.
	 */
	private Vector sessions;
	/**
	 * Static, yet the constructor replaces it with a new Vector.
	 */
	private static Vector workers;
	
	private ThreadGroup listenerGroup;
	private ThreadGroup workerGroup;
	private ThreadGroup connectionGroup;
	
	private Config config = null;
	private KMSDebug debug = null;
	
	/**
	 * Pool size at which openSession and newWorker purge dead entries first; the constructor
	 * derives it from timeoutMillis.
	 */
	private static int maxThreads = 0; // maximum conccurent sessions
	private static long timeoutMillis = 0;
	private String primaryHost = null;
	private String secondaryHost = null;

	private EkmKeyServer context;
	/**
	 * Shared by sessions and workers: each registration acquires a permit and each removal or
	 * purge releases one.
	 */
	private CountingSemaphore limiter = null;
	private static TransportManager instance = null;
	
	public static final String TYPE_LABEL;
	public static final String PRIMARY_LABEL;
	public static final String SECONDARY_LABEL;
	
	private static final String LOG_SOURCE;

	/**
	 * Creates the instance lazily under the class lock; later calls return it and ignore their
	 * arguments, so the first caller's context and name are kept.
	 */
	public synchronized static TransportManager getInstance(EkmKeyServer context, String name) throws KLMException {
		if (instance != null) {
			return instance;
		}
		else {
			instance = new TransportManager(context, name);
			return instance;
		}
	}
	
	private TransportManager(EkmKeyServer context, String name) throws KLMException {
		
		this.primaryHost = null;
		this.secondaryHost = null;
		this.limiter = null;
		
		if (context == null) {
			throw new KLMException(strings[43]);
		}
		
		if (name == null) {
			throw new KLMException(strings[32]);
		}

		try {			
			listenerGroup = new ThreadErrorGroup(this, name + strings[40]);
			workerGroup = new ThreadErrorGroup(this, name + strings[50]);
			connectionGroup = new ThreadErrorGroup(this, name + strings[27]);
			
			listeners = new Vector();
			sessions = new Vector();
			workers = new Vector();
			
			this.context = context;
			
			this.config = context.getConfig();
			this.debug = context.getDebug();
			
			// Worked numbers: with no value the timeout is 200 and maxThreads is 200/2 - 5 = 95; a
			// value of 50 gives 20; any value below 20, negatives included, becomes 200 with
			// maxThreads 95. Text that is not an integer makes BigInteger throw.
			String xx = (String) config.get(strings[23]);
			if (xx != null)
				timeoutMillis = new BigInteger(xx).longValue();
			else
				timeoutMillis = 200;
			
			if (timeoutMillis < 20) {
				timeoutMillis = 200;
				maxThreads = 95;
			}
			else {
				maxThreads = (int) ((timeoutMillis / 2) - 5);
			}
			
			// Built after the timeout is final, so the limiter receives the adjusted value.
			limiter = new ConcurrencyLimiter(this, timeoutMillis);

		}
		catch (Exception ex0) {
			throw new KLMException(ex0.toString());
		}
		
	}
	
	public void startPrimary() throws KeyTransportException, TransportStartException {
		
		if (debug.isOn(strings[16])) {
			debug.entry(strings[16], LOG_SOURCE, strings[58]);
		}
		
		try {
			// start a session thread to listen to the primary key server.
			// start it and wait until it is ready.
			
			this.primaryHost = (String) config.get(strings[42]);
			// A fixed default host is used when the configuration has none.
			if (this.primaryHost == null)
				this.primaryHost = strings[36];
			
			SessionThread st = new SessionThread(this, this.primaryHost, config);
			// Registered before it starts, so getStatus and shutdown can find it even if startup
			// fails.
			listeners.add(st);
			
			// start and wait for this session to become started.
			SessionStatus obj = st.getSessionStatus();
			Thread athread = st.getThread();
			
			// The monitor is held from start until wait releases it, so the new thread cannot
			// notify this object before the wait begins and a readiness notify cannot be lost.
			synchronized (this) {
				athread.start();
				this.awaitReady(obj);
			}
		}
		catch (TransportException ex) {
			debug.trace(strings[16], LOG_SOURCE, strings[58], strings[62]);
			throw new KeyTransportException(ex.getMessage());
		}
		catch (Exception ex1) {
			debug.trace(strings[16], LOG_SOURCE, strings[58], strings[2]);
			throw new TransportStartException(ex1.getMessage());
		}
	}
	
	public void startSecondary()throws TransportException, SecondaryStartException {
		if (debug.isOn(strings[16])) {
			debug.entry(strings[16], LOG_SOURCE, strings[15]);
		}
		
		try {
			// start a session thread to listen to the secondary key server.
			// start it and wait until it is ready.
			
			this.secondaryHost = (String) config.get(strings[1]);
			if (this.secondaryHost == null)
				this.secondaryHost = strings[18];
			
			SessionThread st = new SessionThread(this, this.secondaryHost, config);

			listeners.add(st);
			
			// start and wait for this session to become started.
			SessionStatus obj = st.getSessionStatus();
			Thread athread = st.getThread();
			
			synchronized (this) {
				athread.start();
	
				this.awaitReady(obj);
			}
			
		}
		catch (TransportException ex1) {
			debug.trace(strings[16], LOG_SOURCE, strings[55], strings[33]);
			throw new KeyTransferException(ex1.getMessage());
		}
		catch (Exception ex0) {
			ex0.printStackTrace();
			debug.trace(strings[16], LOG_SOURCE, strings[58], strings[9]);
			throw new SecondaryStartException(ex0.getMessage());
		}

		// Exit is traced only after a successful start; failures leave through the exceptions
		// above.
		if (debug.isOn(strings[16])) {
			debug.exit(strings[16], LOG_SOURCE, strings[58]);
		}
	}

	/**
	 * Re-enters the monitor the caller already holds and waits for one notify, with no timeout or
	 * loop, ignoring interruption; afterwards the state must be 1 or KLMException is thrown.
	 */
	private synchronized void awaitReady(SessionStatus obj) throws KLMException {
		try {
			this.wait();
		}
		catch (InterruptedException ex) {
		}
		
		if (obj.getState() != 1)
			throw new KLMException(strings[64]);
	}	
	
	// n = -1 if the session associated with key server is not running.
	// n > 0  if the session associated with key server is active.
	int getStatus(String key_server) throws KLMException {
		
		// The label picks the stored host; only the first listener with that host is checked and
		// yields 1 if its thread is alive. An unknown label leaves host null, so nothing matches;
		// any exception is traced and -1 returned.
		int n = -1;
		
		String host = null;
		
		try {
			if ( key_server.equals( strings[59]))
				host = this.primaryHost;
			else
				if ( key_server.equals( strings[53]))
					host = this.secondaryHost;

			Enumeration e = listeners.elements();
			
			while (e.hasMoreElements()) {
				SessionThread	l = (SessionThread) e.nextElement();
				
				if (l.getHost().equals(host)) {
					Thread t = l.getThread();
					
					if (t.isAlive())
						n = 1;
					
					break;
				}
			}
		}
		catch (Exception ex) {
			debug.trace(strings[16], LOG_SOURCE, strings[11], ex);
		}
		
		return n;
	}
	
	public void logError(Exception ex, String message) {

		this.context.logException(ex, message);
	}
	
	/**
	 * Runs under the manager's monitor, so the purge, registration and permit acquire below happen
	 * as one step relative to other synchronized calls.
	 */
	public synchronized SessionListener openSession(Transport conn, EkmKeyServer context, int port, int origin) throws KLMException {
		
		SessionListener sl = null;
		
		if (debug.isOn(strings[16])) {
			debug.entry(strings[16], LOG_SOURCE, strings[31]);
		}
		
		if (debug.isOn(strings[16])) {
			debug.trace(strings[16], LOG_SOURCE, strings[30], strings[8] + sessions.size());
			
			if (conn != null) {
				debug.trace(strings[45], LOG_SOURCE, strings[4], strings[67] + conn.getInetAddress());
				debug.trace(strings[35], LOG_SOURCE, strings[24], strings[19] + conn.getPort());
			}
		}
		
		// tidy up the session pool in case we have too many connections waiting
		if (sessions.size() >= TransportManager.maxThreads) {
			// With maxThreads at 95, every call made while 95 or more sessions are registered
			// purges first, returning the permits of finished listeners.
			purgeDeadSessions();
		}
		
		// Registered before the permit is taken; an interrupted acquire is ignored and the thread
		// starts anyway.
		sl = new SessionListener(this, conn, context, port, origin);			
		sessions.add(sl);
		
		try {
			limiter.acquire();
		}
		catch (InterruptedException ex) {
		}
		
		sl.getThread().start();
	
		if (debug.isOn(strings[16])) {
			debug.exit(strings[16], LOG_SOURCE, strings[39]);
		}
		
		return sl;
	}
	
	/**
	 * Returns an unstarted handler that is already in the pool and holds a permit.
	 */
	public synchronized ConnectionHandler newWorker() {
		
		if (debug.isOn(strings[16])) {
			debug.entry(strings[16], LOG_SOURCE, strings[20]);
		}
		
		if (debug.isOn(strings[16])) {
			debug.trace(strings[16], LOG_SOURCE, strings[26], strings[0] + workers.size());
		}
		
		// tidy up the worker pool in case we have too many connections waiting
		if (workers.size() >= TransportManager.maxThreads) {
			purgeDeadWorkers();
		}
		
		ConnectionHandler worker = new ConnectionHandler();	
		workers.add(worker);
		
		try {
			limiter.acquire();
		}
		catch (InterruptedException ex) {			
		}
		
		if (debug.isOn(strings[16])) {
			debug.exit(strings[16], LOG_SOURCE, strings[56]);
		}
		
		return worker;
	}
	
	/**
	 * Adds the handler and takes a permit on its own, apart from newWorker, so each call adds one
	 * pool entry and one permit before starting it.
	 */
	public void startWorker(ConnectionHandler worker) throws KLMException {
		
		if (debug.isOn(strings[16])) {
			debug.entry(strings[16], LOG_SOURCE, strings[21]);
		}
		
		workers.add(worker);
		
		try {
			limiter.acquire();
		}
		catch (InterruptedException ex) {
		}
		
		worker.start();
	
		if (debug.isOn(strings[16])) {
			debug.exit(strings[16], LOG_SOURCE, strings[13]);
		}
	}
	
	/**
	 * Releases one permit per call, whether or not the listener was still in the pool.
	 */
	public void removeSession(SessionListener listener) {
		
		if (debug.isOn(strings[65])) {
			debug.entry(strings[16], strings[5], strings[66]);
		}
		
		sessions.remove(listener);
		limiter.release();
		
		debug.trace(strings[16], LOG_SOURCE, strings[34], strings[22] + sessions.size());
		
		if (debug.isOn(strings[16])) {
			debug.exit(strings[16], LOG_SOURCE, strings[10]);
		}
	}
	
	public void removeWorker(ConnectionHandler worker) {
		
		if (debug.isOn(strings[16])) {
			debug.entry(strings[16], LOG_SOURCE, strings[49]);
		}
		
		workers.remove(worker);
		limiter.release();
		
		if (debug.isOn(strings[16])) {
			debug.trace(strings[16], LOG_SOURCE, strings[28], strings[41] + workers.size());
		}
	
		if (debug.isOn(strings[16])) {
			debug.exit(strings[16], LOG_SOURCE, strings[38]);
		}
	}
	
	public void shutdown() {
		
		if (debug.isOn(strings[16])) {
			debug.entry(strings[16], LOG_SOURCE, strings[60]);
		}

		SessionListener m = null;
		SessionThread	n = null;
		ConnectionHandler	w = null;
		
		// Enumerations are taken up front; each pool is emptied only after its release loop has
		// counted it.
		Enumeration e1 = sessions.elements();
		Enumeration e2 = listeners.elements();
		Enumeration e3 = workers.elements();
		
		if (debug.isOn(strings[16])) {
			debug.trace(strings[16], LOG_SOURCE, strings[48], strings[61]);
		}
		
		// remove all connected clients
		while (e1.hasMoreElements()) {
			m = (SessionListener) e1.nextElement();

			if (m.getConnection() != null) {
				if (debug.isOn(strings[16])) {
					debug.trace(strings[16], LOG_SOURCE, strings[47], strings[46]);
				}
				
				m.getConnection().close();
			}
			else {
				if (debug.isOn(strings[16])) {
					debug.trace(strings[16], LOG_SOURCE, strings[47], strings[51]);
				}
			}
		}
		
		// cancel all waiting and active sessions
		for (int i = 0; i < sessions.size(); i++)
			limiter.release();

		// Must follow the loop above, which reads sessions.size() to release one permit per entry.
		sessions.removeAllElements();
		
		if (debug.isOn(strings[16])) {
			debug.trace(strings[16], LOG_SOURCE, strings[47], strings[3]);
		}
		
		// remove all listeners
		while (e2.hasMoreElements()) {
			n = (SessionThread) e2.nextElement();
			
			try {
				if (debug.isOn(strings[16])) {
					debug.trace(strings[16], LOG_SOURCE, strings[47], strings[7]);
				}
				// A listener that fails to shut down is traced and the rest are still processed.
				n.getSessionStatus().shutdown();
			}
			catch (Exception ex0) {
					
				if (debug.isOn(strings[16])) {
					debug.trace(strings[16], LOG_SOURCE, strings[47], strings[29] + ex0.getMessage());
				}
			}
		}
		
		// cancel all waiting and active listeners
		for (int i = 0; i < listeners.size(); i++)
			limiter.release();
		
		// Cleared only after the loop above has released one permit per listener.
		listeners.removeAllElements();
		
		if (debug.isOn(strings[16])) {
			debug.trace(strings[16], LOG_SOURCE, strings[47], strings[37]);
		}
		
		// remove all workers
		while (e3.hasMoreElements()) {
			// Workers are only traced here; the loop below just returns the permits they held.
			w = (ConnectionHandler) e3.nextElement();
			
			if (debug.isOn(strings[16])) {
				debug.trace(strings[16], LOG_SOURCE, strings[47], strings[14]);
			}
		}

		// cancel all waiting and active workers
		for (int i = 0; i < workers.size(); i++)
			limiter.release();
		
		workers.removeAllElements();
		
		if (debug.isOn(strings[16])) {
			debug.exit(strings[16], LOG_SOURCE, strings[17]);
		}
	}
	
	/**
	 * For each session whose thread has ended, closes its connection if present, removes it and
	 * releases its permit; live sessions stay.
	 */
	public void purgeDeadSessions() {
		
		if (debug.isOn(strings[16])) {
			debug.entry(strings[16], LOG_SOURCE, strings[44]);
		}
		
		Enumeration e1 = sessions.elements();
		
		while (e1.hasMoreElements()) {
			SessionListener m = (SessionListener) e1.nextElement();
			Thread t = m.getThread();
			
			if (! t.isAlive()) {
				if (m.getConnection() != null)
					m.getConnection().close();
				
				sessions.remove(m);
				limiter.release();
			}
		}
		
		if (debug.isOn(strings[16])) {
			debug.exit(strings[16], LOG_SOURCE, strings[12]);
		}
	}

	/**
	 * Like purgeDeadSessions but for workers, with no connection to close.
	 */
	public void purgeDeadWorkers() {
		
		if (debug.isOn(strings[16])) {
			debug.entry(strings[16], LOG_SOURCE, strings[57]);
		}
		Enumeration e = workers.elements();
		
		while (e.hasMoreElements()) {
			ConnectionHandler m = (ConnectionHandler) e.nextElement();
			
			if (! m.isAlive()) {
				workers.remove(m);
				limiter.release();
			}
		}
		
		if (debug.isOn(strings[16])) {
			debug.exit(strings[16], LOG_SOURCE, strings[54]);
		}
	}
	
	public String getName() {
		return name;
	}
	
	public ThreadGroup getListenerGroup() {
		return listenerGroup;
	}

	public ThreadGroup getWorkerGroup() {
		return workerGroup;
	}

	public ThreadGroup getConnectionGroup() {
		return connectionGroup;
	}

	public EkmKeyServer getContext() {
		return this.context;
	}
	
	/**
	 * Table of 68 texts filled by the static block; messages, debug components and configuration
	 * keys above are indexes into it.
	 */
	private static final String[] strings;
	
	
	static {
		String[] decodedStrings = new String[68];
		int currentIndex = 0;
		String rawString = "";
		int rawStringLength = rawString.length();
		char currentChar = 18;
		int rawStringpos = -1;
		int key = 12;
		boolean secondPart = false;
		
		// each entry is prefixed by its length; the two parts use different keys
		while (true) {
			// Each entry's length is the character just before it; the first entry's length is set
			// before the loop.
			char[] arr = rawString.substring(++rawStringpos, rawStringpos + currentChar).toCharArray();
			int j = 0;
			do {
				int mask;
				// Each character is XORed with the segment's key combined with one of seven masks,
				// chosen by position modulo 7.
				switch (j % 7) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 86;
				}
				arr[j] = (char) (arr[j] ^ (key ^ mask));
				j++;
			} while (j < arr.length);
			// Interned, so equal entries share one String.
			decodedStrings[currentIndex++] = new String(arr).intern();
			rawStringpos += currentChar;
			if (rawStringpos < rawStringLength) {
				currentChar = rawString.charAt(rawStringpos);
			}
			else if (!secondPart) {
				rawString = "";
				rawStringLength = rawString.length();
				currentChar = 23;
				rawStringpos = -1;
				key = 44;
				secondPart = true;
			}
			else {
				break;
			}
		}
		strings = decodedStrings;
		// The public labels and the log source are assigned only once the whole table is built.
		SECONDARY_LABEL = strings[52];
		PRIMARY_LABEL = strings[6];
		TYPE_LABEL = strings[25];
		LOG_SOURCE = strings[63];
	}
}
