package com.ibm.tklm.keyserver.ekm.transport;

/**
 * A transport message: a MessageHeader followed by the message body.
 */
public class TransportMessage {

	private MessageHeader header;

	private byte[] messageBody;

	public TransportMessage(MessageHeader header, byte[] messageBody) {
		this.header = header;
		this.messageBody = messageBody;
	}

	public byte[] getMessageBody() {
		return messageBody;
	}
}
