/*
 * Holds a unique identifier and a list of changed KMIPAttribute values. The constructor assigns
 * both, and the getters hand back the same references.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

import java.util.ArrayList;

public class RegisterResponse {
	
	private String uniqueIdentifier;
	private ArrayList<KMIPAttribute> changedAttributes;
	
	public RegisterResponse(String uniqueIdentifier, ArrayList<KMIPAttribute> changedAttributes){
		this.uniqueIdentifier = uniqueIdentifier;
		// No copy is made and there is no null check, so the caller's list and this response share
		// state.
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
