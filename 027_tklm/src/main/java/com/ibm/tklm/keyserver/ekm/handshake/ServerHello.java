/*
 * Builds the 5 byte empty notice; nothing is parsed, so the offset is always 0 and the length
 * always 5.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * The server's notice that its part of the hello is complete. It has no content: only the message header (kind 0x04, the
 * protocol's major version, a zero length and the sender flag).
 */
public class ServerHello extends AbstractDumpRecord {
	static final byte KIND = 0x04;

	public ServerHello(boolean fromServer) {
		kind = KIND;
		version = (byte) KeyParams.MAJOR_VERSION;
		// The constructor's fromServer argument picks FLAG_ONE when true and FLAG_ZERO otherwise.
		flags = fromServer ? FLAG_ONE : FLAG_ZERO;
	}

	@Override
	public byte[] getBytes() {
		// The two zero bytes are the body length, so nothing follows the flags byte.
		return new byte[] { kind, version, 0, 0, flags };
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public int getLength() {
		return 5;
	}

	/** There is no content to check. */
	@Override
	public void validate() {
	}
}
