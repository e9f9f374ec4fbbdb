package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerParamArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Result;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/config/nodes")
public class NodeConfigResource extends AbstractMultimasterResource {

	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String CLASS_NAME = this.getClass().getName();

	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();

	private NodeService nodeService = ServiceFactory.getNodeService();

	ConfigService config = ServiceFactory.getConfigService();

	/**
	 * Allowed key names for the takeoverAsPrimary request elements, checked before any value is
	 * read.
	 */
	private static final ArrayList<String> ConfigValidParamNamesForPromotingPrimary;

	private static final ArrayList<String> ClusterConfigValidParamNames = new ArrayList<String>();

	/**
	 * Allowed key names for updateMaster. A request with any other key fails validation.
	 */
	private static final ArrayList<String> CreateValidParamNamesForUpdateMaster;

	/**
	 * Allowed key names for updateDB2PasswordForThisInstance.
	 */
	private static final ArrayList<String> CreateValidParamNamesForDB2PasswordUpdate;

	/**
	 * Builds an error body with result code 1 and the message for messageId, sent with HTTP 200
	 * like the other error paths.
	 */
	private Response handleError(Exception e, String messageId) {
		PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
		String message = pr.getString(messageId);
		String localizedMessage = "";
		if (e instanceof KLMException) {
			localizedMessage = ((KLMException )e).getMessage(locale);
		} else {
			localizedMessage = e.getMessage();
		}
		Result result = new Result(1, "", messageId, message);
		return Util.errorGUIResponse(HttpURLConnection.HTTP_OK, result.toString(), locale);
	}

	@POST @Path("updateMaster") @RestrictInContainer
	@Produces(MediaType.APPLICATION_JSON) @DelModRestricted @DualClusterRestricted
	@SwaggerObject({
		@SwaggerParam(name="ipHostname"),
		@SwaggerParam(name="httpPort"),
		@SwaggerParam(name="sklmUsername"),
		@SwaggerParam(name="sklmPassword"),
		@SwaggerParam(name="wasUsername"),
		@SwaggerParam(name="wasPassword")
	})
	@SwaggerDescription(tag="tag.multiMaster")
	public Response updateNodeWithConnectionValidation(OrderedJSONObject reqBody){

		final String METHOD_NAME =  "updateNodeWithConnectionValidation(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();


		String ipHostname = "";
		Integer httpPort;
		String sklmUsername;
		String sklmPassword;
		String wasUsername;
		String wasPassword;
		try {
			// Authentication runs before any request parameter is read. On failure its own
			// response is returned unchanged.
			verifyUserAuthentication();
		}  catch ( AuthVerificationException e ) {
			e.printStackTrace();
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			validateRequestParameterNames(reqBody, CreateValidParamNamesForUpdateMaster);
			log(METHOD_NAME, "Modify Node - Validated Request parameters");
			ipHostname = getParameterStringRequiredNonBlank(reqBody, "ipHostname");
			httpPort = getParameterIntRequired(reqBody, "httpPort");
			// Rejects an out-of-range port before any lookup or connection attempt.
			MultimasterUtil.validatePort(httpPort, "UI Port");
			sklmUsername = getParameterStringNonBlank(reqBody, "sklmUsername");
			sklmPassword = getParameterStringNonBlank(reqBody, "sklmPassword");
			wasUsername = getParameterStringNonBlank(reqBody, "wasUsername");
			wasPassword = getParameterStringNonBlank(reqBody, "wasPassword");
		} catch ( KLMException e ) {
			obj.put("code", e.getMessageID());
			obj.put("status", e.getMessage());
			log(METHOD_NAME, "Modify Node -  Parameter Validation failed", e);
			// Validation failures still answer HTTP 200. Callers must read "code" in the body,
			// where "0" means success.
			return Util.successResponse(obj, locale);
		}
		try{
			KMTMultiMasterInstance nodeInstance = new KMTMultiMasterInstance();
			KMTMultiMasterInstance tempInstance = new KMTMultiMasterInstance();

			nodeInstance = nodeService.getNodeForIPHostname(userSession, ipHostname);
			// An unknown host name ends the request before any connection is tried.
			if(nodeInstance == null){
				APIUtil.auditMultiMasterEventFailure(this, "Modify master server",resource.getString("CTGKM2988E"), null, ipHostname);
				obj.put("code", "CTGKM2973E");
				obj.put("status", resource.getString("CTGKM2973E"));
				log(METHOD_NAME, "Modify Nodes - Target Node["+ipHostname+"] doesn't exists in Multi-master cluster");
				return  Util.successResponse(obj,locale);
			}

			// Instance id and type come from the stored record so the check runs against the same
			// node that will be updated.
			tempInstance.setInstanceId(nodeInstance.getInstanceId());
			tempInstance.setIpHostname(ipHostname);
			tempInstance.setHttpPort(httpPort);
			tempInstance.setSklmUserName(sklmUsername);
			tempInstance.setWasUserName(wasUsername);
			tempInstance.setSklmPassword(sklmPassword);
			tempInstance.setWasPassword(wasPassword);
			tempInstance.setInstanceType(nodeInstance.getInstanceType());


			debug.trace("server",CLASS_NAME, METHOD_NAME, "nodeInstance[" + ipHostname + "] = " + tempInstance.toString());
			// The check uses the plaintext credentials from the request on a throwaway copy. The
			// stored node is touched only after the login succeeds, so a failed check never
			// changes the database.
			boolean isConnectionSuccessful = MultimasterUtil.verifyLoginCredentialsValidity(tempInstance);
			log(METHOD_NAME, "Modify Nodes - -isConnectionSuccessful : "+ isConnectionSuccessful);
			if(!isConnectionSuccessful){
				APIUtil.auditMultiMasterEventFailure(this, "Modify master server",resource.getString("CTGKM2988E"), null, ipHostname);
				obj.put("code", "CTGKM2988E");
				obj.put("status", resource.getString("CTGKM2988E"));
				log(METHOD_NAME, "Modify Node - Test Connection Failed");
				return  Util.successResponse(obj,locale);
			}
			// Only the two passwords are copied onto the stored node, encrypted for that node's
			// instance type. The port and user names in the request serve the connection check
			// alone.
			nodeInstance.setSklmPassword(MultimasterUtil.encryptPassword(sklmPassword,nodeInstance.getInstanceType()));
			nodeInstance.setWasPassword(MultimasterUtil.encryptPassword(wasPassword,nodeInstance.getInstanceType()));
			nodeService.updateNode(userSession, nodeInstance);
			obj.put("code", "0");
			obj.put("status", resource.getString("CTGKM2989I"));
		} catch(KLMException e) {
			log(METHOD_NAME, "Update Nodes Failed", e);
			obj.put("code", "CTGKM2988E");
			obj.put("status", resource.getString("CTGKM2988E"));
			return  Util.successResponse(obj,locale);
		}

		log(METHOD_NAME, "Modify Node - Succesfully modified Node");
		return Util.successResponse(obj,locale);
	}

