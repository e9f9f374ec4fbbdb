/*
 * Extends the base key wrapping specification with an optional encoding option enumeration,
 * handing the remaining arguments to the superclass. Serialization appends the option after the
 * base fields.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;

/**
 * Key Wrapping Specification of KMIP 1.1: adds the Encoding Option.
 */
public class KMIPv11KeyWrappingSpecification extends KMIPKeyWrappingSpecification {

	private KMIPDataEnumeration encodingOption;

	/**
	 * Because attributeNames is varargs, the encoding option must come before any names; calling
	 * with no names passes an empty array to the superclass.
	 */
	public KMIPv11KeyWrappingSpecification(int method, String encryptionKeyUniqueIdentifier,
			CryptographicParameters encryptionKeyCryptoParameters, String macSignKeyUniqueIdentifier,
			CryptographicParameters macSignatureKeyCryptoParameters, Integer encodingOption, String... attributeNames) {
		super(method, encryptionKeyUniqueIdentifier, encryptionKeyCryptoParameters, macSignKeyUniqueIdentifier,
				macSignatureKeyCryptoParameters, attributeNames);
		// A null option leaves the field null, so getEncodingOption returns null.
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
