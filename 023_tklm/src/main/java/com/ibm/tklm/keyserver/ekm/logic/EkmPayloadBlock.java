package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmPayloadBlock {

	byte[] status = new byte[2];
	BigInteger length;
	byte[] payload = null;

	private KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Initialize the class to read the PayloadBlock from the stream
	 * 
	 * @param rawData
	 * @param startOffset
	 */
	EkmPayloadBlock(byte[] rawData, int startOffset) throws KLMException {
		debug.entry(strings[1], className, strings[0]);

		parse(rawData, startOffset);

		debug.exit(strings[1], className, strings[0]);
	}

	/**
	 * Reads the status, the length and, if present, the payload.
	 */
	void parse(byte[] rawData, int startOffset) throws KLMException {
		int index = 0;

		index = startOffset;
		debug.entry(strings[1], className, strings[4]);

		// Skip the first four bytes, then read the two status bytes
		index += 4;
		System.arraycopy(rawData, index, status, 0, 2);
		index += 2;

		// Get the length
		byte[] tempBytes = new byte[2];
		tempBytes[0] = rawData[index++];
		tempBytes[1] = rawData[index++];
		length = new BigInteger(tempBytes);

		// A payload follows only when both status bytes are non-zero
		if ((status[0] != 0) && (status[1] != 0)) {
			// The payload must lie within the given array
			if (length.intValue() < 0
					|| length.intValue() > rawData.length - index) {
				debug.exit(strings[1], className, strings[4]);

				throw new KLMException(2, 14, "Invalid payload length");
			}
			payload = new byte[length.intValue()];
			System.arraycopy(rawData, index, payload, 0, length.intValue());
		}

		debug.exit(strings[1], className, strings[4]);
	}

	/**
	 * byte[] getPayload() - Returns the payload
	 */
	byte[] getPayload() {
		debug.entry(strings[1], className, strings[3]);

		byte[] temp = payload;
		debug.exit(strings[1], className, strings[3]);

		return temp;
	}

	/**
	 * byte[] getStatus() - Returns the status
	 */
	byte[] getStatus() {
		debug.entry(strings[1], className, strings[2]);

		byte[] temp = status;
		debug.exit(strings[1], className, strings[2]);

		return temp;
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
		chars[0] ^= 0x43;
		return chars;
	}

	private static String xorString(char[] chars) {
		int i = 0;
		do {
			chars[i] = ((char) (chars[i] ^ ((i % 5 == 0) ? 0x33
					: (i % 5 == 1) ? 0x0a : (i % 5 == 2) ? 0x4b : (i % 5 == 3) ? 0x7c
							: 0x43)));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static final String[] strings;
	private static String className;

	// Decode the trace strings
	static {
		String[] values = new String[5];
		for (int i = 0; i < values.length; i++) {
			values[i] = xorString(xorChars(""));
		}
		strings = values;
		className = xorString(xorChars(""));
	}

}
