package com.ibm.tklm.common.vobjects.kmip.enums;

import java.io.Serializable;

/**
 * HashAlgorithmType is used to perform as a one-way function that produces a message digest of a specified length
 */
public enum HashAlgorithmType implements Serializable {
	
	/**
	 * Not used. Required to define the first "1" index.
	 */
	UNUSED,		
		
	/** 
	 * The MD2message-digest algorithm 128-bit. 
	 */
	MD2,
	
	/** 
	 * The MD4message-digest algorithm 128-bit. 
	 */
	MD4,
	
	/** 
	 * The MD5message-digest algorithm 128-bit. 
	 */
	MD5,
	
	/** 
	 * The SHA-1 hash algorithm 160-bit. 
	 */
	SHA1, 
	
	/** 
	 * The SHA-224 hash algorithm 224-bit. 
	 */
	SHA224,
	
	/**
	 *  The SHA-256 hash algorithm 256-bit. 
	 */
	SHA256, 
	
	/** 
	 * The SHA-384 hash algorithm 384-bit. 
	 */
	SHA384, 
	
	/** 
	 * The SHA-512 hash algorithm 512-bit. 
	 */
	SHA512,
	
	/** 
	 * If an unknown hash algorithm is used. 
	 */
	EXTENDED

}
