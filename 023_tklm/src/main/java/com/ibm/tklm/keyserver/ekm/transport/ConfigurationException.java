package com.ibm.tklm.keyserver.ekm.transport;

public class ConfigurationException extends Exception {

	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String message) {
		super(message);
	}
}
