package com.ibm.tklm.obfuscation.factories;

import com.ibm.tklm.obfuscation.model.KeyType;
import com.ibm.tklm.obfuscation.model.Payload;
import com.ibm.tklm.obfuscation.util.ByteCodec;
import com.ibm.tklm.obfuscation.util.RandomBytes;

import java.util.Random;

/**
 * This class is responsible for creation of the key payload that contains a
 * particular type of key block and for insertion of this payload into record
 * structure
 */
public class KeyRecordFactory {
	private static KeyRecordFactory instance = null;
	
	public static final int PAYLOAD_SIZE = 78; // The number of bytes of the padded payload
												// in each key record
	public static String label;
	public static final String keyName;
	public static final String keyAlias;
	public static final int RANDOM_LENGTH = 256;
	public static final int IV_SIZE = 12;
	public static final int BLOCK_LENGTH = 16;

	// decoded constant strings
	private static final String[] strings;

	static {
		String[] decoded = new String[4];
		int count = unpack("", 3, decoded, 0);
		unpack("", 20, decoded, count);
		strings = decoded;
		keyAlias = strings[2];
		keyName = strings[1];
		label = strings[3];
	}
	
	/**
	 * this method returns the singleton object of the KeyRecordFactory class
	 * @return return the KeyRecordFactory object
	 */
	public static KeyRecordFactory getInstance() {
		if (instance == null)
			instance = new KeyRecordFactory();
		return instance;
	}

	private KeyRecordFactory() {
	}

	/**
	 * this method returns the Payload object holding the key bytes of the
	 * specified type nested within random padding
	 * 
	 * @param keyType the keyRecord type that specifies the payload to be created
	 * @param data unused
	 * @return instance of the payload byte
	 * @throws Exception
	 */
	public Payload buildPacket(KeyType keyType, byte[] data) throws Exception {
		Payload payload = new Payload();
		int start = -1;
		int end = -1;
		byte[] packet = null;
		if (keyType == KeyType.K1) {
			byte[] knownBytes = RandomBytes.randomBytes(strings[0], RANDOM_LENGTH);
			packet = knownBytes;
			ByteCodec.toHex(knownBytes);
		} else if (keyType == KeyType.K2) {
			byte[] iv = RandomBytes.randomBytes(IV_SIZE);
			packet = iv;
			ByteCodec.toHex(iv);
		} else if (keyType == KeyType.K3) {
			byte[] bytes = RandomBytes.randomBlockA();
			packet = bytes;
			ByteCodec.toHex(bytes);
		} else if (keyType == KeyType.K4) {
			byte[] bytes = RandomBytes.randomBlockB();
			packet = bytes;
			ByteCodec.toHex(bytes);
		}

		start = RandomBytes.randomInt(1, PAYLOAD_SIZE - packet.length);
		end = start + packet.length - 1;
		byte[] bytes = padWithRandom(packet, start, end);
		payload.setBytes(bytes);
		payload.setStart(start);
		payload.setEnd(end);
		payload.setKeyType(keyType);

		return payload;
	}

	/**
	 * this helper method pads the data bytes with random bytes before and after
	 * the deterministic bytes
	 * 
	 * @param keyBytes the deterministic bytes
	 * @param start one more than the number of random bytes generated as
	 *            prefix
	 * @param end the end position of the key bytes (not used)
	 * @return a byte array of the size PAYLOAD_SIZE with keybytes nested within
	 *         it
	 * @throws Exception
	 */
	private static byte[] padWithRandom(byte[] keyBytes, int start, int end) throws Exception {
		byte[] padded = null;
		int size = PAYLOAD_SIZE;
		padded = new byte[size];

		Random random = new Random();

		byte[] bytes = null;
		if (start > 0) {
			byte[] random1 = new byte[start - 1];
			random.nextBytes(random1);
			bytes = new byte[random1.length + keyBytes.length];
			System.arraycopy(random1, 0, bytes, 0, random1.length);
			System.arraycopy(keyBytes, 0, bytes, random1.length, keyBytes.length);
			if (bytes.length < size) {
				int length = size - bytes.length;
				byte[] random2 = new byte[length];
				random.nextBytes(random2);
				System.arraycopy(bytes, 0, padded, 0, bytes.length);
				System.arraycopy(random2, 0, padded, bytes.length, random2.length);
			}
		}

		return padded;
	}

	// splits the length-prefixed constant strings into target and returns the next free index
	private static int unpack(String packed, int firstLength, String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			target[index++] = decode(packed.substring(pos, pos + length));
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	// reverses the XOR obfuscation of a constant string
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 103;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 42;
					break;
				case 5:
					mask = 41;
					break;
				default:
					mask = 49;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
