/*
 * Transport error exception; both constructors delegate directly to ConfigurationException.
 */
package com.ibm.tklm.keyserver.ekm.transport;

public class TransportException extends ConfigurationException {

	public TransportException() {
		super();
	}

	public TransportException(String message) {
		super(message);
	}
}
