package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.ByteCodec;

import java.math.BigInteger;
import java.util.ArrayList;

import javax.crypto.SecretKey;

class WrappedKeyBlob {

	private KMSDebug debug = KMSDebug.getInstance();

	byte[] wrapped;
	byte[] tag = new byte[2];
	byte type;
	byte version;
	BigInteger blockLength = BigInteger.ZERO;
	byte algorithmCode = 2;
	byte formatCode = 3;
	byte keyFlag = 1;
	byte padding = 0;
	BigInteger keyLength = BigInteger.ZERO;
	BigInteger totalLength;
	byte[] keyBytes;

	WrappedKeyBlob(SecretKey sharedKey, ArrayList keyRecords) throws KLMException {
		debug.entry(strings[3], className, strings[18]);

		byte[] data = sharedKey.getEncoded();

		tag[0] = 0;
		tag[1] = 16;

		int totalAttributeValueLengths = 0;
		for (int i = 0; i < keyRecords.size(); i++) {
			totalAttributeValueLengths += ((KeyAttribute) keyRecords.get(i)).getLength();
		}
		totalLength = new BigInteger("" + (20 + (data.length + totalAttributeValueLengths)));

		wrapped = new byte[totalLength.intValue()];
		debug.trace(strings[3], className, strings[14], strings[5] + totalLength.intValue());

		int offset = 0;
		wrapped[offset++] = 0;
		wrapped[offset++] = 16;

		// Everything following the tag and block length
		String sz = "" + (totalLength.intValue() - 4);
		BigInteger len = new BigInteger(sz);

		System.arraycopy(ByteCodec.toBytes(len.intValue(), 2), 0, wrapped, offset, 2);
		offset += 2;

		wrapped[offset] = (byte) (2 << 5);
		type = wrapped[offset];
		offset++;

		wrapped[offset] = (byte) (1 << 2);
		version = wrapped[offset];

		offset++;
		wrapped[offset++] = algorithmCode;
		wrapped[offset++] = formatCode;
		wrapped[offset++] = keyFlag;
		wrapped[offset++] = padding;

		// leave 8 bytes zeroed
		offset += 8;

		debug.trace(strings[3], className, strings[14], strings[13] + offset);

		if (data.length == 32) {
			// all is well
		} else {
			debug.trace(strings[3], className, strings[6], strings[7] + data.length);
			throw new KLMException(strings[15]);
		}

		keyLength = new BigInteger("" + data.length);
		System.arraycopy(ByteCodec.toBytes(data.length, 2), 0, wrapped, offset, 2);
		offset += 2;

		System.arraycopy(data, 0, wrapped, offset, data.length);
		offset += data.length;

		debug.trace(strings[3], className, strings[14], strings[9] + offset);

		if (keyRecords != null) {
			for (int i = 0; i < keyRecords.size(); i++) {
				KeyAttribute kvp = (KeyAttribute) keyRecords.get(i);
				int attributeValueLength = kvp.getLength();
				if (attributeValueLength == 16) {
					// all is well
				} else {
					debug.trace(strings[3], className, strings[11], strings[16] + attributeValueLength);
					throw new KLMException(strings[2]);
				}
				System.arraycopy(kvp.getData(), 0, wrapped, offset, attributeValueLength);
				offset += attributeValueLength;
			}
		}

		debug.exit(strings[3], className, strings[12]);
	}

	WrappedKeyBlob(byte[] data, int offset) throws KLMException {
		debug.entry(strings[10], className, strings[17]);
		parse(data, offset);
		debug.exit(strings[3], className, strings[19]);
	}

	void parse(byte[] data, int offset) throws KLMException {
		int start = offset;
		debug.entry(strings[3], className, strings[4]);

		if (data == null || offset < 0 || data.length - offset < 14) {
			debug.exit(strings[3], className, strings[0]);
			throw new KLMException(2, 1, strings[8]);
		}

		// grab tag
		System.arraycopy(data, offset, tag, 0, 2);
		offset += 2;

		if (tag[0] != 0 || tag[1] != 16) {
			debug.exit(strings[3], className, strings[0], strings[1]);
			throw new KLMException(2, 1, strings[8]);
		}

		// grab length
		byte[] size = new byte[2];
		size[0] = data[offset++];
		size[1] = data[offset++];

		BigInteger blockLength = new BigInteger(size);
		type = data[offset++];
		version = data[offset++];
		algorithmCode = data[offset++];
		formatCode = data[offset++];
		keyFlag = data[offset++];
		padding = data[offset++];

		// skip two bytes
		offset++;
		offset++;

		size[0] = data[offset++];
		size[1] = data[offset++];
		keyLength = new BigInteger(size);

		if (keyLength.intValue() < 0 || keyLength.intValue() > data.length - offset) {
			debug.exit(strings[3], className, strings[0]);
			throw new KLMException(strings[15]);
		}

		keyBytes = new byte[keyLength.intValue()];
		System.arraycopy(data, offset, keyBytes, 0, keyLength.intValue());

		if (offset + keyLength.intValue() - start < blockLength.intValue()) {
		}

		if (blockLength.intValue() < 0 || blockLength.intValue() + 4 > data.length - start) {
			debug.exit(strings[3], className, strings[0]);
			throw new KLMException(2, 1, strings[8]);
		}

		totalLength = new BigInteger("" + (blockLength.intValue() + 4));
		wrapped = new byte[totalLength.intValue()];

		System.arraycopy(data, start, wrapped, 0, totalLength.intValue());

		debug.exit(strings[3], className, strings[0]);
	}

	int getTotalLength() {
		return totalLength.intValue();
	}

	byte[] getWrapped() {
		return wrapped;
	}

	private static String className;
	private static final String[] strings;
	// decodes the string table
	static {
		String[] decoded = new String[20];
		int stored = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 48;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 58;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 72;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[stored++] = new String(chars).intern();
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
			chunkLength = ')';
			position = -1;
			key = 125;
			lastBlock = true;
		}
		strings = decoded;
		className = strings[11];
	}
}
