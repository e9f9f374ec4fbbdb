package com.ibm.tklm.obfuscation.model;

/**
 * The padded payload of a key record: the key bytes stand from position start to end (counted
 * from 1) within the random padding.
 */
public class Payload {
	private byte[] bytes;
	private int start;
	private int end;
	private KeyType keyType;

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public KeyType getKeyType() {
		return keyType;
	}

	public void setKeyType(KeyType keyType) {
		this.keyType = keyType;
	}
}
