/*
 * Holds a key share as a group id and raw key bytes. The array is kept by reference, and getData
 * returns null until setPublicKeyData runs.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * One side's key share: the key exchange group (its TYPE4 value) and the encoded public key.
 */
public class Extension {
	private int curveId;

	private byte[] publicKeyData;

	public int getCurveId() {
		return curveId;
	}

	public void setCurveId(int curveId) {
		this.curveId = curveId;
	}

	public void setPublicKeyData(byte[] publicKeyData) {
		this.publicKeyData = publicKeyData;
	}

	/** The encoded public key. */
	public byte[] getData() {
		return publicKeyData;
	}
}
