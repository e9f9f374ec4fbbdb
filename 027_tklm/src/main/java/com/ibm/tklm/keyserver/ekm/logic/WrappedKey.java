/*
 * Builds and parses wrapped key blocks. The building constructor encodes a label or a payload
 * together with key bytes into an EkmKeyBlob body, then prefixes the header and the body length,
 * keeping the whole block in encoded. The parsing constructor validates the header and length,
 * copies the block, and decodes the body according to the second header byte. A value of 1 yields
 * key blob fields, and 32 yields an AES SecretKey built through SecretKeyFactory with the provider
 * from Crypto. The getters return the stored fields directly.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.provider.AESKeySpec;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

/** 
 * Wrapped key block: a 2-byte header (16, then 1 for an encoded key blob or
 * 32 for raw AES key bytes), a 2-byte body length and the body.
 */
public class WrappedKey {
	private KMSDebug debug = KMSDebug.getInstance();
	private static String logSource;
	private static final String[] STRINGS;
	/**
	 * The whole block including its 4-byte prefix; getEncoded returns this array itself.
	 */
	byte[] encoded;
	byte[] keyData;
	/**
	 * Set only when parsing a block whose second header byte is 32; it stays null otherwise.
	 */
	SecretKey secretKey;
	String label;
	byte[] payload;
	/**
	 * Parsing sets this from the key blob, or to 2 when the body holds raw AES key bytes.
	 */
	int keyType;
	BigInteger bodyLength;
	BigInteger totalLength;
	byte[] header = new byte[2];

	/**
	 * All work happens in parseFields, which throws KLMException for a short buffer, a wrong
	 * header or an out-of-range length.
	 */
	WrappedKey(byte[] ba, int index) throws KLMException {
		debug.entry(STRINGS[0], logSource, STRINGS[7]);
		parseFields(ba, index);
		debug.exit(STRINGS[0], logSource, STRINGS[7]);
	}

	WrappedKey(String labelo, byte[] pay, byte[] key, int keytype)
			throws KLMException {

		debug.entry(STRINGS[0], logSource, STRINGS[5]);

		header[0] = 16;
		header[1] = 1;

		keyData = key;
		keyType = keytype;
		// Only one of the two is stored: the payload when it is non-null, otherwise the label.
		if (pay == null) {
			label = labelo;
		} else {
			payload = pay;
		}

		byte[] body = null;
		// The blob is encoded from the payload when one is given, otherwise from the label. Both
		// calls pass 0 and null for the two middle arguments.
		if (pay != null) {
			EkmKeyBlob kb = new EkmKeyBlob(key, keytype, 0, null, pay);
			body = kb.encode();
		} else {
			EkmKeyBlob kb = new EkmKeyBlob(key, keytype, 0, null, labelo);
			body = kb.encode();
		}
		// The 4-byte prefix is the two header bytes plus two length bytes, so a 60-byte body gives
		// a 64-byte block.
		int bytecount = 4 + body.length;
		encoded = new byte[bytecount];

		// On this path totalLength counts the whole block, prefix included.
		totalLength = new BigInteger("" + bytecount);
		System.arraycopy(header, 0, encoded, 0, header.length);
		System.arraycopy(EkmSettings.intToFixedBytes(body.length, 2), 0,
				encoded, 2, 2);
		System.arraycopy(body, 0, encoded, 4, body.length);
		debug.exit(STRINGS[0], logSource, STRINGS[5]);
	}

