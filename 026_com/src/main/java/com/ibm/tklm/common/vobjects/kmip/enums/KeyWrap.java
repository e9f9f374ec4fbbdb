package com.ibm.tklm.common.vobjects.kmip.enums;

/**
 * Used to determine whether a key needs to be wrapped.
 */
public enum KeyWrap  {
	
	/**
	 * Not used. Required to specify the first "1" index.
	 */
	UNUSED,

	/**
	 * Key in an object is not wrapped by this enum value.
	 */
	NOTWRAPPED,

	/**
	 * Key is wrapped as registered.
	 */
	ASREGISTERED
	 

}
