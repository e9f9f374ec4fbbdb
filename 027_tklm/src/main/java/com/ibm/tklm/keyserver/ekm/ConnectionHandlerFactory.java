/*
 * Builds the handler and thread for a type-2 session, choosing a secure handler or a plain reader
 * by channel, and puts the thread in the server's session thread group without starting it. The
 * caller fetches the thread and handler through the getters. The handler later calls release,
 * which hands this object back to the server through releaseSession.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

/**
 * Creates the handler and its own thread for a new session and
 * releases the session from the server connection when it is over.
 */
public class ConnectionHandlerFactory {

	private EkmServer connection;
	private TransportReader transportHandler;
	private TransportHandler secureHandler;

	private Thread thread;
	
	private KMSDebug debug = KMSDebug.getInstance();
	
	private static String traceTag;

	private static final String strings[] = {
					/* 0 */ "",
					/* 1 */ "",
					/* 2 */ "",
					/* 3 */ "",
					/* 4 */ "",
					/* 5 */ "",
					/* 6 */ "",
					/* 7 */ "",
					/* 8 */ ""
	};
	
	static {
		traceTag = "";
	}
	
	ConnectionHandlerFactory(EkmServer connection, Transport transport, EkmManager session, 
			int type, int channel) throws KLMException {
		
		// A null server is rejected before any field is set, since release depends on it.
		if(connection == null) {
			throw new KLMException(strings[1]);
		}
		
		this.connection = connection;
		
		// For any other type no handler or thread is created, so getThread and both handler
		// getters return null.
		if(type == 2) {
			debug.trace( strings[8], traceTag, strings[6], strings[4]+transport.getInetAddress());
			debug.trace( strings[8], traceTag, strings[6], strings[2]+transport.getPort());
			debug.trace( strings[8], traceTag, strings[6], strings[0]+type+strings[7]+channel);
			// The channel is first cut to 16 bits, so 65537 also selects the secure handler, while
			// 0 or 2 select the reader.
			if((short)channel == 1) {
				debug.trace( strings[8], traceTag, strings[6], strings[5]);
				this.secureHandler = new TransportHandler(this, transport, session);
				this.thread = new Thread(connection.getSessionThreadGroup(), secureHandler);
			} else {
				debug.trace( strings[8], traceTag, strings[6], strings[3]);
				this.transportHandler = new TransportReader(this, transport, session);
				this.thread = new Thread(connection.getSessionThreadGroup(), transportHandler);
			}
		}
		
	}
	
	Thread getThread() {
		return this.thread;
	}
	
	
	TransportReader getTransportHandler() {
		return this.transportHandler;
	}
	
	
	TransportHandler getSecureHandler() {
		return this.secureHandler;
	}
	/**
	 * Releases this session from the server connection.
	 *
	 */
	public void release() {
		this.connection.releaseSession(this);
	}
}
