/*
 * Runs an SSL listener that accepts client sockets on a configured port and hands each one to a
 * new connection obtained from the session manager. configure must run first: it reads and
 * validates the port and loads key and trust managers through the key store loader. listen then
 * opens the server socket while holding the session manager's monitor, wakes waiters on that
 * monitor, and loops on accept, reopening the socket after recoverable errors. stop closes the
 * socket and sets the state to -1, which listen checks to leave its loops. All literal text comes
 * from a table built once in the static initializer.
 */
package com.ibm.tklm.keyserver.ekm.transport.ssl;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EkmSessionManager;
import com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;
import com.ibm.tklm.keyserver.ekm.transport.BaseTransport;
import com.ibm.tklm.keyserver.ekm.transport.Connection2;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * This is the SSL transport
 */

public class SslServerTransport extends BaseTransport {
    /**
     * Filled once by the static initializer; every constant, property name, trace tag and message
     * key in the class is an index into this table, so reordering entries changes what each index
     * means.
     */
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        // Walks the data string in parts: each part starts one past position and is partLength
        // characters long, each char is XORed with the key combined with masks[index % 7], and the
        // interned result is appended to the table. After the first data string is used up, a
        // second pass runs with new data, part length and key, and the loop ends after that pass.
        int[] masks = {97, 113, 108, 122, 111, 106, 100};
        String[] table = new String[54];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 11;
        int position = -1;
        int key = 123;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
            }
            table[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                // The char just after a part gives the next part's length, so lengths are read
                // from the data itself; the position++ at the top of the loop then skips that
                // char.
                partLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            partLength = 45;
            position = -1;
            key = 36;
        }
        STRINGS = table;
    }

    /**
     * These public names are resolved from the string table at class load; they rely on the static
     * initializer having filled STRINGS first, which textual order in the class guarantees.
     */
    public static final String TRANSPORT_NAME = STRINGS[45];
    public static final String PORT_PROPERTY = STRINGS[30];
    public static final String KEYSTORE_PROPERTY = STRINGS[26];
    public static final String KEYSTORE_PASSWORD_PROPERTY = STRINGS[44];
    public static final String TRUSTSTORE_PROPERTY = STRINGS[31];
    public static final String CLIENT_AUTH_PROPERTY = STRINGS[1];

    /**
     * Set through setKeyServer; listen uses it both as the monitor guarding socket open and reopen
     * and as the factory for per-socket connections, so it must be set before listen runs.
     */
    private EkmSessionManager keyServer;
    private Config config;
    private PropertyResource errorMessages;
    private PropertyResource messages;
    private int port;
    /**
     * Replaced on each reopen inside listen and set to null by stop; stop reads and clears it
     * without holding the keyServer monitor.
     */
    private SSLServerSocket serverSocket;
    private KMSDebug debug;
    private Audit audit;

    /**
     * Loaded by configure; they may stay null when the loader returns null, and are passed as they
     * are to every socket open.
     */
    private KeyManager[] keyManagers;
    private TrustManager[] trustManagers;
    /**
     * Holds STATE_ACTIVE after a successful open and -1 after stop; listen treats -1 as the signal
     * to leave its loops.
     */
    private int state;

    /**
     * stop writes the literal -1 rather than one of these values, so getState can report -1 as
     * well as these.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_STOPPING = 2;
    
    /**
     * Only sets up message bundles and the debug and audit singletons; port, config and managers
     * stay unset until configure.
     */
    public SslServerTransport() {
        messages = new PropertyResource(STRINGS[39]);
        errorMessages = new PropertyResource(STRINGS[28]);
        debug = KMSDebug.getInstance();
        audit = Audit.getInstance();
        keyManagers = null;
        trustManagers = null;
    }

    /**
     * Rejects a missing port value with TransportException. A present value is parsed so that "0"
     * or "-5" raise KLMException from the range check, while "abc" fails parsing and raises
     * KLMException with the parser's message appended, or TransportException when that message is
     * null. Null key or trust managers are only traced, and any KLMException from loading them is
     * replaced by one with a fixed message. The exit trace is written only on success.
     */
    @Override
    public void configure(Config config) throws TransportException, KLMException {	
		this.config = config;
        KeyStoreLoader kfl = KeyStoreLoader.getInstance(config, debug);
        String val = (String) getConfigValue(config, STRINGS[22]);

        if (val != null) {
            try {
                // The range-check KLMException is thrown inside this try but passes through, since
                // the catch handles only NumberFormatException.
                port = new Integer(val);
                if (port <= 0) {
                    throw new KLMException(messages
                            .getString(STRINGS[14]));
                }
            } catch (NumberFormatException e) {
                debug.trace(STRINGS[43], STRINGS[0], STRINGS[47], e);
                String msg = e.getMessage();
                if (msg != null) {
                    throw new KLMException(messages.getString(
                            STRINGS[29])
                            + " " + msg);
                }
                throw new TransportException(messages
                        .getString(STRINGS[12]));
            }

            if ((String) getConfigValue(config, STRINGS[35]) == null) {
                String defaultClientAuth = STRINGS[3];
            }

            try {
	            debug.trace(STRINGS[43], STRINGS[0], STRINGS[40], STRINGS[51]);
                // Only the KLMException catch below guards these loads; other exceptions from the
                // loader propagate unchanged.
                keyManagers = kfl.loadKeyManagers(
                        STRINGS[19], null);
                if (keyManagers == null) {
	                debug.trace(STRINGS[43], STRINGS[0], STRINGS[40], STRINGS[37]);
                } else {
	                debug.trace(STRINGS[43], STRINGS[0], STRINGS[40], STRINGS[53]);
                }
	            debug.trace(STRINGS[43], STRINGS[0], STRINGS[40], STRINGS[7]);
                trustManagers = kfl.loadTrustManagers(STRINGS[5]);
                if (trustManagers == null) {
	                debug.trace(STRINGS[43], STRINGS[0], STRINGS[40], STRINGS[27]);
                } else {
	                debug.trace(STRINGS[43], STRINGS[0], STRINGS[40], STRINGS[9]);
                }
            } catch (KLMException e) {
                throw new KLMException(STRINGS[42]);
            }
        } else {
            debug.trace(STRINGS[43], STRINGS[0], STRINGS[40], STRINGS[8]);
            throw new TransportException(messages.getString(STRINGS[38]));
        }
		debug.exit(STRINGS[43], STRINGS[0], STRINGS[40]);
    }

    /**
     * Looks the key up as given; if absent, retries with a suffix of the key taken by substring,
     * and traces whether that fallback found a value. Returns null when neither lookup finds
     * anything.
     */
    private Object getConfigValue(Config config, String key)
            throws KLMException {
        Object rc = config.get(key);
        if (rc == null) {
            String ekmKey = key.substring(key.indexOf("") + 1);
            rc = config.get(ekmKey);
    		if (rc == null) {
    			debug.trace(STRINGS[43], getClass().getName(), STRINGS[17], key + STRINGS[50]);
    		} else {
				debug.trace(STRINGS[43], getClass().getName(),
						STRINGS[32], key + "" + rc);
			}
        }
        return rc;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public EkmSessionManager getKeyServer() {
        return keyServer;
    }

    @Override
    public void setKeyServer(EkmSessionManager keyServer) {
        this.keyServer = keyServer;
    }

    /**
     * Runs on the caller's thread and does not return until stopped, restarting or failing;
     * waiters on keyServer are notified after the first open whether it succeeds or not.
     */
    @Override
    public void listen() {
        SocketConnection s;
        SSLSocket socket;
        SocketConfigHelper sch;

        // Opening under the keyServer monitor means a thread waiting there sees the socket and
        // state in place once notifyAll fires. If opening fails, stop sets state to -1 before
        // waiters wake, so they can tell failure from success.
        synchronized (keyServer) {
            try {
                // sch is assigned only here and the catch returns, so the reopen code further down
                // can use it knowing it is assigned.
                sch = new SocketConfigHelper();
                serverSocket = sch.openSSLServerSocket(port, keyManagers, trustManagers);
                state = STATE_ACTIVE;
            } catch (Exception e) {
                debug.trace(STRINGS[13], STRINGS[15], STRINGS[36], e);
                stop();
                keyServer.notifyAll();
                return;
            }
            keyServer.notifyAll();
        }

        // In a container the loop below never falls through; it ends only by return or throw, so
        // the second accept loop runs only outside a container.
        if (PropertyChecker.isRunningInContainer()) {
            while(true) {
                try {
                    // Polls once per second until activation is reported, before each accept.
                    while (!TKLMUtil.isSKLMActivated()) {
                        Thread.sleep(1000);
                    }

                    debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[2]+port);
                    // Each accepted socket gets its own SocketConnection configured with the
                    // shared config and a fresh connection object, which is started and left to
                    // run while the loop returns to accept.
                    socket = (SSLSocket) serverSocket.accept();
                    s = new SocketConnection(socket);
                    s.configure(config);
                    Connection2 connection = keyServer.createConnection();
                    connection.setTransport(Transport.getInstance(s));
                    connection.setKeyServer(keyServer);
                    connection.start();
                } catch (Exception e) {
                    // If the server is restarting, clean up and exit.
                    if (RestartWebSphereServer.isServerRestarting()) {
                        stop();
                        debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[16]);
                        return; 
                    }

                    // A blocked accept throws once stop closes the socket; the -1 check just below
                    // turns that into an orderly return instead of a reopen attempt.
                    debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], e);
                    // stop() sets the state to -1
                    if (state == -1) {
                        debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[6]);
                        return;
                    }

                    // Socket errors are retried indefinitely, once per second: close, reopen on
                    // the same port with the same managers, and give up only if state has become
                    // -1 in the meantime. A successful reopen wakes waiters on keyServer again.
                    if (e instanceof SocketException) {
                        boolean loop = true;
                        while (loop) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex2) {
                            }
                            synchronized (keyServer) {
                                try {
                                    serverSocket.close();
                                    serverSocket = sch.openSSLServerSocket(port, keyManagers, trustManagers);
                                    loop = false;
                                    state = STATE_ACTIVE;
                                } catch (Exception ex3) {
                                    if (state == -1) {
                                        debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[6]);
                                        return;
                                    }
                                    continue;
                                }
                                keyServer.notifyAll();
                            }
                        }
                    } else if (e instanceof IOException && shouldRetry(e)) {
                        // Other IO errors get the same once-per-second reopen loop, but only when
                        // shouldRetry allows it.
                        debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[41]);
                        boolean loop = true;
                        while (loop) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex2) {
                            }
                            synchronized (keyServer) {
                                try {
                                    serverSocket.close();
                                    serverSocket = sch.openSSLServerSocket(port, keyManagers, trustManagers);
                                    loop = false;
                                    state = STATE_ACTIVE;
                                } catch (Exception ex3) {
                                    if (state == -1) {
                                        debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[6]);
                                        return;
                                    }
                                    continue;
                                }
                                keyServer.notifyAll();
                            }
                        }
                    } else {
                        // report the error and stop
                        state = -1;
                        stop();
                        synchronized (keyServer){
                            keyServer.notifyAll();
                        }
                        // IO errors and other exceptions map to different message keys; after
                        // reporting, the cause is rethrown inside an unchecked exception so the
                        // listening thread ends.
                        String errMessage = errorMessages.getString(
                                e instanceof IOException ? STRINGS[21] : STRINGS[18]);
                        reportError(e, errMessage);
                        debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[6]);
                        throw (RuntimeException) new RuntimeException().initCause(e);
                    }
                }
            } 
        }

        // Matches the container loop above except that it does not wait for activation and uses
        // one message key for every error that is not retried.
        while(true) {
            try {
                debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[25]+port);
                socket = (SSLSocket) serverSocket.accept();
                s = new SocketConnection(socket);
                s.configure(config);
                Connection2 connection = keyServer.createConnection();
                connection.setTransport(Transport.getInstance(s));
                connection.setKeyServer(keyServer);
                connection.start();
            } catch (Exception e) {
                // If the server is restarting, clean up and exit.
                if (RestartWebSphereServer.isServerRestarting()) {
                    stop();
                    debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[6]);
                    return; 
                }

                debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], e);
                // stop() sets the state to -1
                if (state == -1) {
                    debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[6]);
                    return;
                }

                if (e instanceof SocketException) {
                    boolean loop = true;
                    while (loop) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex2) {
                        }
                        synchronized (keyServer) {
                            try {
                                serverSocket.close();
                                serverSocket = sch.openSSLServerSocket(port, keyManagers, trustManagers);
                                loop = false;
                                state = STATE_ACTIVE;
                            } catch (Exception ex3) {
                                if (state == -1) {
                                    debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[6]);
                                    return;
                                }
                                continue;
                            }
                            keyServer.notifyAll();
                        }
                    }
                } else if (e instanceof IOException && shouldRetry(e)) {
                    debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[52]);
                    boolean loop = true;
                    while (loop) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex2) {
                        }
                        synchronized (keyServer) {
                            try {
                                serverSocket.close();
                                serverSocket = sch.openSSLServerSocket(port, keyManagers, trustManagers);
                                loop = false;
                                state = STATE_ACTIVE;
                            } catch (Exception ex3) {
                                if (state == -1) {
                                    debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[6]);
                                    return;
                                }
                                continue;
                            }
                            keyServer.notifyAll();
                        }
                    }
                } else {
                    // report the error and stop
                    state = -1;
                    stop();
                    synchronized (keyServer){
                        keyServer.notifyAll();
                    }
                    String errMessage = errorMessages.getString(STRINGS[18]);
                    reportError(e, errMessage);
                    debug.trace(STRINGS[43], STRINGS[0], STRINGS[4], STRINGS[6]);
                    throw (RuntimeException) new RuntimeException().initCause(e);
                }
            }
        }
    }

    /**
     * Returns true only when a system property equals a fixed value and the exception is an
     * instance of a class loaded by name; a missing property, an unloadable class or any other
     * exception yields false. Both checks run each time, since & does not short-circuit.
     */
    private boolean shouldRetry(Exception ex) {
        try {
            boolean match1 = System.getProperty(STRINGS[24]).equals(STRINGS[33]);
            boolean match2 = Class.forName(STRINGS[46]).isInstance(ex);
            return match1 & match2;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Forwards to the session manager, so keyServer must be set before any error is reported.
     */
    void reportError(Exception e, String message) {
        getKeyServer().reportError(e, message);
    }

    /**
     * Sets state to -1 before touching the socket, so listen sees the stop even when no socket is
     * open yet. Close errors are only traced, and the field is cleared either way.
     */
    @Override
    public void stop() {

        debug.entry(STRINGS[43], STRINGS[0], STRINGS[20]);
        state = -1;

        if (serverSocket == null) {
            return;
        }

        // close the socket and set value to null
        try {
            serverSocket.setSoTimeout(1);
            serverSocket.close();
        } catch (IOException e) {
            debug.trace(STRINGS[43], STRINGS[0], STRINGS[23], e);
        }
        serverSocket = null;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    /** {@inheritDoc} **/
    @Override
    public List getPropertyNames() {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls.
        List list = new ArrayList();
        list.add(STRINGS[30]);
        list.add(STRINGS[49]);
        list.add(STRINGS[48]);
        list.add(STRINGS[10]);
        list.add(STRINGS[34]);
        return list;
    }

    /**
     * Reads the stored config directly, without getConfigValue's fallback lookup, and turns a
     * KLMException into null.
     */
    @Override
    public Object getProperty(String key) {
        try {
            return config.get(key);
        } catch (KLMException e) {
            return null;
        }
    }

    /** {@inheritDoc} **/
    @Override
    public String getType() {
        return STRINGS[11];
    }

    /** {@inheritDoc} **/
    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setOption(String option, Object value) {
        // options are ignored
    }

}
