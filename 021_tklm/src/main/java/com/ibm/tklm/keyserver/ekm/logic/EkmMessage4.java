/*
 * Builds and parses a message made of a four-byte prefix followed by a payload record, a key block
 * and a signature block, in that order. The building constructor encodes the payload from the
 * encrypted data, the signature and the key block's header. It builds the signature block from the
 * name and offset tables and lays all three parts after the prefix in encoded. The parsing
 * constructor hands off to parse, which reads the prefix and then lets each part report its own
 * length to find the next. Both paths set totalLength to 4 plus the three part lengths.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmMessage4 {

	private KMSDebug debug = KMSDebug.getInstance();

	private static String tag; // TAG
	private static final String[] strings;

	BigInteger totalLength;
	byte flags;
	BigInteger bodyLength;

	PayloadRecord payload;
	/**
	 * The full message bytes; both paths size this array to totalLength.
	 */
	byte[] encoded;
	KeyBlob2 keyBlock;
	KeyBlob2 signatureBlock;

	/**
	 * dataNames, offsets, keyNames and keyTypeLength go only into the signature block;
	 * paramEncrypted and sign go only into the payload.
	 */
	EkmMessage4(String[] dataNames, byte[][] offsets, byte[][] keyNames,
			KeyBlob2 paramKeyBlock, byte flags, int keyTypeLength,
			byte[] paramEncrypted, byte[] sign)
			throws KLMException {

		// ENTRY
		debug.entry(strings[2], tag, strings[16]);

		this.flags = flags;
		this.keyBlock = paramKeyBlock;
		bodyLength = new BigInteger("");

		// The key block's header bytes are given to both the payload and the signature block.
		payload = new PayloadRecord(paramEncrypted, 2, 0,
				null,
				sign, paramKeyBlock
						.getHeader().getRaw());

		byte[] payloadEncoded = payload.getEncoded();
		signatureBlock = new KeyBlob2(dataNames, offsets, keyNames,
				paramKeyBlock
						.getHeader().getRaw(), keyTypeLength);

		// Four prefix bytes plus the three parts, e.g. parts of 40, 60 and 30 bytes give 134.
		int len = 4 + payloadEncoded.length + signatureBlock.getLength()
				+ keyBlock.getLength();
		totalLength = new BigInteger("" + len);
		encoded = new byte[len];

		int off = 0;
		encoded[off] = flags;

		// Byte 1 stays zero; bytes 2 and 3 hold 0 and 1, a two-byte value of 1 that parse reads
		// back as bodyLength.
		off += 2;
		encoded[off] = 0;
		off++;
		encoded[off] = 1;
		off++;
		System.arraycopy(payloadEncoded, 0, encoded, off, payloadEncoded.length);
		off += payloadEncoded.length;

		// The key block goes before the signature block even though the signature block was built
		// first, because parse reads them in this order.
		System.arraycopy(keyBlock.getEncoded(), 0, encoded, off,
				keyBlock.getLength());
		off += keyBlock.getLength();
		System.arraycopy(signatureBlock.getEncoded(), 0, encoded,
				off, signatureBlock.getLength());

		// EXIT
		debug.exit(strings[2], tag, strings[6]);

	}

	EkmMessage4(byte[] raw, int off) throws KLMException {

		// ENTRY
		debug.entry(strings[2], tag, strings[14]);

		parse(raw, off);

		// EXIT
		debug.exit(strings[2], tag, strings[8]);

	}

	void parse(byte[] encoded, int off) throws KLMException {

		// ENTRY
		debug.entry(strings[2], tag, strings[17]);

		int start = off;
		// low two bits, sign-extended
		flags = (byte) ((byte) (encoded[off] << 6) >> 6);
		// Byte 1 is skipped.
		off += 2;

		byte[] bLen = new byte[2];
		bLen[0] = encoded[off];
		off++;
		bLen[1] = encoded[off];
		off++;
		// Read as a signed big-endian number and only stored; it plays no part in where the parts
		// are read.
		bodyLength = new BigInteger(bLen);

		payload = new PayloadRecord(encoded, off);
		// Each part is found by the length the previous one reports, so a wrong length shifts
		// every later part.
		off += payload.getLength();
		keyBlock = new KeyBlob2(encoded, off);
		off += keyBlock.getLength();

		signatureBlock = new KeyBlob2(encoded, off);

		int len = 4 + payload.getLength() + signatureBlock.getLength()
				+ keyBlock.getLength();
		totalLength = new BigInteger("" + len);
		this.encoded = new byte[len];
		// A source shorter than start + len throws ArrayIndexOutOfBoundsException.
		System.arraycopy(encoded, start, this.encoded, 0, len);

		// EXIT
		debug.exit(strings[2], tag, strings[11]);

	}

	int getTotalLength() {

		// ENTRY
		debug.entry(strings[2], tag, strings[12]);

		// EXIT
		debug.exit(strings[2], tag, strings[18]);

		return totalLength.intValue();
	}

	byte[] getEncoded() {

		// ENTRY
		debug.entry(strings[0], tag, strings[1]);

		// EXIT
		debug.exit(strings[2], tag, strings[4]);

		return encoded;
	}

	int getBodyLength() {

		// ENTRY
		debug.entry(strings[2], tag, strings[10]);

		// EXIT
		debug.exit(strings[2], tag, strings[5]);

		return bodyLength.intValue();
	}

	PayloadRecord getPayload() {

		// ENTRY
		debug.entry(strings[2], tag, strings[9]);

		// EXIT
		debug.exit(strings[2], tag, strings[15]);

		return payload;
	}

	KeyBlob2 getSignatureBlock() {

		// ENTRY
		debug.entry(strings[2], tag, strings[7]);

		// EXIT
		debug.exit(strings[2], tag, strings[20]);

		return signatureBlock;
	}

	KeyBlob2 getKeyBlock() {

		// ENTRY
		debug.entry(strings[2], tag, strings[3]);

		// EXIT
		debug.exit(strings[2], tag, strings[22]);

		return keyBlock;
	}

	byte getFlags() {

		// ENTRY
		debug.entry(strings[2], tag, strings[13]);

		// EXIT
		debug.exit(strings[2], tag, strings[19]);

		return flags;
	}

	// decodes the trace string table from two length-prefixed encoded parts
	static {
		String[] decodedStrings = new String[23];
		int count = 0;
		String constants = "";
		int currentLimit = constants.length();
		// The same decoding as the header class uses, with this class's own chunk lengths, keys
		// and masks.
		char chunkLength = 0x5;
		int base = -1;
		int scramblerKey = 0x2C;
		boolean secondPart = false;

		while (true) {
			base++;
			char[] chars = constants.substring(base, base + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 16;
					break;
				case 4:
					mask = 35;
					break;
				case 5:
					mask = 16;
					break;
				default:
					mask = 98;
					break;
				}
				chars[index] = (char) (chars[index] ^ (scramblerKey ^ mask));
				index++;
			} while (index < chars.length);
			decodedStrings[count++] = new String(chars).intern();

			base += chunkLength;
			if (base < currentLimit) {
				chunkLength = constants.charAt(base);
				continue;
			}
			if (secondPart) {
				break;
			}
			constants = "";
			currentLimit = constants.length();
			chunkLength = 0x21;
			base = -1;
			scramblerKey = 120;
			secondPart = true;
		}

		strings = decodedStrings;
		// Entry 21, not the last entry, is the class tag used in every trace call.
		tag = strings[21];
	}

}
