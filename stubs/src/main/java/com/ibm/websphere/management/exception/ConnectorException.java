// Stand-in for the application server's connector exception: an admin client could not reach
// or talk to the server.
package com.ibm.websphere.management.exception;

public class ConnectorException extends AdminException {

	private static final long serialVersionUID = 1L;

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(Throwable cause) {
		super(cause);
	}

	public ConnectorException(String message, Throwable cause) {
		super(cause, message);
	}
}
