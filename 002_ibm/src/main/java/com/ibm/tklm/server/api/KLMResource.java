/*
 * Resources must be Serializable and expose a name for the checks.
 */
package com.ibm.tklm.server.api;

import java.io.Serializable;

/**
 * A resource an operation is checked against by the authorization service.
 */
public interface KLMResource extends Serializable {

	public String getResourceName();
}
