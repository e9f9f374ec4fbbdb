/*
 * Serves as the shared base for the REST resources, turning each injected request into a caller
 * identity, a locale and a message bundle before any resource method runs. The constructor reads
 * the Authorization and Accept-Language headers, resolves a user id through servlet-context
 * attributes or the container principal, and copies any stored UserContext into
 * UserContextThreadLocal. Resource methods then call verifyUserAuthentication. It refreshes the
 * stored context's last access time, or falls back to validateSession, which compares the
 * container caller with the header id. The remaining helpers read parameters the same way from
 * three request shapes and report bad input as KLMException message ids. Device-type helpers map
 * names to built-in types or look them up through DeviceService.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Authn_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.util.Utils;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.UserContext;
import com.ibm.tklm.server.api.UserContextThreadLocal;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Result;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.wsadmin.LibertyUtils;

import java.security.Principal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;

import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

/**
 * Holds per-request state: every field below is filled from the request that created the instance.
 * The servlet context is the only store shared across requests, keyed by both the header auth id
 * and the resolved user id.
 */
public class APIResource {

    /*
     * The ServletContext provides access to servlet configuration data and server
     * attributes that can be used during the lifetime of the application.
     */
    @Context
    ServletContext servletContext; 

    /*
     * Provides access to request information for HTTP servlets.
     */
    @Context   
    HttpServletRequest servletRequest; 

    /**
     * Injected by the container and also assigned again by both constructors, so it is set before
     * getUserAuthId, getLocale and getRange read it.
     */
    @Context
    HttpHeaders httpHeaders;

    // Invalid parameter value
    public static final String EXCPT_INVALID_PARAM_VALUE = "CTGKM0630E";
    //Required request parameter is missing
    public static final String EXCPT_MISSING_REQUIRED_PARAM = "CTGKM0631E";
    // Required property is missing
    public static final String EXCPT_MISSING_REQUIRED_PROPERTY_PARAM = "CTGKM0632E";
    // Invalid property name
    public static final String EXCPT_INVALID_PROPERTY_PARAM = "CTGKM0633E";
    public static final String EXCPT_INVALID_UUID = "CTGKM0746E";

    // messages for use by various commands
    public static final String LABEL_OPERATION_SUCCEEDED = "tklm.commands.operation.succeeded";
    public static final String LABEL_OPERATION_FAILED = "tklm.commands.operation.failed";
    public static final String LABEL_OPERATION_STATUS_UNKNOWN = "tklm.commands.operation.unknownStatus";
    /**
     * Used by getRolloverDate when the text has the right hyphen positions but does not parse as a
     * real calendar date.
     */
    private static final String EXCPT_INVALID_DATE = "CTGKM0836E";
    /**
     * Used by getRolloverDate when the hyphens are not at index 4 and index 7; the expected
     * pattern and the rejected value are the message tokens.
     */
    private static final String EXCPT_INVALID_DATE_FORMAT = "CTGKM0835E";
 

    // resource string lookup
    protected PropertyResource resource;

    // current request locale
    protected Locale locale;

    // Authentication id of the user making the request
    protected String userAuthId;

    // userSession information
    protected KLMUserSession userSession;

    /**
     * Built from the raw header auth id, unlike userSession, which uses the resolved user id.
     * devGroupNameToInt and validateKeyDeviceGroupName pass this one to lookupDeviceType. The GUI
     * constructor never sets it, so it stays null there.
     */
    KLMUserSession session; 

    // Provide access to API layer
    DeviceService deviceService;

    /**
     * Shared tracing facility; every helper below brackets its work with entry, trace and exit
     * calls on the "server" component.
     */
    protected KMSDebug debug = KMSDebug.getDebug();
    /**
     * Taken from the runtime class, so traces name the concrete subclass rather than APIResource.
     */
    private final String CLASS_NAME = this.getClass().getCanonicalName();

    /**
     * Empty string marks "not yet computed"; getApiName fills it lazily and
     * verifyUserAuthentication overwrites it on every call.
     */
    String apiName = "";

