package com.ibm.tklm.common.vobjects.kmip.enums;

import java.io.Serializable;

/**
 * The DigitalSignatureAlgorithmType value is a binary number that contains the value of the algorithm 
 * used for digital signature creation/verification.
 */

public enum DigitalSignatureAlgorithmType implements Serializable {
	 
	 /** 
	 * Not used. Required to define the first "1" index.
	 */
	 UNUSED,
	 		
	 	/** 
		 * Used for RSA signatures using MD2 as a hash and then encrypting it with RSA.
		 */
	 	MD2_WITH_RSA_ENCRYPTION,
		
	    /** 
	     * Used for RSA signatures using MD5 as a hash.
	     */
	 	MD5_WITH_RSA_ENCRYPTION,
	 	
	 	/** 
	 	 * The method to authenticate a message using RSA with SHA1.
	 	 */
	 	SHA1_WITH_RSA_ENCRYPTION, 
	 	
	 	/** 
	 	 * The method to authenticate a message using RSA with SHA224.
 	 	 */
	 	SHA224_WITH_RSA_ENCRYPTION,
	 	
	 	/** 
	 	 * The method to authenticate a message using RSA with SHA256.
	 	 */
	 	SHA256_WITH_RSA_ENCRYPTION,
	 	
	 	/** 
	 	 * The method to authenticate a message using RSA with SHA384.
 	 	 */
	 	SHA384_WITH_RSA_ENCRYPTION, 
	 	
	 	/** 
	 	 * The method to authenticate a message using RSA with SHA512.
	 	 */
	 	SHA512_WITH_RSA_ENCRYPTION,
	 	
	 	/** 
	 	 * The RSA probabilistic signature scheme.
	 	 */
	 	RSASSA_PSS, 
	 	
	 	/** 
	 	 * The method to authenticate a message using the Digital Signature Algorithm with SHA-1. 
	 	 */
	 	DSA_WITH_SHA1,
	 	
	 	/** 
	 	 * The method to authenticate a message using the Digital Signature Algorithm with SHA-224. 
	 	 */
	 	DSA_WITH_SHA224, 
	 	
	 	/** 
	 	 * The method to authenticate a message using the Digital Signature Algorithm with SHA-256. 
 	 	 */
	 	DSA_WITH_SHA256,
	 	
	 	/** 
	 	 * The method to authenticate a message using ECDSA with SHA1. 
	 	 * Used for elliptical curve cryptography.
	 	 */
	 	ECDSA_WITH_SHA1,
	 	
	 	/** 
	 	 * The method to authenticate a message using ECDSA with SHA224.
	 	 * Used for elliptical curve cryptography.
 	 	 */
	 	ECDSA_WITH_SHA224,
	 	
	 	/** 
	 	 * The method to authenticate a message using ECDSA with SHA256.
	 	 * Used for elliptical curve cryptography.
 	 	 */
	 	ECDSA_WITH_SHA256,
	 	
	 	/** 
	 	 * The method to authenticate a message using ECDSA with SHA384.
 	 	 * Used for elliptical curve cryptography.
	 	 */
	 	ECDSA_WITH_SHA384,
	 	
	 	/**
	 	 * The method to authenticate a message using ECDSA with SHA512. 
	 	 * Used for elliptical curve cryptography.
	 	 */
	 	ECDSA_WITH_SHA512,
	 	
	 	/** 
	 	 * If an unknown digital signature algorithm is used.
	 	 */
	 	EXTENDED

}
