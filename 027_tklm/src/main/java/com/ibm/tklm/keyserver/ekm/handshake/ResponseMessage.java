/*
 * Parses a received response once, in the constructor. readFrame yields the body, and the whole
 * frame (5 byte header plus body) is copied aside. The body is then walked as tag, 2 byte length
 * and value elements. Each known tag fills one field, and a later element replaces an earlier one.
 * TAG_CHAIN is the exception, since its entries accumulate, and of the unknown tags only the first
 * is kept. validate then rejects a frame whose kind is not 0x05 or that had no version element.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The peer's answer to the server's handshake message, in the frame of AbstractDumpRecord with
 * kind 0x05: its version (TAG_VERSION: major and minor, 2 bytes each), its nonce (TAG_NONCE), its
 * key share (TAG_KEY_SHARE: the group's TYPE4 value, 4 bytes, and the public key), the issuer that
 * it trusts (TAG_ISSUER: the name's type and the name) and the hashes of the public keys that it
 * trusts (TAG_CHAIN: the format and the hashes; may repeat). An element with another tag is kept
 * as unsupported.
 */
public class ResponseMessage extends AbstractDumpRecord {
	static final byte KIND = 0x05;

	private final int offset;

	private final byte[] bytes;

	private KeyValue keyValue;

	private Nonce nonce;

	private Extension keyShare;

	private IssuerName issuer;

	private final List<ChainEntry> chainEntries = new ArrayList<ChainEntry>();

	private byte[] unsupportedBlock;

	public ResponseMessage(byte[] messageBytes, int offset) throws Exception {
		this.offset = offset;
		byte[] body = readFrame(messageBytes, offset);
		// The copy spans header and body: for example, a 20 byte body gives a 25 byte copy taken
		// from offset.
		bytes = new byte[5 + body.length];
		System.arraycopy(messageBytes, offset, bytes, 0, bytes.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		while (in.available() > 0) {
			int tag = in.readUnsignedByte();
			// The length is unsigned, so a value holds at most 65535 bytes; readFully throws
			// EOFException if the body ends first.
			byte[] value = new byte[in.readUnsignedShort()];
			in.readFully(value);
			DataInputStream element = new DataInputStream(new ByteArrayInputStream(value));
			switch (tag) {
			case TAG_VERSION:
				// Two unsigned shorts; a value shorter than 4 bytes throws EOFException and no
				// message is built.
				keyValue = new KeyValue(element.readUnsignedShort(), element.readUnsignedShort());
				break;
			case TAG_NONCE:
				nonce = new Nonce();
				// The nonce is the whole value, unparsed.
				nonce.setValue(value);
				break;
			case TAG_KEY_SHARE:
				keyShare = new Extension();
				// The first 4 bytes are the group id, and the remaining value.length minus 4 bytes
				// are the public key.
				keyShare.setCurveId(element.readInt());
				byte[] key = new byte[value.length - 4];
				element.readFully(key);
				keyShare.setPublicKeyData(key);
				break;
			case TAG_ISSUER:
				issuer = new IssuerName();
				issuer.setType(element.readByte());
				// One type byte, then the name fills the rest of the value.
				byte[] name = new byte[value.length - 1];
				element.readFully(name);
				issuer.setData(name);
				break;
			case TAG_CHAIN:
				// Each chain element adds an entry, so several may arrive, and their order is
				// kept.
				ChainEntry entry = new ChainEntry();
				entry.setType(element.readByte());
				byte[] hashes = new byte[value.length - 1];
				element.readFully(hashes);
				entry.setData(hashes);
				chainEntries.add(entry);
				break;
			default:
				// Only the first unknown element is kept; later unknown ones are read past and
				// dropped.
				if (unsupportedBlock == null) {
					unsupportedBlock = value;
				}
			}
		}
		// Runs after the loop so the version check sees every parsed element.
		validate();
	}

	public KeyValue getKeyValue() {
		return keyValue;
	}

	public Nonce getNonce() {
		return nonce;
	}

	public Extension getKeyShare() {
		return keyShare;
	}

	/** The issuer that the peer trusts. */
	public IssuerName getSignatureBlock() {
		return issuer;
	}

	public ChainEntry[] getChainEntries() {
		// A new array on each call, so callers cannot change the stored list.
		return chainEntries.toArray(new ChainEntry[chainEntries.size()]);
	}

	/** The value of the first element with an unknown tag, or null. */
	public byte[] getUnsupportedBlock() {
		return unsupportedBlock;
	}

	/** The message as it was received. */
	@Override
	public byte[] getBytes() {
		// Cloned so that callers cannot alter the stored frame.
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

	/** The message must be a response and carry its version. */
	@Override
	public void validate() {
		if (kind != KIND || keyValue == null) {
			throw new IllegalStateException(getClass().getName());
		}
	}
}
