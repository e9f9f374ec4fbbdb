/*
 * Lets a user change their own password by PUT on v1/ckms/userpassword, with an internal variant
 * for the UI. Both endpoints funnel into process, which checks that the JSON body holds only the
 * three password fields, requires all three non-blank, and hands them to
 * UserPasswordResourceImpl.updatePassword with the session the endpoint chose.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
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
public class UserPasswordResource extends APIResource{

	private final String CLASS_NAME = this.getClass().getCanonicalName();

    public UserPasswordResourceImpl service = new UserPasswordResourceImpl();

	/**
	 * Allowed body keys; any other key makes validateRequestParameterNames throw, and the request
	 * ends in 400.
	 */
	private static final ArrayList<String> updatePasswordParams = new ArrayList<String>();
	static {
		updatePasswordParams.add("currentUserPassword");
		updatePasswordParams.add("newUserPassword");
		updatePasswordParams.add("confirmNewUserPassword");
	}

	/**
	 * Instance initializers run after the superclass constructor returns, so getUserAuthId is
	 * called once APIResource is set up; this session is used only by the internal UI endpoint.
	 */
	KLMUserSession session = new KLMUserSession(getUserAuthId(), false);

	public UserPasswordResource(@Context HttpHeaders headers,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(headers, servletContext, request);
	}

	// ============================================================================
	// Purpose: Change the user password for the UI
	// Params: A OrderedJSONObject containing all parameters
	// Returns: Response object for service call
	// ============================================================================
	@PUT
	@Path("internal")
    @Produces(MediaType.APPLICATION_JSON)
	public Response changePasswordForUi(OrderedJSONObject jsonObject)
	{
		// Unlike changePassword, this path runs without verifyUserAuthentication and uses the
		// session built at construction; the true flag selects the UI-shaped success body.
		return process(session, jsonObject, true);
	}

	@PUT
    @Produces(MediaType.APPLICATION_JSON)
	public Response changePassword(OrderedJSONObject jsonObject)
	{
		String methodName = "changePassword";

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, methodName,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, methodName);

			return e.getResponse();
		}

		// The public endpoint passes the inherited userSession, and only after authentication has
		// succeeded.
		return process(userSession, jsonObject, false);
	}

	private Response process(KLMUserSession session, OrderedJSONObject jsonObject, boolean isUI)
	{
		String methodName = "processLogicForChangePassword";

		debug.entry("server", CLASS_NAME, methodName);

		String curPassword = null;
		String newPassword = null;
		String newPasswordConfirm = null;

		OrderedJSONObject result = new OrderedJSONObject();

		try {
			// This throws an exception if an unknown parameter is specified.
			validateRequestParameterNames(jsonObject, updatePasswordParams);

			// Get Password values, no blank allowed

			curPassword = getOrigParameterStringRequiredNonBlank(jsonObject,
					"currentUserPassword");
			newPassword = getOrigParameterStringRequiredNonBlank(jsonObject,
					"newUserPassword");
			newPasswordConfirm = getOrigParameterStringRequiredNonBlank(
					jsonObject, "confirmNewUserPassword");

		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, methodName);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
					Util.errorMessage(e, locale), locale);
		}

		// This call is reached only after all three values were read without error.
		try {
			service.updatePassword(session, curPassword, newPassword,
					newPasswordConfirm);
		} catch (KLMException e) {
			// Service failures answer 500 with a body holding the code and the full localized
			// message, rather than the error shape used for the 400 case.
			OrderedJSONObject jobj = new OrderedJSONObject();
			// The message code is the first 10 characters of the message
			jobj.put("code", e.getMessage(locale).substring(0, 10));
			jobj.put("message", e.getMessage(locale));
			debug.exit("server", CLASS_NAME, methodName);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					jobj, locale);
		}

		// The UI receives code as the string "0" and a fixed English status, while the public API
		// receives the number 0 and a localized status message.
		if (isUI) {
			result.put("code", "0");
			result.put("status", "Succeeded");
		} else {
			result.put("code", 0);
			result.put("status", resource.getString("CTGKM6026I"));
		}

		debug.exit("server", CLASS_NAME, methodName);

		return Util.successResponse(result, locale);
	}
}
