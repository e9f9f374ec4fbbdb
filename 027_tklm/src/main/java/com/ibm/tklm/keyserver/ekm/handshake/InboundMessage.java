/*
 * Parses the peer's hello out of a larger byte array and keeps an exact copy of its bytes. The
 * constructor unwraps the frame with readFrame, copies the five header bytes and the body from
 * offset, and walks the body's tagged elements. It finally calls validate, so a constructed
 * instance always has a header and the hello kind.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The peer's hello: one TAG_HEADER element holding a KeyHeader, in the frame of
 * AbstractDumpRecord with kind 0x02.
 */
public class InboundMessage extends AbstractDumpRecord {
	static final byte KIND = 0x02;

	private final int offset;

	private final byte[] bytes;

	private KeyHeader header;

	public InboundMessage(byte[] messageBytes, int offset) throws Exception {
		this.offset = offset;
		byte[] body = readFrame(messageBytes, offset);
		bytes = new byte[5 + body.length];
		// The copy comes straight from messageBytes rather than being re-encoded, so getBytes
		// returns the received bytes unchanged.
		System.arraycopy(messageBytes, offset, bytes, 0, bytes.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		// Each element is a tag byte, a 2 byte length and that many bytes. Other tags are read and
		// dropped, a second TAG_HEADER replaces the first, and a truncated element ends in
		// EOFException.
		while (in.available() > 0) {
			int tag = in.readUnsignedByte();
			byte[] value = new byte[in.readUnsignedShort()];
			in.readFully(value);
			if (tag == TAG_HEADER) {
				header = new KeyHeader(value);
			}
		}
		validate();
	}

	public KeyHeader getHeader() {
		return header;
	}

	/** The message as it was received. */
	@Override
	public byte[] getBytes() {
		return bytes.clone();
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLength() {
		return bytes.length;
	}

	/** The message must be a hello and carry a header. */
	@Override
	public void validate() {
		if (kind != KIND || header == null) {
			throw new IllegalStateException(getClass().getName());
		}
	}
}
