/*
 * Produces random key material and filler: tagged key-type bytes, digit text, salts, payloads,
 * blobs, secret keys, and byte ranges copied out of a ByteRange. Tags, the charset and algorithm
 * names and both alphabets come from STRINGS, which the static initializer decodes before it sets
 * the public constants from it. Salts, payloads and sizes use java.util.Random, while the
 * character strings, randomBytes and generateSecretKey use SecureRandom.
 */
package com.ibm.tklm.obfuscation.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.ibm.tklm.obfuscation.keydata.ByteRange;
import com.ibm.tklm.obfuscation.keydata.KeyIndex;

public class KeyMaterialUtils {

	/**
	 * Set from table entry 10 at class load.
	 */
	public static final String SECONDARY_NAME;

	/**
	 * Character source for randomAlphaString, set from table entry 2.
	 */
	public static final String ALPHABET_ONE;

	/**
	 * Character source for randomDigitString, set from table entry 5.
	 */
	public static final String ALPHABET_TWO;
	private final static String[] STRINGS;

	public KeyMaterialUtils() {
	}

	/**
	 * Chooses a tag by KeyIndex, appends seven random characters and encodes the result with the
	 * charset named in the table; a KeyIndex outside K1 to K4 leaves keyTag null, and
	 * concatenation turns that into the text null.
	 */
	public static byte[] getKeyTypeBytes(KeyIndex keytype) throws Exception {
		byte[] keyTypeBytes = null;
		String keyTag = null;
		String randomPrefix = randomAlphaString(7);
		if (keytype == KeyIndex.K4) {
			keyTag = STRINGS[0];
		} else if (keytype == KeyIndex.K1) {
			keyTag = STRINGS[1];
		} else if (keytype == KeyIndex.K2) {
			keyTag = STRINGS[8];
		} else if (keytype == KeyIndex.K3) {
			keyTag = STRINGS[4];
		}
		keyTag = keyTag + randomPrefix;

		try {
			keyTypeBytes = keyTag.getBytes(STRINGS[6]);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		}

		return keyTypeBytes;

	}

	/**
	 * With min 1 and max 77, the span is 77, so floor(77 * d) + 1 with d in [0, 1) gives 1 through
	 * 77; the long casts keep max - min + 1 from overflowing int.
	 */
	public static int randomInt(int min, int max) {

		int i = 0;
		Random rand = new Random();

		// add 1 to make the top value inclusive
		i = (int) ((long) (((long) max - min + 1L) * rand.nextDouble()) + min);

		return i;
	}

	/**
	 * Builds a random string of 1 to 77 characters and returns its bytes in the platform default
	 * charset.
	 */
	public static byte[] generateRandomText() throws Exception {
		int size = randomInt(1, 77);

		String text = randomDigitString(size);
		ByteCodec.encodeToString(text.getBytes());

		return text.getBytes();
	}

	/**
	 * Fills eight bytes from java.util.Random and returns the same array after passing it to
	 * ByteCodec.encode.
	 */
	public static byte[] generateRandomSalt() {
		byte[] salt = new byte[8];

		Random randomGenerator = new Random();
		randomGenerator.nextBytes(salt);
		ByteCodec.encode(salt);
		return salt;

	}

	public static byte[] generateRandomBlob() throws Exception {
		byte[] blob = null;
		// The requested blob length is between 10 and 100 inclusive; ByteCodec.createBlob supplies
		// the bytes.
		int size = randomInt(10, 100);
		blob = ByteCodec.createBlob(size);

		return blob;

	}

	public static byte[] generateRandomPayload() {
		// The payload length is 1 to 78 bytes, filled by java.util.Random.
		byte[] payLoadArray = new byte[randomInt(1, 78)];
		Random randomGenerator = new Random();
		randomGenerator.nextBytes(payLoadArray);

		ByteCodec.encode(payLoadArray);
		return payLoadArray;

	}

	public static String extractRangeString(ByteRange byteRange) throws IOException {
		return ByteCodec.encodeToString(extractRangeBytes(byteRange));
	}

