/*
 * KLMException thrown when a transport cannot be configured; its constructors only pass an
 * optional message to the parent class.
 */
package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.exception.KLMException;

public class ConfigurationException extends KLMException {

	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String message) {
		super(message);
	}
}
