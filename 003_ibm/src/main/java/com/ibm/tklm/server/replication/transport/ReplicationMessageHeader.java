/*
 * The constructor keeps the array it is given, and getHeader returns that same array.
 */
package com.ibm.tklm.server.replication.transport;

/**
 * The five header bytes that open every replication message.
 */
public class ReplicationMessageHeader {

	public static final int HEADER_LENGTH = 5;

	private final byte[] header;

	public ReplicationMessageHeader(byte[] header) {
		this.header = header;
	}

	public byte[] getHeader() {
		return header;
	}
}
