/*
 * Holds the version numbers of KMIP 1.1 as interface constants.
 */
package com.ibm.tklm.kmip;

/**
 * Protocol constants of KMIP 1.1, the base of the later version interfaces.
 */
public interface KMIPv11 {

	//	Version Numbering
	public static final int VERSION_MAJOR	= 1;
	/**
	 * An interface that extends this one and declares its own VERSION_MINOR hides this value.
	 */
	public static final int VERSION_MINOR	= 1;
}
