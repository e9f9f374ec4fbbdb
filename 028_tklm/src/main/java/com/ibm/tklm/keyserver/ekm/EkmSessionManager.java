/*
 * Keeps one process-wide manager that starts connection handlers for a primary and a backup
 * server, creates and tracks transport sessions and clients, and tears all of them down. The
 * constructor derives a timeout and a size threshold from configuration and builds a SessionReaper
 * as the limiter. Each add path acquires one limiter permit, and each remove path releases one.
 * startPrimary and startSecondary block the caller on this object's monitor until woken, then
 * check the new connection's status. Dead entries are pruned only once a list reaches the
 * threshold, and shutdown closes, interrupts and joins everything before nulling the lists.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.EkmClient;
import com.ibm.tklm.keyserver.ekm.transport.PrimaryServerException;
import com.ibm.tklm.keyserver.ekm.transport.PrimaryStartupException;
import com.ibm.tklm.keyserver.ekm.transport.SecondaryServerException;
import com.ibm.tklm.keyserver.ekm.transport.SecondaryStartupException;
import com.ibm.tklm.keyserver.ekm.transport.ServerConnection;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The EkmSessionManager is a singleton that maintains the list of clients,
 * the TransportSessions and the ConnectionHandlers of the servers we are
 * connected to. Only one EkmSessionManager can exist at any time.
 * 
 * Starting the primary or the secondary server adds a ConnectionHandler for
 * it and waits until its connection reports that it is up. The server names
 * are read from the configuration, with defaults when they are not set.
 */

public class EkmSessionManager {

	public static final String LOG_SOURCE;
	public static final String CONFIG_PREFIX;
	public static final String CONFIG_SUFFIX;
	private static final String LOG_CLASS;
	/**
	 * Table filled once by the static initializer; every message, configuration key and debug
	 * identifier in this class is looked up here by index, so reordering the packed data shifts
	 * every use.
	 */
	private static final String[] strings;
	/**
	 * Set only by getInstance and never cleared, so it keeps pointing at this object even after
	 * shutdown.
	 */
	private static EkmSessionManager instance;
	/**
	 * Static size threshold set by the constructor from the timeout; once a session or client list
	 * reaches it, createSession and createClient first prune dead entries.
	 */
	private static int maxSessions = 0;
	private String sessionName;
	private ThreadGroup handlerGroup;
	private ThreadGroup listenerGroup;
	private ThreadGroup workerGroup;
	private Config config;
	/**
	 * Static, unlike the session and connection lists, but the constructor replaces it with a new
	 * Vector each time it runs.
	 */
	private static Vector clients;
	private Vector sessions;
	private Vector connections;
	private KMSDebug debug;
	private String primaryServer = null;
	private String backupServer = null;
	private EkmManager context;
	/**
	 * Static timeout in milliseconds, passed to the SessionReaper and used to derive maxSessions.
	 */
	private static long timeoutMillis = 0;
	/**
	 * Permit counter shared by all add and remove paths; the counts stay balanced only if each
	 * acquire is matched by exactly one release.
	 */
	private SessionLimiter limiter = null;

	static {
		// Two packed blocks: the first chunk of each has a fixed length,
		// every following chunk is preceded by a char holding its length.
		String[] decoded = new String[68];
		int count = 0;
		String[] blocks = { "", "" };
		// Length of the first chunk in each block; chunk lengths after the first are read from the
		// data itself.
		int[] firstLengths = { 17, 40 };
		for ( int b = 0; b < blocks.length; ++b ) {
			String block = blocks[b];
			int length = block.length();
			int chunkLength = firstLengths[b];
			// Starting at -1 lets the pos++ at the top of the loop land on 0 for the first chunk
			// and skip the length char for later ones.
			int pos = -1;
			while ( true ) {
				pos++;
				// With a first length of 17 this reads chars 0 to 16, pos becomes 17, the char at
				// 17 gives the next length n, and the next pass reads chars 18 to 17+n.
				decoded[count++] = decode( block.substring( pos, pos + chunkLength ) );
				pos += chunkLength;
				if ( pos >= length )
					break;
				chunkLength = block.charAt( pos );
			}
		}
		// The four constants below must be assigned after this line because they index into the
		// finished table.
		strings = decoded;
		CONFIG_PREFIX = strings[32];
		CONFIG_SUFFIX = strings[35];
		LOG_SOURCE = strings[45];
		LOG_CLASS = strings[5];
	}

