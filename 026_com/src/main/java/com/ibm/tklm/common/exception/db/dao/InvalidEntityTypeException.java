/*
 * Data store exception recording the entity type that was found and the types that were expected,
 * both set after construction.
 */
package com.ibm.tklm.common.exception.db.dao;

public class InvalidEntityTypeException extends TklmDataStoreException {

	private static final long serialVersionUID = 2427532833355359913L;

	private int[] 	expectedTypes = null;
	/**
	 * -1 means no type was recorded.
	 */
	private int		foundType = -1;
	
	public int getFoundType() {
		return foundType;
	}
	
	public void setFoundType(int foundType) {
		this.foundType = foundType;
	}
	
	public int[] getExpectedTypes() {
		return expectedTypes;
	}
	
	/**
	 * Stores the caller's array reference, so later changes to that array show through
	 * getExpectedTypes.
	 */
	public void setExpectedTypes(int[] expectedTypes) {
		this.expectedTypes = expectedTypes;
	}
}
