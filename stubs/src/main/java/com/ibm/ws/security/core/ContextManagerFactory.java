// Stand-in for the application server's context manager factory: one context manager per JVM.
package com.ibm.ws.security.core;

public class ContextManagerFactory {

	private static final ContextManager instance = new ContextManager();

	private ContextManagerFactory() {
	}

	public static ContextManager getInstance() {
		return instance;
	}
}
