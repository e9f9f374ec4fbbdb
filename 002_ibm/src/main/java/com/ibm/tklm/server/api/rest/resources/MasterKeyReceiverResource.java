/*
 * Exposes three authenticated POST endpoints for handing a master key to this server.
 * getSessionKey passes a client public key to MasterKeyReceiverService and returns the encrypted
 * session key it produces. receiveMasterKey passes that public key, an encrypted master key and an
 * optional alias to the same service. applyMasterKey asks the EncryptionManager singleton to
 * update the keystore and ciphers with the new master key. Each endpoint checks authentication
 * first, and the last two also check Config permission; failures become 401 responses, and bad
 * input or service errors become 400.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;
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

@Path(value = "v1/ckms/masterKey/receiver")
public class MasterKeyReceiverResource extends APIResource {

	/**
	 * Taken from the runtime class, so a subclass would log under its own name.
	 */
	private final String CLASS_NAME = this.getClass().getName();

	/**
	 * Lists the body field names accepted by getSessionKey, for validateRequestParameterNames.
	 */
	private final static ArrayList<String> GetSessionKeyValidParamNames = new ArrayList<String>();
	/**
	 * Lists the body field names accepted by receiveMasterKey; it is filled in the static block
	 * below.
	 */
	private final static ArrayList<String> ReceiveMasterKeyValidParamNames;

	/**
	 * Both services are fetched from ServiceFactory when each resource instance is created, not on
	 * each call.
	 */
	private MasterKeyReceiverService masterKeyReceiverService = ServiceFactory.getMasterKeyReceiverService();
	private AuthorizationService authService = ServiceFactory.getAuthorizationService();

	static {
		GetSessionKeyValidParamNames.add("publicKey");

		ReceiveMasterKeyValidParamNames = new ArrayList<String>();
		ReceiveMasterKeyValidParamNames.add("publicKey");
		ReceiveMasterKeyValidParamNames.add("masterKeyEncrypted");
		ReceiveMasterKeyValidParamNames.add("alias");
	}

	/**
	 * Hands the injected JAX-RS context objects to APIResource, which can fail with a
	 * KLMException.
	 */
	public MasterKeyReceiverResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest servletRequest)
			throws KLMException {
		super(httpHeaders, servletContext, servletRequest);
	}

	@POST
	@Path(value = "getSessionKey")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response getSessionKey(JSONObject reqBody) {

		final String METHOD_NAME = "getSessionKey";

		debug.entry("server", CLASS_NAME, "getSessionKey");

		OrderedJSONObject obj = new OrderedJSONObject();

		try {
			// Authentication runs before the body is read; on failure the exception already
			// carries the response to return.
			verifyUserAuthentication();

		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "getSessionKey", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "getSessionKey");
			return e.getResponse();
		}

		String publicKeyStr = null;

		// get the parameter values
		try {

			// Field names are checked before any value is read, and a KLMException from either
			// step becomes a 400.
			validateRequestParameterNames((reqBody), GetSessionKeyValidParamNames);

			publicKeyStr = this.getParameterStringRequiredNonBlank(reqBody, "publicKey");

		} catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			// The service's result is returned under the key "encryptedSessionKey".
			String encryptedSessionKey = masterKeyReceiverService.getSessionKey(publicKeyStr);
			obj.put("encryptedSessionKey", encryptedSessionKey);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "getSessionKey", e.getMessage());
			debug.exit("server", CLASS_NAME, "getSessionKey");
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, "getSessionKey");
		return Util.successResponse(obj, locale);
	}

	@POST
	@Path(value = "receiveMasterKey")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response receiveMasterKey(JSONObject reqBody) {

		final String METHOD_NAME = "getSessionKey";

		debug.entry("server", CLASS_NAME, "getSessionKey");

		OrderedJSONObject obj = new OrderedJSONObject();

		try {
			verifyUserAuthentication();

		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "getSessionKey", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "getSessionKey");
			return e.getResponse();
		}

		try {
			// Unlike getSessionKey, this endpoint also needs Config permission on a new KLMConfig,
			// and a refusal gives 401 rather than 400.
			authService.checkPermission(userSession, KLMOperation.Config, new KLMConfig());
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, "getSessionKey", e.getMessage());
			debug.exit("server", CLASS_NAME, "getSessionKey");
			return Util.errorResponse(401, Util.errorMessage(e, locale), locale);
		}

		String publicKeyStr = null;
		String masterKeyEncryptedStr = null;
		String alias = null;

		// get the parameter values
		try {

			// The same name check as in getSessionKey, using the three-name list, so a body with
			// any other field fails with 400.
			validateRequestParameterNames(reqBody, ReceiveMasterKeyValidParamNames);

			publicKeyStr = this.getParameterStringRequiredNonBlank(reqBody, "publicKey");
			masterKeyEncryptedStr = this.getParameterStringRequiredNonBlank(reqBody, "masterKeyEncrypted");
			// Alias uses the non-required getter, so the request may omit it; publicKey and
			// masterKeyEncrypted must be present and non-blank.
			alias = getParameterString(reqBody, "alias");

		} catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			boolean masterKeyUpdateStatus = masterKeyReceiverService.receiveMasterKey(publicKeyStr, masterKeyEncryptedStr, alias);
			// When the service returns false, nothing is put, and the success response carries an
			// empty object.
			if (masterKeyUpdateStatus) {
				obj.put("code", "0");
				obj.put("status", resource.getString("CTGKM6026I"));
			}

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "getSessionKey", e.getMessage());
			debug.exit("server", CLASS_NAME, "getSessionKey");
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, "getSessionKey");
		return Util.successResponse(obj, locale);
	}

	@POST
	@Path(value = "applyMasterKey")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response applyMasterKey() {

		final String METHOD_NAME = "applyMasterKey";

		debug.entry("server", CLASS_NAME, "applyMasterKey");

		OrderedJSONObject obj = new OrderedJSONObject();

		try {
			verifyUserAuthentication();

		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "applyMasterKey", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "applyMasterKey");
			return e.getResponse();
		}

		try {
			// The same Config permission check as in receiveMasterKey guards applying the key.
			authService.checkPermission(userSession, KLMOperation.Config, new KLMConfig());
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, "applyMasterKey", e.getMessage());
			debug.exit("server", CLASS_NAME, "applyMasterKey");
			return Util.errorResponse(401, Util.errorMessage(e, locale), locale);
		}

		try {
			// This takes no request body; it acts on state already held by EncryptionManager.
			EncryptionManager.getInstance().updateKeyStoreAndCiphersWithNewMasterKey();
			obj.put("code", "0");
			obj.put("status", resource.getString("CTGKM6026I"));
		} catch (Exception e) {
			// Any exception, checked or not, is wrapped in a KLMException so Util.errorMessage can
			// format it, and it is reported as 400.
			KLMException ex = new KLMException(e);
			debug.trace("server", CLASS_NAME, "applyMasterKey", ex.getMessage());
			debug.exit("server", CLASS_NAME, "applyMasterKey");
			return Util.errorResponse(400, Util.errorMessage(ex, locale), locale);
		}

		debug.exit("server", CLASS_NAME, "applyMasterKey");
		return Util.successResponse(obj, locale);
	}
}
