/*
 * Builds the server's handshake message from four parts the caller sets and serializes them on
 * demand. getBytes first calls validate, so a missing part raises IllegalStateException, naming
 * this class, before any bytes are written. It then writes the four tagged elements in a fixed
 * order into one body and passes that body to writeFrame. The version byte defaults to
 * KeyParams.MAJOR_VERSION.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The server's answer to the peer's hello: the session limits (TAG_HEADER: timeout and limit, 4
 * bytes each), the chosen algorithms (TAG_CIPHER_SPEC: data records), the server's key share
 * (TAG_KEY_SHARE: the group's TYPE4 value, 4 bytes, and the public key) and its nonce
 * (TAG_NONCE), in the frame of AbstractDumpRecord with kind 0x03.
 */
public class HandshakeMessage extends AbstractDumpRecord {
	static final byte KIND = 0x03;

	private Header header;

	private Vector[] cipherSpec;

	private Extension extension;

	private Nonce nonce;

	public HandshakeMessage(boolean fromServer) {
		kind = KIND;
		version = (byte) KeyParams.MAJOR_VERSION;
		flags = fromServer ? FLAG_ONE : FLAG_ZERO;
	}

	/**
	 * Only the low 8 bits are kept, so 257 would be sent as 1.
	 */
	public void setMajorVersion(int majorVersion) {
		version = (byte) majorVersion;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public void setCipherSpec(Vector[] cipherSpec) {
		this.cipherSpec = cipherSpec;
	}

	public Extension getExtension() {
		return extension;
	}

	public void setExtension(Extension extension) {
		this.extension = extension;
	}

	public void setNonce(Nonce nonce) {
		this.nonce = nonce;
	}

	@Override
	public byte[] getBytes() throws Exception {
		validate();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		ByteArrayOutputStream limits = new ByteArrayOutputStream();
		DataOutputStream limitsOut = new DataOutputStream(limits);
		// The limits element is always 8 bytes: the timeout, then the limit, each big-endian.
		limitsOut.writeInt(header.getSessionTimeout());
		limitsOut.writeInt(header.getSessionLimit());
		writeElement(out, TAG_HEADER, limits.toByteArray());
		writeElement(out, TAG_CIPHER_SPEC, DataRecord.encodeAll(cipherSpec));
		ByteArrayOutputStream share = new ByteArrayOutputStream();
		DataOutputStream shareOut = new DataOutputStream(share);
		// The group id is followed by the key bytes with no inner length; the element's own length
		// bounds them. For example, a 65 byte key gives a 69 byte element.
		shareOut.writeInt(extension.getCurveId());
		shareOut.write(extension.getData());
		writeElement(out, TAG_KEY_SHARE, share.toByteArray());
		writeElement(out, TAG_NONCE, nonce.getValue());
		return writeFrame(body.toByteArray());
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public int getLength() {
		// The mask reads the stored record length as unsigned 16 bits, so all ones counts as
		// 65535, not -1. The 5 is the header.
		return 5 + (recordLength & 0xFFFF);
	}

	/** All four parts must be set. */
	@Override
	public void validate() {
		if (header == null || cipherSpec == null || extension == null || extension.getData() == null
				|| nonce == null || nonce.getValue() == null) {
			throw new IllegalStateException(getClass().getName());
		}
	}
}
