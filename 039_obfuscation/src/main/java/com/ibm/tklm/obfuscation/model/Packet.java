package com.ibm.tklm.obfuscation.model;

import java.nio.charset.StandardCharsets;

/**
 * One packet of a key record: its type and its bytes.
 */
public class Packet {
	private final HeaderType type;
	private byte[] data;

	public Packet(HeaderType type) {
		this.type = type;
	}

	public HeaderType getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * The key type named at the start of an authentication packet (see RandomBytes.keyBytes).
	 */
	public KeyType getKeyType() {
		return KeyType.valueOf(new String(data, 0, 2, StandardCharsets.US_ASCII));
	}
}