	/**
	 * Start and end are 1-based and inclusive: start 3 and end 5 give a count of 3 and copy
	 * data[2] through data[4]. An end below start - 1 makes the count negative, and the allocation
	 * throws.
	 */
	public static byte[] extractRangeBytes(ByteRange byteRange) throws IOException {
		byte[] byteArray;
		int byteCount = (byteRange.getEnd() - byteRange.getStart()) + 1;

		byte[] encodedAttributeValue = byteRange.getData();
		byteArray = new byte[byteCount];
		System.arraycopy(encodedAttributeValue, (byteRange.getStart() - 1), byteArray, 0, byteCount);

		return byteArray;
	}

	public static byte[] randomBytes(int length) throws Exception {
		byte rand[] = new byte[length];

		// The SecureRandom algorithm name comes from the table; getInstance throws
		// NoSuchAlgorithmException if no provider supplies it.
		SecureRandom.getInstance(STRINGS[9]).nextBytes(rand);
		ByteCodec.encode(rand);
		return rand;

	}

	/**
	 * Initializes the KeyGenerator for the given algorithm with the requested bit size and a named
	 * SecureRandom, then returns the raw encoded key.
	 */
	public static byte[] generateSecretKey(String algorithm, int bits) throws Exception {
		SecureRandom sr = SecureRandom.getInstance(STRINGS[10]);
		KeyGenerator kgen = KeyGenerator.getInstance(algorithm);
		kgen.init(bits, sr);
		SecretKey skey = kgen.generateKey();

		return skey.getEncoded();
	}

	/**
	 * The index bound comes from table entry 7 but the character comes from ALPHABET_ONE, so entry
	 * 7 must not be longer than ALPHABET_ONE or charAt throws.
	 */
	private static String randomAlphaString(int length) {
		StringBuilder sb = new StringBuilder();
		SecureRandom random = new SecureRandom();
		int n;
		for (n = 0; n < length; n++) {

			int index = random.nextInt(KeyMaterialUtils.STRINGS[7].length());

			char c = KeyMaterialUtils.ALPHABET_ONE.charAt(index);
			sb.append(c);
		}

		return sb.toString();
	}

	/**
	 * Same scheme, with entry 3 as the bound and ALPHABET_TWO as the character source.
	 */
	private static String randomDigitString(int length) {
		StringBuilder sb = new StringBuilder();
		SecureRandom random = new SecureRandom();
		int n;
		for (n = 0; n < length; n++) {

			int index = random.nextInt(KeyMaterialUtils.STRINGS[3].length());

			char c = KeyMaterialUtils.ALPHABET_TWO.charAt(index);
			sb.append(c);
		}

		return sb.toString();
	}

	// decodes the string table, first from one source and then from a second one
	static {
		// Runs the same decoding loop with its own seven-position key and eleven slots; the public
		// constants are read from the table only after STRINGS is assigned.
		String[] as = new String[11];
		int i = 0;
		String s = "";
		int j = s.length();
		char c = '\003';
		int k = -1;
		boolean lastPart = false;
		while (true) {
			k++;
			char[] ac = s.substring(k, k + c).toCharArray();
			int n = 0;
			do {
				int key;
				switch (n % 7) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 14;
					break;
				case 4:
					key = 125;
					break;
				case 5:
					key = 38;
					break;
				default:
					key = 33;
					break;
				}
				ac[n] = (char) (ac[n] ^ key);
				n++;
			} while (n < ac.length);
			as[i++] = new String(ac).intern();
			k += c;
			if (k < j) {
				c = s.charAt(k);
			} else if (!lastPart) {
				s = "";
				j = s.length();
				c = '\n';
				k = -1;
				lastPart = true;
			} else {
				break;
			}
		}
		STRINGS = as;
		ALPHABET_TWO = STRINGS[5];
		ALPHABET_ONE = STRINGS[2];
		SECONDARY_NAME = STRINGS[10];
	}
}
