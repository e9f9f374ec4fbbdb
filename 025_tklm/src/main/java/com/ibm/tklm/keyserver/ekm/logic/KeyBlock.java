/*
 * Builds and parses a binary key block: a fixed two-byte header of 24 and 0, a two-byte attribute
 * length, the attribute bytes from EkmMessage2, two unread bytes, a two-byte entry count and then
 * the encoded KeyRecord entries. The array constructor assembles this layout into the encoded
 * field, while the byte-buffer constructor runs parse, which walks the same layout and bounds each
 * read with checkAvailable. The getters hand back the parsed or built fields and log entry and
 * exit.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyBlock {
	byte[] header = new byte[2];
	BigInteger totalLength;
	BigInteger attrLength;
	EkmMessage2 attributes = null;
	BigInteger entryCount;
	KeyRecord[] entries = null;
	/**
	 * Holds the whole serialized block; after parse it is a copy of exactly the bytes consumed
	 * from the source buffer.
	 */
	byte[] encoded;
	private KMSDebug logger = KMSDebug.getInstance();
	private static String className;
	private static final String strings[];

	// Decodes the string table.
	static {
		String splitStrings[] = new String[24];
		int nInd = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 12;
		int pos = -1;
		int xorKey = 70;
		boolean secondPass = false;
		while (true) {
			pos++;
			String part = data.substring(pos, pos + partLength);
			char chars[] = part.toCharArray();
			int n = chars.length;
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 98;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 119;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 39;
					break;
				}
				chars[k] = (char) (chars[k] ^ (xorKey ^ mask));
				k++;
			} while (k < n);
			splitStrings[nInd++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				// The character after each piece gives the length of the next piece, so the loop
				// advances until the data is used up and then runs a second pass with another key.
				partLength = data.charAt(pos);
				continue;
			}
			if (secondPass)
				break;
			data = "";
			dataLength = data.length();
			partLength = 16;
			pos = -1;
			xorKey = 15;
			secondPass = true;
		}
		strings = splitStrings;
		className = strings[22];
	}

	/**
	 * Each KeyRecord is built from the same index of aSecrets, aKeyMaterial and aivs, so those
	 * arrays must hold at least entryCount elements.
	 */
	KeyBlock(String aSecrets[], byte aKeyMaterial[][], byte aivs[][], byte aESMKID[], int recordArg) throws KLMException {
		logger.entry(strings[13], className, strings[3]);
		int recordsLength = 0;
		header[0] = 24;
		header[1] = 0;
		// When all three inputs are null the count is zero, and the record loops below do nothing.
		if (aSecrets == null && aKeyMaterial == null && aivs == null) {
			entryCount = BigInteger.ZERO;
		} else if (aESMKID == null || aESMKID.length != 1) {
			entryCount = new BigInteger("");
		} else {
			entryCount = new BigInteger("");
		}
		entries = new KeyRecord[entryCount.intValue()];
		attributes = new EkmMessage2(aESMKID, null, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0);
		attrLength = new BigInteger("" + attributes.getLength());
		logger.trace(strings[13], className, strings[9], strings[10] + attrLength);
		for (int k = 0; k < entryCount.intValue(); k++) {
			entries[k] = new KeyRecord(aSecrets[k], aKeyMaterial[k], aivs[k], recordArg);
			recordsLength += entries[k].getLength();
		}
		// The two 4s cover the header plus attribute length and the skipped bytes plus entry
		// count; with 10 attribute bytes and two 20-byte records the total is 40 + 4 + 10 + 4 =
		// 58.
		int total = recordsLength + 4 + attrLength.intValue() + 4;
		totalLength = new BigInteger("" + total);
		encoded = new byte[total];
		// Layout: header (2), attribute length (2), attributes, two skipped bytes, entry count (2), entries
		int offset = 0;
		encoded[offset] = 24;
		offset++;
		encoded[offset] = 0;
		offset++;
		System.arraycopy(ByteUtil.toBytes(attrLength.intValue(), 2), 0, encoded, offset, 2);
		offset += 2;
		if(attrLength.intValue() != 0) {
			System.arraycopy(attributes.getEncoded(), 0, encoded, offset, attrLength.intValue());
			offset += attrLength.intValue();
		}
		// These two bytes are skipped, not written, so they keep the zero that a new Java byte
		// array starts with.
		offset += 2;
		System.arraycopy(ByteUtil.toBytes(entryCount.intValue(), 2), 0, encoded, offset, 2);
		offset += 2;
		for (int k = 0; k < entryCount.intValue(); k++) {
			System.arraycopy(entries[k].getEncoded(), 0, encoded, offset, entries[k].getLength());
			offset += entries[k].getLength();
		}
		logger.exit(strings[13], className, strings[19]);
	}

	KeyBlock(byte data[], int offset) throws KLMException {
		logger.entry(strings[13], className, strings[12]);
		parse(data, offset);
		logger.exit(strings[13], className, strings[4]);
	}

	/**
	 * Only a header of 24 followed by 0 is accepted; any other header is traced when debugging is
	 * on and then rejected with KLMException(2, 1).
	 */
	void parse(byte data[], int offset) throws KLMException {
		logger.entry(strings[13], className, strings[17]);
		checkAvailable(data, offset, 2);
		System.arraycopy(data, offset, header, 0, 2);
		int k = offset + 2;
		if(header[0] == 24 && header[1] == 0) {
			checkAvailable(data, k, 2);
			byte lengthBytes[] = new byte[2];
			lengthBytes[0] = data[k];
			k++;
			lengthBytes[1] = data[k];
			k++;
			// Signum 1 reads the bytes as an unsigned big-endian value, so 0x01 0x02 gives 258 and
			// 0xFF 0xFF gives 65535 rather than a negative number.
			attrLength = new BigInteger(1, lengthBytes);
			if(attrLength.intValue() > 0) {
				checkAvailable(data, k, attrLength.intValue());
				// When the length is zero this is skipped and attributes stays null.
				attributes = new EkmMessage2(data, k, attrLength.intValue());
				k += attrLength.intValue();
			}
			// Matches the two bytes the builder leaves unwritten; they are passed over without
			// being read.
			k += 2;
			checkAvailable(data, k, 2);
			byte countBytes[] = new byte[2];
			countBytes[0] = data[k];
			k++;
			countBytes[1] = data[k];
			k++;
			entryCount = new BigInteger(1, countBytes);
			entries = new KeyRecord[entryCount.intValue()];
			for (int j = 0; j < entries.length; j++) {
				// One byte is checked before KeyRecord reads it, and then the record's own
				// reported length is checked against the buffer before the position moves past it.
				checkAvailable(data, k, 1);
				entries[j] = new KeyRecord(data, k);
				checkAvailable(data, k, entries[j].getLength());
				k += entries[j].getLength();
			}
			// The length is the number of bytes consumed; parsing from offset 5 that ends at 63
			// gives 58.
			totalLength = new BigInteger((new Integer(k - offset)).toString());
			encoded = new byte[totalLength.intValue()];
			System.arraycopy(data, offset, encoded, 0, totalLength.intValue());
			logger.exit(strings[13], className, strings[23]);
			return;
		}
		if(logger.isOn(strings[13])) {
			logger.trace(strings[13], className, strings[23], strings[6] + offset);
			logger.trace(strings[13], className, strings[23], header);
			logger.exit(strings[13], className, strings[23], strings[8]);
		}
		throw new KLMException(2, 1, strings[11]);
	}

	private static void checkAvailable(byte data[], int pos, int needed) throws KLMException {
		// Comparing needed with data.length - pos avoids overflowing pos + needed; for a 10-byte
		// array, pos 8 and needed 3 fails because only 2 bytes remain.
		if (data == null || pos < 0 || needed < 0 || pos > data.length || needed > data.length - pos) {
			throw new KLMException(2, 1, strings[11]);
		}
	}

	EkmMessage2 getAttributes() {
		logger.entry(strings[13], className, strings[15]);
		logger.exit(strings[13], className, strings[1]);
		return attributes;
	}

	int getAttrLength() {
		logger.entry(strings[13], className, strings[0]);
		logger.exit(strings[13], className, strings[20]);
		return attrLength.intValue();
	}

	KeyRecord[] getEntries() {
		logger.entry(strings[13], className, strings[5]);
		logger.exit(strings[13], className, strings[16]);
		return entries;
	}

	int getTotalLength() {
		logger.entry(strings[13], className, strings[7]);
		logger.exit(strings[13], className, strings[21]);
		return totalLength.intValue();
	}

	/**
	 * Returns the field itself, so a caller that changes the array changes this block's encoding.
	 */
	byte[] getEncoded() {
		logger.entry(strings[18], className, strings[2]);
		logger.exit(strings[13], className, strings[14]);
		return encoded;
	}

}
