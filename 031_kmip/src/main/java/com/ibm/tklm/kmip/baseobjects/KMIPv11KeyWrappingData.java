/*
 * Extends the base key wrapping data with an optional encoding option enumeration, passing every
 * other argument unchanged to the superclass constructor. Serialization appends the option after
 * whatever the base structure writes.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;

/**
 * Key Wrapping Data of KMIP 1.1: adds the Encoding Option.
 */
public class KMIPv11KeyWrappingData extends KMIPKeyWrappingData {

	private KMIPDataEnumeration encodingOption;

	public KMIPv11KeyWrappingData(int method, String encryptionKeyUniqueIdentifier,
			CryptographicParameters encryptionKeyCryptoParameters, String macSignatureKeyUniqueIdentifier,
			CryptographicParameters macSignatureKeyCryptoParameters, byte[] encryptedMacSignature, byte[] ivCounterNonce,
			Integer encodingOption) {
		super(method, encryptionKeyUniqueIdentifier, encryptionKeyCryptoParameters, macSignatureKeyUniqueIdentifier,
				macSignatureKeyCryptoParameters, encryptedMacSignature, ivCounterNonce);
		// A null option leaves the field null, and getEncodingOption then returns null.
		if (encodingOption != null)
			this.encodingOption = new KMIPDataEnumeration(0x4200A3, encodingOption);
	}

	public Integer getEncodingOption() {
		return encodingOption == null ? null : encodingOption.getValue();
	}

	@Override
	public KMIPDataStruct getKMIPDataTypeObject() {
		KMIPDataStruct s = super.getKMIPDataTypeObject();
		s.add(encodingOption);
		return s;
	}
}
