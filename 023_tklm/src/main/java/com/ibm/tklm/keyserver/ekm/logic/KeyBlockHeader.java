/*
 * Validates one block inside a byte buffer at a given offset and splits it into fields. A block
 * starts with bytes 13 and 0, then a two-byte signed big-endian body length; the whole block is
 * that length plus these four header bytes. The constructor checks the marker and bounds, copies
 * the whole block into rawData and, for a 16-byte body only, calls parseFields. An empty body is
 * accepted, leaving the parsed fields at their defaults. The getters return the stored fields
 * themselves, including the arrays, and log entry and exit around each read.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyBlockHeader {

	BigInteger dataLength;

	byte version;

	byte flags;

	byte[] reserved = new byte[2];

	byte status;

	byte counter;

	byte[] keyBytes = new byte[2];

	byte[] payload = new byte[6];

	BigInteger totalLength;

	byte[] rawData;

	private KMSDebug debugLogger = KMSDebug.getInstance();

	KeyBlockHeader(byte[] b, int offset) throws KLMException {
		this.debugLogger.entry(stringTable[0], className, stringTable[12]);
		// The guard requires a non-negative offset, at least four bytes left, and the marker bytes
		// 13 and 0. Anything else is rejected with code 2/1.
		if (offset >= 0 && b.length - offset >= 4 && b[offset] == 13
				&& b[(offset + 1)] == 0) {
			byte[] dl = new byte[2];
			dl[0] = b[(offset + 2)];
			dl[1] = b[(offset + 3)];
			// BigInteger(byte[]) reads two's complement big-endian, so bytes 0x00 0x10 give 16 and
			// bytes 0x80 0x00 give -32768. A negative value is caught by the signum check below.
			this.dataLength = new BigInteger(dl);
			// The total counts the four header bytes; for example, a body of 16 gives a total of
			// 20.
			String size = this.dataLength.intValue() + 4 + "";
			this.totalLength = new BigInteger(size);
			// This rejects a block that runs past the buffer. For example, with 30 bytes at offset
			// 12 only 18 remain, so a total of 20 fails with code 2/14.
			if (this.dataLength.signum() < 0
					|| this.totalLength.intValue() > b.length - offset) {
				this.debugLogger.exit(stringTable[0], className,
						stringTable[11], stringTable[9]);
				throw new KLMException(2, 14, stringTable[7]);
			}
			this.rawData = new byte[this.totalLength.intValue()];
			System.arraycopy(b, offset, this.rawData, 0,
					this.totalLength.intValue());
			// A zero-length body returns here after rawData is copied, without the exit log call
			// and without parsing.
			if (this.dataLength.intValue() == 0) {
				return;
			}
			// Any body length other than 0 or 16 fails only after rawData has already been filled.
			if (this.dataLength.intValue() != 16) {
				this.debugLogger.exit(stringTable[0], className,
						stringTable[11], stringTable[9]);
				throw new KLMException(2, 14, stringTable[7]);
			}
			parseFields(b, offset);
			this.debugLogger.exit(stringTable[0], className, stringTable[12]);
		} else {
			this.debugLogger.exit(stringTable[0], className, stringTable[10],
					stringTable[8]);
			throw new KLMException(2, 1, stringTable[6]);
		}
	}

	void parseFields(byte[] b, int offset) throws KLMException {
		// Body offsets from the start of the block are: version +4, flags +5, reserved +8..9,
		// status +10, counter +11, keyBytes +12..13 and payload +14..19. Together these span
		// exactly the 16 body bytes that the constructor requires.
		int byteCount = offset + 4;
		this.debugLogger.entry(stringTable[0], className, stringTable[4]);
		this.version = b[(byteCount++)];
		this.flags = b[(byteCount++)];
		// The two bytes after the flags are not read.
		byteCount += 2;
		System.arraycopy(b, byteCount, this.reserved, 0, 2);
		byteCount += 2;
		this.status = b[(byteCount++)];
		this.counter = b[(byteCount++)];
		System.arraycopy(b, byteCount, this.keyBytes, 0, this.keyBytes.length);
		byteCount += 2;
		System.arraycopy(b, byteCount, this.payload, 0, this.payload.length);
		this.debugLogger.exit(stringTable[0], className, stringTable[4]);
	}

	int getTotalLength() {
		this.debugLogger.entry(stringTable[0], className, stringTable[2]);
		this.debugLogger.exit(stringTable[0], className, stringTable[2]);
		return this.totalLength.intValue();
	}

	byte[] getRawData() {
		this.debugLogger.entry(stringTable[0], className, stringTable[1]);
		this.debugLogger.exit(stringTable[0], className, stringTable[1]);
		return this.rawData;
	}

	byte getVersion() {
		this.debugLogger.entry(stringTable[0], className, stringTable[16]);
		this.debugLogger.exit(stringTable[0], className, stringTable[16]);
		return this.version;
	}

	byte getFlags() {
		this.debugLogger.entry(stringTable[0], className, stringTable[13]);
		this.debugLogger.exit(stringTable[0], className, stringTable[13]);
		return this.flags;
	}

	byte[] getReserved() {
		this.debugLogger.entry(stringTable[0], className, stringTable[5]);
		this.debugLogger.exit(stringTable[0], className, stringTable[5]);
		return this.reserved;
	}

	byte getStatus() {
		this.debugLogger.entry(stringTable[0], className, stringTable[14]);
		this.debugLogger.exit(stringTable[0], className, stringTable[14]);
		return this.status;
	}

	byte getCounter() {
		this.debugLogger.entry(stringTable[0], className, stringTable[15]);
		this.debugLogger.exit(stringTable[0], className, stringTable[15]);
		return this.counter;
	}

	byte[] getKeyBytes() {
		this.debugLogger.entry(stringTable[0], className, stringTable[17]);
		this.debugLogger.exit(stringTable[0], className, stringTable[17]);
		return this.keyBytes;
	}

	byte[] getPayload() {
		this.debugLogger.entry(stringTable[0], className, stringTable[3]);
		this.debugLogger.exit(stringTable[0], className, stringTable[3]);
		return this.payload;
	}

	// Strings are kept masked and are unmasked when the class is loaded.
	static {
		String[] table = { "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "" };
		for (int n = 0; n < table.length; n++) {
			table[n] = decode(toKeyedChars(table[n]));
		}
		stringTable = table;
		// className is passed to every entry and exit log call in this class.
		className = decode(toKeyedChars(""));
	}

	private static String className;

	private static final String[] stringTable;

	// A single-character string gets an extra mask on its first character.
	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x27;
		}
		return chars;
	}

	/**
	 * The five keys cycle by position mod 5; for example, index 5 uses key 99 again. The result is
	 * interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 99;
				break;
			case 1:
				key = 29;
				break;
			case 2:
				key = 116;
				break;
			case 3:
				key = 10;
				break;
			default:
				key = 39;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
