/*
 * Constants for KMIP protocol version 2.0, added on top of the KMIPv14 set: version numbers, TTLV
 * tag values for new structures, extension and cluster fields, protection-storage masks, an
 * attribute name and a result reason. Code that implements or refers to this interface gets both
 * these and the inherited constants.
 */
package com.ibm.tklm.kmip;

public interface KMIPv20 extends KMIPv14 {

	//	Version Numbering
	public static final int VERSION_MAJOR	= 2;
	/**
	 * Read through KMIPv20, these give version 2.0.
	 */
	public static final int VERSION_MINOR	= 0;

	// ---------- Tag Values ----------
	// Objects:
	public static final int TAG_ATTRIBUTES						= 0x00420125;
	/**
	 * The object tags run in sequence from 0x00420125 to 0x0042013D, each one higher than the
	 * last.
	 */
	public static final int TAG_COMMON_ATTRIBUTES				= 0x00420126;
	public static final int TAG_PRIVATE_KEY_ATTRIBUTES			= 0x00420127;
	public static final int TAG_PUBLIC_KEY_ATTRIBUTES			= 0x00420128;
	public static final int TAG_EXTENSION_ENUMERATION			= 0x00420129;
	public static final int TAG_EXTENSION_ATTRIBUTE				= 0x0042012A;
	public static final int TAG_EXTENSION_PARENT_STRUCTURE_TAG	= 0x0042012B;
	public static final int TAG_EXTENSION_DESCRIPTION			= 0x0042012C;
	// Extension: Implementation Information
	public static final int TAG_SERVER_NAME				= 0x0042012D;
	public static final int TAG_SERVER_SERIAL_NUMBER	= 0x0042012E;
	public static final int TAG_SERVER_VERSION			= 0x0042012F;
	public static final int TAG_SERVER_LOAD				= 0x00420130;
	public static final int TAG_PRODUCT_NAME			= 0x00420131;
	public static final int TAG_BUILD_LEVEL				= 0x00420132;
	public static final int TAG_BUILD_DATE				= 0x00420133;
	// Cluster Info
	public static final int TAG_CLUSTER_INFO					= 0x00420134;
	public static final int TAG_ALTERNATE_FAILOVER_ENDPOINTS	= 0x00420135;
	public static final int TAG_SHORT_UNIQUE_IDENTIFIER			= 0x00420136;
	//Cryptographic Parameters:
	public static final int TAG_OPAQUE_DATA_TYPE		= 0x00420137;
	// Extensions: Miscellaneous
	public static final int TAG_TAG						= 0x00420138;
	public static final int TAG_CERTIFICATE_REQUEST_UNIQUE_IDENTIFIER  = 0x00420139;
	public static final int TAG_NIST_KEY_TYPE           = 0x0042013A;
	public static final int TAG_ATTRIBUTE_REFERENCE     = 0x0042013B; 
	public static final int TAG_CURRENT_ATTRIBUTE       = 0x0042013C;
	public static final int TAG_NEW_ATTRIBUTE			= 0x0042013D;

	// Protection storage and interop tags
	public static final int TAG_PROTECTION_STORAGE_MASK		= 0x0042015E; 
	/**
	 * These tags resume at 0x0042015E rather than following straight on from 0x0042013D.
	 */
	public static final int TAG_PROTECTION_STORAGE_MASKS	= 0x0042015F;
	public static final int TAG_INTEROP_FUNCTION			= 0x00420160; 
	public static final int TAG_INTEROP_IDENTIFIER			= 0x00420161;

	/**
	 * Each mask is a single distinct bit, so they can be combined with OR: software and hardware
	 * together give 0x1 | 0x2 = 0x3.
	 */
	public static final int PROTECTION_STORAGE_MASK_SOFTWARE		= 0x00000001;
	public static final int PROTECTION_STORAGE_MASK_HARDWARE		= 0x00000002;

	/**
	 * An attribute name held as a string, alongside TAG_SHORT_UNIQUE_IDENTIFIER above.
	 */
	public static final String ATTRIBUTE_SHORT_UNIQUE_IDENTIFIER 	= "Short Unique Identifier";

	// Result Reasons
	public static final int REASON_WRONG_KEY_LIFECYCLE_STATE      = 0x00000043;
	
}
