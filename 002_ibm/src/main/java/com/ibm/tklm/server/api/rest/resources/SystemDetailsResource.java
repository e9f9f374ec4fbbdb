/*
 * Serves GET on v1/systemDetails as JSON. The caller is authenticated first, then
 * SystemDetailsService builds the details from the caller's user session and HTTP session, and
 * Util wraps either the result or the error in a localized response. An authentication failure
 * returns the response the exception carries, and a KLMException from the service becomes HTTP
 * 500. Every return path writes a debug exit, so each entry trace has a matching exit.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.SystemDetailsService;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The System Details resource gives the details of the server shown on the system details panel.
 */
@Path("v1/systemDetails")
public class SystemDetailsResource extends APIResource {

	/**
	 * Taken from the runtime class, so a subclass would trace under its own name.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	/**
	 * Each resource instance creates its own service object.
	 */
	private SystemDetailsService systemDetailsService = new SystemDetailsService();

	public SystemDetailsResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.serverConfiguration")
	public Response getSystemDetails() {
		final String METHOD_NAME = "getSystemDetails";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			// Runs before the service call, so an unauthenticated request never reaches the system
			// details.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		JSONObject details;
		try {
			// userSession, servletRequest and locale are not declared here and come from
			// APIResource.
			details = systemDetailsService.getSystemDetails(userSession, servletRequest.getSession());
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(details, locale);
	}
}
