/*
 * Accepts TLS connections for the key server on one configured port and hands each accepted socket
 * to a new worker that the owning EkmServer creates. configure must run first: it reads the port
 * from Config and loads the key and trust managers through KeyStoreLoader. listen then binds the
 * server socket, signals threads waiting on the owner's monitor, and loops on accept. In that
 * loop, socket errors and recoverable I/O errors lead to a rebind, while other errors stop the
 * listener and are reported to the server. shutdown sets state to -1 and closes the socket, and
 * the accept loop reads state to tell a requested stop from a failure.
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
import com.ibm.tklm.keyserver.ekm.EkmServer;
import com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportBase;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;
import com.ibm.tklm.keyserver.ekm.transport.TransportWorker;
import com.ibm.tklm.keyserver.ekm.transport.server.SocketTransport;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class SslListener extends TransportBase {

    /**
     * Lookup table of 54 entries filled once by the static initializer; the public STRING_
     * constants and every trace, message key and config key in this class are taken from it.
     */
    private static final String[] STRINGS;

    public static final String STRING_A;

    public static final String STRING_B;

    public static final String STRING_C;

    public static final String STRING_D;

    public static final String STRING_E;

    public static final String STRING_F;

    /**
     * Values returned by getState. The int default makes state 0 (STATE_NEW) until a bind
     * succeeds, after which it is STATE_OPEN.
     */
    public static final int STATE_NEW = 0;

    public static final int STATE_OPEN = 1;

    public static final int STATE_CLOSED = 2;

    /**
     * Set by configure from Config or directly by setPort; listen binds to whatever value is here
     * when it runs.
     */
    private int port;

    /**
     * Owning server: it creates workers and receives failure reports, and its monitor also serves
     * as the lock and wait/notify object for binding and rebinding the server socket.
     */
    private EkmServer owner;

    private SSLServerSocket serverSocket;

    // -1 once the listener has been closed
    private int state;

    /**
     * Either array may be null if KeyStoreLoader returned none; that case is only traced, and the
     * null is passed on to openSSLServerSocket.
     */
    private KeyManager[] keyManagers;

    private TrustManager[] trustManagers;

    private Config config;

    /**
     * Resource bundles used to turn message keys into exception text (serverProps) and
     * failure-report text (errorProps).
     */
    private PropertyResource serverProps = new PropertyResource(STRINGS[39]);

    private PropertyResource errorProps = new PropertyResource(STRINGS[38]);

    private KMSDebug debug = KMSDebug.getInstance();

    private Audit audit = Audit.getInstance();

    public SslListener() {
    }

    /**
     * Reads the port and the key and trust managers into fields that listen relies on, so this
     * must be called before listen.
     */
    @Override
    public void configure(Config config) throws TransportException, KLMException {
        this.config = config;
        KeyStoreLoader ksl = KeyStoreLoader.getInstance(config, debug);
        String val;
        // A missing port entry fails with TransportException, both here and after the fallback
        // lookup in getConfigValue.
        val = (String) getConfigValue(config, STRINGS[14]);
        if (val == null) {
            debug.trace(STRINGS[24], STRINGS[2], STRINGS[37], STRINGS[36]);
            throw new TransportException(serverProps.getString(STRINGS[48]));
        }
        // A port of zero or less throws KLMException from inside this try, and the
        // NumberFormatException handler below does not catch it. A non-numeric value gives
        // KLMException carrying the parser's message, or TransportException when that message is
        // null.
        try {
            port = (new Integer(val)).intValue();
            if (port <= 0) throw new KLMException(serverProps.getString(STRINGS[26]));
        } catch (NumberFormatException nfe) {
            debug.trace(STRINGS[24], STRINGS[2], STRINGS[3], nfe);
            String msg = nfe.getMessage();
            if (msg != null) throw new KLMException(serverProps.getString(STRINGS[31]) + " " + msg); else throw new TransportException(serverProps.getString(STRINGS[9]));
        }
        // Value is not used further.
        String configuredValue = (String) getConfigValue(config, STRINGS[47]);
        if (configuredValue == null) configuredValue = STRINGS[27];
        try {
            debug.trace(STRINGS[24], STRINGS[2], STRINGS[37], STRINGS[44]);
            // A KLMException from either load is replaced by a new KLMException built from a fixed
            // table entry, so the original cause is not carried forward.
            keyManagers = ksl.loadKeyManagers(STRINGS[5], null);
            if (keyManagers != null) debug.trace(STRINGS[24], STRINGS[2], STRINGS[37], STRINGS[12]); else debug.trace(STRINGS[24], STRINGS[2], STRINGS[37], STRINGS[22]);
        } catch (KLMException kne) {
            throw new KLMException(STRINGS[21]);
        }
        try {
            debug.trace(STRINGS[24], STRINGS[2], STRINGS[37], STRINGS[49]);
            trustManagers = ksl.loadTrustManagers(STRINGS[53]);
            if (trustManagers != null) debug.trace(STRINGS[24], STRINGS[2], STRINGS[37], STRINGS[15]); else debug.trace(STRINGS[24], STRINGS[2], STRINGS[37], STRINGS[10]);
        } catch (KLMException kne) {
            throw new KLMException(STRINGS[21]);
        }
        debug.exit(STRINGS[24], STRINGS[2], STRINGS[37]);
    }

    /**
     * Looks the key up in Config and, on a miss, retries with a second key cut from the original
     * by substring. It traces whether that retry found a value and returns null when neither
     * lookup does.
     */
    private Object getConfigValue(Config config, String key) throws KLMException {
        Object val = config.get(key);
        if (val == null) {
            val = config.get(key.substring(key.indexOf("") + 1));
            if (val == null) debug.trace(STRINGS[24], getClass().getName(), STRINGS[6], key + STRINGS[40]); else debug.trace(STRINGS[24], getClass().getName(), STRINGS[33], key + "" + val);
        }
        return val;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public EkmServer getServer() {
        return owner;
    }

    /**
     * The server must be set before listen or reportFailure run, since both dereference owner.
     */
    @Override
    public void setServer(EkmServer mgr) {
        owner = mgr;
    }

    /**
     * listen and accept connection, block until connection is accepted, then
     * start the process thread
     */
    @Override
    public void listen() {
        // Declared outside the lock so that the rebind code below can reuse the same helper to
        // reopen the socket.
        SocketConfigHelper socketConfigHelper;
        // The bind happens under the owner's monitor, and notifyAll runs on success and on
        // failure, so any thread waiting on owner wakes once this bind attempt ends.
        synchronized (owner) {
            try {
                socketConfigHelper = new SocketConfigHelper();
                serverSocket = socketConfigHelper.openSSLServerSocket(port, keyManagers, trustManagers);
                state = STATE_OPEN;
            } catch (Exception e) {
                debug.trace(STRINGS[24], STRINGS[2], STRINGS[50], e);
                // On a failed bind, shutdown sets state to -1 before waiters are notified, so a
                // waiter that checks getState sees the failure.
                shutdown();
                owner.notifyAll();
                return;
            }
            owner.notifyAll();
        }
        boolean containerModeForSKLM = false;
        containerModeForSKLM = PropertyChecker.isRunningInContainer();
        // In container mode, every pass of the accept loop first polls once per second until
        // TKLMUtil reports activation. Otherwise this branch works the same as the non-container
        // loop below.
        if (containerModeForSKLM) {
            while (true) {
                try {
                    boolean activatedAndStarSKLM = false;
                    while (!activatedAndStarSKLM) {
                        if (TKLMUtil.isSKLMActivated()) {
                            activatedAndStarSKLM = true;
                            break;
                        }
                        Thread.sleep(1000);
                    }
                    debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[23] + port);
                    // Blocks until a client connects. shutdown closing the socket makes this
                    // throw, which is how a stop reaches the handler.
                    SSLSocket sslsocket = (SSLSocket) serverSocket.accept();
                    SocketTransport sslconnection = new SocketTransport(sslsocket);
                    sslconnection.setConfig(config);
                    // Each connection gets its own worker from the owner, with the owner set as
                    // its listener; the loop returns to accept as soon as start is called.
                    TransportWorker connection = owner.createWorker();
                    connection.setTransport(Transport.getInstance(sslconnection));
                    connection.setListener(owner);
                    connection.start();
                } catch (Exception ex) {
                    // During a server restart the listener closes its socket and returns quietly
                    // instead of rebinding or reporting.
                    if (RestartWebSphereServer.isServerRestarting()) {
                        shutdown();
                        debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[16]);
                        return;
                    }
                    debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], ex);
                    // A state of -1 means shutdown already ran, so the exception comes from the
                    // requested close and the loop just returns.
                    if (state == -1) {
                        debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                        return;
                    }
                    // SocketException is a subclass of IOException, so it has to be tested first;
                    // otherwise it would fall into the isRecoverable check below.
                    if (ex instanceof SocketException) {
                        boolean rebinding = true;
                        while (rebinding) {
                            try {
                                // Rebind loop: it waits one second, then closes and reopens the
                                // socket under the owner's lock, and repeats until a bind succeeds
                                // or state becomes -1.
                                Thread.sleep(1000);
                            } catch (Exception exp) {
                            }
                            synchronized (owner) {
                                try {
                                    serverSocket.close();
                                    serverSocket = socketConfigHelper.openSSLServerSocket(port, keyManagers, trustManagers);
                                    rebinding = false;
                                    state = STATE_OPEN;
                                } catch (Exception ne) {
                                    if (state == -1) {
                                        debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                                        return;
                                    }
                                    continue;
                                }
                                owner.notifyAll();
                            }
                        }
                    } else if (ex instanceof IOException) {
                        // Only IOExceptions that isRecoverable accepts get a rebind; any other I/O
                        // error is treated as fatal.
                        if (isRecoverable(ex)) {
                            debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[4]);
                            boolean rebinding = true;
                            while (rebinding) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception exp) {
                                }
                                synchronized (owner) {
                                    try {
                                        serverSocket.close();
                                        serverSocket = socketConfigHelper.openSSLServerSocket(port, keyManagers, trustManagers);
                                        rebinding = false;
                                        state = STATE_OPEN;
                                    } catch (Exception ne) {
                                        if (state == -1) {
                                            debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                                            return;
                                        }
                                        continue;
                                    }
                                    owner.notifyAll();
                                }
                            }
                        } else {
                            // Fatal path: mark the listener closed, release the socket, wake
                            // waiters, report to the server, then end the listening thread with a
                            // RuntimeException wrapping the cause.
                            state = -1;
                            shutdown();
                            synchronized (owner) {
                                owner.notifyAll();
                            }
                            reportFailure(ex, errorProps.getString(STRINGS[0]));
                            debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                            throw (RuntimeException) new RuntimeException().initCause(ex);
                        }
                    } else {
                        state = -1;
                        shutdown();
                        synchronized (owner) {
                            owner.notifyAll();
                        }
                        reportFailure(ex, errorProps.getString(STRINGS[13]));
                        debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                        throw (RuntimeException) new RuntimeException().initCause(ex);
                    }
                }
            }
        } else {
            // Non-container accept loop: the same connection handling and error recovery as above,
            // without the activation wait.
            while (true) {
                try {
                    debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[19] + port);
                    SSLSocket sslsocket = (SSLSocket) serverSocket.accept();
                    SocketTransport sslconnection = new SocketTransport(sslsocket);
                    sslconnection.setConfig(config);
                    TransportWorker connection = owner.createWorker();
                    connection.setTransport(Transport.getInstance(sslconnection));
                    connection.setListener(owner);
                    connection.start();
                } catch (Exception ex) {
                    if (RestartWebSphereServer.isServerRestarting()) {
                        shutdown();
                        debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                        return;
                    }
                    debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], ex);
                    if (state == -1) {
                        debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                        return;
                    }
                    // As above, SocketException is checked before IOException and always triggers
                    // the one-second rebind loop.
                    if (ex instanceof SocketException) {
                        boolean rebinding = true;
                        while (rebinding) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception exp) {
                            }
                            synchronized (owner) {
                                try {
                                    serverSocket.close();
                                    serverSocket = socketConfigHelper.openSSLServerSocket(port, keyManagers, trustManagers);
                                    rebinding = false;
                                    state = STATE_OPEN;
                                } catch (Exception ne) {
                                    if (state == -1) {
                                        debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                                        return;
                                    }
                                    continue;
                                }
                                owner.notifyAll();
                            }
                        }
                    } else if (ex instanceof IOException) {
                        // Recoverable I/O errors get the same retry-until-bound loop. Each failed
                        // attempt checks state so that a shutdown can end the retries.
                        if (isRecoverable(ex)) {
                            debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[17]);
                            boolean rebinding = true;
                            while (rebinding) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception exp) {
                                }
                                synchronized (owner) {
                                    try {
                                        serverSocket.close();
                                        serverSocket = socketConfigHelper.openSSLServerSocket(port, keyManagers, trustManagers);
                                        rebinding = false;
                                        state = STATE_OPEN;
                                    } catch (Exception ne) {
                                        if (state == -1) {
                                            debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                                            return;
                                        }
                                        continue;
                                    }
                                    owner.notifyAll();
                                }
                            }
                        } else {
                            state = -1;
                            shutdown();
                            synchronized (owner) {
                                owner.notifyAll();
                            }
                            reportFailure(ex, errorProps.getString(STRINGS[13]));
                            debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                            throw (RuntimeException) new RuntimeException().initCause(ex);
                        }
                    } else {
                        state = -1;
                        shutdown();
                        synchronized (owner) {
                            owner.notifyAll();
                        }
                        reportFailure(ex, errorProps.getString(STRINGS[13]));
                        debug.trace(STRINGS[24], STRINGS[2], STRINGS[8], STRINGS[29]);
                        throw (RuntimeException) new RuntimeException().initCause(ex);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a system property equals a value from the table and the exception is
     * an instance of a class loaded by name from the table. Any exception during the check, such
     * as an unset property or a missing class, gives false.
     */
    private boolean isRecoverable(Exception ex) {
        try {
            // The non-short-circuit & means Class.forName runs even when the property comparison
            // is false.
            boolean condition = System.getProperty(STRINGS[20]).equals(STRINGS[18]) & Class.forName(STRINGS[11]).isInstance(ex);
            if (condition) return true; else return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes the exception and text to the owning server's handleError, so setServer must have
     * been called.
     */
    void reportFailure(Exception e, String msg) {
        getServer().handleError(e, msg);
    }

    /**
     * Can be called more than once: after the first call serverSocket is null and later calls only
     * set state again.
     */
    @Override
    public void shutdown() {
        debug.entry(STRINGS[35], STRINGS[43], STRINGS[34]);
        // State is set before the socket is closed, so when accept throws because of this close,
        // listen already sees -1 and returns without rebinding.
        state = -1;
        if (serverSocket == null) return;
        try {
            // The one-millisecond timeout is set just before close; an IOException from either
            // call is only traced, and the field is cleared either way.
            serverSocket.setSoTimeout(1);
            serverSocket.close();
        } catch (IOException e) {
            debug.trace(STRINGS[24], STRINGS[2], STRINGS[7], e);
        }
        serverSocket = null;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void setParameter(String option, Object value) {
    }

    /**
     * Builds a new list of five config keys from the table on every call.
     */
    @Override
    public List getSupportedKeys() {
        List<String> list = new ArrayList();
        list.add(STRINGS[1]);
        list.add(STRINGS[25]);
        list.add(STRINGS[46]);
        list.add(STRINGS[45]);
        list.add(STRINGS[51]);
        return list;
    }

    /**
     * Reads straight from the Config stored by configure, so configure must run first. A
     * KLMException from the lookup is swallowed and gives null.
     */
    @Override
    public Object getParameter(String key) {
        Object val = null;
        try {
            val = config.get(key);
        } catch (KLMException e) {
        }
        return val;
    }

    @Override
    public String getTransportType() {
        return STRINGS[28];
    }

    /**
     * Returns 0 before the first bind, STATE_OPEN after a successful bind or rebind, and -1 after
     * shutdown or a fatal error.
     */
    @Override
    public int getState() {
        return state;
    }

    // Decodes the packed string table: two blocks of length-prefixed chunks, each with its own key.
    static {
        String[] strArray = new String[54];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\n';
        int offset = -1;
        int key = 110;
        boolean secondBlock = false;
        while (true) {
            // The pre-increment skips the length character, and the chunk is the chunkLength
            // characters that follow it.
            String chunk = packed.substring(++offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven fixed values by position within the chunk, and
                // each character is XORed with the block key combined with that mask.
                switch (index % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Entries are stored in decode order, first-block chunks and then second-block chunks,
            // and each string is interned.
            strArray[count++] = new String(chars).intern();
            // After each chunk, the character at the new offset gives the next chunk's length. The
            // block ends when the offset reaches the end of the packed text.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // The second block restarts at offset -1 with its own starting length and key; after
            // it ends, the loop stops.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001d';
            offset = -1;
            key = 9;
            secondBlock = true;
        }
        // The public constants are taken from fixed table positions, so they hold the same strings
        // as the matching STRINGS entries.
        STRINGS = strArray;
        STRING_B = STRINGS[1];
        STRING_D = STRINGS[32];
        STRING_C = STRINGS[30];
        STRING_E = STRINGS[42];
        STRING_A = STRINGS[52];
        STRING_F = STRINGS[41];
    }
}
