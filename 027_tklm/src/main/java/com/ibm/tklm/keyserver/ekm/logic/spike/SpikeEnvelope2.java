/*
 * Builds and parses a framed envelope laid out as a 2-byte type, a 2-byte big-endian body length
 * and then the body. The building constructor handles only type 0x431. It writes the header bytes
 * 04 31 00 14 and then a 20-byte MAC that EkmCrypto computes over the preceding message bytes,
 * using a key chosen by key instance. The parsing constructor checks for the 04 31 header and
 * reads the length. It keeps the body in payload and the whole frame in encoded. verifyPayload
 * later checks payload as a MAC over caller-supplied bytes, and getHeaderLength gives the frame
 * size expected for each message type.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.AlgorithmFilter;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;

import java.math.BigInteger;

public class SpikeEnvelope2 {

	
	/**
	 * Filled only by the parsing constructor. An envelope built by the other constructor keeps {0,
	 * 0} here, so verifyPayload returns false for it.
	 */
	byte[] header = new byte[2];
	BigInteger bodyLength;
	byte[] payload;
	byte[] encoded;
	BigInteger totalLength;
	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;
	/**
	 * Chosen again on every build or verify from keyInstance. verifyPayload has no case for
	 * instance 1, so there it takes the default key.
	 */
	byte[] key = null;

	private static final String[] strings;

	static {
		String[] ss = new String[17];
		ss[0] = decode(unmask(""));
		ss[1] = decode(unmask(""));
		ss[2] = decode(unmask(""));
		ss[3] = decode(unmask(""));
		ss[4] = decode(unmask(""));
		ss[5] = decode(unmask(""));
		ss[6] = decode(unmask(""));
		ss[7] = decode(unmask(""));
		ss[8] = decode(unmask(""));
		ss[9] = decode(unmask(""));
		ss[10] = decode(unmask(""));
		ss[11] = decode(unmask(""));
		ss[12] = decode(unmask(""));
		ss[13] = decode(unmask(""));
		ss[14] = decode(unmask(""));
		ss[15] = decode(unmask(""));
		ss[16] = decode(unmask(""));
		strings = ss;
		className = decode(unmask(""));
	}

	SpikeEnvelope2(byte[] messageBytes, int offset, int precedingBytes,
			int messageType, EkmCrypto ekm, byte keyInstance)
			throws KLMException {
		final String METHOD = strings[9];
		int index = 0;
		debug.entry(METHOD, className, strings[15]);
		switch(messageType) {
		case 0x431:
			switch (keyInstance) {
			case 0:
				key = AlgorithmFilter.emptyBytesH;
				break;
			case 1:
				key = AlgorithmFilter.emptyBytesI;
				break;
			case 2:
				key = AlgorithmFilter.emptyBytesJ;
				break;
			default:
				key = AlgorithmFilter.hexToBytes(strings[8]);
				break;
			}
			// 24 bytes = 4 header bytes + a 20-byte MAC, matching getHeaderLength(0x431).
			encoded = new byte[24];
			totalLength = new BigInteger(strings[14]);
			// Splits the type big-endian: 0x431 >> 8 gives 0x04 and the cast keeps the low byte
			// 0x31.
			encoded[index] = (byte) (0x431 >> 8);
			++index;
			encoded[index] = (byte) (0x431);
			++index;
			// Body length 0x14 = 20 written big-endian as 00 14, the size of the MAC that follows.
			encoded[index] = (byte) (0x14 >> 8);
			++index;
			encoded[index] = (byte) (0x14);
			++index;
			byte[] mac = ekm.computeMac(strings[7],
					key, messageBytes, offset, precedingBytes);
			// The MAC lands at offset 4. It must be at most 20 bytes or the copy overruns encoded.
			System.arraycopy(mac, 0, encoded, index, mac.length);
			break;
		// Any other message type is only traced, so encoded and totalLength stay null.
		default:
			debug.trace(METHOD, className, strings[15],
					strings[16] + messageType);
		}
		debug.exit(METHOD, className, strings[15]);
	}

	SpikeEnvelope2(byte[] buffer, int startIndex) throws KLMException {
		final String METHOD = strings[9];
		debug.entry(METHOD, className, strings[12]);
		int index = startIndex;
		header[0] = buffer[index];
		++index;
		header[1] = buffer[index];
		++index;
		if ((header[0]) != 0x04 || (header[1]) != 0x31) {
			debug.exit(METHOD, className, strings[12], strings[11] + header[0]
					+ header[1]);
			throw new KLMException(
					2,
					20,
					MessageCatalog.getInstance().getString(strings[10]));
		}
		// Get body length
		byte[] lb = new byte[2];
		lb[0] = buffer[index];
		++index;
		lb[1] = buffer[index];
		++index;
		// BigInteger reads the two bytes as signed two's complement. 00 14 gives 20, but a first
		// byte of 0x80 or more gives a negative length, which the check below rejects.
		bodyLength = new BigInteger(lb);

		debug.exit(METHOD, className, strings[12],
				strings[13] + bodyLength.intValue());

		int bodyLen = bodyLength.intValue();
		// The body must fit after the 4 header bytes, so a length larger than what remains in the
		// buffer fails instead of throwing from arraycopy.
		if (bodyLen < 0 || bodyLen > buffer.length - index) {
			throw new KLMException(
					2,
					20,
					MessageCatalog.getInstance().getString(strings[10]));
		}

		// A zero-length body leaves payload null.
		if (bodyLen != 0) {
			payload = new byte[bodyLen];
			System.arraycopy(buffer, index, payload, 0, bodyLen);
		}

		totalLength = bodyLength.add(new BigInteger(""));
		int total = totalLength.intValue();
		// The whole frame, counted from startIndex, must lie inside the buffer before it is copied
		// into encoded.
		if (total < 0 || total > buffer.length - startIndex) {
			throw new KLMException(
					2,
					20,
					MessageCatalog.getInstance().getString(strings[10]));
		}
		encoded = new byte[total];
		System.arraycopy(buffer, startIndex, encoded, 0, total);
		debug.exit(METHOD, className, strings[12]);
	}

	int getTotalLength() {
		return totalLength.intValue();
	}

	byte[] getEncoded() {
		return encoded;
	}

	int getBodyLength() {
		return bodyLength.intValue();
	}

	byte[] getHeader() {
		return header;
	}

	/**
	 * Gives the frame size for a type: 4 for type 0, and 4 + 20 = 24 for 0x431. Any other type
	 * throws.
	 */
	static int getHeaderLength(int messageType) throws KLMException {
		int length = 4;
		switch (messageType) {
		case 0x0000:
			break;
		case 0x0431:
			length += 20;
			break;
		default:
			throw new KLMException(2,
					20,
					MessageCatalog.getInstance().getString(strings[10]));
		}
		return length;
	}

	boolean verifyPayload(byte[] buffer, int offset, int precedingBytes,
			EkmCrypto ekm, byte keyInstance) throws KLMException {
		final String METHOD = strings[9];
		debug.entry(METHOD, className, strings[6]);

		switch (keyInstance) {
		case 0:
			key = AlgorithmFilter.emptyBytesH;
			break;
		case 2:
			key = AlgorithmFilter.emptyBytesJ;
			break;
		default:
			key = AlgorithmFilter.hexToBytes(strings[8]);
			debug.trace(strings[5], className, strings[4], strings[3]);
			debug.trace(strings[5], className, strings[4], strings[2]
					+ keyInstance);

		}
		HexDumpEncoder hde = new HexDumpEncoder();

		// Rejects envelopes whose header is not 04 31 before any MAC work is done.
		if (header[0] != 0x04 || header[1] != 0x31) {
			debug.exit(METHOD, className, strings[6], strings[0]);
			return false;
		}
		debug.exit(METHOD, className, strings[4], strings[1]);

		// Only the precedingBytes bytes from offset are passed to verifyMac, which checks payload
		// against them with the chosen key.
		byte[] data = new byte[precedingBytes];
		System.arraycopy(buffer, offset, data, 0, precedingBytes);
		return ekm.verifyMac(strings[7], key, data,
				payload);

	}

	// Single-character strings carry an extra mask on their only character.
	private static char[] unmask(String s) {
		char[] cs = s.toCharArray();
		// Only strings of exactly one character get this extra step; all others pass through
		// unchanged.
		if (cs.length == 1) {
			cs[0] ^= 0x65;
		}
		return cs;
	}

	// Decodes characters masked with a five-character XOR key.
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 87;
				break;
			case 1:
				k = 77;
				break;
			case 2:
				k = 80;
				break;
			case 3:
				k = 116;
				break;
			default:
				k = 101;
				break;
			}
			cs[i] = (char) (cs[i] ^ k);
		}
		return new String(cs).intern();
	}

}
