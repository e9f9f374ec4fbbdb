/*
 * Parses or builds the fixed header of a key server message, which is two 4-byte length fields
 * followed by a KeyBlockHeader. The byte-array constructor reads received data through parse. The
 * other constructor encodes the given lengths and block header. Either way, bytes ends up holding
 * exactly headerLength bytes of encoded header, which getBytes returns and toTraceString shows as
 * hex.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.math.BigInteger;

/**
 * The header of a key server message: a 4 byte total length, a 4 byte length of the
 * signed data, then the message's KeyBlockHeader.
 */
class BinaryParser {

	byte[] data;
	byte[] bytes;
	BigInteger totalLength;
	BigInteger dataLength;
	KeyBlockHeader blockHeader;
	int headerLength;

	BinaryParser(byte[] data) throws KLMException {
		this.data = data;
		parse();
	}

	BinaryParser(KeyBlockHeader message, int totalLength, int dataLength) throws KLMException {
		blockHeader = message;
		this.totalLength = BigInteger.valueOf(totalLength);
		this.dataLength = BigInteger.valueOf(dataLength);
		// The two 4-byte length fields come before the block header, so a 20-byte block header
		// gives headerLength 28.
		headerLength = 8 + message.getLength();
		bytes = new byte[headerLength];
		System.arraycopy(EkmSettings.intToFixedBytes(totalLength, 4), 0, bytes, 0, 4);
		System.arraycopy(EkmSettings.intToFixedBytes(dataLength, 4), 0, bytes, 4, 4);
		System.arraycopy(message.getBytes(), 0, bytes, 8, message.getLength());
	}

	KeyBlockHeader parse() throws KLMException {
		byte[] len = new byte[4];
		System.arraycopy(data, 0, len, 0, 4);
		// BigInteger reads the four bytes as a signed big-endian number, so 00 00 01 00 gives 256
		// and a first byte of 0x80 or more gives a negative value.
		totalLength = new BigInteger(len);
		len = new byte[4];
		System.arraycopy(data, 4, len, 0, 4);
		dataLength = new BigInteger(len);
		// The block header starts right after the two length fields, at offset 8.
		blockHeader = new KeyBlockHeader(data, 8);
		headerLength = 8 + blockHeader.getLength();
		bytes = new byte[headerLength];
		// Only the header is copied; any message bytes after headerLength stay in data alone.
		System.arraycopy(data, 0, bytes, 0, headerLength);
		return blockHeader;
	}

	KeyBlockHeader getBlockHeader() {
		return blockHeader;
	}

	int getHeaderLength() {
		return headerLength;
	}

	BigInteger getDataLength() {
		return dataLength;
	}

	byte[] getBytes() {
		return bytes;
	}

	String toTraceString() {
		return TKLMUtil.byteArrayToHexString(bytes);
	}
}
