/*
 * Framing error exception; both constructors hand off directly to ConfigurationException.
 */
package com.ibm.tklm.keyserver.ekm.transport;

public class FramingException extends ConfigurationException {

	public FramingException() {
		super();
	}

	public FramingException (String message) {
		super(message);
	}
}