	@POST @Path("takeoverAsPrimary")
	@Produces(MediaType.APPLICATION_JSON)  @DelModRestricted @RestrictInContainer @DualClusterRestricted
	@SwaggerParamArray({
		@SwaggerObject({
			@SwaggerParam(name="clusterName")
		}),
		@SwaggerObject({
			@SwaggerParam(name="ipHostname")
		})
	})
	@SwaggerDescription(tag="tag.multiMaster")
	public Response promoteAsPrimary(JSONArray reqBody) {
		final String METHOD_NAME =  "promoteAsPrimary(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		// Overwritten by the takeover call, which alone decides success.
		boolean result=true;
		String clusterName = null;
		String ipHostName = null;
		List<KMTMultiMasterInstance> reqBodyinstances=null;
		KMTMultiMasterInstance targetInstance = null;
		try {
			verifyUserAuthentication();
		}  catch ( AuthVerificationException e ) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try{
			validateRequestArrayParameterNames(reqBody, ConfigValidParamNamesForPromotingPrimary, ClusterConfigValidParamNames);
			// Element order matters: the first object must hold clusterName and the second
			// ipHostname. With fewer than two elements ipHostName stays null and is passed to the
			// lookup as is.
			Iterator iter = reqBody.iterator();
			if(iter.hasNext()){
				JSONObject nodeJsonObj = (JSONObject)iter.next();
				clusterName = getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
				// The request value only has to be present and non-blank. The cluster name from
				// the service replaces it.
				clusterName=multiMasterService.getClusterName(userSession);
			}
			if(iter.hasNext()){
				JSONObject nodeJsonObj = (JSONObject)iter.next();
				ipHostName = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
			}
		} catch(KLMException e){
			log(METHOD_NAME, "Standby Node : "+ ipHostName + " failed to takeover as Primary.", e);
			e.printStackTrace();
			obj.put("code", "CTGKM3033E");
			obj.put("status", resource.getString("CTGKM3003E"));
			return  Util.successResponse(obj,locale);
		}
		try{
			targetInstance = nodeService.getNodeForIPHostname(userSession, ipHostName);
			// A host name with no stored node stops the takeover before the service is called.
			if(targetInstance == null){
				obj.put("code", "CTGKM2973E");
				obj.put("status", resource.getString("CTGKM2973E"));
				log(METHOD_NAME, "Target Node : "+ ipHostName + " doesn't exists in Database");
				return  Util.successResponse(obj,locale);
			}
		}catch(KLMException e){
			log(METHOD_NAME, "Standby Node : "+ ipHostName + " failed to takeover as Primary.", e);
			e.printStackTrace();
			obj.put("code", "ctgkm3003e");
			obj.put("status", resource.getString("CTGKM3003E"));
			return  Util.successResponse(obj,locale);
		}
		try{
			// Takeover is sent to the stored node's host and agent port, not to anything in the
			// request.
			result=multiMasterService.takeoverHADRService(userSession,targetInstance.getIpHostname(),targetInstance.getAgentPort());
			log(METHOD_NAME,"result : "+ result);
			if(!result){
				obj.put("code", "CTGKM2982E");
				obj.put("status", resource.getString("CTGKM2982E"));
				log(METHOD_NAME,"Standby Node : "+ ipHostName + " failed to takeover as Primary.");
		   		return  Util.successResponse(obj,locale);
			}
		} catch (KLMException e) {
			log(METHOD_NAME,"Standby Node : "+ ipHostName + " failed to takeover as Primary.",e);
			e.printStackTrace();
			obj.put("code", "ctgkm3003e");
			obj.put("status", resource.getString("CTGKM3003E"));
			return  Util.successResponse(obj,locale);
		}
		log(METHOD_NAME,"Standby Node : "+ ipHostName + " Successfully takeover as Primary.");
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM2993I"));
		return  Util.successResponse(obj,locale);
	}

