/*
 * Holds the version numbers of KMIP 1.4 on top of the inherited 1.3 constants.
 */
package com.ibm.tklm.kmip;

/**
 * Protocol constants of KMIP 1.4. Extends KMIPv13, so the constants of the earlier versions
 * remain reachable through this interface.
 */
public interface KMIPv14 extends KMIPv13 {

	//	Version Numbering
	public static final int VERSION_MAJOR	= 1;
	/**
	 * Declaring it here hides any inherited VERSION_MINOR, so KMIPv14.VERSION_MINOR reads 4.
	 */
	public static final int VERSION_MINOR	= 4;
}
