/*
 * Holds the result of a MAC verification: key identifier, an integer validity indicator, and
 * optional data and correlation bytes. The data and correlation fields are package-visible, not
 * private.
 */
package com.ibm.tklm.common.vobjects.kmip;

public class MACVerifyResponse {

	private String uniqueIdentifier;
	private int validityIndicator;
	byte[] data;
	byte[] correlationValue;
	/**
	 * Leaves data and correlationValue null.
	 */
	public MACVerifyResponse(String uniqueIdentifier, int validityIndicator) {
		super();
		this.uniqueIdentifier = uniqueIdentifier;
		this.validityIndicator = validityIndicator;
	}
	public MACVerifyResponse(String uniqueIdentifier, byte[] data, int validityIndicator, byte[] correlationValue) {
		super();
		this.uniqueIdentifier = uniqueIdentifier;
		this.validityIndicator = validityIndicator;
		this.data = data;
		this.correlationValue = correlationValue;
	}
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}
	public int getValidityIndicator() {
		return validityIndicator;
	}
	public byte[] getData() {
		return data;
	}
	public byte[] getCorrelationValue() {
		return correlationValue;
	}
	
	

}
