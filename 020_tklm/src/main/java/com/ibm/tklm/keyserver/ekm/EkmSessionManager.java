package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.Connection2;
import com.ibm.tklm.keyserver.ekm.transport.Handshake;
import com.ibm.tklm.keyserver.ekm.transport.TransportCloseException;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;
import com.ibm.tklm.keyserver.ekm.transport.TransportOpenException;
import com.ibm.tklm.keyserver.ekm.transport.TransportStartException;
import com.ibm.tklm.keyserver.ekm.transport.TransportStopException;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
* This class is used to manage the client's connections.
*
* <p>  It starts up and manages each individual Transport.
*/
public class EkmSessionManager
{
        private static int instanceCount = 0;
private static long timeoutMillis = 0;
private static EkmSessionManager instance = null;

/*
 * Name of this manager object
 */
private String name = null;

/*
 * Service Request Threads
 */
private Vector sessions;

/*
 * Transports opened by this manager
 */
private Vector transports;

/*
 * Connections
 */
private static Vector connections;

/*
 * The primary thread group for this manager.
 */
private ThreadGroup mainGroup;

/*
 * Thread group for Connection reader threads
 *
 */
private ThreadGroup readerGroup;

/*
 * Thread group for Connection writer threads
 */
private ThreadGroup writerGroup;

/*
 * Configuration for this manager
 */
private Config config;

/*
 * Debug object for this manager class
 */
private KMSDebug debug;

/*
 * Name of the primary KEK
 */
private String primaryName = null;

/*
 * Name of the secondary KEK
 */
private String secondaryName = null;
/*
 * Reference to the key server
 */
private EkmKeyServer context;

/*
 * Limits the number of open client connections
 */
private CountingSemaphore limiter = null;

public static final String CONFIG_PREFIX;

public static final String PRIMARY_KEY;

public static final String SECONDARY_KEY;

/*
 * A string used to identify this class in the log
 */
private static final String LOG_CLASS;

private static final String[] strings;

    static {
        String[] table = new String[68];
        int count = decodeStrings(table, 0, "", '\u0016', 126);
        decodeStrings(table, count, "", '\u0011', 85);
        strings = table;
        SECONDARY_KEY = strings[15];
        LOG_CLASS = strings[3];
        CONFIG_PREFIX = strings[40];
        PRIMARY_KEY = strings[11];
    }

/*
 * Decodes a blob of length-prefixed, XOR-masked strings into the table
 * starting at the given position and returns the next free position.
 */
private static int decodeStrings(String[] table, int count, String blob, char firstLength, int mask)
{
        int length = blob.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 2;
                        break;
                    case 4:
                        key = 42;
                        break;
                    case 5:
                        key = 71;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = blob.charAt(pos);
            } else {
                return count;
            }
        }
}


/*
 * Creates the singleton EkmSessionManager
 */
private EkmSessionManager(EkmKeyServer server, String filename)
        throws KLMException
{
        limiter = null;

        if (server == null) {
            throw new KLMException(strings[18]);
        }

        if (filename == null) {
            throw new KLMException(strings[12]);
        }

        try {
            mainGroup = new ErrorHandlingThreadGroup(this, filename + strings[29]);

        readerGroup = new ErrorHandlingThreadGroup(this, filename + strings[49]);

        writerGroup = new ErrorHandlingThreadGroup(this, filename + strings[24]);


        sessions = new Vector();
        transports = new Vector();
        connections = new Vector();
        context = server;

        config = server.getConfig();

        debug = server.getDebug();

        String timeoutStr = (String)config.get(strings[21]);
        if (timeoutStr != null){
        timeoutMillis = new BigInteger(timeoutStr).longValue();
        } else {
        	timeoutMillis = 200;
        }

        if(timeoutMillis < 20) {
        	timeoutMillis = 200;
        	instanceCount = 95;

        } else {
        	instanceCount = (int)((timeoutMillis/2)-5);
        }

        limiter = new RateLimiter(this, timeoutMillis);

        } catch (Exception e) {
           throw new KLMException(e.toString());
        }


    }

/**
* The main entry point for the singleton EkmSessionManager
*/
public static synchronized EkmSessionManager getInstance(EkmKeyServer server, String filename)
        throws KLMException
{
    if (instance != null) {
        return instance;
    }

    instance = new EkmSessionManager(server, filename);

    return instance;
}

