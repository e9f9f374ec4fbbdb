/*
 * Builds and parses a fixed-layout record made of six leading bytes plus a declared data length.
 * It holds two prefix bytes, a 0x22 0x00 header and a two-byte length, then key type, flags, a
 * four-byte timestamp, a count, sequence and range-end bytes at set offsets. The field constructor
 * writes that layout into a fresh array. The byte-array constructor hands off to parse, which
 * checks bounds, header, length, key type and count before copying the record span. Each accessor
 * wraps its return in debug entry and exit calls drawn from the static table s.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmRecord {

	byte[] header = new byte[2];
	BigInteger dataLength;
	byte keyType;
	byte flags;
	byte[] timestamp = new byte[4];
	BigInteger count;
	byte sequence;
	byte rangeEnd;
	byte[] data;
	BigInteger totalLength;

	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;

	/**
	 * The length and count start from table entries, and the total is that length plus 6 for the
	 * prefix, header and length bytes.
	 */
	EkmRecord(byte keyType, byte flags, byte sequence, byte rangeEnd) throws KLMException {
		debug.entry(EkmRecord.s[26], className, EkmRecord.s[6]);

		this.dataLength = new BigInteger(EkmRecord.s[23]);
		this.count = new BigInteger(EkmRecord.s[22]);
		this.totalLength = new BigInteger("" + (this.dataLength.intValue() + 6));
		this.data = new byte[this.totalLength.intValue()];

		this.header[0] = 0x22;
		this.header[1] = 0;

		this.keyType = keyType;
		this.sequence = sequence;
		this.rangeEnd = rangeEnd;
		this.flags = flags;

		// the header is written after a two-byte prefix
		int index = 2;
		// Layout: header at offsets 2-3, length at 4-5, key type at 6, 7 skipped, flags at 8,
		// timestamp 9-12 left zero, count at 13, 14-17 skipped, sequence at 18 and rangeEnd at 19.
		System.arraycopy(this.header, 0, this.data, index, this.header.length);
		index += this.header.length;
		this.data[index++] = 0;
		// The length bytes 0x00 0x12 read back as 18, the smallest length parse accepts.
		this.data[index++] = 0x12;
		this.data[index++] = keyType;
		index++;
		this.data[index++] = this.flags;
		index += 4;
		// 0x0A is 10, the smallest count parse accepts, so a built record passes that check.
		this.data[index++] = 0x0A;
		index += 4;
		this.data[index++] = sequence;
		this.data[index] = rangeEnd;

		debug.exit(EkmRecord.s[26], className, EkmRecord.s[31]);
	}

	EkmRecord(byte[] data, int index) throws KLMException {
		debug.entry(EkmRecord.s[26], className, EkmRecord.s[25]);
		parse(data, index);
		debug.exit(EkmRecord.s[26], className, EkmRecord.s[20]);
	}

	void parse(byte[] data, int index) throws KLMException {
		debug.entry(EkmRecord.s[26], className, EkmRecord.s[2]);
		// At least six bytes must remain from index to read the prefix, header and length; index
		// 25 in a 30-byte array is rejected since 25 > 24.
		if (data == null || index < 0 || index > data.length - 6) {
			debug.exit(EkmRecord.s[26], className, EkmRecord.s[8], EkmRecord.s[11]);
			throw new KLMException(2, 14, EkmRecord.s[19]);
		}
		int start = index;

		index += 2;
		System.arraycopy(data, index, this.header, 0, 2);
		index += 2;

		if (this.header[0] != 0x22 || this.header[1] != 0) {
			debug.exit(EkmRecord.s[26], className, EkmRecord.s[8], EkmRecord.s[27]);
			throw new KLMException(2, 1, EkmRecord.s[5]);
		}

		byte[] temp = new byte[2];
		temp[0] = data[index++];
		temp[1] = data[index++];
		this.dataLength = new BigInteger(temp);
		// The minimum of 18 keeps the fixed fields ending at offset 19 inside the checked span (18
		// + 6 = 24). The maximum keeps the record within the array; with start 0 in 30 bytes, at
		// most 24 is allowed.
		if (this.dataLength.intValue() < 18 || this.dataLength.intValue() > data.length - start - 6) {
			debug.exit(EkmRecord.s[26], className, EkmRecord.s[8], EkmRecord.s[11]);
			throw new KLMException(2, 14, EkmRecord.s[19]);
		}
		this.keyType = data[index++];
		// Key type 0x40 is refused with its own error code 21.
		if (this.keyType == 0x40) {
			debug.exit(EkmRecord.s[26], className, EkmRecord.s[8], EkmRecord.s[7]);
			throw new KLMException(2, 21, EkmRecord.s[15]);
		}
		index++;
		// Keeps the low four bits of the flags byte and sign-extends them: 0x07 gives 7, 0x0F
		// gives -1.
		this.flags = (byte) ((byte) (data[index++] << 4) >> 4);
		System.arraycopy(data, index, this.timestamp, 0, 4);
		index += 4;

		temp = new byte[1];
		temp[0] = data[index++];
		// A one-byte BigInteger is signed, so bytes 0x80 to 0xFF become negative and fail the
		// minimum of 10 just as small counts do.
		this.count = new BigInteger(temp);
		if (this.count.intValue() < 10) {
			debug.trace(EkmRecord.s[26], className, EkmRecord.s[8], EkmRecord.s[16]);
			throw new KLMException(2, 21, EkmRecord.s[9]);
		}

		// Skips the four bytes that the builder also leaves zero.
		index += 4;
		this.sequence = data[index++];
		this.rangeEnd = data[index++];

		// The stored span includes the six leading bytes: a length of 18 copies 24 bytes starting
		// at the prefix.
		int myTotalLength = this.dataLength.intValue() + 6;

		this.totalLength = new BigInteger("" + myTotalLength);

		this.data = new byte[this.totalLength.intValue()];
		System.arraycopy(data, start, this.data, 0, this.totalLength.intValue());
		debug.exit(EkmRecord.s[26], className, EkmRecord.s[8]);
	}

	byte getKeyType() {
		debug.entry(EkmRecord.s[10], className, EkmRecord.s[12]);
		debug.exit(EkmRecord.s[26], className, EkmRecord.s[24]);
		return this.keyType;
	}

	byte getFlags() {
		debug.entry(EkmRecord.s[26], className, EkmRecord.s[32]);
		debug.exit(EkmRecord.s[26], className, EkmRecord.s[13]);
		return this.flags;
	}

	byte[] getTimestamp() {
		debug.entry(EkmRecord.s[26], className, EkmRecord.s[14]);
		debug.exit(EkmRecord.s[26], className, EkmRecord.s[18]);
		return this.timestamp;
	}

	byte getSequence() {
		debug.entry(EkmRecord.s[26], className, EkmRecord.s[0]);
		debug.exit(EkmRecord.s[26], className, EkmRecord.s[1]);
		return this.sequence;
	}

	byte getRangeEnd() {
		debug.entry(EkmRecord.s[26], className, EkmRecord.s[28]);
		debug.exit(EkmRecord.s[26], className, EkmRecord.s[4]);
		return this.rangeEnd;
	}

	int getDataLength() {
		debug.entry(EkmRecord.s[26], className, EkmRecord.s[21]);
		debug.exit(EkmRecord.s[26], className, EkmRecord.s[29]);
		// Returns the whole record length including the six leading bytes, not the length field
		// itself; a length field of 18 gives 24.
		return this.totalLength.intValue();
	}

	byte[] getData() {
		debug.entry(EkmRecord.s[26], className, EkmRecord.s[3]);
		debug.exit(EkmRecord.s[26], className, EkmRecord.s[30]);
		return this.data;
	}

	/**
	 * Cycled by character position in the static initializer together with a per-segment key.
	 */
	private static final int[] XOR_KEYS = { 41, 95, 10, 29, 94, 114, 92 };

	private static final String[] s;
	// decodes the class's string table
	static {

		String[] strings = new String[33];
		int stringIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = 22;
		int position = -1;
		// Reads each segment's length from the character before it and XORs every character with
		// the current key (109 first, then 49 for the second source) and the table entry at its
		// position modulo 7. It then interns the result into the next of 33 slots.
		decode: while (true) {
			int key = 109;
			position++;
			String segment = encoded.substring(position, position + segmentLength);

			int mode = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				int charCount = chars.length;
				int i = 0;
				do {
					chars[i] ^= key ^ XOR_KEYS[(i % 7)];
					i++;
				} while (i < charCount);

				String decoded = (new String(chars)).intern();
				switch (mode) {
				case 0:
					strings[stringIndex++] = decoded;
					position += segmentLength;
					if (position < encodedLength) {
						segmentLength = encoded.charAt(position);
						break;
					}
					break decode;
				default:
					strings[stringIndex++] = decoded;
					position += segmentLength;
					if (position < encodedLength) {
						segmentLength = encoded.charAt(position);
						continue decode;
					}
					encoded = "";
					encodedLength = "".length();
					segmentLength = 24;
					position = -1;
					break;
				}
				key = 49;
				position++;
				segment = encoded.substring(position, position + segmentLength);
				mode = 0;
			}
		}
		s = strings;
		// className comes from the table, so every debug call relies on this block having run.
		className = s[17];
	}
}
