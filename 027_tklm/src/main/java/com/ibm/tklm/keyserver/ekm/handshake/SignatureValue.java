/*
 * Plain holder filled by SignedMessage from a TAG_SIGNATURE element: the first byte goes to
 * algorithm and the rest to value, which is kept without copying.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * A signature and its algorithm (the low byte of the algorithm's TYPE_NEG67 value).
 */
public class SignatureValue {
	private byte algorithm;

	private byte[] value;

	public byte getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(byte algorithm) {
		this.algorithm = algorithm;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
