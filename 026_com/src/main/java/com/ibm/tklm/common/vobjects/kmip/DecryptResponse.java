/*
 * Holds the result of a decrypt operation: the key identifier, the output bytes and an optional
 * correlation value. It is immutable apart from the arrays it shares with its caller.
 */
package com.ibm.tklm.common.vobjects.kmip;

public class DecryptResponse {

	private String uniqueIdentifier;
	private byte[] data;
	private byte[] correlationValue;
	
	/**
	 * This two-argument form leaves correlationValue null.
	 */
	public DecryptResponse(String aUniqueIdentifier, byte[] aData) {
		uniqueIdentifier = aUniqueIdentifier;
		data = aData;
	}
	public DecryptResponse(String aUniqueIdentifier, byte[] aData, byte[] aCorrelationValue) {
		uniqueIdentifier = aUniqueIdentifier;
		data = aData;
		correlationValue = aCorrelationValue;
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
