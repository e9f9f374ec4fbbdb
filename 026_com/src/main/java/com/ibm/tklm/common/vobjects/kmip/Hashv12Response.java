/*
 * Holds the output bytes of a hash operation, plus an optional correlation value that stays null
 * when the one-argument constructor is used.
 */
package com.ibm.tklm.common.vobjects.kmip;

public class Hashv12Response {
	private byte[] data;
	private byte[] correlationValue;
	
	public Hashv12Response(byte[] data) {
		this.data = data;
	}
	public Hashv12Response(byte[] data, byte[] correlationValue) {
		this.data = data;
		this.correlationValue = correlationValue;
	}
	public byte[] getData() {
		return data;
	}
	public byte[] getCorrelationValue() {
		return correlationValue;
	}
}
