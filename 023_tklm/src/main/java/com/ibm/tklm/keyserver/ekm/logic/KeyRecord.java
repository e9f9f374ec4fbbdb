/*
 * Builds and reads a binary key record. One constructor packs optional data and auxiliary bytes,
 * four flag bits and a kind byte into the encoded array. The other constructor passes a byte slice
 * to parse, which fills the same fields and keeps a copy of the slice as encoded. Both paths use
 * one layout: flags byte, kind byte, two skipped bytes, tag 0x1A 0x00, two-byte data length, data,
 * tag 0x1B 0x00, two-byte auxiliary length, auxiliary bytes. The constructors, parse and getters
 * log entry and exit through KMSDebug, using trace texts set up once when the class loads.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/* Encodes and parses an EKM key record */

class KeyRecord {
	/**
	 * After parse, each flag holds 0 or 1, taken from bits 7, 6, 5 and 4 of the first byte.
	 */
	byte flagOne, flagTwo, flagThree, flagFour, kind;
	byte header[] = new byte[2];
	BigInteger dataLength;
	byte data[];	
	byte marker[] = new byte[2];
	BigInteger auxLength;
	byte aux[];
	/**
	 * Holds the whole record as bytes; encodedLength is its size.
	 */
	byte encoded[];
	BigInteger encodedLength;
	
    private KMSDebug logger = KMSDebug.getInstance();

	private static String className;
    private static final String[] strings;

	/* Trace texts are kept masked and unmasked when the class loads */
	static {
		// Fills 21 trace texts; the logging calls pick them by index, and each passes index 0
		// first.
		String[] values = new String[21];
		for (int index = 0; index < values.length; index++) {
			values[index] = unmask(toMaskedChars(""));
		}
		strings = values;
		className = unmask(toMaskedChars(""));
	}

	
	/* Build a new KeyRecord */
	KeyRecord(byte data[], byte aux[], byte flagOne,
			byte flagTwo, byte flagThree, byte flagFour,
			byte kind) throws KLMException {
		logger.entry(strings[0], className, strings[20]);
		
		// Null data or aux is allowed and yields a zero length field, but a non-null data array
		// must be exactly 12 bytes and a non-null aux array exactly 16.
		if (data != null && data.length != 12) {
			logger.exit(strings[0], className, strings[20], strings[19] + data.length);
			throw new KLMException(2, 3,
					strings[18]);
		}
		
		if (aux != null && aux.length != 16) {
			logger.exit(strings[0], className, strings[20], strings[17]);
			throw new KLMException(2, 4,
					strings[17]);
		}
		
		this.data = data;
		this.aux = aux;
		this.flagOne = flagOne;
		this.flagTwo = flagTwo;
		this.flagThree = flagThree;
		this.flagFour = flagFour;
		this.kind = kind;
		header[0] = (byte) 0x1A;
		header[1] = (byte) 0x00;
		// Eight fixed bytes come before the data and four more before the aux bytes. With 12 data
		// and 16 aux bytes the size is 8+12+4+16 = 40; with both null it is 12.
		int size = 8;
		
		if (data == null) {
			dataLength = BigInteger.ZERO;
		} else {
			dataLength = new BigInteger("" + data.length);
			size += data.length;
		}
		size += 4;
		if (aux == null) {
			auxLength = BigInteger.ZERO;
		} else {
			auxLength = new BigInteger("" + aux.length);
			size += aux.length;
		}
		encodedLength = new BigInteger("" + size);
		encoded = new byte[encodedLength.intValue()];
		int ptr = 0;
		// A flag value of 1 sets its bit, so flags 1,0,1,0 give 0xA0.
		encoded[ptr] = (byte) ((flagOne << 7) | (flagTwo << 6)
				| (flagThree << 5) | (flagFour << 4));
		ptr++;
		encoded[ptr] = kind;
		ptr++;
		// Bytes 2 and 3 are skipped and stay zero, because a new Java array starts zeroed.
		ptr += 2;
		System.arraycopy(header, 0, encoded, ptr, header.length);
		ptr += header.length;
		if (data != null) {
			encoded[ptr] = 0;
			ptr++;
			// The length is written as a zero high byte and a one-byte low byte, which holds
			// because the checks above limit it to 12 or 16.
			encoded[ptr] = (byte) dataLength.intValue();
			ptr++;
			System.arraycopy(data, 0, encoded, ptr, data.length);
			ptr += data.length;
		} else {
			encoded[ptr] = 0;
			ptr++;
			encoded[ptr] = 0;
			ptr++;
		}
		marker[0] = (byte) 0x1B;
		marker[1] = (byte) 0x00;
		System.arraycopy(marker, 0, encoded, ptr, marker.length);
		ptr += marker.length;
		if (aux != null) {
			encoded[ptr] = 0;
			ptr++;
			encoded[ptr] = (byte) auxLength.intValue();
			ptr++;
			System.arraycopy(aux, 0, encoded, ptr, aux.length);
		} else {
			encoded[ptr] = 0;
			ptr++;
			encoded[ptr] = 0;
			ptr++;			
		}
		logger.exit(strings[0], className, strings[20]);
	}

