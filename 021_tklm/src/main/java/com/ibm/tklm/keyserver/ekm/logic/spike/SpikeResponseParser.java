/*
 * Parses a response message held in a byte array, entirely from within the constructor, so the
 * getters return parsed parts only after construction succeeds. One offset cursor walks the buffer
 * in a fixed order: a DsaKey header gives the payload offset, a 0x20 0x20 tag and two-byte length
 * fields follow, then a KeyBlockV2, an 8-byte salt, a SymmetricKeyBlock, an optional block tagged
 * 0x30 0x10, and finally a SpikeMessage3. The message is accepted only if that SpikeMessage3
 * verifies against the header's verification value, and any failure surfaces as a KLMException.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.header.KeyDecoder;
import com.ibm.tklm.keyserver.ekm.logic.CryptoProvider;

import java.math.BigInteger;

public class SpikeResponseParser {

	KeyBlockV1 headerInfo;

	DsaKey header;

	BigInteger firstValue;

	BigInteger secondValue;

	KeyBlockV2 payloadBlock;

	SymmetricKeyBlock payloadInfo;

	byte[] salt;
	
	byte[] rawBytes;

	private KMSDebug debugLog = KMSDebug.getInstance();

	private static String logTag;

	/**
	 * Log and exception text is looked up by index in this table, which the static block below
	 * fills.
	 */
	private static final String[] messages;

	// decodes the packed, length-prefixed message strings
	static {
		String[] decoded = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int index = -1;
		int key = 94;
		boolean lastPart = false;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 117;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 49;
					break;
				default:
					mask = 74;
					break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			} while (position < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((index += chunkLength) < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0010';
			index = -1;
			key = 41;
		}
		messages = decoded;
		logTag = messages[10];
	}

	SpikeResponseParser(byte[] message, CryptoProvider cryptoProvider, KeyDecoder keyUnwrapper) throws KLMException {
		headerInfo = null;
		debugLog.entry(messages[15], logTag, messages[9]);
		// The whole input is copied before parsing, so later changes to the caller's array do not
		// affect what getRawBytes returns.
		rawBytes = new byte[message.length];
		System.arraycopy(message, 0, rawBytes, 0, message.length);
		parse(message, cryptoProvider, keyUnwrapper);
		debugLog.exit(messages[15], logTag, messages[19]);
	}

	void parse(byte[] input, CryptoProvider crypto, KeyDecoder unwrapper) throws KLMException {

		debugLog.entry(messages[11], logTag, messages[6]);
		header = new DsaKey(input);
		int offset = header.getPayloadOffset();

		try {

			debugLog.trace(messages[15], logTag, messages[14], messages[16] + offset);
			if (!(input[offset] == (byte) 0x20 && input[offset + 1] == (byte) 0x20)) {
				debugLog.trace(messages[15], logTag, messages[14], messages[7]);
				throw new KLMException(2, 1, messages[2], new Object[] { messages[20] });
			}

			// first length field, its value is not used
			byte[] realLength = new byte[2];
			// The compound assignment moves the cursor before the copy, so with a payload offset P
			// this reads bytes P+2 and P+3.
			System.arraycopy(input, offset += 2, realLength, 0, 2);
			new BigInteger(realLength);

			// skip two bytes
			offset += 2;

			// length of the following block
			byte[] payloadLength = new byte[2];
			// With payload offset P the cursor is now P+6, so the block length comes from bytes
			// P+6 and P+7 and bytes P+4 and P+5 are passed over; for example, P = 20 reads bytes
			// 26 and 27, and the block starts at 28.
			System.arraycopy(input, offset += 2, payloadLength, 0, 2);
			// BigInteger reads the two bytes as signed big-endian, so 0x00 0x30 gives 48, while a
			// first byte of 0x80 or above gives a negative value, which checkLength rejects.
			BigInteger payloadLengthBI = new BigInteger(payloadLength);

			offset += 2;

			debugLog.trace(messages[5], logTag, messages[14], messages[1] + offset);

			debugLog.trace(messages[12], logTag, messages[14], messages[0] + payloadLengthBI.intValue());

			int payloadLengthValue = checkLength(payloadLengthBI, input, offset);
			payloadBlock = new KeyBlockV2(input, offset, payloadLengthValue);
			offset += payloadLengthValue;

			debugLog.trace(messages[12], logTag, messages[14], messages[8] + offset);

			// The salt is the 8 bytes right after the KeyBlockV2, and the cursor then moves past
			// them to the SymmetricKeyBlock.
			salt = new byte[8];
			System.arraycopy(input, offset, salt, 0, 8);
			offset += salt.length;

			debugLog.trace(messages[12], logTag, messages[14], messages[17] + offset);

			payloadInfo = new SymmetricKeyBlock(input, offset, crypto, unwrapper);
			offset += payloadInfo.getLength();

			SpikeMessage3 m3;

			// is the optional 0x30 0x10 block present?
			if (input[offset] == (byte) 0x30 && input[offset + 1] == (byte) 0x10) {
				debugLog.trace(messages[15], logTag, messages[14], messages[18]);
				// get the length of the block
				byte[] messageLength = new byte[2];
				// The cursor skips the two tag bytes before the copy and then the two length
				// bytes, so the validated length is measured from the start of the block body.
				System.arraycopy(input, offset += 2, messageLength, 0, 2);
				offset += 2;

				BigInteger messageLengthBI = new BigInteger(messageLength);
				debugLog.trace(messages[15], logTag, messages[14], messages[21] + messageLengthBI.intValue());

				offset += checkLength(messageLengthBI, input, offset);
				m3 = new SpikeMessage3(input, offset);
			} else {
				m3 = new SpikeMessage3(input, offset);
			}

			// Verification covers the buffer from byte 8 up to the message length recorded in the
			// header, and a false result rejects the whole response.
			if (!m3.verify(input, 8, header.getMessageLength().intValue(), crypto, header.keyBlock.getVerificationValue())) {
				// verification failed, the message is rejected
				debugLog.trace(messages[15], logTag, messages[14], messages[4] + header.keyBlock.getVerificationValue());
				debugLog.trace(messages[15], logTag, messages[14], messages[22]);
				throw new KLMException(2, 2, Device.getBundle().getString(messages[13]));
			}

		} catch (KLMException pe) {
			throw pe;
		}
		debugLog.exit(messages[15], logTag, messages[3]);
		debugLog.exit(messages[15], logTag, messages[14]);
	}

	/**
	 * Rejects a length that is negative or that runs past the end of the input; for example, with
	 * a 100-byte input and offset 28, a length of 72 is accepted and 73 throws.
	 */
	private int checkLength(BigInteger length, byte[] input, int offset) throws KLMException {
		int value = length.intValue();
		if (value < 0 || offset < 0 || offset > input.length || value > input.length - offset) {
			throw new KLMException(2, 1, messages[2], new Object[] { messages[20] });
		}
		return value;
	}

	DsaKey getHeader() {
		return header;
	}

	BigInteger getFirstValue() {
		return firstValue;
	}

	BigInteger getSecondValue() {
		return secondValue;
	}

	KeyBlockV2 getPayloadBlock() {
		return payloadBlock;
	}

	SymmetricKeyBlock getPayloadInfo() {
		return payloadInfo;
	}

	byte[] getSalt() {
		return salt;
	}

	byte[] getRawBytes() {
		return rawBytes;
	}
	
	int getHeaderLength() {
		return headerInfo.getLength() + 8;
	}
}
