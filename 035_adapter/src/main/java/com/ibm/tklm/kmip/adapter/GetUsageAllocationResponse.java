/*
 * Carries only a unique identifier, which the constructor sets and the single getter reads.
 */
package com.ibm.tklm.kmip.adapter;

public class GetUsageAllocationResponse {


	private String uniqueIdentifier;
	
	public GetUsageAllocationResponse(String uniqueIdentifier){
		this.uniqueIdentifier = uniqueIdentifier;
	}

	/**
	 * @return the uniqueIdentifier
	 */
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}
}
