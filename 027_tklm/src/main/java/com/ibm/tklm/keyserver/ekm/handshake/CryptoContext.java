/*
 * Collects the three messages of one exchange. Each setter replaces the stored reference, the
 * getters return null until set, and nothing checks that the three belong together.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * The messages of a key exchange that the signatures cover: the peer's hello, the server's
 * handshake message and the peer's response.
 */
public class CryptoContext {
	private InboundMessage inboundMessage;

	private HandshakeMessage handshakeMessage;

	private ResponseMessage responseMessage;

	public InboundMessage getInboundMessage() {
		return inboundMessage;
	}

	public void setInboundMessage(InboundMessage inboundMessage) {
		this.inboundMessage = inboundMessage;
	}

	public HandshakeMessage getHandshakeMessage() {
		return handshakeMessage;
	}

	public void setHandshakeMessage(HandshakeMessage handshakeMessage) {
		this.handshakeMessage = handshakeMessage;
	}

	public ResponseMessage getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(ResponseMessage responseMessage) {
		this.responseMessage = responseMessage;
	}
}
