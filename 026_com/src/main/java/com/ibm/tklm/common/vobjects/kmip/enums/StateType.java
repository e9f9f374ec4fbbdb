package com.ibm.tklm.common.vobjects.kmip.enums;

/**
 * StateType enums are related to a cryptographic object's life cycle.
 */
public enum StateType {

	/**
	 * Not used. Required to specify the first "1" index.
	 */
	UNUSED,  
			  
	/**
	 * Chryptographicobjects are created or registered by a client or server.
	 */
	PRE_ACTIVE, 
	
	/**
	 * Cryptographic objectsare active and can be used for all supported cryptographic operations.
	 */
	ACTIVE,
	
	/**
	 * Objects are not used for new applied cryptographic operation but can only be used to processes such as decryption or signature verification.
	 */
	DEACTIVATED, 
	
	/**
	 * The compromised key can be used only to verify signatures or decipher information.
	 */
	COMPROMISED,
	
	/**
	 * The destroyed keys will not be retrievable by any operation.
	 */
	DESTROYED,
	
	/**
	 * A compromised object that has been destroyed.
	 */
	DESTROYED_COMPROMISED,
	
	/**
	 * If an unknown state is used.
	 */ 
	EXTENDED

}
