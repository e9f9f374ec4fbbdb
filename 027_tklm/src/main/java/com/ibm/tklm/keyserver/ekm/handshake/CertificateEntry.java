/*
 * Plain holder for a format byte and the certificate bytes. The array is kept by reference, with
 * type 0 and data null until set.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * A certificate's encoding, with its format (4 for X.509).
 */
public class CertificateEntry {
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