/**
* This function starts up the transport for the primary
* interface
*
* @throws <code>TransportStartException</code>
*   If a problem occurred while creating the primary transport
*
* @throws <code>TransportOpenException</code>
*   If a problem occurred while connecting the primary transport
*/
public void startPrimary()
        throws TransportStartException, TransportOpenException
{
        ServerSession session = null;

        if (debug.isOn(strings[65])) {
            debug.entry(strings[65], strings[3], strings[48]);
        }

        try {
            primaryName = (String)config.get(strings[27]);

            if (primaryName == null) {
                primaryName = strings[13];
            }

            session = new ServerSession(this, primaryName, config);

            sessions.add(session);

            synchronized(this) {
                session.getThread().start();

                waitForHandshake(session.getHandshake());
            }

        }
        catch (TransportException te) {
            debug.trace(strings[65], strings[3], strings[47], strings[56]);

            throw new TransportStartException(te.getMessage());
        }
         catch (Exception e) {
            debug.trace(strings[65], strings[3], strings[47], strings[1]);

            throw new TransportOpenException(e.getMessage());
        }
    }

/**
* This function starts up the transport for the secondary
* interface
*
* @throws <code>TransportException</code>
*   If a problem occurred while creating the secondary transport
*
* @throws <code>TransportCloseException</code>
*   If a problem occurred while connecting the secondary transport
*/
public void startSecondary()
        throws TransportException, TransportCloseException
{
        ServerSession session = null;

        if (debug.isOn(strings[65])) {
            debug.entry(strings[65], strings[3], strings[61]);
        }

        try {
            secondaryName = (String)config.get(strings[64]);

            if (secondaryName == null) {
                secondaryName = strings[57];
            }

            session = new ServerSession(this, secondaryName, config);

            sessions.add(session);

            synchronized(this) {
                session.getThread().start();

                waitForHandshake(session.getHandshake());
            }
        }
        catch (TransportException te) {
            debug.trace(strings[65], strings[3], strings[47], strings[43]);


            throw new TransportStopException(te.getMessage());
        }
        catch (Exception e) {
        	e.printStackTrace();
        	
            debug.trace(strings[65], strings[3], strings[47], strings[54]);

            throw new TransportCloseException(e.getMessage());
        }

        if (debug.isOn(strings[65])) {
            debug.exit(strings[65], strings[3], strings[47]);
        }
}

/*
 * This function waits until the client notifies us that
 * the connection is ready
 */
private synchronized void waitForHandshake(Handshake hs)
        throws KLMException
{
        try {
            wait();
        }
        catch (InterruptedException ie) { }

        // a status of 1 means the handshake succeeded
        if (hs.getStatus() != 1) {
            throw new KLMException(strings[36]);
        }
}

/**
* This function returns the status of the primary or secondary encryption transport
*
* @return <code>int</code>
*   1 if the transport is running, -1 otherwise
*/
int sessionStatus(String whichKEK)
        throws KLMException
{
        int status = -1;
        String target = null;
        boolean found = false;
        ServerSession session = null;

        try {
            if (whichKEK.equals(strings[45])) {
                target = primaryName;
            }
            else if (whichKEK.equals(strings[50])) {
                target = secondaryName;
            }

            Enumeration e = sessions.elements();

            while (!found && e.hasMoreElements()) {
                session = (ServerSession)e.nextElement();

                if (session.getName().equals(target)) {
                    found = true;
                }
            }

            if (found && session.getThread().isAlive()) {
                status = 1;
            }

        }
        catch (Exception e) {
            debug.trace(strings[65], strings[3], strings[8], e);

        }

        return status;
}

/**
* This is methods calls EkmKeyServer to report an exception to the audit log.
*
* @param Exception e
*
*/
public void reportError(Exception e, String text) {
	context.auditError(e, text);

}

/**
 * This function opens a new transport and returns a callback
 * object used to retrieve the secure socket object
 *
 * @return <code>ConnectionCallback</code>
 *   The new transport callback object
 *
 * @throws <code> KLMException</code>
 *   If anything is wrong with the operation
 */