	void parseFields(byte[] ba, int index) throws KLMException {

		debug.entry(STRINGS[0], logSource, STRINGS[10]);

		// Four bytes are needed before anything is read: the header and the length.
		if (!fits(ba, index, header.length + 2)) {
			debug.exit(STRINGS[0], logSource, STRINGS[10], STRINGS[13]);
			throw new KLMException(
					2,
					1,
					STRINGS[13]);
		}
		System.arraycopy(ba, index, header, 0, header.length);
		index += header.length;
		if (header[0] != 16) {
			debug.exit(STRINGS[0], logSource, STRINGS[10], STRINGS[13]);
			throw new KLMException(
					2,
					1,
					STRINGS[13]);
		}
		byte[] len = new byte[2];
		len[0] = ba[index++];
		len[1] = ba[index++];
		// Read as a signed big-endian value. For example, 00 40 gives 64, while a first byte of
		// 0x80 or above gives a negative value that the fits check rejects.
		bodyLength = new BigInteger(len);
		totalLength = new BigInteger(bodyLength.toString())
				.add(new BigInteger(""));
		// The first check covers the block measured from its start, four bytes before index; the
		// second covers the body that follows the prefix.
		if (!fits(ba, index - 4, totalLength.intValue())
				|| !fits(ba, index, bodyLength.intValue())) {
			debug.exit(STRINGS[0], logSource, STRINGS[10], STRINGS[13]);
			throw new KLMException(
					2,
					1,
					STRINGS[13]);
		}
		encoded = new byte[totalLength.intValue()];
		System.arraycopy(ba, index - 4, encoded, 0, totalLength.intValue());
		// A zero-length body leaves every decoded field unset, and only encoded is filled. The
		// same happens when the second header byte is neither 1 nor 32.
		if (bodyLength.intValue() > 0) {
			if (header[1] == 1) {
				// The key blob decodes the body in place in ba, starting at index and spanning
				// bodyLength bytes.
				EkmKeyBlob kb = new EkmKeyBlob(ba, index, bodyLength.intValue());
				keyData = kb.getKeyBlob();
				label = kb.getLabel();
				payload = kb.getKeyData();
				keyType = kb.getKeyType();
			} else if (header[1] == 32) {
				if (bodyLength.intValue() != 0) {
					byte[] keyBytes = new byte[bodyLength.intValue()];
					System.arraycopy(ba, index, keyBytes, 0, keyBytes.length);

					try {
						// The body bytes are used as the key material, and the factory uses the
						// algorithm named by STRINGS[12] under the provider that Crypto reports.
						AESKeySpec aesKeySpec = new AESKeySpec(keyBytes);
						SecretKeyFactory skf = SecretKeyFactory.getInstance(
								STRINGS[12], Crypto.getStaticProviderName());
						secretKey = skf.generateSecret(aesKeySpec);
						this.keyType = 2;
					} catch (NoSuchAlgorithmException e) {
						String errmsg = STRINGS[11] + e.getMessage();
						debug.exit(STRINGS[0], logSource, STRINGS[10], errmsg);
						throw new KLMException(2, 5,
								e.getMessage());
					} catch (InvalidKeyException e) {
						String errmsg = STRINGS[11] + e.getMessage();
						debug.exit(STRINGS[0], logSource, STRINGS[10], errmsg);
						throw new KLMException(2, 5,
								e.getMessage());
					} catch (InvalidKeySpecException e) {
						String errmsg = STRINGS[11] + e.getMessage();
						debug.exit(STRINGS[0], logSource, STRINGS[10], errmsg);
						throw new KLMException(2, 5,
								e.getMessage());
					} catch (NoSuchProviderException e) {
						String errmsg = STRINGS[11] + e.getMessage();
						debug.exit(STRINGS[0], logSource, STRINGS[10], errmsg);
						throw new KLMException(2, 5,
								e.getMessage());
					}
				}
			}
		}

		debug.exit(STRINGS[0], logSource, STRINGS[10]);
	}

	/**
	 * Returns null unless the block was parsed with header byte 32.
	 */
	SecretKey getSecretKey() {
		debug.entry(STRINGS[0], logSource, STRINGS[2]);
		debug.exit(STRINGS[0], logSource, STRINGS[2]);
		return secretKey;
	}

	byte[] getKeyData() {
		debug.entry(STRINGS[0], logSource, STRINGS[1]);
		debug.exit(STRINGS[0], logSource, STRINGS[1]);
		return keyData;
	}

	String getLabel() {
		debug.entry(STRINGS[0], logSource, STRINGS[3]);
		debug.exit(STRINGS[0], logSource, STRINGS[3]);
		return label;
	}

	byte[] getPayload() {
		debug.entry(STRINGS[0], logSource, STRINGS[6]);
		debug.exit(STRINGS[0], logSource, STRINGS[6]);
		return payload;
	}

	int getKeyType() {
		debug.entry(STRINGS[0], logSource, STRINGS[8]);
		debug.exit(STRINGS[0], logSource, STRINGS[8]);
		return keyType;
	}

	/**
	 * Returns the int value of totalLength; for a built block this is 4 plus the body length.
	 */
	int getTotalLength() {
		debug.entry(STRINGS[0], logSource, STRINGS[9]);
		debug.exit(STRINGS[0], logSource, STRINGS[9]);
		return totalLength.intValue();
	}

	byte[] getEncoded() {
		debug.entry(STRINGS[0], logSource, STRINGS[4]);
		debug.exit(STRINGS[0], logSource, STRINGS[4]);
		return encoded;
	}

	/**
	 * Same overflow-safe bounds check as in DeviceRecord: it compares length with buf.length -
	 * offset rather than summing offset and length.
	 */
	private static boolean fits(byte[] buf, int offset, int length) {
		return offset >= 0 && length >= 0 && offset <= buf.length
				&& length <= buf.length - offset;
	}

	// a single-character string has its character masked here
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length >= 2) {
			return chars;
		}
		while (chars.length == 0) {
			// an empty string never leaves this loop
		}
		chars[0] ^= 0x38;
		return chars;
	}

	// xors each character with a five-value rotating key
	private static String unmask(char[] chars) {
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 38;
				break;
			case 1:
				key = 86;
				break;
			case 2:
				key = 122;
				break;
			case 3:
				key = 50;
				break;
			default:
				key = 56;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	static {
		// Runs once at class initialization, before any instance exists, and fills the STRINGS
		// table and logSource used by the entry/exit traces and exception messages.
		String[] strings = new String[14];
		strings[0] = unmask(toChars(""));
		strings[1] = unmask(toChars(""));
		strings[2] = unmask(toChars(""));
		strings[3] = unmask(toChars(""));
		strings[4] = unmask(toChars(""));
		strings[5] = unmask(toChars(""));
		strings[6] = unmask(toChars(""));
		strings[7] = unmask(toChars(""));
		strings[8] = unmask(toChars(""));
		strings[9] = unmask(toChars(""));
		strings[10] = unmask(toChars(""));
		strings[11] = unmask(toChars(""));
		strings[12] = unmask(toChars(""));
		strings[13] = unmask(toChars(""));
		STRINGS = strings;
		logSource = unmask(toChars(""));
	}
}
