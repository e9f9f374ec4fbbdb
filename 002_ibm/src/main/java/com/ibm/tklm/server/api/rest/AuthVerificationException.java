/*
 * Carries a ready-made JAX-RS Response. Resources catch it around verifyUserAuthentication and
 * return getResponse() unchanged, without building an error of their own.
 */
package com.ibm.tklm.server.api.rest;

import javax.ws.rs.core.Response;

/*
 * Thrown when a REST caller fails authentication or authorization.
 * It carries the error response that is returned to the caller.
 */
public class AuthVerificationException extends Exception {

	private static final long serialVersionUID = 1L;

	private Response response;

	public AuthVerificationException(Response response) {
		this.response = response;
	}

	public Response getResponse() {
		return response;
	}
}
