/*
 * The constructor rejects null or any message shorter than HEADER_LENGTH bytes, so
 * getMessageHeader can always take a full header.
 */
package com.ibm.tklm.server.replication.transport;

import com.ibm.tklm.common.exception.KLMException;

import java.util.Arrays;

/**
 * One whole replication message as sent on the wire: the header followed by its body.
 */
public class ReplicationTransportMessage {

	private final byte[] message;

	public ReplicationTransportMessage(byte[] message) throws KLMException {
		if (message == null || message.length < ReplicationMessageHeader.HEADER_LENGTH) {
			throw new KLMException("invalid header");
		}
		this.message = message;
	}

	public byte[] getMessage() {
		return message;
	}

	public ReplicationMessageHeader getMessageHeader() {
		// Each call copies the first five bytes into a new array, so changing the returned header
		// never alters the message.
		return new ReplicationMessageHeader(Arrays.copyOf(message, ReplicationMessageHeader.HEADER_LENGTH));
	}
}
