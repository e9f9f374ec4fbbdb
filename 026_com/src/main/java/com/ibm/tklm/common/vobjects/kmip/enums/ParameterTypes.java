package com.ibm.tklm.common.vobjects.kmip.enums;

import java.io.Serializable;

/** 
 * The definitions of the implemented enum types that are used in
 * the cryptographic parameter structure.
 */

public class ParameterTypes implements Serializable {
	
	/**
	 * Only the outer class is serialized with this UID; the nested enums serialize by constant
	 * name.
	 */
	private static final long serialVersionUID = 3381457905575440546L;

	/** 
	 * The definitions of the implemented Padding Method enum types.
	 */
	public enum PaddingType {
		
		/**
		 * Each nested enum starts with UNUSED at ordinal 0, so its first real constant is 1. New
		 * constants go before EXTENDED, or later ordinals shift.
		 */
		UNUSED,
		 
		/** 
		 * No padding used. 
		 */
		NONE,
		
		/**
		 * Optimal Asymmetric Encryption Padding. Recommended for RSA 
		 */
		OAEP,
		
		/**
		 * Padding as defined in PKCS#5
		 */
		PKCS5,
		
		/**
		 * RSA padding as defined in SSL 3
		 */
		SSL3,
		
		/**
		 * Fill extra bits with zeros
		 */
		ZEROS,
		
		/**
		 * ANSI X9.23 padding
		 */
		ANSI_X9_23,
		
		/**
		 * ISO 10126
		 */
		ISO_10126,
		
		/**
		 * RSA padding as defined in PKCS#1 v1.5
		 */
		PKCS1_V1_5,
		
		/**
		 * ANSI X9.31 padding
		 */
		X9_31,
		
		/**
		 * Probabilistic Signature Scheme
		 */
		PSS,
		
		/**
		 * Used for an unknown Padding parameter
		 */
		EXTENDED
	} 
	
	/** 
	 * The definitions of the impemented Block Cipher Mode enum types.
	 */
	public enum BlockCipherModeType {
		
		UNUSED,
		
		/**
		 * Cipher Block Chaining
		 */
		CBC,
		
		/**
		 * Electronic Codebook
		 */
		ECB,
		
		/**
		 * Propagating Cipher Block Chaining
		 */
		PCBC,
		
		/**
		 * Cipher Feedback
		 */
		CFB,
		
		/**
		 * Output Feedback
		 */
		OFB,
		
		/**
		 * Counter
		 */
		CTR,
		
		/**
		 * Cipher-based Message Authentication Code
		 */
		CMAC,
		
		/**
		 * Counter with Cipher Block Chaining-Message Authentication Code
		 */
		CCM,
		
		/**
		 * Galois Counter Mode
		 */
		GCM,
		
		/**
		 * Cipher Block Chaining Message Authentication Code
		 */
		CBC_MAC,
		
		/**
		 * XEX-based Tweaked-codebook mode
		 */
		XTS,
		
		/**
		 * RFC 5649
		 */
		AES_KEY_WRAP_PADDING,
		
		/**
		 * NIST Draft
		 */
		NIST_KEY_WRAP,
		
		/**
		 * X9.102 AESKW
		 */
		X9_102_AESKW,
		
		/**
		 * X9.102 Triple DES KW 
		 */
		X9_102_TDKW,
		
		/**
		 * X9.102 AKW1
		 */
		X9_102_AKW1,
		
		/**
		 * X9.102 AKW2
		 */
		X9_102_AKW2,
		
		/**
		 * EXTENDED stays last and stands for any mode not listed.
		 */
		EXTENDED
	}   
	
	/** Enum value for a hash algorithm.
	 */
	public enum HashAlgorithmType {
		
		/**
		 * This is a separate type from the package-level HashAlgorithmType, even though the
		 * constants match. Values of one do not convert to the other.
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
		
		EXTENDED
	}
	
	/**
	 * Key role types.
	 */
	public enum RoleType {
		
		/**
		 * Ordinals follow declaration order: BDK is 1 and PVKOTH is 21.
		 */
		UNUSED,
		 
		/** 
		 * BDK 
		 */
		BDK,
		
		/**
		 * CVK
		 */
		CVK,
		
		/**
		 * DEK
		 */
		DEK,
		
		/**
		 * MKAC
		 */
		MKAC,
		
		/**
		 * MKSMC
		 */
		MKSMC,
		
		/**
		 * MKSMI
		 */
		MKSMI,
		
		/**
		 * MKDAC
		 */
		MKDAC,
		
		/**
		 * MKDN
		 */
		MKDN,
		
		/**
		* MKCP
		*/
		MKCP,
		
		/**
		 * MKOTH
		 */
		MKOTH,
		
		/**
		 * KEK
		 */
		KEK,
		
		/**
		 * MAC16609
		 */
		MAC16609,
		
		/**
		* MAC97971
		*/
		MAC97971,
		
		/**
		 * MAC97972
		 */
		MAC97972,
		
		/**
		 * MAC97973
		 */
		MAC97973,
		
		/**
		 * MAC97974
		 */
		MAC97974,
		
		/**
		 * MAC97975
		 */
		MAC97975,
		
		/**
		 * ZPK
		 */
		ZPK,
		
		/**
		 * PVKIBM
		 */
		PVKIBM,
		
		/**
		 * PVKPVV
		 */
		PVKPVV,
		
		/**
		 * PVKOTH
		 */
		PVKOTH,
		
		EXTENDED
		
	}	
	
	/**
	 * Mask generator types.
	 */
	public enum MaskGeneratorType {
		
		/**
		 * MGF1 is the only named generator, at ordinal 1, and EXTENDED is 2.
		 */
		UNUSED,
		
		/**
		 * Mask generation function 1.
		 */
	    MGF1,
	    

		EXTENDED
	}
				
}
