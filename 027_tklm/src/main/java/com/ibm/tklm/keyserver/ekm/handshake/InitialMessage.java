/*
 * Builds and encrypts the closing message of a key exchange. The constructor takes the cipher
 * operations, the algorithm name and both keys; the caller then sets the minor version and the
 * payload. getBytes validates, encodes the two elements, seals the body and frames the sealed
 * bytes. The version element reuses the header's major version byte.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The message that closes a key exchange, in the frame of AbstractDumpRecord with kind 0x08: the
 * version (TAG_VERSION: major and minor, 2 bytes each) and the payload (TAG_PAYLOAD: the agreed
 * major and minor version, 2 bytes each), encrypted as in SignedMessage.seal.
 */
public class InitialMessage extends AbstractDumpRecord {
	static final byte KIND = 0x08;

	private final ProtocolConfig cipher;

	private final String algorithm;

	private final byte[] key;

	private final byte[] macKey;

	private int minorVersion;

	private InitialPayload payload;

	public InitialMessage(ProtocolConfig cipher, String algorithm, byte[] key, byte[] macKey, boolean fromServer) {
		this.cipher = cipher;
		this.algorithm = algorithm;
		this.key = key;
		this.macKey = macKey;
		kind = KIND;
		version = (byte) KeyParams.MAJOR_VERSION;
		flags = fromServer ? FLAG_ONE : FLAG_ZERO;
	}

	public void setMajorVersion(int majorVersion) {
		version = (byte) majorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	public void setPayload(InitialPayload payload) {
		this.payload = payload;
	}

	@Override
	public byte[] getBytes() throws Exception {
		// Validating first means a missing payload throws IllegalStateException before anything is
		// encrypted.
		validate();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		// The major version gets a zero high byte, and the minor version is split big-endian. For
		// example, major 1 and minor 2 give {0, 1, 0, 2}; only the low 16 bits of the minor
		// version are sent.
		writeElement(out, TAG_VERSION, new byte[] { 0, version, (byte) (minorVersion >> 8), (byte) minorVersion });
		ByteArrayOutputStream agreed = new ByteArrayOutputStream();
		DataOutputStream agreedOut = new DataOutputStream(agreed);
		agreedOut.writeShort(payload.getMajorVersion());
		agreedOut.writeShort(payload.getMinorVersion());
		writeElement(out, TAG_PAYLOAD, agreed.toByteArray());
		// The frame wraps the sealed bytes, not the plain body, so its length is the sealed
		// length.
		return writeFrame(SignedMessage.seal(cipher, algorithm, key, macKey, body.toByteArray()));
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public int getLength() {
		return 5 + (recordLength & 0xFFFF);
	}

	/** The payload must be set. */
	@Override
	public void validate() {
		if (payload == null) {
			throw new IllegalStateException(getClass().getName());
		}
	}
}
