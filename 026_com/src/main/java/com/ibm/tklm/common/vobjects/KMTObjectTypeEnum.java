/*
 * Maps each KMT_OBJECT type code to its KMIP type name; KMTObject.getTypeName resolves codes by
 * scanning these constants.
 */
package com.ibm.tklm.common.vobjects;

/**
 * Object types kept in the TYPE column of KMT_OBJECT. The type code equals the ordinal, so code
 * that stores ordinal() and code that stores getType() write the same number. The type name is
 * the KMIP object type name that the key tables and the REST output use.
 */
public enum KMTObjectTypeEnum {

	/**
	 * These codes differ from the ordinals of ObjectType.ObjectTypes, where CERTIFICATE is 1
	 * rather than 4, so the two numberings must not be mixed.
	 */
	UNUSED(0, null),
	SYMMETRICKEY(1, "SYMMETRIC_KEY"),
	PUBLICKEY(2, "PUBLIC_KEY"),
	PRIVATEKEY(3, "PRIVATE_KEY"),
	CERTIFICATE(4, "CERTIFICATE"),
	SECRETDATA(5, "SECRET_DATA"),
	OPAQUEOBJECT(6, "OPAQUE_OBJECT");

	private final int type;
	private final String typeName;

	KMTObjectTypeEnum(int type, String typeName) {
		this.type = type;
		this.typeName = typeName;
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

}
