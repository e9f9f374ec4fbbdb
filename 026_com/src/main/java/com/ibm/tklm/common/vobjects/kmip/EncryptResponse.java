/*
 * Holds the result of an encrypt operation: key identifier, output bytes, IV/counter/nonce, and
 * optionally a correlation value and an authenticated-encryption tag. Three constructors fill
 * successively more of these fields, and any field not passed stays null.
 */
package com.ibm.tklm.common.vobjects.kmip;

public class EncryptResponse {

	private String uniqueIdentifier;
	private byte[] data;
	private byte[] ivCounterNonce;
	private byte[] correlationValue;
	private byte[] authenticateEncryptionTag;
	
	/**
	 * Leaves correlationValue and authenticateEncryptionTag null.
	 */
	public EncryptResponse(String aUniqueIdentifier, byte[] aData, byte[] aIvCounterNonce) {
		uniqueIdentifier = aUniqueIdentifier;
		data = aData;
		ivCounterNonce = aIvCounterNonce;
	}
	/**
	 * Leaves only authenticateEncryptionTag null.
	 */
	public EncryptResponse(String aUniqueIdentifier, byte[] aData, byte[] aIvCounterNonce, byte[] aCorrelationValue) {
		uniqueIdentifier = aUniqueIdentifier;
		data = aData;
		ivCounterNonce = aIvCounterNonce;
		correlationValue = aCorrelationValue;
	}
	/**
	 * Fills every field. The arrays are stored by reference, not copied.
	 */
	public EncryptResponse(String aUniqueIdentifier, byte[] aData, byte[] aIvCounterNonce, byte[] aCorrelationValue, byte[] authenticatedEncryptionTag) {
		uniqueIdentifier = aUniqueIdentifier;
		data = aData;
		ivCounterNonce = aIvCounterNonce;
		correlationValue = aCorrelationValue;
		authenticateEncryptionTag = authenticatedEncryptionTag;
	}
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}
	public byte[] getData() {
		return data;
	}
	public byte[] getIvCounterNonce() {
		return ivCounterNonce;
	}
	public byte[] getCorrelationValue() {
		return correlationValue;
	}
	public byte[] getAuthenticateEncryptionTag() {
		return authenticateEncryptionTag;
	}
}