	@GET @Path("isNodeIsolatedFromCluster")
	@Produces(MediaType.APPLICATION_JSON)
	@RestrictInContainer
	@SwaggerDescription(tag="tag.multiMaster")
	public Response isNodeIsolatedFromCluster() {
		final String METHOD_NAME =  "isNodeIsolatedFromCluster()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		boolean isNodeIsolatedFromCluster;
		String multiMasterRole;


		try {
			verifyUserAuthentication();
			// Defaults are set only after authentication passes. A missing role leaves the node
			// reported as not isolated.
			isNodeIsolatedFromCluster = false;
			multiMasterRole = null;
		} catch ( AuthVerificationException e ) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			multiMasterRole = (String) config.getConfigEntry(
					userSession, "multimasterRole", null, "MM");
			if(multiMasterRole != null){
				// Compared case-insensitively against the enum constant's name.
				if(multiMasterRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.NODE_ISOLATED.name())){
					isNodeIsolatedFromCluster = true;
				} else { // Additional Check to verify if the current node is found in nodes list.
					try {
						// Only an exception marks the node isolated, including failure to resolve
						// the local host name. The returned node is not examined.
						nodeService.getNodeForIPHostname(userSession, InetAddress.getLocalHost().getHostName());
					} catch (Exception e) {
						isNodeIsolatedFromCluster = true; // Current Node not found in Nodes List.
					}
				}
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME,
                    METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, Util.errorMessage(e, locale), locale);
		}

		obj.put("nodeIsolatedFromCluster", "" + isNodeIsolatedFromCluster);
		// String concatenation turns a null role into the text "null".
		obj.put("multimasterRole", "" + multiMasterRole);
		debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, locale);
	}


	@POST @Path("updateDB2PasswordForThisInstance")
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateDB2PasswordForThisInstance(OrderedJSONObject reqBody) {

		final String METHOD_NAME =  "updateDB2PasswordForThisInstance(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		}  catch ( AuthVerificationException e ) {
			e.printStackTrace();
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String db2Password = ""; // The password which we need to set.
		String ipHostName = "";
		KMTMultiMasterInstance myInstance = null;

		try {
			validateRequestParameterNames(reqBody, CreateValidParamNamesForDB2PasswordUpdate);
			log(METHOD_NAME, "Update SKLMDB2Password - Validated Request parameters");
			// The new password must be present and non-blank. No other key is accepted.
			db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");
		} catch ( KLMException e ) {
			obj.put("code", e.getMessageID());
			obj.put("status", e.getMessage());
			log(METHOD_NAME, "Update DB2Password -  Parameter Validation failed", e);
			return Util.successResponse(obj, locale);
		}

		try {
			// This instance is found by its local host name, which must match the ipHostname
			// stored for it.
			ipHostName = InetAddress.getLocalHost().getHostName();
			myInstance = nodeService.getNodeForIPHostname(userSession, ipHostName);
			// All stored passwords are decrypted first so the encrypt step below treats the whole
			// set alike. The new DB password goes in as plaintext between the two steps.
			MultimasterUtil.decryptPasswordsForInstance(myInstance);
			myInstance.setDbPassword(db2Password); // Sets new password in our object.
			MultimasterUtil.encryptPasswordsForInstance(myInstance);
			nodeService.updateNode(userSession, myInstance);
		} catch(Exception e) {
			APIUtil.auditMultiMasterEventFailure(this, "Update DB password of server",resource.getString("CTGKM3013E"), null,
					myInstance != null ? myInstance.getIpHostname() : ipHostName);
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			obj.put("code", "CTGKM3013E");
			obj.put("status", resource.getString("CTGKM3013E"));
			return  Util.successResponse(obj,locale);
		}

		// myInstance is non-null here because every failure above has already returned.
		APIUtil.auditMultiMasterEventSuccess(this, "Update DB password of server", resource.getString("CTGKM3012I"), null, myInstance.getIpHostname());
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3012I"));
		log(METHOD_NAME, "Update SKLMDB2Password  - Succesfully updated Db2 password");
		return Util.successResponse(obj,locale);
	}
}
