/*
 * Holds a unique identifier, an int lease time and a last-changed date, all set by the constructor
 * and read only through getters.
 */
package com.ibm.tklm.kmip.adapter;

public class ObtainLeaseResponse {
	
	private String uniqueIdentifier;
	private int leaseTime;
	/**
	 * A boxed Long, so unlike the primitive leaseTime it may be null; callers that unbox
	 * getLastChangedDate must handle that.
	 */
	private Long lastChangedDate;
	
	public ObtainLeaseResponse(String uniqueIdentifier, int leaseTime, Long lastChangedDate){
		this.uniqueIdentifier = uniqueIdentifier;
		this.leaseTime = leaseTime;
		this.lastChangedDate = lastChangedDate;
	}

	/**
	 * @return the uniqueIdentifier
	 */
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	/**
	 * @return the leaseTime
	 */
	public int getLeaseTime() {
		return leaseTime;
	}

	/**
	 * @return the lastChangedDate
	 */
	public Long getLastChangedDate() {
		return lastChangedDate;
	}
}
