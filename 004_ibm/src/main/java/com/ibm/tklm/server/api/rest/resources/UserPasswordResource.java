/*
 * Provides two PUT endpoints for changing a user password: the base path for API callers and an
 * "internal" subpath used by the UI. Both pass a session, the request body and the servlet request
 * into process. That method first checks that the body holds only the three password fields, then
 * reads each field as required and non-blank, and then delegates to
 * UserPasswordResourceImpl.updatePassword. changePassword runs verifyUserAuthentication and passes
 * the inherited userSession. changePasswordForUi passes the session field built at construction.
 * Input errors map to 400, authorization failures to 401 and other service failures to 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.rest.impl.UserPasswordResourceImpl;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/userpassword")
public class UserPasswordResource extends APIResource {
    private final String CLASS_NAME = this.getClass().getCanonicalName();

    /**
     * The implementation that performs the actual password update; process calls it once per
     * request.
     */
    public UserPasswordResourceImpl service = new UserPasswordResourceImpl();
    
    /**
     * The only field names process accepts; it reads all three, and each must be non-blank.
     */
    private static final ArrayList<String> updatePasswordParams = new ArrayList<String>();
    
    /**
     * Field initializers run after the super constructor call, so getUserAuthId is called once the
     * APIResource constructor has finished. The second argument false is passed as it stands.
     */
    KLMUserSession session = new KLMUserSession(this.getUserAuthId(), false);
    HttpServletRequest httpRequest;
    
    static {
        updatePasswordParams.add("currentUserPassword");
        updatePasswordParams.add("newUserPassword");
        updatePasswordParams.add("confirmNewUserPassword");
    }
    
    public UserPasswordResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest servletRequest) throws KLMException {
        super(httpHeaders, servletContext, servletRequest);
        // Kept so that process can hand the raw servlet request on to the implementation.
        this.httpRequest = servletRequest;
    }
            
    /**
     * Change the password from the UI
     * 
     * @return the result of the password change
     */
    
    @PUT
    @Path("internal")
    @Produces(MediaType.APPLICATION_JSON)
    public Response changePasswordForUi(OrderedJSONObject reqBody) {
    	// Calls process directly with the constructor-built session and the internal flag set to
    	// true. This selects the fixed "Succeeded" reply text.
    	return this.process(this.session, reqBody, true, this.httpRequest);
    }

	/**
	 * Change the password of the authenticated user
	 * 
	 * @return the result of the password change
	 */
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public Response changePassword(OrderedJSONObject reqBody) {
    	final String METHOD_NAME = "changePassword";
    	
    	//Verify user authentication
        try {
            // If this check fails, its prepared response is returned, and process is never
            // reached.
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
        	debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
        	debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        
    	// Passes the inherited userSession, with internal set to false, so the reply carries the
    	// localized message.
    	return  this.process(this.userSession, reqBody, false, this.httpRequest);
    }
    
    private Response process(
    		final KLMUserSession session,
    		final OrderedJSONObject reqBody,
    		final boolean internal, 
    		final HttpServletRequest request){
    	final String METHOD_NAME = "processLogicForChangePassword";

    	debug.entry("server", CLASS_NAME, METHOD_NAME);
    	
    	String currentPw = null;
        String newPw = null;
        String reenterPw = null;
        OrderedJSONObject result = new OrderedJSONObject();
        
        try {
        	// Checks the names first, then each value in turn. The first KLMException stops
        	// processing and is reported as 400 Bad Request.
        	this.validateRequestParameterNames(reqBody, updatePasswordParams);
            currentPw = this.getOrigParameterStringRequiredNonBlank(reqBody, "currentUserPassword");
            newPw = this.getOrigParameterStringRequiredNonBlank(reqBody, "newUserPassword");
            reenterPw = this.getOrigParameterStringRequiredNonBlank(reqBody, "confirmNewUserPassword");
        } catch (KLMException e) {
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, this.locale), this.locale);
        }
        
        try{
        	// Hands all three values to the implementation as entered, including the confirmation,
        	// so any comparison between them happens there.
        	this.service.updatePassword(session, currentPw, newPw, reenterPw, request);
        }catch(KLMException e){
            OrderedJSONObject error = new OrderedJSONObject();
            // The code field holds the first ten characters of the localized message, and the
            // message field holds the whole text.
            error.put("code", e.getMessage(this.locale).substring(0, 10));
            error.put("message", e.getMessage(this.locale));
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            
            // Authorization failures are reported as 401 Unauthorized; every other KLMException is
            // reported as 500.
            if(e instanceof KLMAuthorizationException){
            	return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED, error, this.locale);
            }else{
            	return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error, this.locale);
            }
        }
        
        // The two callers get different success shapes. Internal gives
        // {"code":"0","status":"Succeeded"} with the code as a string. External gives the integer
        // 0 and the localized message looked up by key.
        if(internal){
            result.put("code","0");
            result.put("status","Succeeded");
        }else{
            result.put("code", 0);
            result.put("status", resource.getString("CTGKM6026I"));
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, this.locale);
    }
}
