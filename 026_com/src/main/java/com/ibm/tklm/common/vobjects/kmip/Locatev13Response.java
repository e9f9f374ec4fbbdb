/*
 * Holds the result of a locate operation: a count of located objects and an array of their uuids.
 * Both the constructor and setUuids copy the incoming array, so later changes to the caller's
 * array do not affect this object.
 */
package com.ibm.tklm.common.vobjects.kmip;

public class Locatev13Response {
	
	private Integer number;
	private String[] uuids;
	
	public Locatev13Response () {
	}
	
	/**
	 * Copies element by element into a new array. A null array leaves uuids null.
	 */
	public Locatev13Response (Integer aNumber, String[] aUuids) {
		number = aNumber;
		if (aUuids != null) {
			uuids = new String[aUuids.length];
			for (int i = 0; i < uuids.length; i++) {
				uuids[i] = aUuids[i];
			}
		}
	}
	
	public void setNumberOfLocatedObjects (Integer aNumber) {
		number = aNumber;
	}
	
	public Integer getNumberOfLocatedObjects () {
		return number;
	}
	
	/**
	 * A null argument leaves the current array unchanged instead of clearing it.
	 */
	public void setUuids (String[] aUuids) {
		if (aUuids != null) {
			uuids = new String[aUuids.length];
			for (int i = 0; i < uuids.length; i++) {
				uuids[i] = aUuids[i];
			}
		}
	}
	
	/**
	 * Returns the internal array itself, so callers can modify the stored elements.
	 */
	public String[] getUuids () {
		return uuids;
	}
}
