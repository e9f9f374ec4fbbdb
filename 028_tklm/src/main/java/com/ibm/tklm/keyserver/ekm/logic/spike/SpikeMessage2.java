/*
 * Builds and parses a small framed message: two header bytes (4 and 49), a two-byte signed
 * big-endian length, then a payload. For outgoing messages that payload is a 20-byte MAC computed
 * by CryptoHelper over caller data, with the key chosen by a key-type byte. The parsing
 * constructor reads the header and length from a received buffer, then copies out the payload and
 * the whole frame. verify then checks a received MAC against caller-supplied bytes, so it relies
 * on the header and payload that parsing filled in.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;
import com.ibm.tklm.keyserver.ekm.logic.EkmKeyPolicy;

import java.math.BigInteger;

public class SpikeMessage2 {	
	/**
	 * Only the parsing constructor fills these two bytes. On a built message they stay zero, so
	 * verify on that instance returns false.
	 */
	byte[] header = new byte[2];
	BigInteger payloadLength;
	byte[] payload;
	byte[] data;
	BigInteger totalLength;

	/**
	 * Reassigned by every build or verify call, so it holds the key for the latest spikeKeyType.
	 */
	byte[] key = null;

	private KMSDebug logger = KMSDebug.getInstance();
	private static String className;

	public static final int TYPE_HEADER = 1073;

	private static final String[] STRINGS;

	// Decodes the obfuscated string table used for log and lookup texts
	static {
		String[] table = new String[27];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\n';
		int position = -1;
		outer: while (true) {
			int seed = 28;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int state = pass;
				int stateCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int seedValue = seed;
				int decoding;
				if (charCount <= 1) {
					decoding = 0;
				} else {
					decoding = 1;
				}
				while (true) {
					if (decoding != 0) {
						int remaining = limit;
						char[] target = buffer;
						int seedCopy = seedValue;
						limit = remaining;
						if (remaining <= charIndex) {
							String decoded = new String(buffer).intern();
							int limitCopy = limit;
							switch (state) {
							case 0:
								table[count++] = decoded;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								STRINGS = table;
								className = STRINGS[4];
								break outer;
							default:
								table[count++] = decoded;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = ""
										.length();
								chunkLength = '.';
								position = -1;
								break;
							}
							seed = 31;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int xorSeed = seedValue;
					char[] current = buffer;
					int pos = charIndex;
					while (true) {
						char[] out = current;
						int targetIndex = pos;
						int seedKey = xorSeed;
						char original = current[pos];
						int salt;
						switch (charIndex % 7) {
						case 0:
							salt = 10;
							break;
						case 1:
							salt = 53;
							break;
						case 2:
							salt = 79;
							break;
						case 3:
							salt = 8;
							break;
						case 4:
							salt = 61;
							break;
						case 5:
							salt = 66;
							break;
						default:
							salt = 82;
							break;
						}
						out[targetIndex] = (char) (original ^ (seedKey ^ salt));
						charIndex++;
						if (seedValue != 0) {
							decoding = 1;
							break;
						}
						xorSeed = seedValue;
						current = buffer;
						pos = seedValue;
					}
				}
			}
		}
	}

	/**
	 * Only type 1073 produces a frame. Any other type only logs, leaving data and totalLength
	 * unset.
	 */
	SpikeMessage2(byte[] payload, int off, int payloadLength, int type, CryptoHelper helper, byte spikeKeyType) throws KLMException {
		logger.entry(STRINGS[23], className, STRINGS[2]);

		switch (type) {
		case TYPE_HEADER:
			// Key types 0, 1 and 2 use fixed MAC keys from EkmKeyPolicy. Any other value uses a
			// key built from a hex entry in STRINGS.
			switch (spikeKeyType) {
			case 0: key = EkmKeyPolicy.macKeyType0; break;
			case 1: key = EkmKeyPolicy.macKeyType1; break;
			case 2: key = EkmKeyPolicy.macKeyType2; break;
			default: key = EkmKeyPolicy.hexToBytes(STRINGS[18]);
			}
			
			/**
			 * Length 24 because header length is 4 and MAC length is 20.
			 */
			data = new byte[24];
			int i = 0;
			totalLength = new BigInteger(STRINGS[9]);
			
			// 4 and 0x31 (49) are the header that parsing and verify accept. The bytes 0x00 0x14
			// encode the length 20, the MAC size, so the frame is 4 + 20 = 24 bytes.
			data[i++] = (byte) 0x04;
			data[i++] = (byte) 0x31;
			data[i++] = (byte) 0x00;
			data[i++] = (byte) 0x14;
			
			// The MAC covers payloadLength bytes of payload starting at off and is copied in at
			// index 4. A MAC longer than 20 bytes makes arraycopy throw.
			byte[] mac = helper.computeMac(STRINGS[17], key, payload, off, payloadLength);
			System.arraycopy(mac, 0, data, i, mac.length);
			break;
		default:
			logger.trace(STRINGS[1], className, STRINGS[3], STRINGS[24] + type);
		}

		logger.exit(STRINGS[1], className, STRINGS[3]);
	}

	SpikeMessage2(byte[] buffer, int off) throws KLMException {
		logger.entry(STRINGS[1], className, STRINGS[26]);

		// Header and length need four bytes, so a negative off or fewer than four remaining bytes
		// is rejected before any read.
		if (off < 0 || buffer.length - off < 4) {
			throw malformedMessage();
		}

		int i = off;
		header[0] = buffer[i++];
		header[1] = buffer[i++];

		if (header[0] == 4 && header[1] == 49) {
			byte[] length = new byte[2];
			length[0] = buffer[i++];
			length[1] = buffer[i++];

			// The two bytes are read as a signed value: 0x00 0x14 gives 20, while 0x80 0x00 gives
			// -32768, which the next check rejects.
			payloadLength = new BigInteger(length);
			logger.exit(STRINGS[1], className, STRINGS[6], STRINGS[8] + payloadLength.intValue());

			// The payload must fit after the length field. For example, with a 30-byte buffer and
			// off 0, i is 4, so at most 26 bytes are allowed.
			if (payloadLength.signum() < 0 || payloadLength.intValue() > buffer.length - i) {
				throw malformedMessage();
			}

			// A zero length leaves payload null, and verify passes that null on to verifyMac.
			if (payloadLength.intValue() != 0) {
				payload = new byte[payloadLength.intValue()];
				System.arraycopy(buffer, i, payload, 0, payloadLength.intValue());
			}
		} else {
			logger.exit(STRINGS[1], className, STRINGS[6], STRINGS[5] + header[0] + header[1]);
			throw new KLMException(2, 20,
					MessageCatalog.getInstance().getString(STRINGS[0]));
		}
		totalLength = payloadLength.add(new BigInteger(""));
		// Sign, 31-bit and remaining-space checks make intValue exact and keep the copy below
		// within the buffer.
		if (totalLength.signum() < 0 || totalLength.bitLength() > 31
				|| totalLength.intValue() > buffer.length - off) {
			throw malformedMessage();
		}
		// data copies the frame from off, header included.
		data = new byte[totalLength.intValue()];
		System.arraycopy(buffer, off, data, 0, totalLength.intValue());
		logger.exit(STRINGS[1], className, STRINGS[6]);
	}

	/**
	 * Every malformed-input rejection during parsing throws this same error.
	 */
	private static KLMException malformedMessage() {
		return new KLMException(2, 20,
				MessageCatalog.getInstance().getString(STRINGS[0]));
	}

	int getTotalLength() {
		return totalLength.intValue();
	}

	byte[] getData() {
		return data;
	}

	int getPayloadLength() {
		return payloadLength.intValue();
	}

	byte[] getHeader() {
		return header;
	}

	/**
	 * Type 0 gives 4 bytes (header and length only), type 1073 gives 4 + 20 = 24, and any other
	 * type throws.
	 */
	static int headerSize(int type) throws KLMException {
		int size = 4;

		switch (type) {
		case 0:
			break;
		case TYPE_HEADER:
			size += 20;
			break;
		default:
			throw new KLMException(2, 20,
					MessageCatalog.getInstance().getString(STRINGS[15]));
		}

		return size;
	}

	/**
	 * Unlike the building constructor, key type 1 has no case here and falls to the default key.
	 */
	boolean verify(byte[] buffer, int off, int dataToBeVerifiedLength, CryptoHelper helper, byte spikeKeyType) throws KLMException {
		logger.entry(STRINGS[1], className, STRINGS[19]);
		switch (spikeKeyType) {
		case 0: key = EkmKeyPolicy.macKeyType0;
			break;
		case 2: key = EkmKeyPolicy.macKeyType2;
			break;
		default:
			key = EkmKeyPolicy.hexToBytes(STRINGS[16]);
				logger.trace(STRINGS[13], className, STRINGS[14], STRINGS[25]);
				logger.trace(STRINGS[7], className, STRINGS[20], STRINGS[21] + spikeKeyType);
		}

		new HexDumpEncoder();

		boolean verified = false;

		// The MAC check runs only for a parsed 4/49 header. It copies dataToBeVerifiedLength bytes
		// from off and compares their MAC with the stored payload.
		if ((header[0] == 4) && (header[1] == 49)) {
			logger.exit(STRINGS[1], className, STRINGS[20], STRINGS[12]);

			// This local shadows the field, so verify leaves the parsed frame in data untouched.
			byte[] data = new byte[dataToBeVerifiedLength];

			System.arraycopy(buffer, off, data, 0, dataToBeVerifiedLength);

			verified = helper.verifyMac(STRINGS[11], key, data, payload);
		} else {
			logger.exit(STRINGS[1], className, STRINGS[10], STRINGS[22]);
		}

		return verified;
	}
}
