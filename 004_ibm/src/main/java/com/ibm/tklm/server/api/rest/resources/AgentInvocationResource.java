/*
 * Serves POST v1/ckms/config/nodes/agent/invokeAgentService, which forwards a typed request with
 * name/value parameters to the agent service of the local node. The handler first authenticates
 * the user. It then checks the top-level keys and the keys of each inputParams entry, and builds
 * an AgentServiceRequestParameters object. Next it finds the local node instance: if the agent
 * port is reported available, it answers at once. If the instance cannot be read, it builds one
 * from the local host name and the configured agent port. The agent's reply is copied into a JSON
 * object with status, message, requestType and outputParams.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AgentService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The resource class for Multimaster Agent Invocation Service related requests
 * 
 */
@Path("v1/ckms/config/nodes/agent")
public class AgentInvocationResource extends AbstractMultimasterResource {
	
	/**
	 * Config key read for the agent port when the local node instance cannot be loaded.
	 */
	public static final String AGENT_PORT = "AgentListener.ssl.port";
	
	private final String CLASS_NAME = this.getClass().getName();
	private AgentService agentService = ServiceFactory.getAgentService();
	private MultiMasterService muliMasterService = ServiceFactory.getMultiMasterService();
	private ConfigService configService =  ServiceFactory.getConfigService();

	/**
	 * Only requestType and inputParams are allowed at the top level. Each inputParams element may
	 * hold only name and value.
	 */
	private static final ArrayList<String> AgentRequestValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> AgentRequestValidParametersParamNames; 
	static 
    { 
		AgentRequestValidParamNames.add("requestType");
		AgentRequestValidParamNames.add("inputParams");
		
		AgentRequestValidParametersParamNames = new ArrayList<String>();
		AgentRequestValidParametersParamNames.add("name");
		AgentRequestValidParametersParamNames.add("value");
    } 


