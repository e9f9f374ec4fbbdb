package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.keyserver.ekm.header.KeyDecoder;
import com.ibm.tklm.keyserver.ekm.logic.CryptoProvider;

import java.math.BigInteger;

public class SpikeRequestParser {

	KeyBlockV1 headerInfo;

	DsaKey header;

	BigInteger firstValue;

	BigInteger secondValue;

	Object payload;

	byte[] rawBytes;

	private KMSDebug debugLog = KMSDebug.getInstance();

	private static String logTag;

	private static final String[] messages;

	// decodes the packed, length-prefixed message strings
	static {
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int index = -1;
		int key = 35;
		boolean lastPart = false;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 96;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 18;
					break;
				default:
					mask = 66;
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
			chunkLength = '\u0005';
			index = -1;
			key = 96;
		}
		messages = decoded;
		logTag = messages[8];
	}

	SpikeRequestParser(byte[] arrayOfBytes, CryptoProvider crypto, KeyDecoder keyUnwrapper, int keyType) throws EkmException, KLMException {
		headerInfo = null;
		payload = null;
		debugLog.entry(messages[7], logTag, messages[2]);
		rawBytes = new byte[arrayOfBytes.length];
		System.arraycopy(arrayOfBytes, 0, rawBytes, 0, arrayOfBytes.length);
		parse(arrayOfBytes, crypto, keyUnwrapper, keyType);
		debugLog.exit(messages[7], logTag, messages[12]);
	}

	void parse(byte[] messageBuffer, CryptoProvider provider, KeyDecoder keyUnwrapper, int symKeyAlgorithm) throws EkmException, KLMException {
		debugLog.entry(messages[9], logTag, messages[15]);
		header = new DsaKey(messageBuffer);
		int offset = header.getPayloadOffset();

		try {
			headerInfo = header.getKeyBlock();

			debugLog.trace(messages[7], logTag, messages[11], messages[3] + offset);
			if (!(messageBuffer[offset] == (byte) 0x21 && messageBuffer[offset + 1] == (byte) 0x0)) {
				debugLog.exit(messages[7], logTag, messages[11], messages[6]);
				throw new KLMException(2, 1, messages[0], new Object[] { messages[4] });
			}

			byte[] payloadLength = new byte[2];
			System.arraycopy(messageBuffer, 2 + offset, payloadLength, 0, 2);
			BigInteger payloadLengthBI = new BigInteger(payloadLength);
			offset += 4;

			debugLog.trace(messages[7], logTag, messages[11], messages[1] + payloadLengthBI.intValue());

			if (symKeyAlgorithm == 0x21) {
				try {
					KeyBlockV0 keyBlock = new KeyBlockV0(messageBuffer, offset);
					payload = keyBlock;
					offset += keyBlock.getLength();
				} catch (KLMException e) {
					debugLog.trace(messages[7], logTag, messages[11], e);
					throw new KLMException(e);
				}
			} else {
				int payloadLengthValue = checkLength(payloadLengthBI, messageBuffer, offset);
				try {
					keyUnwrapper.decode(messageBuffer, offset);
					offset += payloadLengthValue;
					debugLog.trace(messages[7], logTag, messages[11],
							messages[10] + keyUnwrapper.getKey());
				} catch (EkmException e) {
					debugLog.trace(messages[7], logTag, messages[11], e);
					throw e;
				} catch (Exception e) {
					debugLog.trace(messages[7], logTag, messages[11], e);
					throw new KLMException(e);
				}

			}

			if (messageBuffer[offset] == (byte) 0x30 && messageBuffer[offset + 1] == (byte) 0x10) {
				debugLog.trace(messages[7], logTag, messages[11], messages[13]);
				EcKey pin = new EcKey(messageBuffer, offset);
				// skip over the block
				offset += pin.getLength();
			} else {
				debugLog.trace(messages[7], logTag, messages[11], messages[5]);
			}

			SpikeMessage3 m3 = new SpikeMessage3(messageBuffer, offset);

			if (!m3.verify(messageBuffer, 8, header.getMessageLength().intValue(), provider, headerInfo.getVerificationValue())) {
				// verification failed, the message is rejected
				debugLog.exit(messages[7], logTag, messages[11],
						messages[14]);
				throw new KLMException(2, 2, Device.getBundle().getString(messages[16]));
			}

		} catch (KLMException pe) {
			throw pe;
		}
		debugLog.exit(messages[7], logTag, messages[11]);
		return;
	}

	private int checkLength(BigInteger length, byte[] input, int offset) throws KLMException {
		int value = length.intValue();
		if (value < 0 || offset < 0 || offset > input.length || value > input.length - offset) {
			throw new KLMException(2, 1, messages[0], new Object[] { messages[4] });
		}
		return value;
	}

	Object getPayload() {
		return payload;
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

	int getHeaderLength() {
		return headerInfo.getLength() + 8;
	}
}
