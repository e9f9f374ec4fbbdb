/*
 * Builds and reads a binary key bundle made of a two-byte 0x18 0x00 tag, a two-byte attribute
 * length, the encoded attribute message, two bytes that are skipped, a two-byte entry count, and
 * then the encoded key records back to back. One constructor assembles this layout from parallel
 * alias and key arrays plus raw attribute bytes. The other constructor reads the layout from a
 * buffer at an offset through parse, which checks bounds before each read. Either way, data ends
 * up holding the whole bundle and dataLength gives its size, and the getters return both.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyBundle {
	byte[] header = new byte[2];
	EkmMessage2 attributes = null;
	BigInteger attrLength;
	BigInteger entryCount;
	KeyRecord[] entries = null;
	byte[] data;
	BigInteger dataLength;

	private KMSDebug logger = KMSDebug.getInstance();
	private static String logTag;
	private static final String[] strings;

	static {
		// Decodes the obfuscated string table: two encoded blocks, each a
		// sequence of length-prefixed chunks XORed with a per-block key.
		int[] mask = { 127, 38, 68, 55, 109, 66, 55 };
		String[] decoded = new String[24];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 11;
		int key = 99;
		int pos = -1;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 16;
			key = 41;
			pos = -1;
		}
		strings = decoded;
		logTag = strings[7];
	}

	/**
	 * Entry i is built from aliases[i], publicKeys[i] and privateKeys[i], and encoding is passed
	 * to every KeyRecord. Each array must hold at least entryCount elements, or the record loop
	 * fails with an index error.
	 */
	KeyBundle(String[] aliases, byte[][] publicKeys, byte[][] privateKeys, byte[] attributesRaw, int encoding)
			throws KLMException {

		logger.entry(strings[16], logTag, strings[8]);

		header[0] = 0x18;
		header[1] = 0x00;

		// When all three arrays are null, the count is zero, so entries is empty and only the
		// attribute section is encoded.
		if (aliases == null && publicKeys == null && privateKeys == null) {
			entryCount = BigInteger.ZERO;
		} else {
			// Set entry count.
			if (attributesRaw != null && attributesRaw.length == 1) {
				entryCount = new BigInteger("");

			} else {
				entryCount = new BigInteger("");
			}
		}
		entries = new KeyRecord[entryCount.intValue()];

		// Append attributes.
		attributes = new EkmMessage2(attributesRaw, null, (byte) 0x00, (byte)
				0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);

		// This encoded length decides how many attribute bytes are copied into data and is written
		// as the two-byte length field.
		int l = attributes.getEncodedLength();
		attrLength = new BigInteger(l + "");

		logger.trace(strings[9], logTag, strings[14], strings[20] + attrLength);

		int ptr = 0;

		for (int i = 0; i < entryCount.intValue(); i++) {
			entries[i] = new KeyRecord(aliases[i], publicKeys[i], privateKeys[i], encoding);
			ptr += entries[i].getTotalLength();
		}

		// The two 4s cover the tag with the attribute length field and the skipped bytes with the
		// count field. For example, 10 attribute bytes and two 20-byte records give 40 + 4 + 10 +
		// 4 = 58.
		ptr = ptr + 4 + attrLength.intValue() + 4;
		dataLength = new BigInteger(ptr + "");
		data = new byte[dataLength.intValue()];

		int pos = 0;
		// The value 24 is 0x18, which is the same tag that parse requires.
		data[pos++] = 24;
		data[pos++] = 0;
		System.arraycopy(EkmSettings.intToFixedBytes(attrLength.intValue(), 2), 0, data, pos, 2);
		pos += 2;
		// With zero attribute bytes, nothing is copied and the count field follows the length
		// field directly after the skipped bytes.
		if (attrLength.intValue() != 0) {
			System.arraycopy(attributes.getEncoded(), 0, data, pos, attrLength.intValue());
			pos += attrLength.intValue();
		}
		// Two bytes are left untouched before the entry count.
		pos += 2;
		System.arraycopy(EkmSettings.intToFixedBytes(entryCount.intValue(), 2), 0, data, pos, 2);
		pos += 2;

		for (int i = 0; i < entryCount.intValue(); i++) {
			System.arraycopy(entries[i].getEncoded(), 0, data, pos, entries[i].getTotalLength());
			pos += entries[i].getTotalLength();
		}

		logger.exit(strings[9], logTag, strings[21]);

	}

	KeyBundle(byte[] data, int offset) throws KLMException {

		logger.entry(strings[9], logTag, strings[23]);
		parse(data, offset);
		logger.exit(strings[9], logTag, strings[22]);

	}

	void parse(byte[] data, int offset) throws KLMException {

		logger.entry(strings[9], logTag, strings[10]);

		try {
			int ptr = offset;

			checkAvailable(data, ptr, 2);
			System.arraycopy(data, ptr, header, 0, 2);
			ptr += 2;

			// Any other tag is rejected before anything else is read, with the same exception that
			// bounds failures use.
			if (header[0] == 0x18 && header[1] == 0x00) {
			} else {
				if (logger.isOn(strings[9])) {
					logger.trace(strings[9], logTag, strings[6], strings[4] + offset);
					logger.trace(strings[9], logTag, strings[6], header);
					logger.exit(strings[9], logTag, strings[6], strings[11]);
				}
				throw new KLMException(2, 1, strings[2]);
			}

			checkAvailable(data, ptr, 2);
			byte[] parsedData = new byte[2];
			parsedData[0] = data[ptr++];
			parsedData[1] = data[ptr++];

			// The sign flag 1 reads the two bytes as an unsigned big-endian value in the range 0
			// to 65535.
			attrLength = new BigInteger(1, parsedData);

			if (attrLength.intValue() > 0) {
				checkAvailable(data, ptr, attrLength.intValue());
				attributes = new EkmMessage2(data, ptr, attrLength.intValue());
				ptr += attrLength.intValue();
			}

			// Skip two bytes before the entry count.
			checkAvailable(data, ptr, 4);
			ptr += 2;

			parsedData = new byte[2];
			parsedData[0] = data[ptr++];
			parsedData[1] = data[ptr++];

			entryCount = new BigInteger(1, parsedData);

			entries = new KeyRecord[entryCount.intValue()];

			for (int i = 0; i < entries.length; i++) {
				// A length of 0 only confirms that ptr has not run past the end of the buffer.
				// Checking the record's own bytes is left to KeyRecord.
				checkAvailable(data, ptr, 0);
				entries[i] = new KeyRecord(data, ptr);
				ptr += entries[i].getTotalLength();
			}
			checkAvailable(data, ptr, 0);

			// This is the number of bytes consumed from offset, so trailing buffer bytes are
			// ignored. For example, offset 5, 3 attribute bytes and one 12-byte record end at ptr
			// 28, which gives a length of 23.
			dataLength = new BigInteger(new Integer(ptr - offset).toString());
			this.data = new byte[dataLength.intValue()];
			// this.data becomes a separate array holding exactly the bundle's bytes.
			System.arraycopy(data, offset, this.data, 0, dataLength.intValue());

			logger.exit(strings[9], logTag, strings[6]);

		} catch (KLMException e) {
			throw e;
		}

	}

	private void checkAvailable(byte[] data, int ptr, int length) throws KLMException {
		// Subtracting from data.length instead of adding to ptr keeps the test from overflowing.
		// With a 10-byte buffer, ptr 8 and length 4, the check 8 > 6 throws.
		if (ptr < 0 || length < 0 || ptr > data.length - length) {
			throw new KLMException(2, 1, strings[2]);
		}
	}

	EkmMessage2 getAttributes() {

		logger.entry(strings[9], logTag, strings[3]);
		logger.exit(strings[9], logTag, strings[5]);

		return attributes;
	}

	int getAttrLength() {

		logger.entry(strings[9], logTag, strings[12]);
		logger.exit(strings[9], logTag, strings[1]);

		return attrLength.intValue();
	}

	/**
	 * The getters return the held references themselves, so a caller that changes the array
	 * changes this bundle.
	 */
	KeyRecord[] getEntries() {

		logger.entry(strings[9], logTag, strings[15]);
		logger.exit(strings[9], logTag, strings[0]);

		return entries;
	}

	int getDataLength() {

		logger.entry(strings[9], logTag, strings[19]);
		logger.exit(strings[9], logTag, strings[18]);

		return dataLength.intValue();
	}

	byte[] getData() {

		logger.entry(strings[9], logTag, strings[13]);
		logger.exit(strings[9], logTag, strings[17]);

		return data;
	}

}
