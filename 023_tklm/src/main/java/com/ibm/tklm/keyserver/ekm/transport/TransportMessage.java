/*
 * Holds the three parts of a transport message and joins them into wire bytes in getMessage. The
 * header is encoded at that point through MessageHeader.getHeader.
 */
package com.ibm.tklm.keyserver.ekm.transport;

/**
 * A transport message: a MessageHeader, the body's length in four big-endian bytes,
 * then the message body.
 */
public class TransportMessage {

	private MessageHeader header;

	private byte[] length;

	private byte[] messageBody;

	public TransportMessage(MessageHeader header, byte[] messageBody) {
		// The length is written big-endian with unsigned shifts, so a 300-byte body gives the
		// bytes 00 00 01 2C.
		this(header, new byte[] { (byte) (messageBody.length >>> 24), (byte) (messageBody.length >>> 16),
				(byte) (messageBody.length >>> 8), (byte) messageBody.length }, messageBody);
	}

	/**
	 * The given length bytes are kept as they are, so getMessage writes whatever they hold, with
	 * no check against the body.
	 */
	public TransportMessage(MessageHeader header, byte[] length, byte[] messageBody) {
		this.header = header;
		this.length = length;
		this.messageBody = messageBody;
	}

	public MessageHeader getMessageHeader() {
		return header;
	}

	public byte[] getMessageBody() {
		return messageBody;
	}

	/** The whole message as it goes on the wire. */
	public byte[] getMessage() {
		byte[] head = header.getHeader();
		// A header of h bytes, 4 length bytes and a body of b bytes give a message of h + 4 + b
		// bytes, in that order.
		byte[] message = new byte[head.length + length.length + messageBody.length];
		System.arraycopy(head, 0, message, 0, head.length);
		System.arraycopy(length, 0, message, head.length, length.length);
		System.arraycopy(messageBody, 0, message, head.length + length.length, messageBody.length);
		return message;
	}
}
