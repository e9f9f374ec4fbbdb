/*
 * Lists keyword names used in the attribute text form. Their declaration order fixes their ordinal
 * values, so inserting a constant mid-list shifts every later ordinal.
 */
package com.ibm.tklm.common.vobjects.kmip;

public enum KMIPAttributeKeywords {

	TYPE,
	MESSAGE,
	INDEX,
	TEXT,
	URI,
	MODE,
	PAD,
	HASH,
	ROLE,
	VALUE,
	IV_FLAG,
	CRYPTO,
	SALT_LENGTH,
	P_SOURCE,
	MASK_GENERATOR,
	MASK_GENERATOR_HASHING_ALGO,
	NAMESPACE,
	INFO,
	NAME,
	TOTAL,
	CURRENT,
	LINKED_OBJECT_ID,
	TAG_LENGTH;
}