	/**
	 * Each char is XORed with 3 XOR a mask picked by its position modulo 7, so the mask pattern
	 * repeats every seven chars. Applying the same XOR again restores the input. The result is
	 * interned, so equal decoded strings share one instance.
	 */
	private static String decode( String encoded ) {
		char[] chars = encoded.toCharArray();
		int j = 0;
		do {
			int mask;
			switch ( j % 7 ) {
				case 0:
					mask = 79;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 123;
					break;
				case 3:
					mask = 23;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 27;
					break;
			}
			chars[j] = (char)( chars[j] ^ ( 3 ^ mask ) );
			j++;
		} while ( j < chars.length );
		return new String( chars ).intern();
	}

	private EkmSessionManager( EkmManager ctx, String name )
			throws KLMException {
		if ( ctx == null )
			throw new KLMException( strings[2] );
		if ( name == null )
			throw new KLMException( strings[12] );
		try {
			StringBuilder builder = new StringBuilder();
			builder.append( name )
			       .append( strings[57] );
			// All three groups take this manager as their owner, and shutdown later interrupts and
			// joins every thread they contain.
			handlerGroup = new SessionThreadGroup( this, builder.toString() );
			listenerGroup = new SessionThreadGroup( this, name
					+ strings[41] );
			workerGroup = new SessionThreadGroup( this, name
					+ strings[4] );
			connections = new Vector();
			sessions = new Vector();
			// This replaces the static client list, so building a second manager would discard the
			// clients tracked by the first.
			clients = new Vector();
			context = ctx;
			config = ctx.getConfig();
			debug = ctx.getDebug();
			// A non-numeric value makes BigInteger throw, and the catch below turns that into a
			// KLMException; an absent value falls back to 200.
			String timeoutParam = (String)(config.get( strings[10] ));
			if ( timeoutParam != null )
				timeoutMillis = ( new BigInteger( timeoutParam ) ).longValue();
			else
				timeoutMillis = 200;
			// Values below 20 fall back to the default; the session limit follows from the value
			if ( timeoutMillis < 20 ) {
				timeoutMillis = 200;
				maxSessions = 95;
			} else
				maxSessions = (int)(( timeoutMillis / 2 ) - 5);
			limiter = new SessionReaper( this, timeoutMillis );
		} catch ( Exception e ) {
			// Only the text of the cause survives, so the original exception type and stack are
			// lost.
			throw new KLMException( e.toString() );
		}
	}

	public static synchronized EkmSessionManager getInstance( EkmManager ctx,
			String name ) throws KLMException {
		// Once an instance exists, later calls ignore ctx and name and return it unchanged.
		if ( instance != null )
			return instance;
		instance = new EkmSessionManager( ctx, name );
		return instance;
	}

	public void startPrimary()
			throws PrimaryServerException, PrimaryStartupException {
		if ( debug.isOn( strings[31] ) )
			debug.entry( strings[31], LOG_CLASS, strings[61] );
		try {
			// Falls back to a built-in server name when the configuration has none.
			primaryServer = (String)(config.get( strings[34] ));
			if ( primaryServer == null )
				primaryServer = strings[13];
			ConnectionHandler h = new ConnectionHandler( this, primaryServer, config );
			// The handler is listed before its thread starts, so checkStatus and shutdown can see
			// it even while startup is still pending.
			connections.add( h );
			// Holding this monitor before starting the thread means any notify on this object from
			// that thread can only run after wait in awaitConnected has released the monitor.
			synchronized ( this ) {
				h.getThread().start();
				awaitConnected( h.getConnection() );
			}
		} catch ( TransportException e ) {
			debug.trace( strings[31], LOG_CLASS, strings[61], strings[47] );
			// A TransportException becomes PrimaryServerException; any other exception, including
			// the status failure thrown by awaitConnected, becomes PrimaryStartupException.
			throw new PrimaryServerException( e.getMessage() );
		} catch ( Exception e1 ) {
			debug.trace( strings[31], LOG_CLASS, strings[61], strings[62] );
			throw new PrimaryStartupException( e1.getMessage() );
		}
	}

