/*
 * Builds and parses a 20-byte key packet header: two leading bytes, a tag of 34 then 0, a two-byte
 * record length, type, a spare byte, version, a four-byte serial, a count byte, four skipped
 * bytes, then algorithm and mode. The first constructor writes these into a zeroed array of record
 * length plus 6 bytes. The second constructor runs parse, which checks each field and then copies
 * the whole packet into data.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyPacketHeader {

	private KMSDebug debug = KMSDebug.getInstance();

	byte[] data;
	byte[] tag = new byte[2];
	byte type;
	byte version;
	byte[] serial = new byte[4];
	BigInteger count;
	byte algorithm;
	byte mode;
	BigInteger recordLength;
	BigInteger totalLength;

	KeyPacketHeader(byte type, byte version, byte algorithm, byte mode)
			throws KLMException {
		debug.entry(strings[20], className, strings[14]);

		recordLength = new BigInteger(strings[5]);
		count = new BigInteger(strings[2]);
		// Six bytes beyond the record length cover the two leading bytes, the tag and the length
		// field; parse uses the same sum.
		totalLength = new BigInteger("" + (recordLength.intValue() + 6));

		data = new byte[totalLength.intValue()];

		tag[0] = 34;
		tag[1] = 0;

		this.type = type;
		this.algorithm = algorithm;
		this.mode = mode;
		this.version = version;

		int offset = 2;

		System.arraycopy(tag, 0, data, offset, tag.length);
		offset += tag.length;

		// The length field at bytes 4 and 5 is big-endian 18, the smallest record length parse
		// accepts; type goes to byte 6, a zero to 7 and version to 8.
		data[offset] = 0;
		data[++offset] = 18;
		data[++offset] = type;
		data[++offset] = 0;
		data[++offset] = version;
		// serial not known up until this point, make room for serial
		data[(offset += serial.length) + 1] = 10;
		// skip over count (size 1)
		offset++;
		// Bytes 9 to 12 stay zero for the serial, and byte 13 gets count 10, the minimum parse
		// allows; bytes 14 to 17 stay zero, algorithm lands at 18 and mode at 19.
		data[(offset += 4) + 1] = algorithm;
		offset++;
		data[offset + 1] = mode;
		debug.exit(strings[8], className, strings[21]);
	}

	KeyPacketHeader(byte[] data, int offset) throws KLMException {
		debug.entry(strings[8], className, strings[24]);
		debug.trace(strings[8], className, strings[18], strings[4] + offset);

		parse(data, offset);

		debug.exit(strings[8], className, strings[18]);
	}

	void parse(byte[] data, int offset) throws KLMException {
		debug.entry(strings[8], className, strings[3]);

		// Every fixed read below lies within the first 20 bytes from offset, so this one check
		// covers them all.
		if (data == null || offset < 0 || data.length - offset < 20) {
			debug.exit(strings[8], className, strings[7], strings[15]);
			throw new KLMException(2, 14,
					className + strings[16]
							+ MessageCatalog.getBundle().getString(strings[12]));
		}

		// the tag follows two leading bytes
		offset += 2;
		System.arraycopy(data, offset, tag, 0, 2);
		offset += 2;

		if (tag[0] != 34 || tag[1] != 0) {
			debug.exit(strings[8], className, strings[7], strings[11]);
			throw new KLMException(2, 1, strings[19], new Object[] {strings[22]});
		}

		byte[] size = new byte[2];
		System.arraycopy(data, offset, size, 0, 2);
		offset += 2;

		// This is a signed decode: 0x00 0x12 gives 18, while a first byte of 0x80 or more gives a
		// negative value that fails the minimum.
		recordLength = new BigInteger(size);
		if (recordLength.intValue() < 18) {
			debug.exit(strings[8], className, strings[7], strings[15]);
			throw new KLMException(2, 14,
					className + strings[16]
							+ MessageCatalog.getBundle().getString(strings[12]));
		}

		type = data[offset];
		if (type != 112) {
			debug.exit(strings[8], className, strings[7], strings[9] + type);
			throw new KLMException(2, 21, className + strings[13] + MessageCatalog.getBundle().getString(strings[10]));
		}

		offset++;
		offset++;

		byte temp = data[offset];
		// A left shift followed by an arithmetic right shift keeps the low four bits,
		// sign-extended: 0x25 gives 5 and 0x0F gives -1.
		version = (byte) (((byte) (temp << 4)) >> 4);
		offset++;

		System.arraycopy(data, offset, serial, 0, 4);
		offset += 4;

		byte[] b = new byte[1];
		System.arraycopy(data, offset, b, 0, 1);
		offset++;

		// This is a signed one-byte decode, so a count byte of 0x80 or above reads as negative and
		// is rejected like any value under 10.
		count = new BigInteger(b);
		if (count.intValue() < 10) {
			debug.trace(strings[8], className, strings[7], strings[0]);
			throw new KLMException(2, 21,
					className + strings[13]
							+ MessageCatalog.getBundle().getString(strings[23]));
		}

		// This skips bytes 14 to 17, so after mode the offset sits exactly 20 past the packet
		// start.
		offset += 4;
		algorithm = data[offset];
		offset++;
		mode = data[offset];
		offset++;

		debug.trace(strings[8], className, strings[7], strings[1] + (algorithm) + strings[6] + mode);

		totalLength = new BigInteger("" + (recordLength.intValue() + 6));

		// offset - 20 is the packet start, so record length plus 6 bytes must remain from there; a
		// record length of 18 needs 24 bytes.
		if (totalLength.intValue() > data.length - (offset - 20)) {
			debug.exit(strings[8], className, strings[7], strings[15]);
			throw new KLMException(2, 14,
					className + strings[16]
							+ MessageCatalog.getBundle().getString(strings[12]));
		}

		this.data = new byte[totalLength.intValue()];

		// back to the start of the packet
		System.arraycopy(data, offset - 20, this.data, 0, totalLength.intValue());

		debug.exit(strings[8], className, strings[7]);
	}

	byte getType() {
		return type;
	}

	byte getVersion() {
		return version;
	}

	/**
	 * After the building constructor this is four zero bytes, because that constructor never fills
	 * serial.
	 */
	byte[] getSerial() {
		return serial;
	}

	byte getAlgorithm() {
		return algorithm;
	}

	byte getMode() {
		return mode;
	}

	int getLength() {
		return totalLength.intValue();
	}

	/**
	 * This returns the internal array itself, so a caller that changes it changes this header's
	 * bytes.
	 */
	byte[] getData() {
		return data;
	}

	private static String className;
	private static final String[] strings;
	// decodes the string table
	static {
		String[] decoded = new String[25];
		int stored = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '"';
		int position = -1;
		int key = 39;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 5;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 90;
					break;
				}
				// Each character is XORed with the block key combined with a mask chosen by index
				// mod 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[stored++] = new String(chars).intern();
			// The character after a chunk gives the next chunk's length; when one block runs out,
			// a second block with its own key and first length is read before the table is
			// published.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = ""
					.length();
			chunkLength = '\n';
			position = -1;
			key = 68;
			lastBlock = true;
		}
		strings = decoded;
		className = strings[17];
	}
}
