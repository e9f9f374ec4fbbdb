/*
 * ConfigurationException for transport settings; it passes an optional message up unchanged.
 */
package com.ibm.tklm.keyserver.ekm.transport;

public class TransportConfigException extends ConfigurationException {

	public TransportConfigException() {
		super();
	}

	public TransportConfigException(String message) {
		super(message);
	}
}
