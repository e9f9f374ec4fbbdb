/*
 * Holds a major and minor version; ResponseMessage fills both from unsigned 2 byte fields, so each
 * lies in 0 to 65535.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * The protocol version that a message carries.
 */
public class KeyValue {
	private final int majorVersion;

	private final int minorVersion;

	public KeyValue(int majorVersion, int minorVersion) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}
}
