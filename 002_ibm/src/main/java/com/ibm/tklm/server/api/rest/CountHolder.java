/*
 * A plain mutable int with no synchronization; it reads zero until setCount is called.
 */
package com.ibm.tklm.server.api.rest;

/*
 * Holds the total number of records a paged search found,
 * so a caller can get the count along with one page of results.
 */
public class CountHolder {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