	public void startSecondary() throws TransportException, SecondaryStartupException {
		if ( debug.isOn( strings[31] ) )
			debug.entry( strings[31], LOG_CLASS, strings[11] );
		try {
			// Same sequence as startPrimary, but with the backup server's configuration key and
			// default name.
			backupServer = (String)(config.get( strings[54] ));
			if ( backupServer == null )
				backupServer = strings[66];
			ConnectionHandler h = new ConnectionHandler( this, backupServer, config );
			connections.add( h );
			synchronized ( this ) {
				h.getThread().start();
				awaitConnected( h.getConnection() );
			}
		} catch ( TransportException e ) {
			debug.trace( strings[31], LOG_CLASS, strings[43], strings[36] );
			throw new SecondaryServerException( e.getMessage() );
		} catch ( Exception e1 ) {
			e1.printStackTrace();
			debug.trace( strings[31], LOG_CLASS, strings[61], strings[21] );
			throw new SecondaryStartupException( e1.getMessage() );
		}
		// The exit trace is written only when startup succeeds, because both failure paths throw
		// before reaching it.
		if ( debug.isOn( strings[31] ) )
			debug.exit( strings[31], LOG_CLASS, strings[61] );
	}

	private synchronized void awaitConnected( ServerConnection t ) throws KLMException {
		try {
			// An interrupt is swallowed and treated like a wakeup, so the status check below runs
			// either way.
			wait();
		} catch ( InterruptedException e ) {}
		// Only status 1 counts as connected; any other value after waking fails startup.
		if ( t.getStatus() != 1 )
			throw new KLMException( strings[60] );
	}

	/**
	 * Returns 1 only when the first handler named after the requested server has a live thread,
	 * and -1 otherwise. An unrecognised type leaves serverName null, which no handler name equals.
	 * Any exception, such as a null serverType, is traced and also yields -1.
	 */
	int checkStatus( String serverType ) throws KLMException {
		int status = -1;
		try {
			String serverName = null;
			if ( serverType.equals( strings[27] ) )
				serverName = primaryServer;
			else if ( serverType.equals( strings[8] ) )
				serverName = backupServer;

			Enumeration i = connections.elements();
			while ( i.hasMoreElements() ) {
				ConnectionHandler h = (ConnectionHandler)(i.nextElement());
				if ( h.getServerName().equals( serverName ) ) {
					if ( h.getThread().isAlive() )
						status = 1;
					break;
				}
			}
		} catch ( Exception e ) {
			debug.trace( strings[31], LOG_CLASS, strings[51], e );
		}
		
		return status;
	}

	public void reportError( Exception exc, String srcMethod ) {
		context.recordException( exc, srcMethod );
	}

	public synchronized TransportSession createSession( Transport transport, EkmManager ctx,
		  int keyRing, int serverIndex ) throws KLMException {
		TransportSession c = null;
		if ( debug.isOn( strings[31] ) )
			debug.entry( strings[31], LOG_CLASS, strings[65] );

		if ( debug.isOn( strings[31] ) ) {
			debug.trace( strings[31], LOG_CLASS, strings[20], strings[38] + sessions.size() );
			
			if ( transport != null ) {
				debug.trace( strings[22], LOG_CLASS, strings[6], strings[63] + transport.getInetAddress() );
				debug.trace( strings[50], LOG_CLASS, strings[40], strings[29] + transport.getPort() );
			}
		}

		// Pruning does not enforce a cap: the new session is added even if no dead session was
		// found.
		if ( sessions.size() >= maxSessions )
			removeDeadSessions();
		c = new TransportSession( this, transport, ctx, keyRing, serverIndex );

		// The session is listed before the permit is taken, and an interrupt while waiting for the
		// permit is ignored, so its thread starts regardless.
		sessions.add( c );
		try {
			limiter.acquire();
		} catch ( InterruptedException ee ) {}
		c.getThread().start();

		if ( debug.isOn( strings[31] ) )
			debug.exit( strings[31], LOG_CLASS, strings[44] );
		return c;
	}

	public synchronized EkmClient createClient() {
		EkmClient c = null;
		if ( debug.isOn( strings[31] ) )
			debug.entry( strings[31], LOG_CLASS, strings[9] );

		if ( debug.isOn( strings[31] ) )
			debug.trace( strings[31], LOG_CLASS, strings[49], strings[19] + clients.size() );
		// Same threshold and pruning rule as sessions; unlike createSession, the new client is
		// returned without being started.
		if ( clients.size() >= maxSessions )
			removeDeadClients();

		c = new EkmClient();
		clients.add( c );
		try {
			limiter.acquire();
		} catch ( InterruptedException ee ) {}

		if ( debug.isOn( strings[31] ) )
			debug.exit( strings[31], LOG_CLASS, strings[37] );
		return c;
	}

