/*
 * Holds a derive-key result: an int object type, a unique identifier and a list of changed
 * attributes. All three are set by the constructor and exposed only through getters.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

import java.util.ArrayList;

public class DeriveKeyResponse {

	/**
	 * The object type is a raw int code, and no range check is made on it.
	 */
	private int objectType;
	private String uniqueIdentifier;
	private ArrayList<KMIPAttribute> changedAttributes;
	
	public DeriveKeyResponse(int objectType, String uniqueIdentifier, ArrayList<KMIPAttribute> changedAttributes){
		this.objectType = objectType;
		this.uniqueIdentifier = uniqueIdentifier;
		// The list reference is stored as passed, not copied, so later changes by the caller show
		// through getChangedAttributes.
		this.changedAttributes = changedAttributes;
	}

	/**
	 * @return the objectType
	 */
	public int getObjectType() {
		return objectType;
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
