/*
 * Holds the result of a MAC operation: key identifier, MAC bytes and an optional correlation
 * value, which stays null with the two-argument constructor.
 */
package com.ibm.tklm.common.vobjects.kmip;

public class MACResponse {

	private String uniqueIdentifier;
	private byte[] data;
	private byte[] correlationValue;
	
	public MACResponse(String uniqueIdentifier,
			byte[] data) {
		super();
		this.uniqueIdentifier = uniqueIdentifier;
		this.data = data;
	}
	public MACResponse(String uniqueIdentifier,
			byte[] data, byte[] correlationValue) {
		super();
		this.uniqueIdentifier = uniqueIdentifier;
		this.data = data;
		this.correlationValue = correlationValue;
	}
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}
	public byte[] getData() {
		return data;
	}
	public byte[] getCorrelationValue() {
		return correlationValue;
	}
	
}
