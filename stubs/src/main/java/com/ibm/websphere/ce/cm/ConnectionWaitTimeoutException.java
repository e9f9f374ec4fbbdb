// Stand-in for the application server's connection-pool exception: no pooled database connection
// became free within the wait time.
package com.ibm.websphere.ce.cm;

import java.sql.SQLTransientConnectionException;

public class ConnectionWaitTimeoutException extends SQLTransientConnectionException {

	private static final long serialVersionUID = 1L;

	public ConnectionWaitTimeoutException(String reason) {
		super(reason);
	}
}
