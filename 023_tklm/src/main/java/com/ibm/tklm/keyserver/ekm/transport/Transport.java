/*
 * Thin wrapper that forwards each call unchanged to the AbstractTransport it was created with. It
 * keeps no state of its own, so opening, closing and reading all act on that one connection.
 * getInetAddress returns the connection's host string.
 */
package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;

/**
 * A connection to one peer over which transport messages are exchanged. It hands
 * each call on to the connection that a listener accepted.
 */
public class Transport {

	private final AbstractTransport connection;

	private Transport(AbstractTransport connection) {
		this.connection = connection;
	}

	/**
	 * Each call makes a new wrapper, so two wrappers around the same connection share that
	 * connection's state.
	 */
	public static Transport getInstance(AbstractTransport connection) {
		return new Transport(connection);
	}

	public void open() throws KLMException {
		connection.open();
	}

	public TransportMessage receive() throws KLMException, IOException {
		return connection.receive();
	}

	public void send(TransportMessage message) throws IOException {
		connection.send(message);
	}

	public void close() throws IOException {
		connection.close();
	}

	public String getInetAddress() {
		return connection.getHost();
	}

	public int getPort() {
		return connection.getPort();
	}
}
