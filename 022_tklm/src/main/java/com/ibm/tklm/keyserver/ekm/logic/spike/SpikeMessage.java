package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmCryptoUtil;
import com.ibm.tklm.keyserver.ekm.logic.EkmKeyPolicy;

import java.math.BigInteger;

/**
 * The SpikeMessage class holds a Spike message made of a two-byte header, a
 * two-byte length and a payload. It can also build a MAC message over a part
 * of a parent buffer and verify such a MAC.
 */

public class SpikeMessage {
	byte[] header = new byte[2];
	BigInteger declaredLength;
	byte[] payload;
	byte[] data;
	BigInteger dataLength;
	private KMSDebug debug = KMSDebug.getInstance();
	private static final String[] strings;
	private static String component;

	byte[] key = null;

	/**
	 * This will construct a SpikeMessage whose data is the header followed by
	 * the MAC over a part of the parent buffer.
	 * 
	 * @param parentBuffer
	 *            - The buffer the MAC is computed over.
	 * @param parentOffset
	 *            - The offset of the covered bytes in the parent buffer.
	 * @param payloadSize
	 *            - The number of covered bytes.
	 * @param messageType
	 *            - The message type; only 1073 builds a MAC message.
	 * @param ekmCrypto
	 *            - The crypto helper computing the MAC.
	 * @param debugType
	 *            - Selects the MAC key.
	 * @throws KLMException
	 */
	SpikeMessage(byte[] parentBuffer, int parentOffset, int payloadSize,
			int messageType, EkmCryptoUtil ekmCrypto, byte debugType)
			throws KLMException {
		try {

			debug.entry(strings[11], component, strings[8]);
			int offset = 0;
			byte[] macBuffer;
			
			switch (messageType) {
			case 1073:
				switch (debugType) {
				case 0:
					key = EkmKeyPolicy.emptyBytesA;
					break;
				case 1:
					key = EkmKeyPolicy.emptyBytesB;
					break;
				case 2:
					key = EkmKeyPolicy.emptyBytesC;
					break;
				default:
					key = EkmKeyPolicy.hexToBytes(strings[6]);
				}
				break;
			default:
				debug.trace(strings[11], component, strings[3], strings[9] + messageType);
				debug.exit(strings[11], component, strings[3]);
				return;
			}
			data = new byte[4 + 20];

			dataLength = new BigInteger(strings[12]);
			data[offset++] = 4;
			data[offset++] = 49;
			data[offset++] = 0;
			data[offset++] = 20;
			macBuffer = ekmCrypto.hmac(strings[24], key, parentBuffer,
					parentOffset, payloadSize);
			System.arraycopy(macBuffer, 0, data, offset, macBuffer.length);

			debug.exit(strings[11], component, strings[3]);
			return;

		} catch (KLMException kEx) {

			throw passException(kEx);

		}

	}

	/**
	 * This will construct a SpikeMessage from a byte array.
	 * 
	 * @param buffer
	 *            - The byte array to be converted to a SpikeMessage object.
	 * @param dataOffset
	 *            - The offset of the message in the buffer.
	 * @throws KLMException
	 */
	SpikeMessage(byte[] buffer, int dataOffset) throws KLMException {

		debug.entry(strings[5], component, strings[26]);
		byte[] leftbuffer;
		int offset = dataOffset;
		try {

			if (dataOffset < 0 || buffer.length - dataOffset < 4) {
				throw new KLMException(2,
						20,
						ErrorCatalog.getInstance().getString(strings[18]));
			}

			header[0] = buffer[offset++];
			header[1] = buffer[offset++];

			if (header[0] != 4
					|| header[1] != 49) {

				debug.exit(strings[11], component, strings[14], strings[22] + header[0] + header[1]);
				throw new KLMException(2,
						20,
						ErrorCatalog.getInstance().getString(strings[18]));
			}

			leftbuffer = new byte[2];
			leftbuffer[0] = buffer[offset++];
			leftbuffer[1] = buffer[offset++];

			this.declaredLength = new BigInteger(leftbuffer);
			debug.exit(strings[11], component, strings[14], strings[1] + declaredLength.intValue());

			int length = this.declaredLength.intValue();
			if (length < 0 || length > buffer.length - offset) {
				throw new KLMException(2,
						20,
						ErrorCatalog.getInstance().getString(strings[18]));
			}

			if (this.declaredLength.intValue() != 0) {
				this.payload = new byte[this.declaredLength.intValue()];
				System.arraycopy(buffer, offset, this.payload, 0,
						this.declaredLength.intValue());
			}
		} catch (KLMException kEx) {
			throw passException(kEx);
		}

		this.dataLength = this.declaredLength.add(new BigInteger(""));
		int totalLength = this.dataLength.intValue();
		if (totalLength < 0 || totalLength > buffer.length - dataOffset) {
			throw new KLMException(2,
					20,
					ErrorCatalog.getInstance().getString(strings[18]));
		}
		this.data = new byte[this.dataLength.intValue()];
		System.arraycopy(buffer, dataOffset, this.data, 0,
				this.dataLength.intValue());

		debug.exit(strings[11], component, strings[14]);
	}

