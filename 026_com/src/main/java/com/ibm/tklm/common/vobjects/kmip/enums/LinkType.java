package com.ibm.tklm.common.vobjects.kmip.enums;

/**
 * LinkType enum types desrcribe KMIP LinkType enums
 */

public enum LinkType {
	
	UNUSED(256),
	CERTIFICATE(257),
	PUBLIC_KEY(258),
	PRIVATE_KEY(259),
	DERIVATION_BASE_OBJECT(260),
	DERIVED_KEY(261),
	REPLACEMENT_OBJECT(262),
	REPLACED_OBJECT(263),
	PARENT(264),
	CHILD(265),
	PREVIOUS(266),
	NEXT(267),
	PKCS_12CERTIFICATE(268),
	PKCS_12PASSWORD(269),
	EXTENDED(270);                   // Extention reserved enumeration
	

	private int kmipValue;

	LinkType(int kmipValue) {
		// assign the KMIP Spec enum value as this enum is the "ordinal"
		this.kmipValue = kmipValue;
	}
	
	/**
	 * Returns the KMIP wire value, not the Java ordinal. PARENT has ordinal 8 but value 264
	 * (ordinal + 256).
	 */
	public int getPseudoOrdinal() {
		return kmipValue;
	} 

}