	/* Parse a KeyRecord */
	KeyRecord(byte keyRecordBytes[], int offset,
			int length) throws KLMException {
		logger.entry(strings[0], className, strings[14]);
		parse(keyRecordBytes, offset, length);
		logger.exit(strings[0], className, strings[14]);
	}

	void parse(byte keyRecordBytes[],
			int offset, int length) throws KLMException {
		int ptr = offset;
		logger.entry(strings[0], className, strings[10]);
		// Rejects a slice lying outside the array; comparing offset against array length minus
		// length avoids the int overflow that offset+length could cause.
		if (keyRecordBytes == null || offset < 0 || length < 0
				|| offset > keyRecordBytes.length - length) {
			logger.exit(strings[0], className, strings[10], strings[9]);
			throw new KLMException(2, 1,
					strings[9]);
		}
		int end = offset + length;
		// All eight fixed bytes must lie inside the slice before any of them is read.
		checkBounds(end, ptr, 8, strings[9]);
		flagOne = (byte) ((keyRecordBytes[ptr] >> 7) & 1);
		// The byte is promoted to a sign-extended int. Shifting left by one and then right by
		// seven moves bit 6 to bit 0, and &1 drops the sign bits. For 0xA0, the four flags come
		// out as 1,0,1,0.
		flagTwo = (byte) (((keyRecordBytes[ptr] << 1) >> 7) & 1);
		flagThree = (byte) (((keyRecordBytes[ptr] << 2) >> 7) & 1);
		flagFour = (byte) (((keyRecordBytes[ptr] << 3) >> 7) & 1);
		ptr++;
		kind = keyRecordBytes[ptr];
		ptr++;
		ptr += 2;
		System.arraycopy(keyRecordBytes, ptr, header, 0,
				header.length);
		ptr += header.length;

		if (header[0] != 0x1A || header[1] != 0x00) {
			logger.exit(strings[0], className, strings[10], strings[9]);
			throw new KLMException(2, 1,
					strings[9]);
		}
		byte container[] = new byte[2];
		container[0] = keyRecordBytes[ptr];
		ptr++;
		container[1] = keyRecordBytes[ptr];
		ptr++;
		// BigInteger reads the two bytes as a signed big-endian number, so 0x00 0x0C gives 12. A
		// set high bit gives a negative length, which checkBounds rejects.
		dataLength = new BigInteger(container);
		checkBounds(end, ptr, dataLength.intValue(), strings[9]);
		data = new byte[dataLength.intValue()];
		if (dataLength.intValue() != 0) {
			System.arraycopy(keyRecordBytes, ptr, data, 0,
					data.length);
		}
		ptr += dataLength.intValue();
		if (length > ptr + 1) {
			checkBounds(end, ptr, marker.length + 2, strings[11]);
			System.arraycopy(keyRecordBytes, ptr, marker, 0,
					marker.length);
			ptr += marker.length;

			if (marker[0] != 0x1B || header[1] != 0x00) {
				logger.exit(strings[0], className, strings[10], strings[11]);
				throw new KLMException(2,
						1, strings[11]);
			}
			container = new byte[2];
			container[0] = keyRecordBytes[ptr];
			ptr++;
			container[1] = keyRecordBytes[ptr];
			ptr++;
			auxLength = new BigInteger(container);
			checkBounds(end, ptr, auxLength.intValue(), strings[11]);
			aux = new byte[auxLength.intValue()];
			if (auxLength.intValue() != 0) {
				System.arraycopy(keyRecordBytes, ptr, aux, 0,
						aux.length);
			}
		}
		// encoded becomes a copy of the whole slice, including any bytes after the aux field.
		encodedLength = BigInteger.valueOf(length);
		encoded = new byte[encodedLength.intValue()];
		System.arraycopy(keyRecordBytes, offset, encoded, 0,
				encodedLength.intValue());
		logger.exit(strings[0], className, strings[10]);
	}