public synchronized ConnectionCallback openTransport(Transport t, EkmKeyServer context, int siteID, int enterpriseID)
throws KLMException
{

	ConnectionCallback c = null;

	// DEBUG
	if (debug.isOn(strings[65])) {
		debug.entry(strings[65], strings[3], strings[53]);
	}

	if (debug.isOn(strings[65])) {
		debug.trace(strings[65], strings[3], strings[19], strings[39] + transports.size());

		if (t != null) {
			debug.trace(strings[38], strings[3], strings[32], strings[62] + t.getInetAddress());
			debug.trace(strings[17], strings[3], strings[0], strings[33] + t.getPort());
		}
	}

	// Check to see if there are obsolete connections and remove them
	if (transports.size() >= instanceCount) {
		purgeTransports();
	}
	c = new ConnectionCallback(this, t, context, siteID, enterpriseID);
	transports.add(c);

	try {
		limiter.acquire();
	} catch (InterruptedException e) {
		// interrupted while waiting; go on without a permit
	}

	c.getThread().start();

	// DEBUG
	if (debug.isOn(strings[65])) {
		debug.exit(strings[65], strings[3], strings[44]);
	}
	return c;
}

/**
 * This function opens a new connection and returns the connection
 */
public synchronized Connection2 createConnection()
{

	// DEBUG
	if (debug.isOn(strings[65])) {
		debug.entry(strings[65], strings[3], strings[34]);
	}

	if (debug.isOn(strings[65])) {
		debug.trace(strings[65], strings[3], strings[63],strings[30] + connections.size());
	}

	// Check to see if there are obsolete connections and remove them
	if (connections.size() >= instanceCount) {
		purgeConnections();
	}
	Connection2 c = new Connection2();
	connections.add(c);
	try {
		limiter.acquire();
	} catch (InterruptedException e) {
		// interrupted while waiting; go on without a permit
	}

	// DEBUG
	if (debug.isOn(strings[65])) {
		debug.exit(strings[65], strings[3], strings[5]);
	}

	return c;
}

/**
 * This function adds a new connection to be managed by this class.
 * Every connection must be registered so that a future shutdown of
 * the TKLM server will cleanly close all connections.
 */
public void addConnection(Connection2 c)
        throws KLMException
{
// DEBUG
if (debug.isOn(strings[65])) {
    debug.entry(strings[65], strings[3], strings[59]);
}
    connections.add(c);


    try {
		limiter.acquire();
	} catch (InterruptedException e) {
		// interrupted while waiting; go on without a permit
	}


   c.start();

   // DEBUG
if (debug.isOn(strings[65])) {
     debug.exit(strings[65], strings[3], strings[4]);
}
}

/**
* This function removes an existing transport. This function is invoked by a
* closing transport object, so it should not cause a recursive close
*/
public void removeTransport(ConnectionCallback c)
{
    // DEBUG
    if (debug.isOn(strings[60])) {
        debug.entry(strings[65], strings[7], strings[37]);
    }

    transports.remove(c);
    limiter.release();

    debug.trace(strings[65], strings[3], strings[58], strings[41] + transports.size());

    // DEBUG
    if (debug.isOn(strings[65])) {
        debug.exit(strings[65], strings[3], strings[10]);
    }

    }

public void removeConnection(Connection2 c)
{
    // DEBUG
	if (debug.isOn(strings[65])) {
        debug.entry(strings[65], strings[3], strings[28]);
    }
    connections.remove(c);
    limiter.release();

    // DEBUG
    if (debug.isOn(strings[65])) {
    	debug.trace(strings[65], strings[3], strings[51], strings[26] + connections.size());
    }

    // DEBUG
    if (debug.isOn(strings[65])) {
        debug.exit(strings[65], strings[3], strings[6]);
    }

    }

