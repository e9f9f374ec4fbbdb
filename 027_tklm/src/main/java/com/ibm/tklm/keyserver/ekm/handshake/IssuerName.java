/*
 * Plain holder for a type byte and the name's encoded bytes. The array is kept by reference, and
 * both fields hold defaults until set.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * The issuer of a certificate, with its type (9 for a DER encoded X.500 name).
 */
public class IssuerName {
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
