/*
 * Runs one client session on its own thread. The constructor checks and stores the transport and
 * key server and traces the peer address and port. run builds a SpikeLogic over that transport and
 * key server and starts it, then tells the listener the session ended, whether or not those steps
 * threw an exception. dispose forwards to that SpikeLogic, so it relies on run having created one.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

public class SessionRunner implements Runnable {

    /**
     * Assigned only in run, so it stays null until the thread has started the session.
     */
    private SpikeLogic spikeLogic;
    private static String className;

    public EkmKeyServer keyServer;
    public Transport transport;
    SessionListener listener = null;
    private KMSDebug debug = KMSDebug.getInstance();
    private static final String[] strings;

    static {
        // Decode the packed string table.
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001c';
        int position = -1;
        int key = 25;
        boolean secondBlock = false;
        // Each pass takes one chunk whose length is the char just after the previous chunk, and
        // XORs every char with key ^ mask, where the mask cycles on index mod 7. When the first
        // block is used up, the loop restarts on a second block with its own key and first length,
        // then stops.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Continue with the second packed block.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0015';
            position = -1;
            key = 74;
            secondBlock = true;
        }
        strings = decoded;
        // Set here because the trace calls below use it as the class label.
        className = strings[3];
    }

    SessionRunner(SessionListener listener, Transport transport, EkmKeyServer keyServer)
        throws KLMException {

        // Only the transport and key server are checked; the listener is stored as given.
        if (transport == null || keyServer == null)
            throw new KLMException(strings[0]);

        this.keyServer = keyServer;
        this.transport = transport;

        debug.trace(strings[5], className, strings[4], strings[1]
            + transport.getInetAddress());
        debug.trace(strings[7], className, strings[6], strings[2]
            + transport.getPort());

        this.listener = listener;
    }

    @Override
    public void run() {

        // Any exception from building or starting the logic is swallowed so that the listener is
        // still told the session ended.
        try {
            spikeLogic = new SpikeLogic(transport, keyServer);
            spikeLogic.start();
        } catch (Exception e) {
        }
        listener.sessionEnded();
    }

    void dispose() {
        // Needs run to have assigned spikeLogic first.
        spikeLogic.dispose();
    }
}
