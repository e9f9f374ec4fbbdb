/*
 * Handles a login POST: the body may carry only userid and password, both non-blank, and they are
 * checked by LoginService. On success a session is kept in the application-wide servlet context as
 * two entries: the user id maps to a UserContext, and a random UUID auth id maps back to the user
 * id. The auth id is returned to the client, and the logout resource resolves and removes both
 * entries. A repeat login from the same host reuses the stored context and its auth id, while one
 * from another host drops both entries and issues a new auth id. A failed check is audited and
 * answered with 401.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Authn_Event;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.LoginService;
import com.ibm.tklm.server.api.rest.UserContext;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/login")
public class CKMSLoginResource extends APIResource {
    /**
     * Names accepted in the request body; the list is static, shared by all instances and filled
     * once by the static block below.
     */
    private static final ArrayList<String> validParamNames = new ArrayList<String>();
    static {
        validParamNames.add("userid");
        validParamNames.add("password");
    }

    /**
     * Taken from the runtime class and used only as the class tag in trace calls.
     */
    private final String CLASS_NAME = this.getClass().getCanonicalName();

    public CKMSLoginResource(@Context HttpHeaders hh, @Context ServletContext servletContext, @Context HttpServletRequest hsr) throws KLMException {
        super(hh, servletContext, hsr);
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response login(JSONObject requestBody) {
        final String METHOD_NAME = "login";

        // validate and retrieve the request parameters
        String USER_ID;
        String PWD;
        UserContext userContext;
        // A KLMException from any of these three checks ends the request with 400 and its
        // localized message, before authentication and without an audit record.
        try {
            validateRequestParameterNames(requestBody, validParamNames);
            USER_ID = getParameterStringRequiredNonBlank(requestBody, "userid");
            PWD = getParameterStringRequiredNonBlank(requestBody, "password");
        } catch (KLMException ke) {
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(ke, locale), locale);
        }

        // authenticate
        boolean authenticationOk = new LoginService().authenticateUser(USER_ID, PWD);

        // Created before the branch so userContext is set when the response is built; it is
        // replaced by the stored context when the user already has a session.
        userContext = new UserContext();

        if (authenticationOk) {
            
            // The client address is what decides whether a repeat login reuses or replaces an
            // existing session.
            String userHost = servletRequest.getRemoteAddr();
            
            // The servlet context is shared by all requests, so the user id key holds at most one
            // session per user; null means the user has none yet.
            if (servletContext.getAttribute(USER_ID) == null) {

                // if user is not logged in then log in user
                // create authenticatedID and setup UserContext
              
                userContext.userID = USER_ID;
                userContext.userLoginTime = GregorianCalendar.getInstance()
                        .getTime();
                // The random UUID is the token handed to the client and becomes the second context
                // key.
                userContext.userAuthID = UUID.randomUUID().toString();
                userContext.userLastAccessTime = userContext.userLoginTime;
                userContext.userHost = userHost;
                // Both entries are needed: logout looks up the auth id to get the user id, then
                // checks that user's context carries the same auth id.
                servletContext.setAttribute(USER_ID, userContext);
                servletContext.setAttribute(userContext.userAuthID, USER_ID);

                debug.trace("server", CLASS_NAME, METHOD_NAME,
                        "[" + getApiName() + "] " + "User " + USER_ID
                                + " successfully logged in from host - " + userContext.userHost);

                // A failure to record the audit event is only printed; the login still succeeds.
                Audit audit = APIUtil.getAudit();
                 
              	Authn_Event wsAuthnEvent = new Authn_Event(this, "REST Serivce Authentication", USER_ID + "from host - " + userContext.userHost, true);
                try {
                    audit.record(wsAuthnEvent);
                } catch (KLMException e) {
                    e.printStackTrace();
                }
                
            } else {
                // user is already logged in
                userContext = (UserContext)servletContext.getAttribute(USER_ID);
                if (userHost.equals(userContext.userHost)) {
                    // user is attempting to login from same host
                    debug.trace("server", CLASS_NAME, METHOD_NAME,
                            "[" + getApiName() + "] " + "User  - " + USER_ID
                                    + "already logged in from host - " + userContext.userHost);

                    // update the user last access time
                    userContext.userLastAccessTime = GregorianCalendar.getInstance()
                            .getTime();
                    // Stores the same object again under the same key.
                    servletContext.setAttribute(USER_ID, userContext);
                } else {
                    // user is attempting to login from a different host
                    debug.trace("server", CLASS_NAME, METHOD_NAME,
                            "[" + getApiName() + "] " + "User - " + USER_ID
                                    + " is attempting to login from another host - " + userHost);

                    // remove the existing userID and associated userContext
                    String authId = userContext.userAuthID;
                    // The old auth id key is removed first, so the token held by the other host no
                    // longer resolves and its logout takes the unknown-id path.
                    servletContext.removeAttribute(authId);
                    servletContext.removeAttribute(USER_ID);

                    debug.trace("server", CLASS_NAME, METHOD_NAME,
                            "[" + getApiName() + "] " + "Logged out user - "
                                    + USER_ID + "  from host - " + userContext.userHost);

                    // create a new UserContext which stores user information
                    userContext = new UserContext();
                    // Same setup as a first login, with a fresh login time and a new UUID.
                    userContext.userID = USER_ID;
                    userContext.userLoginTime = GregorianCalendar.getInstance()
                            .getTime();
                    // generate an authId (UUID)
                    userContext.userAuthID = UUID.randomUUID().toString();

                    userContext.userLastAccessTime = userContext.userLoginTime;
                    userContext.userHost = userHost;
                    servletContext.setAttribute(USER_ID, userContext);
                    servletContext.setAttribute(userContext.userAuthID, USER_ID);

                    debug.trace("server", CLASS_NAME, METHOD_NAME,
                            "[" + getApiName() + "] " + "User " + USER_ID
                                    + " successfully logged in from host - " + userContext.userHost);

                    // As above, an audit failure is only printed.
                    Audit audit = APIUtil.getAudit();
                    
                Authn_Event wsAuthnEvent = new Authn_Event(this, "REST Serivce Authentication", USER_ID + " from host - " + userContext.userHost, true);                
                    try {
                        audit.record(wsAuthnEvent);
                    } catch (KLMException e) {
                        e.printStackTrace();
                    }

                }
            }
            // The response key text comes from the resource bundle entry CTGKM6021I, and its value
            // is the new or reused auth id.
            OrderedJSONObject responseObject = new OrderedJSONObject();
            responseObject.put(resource.getString("CTGKM6021I"), userContext.userAuthID);
            return Util.successResponse(responseObject, locale);
        } else {
            // Reached when LoginService rejects the userid and password pair; nothing in the
            // servlet context is changed.
            debug.trace("server", CLASS_NAME, METHOD_NAME,
                    "[" + getApiName() + "] " + "Authentication Failure: Incorrect userid/password combination for user - "
                            + USER_ID);

            Audit audit = APIUtil.getAudit();
            
        // Recorded with a false outcome and an explicit audit message naming the user.
        Authn_Event wsAuthnEvent = new Authn_Event(this, "REST Serivce Authentication", USER_ID, false);
    		wsAuthnEvent.setAuditMsg("Authentication Failure: Incorrect userid/password combination for user - "+USER_ID);
            try {
                audit.record(wsAuthnEvent);
            } catch (KLMException e) {
                e.printStackTrace();
            }

            // Answers 401 with the localized text for CTGKM6003E.
            return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED,
                    Util.errorMessage(
                            new KLMException("CTGKM6003E"), locale), locale);
        }

    }
}
