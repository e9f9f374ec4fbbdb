/*
 * Plain holder for the agreed version. InitialMessage.getBytes writes each number as 2 bytes, so
 * only the low 16 bits go out.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * The content of the message that closes a key exchange: the protocol version agreed on.
 */
public class InitialPayload {
	private int majorVersion;

	private int minorVersion;

	public int getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}
}
