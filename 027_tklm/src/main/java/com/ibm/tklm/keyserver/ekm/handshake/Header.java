/*
 * Plain holder for the two session limits. HandshakeMessage.getBytes writes them as two 4 byte
 * integers, and both are 0 until set.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * The limits that the server sets for a session, in seconds: how long it waits for the peer and
 * how long it may take to answer.
 */
public class Header {
	private int sessionTimeout;

	private int sessionLimit;

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public int getSessionLimit() {
		return sessionLimit;
	}

	public void setSessionLimit(int sessionLimit) {
		this.sessionLimit = sessionLimit;
	}
}
