/*
 * Sends this server's master key to a list of target instances given as a JSON array of objects
 * with host, port and login fields. sendMasterKey runs in a fixed order: authenticate, check every
 * element's keys against InstanceValidParamNames, build KMTMultiMasterInstance objects in
 * getNodeInstances, require Config permission, and verify the login of every instance. Only then
 * does it call MasterKeyTransmitterService once per instance. Verifying all credentials before any
 * transfer means one bad login stops the whole batch, and no instance receives the key. Failures
 * map to the auth response, a 400 for bad input or credentials, or a 401 for missing permission.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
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
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/masterKey/transmitter")
public class MasterKeyTransmitterResource extends APIResource {

	private final String CLASS_NAME=this.getClass().getName(); 
	
	/**
	 * Keys allowed in each array element. getNodeInstances requires all four, so an element must
	 * have exactly this set.
	 */
	private static final ArrayList<String> InstanceValidParamNames;	
	
	private MasterKeyTransmitterService transferMasterKeyService = ServiceFactory.getMasterKeyTransmitterService();

	private AuthorizationService authService = 	ServiceFactory.getAuthorizationService();
	
	static {
		
		InstanceValidParamNames = new ArrayList<String>();
		InstanceValidParamNames.add("ipHostname");
		InstanceValidParamNames.add("httpPort");
		InstanceValidParamNames.add("sklmUsername");
		InstanceValidParamNames.add("sklmPassword");
				
	}

	public MasterKeyTransmitterResource(@Context HttpHeaders httpHeaders,@Context ServletContext servletContext,@Context HttpServletRequest servletRequest) throws KLMException {
		super(httpHeaders, servletContext,servletRequest);		
	}
	
	
	/**
	 * Checks each element's own key set separately, starting a fresh list per element. Elements
	 * are cast to JSONObject, so a non-object element throws ClassCastException. For a non-array
	 * argument the list stays empty, and the check passes without looking at anything.
	 */
	protected void validateRequestArrayParameterNames(Object requestObject, ArrayList<String> validParamNames ) throws KLMException {
		
		ArrayList<String> paramNames = new ArrayList<String>();
		if (requestObject instanceof JSONArray) {
	    	Iterator iter = ((JSONArray)requestObject).iterator();
	        while (iter.hasNext())
	        {
	        	 paramNames = new ArrayList<String>();
	            Set set = ((JSONObject)iter.next()).keySet();
	            Iterator setIter = set.iterator();
	            while (setIter.hasNext())
	                paramNames.add((String)setIter.next());
	         
	            validateParams(validParamNames, paramNames);            
	        }
		}
		else {
			
			validateParams(validParamNames, paramNames);
		}
		
	}
	
	/**
	 * Throws CTGKM0630E carrying the first name not found in the whitelist. Which bad name is
	 * reported depends on the key set's iteration order. An empty name list always passes.
	 */
	private void validateParams(ArrayList<String> validParamNames, ArrayList<String> paramNames)  throws KLMException {
		Iterator<String> paramNamesIter = paramNames.iterator();
		while (paramNamesIter.hasNext()) {
			String thisParamName = paramNamesIter.next();
			if (!validParamNames.contains(thisParamName)) {						
				String msg = "Invalid name ";
				throw new KLMException("CTGKM0630E", new Object[]{thisParamName, msg});
			}
		}
	}
	/**
	 * Sends the master key to each instance given in the request.
	 * @param reqBody 
	 * @return
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	public Response sendMasterKey(JSONArray reqBody) {
		final String METHOD_NAME="sendMasterKey";
		
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		
		List<KMTMultiMasterInstance> instances = null;		

		try {
			verifyUserAuthentication();	
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");			
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();			
		}
		try {
			// Key validation and parsing both happen before the permission check, so a malformed
			// body gets a 400 even from a caller who would fail authorization.
			validateRequestArrayParameterNames(reqBody, InstanceValidParamNames);
			
			instances = getNodeInstances(reqBody);				
		}catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale),locale);
		}

		//check for admin access
		try {
			// Requires Config permission on a KLMConfig. A KLMAuthorizationException is reported
			// as 401, not 403.
			authService.checkPermission(userSession,	KLMOperation.Config,new KLMConfig());
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getMessage());

			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(401, Util.errorMessage(e, locale), locale);
		}
		
		try {
			
			// Stays null while every login succeeds, so null means all instances passed. For
			// example, if two of three instances fail, the 400 lists two formatted host/port
			// entries and nothing is sent.
			List<String> invalidLoginList = null;
			for (KMTMultiMasterInstance instance : instances) {
				boolean valid = MultimasterUtil.verifyLoginCredentialsValidity(instance);
				if (!valid) {
					if (invalidLoginList == null) invalidLoginList = new ArrayList<String>();
					invalidLoginList.add(
							resource.getFormattedString("CTGKM2954E", new Object[]{instance.getIpHostname(),instance.getHttpPort()}));
				}
			}
			
			if (invalidLoginList != null) {
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(400, Util.errorMessage("CTGKM2954E", invalidLoginList.toString()), locale);
			}
			
			// The per-instance result is only traced, so a false return still ends in the success
			// response. A KLMException partway through stops the loop after earlier instances have
			// already been sent the key.
			for (KMTMultiMasterInstance instance : instances) {
				debug.trace("server", CLASS_NAME, METHOD_NAME,
						"Call a Service to send master key to instance-"+ instance);
				
				boolean transferStatus = transferMasterKeyService.sendMasterKey(userSession, instance);
				
				debug.trace("server", CLASS_NAME, METHOD_NAME,
						"transferStatus-"+ transferStatus);
				
			}
			obj.put("code", "0");
			obj.put("status", resource.getString("CTGKM6026I"));
		
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getMessage());
			
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			
			return Util.errorResponse(400, Util.errorMessage(e, locale),locale);		
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	
	/*
	 * This function extracts instances specified in REST API Request
	 * @param reqBody JSONArray of node objects
	 * @return List<KMTMultiMasterInstance>
	 * @exception KLMException
	 */
	private List<KMTMultiMasterInstance> getNodeInstances(JSONArray reqBody)  throws KLMException {
		
		// Builds one instance per array element in request order. The first element with a missing
		// or blank field, or a bad port, aborts the whole request with a KLMException.
		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
		reqBody.iterator();
		Iterator iter = reqBody.iterator();
		while (iter.hasNext()) 
        {
			JSONObject nodeJsonObj = (JSONObject)iter.next();			
			KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
        
			String ipHostname = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
			// httpPort must be an integer and must also pass MultimasterUtil.validatePort, whose
			// KLMException propagates as a 400.
			Integer httpPort = getParameterIntRequired(	nodeJsonObj, "httpPort");
			MultimasterUtil.validatePort(httpPort,"httpPort");

			String sklmUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "sklmUsername");
			String sklmPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "sklmPassword");			
			
			// The instance type is stored as the ordinal of MULTI_MASTER, so reordering that enum
			// changes the stored value.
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
