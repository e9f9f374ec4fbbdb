/*
 * Always serializes to five bytes with an empty body; getOffset and getLength describe exactly
 * that array.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * The server's request for the peer's signed message. It has no content: only the message header (kind 0x07, the
 * protocol's major version, a zero length and the sender flag).
 */
public class DeviceRecord extends AbstractDumpRecord {
	static final byte KIND = 0x07;

	public DeviceRecord(boolean fromServer) {
		kind = KIND;
		version = (byte) KeyParams.MAJOR_VERSION;
		flags = fromServer ? FLAG_ONE : FLAG_ZERO;
	}

	@Override
	public byte[] getBytes() {
		// The zero pair is the body length; only kind, version and flags vary.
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
