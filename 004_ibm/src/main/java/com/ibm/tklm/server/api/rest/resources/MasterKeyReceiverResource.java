/*
 * Exposes two JSON POST endpoints through which an authenticated caller sends a public key to
 * obtain an encrypted session key, then submits an encrypted master key for that public key. Both
 * handlers run the same sequence: verify authentication, check the body's keys against a static
 * list of allowed names, read required non-blank strings, call MasterKeyReceiverService, and wrap
 * the outcome in a localized JSON response. Only receiveMasterKey also checks the Config
 * permission, and it does so before reading the body. The handlers share the static name lists and
 * the inherited userSession and locale.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.MasterKeyReceiverService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/masterKey/receiver")
public class MasterKeyReceiverResource extends APIResource {

	private final String CLASS_NAME=this.getClass().getName(); 
	
	/**
	 * Accepted body keys for getSessionKey, passed to validateRequestParameterNames; it and the
	 * list below are filled once in the static block.
	 */
	private static final ArrayList<String> GetSessionKeyValidParamNames;
	private static final ArrayList<String> ReceiveMasterKeyValidParamNames;
	
	/**
	 * Obtained from ServiceFactory each time a resource instance is constructed, as is authService
	 * below.
	 */
	private MasterKeyReceiverService masterKeyReceiverService = ServiceFactory.getMasterKeyReceiverService();

	private AuthorizationService authService = 	ServiceFactory.getAuthorizationService();
	
	static {
		GetSessionKeyValidParamNames = new ArrayList<String>(); 	
		GetSessionKeyValidParamNames.add("publicKey");

		ReceiveMasterKeyValidParamNames = new ArrayList<String>(); 	
		ReceiveMasterKeyValidParamNames.add("publicKey");		
		ReceiveMasterKeyValidParamNames.add("masterKeyEncrypted");
		
	}
	
	/**
	 * JAX-RS injects the headers, servlet context and request, which are handed to APIResource; a
	 * KLMException from that setup propagates out of the constructor.
	 */
	public MasterKeyReceiverResource(@Context HttpHeaders httpHeaders,@Context ServletContext servletContext,@Context HttpServletRequest servletRequest) throws KLMException {
		super(httpHeaders, servletContext,servletRequest);		
	}
	
	/**
	 * Returns the encrypted session key for the public key given in the request.
	 * @param reqBody 
	 * @return
	 */
	@POST
	@Path("getSessionKey")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSessionKey(JSONObject reqBody) {
		final String METHOD_NAME="getSessionKey";
		
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		OrderedJSONObject obj = new OrderedJSONObject();
		
		String publicKeyStr = null;
		try {
			// Authentication runs before the body is read; on failure the response carried by the
			// exception is returned unchanged.
			verifyUserAuthentication();	
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");			
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();			
		}
		try {
			// Key names are validated before the value is read, and a KLMException from either
			// step becomes a 400 with the localized message.
			validateRequestParameterNames(reqBody, GetSessionKeyValidParamNames);
			publicKeyStr = getParameterStringRequiredNonBlank(reqBody, "publicKey");	
		}catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale),locale);
		}
		String encryptedSessionKey = null;
		try {
			// The service result goes into the response under "encryptedSessionKey"; a
			// KLMException from the service also yields a 400.
			encryptedSessionKey = masterKeyReceiverService.getSessionKey(publicKeyStr);
			obj.put("encryptedSessionKey", encryptedSessionKey);
			
			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getMessage());
			
			debug.exit("server", CLASS_NAME, METHOD_NAME);			
			return Util.errorResponse(400, Util.errorMessage(e, locale),locale);		
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Receives the encrypted master key for the public key given in the request.
	 * @param reqBody 
	 * @return
	 */
	@POST
	@Path("receiveMasterKey")
	@Produces(MediaType.APPLICATION_JSON)
	public Response receiveMasterKey(JSONObject reqBody) {
		final String METHOD_NAME="getSessionKey";
		
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		OrderedJSONObject obj = new OrderedJSONObject();
		
		String publicKeyStr = null;
		String masterKeyEncryptedStr = null;
		try {
			verifyUserAuthentication();	
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");			
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();			
		}
		try {
			// The Config permission is checked against a new KLMConfig for the current session,
			// and a denial returns 401 before the body is inspected.
			authService.checkPermission(userSession, KLMOperation.Config, new KLMConfig());
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(401, Util.errorMessage(e, locale),locale);
		}
		try {
			// Both keys are required and must be non-blank, so a body containing only publicKey
			// fails at the masterKeyEncrypted read with a 400.
			validateRequestParameterNames(reqBody, ReceiveMasterKeyValidParamNames);
			publicKeyStr = getParameterStringRequiredNonBlank(reqBody, "publicKey");	
			masterKeyEncryptedStr = getParameterStringRequiredNonBlank(reqBody, "masterKeyEncrypted");
		}catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale),locale);
		}
		try {
			// A true result produces code "0" plus a localized status message, while a false
			// result returns a bare 500 with no JSON body.
			boolean masterKeyUpdateStatus = masterKeyReceiverService.receiveMasterKey(publicKeyStr, masterKeyEncryptedStr);
			if (masterKeyUpdateStatus) {
				obj.put("code", "0");
				obj.put("status", resource.getString("CTGKM6026I"));
			} else {
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
			}
		} catch (KLMException e) {
			// Unlike the false result above, a KLMException thrown by the service is reported as a
			// 400 carrying its localized message.
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getMessage());
			
			debug.exit("server", CLASS_NAME, METHOD_NAME);			
			return Util.errorResponse(400, Util.errorMessage(e, locale),locale);		
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	
}
