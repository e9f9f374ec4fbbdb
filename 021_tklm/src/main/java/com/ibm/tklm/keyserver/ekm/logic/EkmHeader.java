/*
 * Builds and parses a fixed-layout key header record held in raw. The layout is two leading bytes,
 * the marker 0x22 0x00, a two-byte record length, the type, the key type, a four-byte key id and a
 * key-length byte, then the owner and status codes at bytes 18 and 19. One constructor writes
 * these fields into a new buffer. The other hands a caller's buffer to parse, which checks the
 * marker, record length, type and key length, then copies 6 + recordLength bytes from the start
 * offset. The getters only read what one of these two paths set.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmHeader {

	private KMSDebug debug = KMSDebug.getInstance();

	private static String tag; // TAG
	private static final String[] strings;

	/**
	 * Size of raw: the two leading bytes, the marker and the length field (six bytes) plus
	 * recordLength.
	 */
	BigInteger totalLength;

	byte type;
	byte[] marker = new byte[2];
	BigInteger recordLength;
	byte keyType;
	byte[] keyId = new byte[4];
	BigInteger keyLength;
	byte ownerCode;
	byte statusCode;
	/**
	 * The whole record, as built or as copied by parse; getRaw hands out this array itself, so a
	 * caller writing into it changes this header.
	 */
	byte[] raw;

	/**
	 * Writes each field at the same offset parse reads it from.
	 */
	EkmHeader(byte type, byte keyType, byte ownerCode, byte statusCode)
			throws KLMException {

		// ENTRY
		debug.entry(strings[0], tag, strings[5]);

		recordLength = new BigInteger(strings[28]);
		keyLength = new BigInteger(strings[23]);
		// Six bytes precede the counted record, e.g. recordLength 18 gives 24.
		totalLength = new BigInteger("" + (6 + recordLength.intValue()));
		raw = new byte[totalLength.intValue()];

		marker[0] = 0x22;
		marker[1] = 0x00;

		this.type = type;
		this.ownerCode = ownerCode;
		this.statusCode = statusCode;
		this.keyType = keyType;

		System.arraycopy(marker, 0, raw, 2, marker.length);

		int off = 2 + marker.length;
		// The record length is written as 0 then 18 (big-endian) whatever recordLength holds; 18
		// is the smallest length parse accepts.
		raw[off] = 0;
		off++;
		raw[off] = 6 + 12;
		off++;
		raw[off] = type;
		off++;
		// Byte 7 stays zero; parse skips it too.
		off++;
		raw[off] = this.keyType;
		off++;
		// Bytes 9 to 12 are the key id slot and stay zero here; keyId is not written into raw.
		off += 4;
		raw[off] = 10; // KEY_LENGTH
		off++;
		// Bytes 14 to 17 stay zero; parse skips them as well.
		off += 4;
		raw[off] = ownerCode;
		off++;
		raw[off] = statusCode;

		// EXIT
		debug.exit(strings[0], tag, strings[2]);
	}

	EkmHeader(byte[] raw, int off) throws KLMException {

		// ENTRY
		debug.entry(strings[0], tag, strings[27]);

		parse(raw, off);

		// EXIT
		debug.exit(strings[0], tag, strings[6]);
	}

	void parse(byte[] raw, int off) throws KLMException {

		// ENTRY
		debug.entry(strings[12], tag, strings[15]);

		// start keeps the record's first byte so the final copy includes the two leading bytes.
		int start = off;

		// the marker follows two leading bytes
		off += 2;
		System.arraycopy(raw, off, marker, 0, 2);

		off += 2;
		// Any other marker means no header starts at this offset; that fails with error (2, 1).
		if (marker[0] != 0x22 || marker[1] != 0x00) {
			debug.exit(strings[0], tag, strings[24], strings[20]);
			throw new KLMException(2, 1, strings[30]);
		}

		byte[] len = new byte[2];
		len[0] = raw[off];
		off++;
		len[1] = raw[off];
		off++;
		// Read as a signed big-endian value, so 0x00 0x12 gives 18, while a first byte of 0x80 or
		// more gives a negative length that the next check refuses.
		recordLength = new BigInteger(len);

		if (recordLength.intValue() < 18) {
			debug.exit(strings[0], tag, strings[24], strings[11]);
			throw new KLMException(2, 14, strings[3]);
		}

		type = raw[off];
		// Type 0x40 is refused with error (2, 21).
		if (type == (byte) 0x40) {
			debug.exit(strings[0], tag, strings[24], strings[8]);
			throw new KLMException(2, 21, strings[7]);
		}

		off++;
		// Byte 7 is skipped; the key type sits in byte 8.
		off++;

		// low four bits, sign-extended
		byte[] b = new byte[1];
		// E.g. 0x3A becomes 0xA0 and then -6 (0xFA), while 0x05 stays 5.
		b[0] = (byte) (raw[off] << 4);
		keyType = (byte) (b[0] >> 4);

		off++;

		System.arraycopy(raw, off, keyId, 0, 4);

		off += 4;

		b = new byte[1];
		b[0] = raw[off];
		off++;
		// A single signed byte, so 0x80 and above are negative and are refused below, along with
		// anything under 10.
		keyLength = new BigInteger(b);

		if (keyLength.intValue() < 10) {
			debug.trace(strings[0], tag, strings[24], strings[21]);
			throw new KLMException(2, 21, strings[29]);
		}

		// Bytes 14 to 17 are skipped, which puts the owner code at byte 18.
		off += 4;
		ownerCode = raw[off];
		off++;
		statusCode = raw[off];
		off++;
		totalLength = new BigInteger("" + (6 + recordLength.intValue()));
		this.raw = new byte[totalLength.intValue()];
		// A source shorter than start + 6 + recordLength throws ArrayIndexOutOfBoundsException
		// here, and by then the fields above are already overwritten.
		System.arraycopy(raw, start, this.raw, 0, totalLength.intValue());

		// EXIT
		debug.exit(strings[0], tag, strings[24]);
	}

	byte getType() {

		// ENTRY
		debug.entry(strings[0], tag, strings[14]);

		// EXIT
		debug.exit(strings[0], tag, strings[19]);

		return type;
	}

	byte getKeyType() {

		// ENTRY
		debug.entry(strings[0], tag, strings[17]);

		// EXIT
		debug.exit(strings[0], tag, strings[18]);

		return keyType;
	}

	byte[] getKeyId() {

		// ENTRY
		debug.entry(strings[0], tag, strings[13]);

		// EXIT
		debug.exit(strings[0], tag, strings[9]);

		return keyId;
	}

	byte getOwnerCode() {

		// ENTRY
		debug.entry(strings[0], tag, strings[22]);

		// EXIT
		debug.exit(strings[0], tag, strings[1]);

		return ownerCode;
	}

	byte getStatusCode() {

		// ENTRY
		debug.entry(strings[0], tag, strings[25]);

		// EXIT
		debug.exit(strings[0], tag, strings[16]);

		return statusCode;
	}

	int getTotalLength() {

		// ENTRY
		debug.entry(strings[0], tag, strings[26]);

		// EXIT
		debug.exit(strings[0], tag, strings[31]);

		return totalLength.intValue();
	}

	byte[] getRaw() {

		// ENTRY
		debug.entry(strings[0], tag, strings[4]);

		// EXIT
		debug.exit(strings[0], tag, strings[10]);

		return raw;
	}

	// decodes the trace string table from two length-prefixed encoded parts
	static {
		String[] decodedStrings = new String[33];
		int count = 0;
		String constants = "";
		int currentLimit = constants.length();
		// After each chunk, the next char of the part gives the length of the following chunk.
		char chunkLength = 0x5;
		int base = -1;
		int scramblerKey = 0x2;
		boolean secondPart = false;

		while (true) {
			base++;
			char[] chars = constants.substring(base, base + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 99;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 13;
					break;
				default:
					mask = 56;
					break;
				}
				// Each char is XORed with the part's key combined with one of seven masks, chosen
				// by the char's position in the chunk.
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
			// When the first part runs out, the loop runs once more over the second part with its
			// own first chunk length and key.
			constants = "";
			currentLimit = constants.length();
			chunkLength = 0x9;
			base = -1;
			scramblerKey = 53;
			secondPart = true;
		}

		strings = decodedStrings;
		// The last decoded entry is the class tag passed to every trace call.
		tag = strings[32];
	}

}