	/**
	 * Unlike createClient, this method is not synchronized, and it starts the client itself after
	 * taking the permit.
	 */
	public void addClient( EkmClient c )
			throws KLMException {
		if ( debug.isOn( strings[14] ) )
			debug.entry( strings[31], strings[18], strings[16] );

		clients.add( c );
		try {
			limiter.acquire();
		} catch ( InterruptedException ee ) {}
		c.start();
		if ( debug.isOn( strings[31] ) )
			debug.exit( strings[31], LOG_CLASS, strings[52] );
	}

	/**
	 * Each call releases one permit, matching the acquire taken when the session was added.
	 */
	public void removeSession( TransportSession c ) {
		if ( debug.isOn( strings[31] ) )
			debug.entry( strings[31], LOG_CLASS, strings[56] );
		sessions.remove( c );
		limiter.release();
		debug.trace( strings[31], LOG_CLASS, strings[3], strings[28] + sessions.size() );
		if ( debug.isOn( strings[31] ) )
			debug.exit( strings[31], LOG_CLASS, strings[15] );
	}

	public void removeClient( EkmClient c ) {
		if ( debug.isOn( strings[31] ) )
			debug.entry( strings[31], LOG_CLASS, strings[42] );
		clients.remove( c );
		limiter.release();
		if ( debug.isOn( strings[31] ) )
			debug.trace( strings[31], LOG_CLASS, strings[55], strings[30] + clients.size() );
		if ( debug.isOn( strings[31] ) )
			debug.exit( strings[31], LOG_CLASS, strings[24] );
	}

