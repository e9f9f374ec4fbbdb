/*
 * Handles REST password changes. Two PUT endpoints feed one shared process method. It checks the
 * JSON body, applies the password policy and calls UserPasswordResourceImpl.updatePassword. It
 * then evicts the user's cached context from the servlet context. The authenticated endpoint
 * verifies the caller and uses the base class userSession, while the internal endpoint skips
 * verification and uses a session built from getUserAuthId() when the instance is created. Each
 * failing stage maps to its own HTTP status: 400 for input or policy, 401 for authorization and
 * 500 for other service errors.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.api.UserContext;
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
	public UserPasswordResourceImpl service = new UserPasswordResourceImpl();
	/**
	 * Whitelist passed to validateRequestParameterNames; userName is accepted here, although only
	 * the three password fields are required.
	 */
	private static final ArrayList<String> updatePasswordParams = new ArrayList<String>();
	static {
		updatePasswordParams.add("userName");
		updatePasswordParams.add("currentUserPassword");
		updatePasswordParams.add("newUserPassword");
		updatePasswordParams.add("confirmNewUserPassword");
	};

	HttpServletRequest httpRequest;
	/**
	 * JAX-RS injects the headers, servlet context and request; the request is kept so that process
	 * can pass it on to the service call.
	 */
	public UserPasswordResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest servletRequest) throws KLMException {
		super(httpHeaders, servletContext, servletRequest);
		httpRequest = servletRequest;
	}
	
	/**
	 * Instance field initializers run after the super constructor returns and before the rest of
	 * the constructor body, so getUserAuthId() sees what the base constructor set up, and
	 * httpRequest is still unassigned at this point.
	 */
	KLMUserSession session = new KLMUserSession(
			getUserAuthId(), false);

	/**
	 * Changes the password on behalf of the UI, without verifying the
	 * request authentication first.
	 */
	@PUT
	@Path("internal")
	@Produces(MediaType.APPLICATION_JSON)
	public Response changePasswordForUi(OrderedJSONObject reqBody) {

		// Passing true as isInternal only changes the shape of the success body, not the checks
		// made.
		return process(session, reqBody, true, httpRequest);
	}

	/**
	 * Changes the password of an authenticated user.
	 */
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({
			@SwaggerParam(name = "currentUserPassword"),
			@SwaggerParam(name = "newUserPassword"),
			@SwaggerParam(name = "confirmNewUserPassword") })
	@SwaggerDescription(tag = "tag.usermanagement")
	public Response changePassword(final OrderedJSONObject reqBody) {
		final String METHOD_NAME = "changePassword";

		try {
			// On failure the exception already carries the response to send, so process is never
			// reached.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		return process(userSession, reqBody, false, httpRequest);
	}

	/**
	 * @param isInternal
	 *            true for the UI call, which reports a plain status text
	 */
	private Response process(KLMUserSession session,
			final OrderedJSONObject reqBody, final boolean isInternal, HttpServletRequest request) {

		final String METHOD_NAME = "processLogicForChangePassword";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		String currentPw = null;
		String userName = null;
		String newPw = null;
		String reenterPw = null;
		OrderedJSONObject result = new OrderedJSONObject();

		// ----------------------------------------------------------------------------------------
		// Validate parameters
		// ----------------------------------------------------------------------------------------
		try {
			// Unknown parameter names fail first, then each password must be present and
			// non-blank; userName is read without a requirement and may stay null.
			validateRequestParameterNames(reqBody, updatePasswordParams);
			currentPw = getOrigParameterStringRequiredNonBlank(reqBody,
					"currentUserPassword");
			newPw = getOrigParameterStringRequiredNonBlank(reqBody,
					"newUserPassword");
			reenterPw = getOrigParameterStringRequiredNonBlank(reqBody,
					"confirmNewUserPassword");
			userName = getParameterString(reqBody, "userName");

			// Runs after extraction, so its checks act on the values the getters returned.
			validatePasswordStrings(currentPw, newPw, reenterPw);
		} catch (KLMException e) {
			OrderedJSONObject error = new OrderedJSONObject();
			// The error code is the first ten characters of the localized message, and the full
			// message is sent alongside it.
			error.put("code", e.getMessage(locale).substring(0, 10));
			error.put("message", e.getMessage(locale));
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
					error, locale);
		}

		try {
			// Only the new password is checked against the policy, and only after the three
			// strings agree, so a mismatch is reported before any policy violation.
			PasswordPolicyAuthority.getInstance().validate(newPw);
		} catch (PasswordPolicyAuthorityException e) {
			OrderedJSONObject error = new OrderedJSONObject();
			error.put("code", e.getMessage(locale).substring(0, 10));
			error.put("message", e.getMessage(locale));
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
					error, locale);
		}
		// ----------------------------------------------------------------------------------------
		// Make service call
		// ----------------------------------------------------------------------------------------
		try {
			String authId;
			// The cache eviction below runs only when this call returns normally, so a rejected
			// update leaves the cached context in place.
			service.updatePassword(session, userName, currentPw, newPw,
					reenterPw,request);

			// Remove the cached user context from the servlet context
			if (userName == null || userName.trim().isEmpty()) {
				// With no userName in the body, the entry of the session's own user is the one
				// cleared.
				userName = session.getUsername();
			}
			// The attribute is looked up by the lower-cased name, so a body naming "Admin" clears
			// the same entry as "admin".
			userName = userName.toLowerCase();

			authId = "";
			UserContext userCtx = new UserContext();
			// The servlet context may hold the UserContext under the user name and also under its
			// userAuthID; both keys are removed so neither lookup finds the old context.
			userCtx = (UserContext) servletContext.getAttribute(userName);
			if (userCtx == null) {
				servletContext.removeAttribute(userName);
			} else {
				authId = userCtx.userAuthID;
				servletContext.removeAttribute(userName);
				servletContext.removeAttribute(authId);
			}
			
		} catch (KLMException e) {
			OrderedJSONObject error = new OrderedJSONObject();
			error.put("code", e.getMessage(locale).substring(0, 10));
			error.put("message", e.getMessage(locale));

			debug.exit("server", CLASS_NAME, METHOD_NAME);
			// Authorization failures become 401; every other service error becomes 500.
			if (e instanceof KLMAuthorizationException) {
				return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED, error,
						locale);

			}
			return Util.errorResponse(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error, locale);
		}
		// Build the response result
		if (isInternal) {

			// The UI variant sends the code as the string "0" with a fixed English status, while
			// the other variant sends the number 0 with the localized CTGKM6026I text.
			result.put("code", "0");
			result.put("status", "Succeeded");

		} else {
			result.put("code", 0);
			result.put("status", resource.getString("CTGKM6026I"));

		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result, locale);
	}

	/**
	 * @param currentPw
	 * @param newPw
	 * @param reenterPw
	 * @throws KLMException
	 */
	private void validatePasswordStrings(final String currentPw,
			final String newPw, final String reenterPw) throws KLMException {
		final String METHOD_NAME = "validatePasswordStrings";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		// Any empty value, or a new password equal to the current one, raises the same CTGKM3504E
		// message; for example, current "abc" with new "abc" fails here.
		if (currentPw == null || currentPw.isEmpty() || newPw == null
				|| newPw.isEmpty() || reenterPw == null || reenterPw.isEmpty()
				|| currentPw.equals(newPw)) {
			throw new KLMException(
					resource.getString("CTGKM3504E"));
		}

		// Reached only when all three values are non-empty and new differs from current; "abc1"
		// against a confirmation of "abc2" raises CTGKM3505E.
		if (!newPw.equals(reenterPw)) {
			throw new KLMException(
					resource.getString("CTGKM3505E"));
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);

	}

}