/**
* This function is used to shutdown the entire session manager
*/
public void shutdown()
{

	if (debug.isOn(strings[65])) {
		debug.entry(strings[65], strings[3], strings[20]);
	}

	ConnectionCallback c = null;
	ServerSession s = null;
	Connection2 con = null;
	Enumeration t = transports.elements();
	Enumeration e = sessions.elements();
	Enumeration r = connections.elements();

	// Close all active connections

	// Close transports
	if (debug.isOn(strings[65])) {
		debug.trace(strings[65], strings[3], strings[9], strings[25]);
	}

	while (t.hasMoreElements()) {
		c = (ConnectionCallback) t.nextElement();

		if (c.getTransport() != null) {
			if (debug.isOn(strings[65])) {
				debug.trace(strings[65], strings[3], strings[55], strings[67]);
			}

			c.getTransport().close();

			 c.getThread().interrupt();
		} else {
			if (debug.isOn(strings[65])) {
				debug.trace(strings[65], strings[3], strings[55], strings[31]);
			}
		}
	}

	for (int i = 0; i < transports.size(); i++) {
		limiter.release();
	}
	transports.removeAllElements();

	if (debug.isOn(strings[65])) {
		debug.trace(strings[65], strings[3], strings[55], strings[23]);
	}

	// Close sessions
	while (e.hasMoreElements()) {
		s = (ServerSession) e.nextElement();
		try {
			if (debug.isOn(strings[65])) {
				debug.trace(strings[65], strings[3], strings[55], strings[46]);
			}

			s.getHandshake().shutdown();

			s.getThread().interrupt();
		} catch (Exception ex) {
			if (debug.isOn(strings[65])) {
				debug.warning(strings[65], strings[3], strings[55], strings[2] + ex.getMessage(), ex);
			}
		}
	}

	for (int i = 0; i < sessions.size(); i++) {
		limiter.release();
	}
	sessions.removeAllElements();

	if (debug.isOn(strings[65])) {
		debug.trace(strings[65], strings[3], strings[55], strings[16]);
	}

	// Close connections
	while (r.hasMoreElements()) {
		if (debug.isOn(strings[65])) {
			debug.trace(strings[65], strings[3], strings[55], strings[42]);
		}
		con = (Connection2) r.nextElement();
		con.destroy();
		try {
			con.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	for (int i = 0; i < connections.size(); i++) {
		limiter.release();
	}
	connections.removeAllElements();

	// Interrupt all threads

	mainGroup.interrupt();
	readerGroup.interrupt();
	writerGroup.interrupt();

	Thread[] threads = null;

	// first, the main threads

	threads = new Thread[mainGroup.activeCount()];

	threads = Arrays.copyOf(threads, mainGroup.enumerate(threads));

	for (Thread thread : threads) {
		thread.interrupt();

		try {
			thread.join();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

		if (thread.isAlive()) {
			Thread.dumpStack();
		}
	}

	// next, the reader threads
	threads = new Thread[readerGroup.activeCount()];

	threads = Arrays.copyOf(threads, readerGroup.enumerate(threads));

	for (Thread thread : threads) {
		thread.interrupt();

		try {
			thread.join();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

		if (thread.isAlive()) {
			Thread.dumpStack();
		}
	}

	// finally, the writer threads
	threads = new Thread[writerGroup.activeCount()];

	threads = Arrays.copyOf(threads, writerGroup.enumerate(threads));

	for (Thread thread : threads) {
		thread.interrupt();

		try {
			thread.join();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

		if (thread.isAlive()) {
			Thread.dumpStack();
		}
	}

	mainGroup = null;
	readerGroup = null;
	writerGroup = null;
	sessions = null;
	transports = null;
	connections = null;

	if (debug.isOn(strings[65])) {
		debug.exit(strings[65], strings[3], strings[35]);
	}
}

/* This method will iterate through the transports and close
 * any inactive transports.
 */
public void purgeTransports()
{
	// DEBUG
	if (debug.isOn(strings[65])) {
		debug.entry(strings[65], strings[3], strings[66]);
	}

	ConnectionCallback c = null;

	Enumeration e = transports.elements();

	while (e.hasMoreElements()) {
		c = (ConnectionCallback) e.nextElement();

		if (!c.getThread().isAlive()) {
			if (c.getTransport() != null) {
				c.getTransport().close();
			}

			transports.remove(c);
			limiter.release();
		}
	}

	// DEBUG
	if (debug.isOn(strings[65])) {
		debug.exit(strings[65], strings[3], strings[14]);
	}
}

public void purgeConnections()
{

	// DEBUG
	if (debug.isOn(strings[65])) {
		debug.entry(strings[65], strings[3], strings[52]);
	}

	Connection2 c = null;

	Enumeration e = connections.elements();

	while (e.hasMoreElements()) {
		c = (Connection2) e.nextElement();

		if (!c.isAlive()) {
			connections.remove(c);
			limiter.release();
		}
	}

	// DEBUG
	if (debug.isOn(strings[65])) {
		debug.exit(strings[65], strings[3], strings[22]);
	}
	}

/**
 * This function returns the name of this manager
 *
 * @return <code>String</code>
 *   The name of this manager
 */
public String getName() {
    return name;
}

/**
* This method returns the primary ThreadGroup associated
*  with this manager
*/
public ThreadGroup getMainGroup() {
    return mainGroup;
}

/**
*  This method returns the Reader ThreadGroup associated
*  with this manager
*/
public ThreadGroup getReaderGroup() {
    return readerGroup;
}

/**
*  This method returns the Writer ThreadGroup associated
*  with this manager
*/
public ThreadGroup getWriterGroup() {
    return writerGroup;
}

/**
 * This method returns the EkM KeyServer object
 *
 */
public EkmKeyServer getContext() {
	return context;
}
}
