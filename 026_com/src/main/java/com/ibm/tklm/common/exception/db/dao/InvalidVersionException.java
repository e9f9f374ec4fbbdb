/*
 * Data store exception carrying one version number; Integer.MIN_VALUE means it was never set.
 */
package com.ibm.tklm.common.exception.db.dao;

public class InvalidVersionException extends TklmDataStoreException {

	private static final long serialVersionUID = 5427975476249785735L;

	private int version = Integer.MIN_VALUE;
	
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
}
