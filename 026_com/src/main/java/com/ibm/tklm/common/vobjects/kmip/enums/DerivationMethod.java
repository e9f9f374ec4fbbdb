package com.ibm.tklm.common.vobjects.kmip.enums;

import java.io.Serializable;

/**
 * The DerivationMethod specifies the method used for key derivation.
 */
public enum DerivationMethod implements Serializable {
	
	/**
	 * Not used.Required to define the first index that enums value will start from.
	 */
	UNUSED,
	
	/** 
	 * The Password Based DerivationFunction #2 iterative hashing method.
	 */
	PBKDF2,
	
	/** 
	 * The hash derivation method.
	 */
	HASH,
	
	/** 
	 * The HMAC derivation method.
	 */
	HMAC, 
	
	/** 
	 * The encryption derivation method.
	 */
	ENCRYPT, 
	
	/** 
     * The counter method specified in NIST SP 800-108.
     */
    NIST800_108_C, 
    
    /** 
     * The feedback method specified in NIST SP 800-108.
     */
    NIST800_108_F, 
    
    /** 
     * The double pipeline iteration method specified in NIST SP 800-108.
     */
    NIST800_108_DPI
}
