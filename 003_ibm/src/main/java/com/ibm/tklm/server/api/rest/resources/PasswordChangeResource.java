/*
 * Exposes three REST operations: changing the DB2 password on a standalone server, changing it
 * across multimaster instances, and updating the WebSphere datasource credentials. Every handler
 * runs in the same order: authenticate the caller, check the body's parameter names against a
 * fixed allow-list, read the required non-blank values, then call MultiMasterService. Each failure
 * after authentication, like each success, becomes a JSON object with "code" and "status" fields
 * returned through Util.successResponse. The two password handlers refuse when Kerberos is
 * configured, and call RestartWebSphereServer.restart only after the service returns 0.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/changePassword")
public class PasswordChangeResource extends APIResource {
    private final String CLASS_NAME = this.getClass().getName();


    /**
     * Passes the injected request context to APIResource; the handlers use the inherited debug,
     * locale, resource and userSession fields.
     */
    public PasswordChangeResource(@Context HttpHeaders httpHeaders,
            @Context ServletContext servletContext,
            @Context HttpServletRequest request) throws KLMException {
        super(httpHeaders, servletContext, request);
    }
    
    /**
     * Instance field initializers run after the superclass constructor returns, so these services
     * are not yet set while APIResource's constructor runs.
     */
    private MultiMasterService multiMasterService = 
            ServiceFactory.getMultiMasterService();
    ConfigService config = ServiceFactory.getConfigService();
   
    /**
     * Allow-list passed to validateRequestParameterNames by both DB2 password endpoints; only
     * newDb2Password is actually read afterwards.
     */
    private static final ArrayList<String> CreateValidParamNamesForDB2PasswordUpdate = new ArrayList<String>();
    static {
        CreateValidParamNamesForDB2PasswordUpdate.add("newDb2Password");
        CreateValidParamNamesForDB2PasswordUpdate.add("confirmNewUserPassword");
    }
    
    /**
     * Allow-list for updateWASDatasource; the handler reads newDb2Password, wasUsername and
     * wasPassword from it.
     */
    private static final ArrayList<String> CreateValidParamNamesForUpdateWASDatasource = new ArrayList<String>();
    static {
        CreateValidParamNamesForUpdateWASDatasource.add("wasPassword");
        CreateValidParamNamesForUpdateWASDatasource.add("wasUsername");
        CreateValidParamNamesForUpdateWASDatasource.add("newDBPassword");
        CreateValidParamNamesForUpdateWASDatasource.add("newDb2Password");
    }
    
    /**
     * Changes the DB2 password on this server alone, with no instance lookup or reachability
     * checks, and restarts WebSphere on success.
     */
    @PUT
    @Path("db2/standalone")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @DualClusterRestricted
    @SwaggerParam(name = "newDb2Password" )
    @SwaggerDescription( tag="tag.serverManagement")
    public Response changeDB2PasswordStandalone(OrderedJSONObject reqBody) throws KLMException {
	    final String METHOD_NAME = "changeDB2PasswordStandalone()";
	    debug.entry("server", CLASS_NAME, METHOD_NAME);
	    OrderedJSONObject obj = new OrderedJSONObject();
	    try {
	    	// An authentication failure returns the exception's own response, while every later
	    	// failure is reported through successResponse with an error code in the body.
	    	verifyUserAuthentication();
	    } catch (AuthVerificationException e) {
	    	debug.trace("server", CLASS_NAME, METHOD_NAME,"Authentication Failed");
	    	debug.exit("server", CLASS_NAME, METHOD_NAME);
	    	return e.getResponse();
	    }
	    String db2Password;
	    try {
	    	// Name validation runs before any value is read, and a KLMException from either call
	    	// supplies its own message ID and text as code and status.
	    	validateRequestParameterNames(reqBody, CreateValidParamNamesForDB2PasswordUpdate);
	    	db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");
	    } catch (KLMException e) {
	    	obj.put("code", e.getMessageID());
	    	obj.put("status", e.getMessage());
	    	debug.trace("server", CLASS_NAME, METHOD_NAME,"Input Validation Failed");
	    	return Util.successResponse(obj, locale);
	    }
	    // Because this check follows validation, a malformed body on a Kerberos system gets the
	    // validation error, not CTGKM3575E.
	    if(PropertyChecker.isKerberosConfigured()){
			obj.put("code", "CTGKM3575E");
			obj.put("status", resource.getString("CTGKM3575E"));
			debug.trace("server", CLASS_NAME, METHOD_NAME,"Kerberos is configured. Disabling the password change REST");
			return Util.successResponse(obj, locale);	
	    }
	    try {
	
	    	// A nonzero return and any exception all produce CTGKM3449E, so the caller cannot tell
	    	// a rejected change from an internal error.
	    	int changePassword = multiMasterService.changeDB2PasswordOnStandalone(userSession, db2Password);
	    	if (changePassword != 0) {
		    	debug.trace("server", CLASS_NAME, METHOD_NAME, "Failed to change database password");    
		    	obj.put("code", "CTGKM3449E");
		    	obj.put("status", resource.getString("CTGKM3449E"));
		    	return Util.successResponse(obj, locale);
	    	} 
	    } catch (KLMException e) {
	    	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);    
	    	obj.put("code", "CTGKM3449E");
	    	obj.put("status", resource.getString("CTGKM3449E"));
	    	return Util.successResponse(obj, locale);
	    } catch (Exception e){
	    	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);    
	    	obj.put("code", "CTGKM3449E");
	    	obj.put("status", resource.getString("CTGKM3449E"));
	    	return Util.successResponse(obj, locale);
	    }
	    
	    // Reached only when the service returned 0; the success object CTGKM3448I is built after
	    // restart() returns.
	    RestartWebSphereServer.restart();
	
	    debug.trace("server", CLASS_NAME, METHOD_NAME,"");
	    obj.put("code", "CTGKM3448I");
	    obj.put("status", resource.getString("CTGKM3448I"));
	    return Util.successResponse(obj, locale);
    }
    
    /**
     * Changes the DB2 password across all multimaster instances, but only after every agent and
     * database is found reachable, then restarts WebSphere.
     */
    @PUT
    @Path("db2/multimaster")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @DualClusterRestricted
    @SwaggerParam(name = "newDb2Password" )
    @SwaggerDescription( tag="tag.serverManagement")
    public Response changeDB2PasswordMultimaster(OrderedJSONObject reqBody) throws KLMException {
	    final String METHOD_NAME = "changeDB2PasswordMultimaster()";
	    debug.entry("server", CLASS_NAME, METHOD_NAME);
	    OrderedJSONObject obj = new OrderedJSONObject();
	    try {
	    	verifyUserAuthentication();
	    } catch (AuthVerificationException e) {
	    	debug.trace("server", CLASS_NAME, METHOD_NAME,"Authentication Failed");
	    	debug.exit("server", CLASS_NAME, METHOD_NAME);
	    	return e.getResponse();
	    }
	    String db2Password;
	    try {
	    	validateRequestParameterNames(reqBody, CreateValidParamNamesForDB2PasswordUpdate);
	    	db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");

	    } catch (KLMException e) {
	    	obj.put("code", e.getMessageID());
	    	obj.put("status", e.getMessage());
	    	debug.trace("server", CLASS_NAME, METHOD_NAME,"Input Validation Failed");
	    	return Util.successResponse(obj, locale);
	    }
	    if(PropertyChecker.isKerberosConfigured()){
			obj.put("code", "CTGKM3575E");
			obj.put("status", resource.getString("CTGKM3575E"));
			debug.trace("server", CLASS_NAME, METHOD_NAME,"Kerberos is configured. Disabling the password change REST");
			return Util.successResponse(obj, locale);	
	    }
	    // The empty list is replaced by the lookup result; if the lookup throws anything, the
	    // handler stops with CTGKM3451E and nothing is changed.
	    List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
	    try{
		 instances = multiMasterService.getAllInstancesFromDB(userSession, null, db2Password);		    		      	
	    }catch (Exception e) {
	    	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);    
	    	obj.put("code", "CTGKM3451E");
			obj.put("status", resource.getString("CTGKM3451E"));
			return Util.successResponse(obj, locale);	
		} 
	    
	    try {
	    	List<String> unreachableList = new ArrayList<String>();
	    	List<String> unreachableDBList = new ArrayList<String>();
    		StringBuffer stringb = new StringBuffer();
	    	// Each instance is passed to decryptPasswordsForInstance before the reachability
	    	// checks; its return value is not used, so whatever it does has to act on the instance
	    	// objects that the later calls receive.
	    	for(KMTMultiMasterInstance instance:instances) {
	    		MultimasterUtil.decryptPasswordsForInstance(instance);
	    	}
	    	
	    	// Agents are checked before databases, so when both fail only CTGKM3436E is reported.
	    	// The unreachable names are joined with commas into the message, e.g.
	    	// ["hostA","hostB"] becomes "hostA,hostB".
	    	unreachableList = multiMasterService.isAgentRunning(userSession, instances);
	    	if (!unreachableList.isEmpty()) {
	    		stringb = new StringBuffer();
	    		stringb.append(resource.getFormattedString("CTGKM3436E", new Object[] { String.join(",", unreachableList) }));
	    		obj.put("code", "CTGKM3436E");
	    		obj.put("status", stringb.toString());
	    		return Util.successResponse(obj, locale);	
	    	}
	    	
	    	// Runs only when every agent answered; a non-empty result reports CTGKM3439E with the
	    	// names joined the same way.
	    	unreachableDBList = multiMasterService.isDBRunning(userSession, instances);
	    	if (!unreachableDBList.isEmpty()) {
	    		stringb = new StringBuffer();
	    		stringb.append(resource.getFormattedString("CTGKM3439E", new Object[] { String.join(",", unreachableDBList) }));
	    		obj.put("code", "CTGKM3439E");
	    		obj.put("status", stringb.toString());
	    		return Util.successResponse(obj, locale);	
	    	}
	    	
	    	// The password change is attempted only after both reachability lists came back empty;
	    	// a nonzero result gives CTGKM3449E.
	    	int changePassword = multiMasterService.changeDB2PasswordOnMM(userSession, db2Password, instances);
	    	if (changePassword != 0) {
		    	debug.trace("server", CLASS_NAME, METHOD_NAME, "Failed to change database password");    
		    	obj.put("code", "CTGKM3449E");
		    	obj.put("status", resource.getString("CTGKM3449E"));
		    	return Util.successResponse(obj, locale);
	    	} 
		    
		    // The restart call sits inside the try, so an exception thrown by it is reported as
		    // CTGKM3449E even though the change already returned 0.
		    RestartWebSphereServer.restart();
		
		    debug.trace("server", CLASS_NAME, METHOD_NAME,"");
		    obj.put("code", "CTGKM3448I");
		    obj.put("status", resource.getString("CTGKM3448I"));
		    return Util.successResponse(obj, locale);
	    } catch (KLMException e) {
	    	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);    
	    	obj.put("code", "CTGKM3449E");
	    	obj.put("status", resource.getString("CTGKM3449E"));
	    	return Util.successResponse(obj, locale);
	    } catch (Exception e1){
	    	debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getLocalizedMessage(), e1);    
	    	obj.put("code", "CTGKM3449E");
	    	obj.put("status", resource.getString("CTGKM3449E"));
	    	return Util.successResponse(obj, locale);
	    }
    }
    
    /**
     * Runs the datasource update with the new database password and WebSphere credentials. Unlike
     * the password endpoints it has no Kerberos or dual-cluster restriction and reports a plain
     * "0" or "1" code instead of a message ID.
     */
    @POST
    @Path("updateWASDatasource")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    public Response updateWASDatasource(OrderedJSONObject reqBody) throws KLMException {
	    final String METHOD_NAME = "changeDB2PasswordStandalone()";
	    debug.entry("server", CLASS_NAME, METHOD_NAME);
	    OrderedJSONObject obj = new OrderedJSONObject();
	    try {
	    	verifyUserAuthentication();
	    } catch (AuthVerificationException e) {
	    	debug.trace("server", CLASS_NAME, METHOD_NAME,"Authentication Failed");
	    	debug.exit("server", CLASS_NAME, METHOD_NAME);
	    	return e.getResponse();
	    }
	    String db2Password,wasUsername,wasPassword;
	    try {
	    	validateRequestParameterNames(reqBody, CreateValidParamNamesForUpdateWASDatasource);
	    	// All three values are required and read in this order, so the first missing or blank
	    	// one raises the KLMException that is reported.
	    	db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");
	    	wasUsername = getParameterStringRequiredNonBlank(reqBody, "wasUsername");
	    	wasPassword = getParameterStringRequiredNonBlank(reqBody, "wasPassword");
	    } catch (KLMException e) {
	    	obj.put("code", e.getMessageID());
	    	obj.put("status", e.getMessage());
	    	debug.trace("server", CLASS_NAME, METHOD_NAME,"Input Validation Failed");
	    	return Util.successResponse(obj, locale);
	    }
	    try {
	    	// Only KLMException is caught here; any other exception from the script call
	    	// propagates out of the method instead of becoming a "1" response.
	    	int resultCode = multiMasterService.runUpdateSKLMDatasourceScript(userSession,db2Password, wasUsername,wasPassword);
	    	if (resultCode != 0) {
		    	debug.trace("server", CLASS_NAME, METHOD_NAME , "" );    
		    	obj.put("code", "1");
		    	obj.put("status", resource.getString("CTGKM3453E"));
		    	return Util.successResponse(obj, locale);
	    	} 
	    } catch (KLMException e) {
	    	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);    
	    	obj.put("code", "1");
	    	obj.put("status", resource.getString("CTGKM3453E"));
	    	return Util.successResponse(obj, locale);
	    }
	    debug.trace("server", CLASS_NAME, METHOD_NAME , "" );
	    // Success is code "0" with CTGKM3452I text, and no restart follows, unlike the password
	    // endpoints.
	    obj.put("code", "0");
	    obj.put("status", resource.getString("CTGKM3452I"));
	    return Util.successResponse(obj, locale);
    }
}
