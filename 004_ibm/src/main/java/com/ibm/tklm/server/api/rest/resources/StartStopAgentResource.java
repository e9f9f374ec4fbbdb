/*
 * Exposes three POST endpoints that start the agent, stop the agent, or update its configuration
 * file, each by calling the shared MultiMasterService. Every handler runs the same steps in order:
 * log entry, check authentication, call the service with the inherited userSession, and map the
 * service's integer result to a small JSON body. A result of 0 gives code "0" with a success
 * message, and any other result gives code "1". Both outcomes are sent through
 * Util.successResponse. A KLMException from the service becomes an error body built by
 * Util.errorResponse, with HttpServletResponse.SC_OK as its status.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/multimaster")
public class StartStopAgentResource extends APIResource {

	/**
	 * Used as the class identifier in every debug call. It is taken from the runtime class, so a
	 * subclass would log under its own name.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * Looked up once per resource instance when its fields are initialized, and shared by all
	 * three handlers.
	 */
	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();

	/**
	 * Hands the JAX-RS injected context to the superclass, which supplies the inherited debug,
	 * locale, userSession and verifyUserAuthentication used below.
	 */
	public StartStopAgentResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
	}
	
	/**
	 * @return The Result of the Agent Start
	 */
	@POST
	@Path("startagent")
	@Produces(MediaType.APPLICATION_JSON)
	public Response startAgent() {
		final String METHOD_NAME = "startAgent()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		// -1 is only a starting value; the service call overwrites it before the comparison reads
		// it.
		int startStatus = -1;
		OrderedJSONObject status = new OrderedJSONObject();

		try {
			// On failure the exception already carries the complete HTTP response, so it is
			// returned unchanged and the service is never called.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		try{
			startStatus = multiMasterService.startAgentService(userSession);
			// Only an exact 0 counts as success, and the code is stored as a string. For example,
			// a return of 0 gives {"code":"0","message":"Agent Started"}, while a return of 2 or
			// -1 gives code "1".
			if (startStatus == 0) {
				status.put("code", "0");
				status.put("message", "Agent Started");
			} else {
				status.put("code", "1");
				status.put("message", "Agent could not be Started");
			}
		}
		catch (KLMException e){
			// On this path the trace and the stack trace are written, but no debug.exit is logged
			// before returning.
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			// The error body is built from the exception's message, localized to the request
			// locale.
			return Util.errorResponse(HttpServletResponse.SC_OK, Util.errorMessage(e, locale), locale);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(status, locale);
	}
	
	
	/**
	 * @return The Result of the Agent Stop
	 */
	@POST
	@Path("stopagent")
	@Produces(MediaType.APPLICATION_JSON)
	public Response stopAgent() {
		final String METHOD_NAME = "stopAgent()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		int stopStatus = -1;
		OrderedJSONObject status = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		try{
			// Same flow as startAgent: a return of 0 gives code "0" with "Agent Stopped", and any
			// other value gives code "1".
			stopStatus = multiMasterService.stopAgentService(userSession);
			if (stopStatus == 0) {
				status.put("code", "0");
				status.put("message", "Agent Stopped");
			} else {
				status.put("code", "1");
				status.put("message", "Agent could not be Stopped");
			}
		}
		catch (KLMException e){
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(HttpServletResponse.SC_OK, Util.errorMessage(e, locale), locale);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(status, locale);
	}
	
	/**
	 * @return The Result of the Agent Configuration File Update
	 */
	@POST
	@Path("updateAgentConfigFile")
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateAgentConfigFile() {
		final String METHOD_NAME = "updateAgentConfigFile()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		int agentUpdateConfigStatus = -1;
		OrderedJSONObject status = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		try{
			// The instance id argument is a fixed literal, so every request makes the same call no
			// matter what the request contains.
			agentUpdateConfigStatus = multiMasterService.updateMultiMasterConfigFile(userSession,"dummyInstanceId");
			// A return of 0 gives code "0" with "Updated Agent Configuration"; any other value
			// gives code "1".
			if (agentUpdateConfigStatus == 0) {
				status.put("code", "0");
				status.put("message", "Updated Agent Configuration");
			} else {
				status.put("code", "1");
				status.put("message", "Agent Configuration could not be Updated");
			}
		}
		catch (KLMException e){
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(HttpServletResponse.SC_OK, Util.errorMessage(e, locale), locale);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(status, locale);
	}
}
