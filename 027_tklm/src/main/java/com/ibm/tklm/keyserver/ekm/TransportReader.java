/*
 * Runs one session on its own thread: it builds the EKM protocol over the transport and manager,
 * starts it, and then releases its owning factory from the server, whether the protocol ended
 * normally or failed.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

public class TransportReader implements Runnable {

	public Transport transport;
	public EkmManager handle;
	private EkmSettings protocol;

	ConnectionHandlerFactory owner = null;

	private KMSDebug debug = KMSDebug.getInstance();
	
	private static String traceTag;
	private static final String strings[] = {
			/* 0 */ "",
			/* 1 */ "",
			/* 2 */ "",
			/* 3 */ "",
			/* 4 */ "",
	};

	static {
		traceTag = "";
	}

	TransportReader (ConnectionHandlerFactory owner, Transport transport, EkmManager manager) throws KLMException {
		if (transport == null || manager == null) {
			throw new KLMException(strings[3]);
		}

		this.handle = manager;
		this.transport = transport;
		debug.trace(strings[2], traceTag, strings[1], strings[0]+transport.getInetAddress());
		debug.trace(strings[2], traceTag, strings[1], strings[4]+transport.getPort());
		this.owner = owner;
	}

	@Override
	public void run() {
		// Any exception from creating or starting the protocol is discarded, so the release below
		// is still reached.
		try {
			protocol = new EkmSettings(transport, handle);
			protocol.start();
		} catch (Exception e) {}
		
		this.owner.release();
	}
	/**
	 * Protocol is assigned only inside run, so this call belongs after the thread has started the
	 * session.
	 */
	void stop() {
		protocol.shutdown();
	}
}
