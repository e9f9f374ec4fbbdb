/*
 * Plain holder for a format byte and the trusted key hash bytes. The array is stored by reference,
 * and data is null until setData is called.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * The hashes of the public keys that one side trusts (20 bytes each), with their format.
 */
public class ChainEntry {
	private byte type;

	private byte[] data;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
