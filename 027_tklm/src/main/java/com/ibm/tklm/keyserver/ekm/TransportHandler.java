/*
 * Runs one connection's protocol work on its own thread. The constructor checks and stores the
 * transport and manager, traces the peer address and port, and keeps the ConnectionHandlerFactory.
 * run then builds a SpikeLogic over the transport and manager, starts it, and calls release on
 * that factory once start returns or throws. stop disposes the SpikeLogic that run created.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

public class TransportHandler implements Runnable {
    public EkmManager manager = null;
    public Transport transport = null;
    private SpikeLogic spikeLogic = null;
    /**
     * Receives release at the end of each run, whether or not the logic started cleanly.
     */
    ConnectionHandlerFactory completion = null;

    private KMSDebug debug = KMSDebug.getInstance();
    private static String className = null;
    private static final String[] strings = (
            new String[] {"<F\u001et@>BE\u0010#2D>d\u001b~CR0",
                    "w9c?Pu)3f;Z=%-;6mm^",
                    "\u001d&!/8S)g/,{^\ndg?45bm;<",
                    "\'KHBaU_\u0011K!FC4#\u001b%9:l8/<?"}
            );

    TransportHandler(ConnectionHandlerFactory completion, Transport transport, EkmManager manager) throws KLMException {
        // Rejects a missing transport or manager up front, since run hands both straight to
        // SpikeLogic.
        if (transport == null || manager == null) {
           throw new KLMException(strings[0]);
        }
        this.manager = manager;
        this.transport = transport;
        this.debug.trace(strings[3], className, strings[2], strings[1] + transport.getInetAddress());
        this.debug.trace(strings[3], className, strings[2], strings[1] + transport.getPort());
        this.completion = completion;
    }

    @Override
    public void run() {
        try {
            spikeLogic = new SpikeLogic(transport, manager);
            spikeLogic.start();
         } catch (Exception e) {
            // failures are ignored; completion is signalled below either way
         }
         // Sits outside the try, so the factory is released even when building or starting
         // SpikeLogic throws.
         completion.release();
    }

    void stop() {
        spikeLogic.dispose();
    }

}
