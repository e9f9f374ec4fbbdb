package com.ibm.tklm.kmip.adapter;

/**
 * Locate result of a KMIP v1.3 service: the identifiers returned and the number of items located
 * before maximum items and offset were applied.
 */
public class LocateResponsev13 {

	private String[] uuids;
	private Integer locatedItems;

	public String[] getUuids() {
		return uuids;
	}

	public void setUuids(String[] uuids) {
		this.uuids = uuids;
	}

	public Integer getLocatedItems() {
		return locatedItems;
	}

	public void setLocatedItems(Integer locatedItems) {
		this.locatedItems = locatedItems;
	}
}
