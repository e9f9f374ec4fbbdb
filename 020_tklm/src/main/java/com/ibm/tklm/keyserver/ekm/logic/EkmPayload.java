package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class EkmPayload {

	private KMSDebug debug = KMSDebug.getInstance();

	byte[] header = new byte[2];

	BigInteger length;

	byte[] data;

	byte[] buffer;

	BigInteger totalLength;
	
	byte[] key = null;

	private static String className;

	private static final String[] strings;

	static {
		// decode the two encoded string blocks; each chunk is followed by the length of the next one
		String[] table = new String[43];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char chunkLength = '\u0007';
		int xorKey = 30;
		int pos = -1;
		boolean secondBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 65;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 45;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 115;
					break;
				}
				chars[j] = (char) (chars[j] ^ (xorKey ^ mask));
				j++;
			} while (j < chars.length);
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			secondBlob = true;
			blob = "";
			blobLength = "".length();
			chunkLength = '\u000f';
			xorKey = 43;
			pos = -1;
		}
		strings = table;
		className = table[30];
	}

	EkmPayload(byte[] origBuf, int origOffset, int origLength,
			int dataClass, EkmCrypto crypto) throws KLMException {
		int offset = 0;
		debug.entry(strings[32], className, strings[7]);
		if (dataClass == 1024) {
			buffer = new byte[36];
			totalLength = new BigInteger(strings[26]);
			buffer[offset++] = 0x04;
			buffer[offset++] = 0x00;
			buffer[offset++] = 0x00;
			buffer[offset++] = 0x20;			
			byte[] mac = crypto.digest(strings[0], origBuf, origOffset, origLength);
			System.arraycopy(mac, 0, buffer, offset, mac.length);
		} else if (dataClass == 0) {
			buffer = new byte[4];
			totalLength = new BigInteger("");
		}
		debug.exit(strings[32], className, strings[23]);
	}

	EkmPayload(byte[] origBuf, int origOffset, int origLength,
			int dataClass, EkmCrypto crypto, Byte keyType) throws KLMException {
		debug.entry(strings[32], className, strings[23]);
		if (dataClass == 1073) {
			switch (keyType.intValue()) {
			case 0:
				key = EkmConfig.placeholderA;
				break;
			case 1:
				key = EkmConfig.placeholderB;
				break;
			case 2:
				key = EkmConfig.placeholderC;
				break;
			default:
				key = EkmConfig.hexToBytes(strings[37]);
				break;
			}
			buffer = new byte[36];
			totalLength = new BigInteger(strings[36]);
			buffer[0] = 0x04;
			buffer[1] = 0x31;
			buffer[2] = 0x00;
			buffer[3] = 0x14;			
			byte[] mac = crypto.computeMac(strings[4], key, origBuf, origOffset, origLength);
			System.arraycopy(mac, 0, buffer, 4, mac.length);
		}
		debug.exit(strings[32], className, strings[23]);		
	}

	EkmPayload(byte[] origBuf, int origOffset) throws KLMException {
		debug.entry(strings[32], className, strings[15]);
		int idx = origOffset;
		if (origBuf[origOffset] == 0 && origBuf[origOffset+1] == 0
				&& (origBuf[origOffset+2] != 0 || origBuf[origOffset+3] != 0)) {
			debug.exit(strings[32], className, strings[10], strings[21]);
			throw new KLMException(2, 1, strings[18]);
		}

		header[0] = origBuf[idx++];
		header[1] = origBuf[idx++];
		if ( header[0] == (byte) 0x04 && header[1] == (byte) 0x31 ) {
			byte[] len = new byte[2];
			len[0] = origBuf[idx++];
			len[1] = origBuf[idx++];
			length = new BigInteger(1, len);
			if (length.intValue() != 0) {
				data = new byte[length.intValue()];
				System.arraycopy(origBuf, idx, data, 0, length
						.intValue());
			}
			totalLength = length.add(new BigInteger(""));
			buffer = new byte[totalLength.intValue()];
			System.arraycopy(origBuf, origOffset, buffer, 0, totalLength
					.intValue());
		} else if ( ((header[0] != (byte) 0x04 && header[0] != (byte) 0x00) || header[1]>(byte) 0x00) ) {
			debug.exit(strings[32], className, strings[10], strings[9]);
			throw new KLMException(2, 20, strings[35]);
		} else {
			byte[] len = new byte[2];
			len[0] = origBuf[idx++];
			len[1] = origBuf[idx++];
			length = new BigInteger(1, len);
			if (length.intValue() != 0) {
				data = new byte[length.intValue()];
				System.arraycopy(origBuf, idx, data, 0, length
						.intValue());
			}
			totalLength = length.add(new BigInteger(""));
			buffer = new byte[totalLength.intValue()];
			System.arraycopy(origBuf, origOffset, buffer, 0, totalLength
					.intValue());
		}
		debug.exit(strings[32], className, strings[10]);
	}

	/**
	 * @return total length of data
	 */
	int getTotalLength() {
		debug.entry(strings[32], className, strings[1]);
		debug.exit(strings[32], className, strings[33]);
		return totalLength.intValue();
	}

	/**
	 * @return The encoded bytes
	 */
	byte[] getEncoded() {
		debug.entry(strings[32], className, strings[28]);
		debug.exit(strings[32], className, strings[20]);
		return buffer;
	}

	/**
	 * @return The length of the data without headers
	 */
	int getDataLength() {
		debug.entry(strings[32], className, strings[40]);
		debug.exit(strings[32], className, strings[41]);	
		return length.intValue();
	}

	/**
	 * @return The header bytes
	 */
	byte[] getHeader() {
		debug.entry(strings[11], className, strings[16]);
		debug.exit(strings[32], className, strings[5]);
		return header;
	}

	/**
	 * @return Header size depending on dataClass
	 */
	static int headerSizeFor(int dataClass) throws KLMException {
		int offset = 4;
		switch (dataClass) {
		case 0:
			break;
		case 1024:
			offset += 0x20;
			break;
		default:
			throw new KLMException(2, 20, strings[39] + dataClass);
		}

		return offset;
	}

	/**
	 * Verify data MAC
	 * 
	 * @param origBuf
	 *                The buffer to verify
	 * @param origOffset
	 *                The offset of the data in the buffer
	 * @param origLen
	 *                length of the data in buffer
	 * @param crypto
	 *                An instance of crypto operators
	 * @return Whether the MAC matches
	 * @throws KLMException
	 */
	boolean verifyMac(byte[] origBuf, int origOffset, int origLen,
			EkmCrypto crypto) throws KLMException {
		debug.entry(strings[32], className, strings[3]);
		if (header[0] == 0x04 && header[1] == 0x00) {
			byte[] mac = crypto.digest(strings[6], origBuf, origOffset, origLen);
			if (mac.length == length.intValue()) {
				for (int i = 0; i < mac.length; i++) {
					if (mac[i] != data[i]) {
						debug.exit(strings[32], className, strings[42], strings[29]);
						return false;
					}
				}
				debug.exit(strings[32], className, strings[27], strings[17]);
				return true;
			}
		} else if (header[0] == 0x00 && header[1] == 0x00) {
			// no MAC in the header to verify
			debug.exit(strings[32], className, strings[25], strings[12]);
			return true;
		}
		debug.exit(strings[32], className, strings[24], strings[13]);
		return false;
	}


	/**
	 * Verify data MAC with the key selected by key type
	 * 
	 * @param origBuf
	 *                The buffer to verify
	 * @param origOffset
	 *                The offset of the data in the buffer
	 * @param origLen
	 *                length of the data in buffer
	 * @param crypto
	 *                An instance of crypto operators
	 * @param keyType
	 *                The key type selecting the MAC key
	 * @return Whether the MAC matches
	 * @throws KLMException
	 */
	boolean verifyWithKeyType(byte[] origBuf, int origOffset, int origLen,
			EkmCrypto crypto, Byte keyType) throws KLMException {
		debug.entry(strings[32], className, strings[24]);
		switch (keyType.intValue()) {
		case 0:
			key = EkmConfig.placeholderA;
			break;
		case 1:
			key = EkmConfig.placeholderB;
			break;
		case 2:
			key = EkmConfig.placeholderC;
			break;
		default:
			key = EkmConfig.hexToBytes(strings[31]);
			debug.trace(strings[38], className, strings[22], strings[8]);
			debug.trace(strings[14], className, strings[22], strings[34] + keyType);
			break;
		}	
		if (header[0] == 0x04 && header[1] == 0x31) {
			debug.exit(strings[32], className, strings[22], strings[2]);
			byte[] data = new byte[origLen];
			System.arraycopy(origBuf, origOffset, data, 0, origLen);
			return crypto.verifyMac(strings[19], key, data, this.data);
		}
		debug.exit(strings[32], className, strings[24], strings[13]);
		return false;
	}
}
