/*
 * Builds the encoded envelope header from its parts, or parses it back out of a byte array. In
 * both cases buffer keeps the exact encoded bytes. Callers use getLength and getBuffer to place
 * this encoding in a larger message or to skip past it.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.exception.KLMException;

import java.security.PrivateKey;

/**
 * The header of a key envelope or key message: a key blob (alias, key type, wrap mode and
 * data, see EkmKeyBlob) followed by a type tag. Encoded as a 2 byte length and the blob's
 * encoding, then a 2 byte length and the tag.
 */
class EnvelopeHeader {
	private EkmKeyBlob blob;
	private byte[] typeTag;
	private byte[] buffer;

	EnvelopeHeader(byte[] alias, int keyType, int wrapMode, PrivateKey unwrapKey, byte[] data, byte[] typeTag)
			throws KLMException {
		blob = new EkmKeyBlob(alias, keyType, wrapMode, unwrapKey, data);
		this.typeTag = typeTag;
		byte[] encoded = blob.encode();
		// The 4 covers the two 2-byte length fields that come before the blob encoding and before
		// the tag.
		buffer = new byte[4 + encoded.length + typeTag.length];
		System.arraycopy(EkmSettings.intToFixedBytes(encoded.length, 2), 0, buffer, 0, 2);
		System.arraycopy(encoded, 0, buffer, 2, encoded.length);
		System.arraycopy(EkmSettings.intToFixedBytes(typeTag.length, 2), 0, buffer, 2 + encoded.length, 2);
		System.arraycopy(typeTag, 0, buffer, 4 + encoded.length, typeTag.length);
	}

	EnvelopeHeader(byte[] bytes, int offset) throws KLMException {
		// Each bound check makes sure the next length field, or the tag itself, fits before it is
		// read, and any overrun throws the same KLMException.
		if (offset + 2 > bytes.length) {
			throw new KLMException(2, 2, null);
		}
		// The length is 2-byte unsigned big-endian, so the bytes 01 02 give 258, and the largest
		// possible value is 65535.
		int blobLength = ((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff);
		int tagAt = offset + 2 + blobLength;
		if (tagAt + 2 > bytes.length) {
			throw new KLMException(2, 2, null);
		}
		int tagLength = ((bytes[tagAt] & 0xff) << 8) | (bytes[tagAt + 1] & 0xff);
		// For example, a 10-byte blob at offset 0 puts the tag length at 12 and the tag at 14, so
		// 14 + tagLength must not pass the end of the array.
		if (tagAt + 2 + tagLength > bytes.length) {
			throw new KLMException(2, 2, null);
		}
		blob = new EkmKeyBlob(bytes, offset + 2, blobLength);
		typeTag = new byte[tagLength];
		System.arraycopy(bytes, tagAt + 2, typeTag, 0, tagLength);
		buffer = new byte[4 + blobLength + tagLength];
		// The whole encoded header is copied unchanged from offset, so getBuffer returns the
		// received bytes exactly.
		System.arraycopy(bytes, offset, buffer, 0, buffer.length);
	}

	int getLength() {
		return buffer.length;
	}

	byte[] getBuffer() {
		return buffer;
	}
}
