/*
 * Reports a failed database connection under CTGKM0900E, wrapping the cause and filling the single
 * message argument once setDataSourceName is called.
 */
package com.ibm.tklm.common.exception.db.dao;

public class BadConnectionException extends TklmDataStoreException {
	private static final long serialVersionUID = -1892830375305412246L;
	private static final String CTGKM0900E = "CTGKM0900E";
	
	public BadConnectionException(Throwable th) {
		// The one argument slot stays null until setDataSourceName writes the name into it.
		super(CTGKM0900E, new Object[1], th);
	}
	
	private String dataSourceName = null;
	
	public String getDataSourceName() {
		return dataSourceName;
	}
	
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
		args[0] = dataSourceName;
	}
}
