/*
 * Builds or parses a tagged block made of a type byte, a subtype byte, a two-byte data length and
 * the data. The building constructor lays these out into raw and sets size. The parsing
 * constructor reads them back from a byte array at an offset, accepts only 12 bytes of data, and
 * copies both the data and the whole 16-byte block.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

class TaggedBlock {

	private KMSDebug debugLog = KMSDebug.getInstance();
	byte type;
	byte subtype;
	BigInteger length;

	byte[] data;
	byte[] raw;
	BigInteger size;

	private static String className;

	/**
	 * Only raw, size, type and subtype are filled here, and the length and data fields stay null,
	 * so getData returns null for a built block.
	 */
	TaggedBlock(byte msgType, byte msgSubType, byte[] data) throws KLMException {
		debugLog.entry(strings[1], className, strings[5]);
		int payloadSize = 4 + data.length; // we have 4 bytes of header + msg size
		size = new BigInteger("" + payloadSize);

		raw = new byte[payloadSize];
		int offset = 0;

		type = msgType;
		raw[offset] = type;
		offset++;

		subtype = msgSubType;
		// Keeps the low three bits and copies bit 2 into the higher bits: subtype 3 stays 0x03,
		// while 5 becomes 0xFD.
		subtype = (byte) ((byte) (subtype << 5) >> 5);
		raw[offset] = subtype;
		offset++;

		byte[] temp = EkmSettings.intToFixedBytes(data.length, 2);
		System.arraycopy(temp, 0, raw, offset, 2);
		offset += 2;

		System.arraycopy(data, 0, raw, offset, data.length);
		offset += data.length;

		debugLog.exit(strings[1], className, strings[5]);
	}

	TaggedBlock(byte[] b, int offset) throws KLMException {
		debugLog.entry(strings[1], className, strings[4]);
		parse(b, offset);
		debugLog.exit(strings[1], className, strings[4]);
	}

	void parse(byte[] b, int offset) throws KLMException {

		type = b[offset];
		offset++;

		subtype = b[offset];
		// Unlike the builder, this moves the low three bits to the top rather than back down, so a
		// read 0x03 is stored as 0x60.
		subtype = (byte) (subtype << 5);
		offset++;

		byte[] buffer = new byte[2];
		buffer[0] = b[offset];
		offset++;
		buffer[1] = b[offset];
		offset++;

		length = new BigInteger(buffer);

		// Any length other than 12 is rejected, so a parsed block is always 16 bytes.
		if (length.intValue() != 12) {
			debugLog.trace(strings[1], className, strings[3], strings[2] + length.intValue());
			throw new KLMException(2, 1, MessageCatalog.getBundle().getString(strings[0]));
		}

		data = new byte[length.intValue()];
		System.arraycopy(b, offset, data, 0, length.intValue());

		size = new BigInteger("" + (length.intValue() + 4));
		raw = new byte[size.intValue()];
		// By now offset has moved four bytes past the start of the header, so offset - 4 copies
		// from the type byte.
		System.arraycopy(b, offset - 4, raw, 0, size.intValue());

		debugLog.exit(strings[1], className, strings[3]);
	}

	int getSize() {
		return size.intValue();
	}

	byte[] getRaw() {
		return raw;
	}

	public byte[] getData() {
		return data;
	}

	public byte getType() {
		return type;
	}

	private static final String[] strings;

	static {
		strings = new String[] {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))
		};
		className = decode(toChars(""));
	}

	// strings are stored XOR-masked
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x19;
		return chars;
	}

	private static String decode(char[] chars) {
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 102;
				break;
			case 1:
				key = 111;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 76;
				break;
			default:
				key = 25;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
