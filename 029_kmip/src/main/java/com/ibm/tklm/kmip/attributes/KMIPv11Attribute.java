/*
 * Names KMIP 1.1 attributes while adding nothing to KMIPAttribute.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;

/**
 * An attribute of KMIP 1.1 (e.g. Fresh), sent as any attribute.
 */
public class KMIPv11Attribute extends KMIPAttribute {

	/**
	 * Name, index and value are passed through unchanged; any checks belong to KMIPAttribute.
	 */
	public KMIPv11Attribute(String attributeName, Integer attributeIndex, KMIPAttributeValue attributeValue) throws KMIPException {
		super(attributeName, attributeIndex, attributeValue);
	}
}
