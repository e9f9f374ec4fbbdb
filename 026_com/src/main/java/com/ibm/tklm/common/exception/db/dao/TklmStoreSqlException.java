/*
 * Wraps a SQLException as both the parent's cause and a field, alongside an error code, SQL state
 * and localized database message that callers set separately. The constructor copies none of those
 * three from the SQLException, so they stay 0 or null until set; the message-ID constructor also
 * leaves sqlEx null.
 */
package com.ibm.tklm.common.exception.db.dao;

import java.sql.SQLException;

public class TklmStoreSqlException extends TklmDataStoreException {

	private static final long serialVersionUID = -6428037124971825608L;

	private int		errorCode = 0;
	private String	localizedRdbmsMessage = null;
	private String	sqlState = null;
	
	/**
	 * Package-private, so classes in this package can read or replace it directly as well as
	 * through the accessors.
	 */
	SQLException sqlEx;

	public TklmStoreSqlException(SQLException sqlException) {
		super(sqlException);		
		this.sqlEx = sqlException;
	}

	public TklmStoreSqlException(String messageID) {
		super(messageID);		
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getLocalizedRdbmsMessage() {
		return localizedRdbmsMessage;
	}
	public void setLocalizedRdbmsMessage(String localizedRdbmsMessage) {
		this.localizedRdbmsMessage = localizedRdbmsMessage;
	}
	
	public String getSqlState() {
		return sqlState;
	}
	public void setSqlState(String sqlState) {
		this.sqlState = sqlState;
	}
	
	public SQLException getSqlEx() {
		return sqlEx;
	}
	
	public void setSqlEx(SQLException ex) {
		this.sqlEx = ex;
	}
}
