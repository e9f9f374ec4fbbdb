/*
 * Runs one shared manager that starts a primary and a secondary connector thread, then tracks the
 * sessions and listener clients those connections create. The constructor reads a timeout from the
 * owner's config, derives a session cap from it and builds a counting semaphore with that timeout.
 * Each registered session or client takes one semaphore permit, and each removal or purge gives
 * one back. The purge methods run once a list reaches the cap, and they reclaim entries whose
 * threads have ended. shutdown closes transports, handles and clients, releases permits, and then
 * interrupts and joins every thread in the three thread groups before clearing the collections.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.ConfigException;
import com.ibm.tklm.keyserver.ekm.transport.ConnectorHandle;
import com.ibm.tklm.keyserver.ekm.transport.ListenerThread;
import com.ibm.tklm.keyserver.ekm.transport.SecondaryStartException;
import com.ibm.tklm.keyserver.ekm.transport.StartException;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportCommandException;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

public class EkmManager {
	
	/**
	 * Built once at class load; every message, config key and trace label in this class is read
	 * from it by index.
	 */
	private static final String[] stringTable = decodeStrings();
       
    /**
     * Static and derived from timeout in the constructor; openSession and createClient compare
     * list sizes against it to decide when to purge.
     */
    private static int maxSessions = 0;
    private static long timeout = 0;
    private static EkmManager instance = null;
    private String name = null;
    /**
     * Holds the EkmConnector objects that startPrimary and startSecondary add; connectionStatus
     * searches it by name.
     */
    private java.util.Vector connectors = null;
    private java.util.Vector sessions = null;
    /**
     * Static, so it is shared by every instance, yet each construction replaces it with a fresh
     * Vector and shutdown sets it to null.
     */
    private static java.util.Vector clients = null;
    /**
     * The three groups are ErrorThreadGroup instances bound to this manager, and shutdown
     * interrupts and joins their threads.
     */
    private ThreadGroup primaryGroup = null;
    private ThreadGroup secondaryGroup = null;
    private ThreadGroup tertiaryGroup = null;
    private Config config = null;
    private KMSDebug debug = null;
    private String primaryName = null;
    private String secondaryName = null;
    private KeyServerManager owner = null;
    /**
     * Permits are acquired for each session or client that is added and released on removal, purge
     * and shutdown.
     */
    private CountingSemaphore scheduler = null;
    
    public static final String exportedName = stringTable[50];
    public static final String exportedLabel = stringTable[61];
    public static final String exportedValue = stringTable[67];
    
	/**
	 * Holds the same table entry that the trace calls below pass directly as their component
	 * argument.
	 */
	private static final String traceComponent = stringTable[44];
    
	/**
	 * Both arguments must be non-null. Any failure during setup, such as a config value that
	 * BigInteger cannot parse, is rethrown as a KLMException carrying the exception's toString
	 * text.
	 */
	private EkmManager(KeyServerManager owner, String name) throws KLMException {
        this.primaryName = null;
        this.secondaryName = null;
        this.scheduler = null;
		// These checks sit outside the try, so their own messages reach the caller without being
		// wrapped.
		if (owner == null)
			throw new KLMException(stringTable[30]);
        if (name == null)
            throw new KLMException(stringTable[14]);
        try{
            // Each group name is the manager name plus a fixed suffix from the table.
            this.primaryGroup = (ThreadGroup) (new ErrorThreadGroup(this, name + stringTable[62]));
	        this.secondaryGroup = (ThreadGroup) (new ErrorThreadGroup(this, name + stringTable[57]));
	        this.tertiaryGroup = (ThreadGroup) (new ErrorThreadGroup(this, name + stringTable[65]));
	        this.connectors = new java.util.Vector();
	        this.sessions = new java.util.Vector();
	        EkmManager.clients = new java.util.Vector();
	        this.owner = owner;
	        this.config = owner.getConfig();
	        this.debug = owner.getDebug();
	        String str = null;
	        str = (String) this.config.get(stringTable[55]);
	        if (str != null)
	            EkmManager.timeout = new BigInteger(str).longValue();
	        else
	            EkmManager.timeout = 200L;
	        // For example, timeout 300 gives maxSessions 300/2-5 = 145, and timeout 20 gives 5.
	        // Timeout 10 is below the floor, so it is reset to 200 and the cap becomes 95, the
	        // same as the default 200/2-5.
	        if (EkmManager.timeout < 20L) {
	            EkmManager.timeout = 200L;
	            EkmManager.maxSessions = 95;
	        } else
	            EkmManager.maxSessions = (int) (EkmManager.timeout / 2L - 5L);
	
	        // The semaphore receives the timeout value that was just settled, never one below 20.
	        this.scheduler = new QueuedSemaphore(this, EkmManager.timeout);
        }catch(Exception e){
            throw new KLMException(e.toString());
        }
    }
    
	/**
	 * Synchronized, so only the first successful call constructs; later calls return that instance
	 * and ignore their arguments. A constructor failure leaves instance null, so the next call
	 * tries again.
	 */
	public static synchronized EkmManager getInstance(KeyServerManager owner, String instance) throws KLMException {
		if (EkmManager.instance == null)
			EkmManager.instance = new EkmManager(owner, instance);
		return EkmManager.instance;
	}
    
	public void startPrimary() throws TransportCommandException, StartException {
		if (this.debug.isOn(stringTable[21])) {
			this.debug.entry(stringTable[21], stringTable[44], stringTable[52]);
		}
		
		try{
			// A missing config entry falls back to a default connector name.
			this.primaryName = (String) this.config.get(stringTable[53]);
            if(this.primaryName==null)
            	this.primaryName = stringTable[27];
			
			EkmConnector conn = new EkmConnector(this, this.primaryName, this.config);
			// The connector is listed before its thread starts, so connectionStatus and shutdown
			// see it even if startup then fails.
			this.connectors.add(conn);
			// The manager monitor is held from before the thread starts until wait releases it
			// inside awaitReady. The new thread therefore cannot notify on this monitor before the
			// waiter is in place.
			synchronized (this) {
				conn.getThread().start();
				this.awaitReady(conn.getHandle());
			}
		}
		catch (ConfigException ce) {
			debug.trace(stringTable[21], stringTable[44], stringTable[9], stringTable[51]);
			// The ConfigException catch comes first, so configuration errors become
			// TransportCommandException. Everything else, including the not-ready KLMException
			// from awaitReady, becomes StartException.
			throw new TransportCommandException((ce.getMessage()));    
		} catch (Exception e) {
			debug.trace(stringTable[21], stringTable[44], stringTable[9], stringTable[48]);
			throw new StartException(e.getMessage());    
		} 
	}
    
	public void startSecondary() throws ConfigException,
			SecondaryStartException {
		
		if (this.debug.isOn(stringTable[21]))
			this.debug.entry(stringTable[21], stringTable[44], stringTable[13]);
		
		try{		
			// Mirrors startPrimary with its own config key and default name.
			this.secondaryName = (String) this.config.get(stringTable[60]);
			if(this.secondaryName==null)
				this.secondaryName = stringTable[66];
			
			EkmConnector conn = new EkmConnector(this, this.secondaryName, this.config);
			this.connectors.add(conn);
			synchronized (this) {
				conn.getThread().start();
				this.awaitReady(conn.getHandle());
			}
			
		} catch (ConfigException ce) {
			debug.trace(stringTable[21], stringTable[44], stringTable[9], stringTable[46]);
			// Configuration errors surface here as TransportException, and any other failure as
			// SecondaryStartException.
			throw new TransportException(ce.getMessage());   
		} catch (Exception e) {
			e.printStackTrace();
			debug.trace(stringTable[21], stringTable[44], stringTable[9], stringTable[37]);
			throw new SecondaryStartException(e.getMessage());    
		} 
		
		
		// The exit trace runs only when no exception was thrown.
		if (this.debug.isOn(stringTable[21]))
			this.debug.exit(stringTable[21], stringTable[44], stringTable[9]);
	}
    
    /**
     * wait() releases the monitor until another thread notifies on this manager or this thread is
     * interrupted. An interrupt is swallowed and falls through to the status check. Any status
     * other than 1 is treated as a failed start.
     */
    private synchronized void awaitReady(ConnectorHandle h) throws KLMException {
        try {
        	wait();
        } catch (InterruptedException e) { //do nothing
        }
        if(h.getStatus() != 1)
        	throw new KLMException(stringTable[32]);
    }
    
    /**
     * Maps the worker label to the stored primary or secondary name, then returns 1 if a connector
     * with that name has a live thread. An unknown label, a connector that was never started, a
     * dead thread or any exception, such as a null workerName, all yield -1.
     */
    int connectionStatus(String workerName) throws KLMException {
        java.util.Enumeration md_enum = null;
        try {
            String correctName = null;
            if(workerName.equals(stringTable[26]))
                correctName = this.primaryName;
            else if(workerName.equals(stringTable[12]))
                correctName = this.secondaryName;
                
            for (md_enum = this.connectors.elements(); md_enum.hasMoreElements();) {
                EkmConnector leConn = (EkmConnector) md_enum.nextElement();
                if(leConn.getName().equals(correctName)){
                	if(leConn.getThread().isAlive())
                		return 1;
                	else
                		return -1;
                }
            }
        } catch (Exception e) {
            this.debug.trace(stringTable[21], stringTable[44], stringTable[10], e);
        }
        return -1;
    }
    
    /**
     * Forwards to the owner's logger; this class keeps no error state of its own.
     */
    public void reportError(Exception e, String msg) {
        this.owner.logException(e, msg);
    }
    
    /**
     * Synchronized, so the size check, purge and add form one step relative to other synchronized
     * calls.
     */
    public synchronized EkmSession openSession(Transport transport, KeyServerManager manager, int mode, int port) throws KLMException {
		if (this.debug.isOn(stringTable[21]))
			this.debug.entry(stringTable[21], stringTable[44], stringTable[47]);
		
		if (this.debug.isOn(stringTable[21])) {
			this.debug.trace(stringTable[21], stringTable[44], stringTable[40], stringTable[28] + this.sessions.size());
			if (transport != null) {
				this.debug.trace(stringTable[41], stringTable[44], stringTable[36], stringTable[42] + transport.getInetAddress());
				this.debug.trace(stringTable[59], stringTable[44], stringTable[4], stringTable[63] + transport.getPort());
			}
		}
		
		// A purge runs only once the count reaches the cap. The new session is still added
		// afterward, even if nothing could be purged.
		if (this.sessions.size() >= EkmManager.maxSessions) {
			this.purgeDeadSessions();
		}
		
		EkmSession 
		session = new EkmSession(this, transport, manager, mode, port);
		
		this.sessions.add(session);
		// The session is listed before its permit is taken. If acquire is interrupted, the
		// interrupt is ignored and the thread still starts.
		try {this.scheduler.acquire();}
		catch (InterruptedException ie) {}
		
		session.getThread().start();
		
		if (this.debug.isOn(stringTable[21]))
            this.debug.exit(stringTable[21], stringTable[44], stringTable[17]);
		
		return session;
	}
    
    /**
     * Follows the same cap, purge and permit steps as openSession, but returns the ListenerThread
     * without starting it.
     */
    public synchronized ListenerThread createClient() {
		if (this.debug.isOn(stringTable[21])) {
			this.debug.entry(stringTable[21], stringTable[44], stringTable[19]);
		}
		if (this.debug.isOn(stringTable[21])) {
			this.debug.trace(stringTable[21], stringTable[44], stringTable[1], stringTable[49] + clients.size());
		}
		
		if (clients.size() >= EkmManager.maxSessions) {
			purgeDeadClients();
		}
		
		ListenerThread client = new ListenerThread();
		clients.add(client);
		try {this.scheduler.acquire();}
		catch (InterruptedException e) {} //do nothing
		if (debug.isOn(stringTable[21])) {
			debug.exit(stringTable[21], stringTable[44], stringTable[3]);
		}
		return client;
	}
    
	/**
	 * Unlike createClient, this is not synchronized, does no cap check and starts the thread
	 * itself after taking a permit.
	 */
	public void addClient(ListenerThread client) throws KLMException {
		if (this.debug.isOn(stringTable[21])) {
			this.debug.entry(stringTable[21], stringTable[44], stringTable[56]);
		}
		
		clients.add(client);
		try {this.scheduler.acquire();}
		catch (InterruptedException e) {}
	
		client.start();
		if (this.debug.isOn(stringTable[21])) {
			this.debug.exit(stringTable[21], stringTable[44], stringTable[43]);
		}
	}
    
	/**
	 * Releases one permit to match the acquire made in openSession. The trace runs even when debug
	 * is off for this component.
	 */
	public void removeSession(EkmSession session)
	{
		if (this.debug.isOn(stringTable[21])) {
			this.debug.entry(stringTable[21], stringTable[44], stringTable[39]);
		}

		this.sessions.remove(session);
		this.scheduler.release();
		this.debug.trace(stringTable[21], stringTable[44], stringTable[23], stringTable[25] + this.sessions.size());

		if (this.debug.isOn(stringTable[21])) {
			this.debug.exit(stringTable[21], stringTable[44], stringTable[22]);
		}
	}
	
	/**
	 * Counterpart to addClient and createClient; it removes the client and returns its permit.
	 */
	public void removeClient(ListenerThread client)
	{
		if (this.debug.isOn(stringTable[21])) {
			this.debug.entry(stringTable[21], stringTable[44], stringTable[38]);
		}

		clients.remove(client);
		this.scheduler.release();

		if (this.debug.isOn(stringTable[21])) {
			this.debug.trace(stringTable[21], stringTable[44], stringTable[34], stringTable[31] + clients.size());
		}

		if (this.debug.isOn(stringTable[21])) {
			this.debug.exit(stringTable[21], stringTable[44], stringTable[35]);
		}
	}
    
	public void shutdown() {
		Enumeration
			sessions_enum = null,
			interconnections_enum = null,
			clients_enum = null;
		
		if (this.debug.isOn(stringTable[8]))
			this.debug.entry(stringTable[21], stringTable[18], stringTable[33]);
		
		// All three enumerations are taken before any list is cleared, so each loop walks the
		// entries present at shutdown start.
		sessions_enum = this.sessions.elements();
		interconnections_enum = this.connectors.elements();
		clients_enum = EkmManager.clients.elements();
		
		if (this.debug.isOn(stringTable[21])) this.debug.trace(stringTable[21], stringTable[44], stringTable[11], stringTable[16]);
		
		while (sessions_enum.hasMoreElements()) {
			EkmSession session = (EkmSession) sessions_enum.nextElement();
			
			if (session.getTransport() != null) {
				if (this.debug.isOn(stringTable[21])) this.debug.trace(stringTable[21], stringTable[44], stringTable[2], stringTable[20]);
				// Closing the transport before interrupting the thread lets a session blocked on
				// I/O see the close as well as the interrupt.
				session.getTransport().close();
				
				session.getThread().interrupt();
		    } 
		    else {
			    if (this.debug.isOn(stringTable[21])) this.debug.trace(stringTable[21], stringTable[44], stringTable[2], stringTable[54]);
			} 
		}
		
		// Releases one permit per listed session, using the size read before removeAllElements
		// empties the list.
		for (int i = 0; i < this.sessions.size(); i++) {
			this.scheduler.release();
		}
		this.sessions.removeAllElements();
		if (this.debug.isOn(stringTable[21])) this.debug.trace(stringTable[21], stringTable[44], stringTable[2], stringTable[15]);
		
		while (interconnections_enum.hasMoreElements()) {
			EkmConnector connector = (EkmConnector) interconnections_enum.nextElement();
			try {
				if (this.debug.isOn(stringTable[21])) this.debug.trace(stringTable[21], stringTable[44], stringTable[2], stringTable[58]);
				// A failure on one connector is logged as a warning, and the loop goes on to the
				// next.
				connector.getHandle().shutdown();
				connector.getThread().interrupt();
			} catch (Exception e) {
				if (this.debug.isOn(stringTable[21])) this.debug.warning(stringTable[21], stringTable[44], stringTable[2], stringTable[24] + e.getMessage(), e);
			} 
		}
		for (int i = 0; i < this.connectors.size(); i++) {
			this.scheduler.release();
		}
		this.connectors.removeAllElements();
		if (this.debug.isOn(stringTable[21])) this.debug.trace(stringTable[21], stringTable[44], stringTable[2], stringTable[64]);
		
		while (clients_enum.hasMoreElements()) {
			if (this.debug.isOn(stringTable[21])) this.debug.trace(stringTable[21], stringTable[44], stringTable[2], stringTable[29]);
			ListenerThread thread = (ListenerThread) clients_enum.nextElement();
			// Each client is destroyed and then closed; an IOException from close is printed, and
			// the loop continues.
			thread.destroy();
			try {thread.close();}
			catch(IOException io){io.printStackTrace();}
		}
		for (int i = 0; i < EkmManager.clients.size(); i++) {
			this.scheduler.release();
		}
		EkmManager.clients.removeAllElements();
		
		// Interrupting a group signals every thread in it at once; each thread is then also
		// interrupted and joined individually.
		this.primaryGroup.interrupt();
		this.secondaryGroup.interrupt();
		this.tertiaryGroup.interrupt();
		Thread[] threadsToDie = null;
		Thread currThread = null;
		// activeCount is only an estimate, so the array is sized from it and the count that
		// enumerate actually filled is used for the loop.
		int numActiveThreads = this.primaryGroup.activeCount();
		threadsToDie = new Thread[numActiveThreads];
		numActiveThreads = this.primaryGroup.enumerate(threadsToDie);
		for(int i = 0; i < numActiveThreads; i++){
			currThread = threadsToDie[i];
			currThread.interrupt();
			// join() has no timeout, so it waits until the thread ends. The thread can still be
			// alive afterward only if the join itself was interrupted, and then a stack trace is
			// dumped.
			try {currThread.join();}
			catch (InterruptedException ie){ie.printStackTrace();}
			if(currThread.isAlive()) Thread.dumpStack();
		}				
		numActiveThreads = this.secondaryGroup.activeCount();
		threadsToDie = new Thread[numActiveThreads];
		numActiveThreads = this.secondaryGroup.enumerate(threadsToDie);
		for(int i = 0; i < numActiveThreads; i++){
			currThread = threadsToDie[i];
			currThread.interrupt();
			try {currThread.join();}
			catch (InterruptedException ie){ie.printStackTrace();}
			if(currThread.isAlive())  Thread.dumpStack();
		}				
		numActiveThreads = this.tertiaryGroup.activeCount();
		threadsToDie = new Thread[numActiveThreads];
		numActiveThreads = this.tertiaryGroup.enumerate(threadsToDie);
		for(int i = 0; i < numActiveThreads; i++){
			currThread = threadsToDie[i];
			currThread.interrupt();
			try {currThread.join();}
			catch (InterruptedException ie){ie.printStackTrace();}
			if(currThread.isAlive())  Thread.dumpStack();
		}
		
		// Once these fields are null, any later call that touches the lists or groups fails with a
		// NullPointerException.
		this.primaryGroup = null;
		this.secondaryGroup = null;
		this.tertiaryGroup = null;
		this.connectors = null;
		this.sessions = null;
		EkmManager.clients = null;
		if (this.debug.isOn(stringTable[21])) this.debug.exit(stringTable[21], stringTable[44], stringTable[0]);
	}
    
   /**
    * Only sessions whose threads have finished are reclaimed. Each one has its transport closed,
    * if present, is removed and returns one permit.
    */
   public void purgeDeadSessions() {
	   if (this.debug.isOn(stringTable[21])) {
	      this.debug.entry(stringTable[21], stringTable[44], stringTable[6]);
	   }
	   Enumeration sessions_enum = this.sessions.elements();
	   while (sessions_enum.hasMoreElements()) {
	      EkmSession session = (EkmSession)sessions_enum.nextElement();
	      if (session.getThread().isAlive())
	         continue;
	      if (session.getTransport() != null)
	         session.getTransport().close();
	      this.sessions.remove(session);
	      this.scheduler.release();
	   }
	   if (this.debug.isOn(stringTable[21])) {
	      this.debug.exit(stringTable[21], stringTable[44], stringTable[45]);
	   }
   }
    
   /**
    * Reclaims clients whose threads are no longer alive, releasing one permit for each.
    */
   public void purgeDeadClients() {
	   if (this.debug.isOn(stringTable[21])) {
	      this.debug.entry(stringTable[21], stringTable[44], stringTable[5]);
	   }
	   
	   Enumeration clients_enum = clients.elements();
	   while (clients_enum.hasMoreElements()) {
	      ListenerThread client = (ListenerThread)clients_enum.nextElement();
	      if (client.isAlive())
	         continue;
	      clients.remove(client);
	      this.scheduler.release();
	   }
	   
	   if (this.debug.isOn(stringTable[21])) {
	      this.debug.exit(stringTable[21], stringTable[44], stringTable[7]);
	   }
   }
    
    /**
     * The name field is not assigned anywhere in this class.
     */
    public String getName() {
        return this.name;
    }
    
    public ThreadGroup getPrimaryGroup() {
        return this.primaryGroup;
    }
    
    public ThreadGroup getSecondaryGroup() {
        return this.secondaryGroup;
    }
    
    public ThreadGroup getTertiaryGroup() {
        return this.tertiaryGroup;
    }
    
    public KeyServerManager getOwner() {
        return this.owner;
    }
    
    /**
     * Package-level static shortcut to getOwner.
     */
    static KeyServerManager ownerOf(EkmManager em) {
        return em.getOwner();
    }
    
	// Builds the string table from two packed blocks of length-prefixed, XOR-masked chunks.
	private static String[] decodeStrings() {
		// 68 slots cover indexes 0 to 67, and 67 is the highest index read by the fields and
		// methods above.
		String[] table = new String[68];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int key = 25;
		boolean lastBlock = false;
		int pos = -1;

		// Each pass decodes chunkLength characters starting just after pos. If the block has more
		// data, the following character gives the next chunk's length. When a block ends, the
		// second block is loaded once with its own starting length and key, and the loop stops
		// when that block ends.
		while (true) {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			table[count++] = decodeChunk(chunk, key);
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			data = "";
			dataLength = "".length();
			chunkLength = '(';
			key = 119;
			pos = -1;
		}

		return table;
	}

	/**
	 * Every character is XORed with the key combined with a mask that repeats every seven
	 * positions. The do-while touches index 0 before it tests the length, so the chunk must be
	 * non-empty. intern() makes equal results share one instance.
	 */
	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 92;
					break;
				case 1:
					mask = 3;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 116;
					break;
				default:
					mask = 41;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
