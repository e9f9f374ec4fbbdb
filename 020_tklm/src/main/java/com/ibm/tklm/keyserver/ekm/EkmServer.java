/*
 * A singleton built by create and dropped by shutdown. Three Vectors track the running listeners,
 * the transport workers handed out by createWorker and the sessions started by dispatch; release
 * and releaseSession take entries back out. startListener waits on this object's monitor for the
 * listener to report and then checks the transport status. shutdown closes and interrupts
 * listeners, then workers, then sessions, and finally interrupts both thread groups.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportWorker;
import com.ibm.tklm.keyserver.ekm.transport.socket.ServerSocketTransport;
import com.ibm.tklm.keyserver.ekm.transport.ssl.SslListener;

import java.io.IOException;
import java.util.Vector;

/**
 * The key server's connections. It starts the listeners (TCP as the primary service, SSL
 * as the secondary one), hands out a TransportWorker for each connection they accept, runs
 * the protocol session that a worker dispatches, and stops all of them on shutdown. Only
 * one exists at a time.
 */
public class EkmServer {

	private static EkmServer instance;

	private final EkmManager session;
	private final ThreadGroup sessionThreadGroup;
	private final ThreadGroup transportThreadGroup;
	/**
	 * Each Vector method is synchronized on its own, so single add, remove and get calls from
	 * several threads do not corrupt the lists.
	 */
	private final Vector listeners = new Vector();
	private final Vector sessions = new Vector();
	private final Vector workers = new Vector();

	private EkmServer(EkmManager session, String name) throws KLMException {
		// The check runs before instance is set, so a failed create leaves no singleton behind.
		if (session == null || name == null) {
			throw new KLMException();
		}
		this.session = session;
		sessionThreadGroup = new ThreadGroup(name);
		transportThreadGroup = new ThreadGroup(name);
	}

	public static synchronized EkmServer create(EkmManager session, String name) throws KLMException {
		// Only the first call's session and name are used. Later calls return the same server
		// until shutdown clears instance.
		if (instance == null) {
			instance = new EkmServer(session, name);
		}
		return instance;
	}

	public void startPrimaryService() throws KLMException {
		startListener(ServerSocketTransport.class.getName());
	}

	public void startSecondaryService() throws KLMException {
		startListener(SslListener.class.getName());
	}

	/**
	 * Starts the listener's thread and waits until it reports that it is bound.
	 */
	private void startListener(String listenerClass) throws KLMException {
		ConnectionWorker listener = new ConnectionWorker(this, listenerClass, session.getConfig());
		listeners.add(listener);
		// The thread is started while this monitor is held. Any notify on this object needs the
		// monitor, so it cannot come before wait releases it.
		synchronized (this) {
			listener.getWorker().start();
			try {
				wait();
			} catch (InterruptedException e) {
				// the status below tells
			}
		}
		// An interrupted wait also ends here. Any status other than 1 fails the start and passes
		// the listener class name to the exception.
		if (listener.getTransport().getStatus() != 1) {
			throw new KLMException(listenerClass);
		}
	}

	/**
	 * @return 1 when the listener of the given transport type runs, else -1
	 */
	int processRequest(String transportType) {
		for (int i = 0; i < listeners.size(); i++) {
			ConnectionWorker listener = (ConnectionWorker) listeners.get(i);
			// The first listener whose transport name matches, ignoring case, decides the answer;
			// a dead thread or no match gives -1.
			if (listener.getTransport().getName().equalsIgnoreCase(transportType)) {
				return listener.getWorker().isAlive() ? 1 : -1;
			}
		}
		return -1;
	}

	public EkmManager getSession() {
		return session;
	}

	public synchronized TransportWorker createWorker() {
		TransportWorker worker = new TransportWorker();
		workers.add(worker);
		return worker;
	}

	public void release(TransportWorker worker) {
		workers.remove(worker);
	}

	/**
	 * Runs the protocol session for a message of the given type on its own thread.
	 */
	public ConnectionHandlerFactory dispatch(Transport transport, EkmManager session, int type, int channel)
			throws KLMException {
		ConnectionHandlerFactory handler = new ConnectionHandlerFactory(this, transport, session, type, channel);
		// A handler without a thread is neither tracked nor started, but it is still returned.
		if (handler.getThread() != null) {
			sessions.add(handler);
			handler.getThread().start();
		}
		return handler;
	}

	void releaseSession(ConnectionHandlerFactory handler) {
		sessions.remove(handler);
	}

	public void handleError(Exception e, String message) {
		session.recordException(e, message);
	}

	ThreadGroup getSessionThreadGroup() {
		return sessionThreadGroup;
	}

	ThreadGroup getTransportThreadGroup() {
		return transportThreadGroup;
	}

	public void shutdown() {
		synchronized (EkmServer.class) {
			// Cleared first, so a later create builds a new server instead of returning this one.
			instance = null;
		}
		for (int i = 0; i < listeners.size(); i++) {
			ConnectionWorker listener = (ConnectionWorker) listeners.get(i);
			try {
				// TransportHandler.start() hands on to the listener's shutdown()
				listener.getTransport().start();
			} catch (KLMException e) {
				handleError(e, listener.getAddress());
			}
			// Each listener is interrupted even when stopping its transport failed. Errors go to
			// handleError and the loop continues.
			listener.getWorker().interrupt();
		}
		listeners.clear();
		for (int i = 0; i < workers.size(); i++) {
			TransportWorker worker = (TransportWorker) workers.get(i);
			try {
				worker.closeTransport();
			} catch (IOException e) {
				handleError(e, worker.getName());
			}
			worker.interrupt();
		}
		workers.clear();
		for (int i = 0; i < sessions.size(); i++) {
			ConnectionHandlerFactory handler = (ConnectionHandlerFactory) sessions.get(i);
			try {
				if (handler.getTransportHandler() != null) {
					// A session uses either a plain transport handler or, when that is null, the
					// secure one.
					handler.getTransportHandler().transport.close();
				} else {
					handler.getSecureHandler().transport.close();
				}
			} catch (IOException e) {
				handleError(e, handler.getThread().getName());
			}
			handler.getThread().interrupt();
		}
		sessions.clear();
		// Interrupting the groups reaches any remaining thread in them, not only the threads held
		// in the lists.
		sessionThreadGroup.interrupt();
		transportThreadGroup.interrupt();
	}
}
