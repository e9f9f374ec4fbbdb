/*
 * Holds a unique identifier and a list of changed KMIPAttribute values. Both are set once by the
 * constructor and returned unchanged by the getters.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

import java.util.ArrayList;

public class RecertifyResponse {
	
	private String uniqueIdentifier;
	private ArrayList<KMIPAttribute> changedAttributes;
	
	public RecertifyResponse(String uniqueIdentifier, ArrayList<KMIPAttribute> changedAttributes){
		this.uniqueIdentifier = uniqueIdentifier;
		// The list is stored by reference with no check, so it may be null or empty.
		this.changedAttributes = changedAttributes;		
	}

	/**
	 * @return the uniqueIdentifier
	 */
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	/**
	 * @return the changedAttributes
	 */
	public ArrayList<KMIPAttribute> getChangedAttributes() {
		return changedAttributes;
	}
}
