/*
 * Accepts TLS connections that must present client certificates on one server socket and runs each
 * one through a request processor on a cached thread pool. Callers must call init to open the
 * port, then startAgentListener to run the accept loop on this thread. stopAgentListener stops
 * accepting and shuts the pool down, and waitForRequestsToComplete waits for queued work before
 * closing the socket. The isRunning and acceptRequest flags are shared between the calling thread
 * and the accept loop.
 */
package com.ibm.sklm.agent.listener;

import com.ibm.sklm.agent.processor.AgentRequestProcessor;
import com.ibm.sklm.agent.processor.AgentRequestProcessorFactory;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class AgentListener extends Thread {
	private final String CLASS_NAME = getClass().getName();
	private final String PLUGIN_NAME = "AGENT";
	private int port;
	private KeyManager[] kms;
	private TrustManager[] tms;
	private SSLServerSocket serverSocket;
	private AgentLogger debug = AgentLogger.getInstance();
	/**
	 * Set true once the port opens and cleared when the accept loop exits; while it is true, init
	 * refuses to reconfigure.
	 */
	private boolean isRunning = false;
	/**
	 * The accept loop checks this before and after each blocking accept, so a stop takes effect
	 * only once another connection arrives or the socket closes.
	 */
	private boolean acceptRequest = true;
	
	private static AgentListener _instance = null;

	private ExecutorService executorService = Executors.newCachedThreadPool();

	private AgentListener() {
	}

	public static synchronized AgentListener getInstance() {
		if (_instance == null) {
			_instance = new AgentListener();
		}
		return _instance;
	}

	public synchronized void init(int port, KeyManager[] kms, TrustManager[] tms)
			throws AgentException {
		String methodName = "init";

		if (isRunning) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Agent listener already running, cannot initialized running instance.");
			throw new AgentException("Agent listener already running, cannot initialized running instance.");
		}

		this.port = port;
		this.kms = kms;
		this.tms = tms;

		if (!isRunning) {
			openPort();
		}

	}

	private void isInitialized() throws AgentException {
		String methodName = "isInitialized";
		if (serverSocket == null) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"AgentMonitorListener is not initialized.");
			throw new AgentException("Class AgentMonitorListener not initialized.");
		}
	}

	public void startAgentListener() throws AgentException {
		isInitialized();
		acceptRequest = true;
		// A Thread can be started only once, so calling this a second time on the singleton throws
		// IllegalThreadStateException.
		start();
	}

	public void stopAgentListener() {
		String methodName = "stopAgentListener";
		System.out.println("Agent stop request received..");
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
				"Agent stop request received.");
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
				"Waiting for agent to complete all requests.");
		this.acceptRequest = false;		
		if (executorService != null && !executorService.isShutdown()) {
			executorService.shutdown();
		}
	}

	private void openPort() throws AgentException {
		SocketConfigHelper helper = null;
		String methodName = "openPort";
		try {
			// open the SSL server socket, requiring client certificates
			SocketConfigHelper.isSuiteBSet = true;
			helper = new SocketConfigHelper();
			serverSocket = helper.openSSLServerSocket(port, kms, tms);

			// Makes the handshake fail for any client that sends no certificate, so every accepted
			// connection carries one.
			serverSocket.setNeedClientAuth(true);

		} catch (KLMException ke) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Error while initializing SocketConfigHelper.", ke);
			throw new AgentException(ke);
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Error while initializing agent server socket.", e);
			throw new AgentException(e);
		}
		this.isRunning = true;
	}

	/**
	 * awaitTermination waits up to timeOut seconds and ends early only after the pool has been
	 * shut down, so call stopAgentListener first. The socket is closed only after that wait.
	 */
	public void waitForRequestsToComplete(long timeOut) {
		String methodName = "waitForRequestsToComplete";
		try {
			executorService.awaitTermination(timeOut, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			debug
					.trace(
							PLUGIN_NAME,
							CLASS_NAME,
							methodName,
							"Error while waiting for agent request processes to complete.",
							e);
		}

		try {
			if (serverSocket != null && !serverSocket.isClosed()) {
				serverSocket.close();
			}
		} catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Error while closing sockets.", e);
		}
	}

	public void run() {
		String methodName = "run";
		SSLSocket client = null;
		AgentRequestProcessor arp = null;
		while (acceptRequest) {
			try {
				client = (SSLSocket) serverSocket.accept();
				// Checked again because a stop may have arrived while accept was blocked; in that
				// case the connection is closed without being processed and the loop ends.
				if (acceptRequest) {
					arp = AgentRequestProcessorFactory
							.getAgentRequestProcessor(client);
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Processing request : "
									+ arp.getClass().getName());
					executorService.execute(arp);
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Stopped accepting request, closing client connection.");
					client.close();
					break;
				}
				// A request id of zero is a stop request: it is still executed, but no further
				// connections are accepted afterwards.
				if(arp.getRequestId() == 0){
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Received Agent Stop Request");
					acceptRequest = false;
				}
			} catch (Exception e) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Error while accepting incoming connection.", e);
				// Closing the socket from waitForRequestsToComplete makes accept throw, and only
				// that case ends the loop here; any other error is logged and accepting continues.
				if (serverSocket.isClosed()) {
					isRunning = false;
					debug
							.trace(PLUGIN_NAME, CLASS_NAME, methodName,
									"Stopping agent listener, as server socket is closed.");
					break;
				}
			}
		}
		isRunning = false;
		// Wakes any threads waiting on this listener's monitor after the loop has ended.
		synchronized (this) {
			this.notifyAll();
		}
	}

}
