package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmMessage {
	/*
	 * Which type of DataBlock is this
	 */
	byte type;
	byte[] raw;

	BigInteger length;
	BigInteger totalLength;

	KeyBlock trailer;
	KeyBlock keyBlock;
	KeyBlock2 header;

	/**
	 * used to debug
	 */
	private KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Builds the raw message from a header, the given key block and a trailer
	 * built from the ids; throws KLMException to the calling class on failure
	 */
	EkmMessage(String[] ekmIds, byte[][] ekmObjs, byte[][] ids,
			KeyBlock keyBlock, byte type, int alias, byte[] NIT,
			byte[] keySize) throws KLMException {
		debug.entry(strings[1], className, strings[7]);

		byte[] tempArray;
		int index;

		this.type = type;
		this.keyBlock = keyBlock;

		length = new BigInteger("");

		header = new KeyBlock2(NIT, 2, 0, null, keySize, keyBlock.getHeader()
				.getData());
		tempArray = header.getData();// get the header (message body)

		trailer = new KeyBlock(ekmIds, ekmObjs, ids, keyBlock.getHeader().getData(),
				alias);

		int size = 4 + tempArray.length + trailer.getTotalLength()
				+ this.keyBlock.getTotalLength();
		totalLength = new BigInteger("" + size);
		raw = new byte[size];

		index = 0;
		raw[index] = type;
		index += 2;
		raw[index++] = (byte) 0x00;
		raw[index++] = (byte) 0x01;

		System.arraycopy(tempArray, 0, raw, index, tempArray.length);
		index += tempArray.length;

		System.arraycopy(this.keyBlock.getData(), 0, raw, index,
				this.keyBlock.getTotalLength());
		index += this.keyBlock.getTotalLength();

		System.arraycopy(trailer.getData(), 0, raw, index,
				trailer.getTotalLength());

		debug.exit(strings[1], className, strings[7]);
	}

	/**
	 * Initialize the class to read the SimpleMessage from the stream
	 * 
	 * @param rawData
	 * @param startOffset
	 */
	EkmMessage(byte[] rawData, int startOffset) throws KLMException {
		debug.entry(strings[1], className, strings[8]);

		parse(rawData, startOffset);

		debug.exit(strings[1], className, strings[8]);
	}

	/**
	 * Reads the type, length, header, key block and trailer from the stream.
	 */
	void parse(byte[] rawData, int startOffset) throws KLMException {

		debug.entry(strings[1], className, strings[0]);

		int index = startOffset;
		byte temp;

		// Read the message type (low two bits, sign-extended)
		temp = rawData[index];
		type = (byte) ((byte) (rawData[index] << 6) >> 6);
		index += 2;

		// Read the length
		byte[] tempBytes = new byte[2];
		tempBytes[0] = (byte) rawData[index++];
		tempBytes[1] = (byte) rawData[index++];
		length = new BigInteger(tempBytes);

		header = new KeyBlock2(rawData, index);
		index += header.getTotalLength();

		keyBlock = new KeyBlock(rawData, index);
		index += keyBlock.getTotalLength();

		trailer = new KeyBlock(rawData, index);

		int size = 4 + header.getTotalLength() + trailer.getTotalLength()
				+ keyBlock.getTotalLength();
		totalLength = new BigInteger("" + size);

		raw = new byte[size];
		System.arraycopy(rawData, startOffset, raw, 0, size);

		debug.exit(strings[1], className, strings[0]);
	}

	/**
	 * int getLength() - Returns the total length of the message
	 */
	int getLength() {
		debug.entry(strings[1], className, strings[3]);

		int temp = totalLength.intValue();
		debug.exit(strings[1], className, strings[3]);

		return temp;
	}

	/**
	 * byte[] getRaw() - Returns the raw data of the message
	 */
	byte[] getRaw() {
		debug.entry(strings[1], className, strings[10]);

		debug.exit(strings[1], className, strings[10]);
		return raw;
	}

	/**
	 * int getCount() - Returns the length field of the message
	 */
	int getCount() {
		debug.entry(strings[1], className, strings[2]);

		int temp = length.intValue();
		debug.exit(strings[1], className, strings[2]);

		return temp;
	}

	/**
	 * KeyBlock2 getHeader() - Returns the header of the message
	 */
	KeyBlock2 getHeader() {
		debug.entry(strings[1], className, strings[6]);

		KeyBlock2 temp = header;
		debug.exit(strings[1], className, strings[6]);

		return temp;
	}

	/**
	 * KeyBlock getTrailer() - Returns the trailer of the message
	 */
	KeyBlock getTrailer() {
		debug.entry(strings[1], className, strings[9]);

		KeyBlock temp = trailer;
		debug.exit(strings[1], className, strings[9]);

		return temp;
	}

	/**
	 * KeyBlock getKeyBlock() - Returns the KeyBlock of the message
	 */
	KeyBlock getKeyBlock() {
		debug.entry(strings[1], className, strings[5]);

		KeyBlock temp = keyBlock;
		debug.exit(strings[1], className, strings[5]);

		return temp;
	}

	/**
	 * byte getType() - Returns the type of the message
	 */
	byte getType() {
		debug.entry(strings[1], className, strings[4]);

		byte temp = type;
		debug.exit(strings[1], className, strings[4]);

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
		chars[0] ^= 0x3d;
		return chars;
	}

	private static String xorString(char[] chars) {
		int i = 0;
		do {
			chars[i] = ((char) (chars[i] ^ ((i % 5 == 0) ? 0x1b
					: (i % 5 == 1) ? 0x26 : (i % 5 == 2) ? 0x07 : (i % 5 == 3) ? 0x19
							: 0x3d)));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static final String[] strings;
	private static String className;

	// Decode the trace strings
	static {
		String[] values = new String[11];
		for (int i = 0; i < values.length; i++) {
			values[i] = xorString(xorChars(""));
		}
		strings = values;
		className = xorString(xorChars(""));
	}
}