    /**
     *  Establishes communication with servletContext to get userSession 
     *  information, and sets up resource string lookup. 
     * 
     *  @param httpHeaders Provides access to HTTP headers key-value pairs.
     *  @param servletContext Provides access to servlet configuration data and server
     *         attributes that can be used during the lifetime of the application.
     *  @param request Provides access to request information for HTTP servlets.
     * @throws KLMException 
     */
    protected APIResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
            @Context HttpServletRequest request) throws KLMException {
        // These assignments must come first because getUserAuthId and getLocale read httpHeaders,
        // and getUserId reads servletContext and servletRequest.
        this.servletContext = servletContext;
        this.httpHeaders = httpHeaders;
        this.servletRequest = request;

        //Capture the userAuthId passed in the API request
        this.userAuthId = getUserAuthId();

        //Capture the locale passed in the API request
        this.locale = getLocale();

        //Load the resource bundle for this areas
        this.resource = new PropertyResource(locale, "com.ibm.tklm.messages.");
        // getUserId depends on the userAuthId field just set above, so this line cannot move above
        // it. A null user id still yields a session object.
        this.userSession = new KLMUserSession(getUserId(), false);
        
        // Re-reads the Authorization header rather than reusing userAuthId, so this session
        // carries the unresolved header id.
        this.session = new KLMUserSession(getUserAuthId(),false);
        this.deviceService = ServiceFactory.getDeviceService();

        // getUserId resolves the id again on each call. When a UserContext is stored under that id
        // it is made visible to downstream code on this thread; otherwise the thread-local is left
        // untouched.
        if (getUserId() != null) {
            UserContext userCtx = (UserContext) servletContext.getAttribute(getUserId());
            if (userCtx != null) {
                UserContextThreadLocal.set(userCtx);
            }
        }
    }

    /**
     * GUI variant: when forGUI is true, userAuthId and userSession stay null, so getUserId falls
     * through to the container-principal path. This constructor never sets session or
     * deviceService in either case.
     */
    protected APIResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
            @Context HttpServletRequest request, boolean forGUI) {
        this.servletContext = servletContext;
        this.httpHeaders = httpHeaders;
        this.servletRequest = request;

        //Capture the locale passed in the API request
        this.locale = getLocale();

        //Load the resource bundle for this areas
        this.resource = new PropertyResource(locale, "com.ibm.tklm.messages.");
        // Only non-GUI callers take the header-based identity; the locale and bundle are always
        // loaded.
        if (!forGUI) {
            //Capture the userAuthId passed in the API request
            this.userAuthId = getUserAuthId();
            this.userSession = new KLMUserSession(getUserId(), false);
        }
    }

    /**
     * Get the caller Id from servlet context.
     * @return String
     */
    protected String getUserId() {
        // Resolution order: first the servlet-context attribute keyed by the header auth id, which
        // is either a UserContext (its userID is used) or a plain String id. If that yields
        // nothing and the container has an authenticated principal, the caller id is used instead.
        String userId = null;
        if (userAuthId != null) {
            Object userAuthIdAttribute = servletContext.getAttribute(userAuthId);
            if (userAuthIdAttribute instanceof UserContext) {
                userId = ((UserContext) servletContext.getAttribute(userAuthId)).userID;
            } else {
                userId = (String) servletContext.getAttribute(userAuthId);
            }
        }
        // The caller id is lowercased both before and after LibertyUtils.getUniqueUserId, so the
        // value compared elsewhere is always lowercase. Without a principal and without a context
        // entry the method returns null.
        if (userId == null && servletRequest.getUserPrincipal() != null) {
            userId = TKLMUtil.getCallerId().toLowerCase();
            userId = LibertyUtils.getUniqueUserId(userId).toLowerCase();
        }
        return userId;
    }

    /**
     * Verify that the specified userAuthId is an authorized REST API User.
     * 
     * @throws AuthVerificationException - Thrown if the userAuthId is not 
     *         authorized to access the TKLM REST API.
     */
    protected void verifyUserAuthentication() throws AuthVerificationException {

        // Set before any check so that getApiName reflects this request even when authentication
        // fails.
        this.setApiName();
        //We will need to verify that the user is still valid.
        if (userAuthId == null || userAuthId.isEmpty()) {

            //User not authenticated.
            Audit audit = APIUtil.getAudit();
            // A missing or empty header id is recorded as a failed authentication event before the
            // request is rejected.
            Authn_Event authnEvent = new Authn_Event(this, "REST Serivce Authentication", "REST User", false);
            authnEvent.setAuditMsg(
                    "REST User attempting to access REST service without authentication Id");

            // A failure to write the audit record is only printed; the 401 below is thrown either
            // way.
            try {
                audit.record(authnEvent);
            } catch (KLMException e) {
                e.printStackTrace();
            }
            // The error body is localized with the request locale and wrapped in
            // AuthVerificationException, which carries the ready-made 401 response back to the
            // caller.
            OrderedJSONObject error = com.ibm.tklm.server.api.rest.Util
                    .errorMessage(new KLMException("CTGKM6002E"), locale);
            throw new AuthVerificationException(com.ibm.tklm.server.api.rest.Util.errorResponse(
                    HttpServletResponse.SC_UNAUTHORIZED, error, locale));
        } else {
            /* Validate the current session.
             * When no user context is found for the user, the session is validated.
             */
            String userId = getUserId();
            // A stored UserContext under the resolved id counts as a live session. Any other
            // outcome, including a null id, goes through the container-principal check in
            // validateSession.
            if (userId != null) {
                UserContext userCtx = (UserContext) servletContext.getAttribute(userId);
                if (userCtx != null) {
                    // Update user last access time
                    userCtx.userLastAccessTime = GregorianCalendar.getInstance().getTime();
                    // Writes the context back under the same key so the servlet context holds the
                    // updated last access time.
                    servletContext.setAttribute(userId, userCtx);

                    debug.trace("server", CLASS_NAME, "verifyUserAuthentication",
                            "User - " + userId + " accessed " + servletRequest.getRequestURI());
                } else {
                    // No stored UserContext: identity must be confirmed from the container session
                    // instead.
                    validateSession(servletRequest);
                }
            } else {
                validateSession(servletRequest);
            }
        }

    }

    /**
     *  Validates the session and does the authorization check for the
     *  authenticated user. 
     *  
     *  @param req Provides access to request information for HTTP servlets.
     *  
     *  @throws AuthVerificationException This occurs when user is not authenticated
     *          and does not have required privileges.
     */
    protected void validateSession(HttpServletRequest req) throws AuthVerificationException {
        final String METHOD_NAME = "APIResource";
        try {
            // HttpServletRequest.getSession() returns the existing session or creates one, so the
            // principal checks below normally run.
            HttpSession httpSession = req.getSession();
            if (httpSession != null) {
                Principal principal = req.getUserPrincipal();
                // No container principal means the caller never logged in; this is rejected with
                // 401.
                if (principal == null) {
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "Authorization Failed");
                    debug.exit("server", CLASS_NAME, METHOD_NAME);
                    OrderedJSONObject error = com.ibm.tklm.server.api.rest.Util
                            .errorMessage(new KLMException("CTGKM6004E"), locale);
                    throw new AuthVerificationException(com.ibm.tklm.server.api.rest.Util
                            .errorResponse(HttpServletResponse.SC_UNAUTHORIZED, error, locale));
                }

                // Validate that the logged in user is not an impersonator
                String reqUser = TKLMUtil.getCallerId().toLowerCase();
                reqUser = LibertyUtils.getUniqueUserId(reqUser).toLowerCase();
                // The header is read again here. If it is missing, the null value makes
                // equalsIgnoreCase throw, and the catch below turns that into the same 401.
                String headerUserName = getUserAuthId();

                // Rejects a request whose Authorization header names a different user from the one
                // the container authenticated, ignoring case.
                if (!headerUserName.equalsIgnoreCase(reqUser)) {
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "Authorization Failed");
                    debug.exit("server", CLASS_NAME, METHOD_NAME);
                    OrderedJSONObject error = com.ibm.tklm.server.api.rest.Util
                            .errorMessage(new KLMException("CTGKM6004E"), locale);
                    throw new AuthVerificationException(com.ibm.tklm.server.api.rest.Util
                            .errorResponse(HttpServletResponse.SC_UNAUTHORIZED, error, locale));
                }
            }
        } catch (Exception e) {
            // Every failure in this method, including unexpected runtime exceptions, ends in the
            // same 401 body, so callers see one outcome.
            OrderedJSONObject error = com.ibm.tklm.server.api.rest.Util
                    .errorMessage(new KLMException("CTGKM6004E"), locale);
            throw new AuthVerificationException(com.ibm.tklm.server.api.rest.Util
                    .errorResponse(HttpServletResponse.SC_UNAUTHORIZED, error, locale));
        }
    }

    /**
     *  Returns the API name.
     */
    protected String getApiName() {

        // Lazy fill for callers that never went through verifyUserAuthentication.
        if (apiName.equals("")) {
            setApiName();
        }
        return apiName;
    }

    /**
     *  Sets up the API name.
     */
    private void setApiName() {
        // Combines the HTTP method and the request URI separated by a space, for example "GET"
        // plus a URI of /x/y gives "GET /x/y".
        apiName = servletRequest.getMethod() + " " + servletRequest.getRequestURI();
    }

    /**
     *  Get the authenticated user. 
     *  
     *  This method reads the authenticated user from HTTP header
     *  
     *  @return authId User information in HTTP header 
     */
    protected String getUserAuthId() {
        final String METHOD_NAME = "getUserAuthId";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        String authId = null;
        String authString = null;
        try {
            // getFirst returns null when the header is absent. Calling substring on null throws
            // NullPointerException, which the catch turns into a null result. Otherwise the id is
            // everything after the first 20 characters of the header value.
            authString = httpHeaders.getRequestHeaders().getFirst("Authorization");
            authId = authString.substring(20);
        } catch (NullPointerException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Invalid AuthId provided in the header.");
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return authId;
    }

    /**
     *  Get the acceptable language to locale.
     *  
     *  @return thisLocale 
     */
    protected Locale getLocale() {
        final String METHOD_NAME = "getLocale";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        Locale thisLocale = null;
        try {
            // Only the first, most preferred language is considered. It must equal one of the
            // listed locales exactly, with language and country both matching. For example, a
            // first choice of de-AT matches neither GERMAN nor GERMANY and falls back to English.
            List<Locale> localeList = httpHeaders.getAcceptableLanguages();
            if (localeList.size() > 0) {
                Locale temp = localeList.get(0);
                // Locale has no predefined constants for Spanish, so the two accepted Spanish
                // forms are built here.
                Locale SPANISH = new Locale("es");
                Locale SPAIN = new Locale("es", "ES");
                if ((temp.equals(Locale.GERMAN)) || (temp.equals(Locale.GERMANY))
                        || (temp.equals(Locale.FRENCH)) || (temp.equals(Locale.FRANCE))
                        || (temp.equals(Locale.ITALIAN)) || (temp.equals(Locale.ITALY))
                        || (temp.equals(Locale.JAPANESE)) || (temp.equals(Locale.JAPAN))
                        || (temp.equals(Locale.KOREAN)) || (temp.equals(Locale.KOREA))
                        || (temp.equals(Locale.TAIWAN)) || (temp.equals(Locale.CHINA))
                        || (temp.equals(Locale.ENGLISH)) || (temp.equals(SPANISH))
                        || (temp.equals(SPAIN))) {
                    thisLocale = temp;
                }
            }
        } catch (NullPointerException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME,
                    "Invalid language provided in the header.");
        }

        // Any unsupported, missing or unreadable language header falls back to English.
        if (thisLocale == null) {
            return Locale.ENGLISH;
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);

        return thisLocale;
    }

    /**
     *  Gets the query string of this request. 
     *  
     *  @return String - the query string of the request, or "?:" if the request URI is null.
     *          
     */
    protected String getURIQueryString() {
        // With a non-null URI this returns the servlet query string, which is null when the
        // request has no query. The "?:" value is returned only when the URI is null.
        String reqURI = servletRequest.getRequestURI();
        if (reqURI != null) {
            return servletRequest.getQueryString();
        }
        return "?:";
    }

    /** 
     *  Checks for a backslash in the group name and throws {@link KLMException}
     *  when one is found.
     *  
     *  @param groupName
     *  @throws KLMException
     */
    protected void validateGroupNameSlash(String groupName) throws KLMException {

        // Only the backslash is rejected here; every other character in the group name is allowed
        // by this check.
        if (groupName.indexOf("\\") != -1) {
            throw new KLMException("CTGKM0704E");
        }
    }

    /**
     *  Check whether the value string is null or empty string. 
     *  The value can be a string consisting only of a pair of quotes. 
     *  
     *  @param value 
     *  @return boolean True: value is either null, empty or has a pair of quote strings <br>
     *                  others: false  
     */
    protected boolean isEmptyOrNull(String value) {

        // Examples: null gives true; "   " gives true; "' '" and "\"\"" give true because only
        // blanks lie between matching quotes; "'a'" gives false; a lone "'" gives false because
        // quote stripping needs at least two characters; "'\"" gives false because the quotes
        // differ.
        boolean result = false;

        if (value == null) {
            result = true;
        } else {

            String trimmedValue = value.trim();

            int trimmedLength = trimmedValue.length();

            if (trimmedLength == 0) {
                result = true;
            } else if (trimmedLength >= 2) {

                char firstCh = trimmedValue.charAt(0);

                if (firstCh == '"' || firstCh == '\'') {
                    // The closing quote must be the same character as the opening one before the
                    // inner text is tested for blankness.
                    if (trimmedValue.charAt(trimmedLength - 1) == firstCh) {
                        result = trimmedValue.substring(1, trimmedLength - 1).trim().length() == 0;
                    }
                }
            }
        }

        return result;
    }

    /**
     *  Gets String value from the request body based on a specific parameter. 
     *  
     *  @param  requestObject
     *  @param  paramName parameter key to find
     *  @return String result
     */
    protected String getParameterString(Object requestObject, String paramName) {
        // Starts as "" so that an unrecognized request type yields an empty string rather than
        // null. JSONObject values are cast to String, so a non-string JSON value in that map
        // throws ClassCastException.
        String result = "";
        if (requestObject instanceof JSONObject) {

            result = (String) ((JSONObject) requestObject).get(paramName);
        } else if (requestObject instanceof HttpServletRequest) {

            result = ((HttpServletRequest) requestObject).getParameter(paramName);
        } else if (requestObject instanceof JsonObject) {

            JsonValue val = ((JsonObject) requestObject).get(paramName);
            if (val != null) {
                // JsonValue.toString gives JSON text, so all double quotes are stripped: a JSON
                // string "abc" becomes abc and the number 5 becomes 5. Quotes inside the value are
                // removed as well.
                result = val.toString().replaceAll("\"", "");
            } else {
                result = null;
            }
        }
        // Only this variant trims. getParameterValue returns the same lookup untrimmed.
        if (result != null) {
            result = result.trim();
        }
        return result;
    }

    /**
     *  Gets original parameter String value from the request body based on a specific parameter. 
     *  
     *  @param  requestObject
     *  @param  paramName parameter key to find
     *  
     *  @return String result
     */
    protected String getOrigParameterString(Object requestObject, String paramName) {
        // Returns the value exactly as sent, with surrounding whitespace kept and no blank check.
        return getParameterValue(requestObject, paramName);
    }

    /**
     * Get original parameter string value from the request body based on a specific parameter.
     * and throws an exception {@link KLMException} if the parameter value is a pair of 
     * quotes, empty or blank. 
     * 
     * @param  requestObject
     * @param  paramName parameter key to find
     * @return String result
     * @throws KLMException BlankInput Exception
     */
    protected String getOrigParameterStringNonBlank(Object requestObject, String paramName)
            throws KLMException {

        // checkBlankInput ignores null, so an absent parameter is returned as null here; only a
        // present but blank value is rejected.
        String result = getParameterValue(requestObject, paramName);
        checkBlankInput(result, paramName);
        return result;
    }

    /**
     * Get the trimmed parameter string value from the request body based on a specific parameter  
     * and throws an exception {@link KLMException} if the parameter value is 
     * a pair of quotes, empty string, or all blanks. 
     * 
     * @param  requestObject
     * @param  paramName parameter key to find
     * @return String result
     * @throws KLMException BlankInput Exception
     */
    protected String getParameterStringNonBlank(Object requestObject, String paramName)
            throws KLMException {

        // Trimming has no effect on the blank test, because isEmptyOrNull trims on its own, but it
        // does change the returned value.
        String result = getParameterValue(requestObject, paramName);
        if (result != null) {
            result = result.trim();
        }

        checkBlankInput(result, paramName);

        return result;
    }

    /**
     * Get the trimmed parameter string value from the request body based on a specific parameter  
     * and throws an exception {@link KLMException} if the parameter is null or  
     * the parameter value is a pair of quotes, empty string or all blanks. 
     *  
     * @param  requestObject
     * @param  paramName parameter key to find
     * @return String result
     * @throws KLMException BlankInput Exception
     */
    protected String getParameterStringRequiredNonBlank(Object requestObject, String paramName)
            throws KLMException {

        String result = getParameterValue(requestObject, paramName);

        // A missing parameter is reported with the missing-parameter id and HTTP 400, separate
        // from the blank-value id used by checkBlankInput.
        if (result == null) {

            throw new KLMException("CTGKM0631E", new Object[] { paramName },
                    HttpServletResponse.SC_BAD_REQUEST);
        } else {
            result = result.trim();
        }

        checkBlankInput(result, paramName);

        return result;
    }

    /**
     * Get the original parameter string value from the request body based on a specific parameter  
     * and throws an exception {@link KLMException} if the parameter value is null or 
     * is a pair of quotes, empty or blank
     * @param  requestObject
     * @param  paramName parameter key to find
     * @return String result
     * @throws KLMException BlankInput Exception
     */
    protected String getOrigParameterStringRequiredNonBlank(Object requestObject, String paramName)
            throws KLMException {

        // Same rules as the trimmed variant, but the value comes back untouched, so "  abc " is
        // returned with its spaces.
        String result = getParameterValue(requestObject, paramName);

        if (result == null) {
            throw new KLMException("CTGKM0631E", new Object[] { paramName },
                    HttpServletResponse.SC_BAD_REQUEST);
        }

        checkBlankInput(result, paramName);

        return result;
    }

    /**
     *  Get the properties from the request body based on a specific parameter.
     *  The values are in the format: key#1 value#1, key#2 value#2, ..., 
     *  where each value is separated by a commas (,).
     *  The value of each parameter is a string delimited by a whitespace to indicates the property key 
     *  and the value.
     *
     *  @param  requestObject
     *  @param  paramName parameter key to find
     *  @return Properties result
     */
    protected Properties getParameterProperties(Object requestObject, String paramName) {
        final String METHOD_NAME = "getParameterProperties";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        String propertiesString = null;

        // Reads only servlet requests and com.ibm JSONObject; a javax.json JsonObject or any other
        // type yields an empty Properties.
        if (requestObject instanceof HttpServletRequest) {

            propertiesString = ((HttpServletRequest) requestObject).getParameter(paramName);
        } else if (requestObject instanceof JSONObject) {
            propertiesString = (String) ((JSONObject) requestObject).get(paramName);
        }

        Properties properties = new Properties();

        if (propertiesString != null) {
            String propsStr = propertiesString.trim();
            // Example: "a 1, b two words,c" gives a=1 and b="two words"; "c" is dropped because it
            // has no whitespace to split on. A repeated key keeps the last value, since put
            // overwrites.
            String[] pairs = propsStr.split(","); // There may be multiple properties
            for (String pair : pairs) { // For each property
                String trimPair = pair.trim(); // Remove leading and trailing whitespace
                // The limit of 2 splits at the first whitespace character only, so any further
                // whitespace stays in the value. For example, "a  1" with two spaces gives key "a"
                // and value " 1".
                String[] props = trimPair.split("\\s", 2); // Split into "key" "property"
                if (props.length > 1) {
                    properties.put(props[0], props[1]);
                }
            }
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return properties;
    }

    /**
     *  Get String value from the request body based on a specific parameter. 
     *  
     *  @param  requestObject
     *  @param  paramName parameter key to find
     *  @return String result
     */
    protected String getParameterValue(Object requestObject, String paramName) {
        // Same lookup as getParameterString without the final trim. It is the base of all the Orig
        // and NonBlank helpers, which decide on their own whether to trim.
        String result = "";
        if (requestObject instanceof JSONObject) {

            result = (String) ((JSONObject) requestObject).get(paramName);
        } else if (requestObject instanceof HttpServletRequest) {

            result = ((HttpServletRequest) requestObject).getParameter(paramName);
        } else if (requestObject instanceof JsonObject) {

            JsonValue val = ((JsonObject) requestObject).get(paramName);
            if (val != null) {
                result = val.toString().replaceAll("\"", "");
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Check if the String value of the parameter is a pair of quotes, empty 
     * or blank string. 
     * 
     * @param paramValue - String value of a parameter 
     * @param paramName  - parameter name
     * @throws KLMException BlankInput Exception
     */
    protected void checkBlankInput(String paramValue, String paramName) throws KLMException {

        // A null value passes silently; rejecting absent parameters is left to the Required
        // variants.
        if (paramValue != null) {

            if (isEmptyOrNull(paramValue)) { // BlankInput Exception

                throw new KLMException("CTGKM0550E", new Object[] { paramName },
                        HttpServletResponse.SC_BAD_REQUEST);
            }
        }
    }

    /**
     * Get the parameter String value from the request body based on a specific parameter.
     * and throws an exception {@link KLMException} if the parameter is null or  
     * the parameter value is a pair of quotes, empty string, or all blanks. 
     * Also, check if the parameter value string length is more than the specified size.   
     * 
     * 
     * @param reqBody
     * @param paramName parameter key to find
     * @param size maximum size of the string
     * @return String result
     * @throws KLMException BlankInput Exception
     */
    protected String getParameterStringRequiredNonBlankWithinSize(OrderedJSONObject reqBody,
            String paramName, int size) throws KLMException {

        // The size limit applies to the trimmed value. With size 5, "  abc  " passes as "abc",
        // while "abcdef" raises the size error carrying 5 and the parameter name.
        String paramValue = getParameterStringRequiredNonBlank(reqBody, paramName);
        checkSize(paramValue, paramName, size);

        return paramValue;
    }

    /** 
     * Check the size of string. If the string is null or bigger than the input size, throw
     * {@link KLMException} 
     *  
     * @param paramValue parameter string value
     * @param paramName parameter key
     * @param size maximum size of the string   
     * @throws KLMException if the string is null or its length is more than maximum size.
     */
    protected void checkSize(String paramValue, String paramName, int size) throws KLMException {

        // A null value also fails here, with the size message. length() counts UTF-16 code units,
        // so a character outside the basic plane counts as two.
        if (paramValue == null || paramValue.length() > size) {
            throw new KLMException("CTGKM2956E", new Object[] { Integer.valueOf(size), paramName },
                    HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    /**
     *  Validate domain name <br>
     *  The validation is based on whether the input name is the internal device type name 
     *  or a user-defined domain name.  
     *  
     *  @param deviceType
     *  @return String result
     *  @throws KLMException
     */
    protected String validateCertDeviceName(String deviceType) throws KLMException {

        // Device type is null, use default
        if (deviceType == null)
            return null;

        // Built-in names match without regard to case and are returned in their canonical
        // spelling; "SSL SERVER" is an accepted alias for the SSL type.
        if (deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName())
                || deviceType.equalsIgnoreCase("SSL SERVER")) {
            return KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(
                KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())) {
            return KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(
                KLMDeviceType.DefaultDeviceType.SYSLOG.getDeviceTypeName())) {
            return KLMDeviceType.DefaultDeviceType.SYSLOG.getDeviceTypeName();
        } else if (deviceType
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())) {
            return KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(
                KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
            return KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(
                KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName())) {
            // For TS3592 and DS8K the family name is returned, not the device type name.
            return KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName();
        } else if (deviceType
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
        } else if ((deviceType.equalsIgnoreCase("DS8K") || deviceType.equalsIgnoreCase("DS8000"))
                && KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000")) {
            return KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
        } else if (deviceType
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            return KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(
                KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName())) {
            return KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(
                KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName())) {
            return KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName();
        } else {

            // Any other name must be a user-defined type known to DeviceService, looked up with
            // userSession. An unknown name raises 0830E, and a type outside the five listed base
            // families raises 1147E.
            DeviceService clientDev = ServiceFactory.getDeviceService();
            KLMDeviceType devType = clientDev.lookupDeviceType(userSession, deviceType);

            if (devType == null) {
                throw new KLMException("CTGKM0830E", new Object[] { deviceType });
            }
            int devFamilyType = devType.getBaseDeviceFamily();
            if ((devFamilyType != KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())
                    && (devFamilyType != KLMDeviceType.BaseDeviceFamily.DS8K.ordinal())
                    && (devFamilyType != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal())
                    && (devFamilyType != KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS
                            .ordinal())
                    && (devFamilyType != KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS
                            .ordinal())) {
                throw new KLMException("CTGKM1147E", new Object[] { deviceType });
            }
        }

        // A user-defined name that passes is returned exactly as the caller spelled it.
        return deviceType;
    }

    /**
     * When the bundle lacks the id, the id itself is returned with the tokens appended, for
     * example "X" with tokens {"a", 1} gives "X [a, 1]", and with no tokens just "X".
     */
    protected String getMessage(String messageId, Object[] tokens) {
        try {
            return resource.getFormattedString(messageId, tokens);
        } catch (MissingResourceException e) {
            return messageId + ((tokens == null || tokens.length == 0) ? ("")
                    : (" " + Arrays.toString(tokens)));
        }
    }

    /**
     * Returns the literal text "null" for a null date. A new formatter is made per call and uses
     * the JVM default time zone.
     */
    protected String getDateTimeValue(Date date) {

        if (date == null) {
            return "null";
        }
        DateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dtf.format(date);
    }

    protected String getDateValue(Date date) {

        if (date == null) {
            return "null";
        }

        // Short date style with full time style, in the JVM default locale rather than the request
        // locale.
        DateFormat df = DateFormat
                .getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
        return df.format(date);
    }

    /**
     * Checks the parameter names of the request against the valid names and throws a 
     * KLMException for the first invalid one.
     * @param requestObject
     * @param validParamNames list which contains all the valid request parameter names.
     * @throws KLMException
     */
    protected void validateRequestParameterNames(Object requestObject, ArrayList<String> validParamNames)
            throws KLMException {

        // An ArrayList to accumulate all of the incoming parameter names
        ArrayList<String> paramNames = new ArrayList<String>();

        // Names are gathered from whichever of the three request shapes is given. Any other object
        // contributes no names, so validation passes.
        if (requestObject instanceof HttpServletRequest) {
            Enumeration<String> prmNames = ((HttpServletRequest) requestObject).getParameterNames();

            while (prmNames.hasMoreElements()) {
                paramNames.add(prmNames.nextElement());
            }

        } else if (requestObject instanceof JSONObject) {
            Set set = ((JSONObject) requestObject).keySet();
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                paramNames.add((String) iter.next());
            }

        } else if (requestObject instanceof JsonObject) {
            Set set = ((JsonObject) requestObject).keySet();
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                paramNames.add((String) iter.next());
            }
        }

        Iterator<String> paramNamesIter = paramNames.iterator();
        while (paramNamesIter.hasNext()) {
            // For each parameter make sure it is in the valid List
            String thisParamName = paramNamesIter.next();
            // The first name in iteration order that is not in the valid list raises 0630E. The
            // name is HTML-escaped before it goes into the message, and the localized CTGKM3379I
            // text is the second token.
            if (!validParamNames.contains(thisParamName)) {

                // Get the exception string to be passed in using the correct format
                String msg = resource.getString("CTGKM3379I");
                throw new KLMException("CTGKM0630E",
                        new Object[] { APIResource.escapeHtmlCharacters(thisParamName), msg });
            }
        }
    }

    /**
     * Checks that the property names are valid and that the required properties have values,
     * and throws a KLMException otherwise. 
     * @param props
     * @param validAttributeNames
     * @param propAttrName
     * @throws KLMException
     */
    protected void validatePropertyNames(Properties props,
            Map<String, Boolean> validAttributeNames, String propAttrName)
            throws KLMException {
        // Check that the property names are valid
        if (props != null) {
            // To check that the names being passed in for the properties are valid
            for (Object propName : props.keySet()) {
                // Names are checked before values, so an unknown property is reported even when a
                // required one is also missing. For example, with valid {a: required, b:
                // optional}, props {c=1} raises 0633E for c.
                if (!validAttributeNames.containsKey(propName)) {
                    throw new KLMException("CTGKM0633E", new Object[] { propAttrName, propName,
                            validAttributeNames.keySet() });
                }
            }
        }

        // To verify that required properties exist
        for (String validName : validAttributeNames.keySet()) {
            // A map value of true marks the property as required. With valid {a: required} and
            // props {b=x}, or props null, this raises 0632E for a. When props is null the name
            // check above is skipped but the required check still runs.
            if (validAttributeNames.get(validName)) {
                // Value should be specified
                String propValue = (props == null) ? (null) : (props.getProperty(validName));
                if (Utils.isEmptyOrNull(propValue)) {
                    throw new KLMException("CTGKM0632E", new Object[] { propAttrName, validName });
                }
            }
        }

    }

    /**
     * Gets the integer value from the request body. The parameter must be present in the request and 
     * its value should not be empty, null, pair of quotes or all blanks.
     * Also, throws an exception if the value is not a number.
     * @param requestObject
     * @param paramName parameter key
     * @return int value  
     * @throws KLMException Required or Invalid Parameter 
     */
    protected int getParameterIntRequired(Object requestObject, String paramName)
            throws KLMException {
        // "12" gives 12; "1.5" or "12a" raises 0630E with a fixed English explanation as the
        // second token. A missing or blank value fails earlier with 0631E or 0550E.
        String intStrValue = getParameterStringRequiredNonBlank(requestObject, paramName);
        try {
            return Integer.parseInt(intStrValue);
        } catch (NumberFormatException e) {
            String msg = "Value must be a number";
            throw new KLMException("CTGKM0630E", new Object[] { paramName, msg });

        }
    }

    /**
     * Gets the integer value from the request body for a specific parameter.  
     * Throws an exception when the specified parameter value is not Integer type. 
     * 
     * @param requestObject
     * @param paramName parameter key
     * @return Integer the integer value of the parameter 
     * @throws KLMException Invalid Parameter
     */
    protected Integer getParameterInt(Object requestObject, String paramName) throws KLMException {
        String intStrValue = getParameterString(requestObject, paramName);
        // An absent parameter returns null, which makes the integer optional for callers.
        if (intStrValue != null) {
            try {
                int intValue = Integer.parseInt(intStrValue);
                return new Integer(intValue);
            } catch (NumberFormatException e) {

                String msg = "Value must be a number";
                throw new KLMException("CTGKM0630E", new Object[] { paramName, msg });
            }
        } else {
            return null;
        }

    }

    /**
     * Gets the positive integer value from the request body. 
     * This method will throw an exception when the specified request parameter value is negative 
     * or zero (non-positive value) 
     *
     * @param requestObject
     * @param paramName parameter key
     * @return Integer - positive integer. 
     * @throws KLMException Invalid Parameter
     */
    protected Integer getParameterIntPositiveNonZero(Object requestObject, String paramName)
            throws KLMException {
        // null passes through unchanged, while 0 and negative values such as -3 raise 0630E.
        Integer intVal = getParameterInt(requestObject, paramName);
        if (intVal != null) {
            if (intVal <= 0) {
                String msg = "Value must be a positive, non-zero number";
                throw new KLMException("CTGKM0630E", new Object[] { paramName, msg });
            }
        }
        return intVal;
    }

    protected void validatePaginationParameters(Integer offset, Integer count)
            throws KLMException {
        // offset and count must be given together or both omitted. count above 3000 is rejected,
        // and offset is not range-checked here.
        if (offset == null && count != null) {
            throw new KLMException("CTGKM0631E", new Object[] { "offset" });
        } else if (offset != null && count == null) {
            throw new KLMException("CTGKM0631E", new Object[] { "count" });
        } else if (count != null) {
            if (count > 3000) {
                String msg = "Value must be <= 3000";
                throw new KLMException("CTGKM0630E", new Object[] { "count", msg });
            }
        }
    }

    protected boolean getBooleanCharParameter(Object requestObject, String name)
            throws KLMException {
        boolean value = false;
        // Only the first character decides: "yes" reads as 'y' and gives true, "No" gives false,
        // and an absent value (character 0) gives false. Anything else raises 0630E with the
        // offending character.
        char ch = getParameterChar(requestObject, name);
        switch (Character.toLowerCase(ch)) {
            case 0:
            case 'n':
                value = false;
                break;
            case 'y':
                value = true;
                break;
            default:
                throw new KLMException("CTGKM0630E",
                        new Object[] { name, Character.valueOf(ch) });
        }
        return value;
    }

    protected char getParameterChar(Object requestObject, String name) throws KLMException {
        // For JSONObject the value is read from the body; for a servlet request it comes from
        // getAttribute, not getParameter. Any other type returns 0.
        if (requestObject instanceof JSONObject) {
            String temp = ((String) ((JSONObject) requestObject).get(name));
            if (temp != null) {
                Character ch = temp.charAt(0);
                return (ch == null) ? 0 : ch.charValue();
            }

        } else if (requestObject instanceof HttpServletRequest) {
            String temp = ((String) ((HttpServletRequest) requestObject).getAttribute(name));
            if (temp != null) {
                Character ch = temp.charAt(0);
                return (ch == null) ? 0 : ch.charValue();
            }
        }
        return 0;
    }

    /**
     * Verify that the given String is a valid DeviceTypeName (cert device type name) within the 
     *  scope for base family type device
     *  In this context, valid names are following:
     *  For e.g. 'DS5K', 'DS8K', 'TS3592'
     *  @param deviceTypeName 
     *  @return String family name, or null if the given device type name is null
     *  @throws KLMException if the given device type name is invalid
     */
    protected String validateFamilyDeviceGroupName(String deviceTypeName) throws KLMException {

        // Device type is null, use default
        if (deviceTypeName == null) {
            return null;
        }

        // Accepts only built-in type names, with no DeviceService lookup, and maps each to its
        // family name. Any other name raises 1135E.
        if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
        } else if ((deviceTypeName.equalsIgnoreCase("DS8K") ||
                deviceTypeName.equalsIgnoreCase("DS8000")) && KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()
                        .equals("DS8000")) {
            return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
        } else if (deviceTypeName
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.LTO.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys
                .getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.getFamilyName();
        } else {
            throw new KLMException("CTGKM1135E", new Object[] { deviceTypeName });
        }

    }

    /**
     * Get base family from devicetype name
     * 
     * @param deviceTypeName
     * @return
     * @throws KLMException 
     */
    protected int getBaseFamily(String deviceTypeName) throws KLMException {
        // Maps built-in names to the BaseDeviceFamily ordinal. Other names are looked up as
        // user-defined types and yield that type's base family.
        if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS5K.ordinal();
        } else if (deviceTypeName
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS8K.ordinal();
        } else if (deviceTypeName.equalsIgnoreCase("DS8K")
                && KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000")) {
            return KLMDeviceType.BaseDeviceFamily.DS8K.ordinal();
        } else if (deviceTypeName
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName())) { // TS3592
            return KLMDeviceType.BaseDeviceFamily.TS3592.ordinal();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC
                .getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO
                .getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.LTO.ordinal();
        } else {

            DeviceService clientDev = ServiceFactory.getDeviceService();
            KLMDeviceType devType = clientDev.lookupDeviceType(userSession, deviceTypeName);

            if (devType == null) {

                throw new KLMException("CTGKM1135E", new Object[] { deviceTypeName });

            }

            return devType.getBaseDeviceFamily();
        }

    }

    /**
     *  Validate Key Group Name<br>
     *  Accept valid name: standard deviceType name or Domain name.
     *   
     *  @param deviceTypeName
     *  @throws KLMException
     *  @return deviceTypeName or null if Device type is null, use default  
     */
    protected String validateDeviceGroupName(String deviceTypeName) throws KLMException {

        // Device type is null, use default
        if (deviceTypeName == null)
            return null;

        // Built-in names map to family names; any other name must be an existing user-defined
        // type.
        if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
        } else if ((deviceTypeName.equalsIgnoreCase("DS8K") ||
                deviceTypeName.equalsIgnoreCase("DS8000")) && KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000")) {
            return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.LTO.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys
                .getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.getFamilyName();
        } else {

            DeviceService clientDev = ServiceFactory.getDeviceService();
            KLMDeviceType devType = clientDev.lookupDeviceType(userSession, deviceTypeName);
            if (devType == null) {
                throw new KLMException("CTGKM0830E", new Object[] { deviceTypeName });

            } else {
                // A user-defined type whose base family value is 0 is rejected with the same
                // message as an unknown name. Otherwise the caller's name is returned as given.
                if (devType.getBaseDeviceFamily() == 0) { // built-in family type
                    throw new KLMException("CTGKM0830E", new Object[] { deviceTypeName });

                }

                return deviceTypeName;
            }
        }

    }

    protected boolean checkValidationErrorCodes(String errorCode, ArrayList validationErrorCodeList) {

        boolean exists = false;

        // Matching uses equals on the list elements, so the codes must match exactly, including
        // case.
        if (validationErrorCodeList.contains(errorCode)) {

            exists = true;
        }

        return exists;
    }

    protected Date getRolloverDate(String effectiveDate) throws KLMException {
        // The first hyphen must sit at index 4 and the last at index 7, as in the yyyy-MM-dd
        // shape; otherwise 0835E is raised. The day part is everything after index 8.
        if (!((effectiveDate.indexOf("-") == 4) && (effectiveDate.lastIndexOf("-") == 7))) {
            throw new KLMException(EXCPT_INVALID_DATE_FORMAT,
                    new Object[] { "yyyy-MM-dd", effectiveDate });
        }

        String year = effectiveDate.substring(0, 4);
        String month = effectiveDate.substring(5, 7);
        String day = effectiveDate.substring(8);
        String date = year + month + day;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects out-of-range fields such as month 13 or day 32 with 0836E
        // instead of rolling them over into the next month or year.
        formatter.setLenient(false);

        Date rolloverDate = null;

        try {
            rolloverDate = formatter.parse(date);
        } catch (ParseException e) {
            throw new KLMException(EXCPT_INVALID_DATE, new Object[] { effectiveDate });
        }
        return rolloverDate;
    }
    
    
    /**
     * With no usable range this returns offset 0 and count 0. getRange itself throws when the
     * Range header is absent, so that case leaves this method as an exception.
     */
    protected OrderedJSONObject getGUIPaginatedParameters() throws Exception {
        Integer offset = 0;
        Integer count = 0;
        String range = getRange();
        if (range != null && !range.isEmpty()) {
            // Expects "first-second": "0-24" gives offset 0 and count 25, and "10-19" gives offset
            // 10 and count 20. Count is the end index plus one, not the number of items.
            int endOfStartInt = range.indexOf("-");
            int secondIntEnd = range.length();
            int firstRange = Integer.valueOf(range.substring(0, endOfStartInt));
            int secondRange = Integer.valueOf(range.substring(endOfStartInt+1, secondIntEnd));
            // The bounds are validated before the +1, so a second value of 0, as in "5-0", is
            // rejected.
            validateGUIPaginatedParameters(firstRange, secondRange);
            offset=  firstRange;
            count = secondRange + 1;
        }
        
        OrderedJSONObject obj = new OrderedJSONObject();
        obj.put("offset", offset);
        obj.put("count", count);
        return obj;
        
    }


    /**
     * offset may be 0 but not negative; count must be at least 1. The messages are literal English
     * text passed in place of message ids.
     */
    protected void validateGUIPaginatedParameters(Integer offset, Integer count) throws KLMException {
        if (offset != null) {
            if (offset < 0) {
                String msg = "Value for Range must be a positive number";
                throw new KLMException(msg);
            }
        }
        if (count != null) {
            if (count <= 0) {
                String msg = "Upper limit value for Range must be a positive, non-zero number";
                throw new KLMException(msg);
            }
        }
    }
    

    /**
     *  Get the range value parameter from headers.
     *  
     *  
     *  @return String
     * @throws Exception if the Range header is missing
     */
    protected String getRange() throws Exception  {
        final String METHOD_NAME = "getUserAuthId";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        String rangeValue = null;
        String range = null;
        try {
            // A missing or empty Range header raises a plain Exception that propagates to the
            // caller. Otherwise everything after the first 6 characters of the header is returned.
            range = httpHeaders.getRequestHeaders().getFirst("Range");
            if (range == null || range.isEmpty() || range.equals("")) {
                throw new Exception("Range missing");
            } 
            rangeValue = range.substring(6);
        } catch (NullPointerException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Invalid AuthId provided in the header.");
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return rangeValue;
    }
    
    
   
    /**
     *  Convert Device type name to BaseDeviceType and return corresponding ordinal position
     *  
     *  @param deviceType
     *  @throws KLMException
     *  @return BaseDeviceFamily ordinal
     */
    protected int devGroupNameToInt(String deviceType) throws KLMException {

        // Device type is null, use default
        if (deviceType == null) {
            // -1 is the sentinel for "no device type given".
            return -1;
        }

        if (deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
            // LTO Device Type
            return KLMDeviceType.BaseDeviceFamily.LTO.ordinal();
        } else if (deviceType
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
            // DS5K Device Type
            return KLMDeviceType.BaseDeviceFamily.DS5K.ordinal();
        } else if (deviceType
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            // Generic Device Type
            return KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal();
        } else if (deviceType
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName())) {
            // TS3592 Device Type
            return KLMDeviceType.BaseDeviceFamily.TS3592.ordinal();
        } else if (deviceType
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName())) {
            // DS8K Device Type
            return KLMDeviceType.BaseDeviceFamily.DS8K.ordinal();
        } else if (deviceType.equalsIgnoreCase(
                KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName())) {
            // ManyDevicesToManyKeys Device Type
            return KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal();
        } else if (deviceType.equalsIgnoreCase(
                KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName())) {
            // P2PToManyKeys Device Type
            return KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal();
        }else { // Check if it is a valid user-defined device type
            // Resolved with session, which carries the raw header id. Unlike the built-in
            // branches, this returns the user type's instance id, not a family ordinal.
            DeviceService clientDev = ServiceFactory.getDeviceService();
            KLMDeviceType devType = clientDev.lookupDeviceType(session, deviceType);

            if (devType == null) {
                throw new KLMException("CTGKM0830E", new Object[] { deviceType });
            }

            return devType.getInstanceId();
        }
    }
    
    

    /**
     *  Validate Key Group Name
     *  
     *  @param deviceType
     *  @throws KLMException
     */
    protected String validateKeyDeviceGroupName(String deviceType) throws KLMException {

        // Device type is null, use default
        if (deviceType == null)
            return null;

        // Only LTO, DS5K and GENERIC are built-in here; each maps to its family name.
        if (deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
            // LTO Device Type
            return KLMDeviceType.BaseDeviceFamily.LTO.getFamilyName();
        } else if (deviceType
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
            // DS5K Device Type
            return KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName();
        } else if (deviceType
                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            // Generic Device Type
            return KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName();
        } else { // Check if it is a valid user-defined device type
            // Uses the deviceService and session fields, which only the header-based constructor
            // sets. User-defined types must belong to the LTO, DS5K or GENERIC family, otherwise
            // 1146E is raised.
            KLMDeviceType devType = this.deviceService.lookupDeviceType(this.session, deviceType);

            if (devType == null) {
                throw new KLMException("CTGKM0830E", new Object[] { deviceType });
            }

            int devFamilyType = devType.getBaseDeviceFamily();
            if ((devFamilyType != KLMDeviceType.BaseDeviceFamily.LTO.ordinal())
                    && (devFamilyType != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal())
                    && (devFamilyType != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal())) {
                throw new KLMException("CTGKM1146E", new Object[] { deviceType });
            }
        }

        return deviceType;
    }
    

    /**
     *  Gets the error code, message and status in a JSONObject and
     *  returns Response to calling API function.
     *
     *  @param e the exception from servlet 
     *  @param methodName name of the method catching and then throwing the exception
     *  @param messageType type of message
     *  @param messageId  error code
     *  @return Response
     *  
     */
    protected Response handleException(Exception e, String methodName, String messageType,
            String messageId) {
        // The exception goes only to the trace. The response body is built from messageId and its
        // bundle text in the request locale, always with HTTP 500 and result code 1.
        debug.trace("console", CLASS_NAME, methodName, e);

        PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
        String message = pr.getString(messageId);

        String localizedMessage = "";
        if (e instanceof KLMException) {
            localizedMessage = ((KLMException) e).getMessage(locale);
        } else
            localizedMessage = e.getMessage();

        Result result = new Result(1, "", messageId, message);

        return Util.errorGUIResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, result.toString(),
                        locale);
    }
    
   
    

    /**
     * Filters the html characters. This method returns a String with html characters escaped.
     * 
     * @param value Escaping HTML characters
     * @return String escapedCharacter which are escaped from the input value.
     */
    protected static String escapeHtmlCharacters(String value) {
        // Escapes space, double quote, ampersand and the angle brackets, one character at a time.
        // For example, "a <b>" becomes "a&nbsp;&lt;b&gt;". A null input returns null.
        String escapedCharacter = "";
        char tmpChar = ' ';

        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            tmpChar = value.charAt(i);
            switch (tmpChar) {
                case ' ':
                    escapedCharacter = escapedCharacter + "&nbsp;";
                    break;
                case '"':
                    escapedCharacter = escapedCharacter + "&quot;";
                    break;
                case '&':
                    escapedCharacter = escapedCharacter + "&amp;";
                    break;
                case '<':
                    escapedCharacter = escapedCharacter + "&lt;";
                    break;
                case '>':
                    escapedCharacter = escapedCharacter + "&gt;";
                    break;

                default:
                    escapedCharacter = escapedCharacter + tmpChar;
            }
        }
        return escapedCharacter;
    }

    /**
     * validateInputForSQLInjection will validate whether the provided String object for
     * SQL injection. Since there is no direct SQL codes MUST appear in the input to avoid 
     * injections, simple validations for special characters like '=' & '-' characters can be 
     * used to discard the input String. Hence such any inputs with those special characters
     * will be considered as injected input and rejected for further processing. Similarly quots 
     * (single & double) are also validated for the internal use of SQL quaries.
     * @param str
     * @return injectedSQL (boolean) false if no injection is claimed in the 
     *         provided str, and true if it is suspected for injection 
     */
    protected boolean validateInputForSQLInjection(String str){
        
    // Returns true when the input contains "=", a single or double quote, or "--". A single hyphen
    // is allowed: "a-b" gives false and "a--b" gives true. A null input gives false.
    final String METHOD_NAME = "validateInputForSQLInjection(str)";
    debug.entry("server", CLASS_NAME, METHOD_NAME);
    
    boolean isValidated = false;
    
    // The raw input is written to the trace before it is checked.
    debug.trace("server", CLASS_NAME, METHOD_NAME, "str = "+str);
    
    if (str != null) {
    isValidated = str.contains("=") ||
                  str.contains("\'") ||
                  str.contains("\"") ||
                  str.contains("--");
    }
    debug.exit("server", CLASS_NAME, METHOD_NAME);
    
    return isValidated;
    }
    
    /**
     * Format date
     * 
     * @param date
     * @return
     */
    protected String formatDateValue(Date date){
        
        if (date == null) {
            return "null";
        }
        
        // Same pattern and default time zone as getDateTimeValue, with the same "null" text for a
        // null date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = dateFormat.format(date);

        return dateString.toString();
    }

    
    /**
     *  Get the parameter JsonObject value from the request body based on a specific parameter,
     *  and throws an exception {@link KLMException} if the parameter is null or 
     *  the parameter value is an empty JsonObject.
     *  
     * @param requestObject
     * @param paramName
     * @return
     * @throws KLMException
     */
    protected JSONObject getParameterJsonObjectRequiredNonBlank(Object requestObject,
            String paramName)
            throws KLMException {

        // Values are read only from a com.ibm JSONObject body; any other request type gives null
        // and so raises 0631E below.
        Object jsonOjbectVal = getParameterJsonObjectValue(requestObject, paramName);
        JSONObject jsonValue = null;
        String msg;

        try {
            // The cast runs inside the try so that a string, number or array value becomes 0630E
            // instead of an unchecked ClassCastException. The null check comes before isEmpty, so
            // an absent value reports 0631E and {} reports 0550E.
            jsonValue = (JSONObject) jsonOjbectVal;
            if (jsonValue == null) {
                throw new KLMException("CTGKM0631E", new Object[] { paramName },
                   HttpServletResponse.SC_BAD_REQUEST);
            } else if (jsonValue.isEmpty()) {
                throw new KLMException("CTGKM0550E", new Object[] { paramName },
                    HttpServletResponse.SC_BAD_REQUEST);
            }
        } catch (ClassCastException e) {
            msg = "Value must be a JsonObject";
            throw new KLMException("CTGKM0630E", new Object[] { paramName, msg });
        }

        return jsonValue;
    }
    
    /**
     *  Get the parameter JsonObject value from the request body based on a specific parameter,
     *  and throws an exception {@link KLMException} if the parameter value is an empty JsonObject.
     *  
     * @param requestObject
     * @param paramName
     * @return
     * @throws KLMException
     */
    protected JSONObject getParameterJsonObjectNonBlank(Object requestObject,
            String paramName)
            throws KLMException {

        Object jsonOjbectVal = getParameterJsonObjectValue(requestObject, paramName);
        JSONObject jsonValue = null;
        String msg;

        // An absent value is allowed and returns null. A present value must be a non-empty JSON
        // object, with the same 0550E and 0630E outcomes as the required variant.
        if (jsonOjbectVal != null) {
            try {
                jsonValue = (JSONObject) jsonOjbectVal;
                if (jsonValue.isEmpty()) {
                    throw new KLMException("CTGKM0550E", new Object[] { paramName },
                        HttpServletResponse.SC_BAD_REQUEST);
                }
            } catch (ClassCastException e) {
                msg = "Value must be a JsonObject";
                throw new KLMException("CTGKM0630E", new Object[] { paramName, msg });
            }
        } else {
            return null;
        }

        return jsonValue;
    }
    
    /**
     * Extract the JSONObject from request object based on the parameter name. 
     * 
     * @param requestObject
     * @param paramName parameter key to find
     * @return
     */
    protected Object getParameterJsonObjectValue(Object requestObject, String paramName) {

        Object result = null;

        // Returns the raw map value, of whatever type it is, leaving type checks to the two
        // callers above.
        if (requestObject instanceof JSONObject) {
            result = ((JSONObject) requestObject).get(paramName);
        }

        return result;
    }
    
    /**
     * Validate input for any possible XSS vulnerabilities payload and return a boolean result
     * False if not likely to be vulnerable with XSS payload or True if it contains likely payload for XSS attacks
     * @param value 
     * @return boolean true or false
     */
    protected boolean checkForXSSPayload(String value) {
        // Returns true when any of backslash, <, >, & or double quote appears. For example, "a&b"
        // gives true and "it's" gives false, since the single quote is not in the list.
        if (value.indexOf("\\") == -1 && value.indexOf("<") == -1 && value.indexOf(">") == -1 && value.indexOf("&") == -1
                && value.indexOf("\"") == -1) {
            return false ;
        } else {
            return true;
        }
    }



}
