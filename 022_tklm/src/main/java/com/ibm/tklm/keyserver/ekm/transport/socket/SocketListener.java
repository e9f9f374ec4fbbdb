/*
 * Accepts TCP connections on a configured port and hands each one to a new connection handler
 * taken from the server context. configure reads and validates the port from a Config. listen then
 * binds a ServerSocket while holding the context's monitor and calls notifyAll, so a thread
 * waiting on the context wakes whether binding succeeded or failed. listen then loops on accept,
 * wrapping each socket in a SocketConnection that uses the same Config. SocketExceptions, and
 * IOExceptions that isRecoverable accepts, lead to a rebind attempt once a second. stop sets state
 * to -1 and closes the socket, and that is how the accept loop and the retry loops know to exit.
 */
package com.ibm.tklm.keyserver.ekm.transport.socket;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.ServerContext;
import com.ibm.tklm.keyserver.ekm.transport.AbstractTransport;
import com.ibm.tklm.keyserver.ekm.transport.ConnectionHandler;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocketListener extends AbstractTransport {
    
    private KMSDebug debug;

    private PropertyResource messages;
    private PropertyResource errorMessages;

    public final static String portKey;
    public final static String nameKey;

    private ServerContext context;
    private int port;
    private Config _config;
    private ServerSocket serverSocket;
    /**
     * 0 until listen binds, 1 while a socket is bound, -1 after stop; listen reads it after a
     * failure to choose between exiting and rebinding.
     */
    private int state;
    
    private int retryCount;
	private HashMap properties;

    /**
     * Filled once by the static initializer; every message key, trace label and config key in this
     * class is an index into this array, so the order of its entries matters.
     */
    private static final String[] STRINGS;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[33];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 8;
        int pos = -1;
        int key = 117;
        boolean secondPart = false;
        // Each chunk is XORed character by character with the key combined with one of seven masks
        // chosen by position. The length of the next chunk is read from the character that follows
        // the current one. When the first data string runs out, the loop switches once to a second
        // string and key, and then stops.
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 26;
            pos = -1;
            key = 86;
            secondPart = true;
        }
        STRINGS = decoded;
        // nameKey and portKey are public constants taken from the table, so they can only be
        // assigned after STRINGS is set.
        nameKey = STRINGS[6];
        portKey = STRINGS[21];
    }

    /**
     * Loads the bundles for normal and error messages; the port stays unknown until configure
     * runs.
     */
    public SocketListener() {
        super();
        debug = KMSDebug.getInstance();
        messages = new PropertyResource(STRINGS[2]);
        errorMessages = new PropertyResource(STRINGS[8]);
    }

    @Override
    public void configure(Config config) throws TransportException,
            KLMException {
        // The Config is kept for getConfigValue and for configuring every accepted
        // SocketConnection.
        _config = config;
        Object value = config.get(STRINGS[31]);
        // When the primary key is absent, the fallback lookup uses portKey without its first
        // character, because indexOf with an empty argument returns 0.
        if (value == null) {
            // try the old tag in case the new has not been added
            value = config.get(portKey.substring(portKey.indexOf("") + 1));
        }
        if (value != null) {
            try {
                // Surrounding whitespace is trimmed before parsing, so " 3801 " gives port 3801,
                // while "0" or "-5" are rejected just below.
                port = new Integer(((String) value).trim()).intValue();
                if (port <= 0) {
                    throw new KLMException(messages.getString(STRINGS[17]));
                }
            } catch (NumberFormatException ex) {
                debug.trace(STRINGS[4], STRINGS[16], STRINGS[18], ex);
                String errorMessage = ex.getLocalizedMessage();
                if (errorMessage != null) {
                    // The parse message is appended when one exists, so the user sees which text
                    // failed to parse.
                    throw new KLMException(messages.getString(STRINGS[0]) + " " + errorMessage);
                } else {
                    throw new KLMException(messages.getString(STRINGS[0]));
                }
            }

        } else {
            debug.trace(STRINGS[32], STRINGS[13], STRINGS[20], STRINGS[28]);
            String errorMessage = messages.getString(STRINGS[14]);
            // A missing port is reported as a TransportException, unlike the bad-value cases,
            // which raise KLMException.
            throw new TransportException(errorMessage);
        }
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public ServerContext getContext() {
        return context;
    }

    /**
     * listen synchronizes on this object and calls notifyAll on it, so a context has to be set
     * before listen runs.
     */
    @Override
    public void setContext(ServerContext context) {
        this.context = context;
    }

    @Override
    public void listen() {

        // As long as the listener is running, it will continue to try to start
        // up the socket, until stop() is called on the listener. stop() sets
        // the state to -1 (stopped).

        ServerSocket tmpSocket = null;
        // First time through should create the socket and save the reference.
        // Lock on the context so the calling thread can't proceed till the
        // socket is
        // established and we have notified the notifyAll().
        synchronized (context) {
            try {
                tmpSocket = new ServerSocket(port);
                serverSocket = tmpSocket;
                // state becomes 1 only after the hook returns, so an exception from it takes the
                // failure path below.
                onSocketBound(serverSocket);
                state = 1;
            } catch (Exception ex) {
                ex.printStackTrace();
                debug.trace(STRINGS[32], STRINGS[13], STRINGS[29], ex);
                // After a failed bind, state is -1 when the waiter is woken, so the waiter can
                // tell success from failure through getState.
                stop();
                context.notifyAll();
                return;
            }
            // Notify the calling thread that we've started the listener.
            context.notifyAll();

        }

        // Enter the endless socket reading loop. This keeps the thread running
        // if there is an error on the socket. A return from this
        // routine stops the thread that is running a listener for the socket
        // accept().
        while (true) {
            try {
                while (true) {
                    debug.trace(STRINGS[32], STRINGS[13], STRINGS[22], STRINGS[3] + port);
                    // accept blocks until a client connects; when stop closes the socket, this
                    // call throws, and that is how the loop ends.
                    Socket socket = serverSocket.accept();
                    debug.trace(STRINGS[32], STRINGS[13], STRINGS[22], STRINGS[24] + !socket.isClosed());
                    // Each client gets its own connection and its own handler, and the handler is
                    // started before the loop accepts the next client.
                    SocketConnection connection = new SocketConnection(socket);
                    connection.configure(_config);
                    ConnectionHandler handler = context.createConnectionHandler();
                    handler.setContext(context);
                    handler.setTransport(Transport.getInstance(connection));
                    handler.start();
                    System.out.println(STRINGS[30] + handler.getName() + handler.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                debug.trace(STRINGS[32], STRINGS[13], STRINGS[22], ex);
                // A state of -1 means stop was called, so this failure is the expected result of
                // closing the socket and the thread returns.
                if (state == -1) {
                    debug.trace(STRINGS[32], STRINGS[13], STRINGS[22], STRINGS[27]);
                    return;
                }
                // A SocketException always leads to rebinding, whatever isRecoverable would say.
                if (ex instanceof SocketException) {
                    // Retry once a second until the socket can be created again.
                    boolean retrying = true;
                    while (retrying) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ignored) {
                        }
                        synchronized (context) {
                            try {
                                // The old socket is closed before rebinding so the port is free.
                                // If closing or binding fails, the loop sleeps and tries again,
                                // unless stop has run in the meantime. If stop has already cleared
                                // serverSocket, the failure lands in the catch, which sees state
                                // -1 and returns.
                                serverSocket.close();
                                serverSocket = new ServerSocket(port);
                                retrying = false;
                                onSocketBound(serverSocket);
                                state = 1;
                            } catch (Exception retryEx) {
                                if (state == -1) {
                                    debug.trace(STRINGS[32], STRINGS[13], STRINGS[22], STRINGS[11]);
                                    return;
                                }
                                continue;
                            }
                            // Waiters on the context are woken only after a successful rebind.
                            context.notifyAll();
                        }
                    }
                    // Goes back to the outer loop, which resumes accept on the new socket.
                    continue;
                }
                if (ex instanceof IOException) {
                    // Other IOExceptions are retried only when isRecoverable accepts them; the
                    // retry below works the same way as the SocketException path.
                    if (isRecoverable(ex)) {
                        debug.trace(STRINGS[32], STRINGS[13], STRINGS[22], STRINGS[9]);
                        // Retry once a second until the socket can be created again.
                        boolean retrying = true;
                        while (retrying) {
                            try {
                                Thread.sleep(1000L);
                            } catch (Exception ignored) {
                            }
                            synchronized (context) {
                                try {
                                    serverSocket.close();
                                    serverSocket = new ServerSocket(port);
                                    retrying = false;
                                    onSocketBound(serverSocket);
                                    state = 1;
                                } catch (Exception retryEx) {
                                    if (state == -1) {
                                        debug.trace(STRINGS[32], STRINGS[13], STRINGS[22], STRINGS[11]);
                                        return;
                                    }
                                    continue;
                                }
                                context.notifyAll();
                            }
                        }
                        continue;
                    }
                    // An IOException that cannot be recovered stops the listener, wakes waiters,
                    // logs through the context and ends the thread with a RuntimeException that
                    // wraps the cause.
                    stop();
                    synchronized (context) {
                        context.notifyAll();
                    }
                    reportError(ex, errorMessages.getString(STRINGS[7]));
                    debug.trace(STRINGS[32], STRINGS[13], STRINGS[22], STRINGS[11]);
                    throw (RuntimeException) new RuntimeException().initCause(ex);
                }
                // Any other exception type takes the same shutdown path with a different error
                // message.
                stop();
                synchronized (context) {
                    context.notifyAll();
                }
                reportError(ex, errorMessages.getString(STRINGS[15]));
                debug.trace(STRINGS[32], STRINGS[13], STRINGS[22], STRINGS[11]);
                throw (RuntimeException) new RuntimeException().initCause(ex);
            }
        }
    }
    
    

    /**
     * Returns true only when a named system property equals an expected value and the exception is
     * an instance of a class loaded by name. A missing property, a class that cannot be loaded, or
     * any other exception during the check gives false.
     */
    private boolean isRecoverable(Exception ex) {
        boolean result = false;
        try {
            if (System.getProperty(STRINGS[10]).equals(STRINGS[23]) & Class.forName(STRINGS[19]).isInstance(ex)) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    
    /**
     * Allow the caller to report the error.
     * @param ex Exception that occurred on the system.
     * @param msg Message to report to the user.
     */
    void reportError(Exception ex, String msg) {
        // Errors are logged through the context rather than thrown from here, so a context has to
        // be set.
        getContext().logError(ex, msg);
    }

    /**
     * Hook run after every successful bind, both in listen and in its two retry loops; its body is
     * empty.
     */
    private void onSocketBound(ServerSocket socket) throws IOException,
            KLMException {
    }

    @Override
    public void stop() {
        debug.entry(STRINGS[32], STRINGS[13], STRINGS[1]);
        // state is set to -1 before closing, so that the exception this close raises in a blocked
        // accept is seen as a shutdown.
        state = -1;
        // Calling stop a second time, or before listen has bound, only sets the state and returns.
        if (serverSocket == null) {
            return;
        }
        try {
            // An IOException from the timeout or the close is only traced, and the reference is
            // cleared either way.
            this.serverSocket.setSoTimeout(1);
            this.serverSocket.close();

        } catch (IOException ex) {
            debug.trace(STRINGS[32], STRINGS[13], STRINGS[12], ex);
        }
        serverSocket = null;
    }

    @Override
    public void setAttribute(String attributeName, Object attributeValue) {
        // The Socket Listener doesn't care about attributes
    }

    /**
     * Get the configuration tags that the transport uses.
     * @return the list of configuration keys that the transport uses.
     */
    @Override
    public List getConfigKeys() {
        List<String> result = new ArrayList<String>();
        // Only one key is reported, although configure may read from two possible keys.
        result.add(STRINGS[5]);
        return result;
    }

    /**
     * Get the value that is associate with the key. No error check is done at
     * the transport layer.
     * @param key Key name that is requested
     * @return Object that is associated with the key, or null if the key can
     *         not be read.
     */
    @Override
    public Object getConfigValue(String key) {
        Object result = null;
        try {
            // Reads straight from the stored Config, so configure has to have run; a KLMException
            // is traced and turned into null.
            result = _config.get(key);
        } catch (KLMException ex) {
            debug.trace(STRINGS[32], STRINGS[13], STRINGS[25], ex);
            result = null;
        }
        return result;
    }

    @Override
    public String getTransportType() {
        return STRINGS[26];
    }

    @Override
    public int getState() {
        return state;
    }
}