	/**
	 * @param httpHeaders
	 *            Inject HttpHeaders parmeters.
	 * @param servletContext
	 *            Inject ServletContext parmeters.
	 * @param request
	 *            Inject HttpServletRequest parmeters.
	 * @throws KLMException
	 */
	public AgentInvocationResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
	}

	/**
	 * @param requestObject
	 * @param validParamNames
	 * @throws KLMException
	 */
	protected void validateRequestArraySubParameterNames(Object requestObject, ArrayList<String> validParamNames) throws KLMException {
		// Only a JSONObject is checked. Any other input, or a body without inputParams, passes
		// without checks.
		ArrayList<String> paramNames = new ArrayList<String>();
		if (requestObject instanceof JSONObject) {
			Set set = ((JSONObject) requestObject).keySet();
			Iterator iter = set.iterator();
			while (iter.hasNext()) {
				String param = (String) iter.next();
				if (param.equals("inputParams")) {
					// inputParams must be a JSON array of JSON objects, because the casts throw
					// ClassCastException otherwise.
					JSONArray inputParamList = (JSONArray)((JSONObject) requestObject).get("inputParams");
					// The list is not reset between elements, so each validateParams call rechecks
					// the names of earlier elements along with the new ones.
					paramNames = new ArrayList<String>();
					Iterator inputParamListIter = inputParamList.iterator();
					while(inputParamListIter.hasNext()){
						Set inputParamListSet = ((JSONObject) inputParamListIter.next()).keySet();
						Iterator setIter = inputParamListSet.iterator();
						while (setIter.hasNext()) {
							paramNames.add((String) setIter.next());
						}
					validateParams(validParamNames, paramNames);
					}

				}
			}
		} 
	}
	
	protected AgentServiceRequestParameters getAgentServiceRequest(JSONObject reqBody) throws KLMException {
		AgentServiceRequestParameters agentServiceRequest = new AgentServiceRequestParameters();
		
		// requestType is required and must pass the agent request-type check before it is stored.
		int requestType = getParameterIntRequired(reqBody, "requestType");
		MultimasterUtil.validateAgentRequestTypes(requestType, "requestType");
		agentServiceRequest.setType(requestType);
		
		JSONArray inputParamsList = (JSONArray)reqBody.get("inputParams");
		// inputParams is optional. When it is absent, setParams is never called.
		if (inputParamsList != null) {
			Iterator inputParamsListIter = inputParamsList.iterator();
			Properties nameValueProperties = new Properties();
			while (inputParamsListIter.hasNext()) {
				JSONObject nameValuePair = (JSONObject)inputParamsListIter.next(); 
				String name = getParameterStringRequiredNonBlank(nameValuePair, "name");
				String value = getParameterStringRequiredNonBlank(nameValuePair, "value");
				// Entries go into a Properties table, so a repeated name keeps only the last value
				// given.
				nameValueProperties.put(name, value);
			}
			agentServiceRequest.setParams(nameValueProperties);
		}

		return agentServiceRequest;
	}
	
	/**
	 * @param reqBody
	 * @return Response
	 */
	@POST
	@Path("invokeAgentService")
	@Produces(MediaType.APPLICATION_JSON)
	public Response invokeAgentService(JSONObject reqBody) {
		final String METHOD_NAME = "invokeAgentService";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		AgentServiceResponseParameters agentResponse;
		OrderedJSONObject obj = new OrderedJSONObject();
		AgentServiceRequestParameters agentRequest = null;
		
		try {
			// An authentication failure returns the response carried by the exception, before any
			// body checks.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME,METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME,METHOD_NAME);
			return e.getResponse();
		}
		
		try {
			// Name checks, request building and type checks all report failures as 400 Bad Request
			// with a localized message.
			validateRequestParameterNames(reqBody,AgentRequestValidParamNames);
			validateRequestArraySubParameterNames(reqBody, AgentRequestValidParametersParamNames);
			agentRequest = getAgentServiceRequest(reqBody);
		} catch (KLMException e) {
			return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(), Util.errorMessage(e, locale), locale);
		}

		try {
			KMTMultiMasterInstance myInstance = null;
			try {
				myInstance = muliMasterService.getMyNodeInstance(userSession);	
				
				// When the node's agent port is reported available, the reply is status "1" with
				// message CTGKM2970E inside a success response, and the agent is not called.
				if (MultiMasterAgentUtil.isAgentPortAvailable(myInstance.getAgentPort())) {
					obj.put("status", "1");
					obj.put("message", resource.getString("CTGKM2970E"));
					return Util.successResponse(obj, locale);
				}
				
			} catch (Exception e) {
				// using default values when the node instance cannot be read
				debug.trace("server", CLASS_NAME,METHOD_NAME, "Exception while getting my instance. defaulting to localhost", e);
				// Any failure to read or use the node instance lands here. The fallback uses the
				// local host name, or "localhost" if it cannot be resolved, and the agent port
				// from AGENT_PORT.
				myInstance = new KMTMultiMasterInstance();
				try {
					myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
				} catch (UnknownHostException e1) {
					myInstance.setIpHostname("localhost");
				}
				String agentPortStr = (String) configService.getConfigEntry(userSession, AGENT_PORT, null);
				myInstance.setAgentPort(Integer.parseInt(agentPortStr));
			}
			// A KLMException from the agent call or from the config read becomes a 500 response.
			agentResponse  = agentService.invokeAgentService(userSession, myInstance, agentRequest);
			buildAgentResponse(agentResponse, obj);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(e, locale), locale);
		} finally {
			try {
				// The finally block pauses five seconds on every exit from this try, including the
				// early return for an available port and the 500 error return.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			}
		}
		
		return Util.successResponse(obj, locale);
	}

	/**
	 * @param agentResponse
	 * @param responseJSONObj
	 */
	private void buildAgentResponse(AgentServiceResponseParameters agentResponse, OrderedJSONObject responseJSONObj) {
		// Values are joined with an empty string, so a null status, message or type is sent as the
		// text "null".
		responseJSONObj.put("status", "" + agentResponse.getStatus());
		responseJSONObj.put("message", "" + agentResponse.getMessage());
		responseJSONObj.put("requestType", "" + agentResponse.getType());
		Properties params = agentResponse.getParams();
		// outputParams is added only when the agent returned parameters, and their order follows
		// the Properties key iteration. Each value is cast to String.
		if (params != null) {
			JSONArray paramArrays = new JSONArray(); 
			Iterator paramsIter = params.keySet().iterator();
			while (paramsIter.hasNext()) {
				String paramName = (String) paramsIter.next();
				String paramValue = (String) params.get(paramName);
				JSONObject keyvaluePair  = new JSONObject();
				keyvaluePair.put("name", paramName);
				keyvaluePair.put("value", paramValue);
				paramArrays.add(keyvaluePair);
			}
			responseJSONObj.put("outputParams",paramArrays);
		}
		
	}
}
