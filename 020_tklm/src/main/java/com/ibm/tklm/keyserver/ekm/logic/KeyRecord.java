/*
 * Joins a KeyHeader and a KeyMaterial into one key record, with the header bytes first and the
 * material bytes after them. The building constructor creates both parts from the password and
 * salt. The parsing path reads the header at the given offset and then reads the material at the
 * offset the header's total length gives. Either way, encoded holds both parts joined, and
 * getLength is the sum of the two lengths.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyRecord {

	/**
	 * Must be set before payload, because its total length fixes where the material starts.
	 */
	KeyHeader header;
	KeyMaterial payload;

	byte[] encoded;

	BigInteger totalLength;

	private KMSDebug logger = KMSDebug.getInstance();

	KeyRecord(String password, byte[] salt, byte[] keyData, int keyType) throws KLMException {
		logger.entry(strings[3], className, strings[10]);

		this.header = new KeyHeader(password, salt, keyData, keyType);
		this.payload = new KeyMaterial(password, salt);

		// A 44-byte header with 20 bytes of material gives a 64-byte record, with the material
		// copied from offset 44.
		encoded = new byte[this.header.getTotalLength() + payload.getLength()];
		System.arraycopy(header.getEncoded(), 0, encoded, 0, header.getTotalLength());
		System.arraycopy(payload.getEncoded(), 0, encoded, header.getTotalLength(), payload.getLength());

		logger.exit(strings[3], className, strings[7]);
	}

	KeyRecord(byte[] encoded, int ldx) throws KLMException {
		logger.entry(strings[1], className, strings[11]);

		parse(encoded, ldx);

		logger.exit(strings[3], className, strings[0]);
	}

	void parse(byte[] encoded, int ldx) throws KLMException {
		logger.entry(strings[3], className, strings[12]);

		header = new KeyHeader(encoded, ldx);
		// The material starts right after the header: with ldx 10 and a 44-byte header it is read
		// from 54.
		payload = new KeyMaterial(encoded, ldx + header.getTotalLength());

		// Rebuilds the record from both parts' own encodings instead of copying a slice of the
		// input.
		this.encoded = new byte[header.getTotalLength() + payload.getLength()];
		System.arraycopy(header.getEncoded(), 0, this.encoded, 0, header.getTotalLength());
		System.arraycopy(payload.getEncoded(), 0, this.encoded, header.getTotalLength(), payload.getLength());

		logger.exit(strings[3], className, strings[9]);
	}


	KeyHeader getHeader() {

		logger.entry(strings[3], className, strings[15]);

		logger.exit(strings[3], className, strings[13]);

		return header;
	}

	KeyMaterial getPayload() {

		logger.entry(strings[3], className, strings[4]);

		logger.exit(strings[3], className, strings[8]);

		return payload;
	}

	int getLength() {
		logger.entry(strings[3], className, strings[2]);

		logger.exit(strings[3], className, strings[16]);

		// Adds the two lengths again on each call rather than using encoded.length, though both
		// ways give the same number after either constructor.
		return payload.getLength() + header.getTotalLength();
	}

	byte[] getEncoded() {
		logger.entry(strings[3], className, strings[6]);

		logger.exit(strings[3], className, strings[5]);

		return encoded;
	}

	private static String className;
	private static final String[] strings;

	// Decodes the scrambled string table: two blocks of length-prefixed segments, each XOR-masked
	static {
		final int[] mask = {87, 56, 117, 47, 28, 99, 74};
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 13;
		int position = -1;
		int segmentKey = 65;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				// Uses the same per-character XOR scheme as the header class, with this class's
				// own mask and keys.
				chars[index] = (char) (chars[index] ^ (segmentKey ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			data = "";
			dataLength = data.length();
			segmentLength = 7;
			position = -1;
			segmentKey = 101;
		}
		strings = decoded;
		// Every log call in this class passes this value as its class tag.
		className = strings[14];
	}

}
