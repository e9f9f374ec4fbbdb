package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Gets agent version, agent status, agent last available time, IP/Hostname , Agent Port and Services
 *
 */
@Path("v1/ckms/multimaster/agentstatus")
public class AgentStatusResource extends APIResource {

	// Constants, variables and services
	private MultiMasterService multiMasterService;
	// Java debug tracing
	private final String CLASS_NAME = getClass().getName();
	
	// Labels from agent
	private static final String LABEL_AGENT_VERSION = "VERSION";
	/**
	 * Each agent label below is copied into the response under the matching key in the second
	 * group, so a renamed label must keep its pairing.
	 */
	private static final String LABEL_AGENT_STATUS = "STATUS";
	private static final String LABEL_AGENT_LAST_AVAILABLE_TIME = "LAST_AVAILABLE_TIME";
	private static final String LABEL_IP = "SELF_IP_HOSTNAME";
	private static final String LABEL_PORT = "SELF_AGENT_PORT";
	private static final String LABEL_SERVICES = "SERVICE";

	//Label for HTTP response JSON node
	private static final String KEY_AGENT_VERSION = "Agent Version";
	private static final String KEY_AGENT_STATUS = "Agent Status";
	private static final String KEY_AGENT_LAST_AVAILABLE_TIME = "Agent Last Available Time";
	private static final String KEY_IP_HOSTNAME ="IP/Hostname";
	private static final String KEY_AGENT_PORT = "Agent Port";
	private static final String KEY_SERVICES = "Services";

	/**
	 * Constructor, initializes the HTTP context and gets the multi-master service.
	 * @param httpHeaders
	 * @param resources
	 * @param servletRequest
	 * @throws KLMException
	 */
	public AgentStatusResource(@Context HttpHeaders httpHeaders,
            @Context ServletContext resources,
            @Context HttpServletRequest servletRequest) throws KLMException {
		super(httpHeaders, resources, servletRequest);
		// The service is looked up once when the resource is built and reused for the request.
		multiMasterService = ServiceFactory.getMultiMasterService();
	}

	/**
	 * REST API for displaying agent status
	 * @return response message
	 */
	@GET
	@Produces({MediaType.APPLICATION_JSON})
	public Response agentStatus() throws KLMException {
		
		final String METHOD_NAME = "agentStatus";
		
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		// Prepare the response and status code
		OrderedJSONObject status = new OrderedJSONObject();
		
		// Validate the credentials from the authentication header
		try {
			// Authentication runs before the service call, so a failed check returns the
			// exception's own response and the agent is never queried.
			verifyUserAuthentication();
		} 
		catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");		     
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		// Call service
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		Properties statusProperties = multiMasterService.agentStatus(userSession);
		
		status.put(KEY_AGENT_VERSION, statusProperties.getProperty(LABEL_AGENT_VERSION));
		status.put(KEY_AGENT_STATUS, statusProperties.getProperty(LABEL_AGENT_STATUS));
		
		// Last available time is added only when the agent reports it, so the key is left out of
		// the JSON rather than sent empty. The other keys are put unconditionally.
		if (statusProperties.getProperty(LABEL_AGENT_LAST_AVAILABLE_TIME) != null){
			status.put(KEY_AGENT_LAST_AVAILABLE_TIME, statusProperties.getProperty(LABEL_AGENT_LAST_AVAILABLE_TIME));
		}
		
		// Insertion order sets the order of keys in the JSON output, so reordering these lines
		// changes what clients see.
		status.put(KEY_SERVICES, statusProperties.getProperty(LABEL_SERVICES));
		status.put(KEY_IP_HOSTNAME, statusProperties.getProperty(LABEL_IP));
		status.put(KEY_AGENT_PORT, statusProperties.getProperty(LABEL_PORT));
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(status, locale);
	}
}
