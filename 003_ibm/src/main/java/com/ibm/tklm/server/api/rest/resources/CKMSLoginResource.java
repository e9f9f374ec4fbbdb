/*
 * Authenticates a userid and password posted as JSON, and returns a random session auth ID on
 * success. It also counts failed attempts so that a user can be locked out. All state lives in
 * servlet-context attributes that every instance shares: a lockout map, the user ID mapped to its
 * UserContext, and the auth ID mapped back to the user ID. The logout resource later resolves
 * those last two entries. Each login validates the body, lowercases the user, checks the lockout,
 * authenticates, and then creates, reuses or replaces the session before answering.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Authn_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.LoginService;
import com.ibm.tklm.server.api.UserContext;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.wsadmin.LibertyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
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
     * Defaults that apply when the configuration lacks the lockout keys: lockout on, and three
     * attempts allowed.
     */
    private boolean isLockoutEnable = true;

    private int maxAttempt = 3 ;

    /**
     * The only body keys accepted by the login request; the constructor never changes this list.
     */
    private static final ArrayList<String> validParamNames = new ArrayList<String>();

    static {
        validParamNames.add("userid");
        validParamNames.add("password");
    }

    private final String CLASS_NAME = getClass().getCanonicalName();

    public CKMSLoginResource(
            @Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
        super(httpHeaders, servletContext, request);

        String method_name = "CKMSLoginResource";

        // The lockout settings are read again each time the resource is constructed, so a
        // configuration change affects later instances.
        try {
            Config config = Config.getInstance();
            if(config.get("tklm.lockout.enable") != null){
                // Boolean.parseBoolean ignores case and never throws: "TRUE" gives true, while
                // "yes" or "1" give false.
                this.isLockoutEnable = Boolean.parseBoolean((String)config.get("tklm.lockout.enable"));
            }else {
                this.isLockoutEnable = true ;
            }

            if(config.get("tklm.lockout.attempts") != null){
                // For example, "5" sets five attempts. A value such as "abc" throws, and the catch
                // below leaves maxAttempt at its previous value of 3.
                this.maxAttempt = Integer.parseInt((String)config.get("tklm.lockout.attempts"));
            }
        } catch (Exception e) {
            // Any exception reading or converting the settings is only logged, so the resource
            // still starts with whatever values were already set.
            debug.error("server", this.CLASS_NAME, method_name, "Unable to read config file : " + e.getMessage());
        }

        //set these values so they can be used by ui
        servletContext.setAttribute("tklm.lockout.enable", this.isLockoutEnable);
        // Published as application-scope attributes so other components can read the effective
        // lockout values.
        servletContext.setAttribute("tklm.lockout.attempts", this.maxAttempt);

        debug.trace("server", this.CLASS_NAME, method_name, "In Filter isLockoutEnable : " + this.isLockoutEnable);
        debug.trace("server", this.CLASS_NAME, method_name, "In Filter maxAttempt : " + this.maxAttempt);

    }

    /**
     * Returns the lockout map shared across requests through the servlet context. The map is
     * created and stored on first use, so every later call gets the same instance. Keys are
     * lowercased user IDs.
     */
    @SuppressWarnings("unchecked")
    private Map<String, RESTUserLockoutContext> getUserLockoutMap(ServletContext appScope){
        Map<String, RESTUserLockoutContext> ulMap = null;
        ulMap = (Map<String, RESTUserLockoutContext>)appScope.getAttribute("REST_USER_LOCKOUT_MAP");
        if(ulMap == null){
            ulMap = new HashMap<String, RESTUserLockoutContext>();
            appScope.setAttribute("REST_USER_LOCKOUT_MAP", ulMap);
        }
        return ulMap;
    }

    /**
     * Records one failed attempt for the user. The user's context is created on the first failure
     * with the current maxAttempt, and an audit entry is written once the context reports the user
     * as locked.
     */
    private void handleFailedAuthAttempt(ServletContext appScope, String userName) throws IOException {
        String method_name = "handleFailedAuthAttempt";
        if(userName != null){
            userName = userName.toLowerCase();
        }
        debug.trace("server", this.CLASS_NAME, method_name, " USER : " + userName);
        debug.trace("server", this.CLASS_NAME, method_name, "isLockoutEnable : " + this.isLockoutEnable);
        debug.trace("server", this.CLASS_NAME, method_name, "maxAttempt : " + this.maxAttempt);
        // Blank or null names are skipped, so anonymous failures never create map entries.
        if(this.isLockoutEnable && userName != null && userName.trim().length() > 0){
            RESTUserLockoutContext ulc = null;
            debug.trace("server", this.CLASS_NAME, method_name, "Username : " + userName);
            final Map<String, RESTUserLockoutContext> ulMap = this.getUserLockoutMap(appScope);
            ulc = ulMap.get(userName);

            if(ulc == null){
                debug.trace("server", this.CLASS_NAME, method_name, "ULC is null.");
                // The attempt limit is captured when the context is first created, so a later
                // configuration change does not alter contexts that already exist.
                ulc = new RESTUserLockoutContext(userName, this.maxAttempt);
                ulMap.put(userName, ulc);
            }
            debug.trace("server", this.CLASS_NAME, method_name, "Adding failed attempt.");
            ulc.addFailedAttempt();
            if(ulc.isLocked()){
                debug.trace("server", this.CLASS_NAME, method_name, "User is locked.");
                TKLMUtil.writeAuditRuntimeSuccessEvent(this, "Maximum Failed Attempt Reached. UI account Locked : " + userName);
            }
        }
    }

    /**
     * Handles the POST login. A validation error returns 400, and a locked user or bad credentials
     * return 401. Success returns a JSON object whose single key comes from the resource bundle
     * and whose value is the auth ID.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response login(JSONObject userCredential) {

        final String method_name = "login";
        Map<String, RESTUserLockoutContext> ulMap = null;
        boolean isLocked = false;

        String userid;
        String password;

        try {
            // The body must contain only the allowed names, and both values must be present and
            // non-blank; otherwise a KLMException becomes a 400.
            validateRequestParameterNames(userCredential, validParamNames);
            userid = getParameterStringRequiredNonBlank(userCredential, "userid");
            password = getParameterStringRequiredNonBlank(userCredential, "password");
        } catch (KLMException e) {
            return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
        }

        // Lowercasing makes "Admin" and "admin" share one lockout entry and one session entry.
        userid = userid.toLowerCase();

        if(isLockoutEnable){
            debug.trace("server", this.CLASS_NAME, "checking if user ", "["+userid+"]  is locked ");
            ulMap = getUserLockoutMap(this.servletContext);
            // The lookup uses the same unique, lowercased ID under which failures are recorded
            // later in this method, so the counts match.
            RESTUserLockoutContext usrCtx = ulMap.get(LibertyUtils.getUniqueUserId(userid).toLowerCase());
            if(usrCtx != null){
                isLocked = usrCtx.isLocked();
            }else{
                isLocked = false;
            }
        }

        // A locked user gets the same CTGKM6003E error as a wrong password, and authenticateUser
        // is never called, so even a correct password is refused.
        if(isLocked){
            debug.trace("server", this.CLASS_NAME, "login", "[" + getApiName() + "] Authentication Failure: Incorrect userid/password combination for user, OR user is locked - " + userid);
            Audit audit = APIUtil.getAudit();
            Authn_Event authnEvent = new Authn_Event(this, "REST Serivce Authentication", userid, false);
            authnEvent.setAuditMsg("Authentication Failure: Incorrect userid/password combination for user - " + userid);
            try {
                // Audit failures are only printed and never change the HTTP response.
                audit.record(authnEvent);
            } catch (KLMException e) {
                e.printStackTrace();
            }
            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM6003E"), locale);
            return Util.errorResponse(401, error, locale);

        }else{

            boolean authenticated = new LoginService().authenticateUser(userid, password);
            UserContext userCtx = new UserContext();

            // From here on, userid is the unique, lowercased ID. It keys the session attribute and
            // the failure count.
            userid = LibertyUtils.getUniqueUserId(userid).toLowerCase();
            if (authenticated) {
                String userRequestHost = servletRequest.getRemoteAddr();
                // No session is stored for this user yet, so a new context with a fresh random
                // UUID auth ID is created.
                if (this.servletContext.getAttribute(userid) == null) {
                    userCtx.userID = userid;
                    userCtx.userLoginTime = GregorianCalendar.getInstance().getTime();
                    userCtx.userAuthID = UUID.randomUUID().toString();
                    userCtx.userLastAccessTime = userCtx.userLoginTime;
                    userCtx.userHost = userRequestHost;

                    // Both directions are stored: user ID to context, and auth ID to user ID.
                    // Logout needs both entries to find and remove the session.
                    this.servletContext.setAttribute(userid, userCtx);
                    this.servletContext.setAttribute(userCtx.userAuthID, userCtx.userID);

                    debug.trace("server", this.CLASS_NAME, "login", "[" + getApiName() + "] User " + userid + " successfully logged in from host - " + userCtx.userHost);
                    Audit audit = APIUtil.getAudit();
                    Authn_Event authnEvent = new Authn_Event(this, "REST Serivce Authentication", (userid + "from host - " + userCtx.userHost),
                            true);
                    try {
                        audit.record(authnEvent);
                    } catch (KLMException e) {
                        e.printStackTrace();
                    }
                } else {
                    userCtx = (UserContext) this.servletContext.getAttribute(userid);
                    // A repeat login from the same remote address keeps the existing auth ID and
                    // only refreshes the last-access time, so the client gets back the token it
                    // already had.
                    if (userRequestHost.equals(userCtx.userHost)) {
                        debug.trace("server", this.CLASS_NAME, "login", "[" + getApiName() + "] User  - " + userid + "already logged in from host - " + userCtx.userHost);
                        userCtx.userLastAccessTime = GregorianCalendar.getInstance().getTime();
                        this.servletContext.setAttribute(userid, userCtx);
                    } else {
                        debug.trace("server", this.CLASS_NAME, "login", "[" + getApiName() + "] User - " + userid + " is attempting to login from another host - " + userRequestHost);

                        // End the session held by the earlier host before logging in from the new one
                        String authId = userCtx.userAuthID;
                        // Removing the old auth ID mapping means the earlier host's token can no
                        // longer be resolved by logout, so only one host holds a session at a
                        // time.
                        this.servletContext.removeAttribute(authId);
                        this.servletContext.removeAttribute(userid);
                        debug.trace("server", this.CLASS_NAME, "login", "[" + getApiName() + "] Logged out user - " + userid + "  from host - " + userCtx.userHost);

                        // Log the user in for the new host
                        userCtx = new UserContext();
                        userCtx.userID = userid;
                        userCtx.userLoginTime = GregorianCalendar.getInstance().getTime();
                        userCtx.userAuthID = UUID.randomUUID().toString();
                        userCtx.userLastAccessTime = userCtx.userLoginTime;
                        userCtx.userHost = userRequestHost;

                        this.servletContext.setAttribute(userid, userCtx);
                        this.servletContext.setAttribute(userCtx.userAuthID, userCtx.userID);

                        debug.trace("server", this.CLASS_NAME, "login", "[" + getApiName() + "] User " + userid + " successfully logged in from host - " + userCtx.userHost);
                        Audit audit = APIUtil.getAudit();
                        Authn_Event authnEvent = new Authn_Event(this, "REST Serivce Authentication", (userid + " from host - " + userCtx.userHost),
                                true);
                        try {
                            audit.record(authnEvent);
                        } catch (KLMException e) {
                            e.printStackTrace();
                        }

                    }
                }

                OrderedJSONObject authID = new OrderedJSONObject();
                // The reply carries the auth ID from the new, reused or replaced context,
                // whichever branch ran.
                authID.put(resource.getString("CTGKM6021I"), userCtx.userAuthID);
                return Util.successResponse(authID, locale);
            } else {

                debug.trace("server", this.CLASS_NAME, "login", "[" + getApiName()
                        + "] Authentication Failure: Incorrect userid/password combination for user, OR user is locked - " + userid);
                Audit audit = APIUtil.getAudit();
                Authn_Event authnEvent = new Authn_Event(this, "REST Serivce Authentication", userid, false);
                authnEvent.setAuditMsg("Authentication Failure: Incorrect userid/password combination for user, OR user is locked- " + userid);
                try {
                    audit.record(authnEvent);
                } catch (KLMException e) {
                    e.printStackTrace();
                }
                OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM6003E"), locale);
                if (isLockoutEnable) {
                    try {
                        // The failure is counted only on a wrong password, not on a request
                        // rejected because the user was already locked, so the count stops rising
                        // once the limit is reached.
                        this.handleFailedAuthAttempt(this.servletContext, userid);
                    } catch (IOException e) {
                        debug.error("server", this.CLASS_NAME, method_name, "Error while handling failed login attempt " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // The caller cannot tell a lockout from bad credentials, because both paths return
                // 401 with CTGKM6003E.
                return Util.errorResponse(401, error, locale);
            }
        }
    }
}
