/*
 * Runs one client connection on its own thread. The constructor checks and stores the transport
 * and the owning server, then traces the peer's address and port. run hands both to a SpikeLogic
 * that drives the exchange, and when that returns or throws an Exception, the supplied callback is
 * told the connection closed. stop disposes the SpikeLogic that run created.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

public class EkmConnectionHandler implements Runnable {

    public EkmKeyServer server;
    ConnectionCallback callback = null;
    public Transport transport;
    private SpikeLogic spikeLogic;
    private KMSDebug debug = KMSDebug.getInstance();

    private static final String className;

    /**
     * Decoded once at class load: entry 3 doubles as className, and the others supply the trace
     * arguments and the exception text.
     */
    private final static String messages[];

    static {
        String[] decoded = new String[8];
        int count = unpack(decoded, 0, "", 5, 12);
        unpack(decoded, count, "", 21, 121);
        messages = decoded;
        className = messages[3];
    }

    // Decodes one packed segment of the string table into target, starting at index;
    // returns the next free index.
    private static int unpack(String[] target, int index, String packed, int firstLength, int key) {
        int[] mask = {79, 37, 65, 79, 15, 56, 117};
        int pos = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int n = 0;
            do {
                // Each char is XORed with key XOR mask[n % 7], so the same position in every
                // segment uses the same mask slot.
                chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
            } while (++n < chars.length);
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            // After each segment, the next char of packed holds the length of the following one;
            // decoding stops once pos reaches the end of packed.
            length = packed.charAt(pos);
            pos++;
        }
    }

    EkmConnectionHandler(ConnectionCallback callback, Transport transport, EkmKeyServer server) throws KLMException {
        // Fail if either the transport or the server is null
        if (transport != null && server != null) {
            this.server = server;
            this.transport = transport;

            debug.trace(messages[5], className, messages[6], messages[2] + transport.getInetAddress());
            debug.trace(messages[0], className, messages[7], messages[4] + transport.getPort());
            this.callback = callback;
            return;
        } else {
            throw new KLMException(messages[1]);
        }
    }

    @Override
    public void run() {
        try {
            spikeLogic = new SpikeLogic(transport, server);
            spikeLogic.start();
        } catch (Exception ex) {
            // Ignore exceptions.
        }
        // Reached both when start returns and when an Exception was swallowed, so the callback
        // hears of every close.
        callback.connectionClosed();
    }

    void stop() {
        // spikeLogic is assigned only inside run, so stop must come after run has created it.
        spikeLogic.dispose();
    }
}