	public void shutdown() {
		if ( debug.isOn( strings[31] ) )
			debug.entry( strings[31], LOG_CLASS, strings[48] );
		// All three enumerations are taken before any list is cleared.
		Enumeration s = sessions.elements();
		Enumeration h = connections.elements();
		Enumeration c = clients.elements();

		if ( debug.isOn( strings[31] ) )
			debug.trace( strings[31], LOG_CLASS, strings[67], strings[46] );
		while ( s.hasMoreElements() ) {
			TransportSession session = (TransportSession)(s.nextElement());
			if ( session.getTransport() != null ) {
				if ( debug.isOn( strings[31] ) )
					debug.trace( strings[31], LOG_CLASS, strings[25], strings[7] );
				session.getTransport().close();
				// The transport is closed before the thread is interrupted, so a session thread
				// blocked on the connection is also released.
				session.getThread().interrupt();
			} else if ( debug.isOn( strings[31] ) )
				debug.trace( strings[31], LOG_CLASS, strings[25], strings[59] );
		}
		int i = 0;
		// One permit is released per session still listed, balancing the acquires from
		// createSession before the list is emptied.
		for ( i = 0; i < sessions.size(); ++i )
			limiter.release();
		sessions.removeAllElements();
		if ( debug.isOn( strings[31] ) )
			debug.trace( strings[31], LOG_CLASS, strings[25], strings[33] );

		while ( h.hasMoreElements() ) {
			ConnectionHandler conn = (ConnectionHandler)(h.nextElement());
			try {
				if ( debug.isOn( strings[31] ) )
					debug.trace( strings[31], LOG_CLASS, strings[25], strings[26] );
				// A failure while disconnecting one handler is logged as a warning and does not
				// stop the loop over the remaining handlers.
				conn.getConnection().disconnect();
				conn.getThread().interrupt();
			} catch ( Exception e ) {
				if ( debug.isOn( strings[31] ) )
					debug.warning( strings[31], LOG_CLASS, strings[25], strings[1]
							+ e.getMessage(), e );
			}
		}
		for ( i = 0; i < connections.size(); ++i )
			limiter.release();
		connections.removeAllElements();
		if ( debug.isOn( strings[31] ) )
			debug.trace( strings[31], LOG_CLASS, strings[25], strings[17] );

		while ( c.hasMoreElements() ) {
			EkmClient client = (EkmClient)(c.nextElement());
			if ( debug.isOn( strings[31] ) )
				debug.trace( strings[31], LOG_CLASS, strings[25], strings[23] );
			client.destroy();
			try {
				client.close();
			} catch ( IOException ex ) {
				ex.printStackTrace();
			}
		}
		for ( i = 0; i < clients.size(); ++i )
			limiter.release();
		clients.removeAllElements();

		// Interrupting the whole groups first reaches threads that none of the lists above
		// tracked.
		handlerGroup.interrupt();
		listenerGroup.interrupt();
		workerGroup.interrupt();

		Thread t = null;
		// activeCount is only an estimate, so enumerate returns how many threads were actually
		// copied, and the loop uses that count.
		Thread[] threadList = new Thread[handlerGroup.activeCount()];
		int count = handlerGroup.enumerate( threadList );
		for ( i = 0; i < count; ++i ) {
			t = threadList[i];
			t.interrupt();
			try {
				// join has no timeout, so shutdown blocks until each thread ends; a thread is
				// still alive afterwards only if this join was interrupted, and then a stack dump
				// is printed.
				t.join();
			} catch ( InterruptedException ex ) {
				ex.printStackTrace();
			}
			if ( t.isAlive() )
				Thread.dumpStack();
		}
		threadList = new Thread[listenerGroup.activeCount()];
		count = listenerGroup.enumerate( threadList );
		for ( i = 0; i < count; ++i ) {
			t = threadList[i];
			t.interrupt();
			try {
				t.join();
			} catch ( InterruptedException ex ) {
				ex.printStackTrace();
			}
			if ( t.isAlive() )
				Thread.dumpStack();
		}
		threadList = new Thread[workerGroup.activeCount()];
		count = workerGroup.enumerate( threadList );
		for ( i = 0; i < count; ++i ) {
			t = threadList[i];
			t.interrupt();
			try {
				t.join();
			} catch ( InterruptedException ex ) {
				ex.printStackTrace();
			}
			if ( t.isAlive() )
				Thread.dumpStack();
		}

		// After this the manager cannot be reused: its lists and groups are null, while
		// getInstance still returns this object.
		handlerGroup = null;
		listenerGroup = null;
		workerGroup = null;
		connections = null;
		sessions = null;
		clients = null;
		if ( debug.isOn( strings[31] ) )
			debug.exit( strings[31], LOG_CLASS, strings[64] );
	}

	/**
	 * Dead means the session's thread is no longer alive. Its transport is closed if present, and
	 * one permit is released per removed session. It is called from synchronized createSession,
	 * but it does not lock on its own.
	 */
	public void removeDeadSessions() {
		if ( debug.isOn( strings[31] ) )
			debug.entry( strings[31], LOG_CLASS, strings[39] );
		Enumeration e = sessions.elements();
		while ( e.hasMoreElements() ) {
			TransportSession s = (TransportSession)(e.nextElement());
			if ( !s.getThread().isAlive() ) {
				if ( s.getTransport() != null )
					s.getTransport().close();
				sessions.remove( s );
				limiter.release();
			}
		}
		if ( debug.isOn( strings[31] ) )
			debug.exit( strings[31], LOG_CLASS, strings[58] );
	}

	/**
	 * Same rule as removeDeadSessions, using the client's own isAlive check; clients have no
	 * transport to close here.
	 */
	public void removeDeadClients() {
		if ( debug.isOn( strings[31] ) )
			debug.entry( strings[31], LOG_CLASS, strings[53] );
		Enumeration e = clients.elements();
		while ( e.hasMoreElements() ) {
			EkmClient c = (EkmClient)(e.nextElement());
			if ( !c.isAlive() ) {
				clients.remove( c );
				limiter.release();
			}
		}
		if ( debug.isOn( strings[31] ) )
			debug.exit( strings[31], LOG_CLASS, strings[0] );
	}

	public String getSessionName() {
		return sessionName;
	}

	public ThreadGroup getHandlerGroup() {
		return handlerGroup;
	}

	public ThreadGroup getListenerGroup() {
		return listenerGroup;
	}

	public ThreadGroup getWorkerGroup() {
		return workerGroup;
	}

	public EkmManager getContext() {
		return context;
	}

	static EkmManager contextOf( EkmSessionManager esm ) {
		return esm.context;
	}
}
