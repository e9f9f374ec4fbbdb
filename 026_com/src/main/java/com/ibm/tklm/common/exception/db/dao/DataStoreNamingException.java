/*
 * Wraps a JNDI lookup failure as a data store error, keeping the name of the data source once a
 * caller sets it.
 */
package com.ibm.tklm.common.exception.db.dao;

/**
 * A data source could not be found under its JNDI name. Wraps the naming error as its cause; the
 * data source name stays null until it is set.
 */
public class DataStoreNamingException extends TklmDataStoreException {

	private static final long serialVersionUID = 1L;
	private String dataSourceName = null;

	/**
	 * The cause is passed to TklmDataStoreException; no message ID is given here.
	 */
	public DataStoreNamingException(Throwable cause) {
		super(cause);
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
}
