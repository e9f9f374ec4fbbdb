/*
 * Builds and reads a key header: two marker bytes (16, then a variant byte), a two-byte payload
 * length, then the payload. The first constructor serializes key data with either a salt or a
 * password through PayloadWrapper and keeps the result in encoded. The second constructor calls
 * parse on a byte array at an offset. For variant 1, parse decodes the payload back into key data,
 * password, salt and key type; for variant 32, it turns the raw bytes into an AES SecretKey. The
 * getters return whatever fields the chosen path set, so fields the other path fills stay null.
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

public class KeyHeader {

	/**
	 * Marker bytes: index 0 must be 16 when parsing; index 1 selects how the payload is read.
	 */
	byte[] header = new byte[2];
	/**
	 * Set only by parse, never by the building constructor.
	 */
	BigInteger payloadLength;
	byte[] encoded;
	/**
	 * Filled only when parse meets variant 32.
	 */
	SecretKey secretKey;
	byte[] keyData;
	String password;
	byte[] salt;
	int keyType;
	BigInteger totalLength;

	private KMSDebug logger = KMSDebug.getInstance();

	KeyHeader(String password, byte[] salt, byte[] keyData, int keyType) throws KLMException {

		logger.entry(strings[7], className, strings[13]);

		header[0] = 16;
		header[1] = 1;

		this.keyData = keyData;
		this.keyType = keyType;
		// A non-null salt takes precedence, so only one of password and salt is stored.
		if (salt == null) {
			this.password = password;
		} else {
			this.salt = salt;
		}

		byte[] payload;
		if (salt != null) {
			payload = new PayloadWrapper(keyData, keyType, 0, null, salt).getEncoded();
		} else {
			payload = new PayloadWrapper(keyData, keyType, 0, null, password).getEncoded();
		}

		// The two extra pairs of bytes are the marker bytes and the length field: a 40-byte
		// payload gives a 44-byte encoded header.
		encoded = new byte[payload.length + 2 + 2];
		// Equals encoded.length here, so getTotalLength matches getEncoded().length for a built
		// header.
		totalLength = new BigInteger("" + encoded.length);

		System.arraycopy(header, 0, encoded, 0, header.length);
		System.arraycopy(ByteUtil.toBytes(payload.length, 2), 0, encoded, header.length, 2);
		System.arraycopy(payload, 0, encoded, header.length + 2, payload.length);


		logger.exit(strings[7], className, strings[2]);
	}

	KeyHeader(byte[] key, int ldx) throws KLMException {

		logger.entry(strings[7], className, strings[5]);

		parse(key, ldx);

		logger.exit(strings[7], className, strings[20]);
	}

	void parse(byte[] ekm, int ldx) throws KLMException {

		logger.entry(strings[7], className, strings[12]);

		int x = 0;
		System.arraycopy(ekm, ldx + x, header, x, header.length);
		x += header.length;

		// Only the first marker byte is checked; an unknown variant byte passes and later leaves
		// the payload fields unset.
		if (header[0] != 16) {
			logger.exit(strings[7], className, strings[24], strings[16]);
			throw new KLMException(2, 1,
					strings[17]);
		}

		byte[] encodedSize = new byte[2];
		encodedSize[0] = ekm[ldx + x];
		x++;
		encodedSize[1] = ekm[ldx + x];
		x++;
		// BigInteger reads the two bytes as a signed big-endian value: {0x01, 0x2C} gives 300,
		// while a first byte of 0x80 or above gives a negative length, which the check below
		// skips.
		payloadLength = new BigInteger(encodedSize);

		totalLength = payloadLength.add(new BigInteger(""));

		encoded = new byte[totalLength.intValue()];

		System.arraycopy(ekm, ldx, encoded, 0, totalLength.intValue());

		if (payloadLength.intValue() > 0) {
			if (header[1] == 1) {
				// The wrapper reads payloadLength bytes starting just past the length field, at
				// ldx + 4.
				PayloadWrapper wrapper = new PayloadWrapper(ekm, ldx + x, payloadLength.intValue());
				keyData = wrapper.getKeyData();
				password = wrapper.getPassword();
				salt = wrapper.getSalt();
				keyType = wrapper.getKeyType();
			} else if (header[1] == 32 && payloadLength.intValue() != 0) {
				byte[] rawKey = new byte[payloadLength.intValue()];
				System.arraycopy(ekm, ldx + x, rawKey, 0, rawKey.length);

				SecretKeyFactory kf;
				try {
					AESKeySpec spec = new AESKeySpec(rawKey);
					// The factory comes from the configured static provider, so a missing provider
					// surfaces as NoSuchProviderException below.
					kf = SecretKeyFactory.getInstance(strings[1], Crypto.getStaticProviderName());
					secretKey = kf.generateSecret(spec);
					// Key type 2 is fixed for this raw-key variant.
					keyType = 2;
				} catch (NoSuchAlgorithmException e) {
					logger.exit(strings[7], className, strings[24], strings[4] + e.getMessage());
					throw new KLMException(2, 5, e.getMessage());
				} catch (InvalidKeyException e) {
					logger.exit(strings[7], className, strings[24], strings[22] + e.getMessage());
					throw new KLMException(2, 5, e.getMessage());
				} catch (InvalidKeySpecException e) {
					logger.exit(strings[7], className, strings[24], strings[22] + e.getMessage());
					throw new KLMException(2, 5, e.getMessage());
				} catch (NoSuchProviderException e) {
					logger.exit(strings[7], className, strings[24], strings[22] + e.getMessage());
					throw new KLMException(2, 5, e.getMessage());
				}

			}

		}

		logger.exit(strings[7], className, strings[24]);
	}


	SecretKey getSecretKey() {
		logger.entry(strings[7], className, strings[27]);

		logger.exit(strings[7], className, strings[8]);

		return secretKey;
	}

	byte[] getKeyData() {
		logger.entry(strings[7], className, strings[26]);

		logger.exit(strings[7], className, strings[25]);

		return keyData;
	}

	String getPassword() {

		logger.entry(strings[21], className, strings[14]);

		logger.exit(strings[7], className, strings[0]);

		return password;
	}

	byte[] getSalt() {

		logger.entry(strings[7], className, strings[23]);

		logger.exit(strings[7], className, strings[6]);

		return salt;
	}

	int getKeyType() {
		logger.entry(strings[7], className, strings[11]);

		logger.exit(strings[7], className, strings[19]);

		return keyType;
	}



	int getTotalLength() {
		logger.entry(strings[7], className, strings[3]);

		logger.exit(strings[7], className, strings[15]);

		return totalLength.intValue();
	}

	byte[] getEncoded() {
		logger.entry(strings[7], className, strings[18]);

		logger.exit(strings[7], className, strings[9]);

		return encoded;
	}

	private static String className;
	private static final String[] strings;

	// Decodes the scrambled string table: two blocks of length-prefixed segments, each XOR-masked
	static {
		final int[] mask = {94, 49, 46, 57, 55, 81, 52};
		String[] decoded = new String[28];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 14;
		int position = -1;
		int segmentKey = 110;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				// Each character is XORed with the segment key combined with a mask entry, and the
				// mask repeats every seven characters.
				chars[index] = (char) (chars[index] ^ (segmentKey ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				// The character right after a segment gives the next segment's length.
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second block restarts with its own segment length and key, and the loop stops
			// once that block is used up.
			lastBlock = true;
			data = "";
			dataLength = data.length();
			segmentLength = 10;
			position = -1;
			segmentKey = 91;
		}
		strings = decoded;
		// Every entry and exit log call passes this value as the class tag.
		className = strings[10];
	}

}