	private void checkBounds(int end, int ptr, int count, String message)
			throws KLMException {
		// Writing the test as count > end - ptr avoids the overflow that ptr+count could cause.
		if (count < 0 || ptr < 0 || count > end - ptr) {
			logger.exit(strings[0], className, strings[10], message);
			throw new KLMException(2, 1, message);
		}
	}
	
	byte getFlagOne() {
		logger.entry(strings[0], className, strings[16]);
		logger.exit(strings[0], className, strings[16]);
		return flagOne;
	}
	
	byte getFlagTwo() {
		logger.entry(strings[0], className, strings[16]);
		logger.exit(strings[0], className, strings[16]);
		return flagTwo;
	}

	byte getFlagThree() {
		logger.entry(strings[0], className, strings[2]);
		logger.exit(strings[0], className, strings[2]);
		return flagThree;
	}

	byte getFlagFour() {
		logger.entry(strings[0], className, strings[12]);
		logger.exit(strings[0], className, strings[12]);
		return flagFour;
	}
	
	/**
	 * The array fields are returned as they are, so changes made by a caller change this record.
	 */
	byte[] getHeader() {
		logger.entry(strings[0], className, strings[15]);
		logger.exit(strings[0], className, strings[15]);
		return header;
	}
		
	int getDataLength() {
		logger.entry(strings[0], className, strings[8]);
		logger.exit(strings[0], className, strings[8]);
		return dataLength.intValue();
	}
	
	byte[] getData() {
		logger.entry(strings[0], className, strings[1]);
		logger.exit(strings[0], className, strings[1]);
		return data;
	}
	
	byte[] getMarker() {
		logger.entry(strings[0], className, strings[4]);
		logger.exit(strings[0], className, strings[4]);
		return marker;
	}

	int getAuxLength() {
		logger.entry(strings[0], className, strings[3]);
		logger.exit(strings[0], className, strings[3]);
		return auxLength.intValue();
	}

	byte[] getAux() {
		logger.entry(strings[0], className, strings[5]);
		logger.exit(strings[0], className, strings[5]);
		return aux;
	}

	byte getKind() {
		logger.entry(strings[0], className, strings[6]);
		logger.exit(strings[0], className, strings[6]);
		return kind;
	}
	
	int getEncodedLength() {
		logger.entry(strings[0], className, strings[13]);
		logger.exit(strings[0], className, strings[13]);
		return encodedLength.intValue();
	}
	
	byte[] getEncoded() {
		logger.entry(strings[0], className, strings[7]);
		logger.exit(strings[0], className, strings[7]);
		return encoded;
	}

	/**
	 * XORs a one-character input with 0x7d; inputs of any other length come back unchanged.
	 */
	private static char[] toMaskedChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7d;
		}
		return chars;
	}

	/**
	 * XORs each char with a key chosen by its index mod 5, then returns the interned string.
	 */
	private static String unmask(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 46;
				break;
			case 1:
				key = 111;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 14;
				break;
			default:
				key = 125;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
