package com.ibm.tklm.obfuscation.util;

import com.ibm.tklm.obfuscation.model.KeyType;
import com.ibm.tklm.obfuscation.model.Payload;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

/**
 * Generation of the random bytes held in the key records.
 */
public class RandomBytes {
	private static final int PREFIX_LENGTH = 10;
	private static final int BLOCK_LENGTH = 16;
	private static final int MAX_BLOCK_LENGTH = 77;

	/**
	 * @return the encoded bytes of a new secret key of the given algorithm and size in bits
	 */
	public static byte[] randomBytes(String algorithm, int bits) throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance(algorithm);
		generator.init(bits, new SecureRandom());
		return generator.generateKey().getEncoded();
	}

	public static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}

	/**
	 * @return one block of random bytes
	 */
	public static byte[] randomBlockA() {
		return randomBytes(BLOCK_LENGTH);
	}

	/**
	 * @return random bytes of a random length that fits a payload
	 */
	public static byte[] randomBlockB() {
		return randomBytes(randomInt(1, MAX_BLOCK_LENGTH));
	}

	/**
	 * @return a random number from min to max, both included
	 */
	public static int randomInt(int min, int max) {
		return min + new SecureRandom().nextInt(max - min + 1);
	}

	/**
	 * @return the prefix of an authentication packet: the name of the key type followed by random
	 *         letters (read back by Packet.getKeyType)
	 */
	public static byte[] keyBytes(KeyType type) {
		SecureRandom random = new SecureRandom();
		StringBuilder prefix = new StringBuilder(type.name());
		while (prefix.length() < PREFIX_LENGTH) {
			prefix.append((char) ('a' + random.nextInt(26)));
		}
		return prefix.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * @return the key bytes of the payload, from its start to its end position (counted from 1)
	 */
	public static byte[] payloadBytes(Payload payload) {
		return Arrays.copyOfRange(payload.getBytes(), payload.getStart() - 1, payload.getEnd());
	}
}
