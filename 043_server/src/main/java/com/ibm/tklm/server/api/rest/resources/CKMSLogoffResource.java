/*
 * Handles a logout DELETE: the body must carry a non-blank userAuthId, which is resolved through
 * the two servlet-context entries the login resource writes, and both entries are then removed.
 * The id counts only if it maps to a String user id whose stored UserContext carries that same
 * auth id; anything else is treated as not logged in. Unknown ids are audited as a failed logout
 * and answered with 500, while known ones are audited and answered with the user id and "true".
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.AuthnTerminate_Event;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.rest.UserContext;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/logout")
public class CKMSLogoffResource extends APIResource {
    /**
     * The only body key accepted.
     */
    private static final ArrayList<String> validParamNames = new ArrayList<String>();
    static {
        validParamNames.add("userAuthId");
    }

    private final String CLASS_NAME = CKMSLogoffResource.class.getCanonicalName();

    public CKMSLogoffResource(@Context HttpHeaders hh, @Context ServletContext servletContext, @Context HttpServletRequest hsr) {
        super(hh, servletContext, hsr);
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response logout(JSONObject requestBody) {
        final String METHOD_NAME = "logout";

        // validate and retrieve the request parameters
        String USER_AUTHID;
        // Starts empty so the unknown-id trace and audit have a value; it is set only when the
        // lookup below succeeds.
        String USER_ID = "";
        String logoffOK;
        try {
            validateRequestParameterNames(requestBody, validParamNames);
            USER_AUTHID = getParameterStringRequiredNonBlank(requestBody, "userAuthId");
        } catch (KLMException ke) {
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(ke, locale), locale);
        }

        // Reported only in the success response, and never set to any other value.
        logoffOK = "true";

        // resolve the authId only if it maps to a user whose context carries the same authId
        UserContext userContext = null;
        // First hop: auth id key to user id.
        Object authValue = servletContext.getAttribute(USER_AUTHID);
        if (authValue instanceof String) {
            // Second hop: user id key to the stored session.
            Object contextValue = servletContext.getAttribute((String) authValue);
            // Both type checks matter because the context is keyed by user id too; passing a user
            // id such as "alice" as userAuthId yields a UserContext at the first hop, not a
            // String, so it is rejected.
            if (contextValue instanceof UserContext
                    && USER_AUTHID.equals(((UserContext) contextValue).userAuthID)) {
                USER_ID = (String) authValue;
                userContext = (UserContext) contextValue;
            }
        }

        // Either the id was never issued, was already removed by logout, or was replaced by a
        // login from another host.
        if (userContext == null) {
            // unknown authId: not logged in or already logged out
            debug.trace("server", CLASS_NAME, METHOD_NAME,
                    "[" + getApiName() + "] " + "User - " + USER_ID
                            + " not authenticated or has already logged out");

            Audit audit = APIUtil.getAudit();
            
            // Recorded with a false outcome; the user id is empty here.
            AuthnTerminate_Event atE = new AuthnTerminate_Event(this, "REST Serivce User Logout", USER_ID, "REST Service User initiated logout", false);
            atE.setAuditMsg("Unauthenticated or logged out REST User attempting to logout");           
	            try {
	                audit.record(atE);
	            } catch (KLMException e) {
	                e.printStackTrace();
	            }
            // Answers 500 with the localized text for CTGKM6004E.
            return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    Util.errorMessage(
                            new KLMException("CTGKM6004E"), locale), locale);
        } else {
            // user is logged in
            // delete both USER_AUTHID and USER_ID context attributes
            String userHost = userContext.userHost;
            // Removing both keys means neither the token nor the user id resolves afterwards, so
            // the next login for this user starts a new session.
            servletContext.removeAttribute(USER_AUTHID);
            servletContext.removeAttribute(USER_ID);

            debug.trace("server", CLASS_NAME, METHOD_NAME,
                    "[" + getApiName() + "] " + "User " + USER_ID
                            + " logged out from host - " + userHost);

             // An audit failure is only printed and the logout still succeeds.
             Audit audit = APIUtil.getAudit();
             AuthnTerminate_Event atE = new AuthnTerminate_Event(this, "REST Serivce User Logout", USER_ID + " from host - " + userHost, "REST Service User initiated logout", true);
	         try {
	             audit.record(atE);
	         } catch (KLMException e) {
	             e.printStackTrace();
	         }

            // Response key texts come from the resource bundle entries CTGKM6022I and CTGKM6023I.
            OrderedJSONObject responseObject = new OrderedJSONObject();
            responseObject.put(resource.getString("CTGKM6022I"), USER_ID);
            responseObject.put(resource.getString("CTGKM6023I"), logoffOK);
            return Util.successResponse(responseObject, locale);
        }
    }
}
