package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.codec.KeyRequest;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;

import java.math.BigInteger;

public class SpikeResponseParser {

	SpikeHeader header;
	BigInteger modulus;
	BigInteger exponent;
	SpikeKeyBlock keyBlock;
	SpikeMessage macBlock;
	byte[] nonce;
	byte[] rawBytes;

	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;
	private static final String[] strings;

	SpikeBlock block = null;

	/*
	 * Decodes the packed string table: each segment is preceded by its length
	 * character and XOR-decoded with a per-part key and a 7-entry mask.
	 */
	static {
		String[] decoded = new String[23];
		int count = 0;
		String[] packed = { "", "" };
		char[] firstLengths = { '\u0005', '\u0005' };
		int[] keys = { 121, 10 };
		int[] mask = { 62, 118, 2, 94, 69, 54, 125 };
		for (int part = 0; part < packed.length; part++) {
			String source = packed[part];
			int length = firstLengths[part];
			int start = 0;
			while (true) {
				char[] chars = source.substring(start, start + length).toCharArray();
				int index = 0;
				do {
					chars[index] ^= (char) (keys[part] ^ mask[index % 7]);
				} while (++index < chars.length);
				decoded[count++] = new String(chars).intern();
				int next = start + length;
				if (next >= source.length()) {
					break;
				}
				length = source.charAt(next);
				start = next + 1;
			}
		}
		strings = decoded;
		className = strings[20];
	}

	SpikeResponseParser(byte[] bytes , EkmCrypto ekmCrypto, KeyRequest request) throws KLMException {
		debug.entry(strings[0], className, strings[13]);
		rawBytes = new byte[bytes.length];
		System.arraycopy(bytes, 0, rawBytes, 0, bytes.length);
		parse(bytes, ekmCrypto, request);
		
		debug.exit(strings[0], className, strings[7]);
	}

	void parse(byte[] bytes, EkmCrypto ekmCrypto, KeyRequest request) throws KLMException {
		debug.entry(strings[21], className, strings[6]);
		header = new SpikeHeader(bytes);
		try {
			int size = header.getHeaderLength();
			debug.trace(strings[0], className, strings[2], strings[8] + size);
			checkBounds(bytes, size, 2);
			/* Two space bytes precede the length fields. */
			if (bytes[size] == 0x20 && bytes[size + 1] == 0x20) {
				int index = size + 2;
				byte keySizeByte[] = new byte[2];
				checkBounds(bytes, index, keySizeByte.length);
				System.arraycopy(bytes, index, keySizeByte, 0, keySizeByte.length);
				BigInteger keySize = new BigInteger(keySizeByte);

				index += keySizeByte.length;
				// two more bytes are skipped before the block size
				index += 2;
				byte t_blockSizeByte[] = new byte[2];
				checkBounds(bytes, index, t_blockSizeByte.length);
				System.arraycopy(bytes, index, t_blockSizeByte, 0, t_blockSizeByte.length);
				BigInteger t_blockSize = new BigInteger(t_blockSizeByte);

				index += t_blockSizeByte.length;
				debug.trace(strings[14], className, strings[2], strings[17] + index);

				debug.trace(strings[15], className, strings[2], strings[16] + t_blockSize.intValue());
				checkBounds(bytes, index, t_blockSize.intValue());
				keyBlock = new SpikeKeyBlock(bytes, index, t_blockSize.intValue());

				index += t_blockSize.intValue();
				debug.trace(strings[15], className, strings[2], strings[19] + index);
				nonce = new byte[8];
				checkBounds(bytes, index, nonce.length);
				System.arraycopy(bytes, index, nonce, 0, nonce.length);

				index += nonce.length;

				/**
				 * check for EKM tagged data
				 */
				debug.trace(strings[15], className, strings[2], strings[10] + index);
				macBlock = new SpikeMessage(bytes, index, ekmCrypto, request);
				index += macBlock.getLength();
				EkmMessage message;
				checkBounds(bytes, index, 2);
				if (bytes[index] == 0x30 && bytes[index + 1] == 0x10) {
					debug.trace(strings[0], className, strings[2], strings[18]);
					index += 2;
					byte ekmLengthByte[] = new byte[2];
					checkBounds(bytes, index, ekmLengthByte.length);
					System.arraycopy(bytes, index, ekmLengthByte, 0, ekmLengthByte.length);
					index += ekmLengthByte.length;
					BigInteger ekmLength = new BigInteger(ekmLengthByte);
					debug.trace(strings[0], className, strings[2], strings[1] + ekmLength.intValue());
					checkBounds(bytes, index, ekmLength.intValue());
					message = new EkmMessage(bytes, index + ekmLength.intValue());
				} else {
					message = new EkmMessage(bytes, index);
					
				}
				if (!message.verify(bytes, 0x8, header.getMessageLength().intValue(), ekmCrypto, header.macInfo.getAlgorithm())) {
					debug.trace(strings[0], className, strings[2], strings[4] + header.macInfo.getAlgorithm());
					debug.trace(strings[0], className, strings[2], strings[12]);
					throw new KLMException(2, 2,
							MessageCatalog.getBundle().getString(strings[22]));
				}
			} else {
				debug.trace(strings[0], className, strings[2], strings[11]);
				throw new KLMException(2, 1, strings[9],
						new Object[] { strings[3] });
			}
		} catch (KLMException e) {
			throw e;
		}
		debug.exit(strings[0], className, strings[5]);
		debug.exit(strings[0], className, strings[2]);
	}

	private void checkBounds(byte[] bytes, int index, int length) throws KLMException {
		if (index < 0 || length < 0 || length > bytes.length - index) {
			throw new KLMException(2, 1, strings[9], new Object[] { strings[3] });
		}
	}

	SpikeHeader getHeader() {
		return header;
	}

	BigInteger getModulus() {
		return modulus;
	}

	BigInteger getExponent() {
		return exponent;
	}

	SpikeKeyBlock getKeyBlock() {
		return keyBlock;
	}

	SpikeMessage getMacBlock() {
		return macBlock;
	}

	byte[] getNonce() {
		return nonce;
	}

	byte[] getRawBytes() {
		return rawBytes;
	}

	int getTotalLength() {
		return block.getLength() + 0x8;
	}
}
