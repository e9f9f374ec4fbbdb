/*
 * Holds an object's unique identifier and a list of attribute names as strings. The constructor
 * stores both references directly, and the getters return them unchanged; there are no setters.
 */
package com.ibm.tklm.kmip.adapter;

import java.util.ArrayList;

public class GetAttributeListResponse {


	private String uniqueIdentifier;
	private ArrayList<String> attributeNames;
	
	public GetAttributeListResponse(String uniqueIdentifier, ArrayList<String> attributeNames){
		this.uniqueIdentifier = uniqueIdentifier;
		this.attributeNames = attributeNames;
	}

	/**
	 * @return the uniqueIdentifier
	 */
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	/**
	 * @return the attributeNames
	 */
	public ArrayList<String> getAttributeNames() {
		return attributeNames;
	}
}
