/*
 * Enumerates operation kinds. UNUSED takes ordinal 0, so CREATE has ordinal 1, and PUT and
 * RE_KEY_KEYPAIR follow NOTIFY.
 */
package com.ibm.tklm.common.vobjects.kmip.enums;

/**
 * OperationType enum types desrcribe KMIP wire protocol operations.
 */

public enum OperationType {
	
	UNUSED,

	CREATE,
	CREATE_KEY_PAIR,
	REGISTER,
	RE_KEY,
	DERIVE_KEY,
	CERTIFY,
	RE_CERTIFY,
	LOCATE,
	CHECK,
	GET,
	GET_ATTRIBUTES,
	GET_ATTRIBUTE_LIST,
	ADD_ATTRIBUTE,
	MODIFY_ATTRIBUTE,
	DELETE_ATTRIBUTE,
	OBTAIN_LEASE,
	GET_USAGE_ALLOCATION,
	ACTIVATE,
	REVOKE,
	DESTROY,
	ARCHIVE,
	RECOVER,
	VALIDATE,
	QUERY,
	CANCEL,
	POLL,
	NOTIFY,
	
	PUT,
	
	RE_KEY_KEYPAIR


}
