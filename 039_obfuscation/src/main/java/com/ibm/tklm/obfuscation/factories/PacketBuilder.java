package com.ibm.tklm.obfuscation.factories;

import com.ibm.tklm.obfuscation.model.HeaderType;
import com.ibm.tklm.obfuscation.model.KeyType;
import com.ibm.tklm.obfuscation.model.Packet;
import com.ibm.tklm.obfuscation.util.ByteCodec;
import com.ibm.tklm.obfuscation.util.RandomBytes;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * This class is responsible for creating the packets for the records
 */
public class PacketBuilder {

	private String keyA;
	private String keyB;
	private int keyId1;
	private int keyId2;
	private int keyId3;
	private int keyId4;
	private int blockSize;
	private int pairSize;
	private int prefixLength;

	// decoded constant strings for key A and key B
	private static final String[] strings = unpack("");
	
	private static PacketBuilder instance = null;

	/**
	 * this method returns the singleton object of the Packet Builder class
	 * @return returns the PacketBuilder singleton
	 */
	public static PacketBuilder getInstance() {
		if (instance == null)
			instance = new PacketBuilder();
		return instance;
	}

	private PacketBuilder() {
		keyA = strings[1];
		keyB = strings[0];
		keyId1 = 193;
		keyId2 = 320;
		keyId3 = 321;
		keyId4 = 400;
		blockSize = 24;
		pairSize = 16;
		prefixLength = 10;
	}

	/**
	 * this method builds a new packet object based on the specified parameters
	 * 
	 * @param isKeyA specifies whether or not to use key A for the authentication packet
	 * @param type the key type used to generate the prefix when none is given
	 * @param prefix the bytes placed first in the packet, generated from the type when null
	 * @return an instance of the authentication packet
	 * @throws Exception
	 */
	public Packet buildAuthPacket(boolean isKeyA, KeyType type, byte[] prefix) throws Exception {
		Packet packet = new Packet(HeaderType.H1);
		if (prefix == null) {
			prefix = RandomBytes.keyBytes(type);
		}
		byte[] key = isKeyA ? keyA.getBytes() : keyB.getBytes();
		byte[] id1 = ByteCodec.intToBytes(keyId1);
		byte[] id2 = ByteCodec.intToBytes(keyId2);

		ByteBuffer buffer = ByteBuffer.allocate(blockSize);
		buffer.put(prefix);
		buffer.put(key);
		buffer.put(id1);
		buffer.put(id2);
		byte[] bytes = buffer.array();

		packet.setData(bytes);
		return packet;
	}

	/**
	 * this method builds the header packet corresponding to a key record
	 * 
	 * @param start the start position of the data bytes specified in its corresponding header packet
	 * @param end the end position of the data bytes specified in its corresponding header packet
	 * @return an instance of the header packet
	 */
	public Packet buildHeaderPacket(int start, int end) {
		Packet packet = new Packet(HeaderType.H2);
		ByteBuffer buffer = ByteBuffer.allocate(pairSize);
		buffer.put(ByteCodec.intToBytes(start));
		buffer.put(ByteCodec.intToBytes(end));
		buffer.put(ByteCodec.intToBytes(keyId3));
		buffer.put(ByteCodec.intToBytes(keyId4));
		byte[] bytes = buffer.array();
		packet.setData(bytes);
		return packet;
	}

	/**
	 * this method builds a response packet corresponding to a particular packet of type H1
	 * 
	 * @param request the request packet for which to create the response packet
	 * @return an instance of a packet of type H3
	 * @throws Exception
	 */
	public Packet buildResponsePacket(Packet request) throws Exception {
		byte[] bytes = null;
		if (request.getType() == HeaderType.H1) {
			bytes = Arrays.copyOfRange(request.getData(), 0, 10);
		}
		Packet packet = new Packet(HeaderType.H3);
		ByteBuffer buffer = ByteBuffer.allocate(prefixLength);
		buffer.put(bytes);

		bytes = buffer.array();
		packet.setData(bytes);
		return packet;
	}

	// splits the length-prefixed constant strings and reverses their XOR obfuscation
	private static String[] unpack(String packed) {
		String[] result = new String[2];
		int count = 0;
		int length = 6;
		int pos = 0;
		while (true) {
			result[count++] = decode(packed.substring(pos, pos + length));
			pos += length;
			if (pos >= packed.length()) {
				return result;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 31;
					break;
				default:
					mask = 104;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
