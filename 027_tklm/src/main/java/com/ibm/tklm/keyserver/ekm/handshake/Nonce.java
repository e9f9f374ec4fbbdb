/*
 * Holds a nonce's bytes as given, without copying; ResponseMessage stores the whole nonce element
 * value here.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * A random value that one side of a key exchange contributes.
 */
public class Nonce {
	private byte[] value;

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
