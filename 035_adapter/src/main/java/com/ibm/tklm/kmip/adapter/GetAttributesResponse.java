/*
 * Pairs a unique identifier with a list of KMIPAttribute values, both fixed by the constructor.
 * getAttributes returns the same list reference, so edits to that list affect this response.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

import java.util.ArrayList;

public class GetAttributesResponse {
	
	private String uniqueIdentifier;
	private ArrayList<KMIPAttribute> attributes;
	
	public GetAttributesResponse(String uniqueIdentifier, ArrayList<KMIPAttribute> attributes){
		this.uniqueIdentifier = uniqueIdentifier;
		this.attributes = attributes;
	}

	/**
	 * @return the uniqueIdentifier
	 */
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	/**
	 * @return the attributes
	 */
	public ArrayList<KMIPAttribute> getAttributes() {
		return attributes;
	}
}
