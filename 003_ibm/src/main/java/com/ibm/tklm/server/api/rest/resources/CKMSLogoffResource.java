/*
 * Ends a session that the login resource created. The caller sends the auth ID in a JSON body on a
 * DELETE. The auth ID is resolved to a user ID through the servlet context, and that user's
 * UserContext is looked up. The session is ended only when that context still carries the same
 * auth ID. Then both attributes are removed, the logout is audited, and the user ID is returned
 * with a logged-out flag; any other case gives a 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.AuthnTerminate_Event;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.UserContext;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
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
     * The body may contain only the userAuthId key.
     */
    private static final ArrayList<String> validParamNames = new ArrayList<String>();

    static {
        validParamNames.add("userAuthId");
    }

    private final String CLASS_NAME = CKMSLogoffResource.class.getCanonicalName();

    public CKMSLogoffResource(
            @Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
        super(httpHeaders, servletContext, request);
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response logout(JSONObject userAuthId) {

        // Stays empty unless the token resolves, so failed logouts are traced and audited with an
        // empty user.
        String userId = "";
        String authId;
        try {
            validateRequestParameterNames(userAuthId, validParamNames);
            authId = getParameterStringRequiredNonBlank(userAuthId, "userAuthId");
        } catch (KLMException e) {
            return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
        }

        String loggedOut = "true";

        UserContext userCtx = null;
        // Both checks guard against the wrong object: the auth ID attribute must map to a String,
        // and that String must map to a UserContext.
        Object mappedUserId = this.servletContext.getAttribute(authId);
        if (mappedUserId instanceof String) {
            Object mappedCtx = this.servletContext.getAttribute((String) mappedUserId);
            // The context must still hold this auth ID. This rejects a token whose user ID now
            // points to a different session, for example after a login from another host.
            if (mappedCtx instanceof UserContext && authId.equals(((UserContext) mappedCtx).userAuthID)) {
                userId = (String) mappedUserId;
                userCtx = (UserContext) mappedCtx;
            }
        }

        if (userCtx != null) {
            String userHost = userCtx.userHost;

            // Both mappings are removed, so neither the token nor the user ID resolves afterwards.
            // A second logout with the same token takes the error path.
            this.servletContext.removeAttribute(authId);
            this.servletContext.removeAttribute(userId);
            debug.trace("server", this.CLASS_NAME, "logout", "[" + getApiName() + "] User " + userId + " logged out from host - " + userHost);
            Audit audit = APIUtil.getAudit();
            AuthnTerminate_Event authnTermEvent = new AuthnTerminate_Event(this, "REST Serivce User Logout", (userId + " from host - " + userHost),
                    "REST Service User initiated logout", true);
            try {
                audit.record(authnTermEvent);
            } catch (KLMException e) {
                e.printStackTrace();
            }

            OrderedJSONObject logoutStatus = new OrderedJSONObject();
            // Response keys come from the resource bundle. The logged-out value is always the
            // string "true" on this path.
            logoutStatus.put(resource.getString("CTGKM6022I"), userId);
            logoutStatus.put(resource.getString("CTGKM6023I"), loggedOut);
            return Util.successResponse(logoutStatus, locale);

        } else {
            debug.trace("server", this.CLASS_NAME, "logout", "[" + getApiName() + "] User - " + userId + " not authenticated or has already logged out");
            Audit audit = APIUtil.getAudit();
            AuthnTerminate_Event authnTermEvent = new AuthnTerminate_Event(this, "REST Serivce User Logout", userId,
                    "REST Service User initiated logout", false);
            authnTermEvent.setAuditMsg("Unauthenticated or logged out REST User attempting to logout");
            try {
                audit.record(authnTermEvent);
            } catch (KLMException e) {
                e.printStackTrace();
            }
            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM6004E"), locale);
            // An unknown or stale auth ID is reported as 500 with CTGKM6004E rather than as a
            // client error.
            return Util.errorResponse(500, error, locale);
        }
    }
}
