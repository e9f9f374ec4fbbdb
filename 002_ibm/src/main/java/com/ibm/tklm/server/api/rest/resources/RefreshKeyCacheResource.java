/*
 * Serves a POST endpoint at v1/refreshKeyCache that clears server-side key caches on request.
 * After user authentication, the body may hold only the key type, whose value must be All, MKM or
 * DGMK in any letter case; anything else answers 400. All clears both the DGMK cache through the
 * device-type key service and the encryptor cache of EncryptorFactory. MKM clears only the
 * encryptor cache, and DGMK only the DGMK cache. Each choice answers with the same success fields,
 * and a KLMException during clearing answers 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.DeviceTypeKeyService;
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

@Path("v1/refreshKeyCache")
public class RefreshKeyCacheResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getCanonicalName();

	// Valid requests key/value pair's key
	private static final ArrayList<String> validRequestParamNames = new ArrayList<String>();
	static {
		validRequestParamNames.add("type");
	}

	/**
	 * Looked up once per instance in the constructor and used for the DGMK cache.
	 */
	private DeviceTypeKeyService deviceTypeKeyService;

	public RefreshKeyCacheResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		deviceTypeKeyService = ServiceFactory.getDeviceTypeKeyService();
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response refreshKeyCache(OrderedJSONObject reqBody) {

		final String METHOD_NAME = "refreshKeyCache";
		OrderedJSONObject obj = new OrderedJSONObject();
		java.lang.String type;

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		// Check and get the Body parameter
		try {
			// Unknown keys are rejected before type is read, so an extra key fails even when type
			// is valid.
			validateRequestParameterNames(reqBody, validRequestParamNames);
			type = getParameterStringRequiredNonBlank(reqBody, "type");
			validateInputParameters(type);

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			// Matching ignores case, so values such as all or mkm pick the same branches.
			if (type.equalsIgnoreCase("All")) {
				deviceTypeKeyService.clearDGMKCache();
				EncryptorFactory.clearEncryptorCache();
				obj.put(resource.getString("CTGKM6008I"), "0");
				obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
			} else if (type.equalsIgnoreCase("MKM")) {
				EncryptorFactory.clearEncryptorCache();
				obj.put(resource.getString("CTGKM6008I"), "0");
				obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
			} else {
				deviceTypeKeyService.clearDGMKCache();
				obj.put(resource.getString("CTGKM6008I"), "0");
				obj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(e, locale),
					locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Validates that the cache type is one of All, MKM or DGMK.
	 * 
	 * @param type the requested cache type
	 * @throws KLMException if the type is missing or not supported
	 */
	private void validateInputParameters(String type) throws KLMException {
		// The error message receives the rejected value and the parameter name type, which is the
		// only entry of validRequestParamNames.
		if (type == null || !(type.equalsIgnoreCase("All") || type.equalsIgnoreCase("MKM") || type.equalsIgnoreCase("DGMK")))
			throw new KLMException("CTGKM0630E", new Object[] {type, validRequestParamNames.get(0)});
	}

}
