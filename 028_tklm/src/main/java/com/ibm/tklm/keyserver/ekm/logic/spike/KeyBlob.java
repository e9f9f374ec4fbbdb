/*
 * Builds and reads a fixed-layout key blob. It starts with a 20-byte fixed part: preamble bytes
 * 0x00 0x10, a two-byte length of everything after the first four bytes, then type, format, usage,
 * algorithm, version and flag bytes, reserved bytes and a two-byte key length. The raw key and any
 * attribute values follow. The SecretKey constructor writes these fields in order into blob, while
 * the byte-array constructor hands off to parse, which reads the fields back and copies the whole
 * blob using its length field. Log and error texts come from the strings table filled by the
 * static initializer.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;

import javax.crypto.SecretKey;

class KeyBlob {
	byte[] header = new byte[2];
	BigInteger tag = BigInteger.ZERO;
	byte keyType;
	byte keyFormat;
	byte keyUsage = 2;
	byte algorithmId = 3;
	byte version = 1;
	byte flags = 0;
	BigInteger keyLength = BigInteger.ZERO;
	/**
	 * Filled only by parse, with keyLength bytes taken from just after the key length field.
	 */
	byte[] attributes;
	byte[] blob;
	/**
	 * Full blob size in bytes, including the four leading bytes that the length field leaves out.
	 */
	BigInteger totalLength;
	private KMSDebug logger = KMSDebug.getInstance();
	private static String className;

	/**
	 * Requires a 32-byte encoded key and 16-byte attribute values, otherwise it throws
	 * KLMException. For example, such a key with two attributes gives 20 + 32 + 32 = 84 bytes and
	 * a length field of 80.
	 */
	KeyBlob(SecretKey key, ArrayList kAttributes) throws KLMException {
		logger.entry(strings[17], className, strings[6]);
		//Raw key material
		byte[] keyValue = key.getEncoded();
		header[0] = 0x0;
		header[1] = 0x10;
		//fixed part of the blob: preamble, length, header fields, reserved bytes and key length
		int IDBlobLenght = 20;
		int CSLOffset = 0;
		//Get the complementary information
		for (int i = 0; i < kAttributes.size(); i++) {
			KeyAttribute tKa = (KeyAttribute) kAttributes.get(i);
			CSLOffset = CSLOffset + tKa.getLength();
		}
		int totalLength = IDBlobLenght + (keyValue.length + CSLOffset);
		this.totalLength = new BigInteger("" + totalLength);
        byte[] b = new byte[totalLength];
        this.blob = b;
        logger.trace(strings[9], className, strings[10], strings[12] + totalLength);
        int offset = 0;
        //Header preamble -> fixed
        blob[offset] = header[0];
        offset = offset + 1;
        blob[offset] = header[1];
        offset = offset + 1;
        //Length of everything after the first four bytes
        String sLength = "" + (totalLength - 4);
		BigInteger subheaderLength = new BigInteger(sLength);
        byte[] auxBytes = ByteUtils.toBytes(subheaderLength.intValue(), 2);
        System.arraycopy(auxBytes, 0, blob, offset, 2);
        offset = offset + 2;
        //Key type
        blob[offset] = (byte) (0x02 << 5);
        this.keyType = blob[offset];
        offset = offset + 1;
        //Key format
        blob[offset] = (byte) (0x01 << 2);
        this.keyFormat = blob[offset];
		offset = offset + 1;
        //Key usage
        blob[offset] = 0x02;
        offset = offset + 1;
        //Algorithm ID
        blob[offset] = 0x03;
        offset = offset + 1;
        //Version
        blob[offset] = 0x01;
        offset = offset + 1;
        //Flags
        blob[offset] = 0x0;
        offset = offset + 1;
        //Reserved bytes
        offset = offset + 8;
		try {
			logger.trace(strings[9], className, strings[10], strings[4] + offset);
			if (keyValue.length != 32) {
				logger.trace(strings[9], className, strings[8], strings[1] + keyValue.length);
				throw new KLMException(strings[11]);
			}
		} catch (KLMException e) {
			throw rethrow(e);
		}
		this.keyLength = new BigInteger("" + keyValue.length);
		auxBytes = ByteUtils.toBytes(keyValue.length, 2);
		System.arraycopy(auxBytes, 0, blob, offset, 2);
		offset = offset + 2;
		System.arraycopy(keyValue, 0, blob, offset, keyValue.length);
		offset = offset + keyValue.length;
		logger.trace(strings[9], className, strings[10], strings[7] + offset);
		// Attribute values are copied in list order directly after the key bytes.
		if (kAttributes != null) {
			for (int i = 0; i < kAttributes.size(); i++) {
				KeyAttribute tKa = (KeyAttribute) kAttributes.get(i);
				int l = tKa.getLength();
				try {
					if (l != 16) {
						logger.trace(strings[9], className, strings[8], strings[5] + l);
						throw new KLMException(strings[15]);
					}
				} catch (KLMException e) {
					throw rethrow(e);
				}
				System.arraycopy(tKa.getValue(), 0, blob, offset, l);
				offset = offset + l;
			}
		}
        logger.exit(strings[9], className, strings[16]);
	}

	KeyBlob(byte[] blob, int offset) throws KLMException {
		logger.entry(strings[9], className, strings[19]);
		parse(blob, offset);
		logger.exit(strings[9], className, strings[14]);
	}

	/**
	 * The header fields are read from the start of the array, while offset marks where the final
	 * copy of totalLength bytes begins.
	 */
	void parse(byte[] blob, int offset) throws KLMException {
		int os = 0;
		logger.entry(strings[9], className, strings[0]);
		// Makes sure the 20-byte fixed part is present before any field is read.
		checkRange(blob, os, 20);
		System.arraycopy(blob, os, this.header, 0, 2);
		os = os + 2;
		try {
			if (this.header[0] != 0x0 || this.header[1] != 0x10) {
				logger.exit(strings[9], className, strings[18], strings[13]);
				throw new KLMException(2, 1, strings[3]);
			}
		} catch (KLMException e) {
			throw rethrow(e);
		}
		byte[] auxBytes = new byte[2];
		auxBytes[0] = blob[os];
		os = os + 1;
		auxBytes[1] = blob[os];
		os = os + 1;
		// BigInteger reads the two bytes as a signed big-endian number, so 0x00 0x50 gives 80, and
		// a first byte of 0x80 or more gives a negative value.
		BigInteger sLength = new BigInteger(auxBytes);
		this.keyType = blob[os];
		os = os + 1;
		this.keyFormat = blob[os];
		os = os + 1;
		this.keyUsage = blob[os];
		os = os + 1;
		this.algorithmId = blob[os];
		os = os + 1;
		this.version = blob[os];
		os = os + 1;
		this.flags = blob[os];
		os = os + 1;
		// Steps over two bytes after the flags before reading the key length.
		os = os + 1;
		os = os + 1;
		auxBytes[0] = blob[os];
		os = os + 1;
		auxBytes[1] = blob[os];
		os = os + 1;
		this.keyLength = new BigInteger(auxBytes);
		// Checks that keyLength bytes remain from the current position before copying them.
		checkRange(blob, os, this.keyLength.intValue());
		this.attributes = new byte[this.keyLength.intValue()];
		System.arraycopy(blob, os, this.attributes, 0, this.keyLength.intValue());
		if ((os + this.keyLength.intValue()) - offset < sLength.intValue()) {
		}
		this.totalLength = new BigInteger("" + (sLength.intValue() + 4)); //length field does not count the first four bytes
		// Makes sure offset plus totalLength fits, so a length field of 80 needs 84 bytes from
		// offset.
		checkRange(blob, offset, this.totalLength.intValue());
		this.blob = new byte[this.totalLength.intValue()];
		System.arraycopy(blob, offset, this.blob, 0, this.totalLength.intValue());
		logger.exit(strings[9], className, strings[18]);
	}

	/**
	 * Set by either constructor, so it counts the four leading bytes as well.
	 */
	int getTotalLength() {
		return this.totalLength.intValue();
	}

	byte[] getBlob() {
		return this.blob;
	}
	
	private static final String[] strings;
	
	static {
		int count = 0;
		int scope = -1;
		String buffer = "";
		String pool[] = new String[20];
		int size = buffer.length();
		int space = 5;
		int key = 40;
		boolean secondPass = false;
		while (true) {
			scope = scope + 1;
			char[] schars = buffer.substring(scope, scope + space).toCharArray();
			int len = schars.length;
			int loc = 0;
			do {
				int mask;
				switch (loc % 7) {
					case 0:
						mask = 48;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 34;
						break;
					case 4:
						mask = 56;
						break;
					case 5:
						mask = 115;
						break;
					default:
						mask = 52;
						break;
				}
				schars[loc] = (char) (schars[loc] ^ (key ^ mask));
				loc++;
			} while (loc < len);
			pool[count++] = new String(schars).intern();
			scope = scope + space;
			if (scope < size) {
				space = buffer.charAt(scope);
				continue;
			}
			if (secondPass) {
				break;
			}
			//switch to the second encoded block
			buffer = "";
			size = buffer.length();
			space = 5;
			scope = -1;
			key = 65;
			secondPass = true;
		}
		strings = pool;
		className = strings[2];
	}

	/**
	 * Returns the exception unchanged, so callers can write throw rethrow(e).
	 */
	private static KLMException rethrow(KLMException e) {
		return e;
	}

	/**
	 * Compares start with data.length - length rather than start + length, so large values cannot
	 * overflow int. For example, a 10-byte array accepts start 4 with length 6 but not length 7.
	 */
	private static void checkRange(byte[] data, int start, int length) throws KLMException {
		if (data == null || start < 0 || length < 0 || start > data.length - length) {
			throw new KLMException(2, 1, strings[3]);
		}
	}
}
