/*
 * Data store exception carrying two version numbers, one from the store and one from the update
 * request, set after construction; it has only the parent's no-argument constructor, so it carries
 * no message ID or cause.
 */
package com.ibm.tklm.common.exception.db.dao;

public class ConcurrentUpdateException extends TklmDataStoreException {

	private static final long serialVersionUID = -7070645137261225571L;
    
	/**
	 * Integer.MIN_VALUE marks a version that was never set.
	 */
	private int versionInStore = Integer.MIN_VALUE;
	private int versionInUpdateRequest = Integer.MIN_VALUE;
	
	public int getVersionInStore() {
		return versionInStore;
	}
	
	public void setVersionInStore(int versionInStore) {
		this.versionInStore = versionInStore;
	}
	
	public int getVersionInUpdateRequest() {
		return versionInUpdateRequest;
	}
	
	public void setVersionInUpdateRequest(int versionInUpdateRequest) {
		this.versionInUpdateRequest = versionInUpdateRequest;
	}
}
