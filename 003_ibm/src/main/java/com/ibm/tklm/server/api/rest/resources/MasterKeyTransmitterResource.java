/*
 * Handles a POST that sends this server's master key to one or more other server instances listed
 * in a JSON array. The request is processed in a fixed order: authenticate the caller, check each
 * entry's keys against an allowed list, parse the entries into instance objects, check the Config
 * permission, verify the login credentials of every instance, and only then send the key to each
 * in turn. Because every login is checked before any send, one bad entry means no instance
 * receives the key.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerParamArray;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.MasterKeyTransmitterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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

@Path("v1/ckms/masterKey/transmitter")
public class MasterKeyTransmitterResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getName();
	/**
	 * Allowed keys for each request entry; these are the same four keys that getNodeInstances
	 * reads, so any other key is rejected before parsing.
	 */
	private static final ArrayList<String> InstanceValidParamNames = new ArrayList<String>();
	

	static {
		InstanceValidParamNames.add("ipHostname");
		InstanceValidParamNames.add("httpPort");
		InstanceValidParamNames.add("sklmUsername");
		InstanceValidParamNames.add("sklmPassword");
	}
	/**
	 * Both services are obtained once per resource instance from ServiceFactory and are used only
	 * inside sendMasterKey.
	 */
	private MasterKeyTransmitterService transferMasterKeyService = ServiceFactory.getMasterKeyTransmitterService();
	private AuthorizationService authService = ServiceFactory.getAuthorizationService();

	public MasterKeyTransmitterResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest servletRequest) throws KLMException {
		super(httpHeaders, servletContext, servletRequest);
	}

	/**
	 * Builds a fresh key list for each array element and validates it, so an error names the first
	 * unknown key of the first offending element.
	 */
	protected void validateRequestArrayParameterNames(Object requestObject, ArrayList<String> validParamNames)
			throws KLMException {
		ArrayList<String> paramNames = new ArrayList<String>();
		// Each element is cast to JSONObject, so an array holding a non-object element fails with
		// a cast error rather than a KLMException.
		if (requestObject instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) requestObject;
			Iterator iter = jsonArray.iterator();
			while (iter.hasNext()) {
				paramNames = new ArrayList<String>();
				JSONObject jsonobj = (JSONObject) iter.next();
				Set set = jsonobj.keySet();
				Iterator setIter = set.iterator();
				while (setIter.hasNext()) {
					paramNames.add((String) setIter.next());
				}
				validateParams(validParamNames, paramNames);
			}
		} else {
			// For a request that is not a JSONArray, the name list is still empty here, so nothing
			// is rejected.
			validateParams(validParamNames, paramNames);
		}
	}

	/**
	 * Throws on the first name not present in validParamNames. The match uses ArrayList.contains,
	 * which compares with equals, so it is case-sensitive: "IpHostname" is rejected.
	 */
	private void validateParams(ArrayList<String> validParamNames, ArrayList<String> paramNames) throws KLMException {
		Iterator<String> paramNamesIter = paramNames.iterator();
		while (paramNamesIter.hasNext()) {
			String thisParamName = paramNamesIter.next();
			// The thrown KLMException carries message ID CTGKM0630E with the offending name and a
			// fixed text. The caller turns it into a 400 response.
			if (!validParamNames.contains(thisParamName)) {
				String msg = "Invalid name ";
				throw new KLMException("CTGKM0630E", new Object[] { thisParamName, msg });
			}
		}
	}

	/**
	 * POST Method : transfer master key
	 * 
	 * @return status of operation
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerParamArray( { @SwaggerObject({ 
		@SwaggerParam(name="ipHostname"), 
		@SwaggerParam(name="httpPort", required = false),
		@SwaggerParam(name="sklmUsername"), 
		@SwaggerParam(name="sklmPassword") })
	})
	@SwaggerDescription(tag = "tag.masterKey")
	public Response sendMasterKey(JSONArray reqBody) {
		final String METHOD_NAME = "sendMasterKey";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		
		List<KMTMultiMasterInstance> instances = null;
		// Verifying valid user authentication
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		// Verify request parameters
		try {
			// Key validation runs before parsing, so an unknown key is reported even if required
			// values are also missing. Both steps run before the permission check, so a badly
			// formed body gets a 400 even from a caller without Config permission.
			validateRequestArrayParameterNames(reqBody, InstanceValidParamNames);
			instances = getNodeInstances(reqBody);
		} catch (KLMException e) {
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,Util.errorMessage(e, locale), locale);
		}
		
		// Verifying Authorization
		try {
			// Authorization is checked against the Config operation on a new KLMConfig object; a
			// failure maps to 401.
			authService.checkPermission(userSession, KLMOperation.Config,
					new KLMConfig());
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED,Util.errorMessage(e, locale), locale);
		}
		
		try {
			boolean valid = false;
			String msg;
			List<String> invalidLoginList = null;
			// First pass: only credentials are verified here and no key is sent. Failures are
			// collected so that all bad logins are reported together.
			for(KMTMultiMasterInstance instance : instances){
				valid = false;
				try {
					valid = MultimasterUtil.verifyLoginCredentialsValidity(instance);
				} catch (KLMException e) {
					// A KLMException whose message contains one of these two IDs ends the request
					// at once with a 400. The message is formatted with that ID, this instance's
					// host and port. Any other KLMException leaves valid false, and the instance
					// is counted as a failed login below.
					if(e.getMessage().contains("CTGKM3285E") || e.getMessage().contains("CTGKM3286E")) {
						KLMException klmex = new KLMException(e.getMessageID());
						msg = resource.getFormattedString(klmex.getMessageID(), new Object[] { instance.getIpHostname(), instance.getHttpPort() });
						return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,Util.errorMessage(klmex.getMessageID(), msg), locale);
					} else if(e.getMessage().contains("java.net.ConnectException")) {
						KLMException klmex = new KLMException("CTGKM2954E");
						msg = resource.getFormattedString(klmex.getMessageID(), new Object[] { instance.getIpHostname(), instance.getHttpPort() });
						return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,Util.errorMessage(klmex.getMessageID(), msg), locale);
					}
				}
				if(!valid){
					if(invalidLoginList == null) {
						invalidLoginList = new ArrayList<String>();
					}
					invalidLoginList.add(resource.getFormattedString("CTGKM2954E", new Object[] { instance.getIpHostname(), instance.getHttpPort() }));
				}
			}
			// The collected messages are joined with single spaces. Example: with two instances
			// where only the second fails, the 400 body contains just the second instance's
			// CTGKM2954E text, and neither instance is sent the key.
			if (invalidLoginList != null) {
				StringBuilder invalidMsg = new StringBuilder();
				for (String invalidLogin : invalidLoginList) {
					if (invalidMsg.length() > 0) {
						invalidMsg.append(' ');
					}
					invalidMsg.append(invalidLogin);
				}
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Login verification failed");
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,Util.errorMessage("CTGKM2954E", invalidMsg.toString()), locale);
			}
			
			// Second pass, reached only when every login succeeded. The returned flag is only
			// traced. A KLMException from any send stops the loop, so instances earlier in the
			// list may already hold the key when the 400 is returned.
			for(KMTMultiMasterInstance instance : instances)	{
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Call a Service to send master key to instance-" +instance);
				boolean transferStatus = transferMasterKeyService.sendMasterKey(userSession, instance,null);
				debug.trace("server", CLASS_NAME, METHOD_NAME, "transferStatus-" +transferStatus);
			}
			// An empty array skips both loops and reaches this point, so it gets a success
			// response with code "0" without contacting any instance.
			obj.put("code", "0");
			obj.put("status", resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
					Util.errorMessage(e, locale), locale);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Turns each array element, in order, into a KMTMultiMasterInstance. The required-value
	 * getters throw KLMException, which sendMasterKey maps to a 400. Only the iterator assigned
	 * last is used for the loop.
	 */
	private List<KMTMultiMasterInstance> getNodeInstances(JSONArray reqBody) throws KLMException {
		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
		Iterator iter = reqBody.iterator();
		JSONObject nodeJsonObj = null;
		KMTMultiMasterInstance instance = null;
		reqBody.iterator();
		iter = reqBody.iterator();
		while (iter.hasNext()) {
			nodeJsonObj = (JSONObject) iter.next();
			instance = new KMTMultiMasterInstance();
			String ipHostname = getParameterStringRequiredNonBlank(
					nodeJsonObj, "ipHostname");
			Integer httpPort = getParameterIntRequired(nodeJsonObj, "httpPort");
			// Checks the port value after it has been read. An invalid port throws, which aborts
			// parsing of the whole array.
			MultimasterUtil.validatePort(httpPort, "httpPort");
			String sklmUsername = getParameterStringRequiredNonBlank(
					nodeJsonObj, "sklmUsername");
			String sklmPassword = getParameterStringRequiredNonBlank(
					nodeJsonObj, "sklmPassword");
			// The instance type is stored as the ordinal of MULTI_MASTER, not as the enum itself.
			instance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
			instance.setIpHostname(ipHostname);
			instance.setHttpPort(httpPort);
			instance.setSklmUserName(sklmUsername);
			instance.setSklmPassword(sklmPassword);
			instances.add(instance);
		}
		return instances;
	}

}