	int getDataLength() {
		return this.dataLength.intValue();
	}

	byte[] getData() {
		return this.data;
	}

	int getLength() {
		return declaredLength.intValue();
	}

	byte[] getHeader() {
		return header;
	}

	static int computeHeaderSize(int messageType) throws KLMException {
		int size = 4;
		switch (messageType) {
		case 0:
			break;
		case 1073:
			size += 20;
			break;
		default:
			throw new KLMException(2,
					20,
					ErrorCatalog.getInstance().getString(strings[4]));
		}
		return size;
	}

	boolean verifyMac(byte[] buffer, int offset, int size,
			EkmCryptoUtil ekmCrypto, byte debugType) throws KLMException {
		try {
			debug.entry(strings[11], component, strings[20]);
			switch (debugType) {
			case 0:
				key = EkmKeyPolicy.emptyBytesA;
				break;
			case 2:
				key = EkmKeyPolicy.emptyBytesC;
				break;
			default:
				key = EkmKeyPolicy.hexToBytes(strings[13]);
				debug.trace(strings[0], component, strings[10], strings[25]);
				debug.trace(strings[16], component, strings[19], strings[2] + debugType);

			}

		} catch (KLMException kEx) {

			throw passException(kEx);

		}
		HexDumpEncoder hex = new HexDumpEncoder();
		if (header[0] == 4
				&& header[1] == 49) {

			debug.exit(strings[11], component, strings[19], strings[15]);
			byte[] signedBuffer = new byte[size];
			System.arraycopy(buffer, offset, signedBuffer, 0, size);
			return ekmCrypto.verifyMac(strings[17], key, signedBuffer, payload);
		} else {
			debug.exit(strings[11], component, strings[21], strings[7]);
			return false;
		}
	}

	private static KLMException passException(KLMException kEx) {
		return kEx;
	}

	static {
		// Protect Strings: each chunk is preceded by its length and XOR-decoded
		String[] tokens = new String[27];
		int indx = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("");
		char delim = (char) 5;
		int st = -1;
		int val = 'W';
		boolean secondPart = false;
		while (true) {
			st++;
			String temp = sb.substring(st, st + delim);
			char[] chars = temp.toCharArray();
			int x = 0;
			do {
				chars[x] = (char) (chars[x]
						^ (val
						^ ((x%7) == 0 ? 'i'
						: (x%7) == 1 ? 0x2
						: (x%7) == 2 ? 0x3
						: (x%7) == 3 ? '`'
						: (x%7) == 4 ? 'Q'
						: (x%7) == 5 ? 'o'
						: 'T')));
				x++;
			} while (x < chars.length);
			tokens[indx++] = new String(chars).intern();
			if ((st += delim) < sb.length()) {
				delim = sb.charAt(st);
				continue;
			}
			if (secondPart) {
				break;
			}
			// switch to the second encoded part
			sb = new StringBuffer();
			sb.append("");
			delim = 46;
			st = -1;
			val = 15;
			secondPart = true;
		}

		strings = tokens;
		component = strings[23];
	}

}
