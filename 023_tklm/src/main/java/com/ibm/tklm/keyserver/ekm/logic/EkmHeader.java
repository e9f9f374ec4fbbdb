package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmHeader {

	byte[] header = new byte[2]; // X'2200'
	BigInteger length; // length field of the header
	byte type;
	byte version;
	byte[] tag = new byte[4];
	BigInteger count;
	byte majorCode;
	byte minorCode;

	byte[] data;
	BigInteger totalLength;

	private KMSDebug debug = KMSDebug.getInstance();

	EkmHeader(byte type, byte version, byte majorCode, byte minorCode) throws KLMException {
		debug.entry(strings[2], className, strings[0]);

		this.length = new BigInteger(strings[3]);
		this.count = new BigInteger(strings[1]);
		this.totalLength = new BigInteger(""
				+ (this.length.intValue() + 6));
		this.data = new byte[totalLength.intValue()];

		this.header[0] = (byte) 0x22;
		this.header[1] = (byte) 0x00;

		this.type = type;
		this.majorCode = majorCode;
		this.minorCode = minorCode;
		this.version = version;

		int index = 2;
		System.arraycopy(header, 0, data, index, header.length);// X'2200'
		index += header.length;
		data[index++] = (byte) 0x00;// Length=18
		data[index++] = (byte) 0x12;// Length=18
		data[index++] = type;
		data[index++] = (byte) 0x00;// Filler

		data[index++] = this.version;// Version
		index += 4;// Tag left as X'0000 0000'
		data[index++] = (byte) 0x0a;// Count=10
		index += 4;
		data[index++] = this.majorCode;// Major code
		data[index] = this.minorCode;// Minor code

		debug.exit(strings[2], className, strings[0]);
	}

	/*
	 * Parse the header starting at the given offset
	 */
	EkmHeader(byte[] array, int i) throws KLMException {

		debug.entry(strings[2], className, strings[16]);

		parse(array, i);

		debug.exit(strings[2], className, strings[16]);

	}

	void parse(byte[] array, int i) throws KLMException {

		debug.entry(strings[2], className, strings[11]);

		byte[] array1;
		byte[] array2;

		int index = 0;
		index = i + 2;
		/*
		 * Read the X'2200' identifier
		 */
		System.arraycopy(array, index, header, 0, 2);

		index += 2;

		// Check for X'2200'
		if (header[0] != (byte) 0x22 || header[1] != (byte) 0x00) {
			debug.exit(strings[2], className, strings[11], strings[10]);

			throw new KLMException(2, 1, strings[10]);
		}

		array1 = new byte[2];
		array1[0] = array[index++];
		array1[1] = array[index++];

		length = new BigInteger(array1);

		// The length must be at least 18
		if (length.intValue() < 18) {
			debug.exit(strings[2], className, strings[11], strings[9]);

			throw new KLMException(2, 14, strings[9]);
		}
		// Read the type
		type = (byte) array[index++];

		// Type X'40' is rejected
		if (type == (byte) 0x40) {
			debug.exit(strings[2], className, strings[11], strings[8]);

			throw new KLMException(2, 21, strings[13]);
		}
		index += 1;

		// Read the version (low nibble, sign-extended)
		version = (byte) ((byte) (array[index++] << 4) >> 4);

		System.arraycopy(array, index, tag, 0, 4);
		index += 4;

		// Read the count
		array2 = new byte[1];
		array2[0] = array[index++];
		count = new BigInteger(array2);

		// The count must be at least 10
		if (count.intValue() < 10) {
			debug.trace(strings[2], className, strings[11], strings[12]);

			throw new KLMException(2, 21, strings[12]);
		}

		// Skip four bytes, then read the major code
		index += 4;
		majorCode = (byte) array[index++];

		// Minor code
		minorCode = (byte) array[index++];

		/*
		 * Total length is the length field plus 6
		 */
		totalLength = new BigInteger("" + (length.intValue() + 6));

		// The block must lie within the given array
		if (totalLength.intValue() > array.length - i) {
			debug.exit(strings[2], className, strings[11], strings[9]);

			throw new KLMException(2, 14, strings[9]);
		}

		data = new byte[totalLength.intValue()];

		System.arraycopy(array, i, data, 0, totalLength.intValue());

		debug.exit(strings[2], className, strings[11]);

	}

	/*
	 * Get the type
	 */
	byte getType() {

		debug.entry(strings[2], className, strings[14]);

		byte alpha = type;

		debug.exit(strings[2], className, strings[14]);

		return alpha;
	}

	/*
	 * Get the version number
	 */
	byte getVersion() {

		debug.entry(strings[2], className, strings[6]);

		byte alpha = version;

		debug.exit(strings[2], className, strings[6]);

		return alpha;
	}

	/*
	 * Get the tag
	 */
	byte[] getTag() {

		debug.entry(strings[2], className, strings[7]);

		byte[] alpha = tag;

		debug.exit(strings[2], className, strings[7]);

		return alpha;
	}

	/*
	 * Get the major code
	 */
	byte getMajorCode() {

		debug.entry(strings[2], className, strings[17]);

		byte alpha = majorCode;

		debug.exit(strings[2], className, strings[17]);

		return alpha;
	}

	/*
	 * Get the minor code
	 */
	byte getMinorCode() {

		debug.entry(strings[2], className, strings[15]);

		byte alpha = minorCode;

		debug.exit(strings[2], className, strings[15]);

		return alpha;
	}

	/*
	 * Get the total length (length field plus 6)
	 */
	int getTotalLength() {

		debug.entry(strings[2], className, strings[4]);

		int alpha = totalLength.intValue();

		debug.exit(strings[2], className, strings[4]);

		return alpha;
	}

	/*
	 * Get the rawdata.
	 */
	byte[] getData() {

		debug.entry(strings[2], className, strings[5]);

		byte[] alpha = data;

		debug.exit(strings[2], className, strings[5]);

		return alpha;
	}

	// Single-character strings get their first character flipped
	private static char[] xorChars(String input) {
		char[] chars = input.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x76;
		return chars;
	}

	private static String xorString(char[] chars) {
		int i = 0;
		do {
			chars[i] = ((char) (chars[i] ^ ((i % 5 == 0) ? 0x7a
					: (i % 5 == 1) ? 0x4a : (i % 5 == 2) ? 0x7c : (i % 5 == 3) ? 0x3F
							: 0x76)));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static final String[] strings;
	private static String className;

	// Decode the trace strings
	static {
		String[] values = new String[18];
		for (int i = 0; i < values.length; i++) {
			values[i] = xorString(xorChars(""));
		}
		strings = values;
		className = xorString(xorChars(""));
	}
}
