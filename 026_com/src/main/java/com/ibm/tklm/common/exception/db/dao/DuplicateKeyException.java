/*
 * Wraps a unique key violation as a data store error, keeping the table name once a caller sets
 * it.
 */
package com.ibm.tklm.common.exception.db.dao;

/**
 * An insert broke a unique key. Wraps the SQL error as its cause; the table name stays null until
 * it is set.
 */
public class DuplicateKeyException extends TklmDataStoreException {

	private static final long serialVersionUID = 1L;
	private String tableName = null;

	/**
	 * The SQL error becomes the cause; callers set the table name afterwards.
	 */
	public DuplicateKeyException(Throwable cause) {
		super(cause);
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
