/*
 * Common type for attribute values, sharing a NOVALUE constant of -1.
 */
package com.ibm.tklm.common.vobjects.kmip;

public interface AttributeValueInterface {
	public static final int NOVALUE = -1;
}
