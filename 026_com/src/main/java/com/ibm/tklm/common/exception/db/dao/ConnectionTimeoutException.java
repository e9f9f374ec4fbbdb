/*
 * Wraps a ConnectionWaitTimeoutException as the cause of a data store exception and carries a data
 * source name and retry count that callers set afterwards. Neither value reaches the message
 * arguments; they are read only through the getters.
 */
package com.ibm.tklm.common.exception.db.dao;

import com.ibm.websphere.ce.cm.ConnectionWaitTimeoutException;

public class ConnectionTimeoutException extends TklmDataStoreException {
    
	private static final long serialVersionUID = -8004002234206849028L;
	/**
	 * The name stays null and the retry count Integer.MIN_VALUE until their setters run.
	 */
	private String dataSourceName = null;
	private int maxRetries = Integer.MIN_VALUE;

	public ConnectionTimeoutException(ConnectionWaitTimeoutException timeoutException) {
		super(timeoutException);
	}
	
	public String getDataSourceName() {
		return dataSourceName;
	}
	
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
	
	public int getMaxRetries() {
		return maxRetries;
	}
	
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}
}
