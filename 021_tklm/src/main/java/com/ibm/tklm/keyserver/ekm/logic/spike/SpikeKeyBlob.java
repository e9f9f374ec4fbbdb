package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;

import javax.crypto.SecretKey;

class SpikeKeyBlob {
	byte[] header = new byte[2];
	BigInteger count = BigInteger.ZERO;
	byte flags;
	byte mode;
	byte kind = 2;
	byte role = 3;
	byte state = 1;
	byte code = 0;
	byte[] keyBytes;
	BigInteger keyLength = BigInteger.ZERO;
	BigInteger totalLength;
	byte[] buffer;
	private KMSDebug debug = KMSDebug.getInstance();
	private static String logSource;
	private static final String[] STRINGS;

	SpikeKeyBlob(SecretKey key, ArrayList shares) throws KLMException {
		debug.entry(STRINGS[7], logSource, STRINGS[6]);
		byte[] aKeyBytes = key.getEncoded();
		this.header[0] = 0;
		this.header[1] = 0x10;
		int keyLen = 0;
		for (int i = 0; i < shares.size(); i++)
			keyLen += ((DesKey) shares.get(i)).getLength();
		keyLen += aKeyBytes.length;
		this.totalLength = new BigInteger("" + (16 + 4 + keyLen));
		this.buffer = new byte[this.totalLength.intValue()];
		debug.trace(STRINGS[10], logSource, STRINGS[13], STRINGS[14] + this.totalLength.intValue());
		int offset = 0;
		this.buffer[offset] = this.header[0];
		offset++;
		this.buffer[offset] = this.header[1];
		offset++;
		int len = this.totalLength.intValue() - 4;
		String checksumStr = "" + len;
		BigInteger part = new BigInteger(checksumStr);
		byte[] checksum = ByteUtils.intToBytes(part.intValue(), 2);
		System.arraycopy(checksum, 0, this.buffer, offset, 2);
		offset += 2;
		this.buffer[offset] = (byte) (this.kind << 5);
		this.flags = this.buffer[offset];
		offset++;
		this.buffer[offset] = (byte) (1 << 2);
		this.mode = this.buffer[offset];
		offset++;
		this.buffer[offset] = this.state;
		offset++;
		this.buffer[offset] = this.code;
		offset++;
		offset += 8;
		debug.trace(STRINGS[10], logSource, STRINGS[13], STRINGS[19] + offset);
		if (aKeyBytes.length != 32) {
			debug.trace(STRINGS[10], logSource, STRINGS[9], STRINGS[11] + aKeyBytes.length);
			throw new KLMException(STRINGS[1]);
		}
		this.keyLength = new BigInteger("" + aKeyBytes.length);
		checksum = ByteUtils.intToBytes(aKeyBytes.length, 2);
		System.arraycopy(checksum, 0, this.buffer, offset, 2);
		offset += 2;
		System.arraycopy(aKeyBytes, 0, this.buffer, offset, aKeyBytes.length);
		offset += aKeyBytes.length;
		debug.trace(STRINGS[10], logSource, STRINGS[13], STRINGS[0] + offset);
		if (shares != null) {
			DesKey aDesKey;
			for (int i = 0; i < shares.size(); i++) {
				aDesKey = (DesKey) shares.get(i);
				keyLen = aDesKey.getLength();
				if (keyLen != 16) {
					debug.trace(STRINGS[10], logSource, STRINGS[18], STRINGS[4] + keyLen);
					throw new KLMException(STRINGS[5]);
				}
				System.arraycopy(aDesKey.getBytes(), 0, this.buffer, offset, keyLen);
				offset += keyLen;
			}
		}
		debug.exit(STRINGS[10], logSource, STRINGS[15]);
	}

	SpikeKeyBlob(byte[] bytes, int offset) throws KLMException {
		debug.entry(STRINGS[10], logSource, STRINGS[17]);
		parse(bytes, offset);
		debug.exit(STRINGS[10], logSource, STRINGS[12]);
	}

	void parse(byte[] bytes, int offset) throws KLMException {
		int pos = 0;
		debug.entry(STRINGS[10], logSource, STRINGS[8]);
		System.arraycopy(bytes, pos, this.header, 0, 2);
		pos += 2;
		if ((this.header[0] != 0) || (this.header[1] != 0x10)) {
			debug.exit(STRINGS[10], logSource, STRINGS[2], STRINGS[16]);
			throw new KLMException(2, 1, STRINGS[3]);
		}
		byte[] aByteArr = new byte[2];
		aByteArr[0] = bytes[pos];
		pos++;
		aByteArr[1] = bytes[pos];
		pos++;
		BigInteger keyBlobLength = new BigInteger(aByteArr);
		this.flags = bytes[pos];
		pos++;
		this.mode = bytes[pos];
		pos++;
		this.kind = bytes[pos];
		pos++;
		this.role = bytes[pos];
		pos++;
		this.state = bytes[pos];
		pos++;
		this.code = bytes[pos];
		pos++;
		pos++;
		pos++;
		aByteArr[0] = bytes[pos];
		pos++;
		aByteArr[1] = bytes[pos];
		pos++;
		this.keyLength = new BigInteger(aByteArr);
		if (this.keyLength.intValue() < 0 || this.keyLength.intValue() > bytes.length - pos) {
			debug.exit(STRINGS[10], logSource, STRINGS[2]);
			throw new KLMException(2, 1, STRINGS[3]);
		}
		this.keyBytes = new byte[this.keyLength.intValue()];
		System.arraycopy(bytes, pos, this.keyBytes, 0, this.keyLength.intValue());
		pos += this.keyLength.intValue();
		// a blob shorter than its declared length is accepted as is
		if (pos - offset < keyBlobLength.intValue()) {
		}
		if (keyBlobLength.intValue() < 0 || offset < 0 || offset > bytes.length
				|| keyBlobLength.intValue() + 4 > bytes.length - offset) {
			debug.exit(STRINGS[10], logSource, STRINGS[2]);
			throw new KLMException(2, 1, STRINGS[3]);
		}
		this.totalLength = new BigInteger("" + (keyBlobLength.intValue() + 4));
		this.buffer = new byte[this.totalLength.intValue()];
		System.arraycopy(bytes, offset, this.buffer, 0, this.totalLength.intValue());
		debug.exit(STRINGS[10], logSource, STRINGS[2]);
	}

	int getTotalLength() {
		return this.totalLength.intValue();
	}

	byte[] getBuffer() {
		return this.buffer;
	}

	// Decodes the packed message strings: two packed sources, each a run of
	// length-prefixed segments, every segment XOR-masked with its source key.
	static {
		String[] decoded = new String[20];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char segmentLength = '\u000e';
		int pos = -1;
		int key = 87;
		boolean secondSource = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 103;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 5;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (secondSource) {
				break;
			}
			secondSource = true;
			packed = "";
			packedLength = ""
					.length();
			segmentLength = '"';
			pos = -1;
			key = 87;
		}
		STRINGS = decoded;
		logSource = STRINGS[18];
	}
}
