// Stand-in for the application server's user-registry exception: the registry failed to answer.
package com.ibm.websphere.security;

public class CustomRegistryException extends WSSecurityException {

	private static final long serialVersionUID = 1L;

	public CustomRegistryException(String message) {
		super(message);
	}

	public CustomRegistryException(String message, Throwable cause) {
		super(message, cause);
	}
}
