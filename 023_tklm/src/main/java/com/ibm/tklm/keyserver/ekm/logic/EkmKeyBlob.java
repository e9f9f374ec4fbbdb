/*
 * Builds and reads a length-prefixed key blob made of a 2-byte header, a 2-byte body length and a
 * body. The first constructor encodes either a label or a key secret through EkmKeyBlob2, with
 * header subtype 0x01, and assembles the blob. The second constructor hands the bytes to parse.
 * For subtype 0x01, parse gets the body fields back from EkmKeyBlob2. For subtype 0x20, it turns
 * the body into an AES SecretKey from the Crypto provider. The getters return the fields set by
 * whichever path ran, and each logs entry and exit.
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

public class EkmKeyBlob {

	/**
	 * parse accepts a blob only when the first byte is 0x10. The second byte selects how the body
	 * is read: 0x01 means an EkmKeyBlob2 body, and 0x20 means raw AES key bytes.
	 */
	byte[] header = new byte[2];
	BigInteger length;
	byte[] iv;
	String label;
	byte[] digest;
	SecretKey secretKey;
	int keyType;
	byte[] blob;
	BigInteger totalLength;
	private KMSDebug debugLogger = KMSDebug.getInstance();
	private static String className;

	/**
	 * Only one of keysecret and label is used. A non-null keysecret is stored as digest and
	 * encoded, and label is then ignored and left null. Otherwise label is stored and encoded.
	 */
	EkmKeyBlob(String label, byte[] keysecret, byte[] initialIV, int keyType) throws KLMException {

		debugLogger.entry(strings[1], className, strings[3]);

		header[0] = 0x10;
		header[1] = (byte) 0x01;
		this.iv = initialIV;

		this.keyType = keyType;

		if (keysecret == null)
			this.label = label;
		else
			this.digest = keysecret;

		byte[] encoded;
		if (keysecret != null) {
			encoded = new EkmKeyBlob2(this.iv, keyType, 0, null, keysecret).encode();
		} else
			encoded = new EkmKeyBlob2(this.iv, keyType, 0, null, label).encode();

		// The blob is the body length plus the 2 header bytes plus a 2-byte length. For example, a
		// 20-byte encoding gives a 24-byte blob: header at 0–1, length 20 at 2–3 and body at 4–23.
		this.blob = new byte[encoded.length + header.length + 2 * 1];

		this.totalLength = new BigInteger("" + blob.length);

		System.arraycopy(header, 0, blob, 0, header.length);

		// The stored length counts only the encoded body and leaves out the 4-byte prefix.
		System.arraycopy(RequestHandler.intToBytesSized(encoded.length, 2), 0, blob, header.length, 2);

		System.arraycopy(encoded, 0, blob, header.length + 2 * 1, encoded.length);

		debugLogger.exit(strings[1], className, strings[3]);

	}

	EkmKeyBlob(byte[] data, int offset) throws KLMException {

		debugLogger.entry(strings[1], className, strings[13]);

		parse(data, offset);

		debugLogger.exit(strings[1], className, strings[13]);

	}

	/**
	 * Reads one blob starting at offset in data. The header and length take 4 bytes and must be
	 * present. The length check below only bounds the copy of totalLength bytes.
	 */
	void parse(byte[] data, int offset) throws KLMException {

		int currentOffset = offset;

		debugLogger.entry(strings[1], className, strings[9]);

		System.arraycopy(data, currentOffset, header, 0, header.length);

		currentOffset = currentOffset + header.length;

		if (header[0] != (byte) 0x10) {
			debugLogger.exit(strings[1], className, strings[9], strings[12]);
			throw new KLMException(2, 1, strings[12]);
		}
		byte[] tempLength = new byte[2];

		tempLength[0] = data[currentOffset];
		currentOffset++;

		tempLength[1] = data[currentOffset];
		currentOffset++;

		// The two bytes are read as a signed big-endian number. 0x00 0x30 gives 48, while a first
		// byte of 0x80 or more gives a negative value, which is rejected below.
		this.length = new BigInteger(tempLength);

		this.totalLength = this.length.add(new BigInteger(""));

		// This rejects negative lengths and any length greater than the bytes left in data from
		// offset.
		if (this.length.signum() < 0 || this.totalLength.signum() < 0
				|| this.totalLength.compareTo(BigInteger.valueOf(data.length - offset)) > 0) {
			debugLogger.exit(strings[1], className, strings[9], strings[12]);
			throw new KLMException(2, 1, strings[12]);
		}

		blob = new byte[this.totalLength.intValue()];

		// The copy starts at offset rather than currentOffset, so the stored blob begins with the
		// header bytes.
		System.arraycopy(data, offset, blob, 0, this.totalLength.intValue());

		// With a zero length, or a subtype other than 0x01 or 0x20, no body is read. In that case
		// iv, label, digest and secretKey keep their default values.
		if (this.length.intValue() > 0) {
			if (this.header[1] == (byte) 0x01) {
				// The body starts right after the 4-byte prefix and is length bytes long.
				EkmKeyBlob2 ekmKeyBlob = new EkmKeyBlob2(data, currentOffset, this.length.intValue());
				this.iv = ekmKeyBlob.getPayload();
				this.label = ekmKeyBlob.getLabel();
				this.digest = ekmKeyBlob.getEncodedKey();

				this.keyType = ekmKeyBlob.getKind();
			} else if (this.header[1] == (byte) 0x20)
			{
				if (this.length.intValue() != 0)
				{
					byte[] key = new byte[this.length.intValue()];
					System.arraycopy(data, currentOffset, key, 0, key.length);
					AESKeySpec sk;
					sk = null;
					try {
						sk = new AESKeySpec(key);
						// The key type is set to 2 for every key built here. Each of the four
						// checked exceptions is rethrown as KLMException(2, 5) carrying the
						// cause's message.
						this.secretKey = SecretKeyFactory.getInstance(strings[11], Crypto.getStaticProviderName()).generateSecret(sk);
						this.keyType = 2;
					} catch (NoSuchAlgorithmException e) {
						debugLogger.exit(strings[1], className, strings[9], strings[10] + e.getMessage());
						throw new KLMException(2, 5, e.getMessage());
					} catch (InvalidKeyException e) {
						debugLogger.exit(strings[1], className, strings[9], strings[10] + e.getMessage());
						throw new KLMException(2, 5, e.getMessage());
					} catch (InvalidKeySpecException e) {
						debugLogger.exit(strings[1], className, strings[9], strings[10] + e.getMessage());
						throw new KLMException(2, 5, e.getMessage());
					} catch (NoSuchProviderException e) {
						debugLogger.exit(strings[1], className, strings[9], strings[10] + e.getMessage());
						throw new KLMException(2, 5, e.getMessage());
					}
				}
			}

		}
		debugLogger.exit(strings[1], className, strings[9]);

	}

	/**
	 * Returns null unless parse read a 0x20 body of nonzero length.
	 */
	SecretKey getSecretKey() {

		debugLogger.entry(strings[1], className, strings[5]);

		debugLogger.exit(strings[1], className, strings[5]);

		return this.secretKey;
	}

	byte[] getIv() {

		debugLogger.entry(strings[1], className, strings[4]);

		debugLogger.exit(strings[1], className, strings[4]);

		return this.iv;
	}

	String getLabel() {

		debugLogger.entry(strings[1], className, strings[6]);

		debugLogger.exit(strings[1], className, strings[6]);

		return this.label;
	}

	byte[] getDigest() {
		debugLogger.entry(strings[1], className, strings[8]);

		debugLogger.exit(strings[1], className, strings[8]);

		return this.digest;
	}

	int getKeyType() {
		debugLogger.entry(strings[1], className, strings[0]);

		debugLogger.exit(strings[1], className, strings[0]);

		return this.keyType;
	}

	/**
	 * In the building constructor this equals blob.length, which is the body length plus 4.
	 */
	int getTotalLength() {
		debugLogger.entry(strings[1], className, strings[2]);

		debugLogger.exit(strings[1], className, strings[2]);

		return this.totalLength.intValue();
	}

	/**
	 * Returns the field itself, so a caller that writes into the array changes this object's blob.
	 */
	byte[] getBlob() {

		debugLogger.entry(strings[1], className, strings[7]);

		debugLogger.exit(strings[1], className, strings[7]);

		return this.blob;

	}

	private static final String[] strings = new String[14];

	// decodes the obfuscated string table once when the class is loaded
	static {
		strings[13] = charsToString(
				xorToChars(""));
		strings[12] = charsToString(
				xorToChars(""));
		strings[11] = charsToString(
				xorToChars(""));
		strings[10] = charsToString(
				xorToChars(""));
		strings[9] = charsToString(
				xorToChars(""));
		strings[8] = charsToString(
				xorToChars(""));
		strings[7] = charsToString(
				xorToChars(""));
		strings[6] = charsToString(
				xorToChars(""));
		strings[5] = charsToString(
				xorToChars(""));
		strings[4] = charsToString(
				xorToChars(""));
		strings[3] = charsToString(
				xorToChars(""));
		strings[2] = charsToString(
				xorToChars(""));
		strings[1] = charsToString(
				xorToChars(""));
		strings[0] = charsToString(
				xorToChars(""));
		className = charsToString(
				xorToChars(""));
	}
	// single-character strings get an extra XOR on their only character
	private static char[] xorToChars(String xorchars) {
		char[] chars = xorchars.toCharArray();
		if (chars.length < 2) {
			if (chars.length == 0)
				return chars;
			chars[0] ^= 43;
		}
		return chars;
	}
	/**
	 * XORs each character in place with a key chosen by its position mod 5, cycling through 113,
	 * 6, 113, 110, 43. The result is interned, so equal strings share one instance.
	 */
	private static String charsToString(char[] chars) {
		for (int i = 0, j = chars.length; i < j; ++i) {
			switch (i % 5) {
			case (0): {
				chars[i] ^= 113;
				continue;
			}
			case (1): {
				chars[i] ^= 6;
				continue;
			}
			case (2): {
				chars[i] ^= 113;
				continue;
			}
			case (3): {
				chars[i] ^= 110;
				continue;
			}
			default: {
				chars[i] ^= 43;
				continue;
			}
			}
		}
		return new String(chars).intern();
	}
	}
