/*
 * One resource that stands for the whole configuration, under a fixed name.
 */
package com.ibm.tklm.server.api;

/**
 * The server configuration as a resource of the authorization checks.
 */
public class KLMConfig implements KLMResource {

	static final long serialVersionUID = 1;

	public String getResourceName() {
		// Always "KLMConfig", whatever the instance.
		return KLMConfig.class.getSimpleName();
	}
}
