/*
 * Holds a unique identifier and a list of changed KMIPAttribute values, both set by the
 * constructor and read through getters.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

import java.util.ArrayList;

public class RekeyResponse {
	
	private String uniqueIdentifier;
	private ArrayList<KMIPAttribute> changedAttributes;
	
	public RekeyResponse(String uniqueIdentifier, ArrayList<KMIPAttribute> changedAttributes){
		this.uniqueIdentifier = uniqueIdentifier;
		// The list reference is kept as given, so it may be null or shared with the caller.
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
