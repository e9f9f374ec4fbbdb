/*
 * Holds an object's unique identifier and one KMIPAttribute. Both are set only by the constructor
 * and read back through the getters, with no setters or checks.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

public class DeleteAttributeResponse{
	
	private String uniqueIdentifier;
	private KMIPAttribute attribute;
	
	public DeleteAttributeResponse(String uniqueIdentifier, KMIPAttribute attribute){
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
