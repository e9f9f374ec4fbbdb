/*
 * Holds a unique identifier and a single KMIPAttribute, both assigned in the constructor and
 * returned by getters. There is no setter, so the values change only through a new instance.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

public class ModifyAttributeResponse {
	
	private String uniqueIdentifier;
	private KMIPAttribute attribute;
	
	public ModifyAttributeResponse(String uniqueIdentifier, KMIPAttribute attribute){
		this.uniqueIdentifier = uniqueIdentifier;
		this.attribute = attribute;
	}

	/**
	 * @return the uniqueIdentifier
	 */
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	/**
	 * @return the attribute
	 */
	public KMIPAttribute getAttribute() {
		return attribute;
	}
}
