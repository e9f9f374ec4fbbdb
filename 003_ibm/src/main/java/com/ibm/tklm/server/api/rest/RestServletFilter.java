/*
 * Gates REST calls before they reach their handlers. It sets security and cross-origin headers on
 * every response, then rejects plain-HTTP requests and OPTIONS requests. In a container without a
 * cached valid license, it also rejects anything that is not a license or health URI. For v2 URIs
 * it first requires the session user to match the Authorization header, and for v1 URIs it may
 * substitute an empty body for zero-length POSTs. Both versions then build a lowercase
 * method-and-path key and test it against TKLMRestApp sets and regex lists, picked by
 * PropertyChecker flags; the first match ends the request with 401 and a JSON error.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.audit.TransactionId;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.LoginTracker;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.license.LicenseValidator;
import com.ibm.tklm.server.api.UserContextThreadLocal;
import com.ibm.tklm.server.wsadmin.LibertyUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps no per-instance state. Each flag and restriction list is read from static helpers on every
 * request, so one instance can serve concurrent requests.
 */
public class RestServletFilter implements Filter {
    /**
     * Passed as the class argument of every debug entry, trace, info and exit call, so log lines
     * identify this filter.
     */
    private static final String CLASS_NAME = RestServletFilter.class.getName();
    private static final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Reads no init parameters; everything the filter needs comes from the request and from static
     * helpers.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    /**
     * Nothing is allocated in init, so nothing is released here.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException {
        debug.entry("server", CLASS_NAME, "doFilter");
        final String method_name = "doFilter";
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // add security headers
        response.setHeader("Strict-Transport-Security", "max-age=31536000");
        // All of these headers are set before any check below, so 403, 405, 503 and 401 responses
        // carry them as well as successful ones.
        response.setHeader("X-Frame-Options", "SAMEORIGIN");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Pragma", "no-cache");
        // X-XSS-Protection Header
        response.setHeader("X-XSS-Protection", "1");
        // When servers send the X-Content-Type-Options header with the value
        // nosniff,
        // Internet Explorer will not override the server's declared Content-Type.
        response.setHeader("X-Content-Type-Options", "nosniff");
        // Remove X-Powered-By Header
        response.setHeader("X-Powered-By", null);
        // Date value 0 is the epoch, a time already in the past, so any cache treats the response
        // as expired on arrival.
        response.setDateHeader("Expires", 0); // Proxies.
        // Lets any origin call and allows browsers to send Content-Type and Authorization
        // cross-origin; the Authorization header is the one validateSession reads for v2 calls.
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Headers", "Content-Type, Authorization");
        // content security policy
        String contentSecurityPolicyHeaderValues = "default-src 'self' data: *.vendor.example; "
                + "script-src 'self' data: 'unsafe-inline' 'unsafe-eval' *.vendor.example; "
                + "style-src 'self' data: 'unsafe-inline' *.vendor.example";
        // The same policy string is sent under the standard name and two older names, so browsers
        // that recognise only one of them still apply it.
        response.setHeader("Content-Security-Policy", contentSecurityPolicyHeaderValues);
        response.setHeader("X-Content-Security-Policy", contentSecurityPolicyHeaderValues);
        response.setHeader("X-WebKit-CSP", contentSecurityPolicyHeaderValues);

        // prevent any secure server from serving non-secure requests.
        if (!request.isSecure()) {
            // sendError commits the response, and the return keeps the chain and every later check
            // from running. Plain HTTP is refused before the license and session checks.
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // reject OPTIONS requests as an unsupported method.
        if (request.getMethod().equalsIgnoreCase("OPTIONS")) {
            // The method name is compared case-insensitively. Because this check runs before any
            // routing, no OPTIONS request reaches a handler.
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }

        // Exemptions from the v1 read-only set check only. Entries use the same lowercase
        // "method-path" key built in the v1 branch, with no trailing slash.
        List<String> skipList = new ArrayList<String>();
        skipList.add("post-v1/ckms/config/nodes/updatedb2passwordforthisinstance");

        // If this server is running in a container and a license is not installed, do not allow any requests other than "license" or "health" related requests.
        String uri = request.getRequestURI();
        // Both URI tests are plain substring tests on the whole URI, so any path containing
        // "license" or "health" anywhere passes. This rejection happens before the try block, so
        // the completion message in the finally block is not logged for it.
        if (PropertyChecker.isRunningInContainer() && !LicenseValidator.isValidLicenseFromCache() && !uri.contains("license") && !uri.contains("health")) {

            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM6058E"), request.getLocale());
            // Status 503 plus a localized JSON error body; the chain does not run.
            response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            error.serialize(response.getOutputStream());
            return;
        }

        // Log the request made.
        debug.info("server", CLASS_NAME, method_name, "rest request made for URI : " + uri);
        // Only ServletException is caught below, and IOException propagates as the method
        // declares. The finally block logs completion for every path that enters this try,
        // including the early 401 returns.
        try {
            // Tested before the v1 branch, so a URI containing both markers is handled as v2.
            if (uri.contains("/rest/v2")) {
                // Builds the key from the method, a hyphen, and the URI minus its first 11
                // characters, which assumes the URI begins with that fixed 11-character prefix.
                // Example: a GET on the prefix followed by "v2/keys/" gives "GET-v2/keys/".
                String relativeURL = request.getMethod() + "-" + uri.substring("/SKLM/rest/".length());
                // Lowercasing makes the method part case-insensitive, and every set entry and
                // pattern must be written in lowercase to match. "GET-v2/keys/" becomes
                // "get-v2/keys/".
                relativeURL = relativeURL.toLowerCase();

                // Check if session is still active for the user.
                String authId = request.getHeader("Authorization");
                // The raw header is passed on; validateSession extracts the user part itself.
                boolean allowedRequest = validateSession(request, authId);
                debug.trace("server", CLASS_NAME, method_name, "allowedRequest : " + allowedRequest);
                if (allowedRequest) {
                    // The same string as relativeURL. Set lookups use this name and pattern loops
                    // use relativeURL. The v2 key keeps any trailing slash, so each set is tried
                    // with the key and with the key plus "/". As a result "get-v2/keys" also hits
                    // an entry "get-v2/keys/", while "get-v2/keys/" hits only the slashed entry.
                    String uriAndMethod = relativeURL;
                    // restricted based on system needs.
                    if (PropertyChecker.isSystemReadOnly()) {
                        // In read-only mode, a key present in readableResources is refused.
                        // Membership in this set means the call is blocked, not allowed.
                        if (TKLMRestApp.readableResources.contains(uriAndMethod)
                                || TKLMRestApp.readableResources.contains(uriAndMethod + "/")) {
                            // not a readable resource
                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                    request.getLocale());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            error.serialize(response.getOutputStream());
                            return;
                        }
                        // Pattern.matches must match the entire key, not a substring, and it
                        // compiles the regex again on every call. The first matching pattern ends
                        // the request.
                        for (String urlPatternToMatch : TKLMRestApp.parametricReadableResources) {
                            debug.trace("server", CLASS_NAME, method_name,
                                    "urlPatternToMatch = " + urlPatternToMatch);
                            debug.trace("server", CLASS_NAME, method_name, "relativeURL = " + relativeURL);
                            if (Pattern.matches(urlPatternToMatch, relativeURL)) {
                                // not a readable resource
                                OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                        request.getLocale());
                                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                                error.serialize(response.getOutputStream());
                                return;
                            }
                        }
                    }
                    // restricted based on system needs.
                    if (PropertyChecker.isRunningInContainer()) {
                        if (TKLMRestApp.restrictedContainerResources.contains(uriAndMethod)
                                || TKLMRestApp.restrictedContainerResources.contains(uriAndMethod + "/")) {
                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                    request.getLocale());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            error.serialize(response.getOutputStream());
                            return;
                        }
                        for (String urlPatternToMatch : TKLMRestApp.parametricRestrictedContainerResources) {
                            debug.trace("server", CLASS_NAME, method_name,
                                    "urlPatternToMatch = " + urlPatternToMatch);
                            debug.trace("server", CLASS_NAME, method_name, "relativeURL = " + relativeURL);
                            if (Pattern.matches(urlPatternToMatch, relativeURL)) {
                                OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                        request.getLocale());
                                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                                error.serialize(response.getOutputStream());
                                return;
                            }
                        }
                    }

                    debug.trace("server", CLASS_NAME, method_name,
                            "isSystemDelModRestricted : " + PropertyChecker.isSystemDelModRestricted());
                    // Deletion and modification gate: the same set-then-patterns check as above,
                    // against the del/mod lists.
                    if (PropertyChecker.isSystemDelModRestricted()) {
                        debug.trace("server", CLASS_NAME, method_name, "relativeURL : " + relativeURL);

                        if (TKLMRestApp.delModRestrictedResources.contains(uriAndMethod)
                                || TKLMRestApp.delModRestrictedResources.contains(uriAndMethod + "/")) {

                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                    request.getLocale());
                            debug.trace("server", CLASS_NAME, method_name, "error : " + error.toString());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            debug.trace("server", CLASS_NAME, method_name, "response sent :");
                            error.serialize(response.getOutputStream());
                            return;
                        }

                        // check resource pattern
                        for (String urlPatternToMatch : TKLMRestApp.parametricdelModRestrictedResources) {
                            debug.trace("server", CLASS_NAME, method_name,
                                    "DelMod : urlPatternToMatch = " + urlPatternToMatch);
                            debug.trace("server", CLASS_NAME, method_name,
                                    "DelMod : relativeURL = " + relativeURL);
                            if (Pattern.matches(urlPatternToMatch, relativeURL)) {
                                OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                        request.getLocale());
                                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                                error.serialize(response.getOutputStream());
                                return;
                            }
                        }

                    }

                    debug.trace("server", CLASS_NAME, method_name,
                            "isSystemDualClusterRestricted : " + PropertyChecker.isSystemDualClusterRestricted());
                    // Dual-cluster gate: the same set-then-patterns check, against the
                    // dual-cluster lists.
                    if (PropertyChecker.isSystemDualClusterRestricted()) {
                        debug.trace("server", CLASS_NAME, method_name, "relativeURL : " + relativeURL);
                        if (TKLMRestApp.restrictedDualClusterResources.contains(uriAndMethod)
                                || TKLMRestApp.restrictedDualClusterResources.contains(uriAndMethod + "/")) {

                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                    request.getLocale());
                            debug.trace("server", CLASS_NAME, method_name, "error : " + error.toString());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            debug.trace("server", CLASS_NAME, method_name, "response sent :");
                            error.serialize(response.getOutputStream());
                            return;
                        }

                        // check resource pattern
                        for (String urlPatternToMatch : TKLMRestApp.parametricRestrictedDualClusterResources) {
                            debug.trace("server", CLASS_NAME, method_name,
                                    "DualCluster : urlPatternToMatch = " + urlPatternToMatch);
                            debug.trace("server", CLASS_NAME, method_name,
                                    "DualCluster : relativeURL = " + relativeURL);
                            if (Pattern.matches(urlPatternToMatch, relativeURL)) {
                                OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                        request.getLocale());
                                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                                error.serialize(response.getOutputStream());
                                return;
                            }
                        }

                    }

                    // Runs only when a multimaster role is configured. The role is compared
                    // case-insensitively with the PRIMARY enum name.
                    if (PropertyChecker.isMultimasterRolePropertySet()) {
                        if (!PropertyChecker.getMultimasterRole()
                                .equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {
                            // A non-primary role checks restrictAdministrationResources. The
                            // primary role falls to the else branch, whose body is the following
                            // if and checks the ForPrimary set instead.
                            if (TKLMRestApp.restrictAdministrationResources.contains(uriAndMethod) || TKLMRestApp.restrictAdministrationResources.contains(uriAndMethod + "/")) {
                                OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
                                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                                error.serialize(response.getOutputStream());
                                return;
                            }
                        } else // we are primary
                            if (TKLMRestApp.restrictAdministrationResourcesForPrimary.contains(uriAndMethod) || TKLMRestApp.restrictAdministrationResourcesForPrimary.contains(uriAndMethod + "/")) {
                                OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
                                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                                error.serialize(response.getOutputStream());
                                return;
                            }
                        // Iterator over whichever administration pattern list fits the role,
                        // chosen by the same role test as the set check above.
                        Iterator<String> parametricReadableResources = null;
                        if (!PropertyChecker.getMultimasterRole()
                                .equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {
                            parametricReadableResources = TKLMRestApp.parametricRestrictAdministrationResources.iterator();
                        } else {
                            parametricReadableResources = TKLMRestApp.parametricRestrictAdministrationResourcesForPrimary.iterator();
                        }
                        while (parametricReadableResources.hasNext()) {
                            String urlPatternToMatch = parametricReadableResources.next();
                            if (Pattern.matches(urlPatternToMatch, relativeURL)) {
                                OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                        request.getLocale());
                                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                                error.serialize(response.getOutputStream());
                                return;
                            }
                        }
                    }
                    // Thread data is set just before the chain, so the audit start event precedes
                    // the handler. The user context and transaction data are cleared after the
                    // chain returns, so a later request on the same thread does not see them.
                    setThreadVariables(uri, request);
                    // Passes the original req, since the v2 branch never wraps the body.
                    chain.doFilter(req, res);
                    UserContextThreadLocal.unset();
                    unsetThreadVariables(request, res);
                    // Returns so the shared tail at the end of the try does not invoke the chain a
                    // second time.
                    return;
                } else {
                    // The session check failed. The response gets status 401, the localized error
                    // is carried only by the exception that is caught immediately, and the chain
                    // does not run.
                    OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM6004E"), request.getLocale());
                    try {
                        throw new AuthVerificationException(
                                Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED, error, request.getLocale()));
                    } catch (AuthVerificationException e) {
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                        return;
                    }
                }
            } else if (uri.contains("/rest/v1")) {
                // The v1 key is built the same way, but v1 performs no session check here. Only
                // one trailing slash is stripped: "post-v1/keys/" becomes "post-v1/keys" and
                // "get-v1/a//" becomes "get-v1/a/".
                String relativeURL = request.getMethod() + "-" + uri.substring("/SKLM/rest/".length());
                relativeURL = relativeURL.toLowerCase();
                // The key always holds the method and a hyphen, so it is never empty and length -
                // 1 is a valid index.
                if (relativeURL.charAt(relativeURL.length() - 1) == '/') {
                    relativeURL = relativeURL.substring(0, relativeURL.length() - 1);
                }
                // supply an empty body for POST requests without content
                if ("POST".equalsIgnoreCase(request.getMethod())
                        && request.getContentLength() == 0) {
                    request = new HttpServletRequestWrapper(request) {
                        @Override
                        public ServletInputStream getInputStream() throws IOException {
                            return new ServletInputStream() {
                                // Backed by zero bytes, so the first read returns -1.
                                private ByteArrayInputStream buffer = new ByteArrayInputStream("".getBytes());

                                @Override
                                public int read() throws IOException {
                                    return buffer.read();
                                }

                                @Override
                                public boolean isFinished() {
                                    // Nothing is ever available, so this reports finished from the
                                    // start.
                                    return buffer.available() == 0;
                                }

                                @Override
                                public boolean isReady() {
                                    // The data sits in memory, so a read never blocks.
                                    return true;
                                }

                                @Override
                                public void setReadListener(ReadListener listener) {
                                    throw new RuntimeException("Not implemented");
                                }
                            };
                        }

                        @Override
                        public BufferedReader getReader() throws IOException {
                            // Each call builds a fresh reader over zero bytes, so every reader
                            // reaches end of input at once.
                            return new BufferedReader(new InputStreamReader(new ByteArrayInputStream("".getBytes())));
                        }
                    };
                }
                // restricted based on system needs.
                if (PropertyChecker.isSystemReadOnly()) {
                    if (TKLMRestApp.readableResources.contains(relativeURL)) {
                        // A key in skipList escapes the set refusal only. The pattern loop below
                        // still runs for it and can refuse it.
                        if (skipList.contains(relativeURL)) {
                            // do not restrict
                        } else {
                            // not a readable resource
                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                    request.getLocale());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            error.serialize(response.getOutputStream());
                            return;
                        }
                    }
                    for (String urlPatternToMatch : TKLMRestApp.parametricReadableResources) {
                        debug.trace("server", CLASS_NAME, method_name,
                                "urlPatternToMatch = " + urlPatternToMatch);
                        debug.trace("server", CLASS_NAME, method_name, "relativeURL = " + relativeURL);
                        if (Pattern.matches(urlPatternToMatch, relativeURL)) {
                            // not a readable resource
                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                    request.getLocale());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            error.serialize(response.getOutputStream());
                            return;
                        }
                    }

                }
                // restricted based on system needs.
                if (PropertyChecker.isRunningInContainer()) {
                    // The set is tried with and without a trailing slash. Patterns are tested only
                    // when the set did not refuse, which gives the same outcome as the v2 order.
                    if (TKLMRestApp.restrictedContainerResources.contains(relativeURL)
                            || TKLMRestApp.restrictedContainerResources.contains(relativeURL + "/")) {
                        OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                request.getLocale());
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                        error.serialize(response.getOutputStream());
                        return;
                    } else {
                        for (String urlPatternToMatch : TKLMRestApp.parametricRestrictedContainerResources) {
                            debug.trace("server", CLASS_NAME, method_name,
                                    "urlPatternToMatch = " + urlPatternToMatch);
                            debug.trace("server", CLASS_NAME, method_name, "relativeURL = " + relativeURL);
                            if (Pattern.matches(urlPatternToMatch, relativeURL)) {
                                OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                        request.getLocale());
                                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                                error.serialize(response.getOutputStream());
                                return;
                            }
                        }

                    }
                }

                // Same del/mod gate as in v2, applied to the slash-stripped key.
                if (PropertyChecker.isSystemDelModRestricted()) {
                    debug.trace("server", CLASS_NAME, method_name, "relativeURL : " + relativeURL);
                    if (TKLMRestApp.delModRestrictedResources.contains(relativeURL) || TKLMRestApp.delModRestrictedResources.contains(relativeURL + "/")) {

                        OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                request.getLocale());
                        debug.trace("server", CLASS_NAME, method_name, "error : " + error.toString());
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                        debug.trace("server", CLASS_NAME, method_name, "response sent :");
                        error.serialize(response.getOutputStream());
                        return;
                    }

                    // check resource pattern
                    for (String urlPatternToMatch : TKLMRestApp.parametricdelModRestrictedResources) {
                        debug.trace("server", CLASS_NAME, method_name,
                                "DelMod : urlPatternToMatch = " + urlPatternToMatch);
                        debug.trace("server", CLASS_NAME, method_name,
                                "DelMod : relativeURL = " + relativeURL);
                        if (Pattern.matches(urlPatternToMatch, relativeURL)) {
                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                    request.getLocale());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            error.serialize(response.getOutputStream());
                            return;
                        }
                    }

                }

                // Same dual-cluster gate as in v2, applied to the slash-stripped key.
                if (PropertyChecker.isSystemDualClusterRestricted()) {
                    debug.trace("server", CLASS_NAME, method_name, "relativeURL : " + relativeURL);
                    if (TKLMRestApp.restrictedDualClusterResources.contains(relativeURL) || TKLMRestApp.restrictedDualClusterResources.contains(relativeURL + "/")) {

                        OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                request.getLocale());
                        debug.trace("server", CLASS_NAME, method_name, "error : " + error.toString());
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                        debug.trace("server", CLASS_NAME, method_name, "response sent :");
                        error.serialize(response.getOutputStream());
                        return;
                    }

                    // check resource pattern
                    for (String urlPatternToMatch : TKLMRestApp.parametricRestrictedDualClusterResources) {
                        debug.trace("server", CLASS_NAME, method_name,
                                "DualClus : urlPatternToMatch = " + urlPatternToMatch);
                        debug.trace("server", CLASS_NAME, method_name,
                                "DualClus : relativeURL = " + relativeURL);
                        if (Pattern.matches(urlPatternToMatch, relativeURL)) {
                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                    request.getLocale());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            error.serialize(response.getOutputStream());
                            return;
                        }
                    }

                }

                // Same role-based administration gate as in v2: non-primary roles use one set and
                // pattern list, and primary uses the ForPrimary ones.
                if (PropertyChecker.isMultimasterRolePropertySet()) {
                    if (!PropertyChecker.getMultimasterRole()
                            .equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {
                        if (TKLMRestApp.restrictAdministrationResources.contains(relativeURL) || TKLMRestApp.restrictAdministrationResources.contains(relativeURL + "/")) {
                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            error.serialize(response.getOutputStream());
                            return;
                        }
                    } else // we are primary
                        if (TKLMRestApp.restrictAdministrationResourcesForPrimary.contains(relativeURL) || TKLMRestApp.restrictAdministrationResourcesForPrimary.contains(relativeURL + "/")) {
                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            error.serialize(response.getOutputStream());
                            return;
                        }
                    Iterator<String> parametricReadableResources = null;
                    if (!PropertyChecker.getMultimasterRole()
                            .equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {
                        parametricReadableResources = TKLMRestApp.parametricRestrictAdministrationResources.iterator();
                    } else {
                        parametricReadableResources = TKLMRestApp.parametricRestrictAdministrationResourcesForPrimary.iterator();
                    }
                    while (parametricReadableResources.hasNext()) {
                        String urlPatternToMatch = parametricReadableResources.next();
                        if (Pattern.matches(urlPatternToMatch, relativeURL)) {
                            OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"),
                                    request.getLocale());
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                            error.serialize(response.getOutputStream());
                            return;
                        }
                    }
                }
            }

            // Reached by v1 requests that passed every gate and by URIs outside both versions. The
            // exit trace is written before the chain runs.
            debug.exit("server", CLASS_NAME, "doFilter");
            setThreadVariables(uri, request);
            // Passes request, not req, so a zero-length v1 POST reaches handlers with the
            // empty-body wrapper.
            chain.doFilter(request, res);
            UserContextThreadLocal.unset();
            unsetThreadVariables(request, res);
        } catch (ServletException se) {
            // Messages are looked up in the bundle by this prefix and the message key. The body is
            // the plain text of the Result message with status 500, not a JSON error object.
            PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
            Result result = new Result(1, "", "CTGKM2928E", pr.getString("CTGKM2928E"));
            response.setStatus(500);
            response.getOutputStream().print(result.getResultMessage());
        } finally {
            // Runs for every path inside the try, including the 401 rejections and the 500 path.
            debug.info("server", CLASS_NAME, method_name, "Rest request complete for URI : " + uri);
        }
    }

    /**
     * Labels the caller REST by default, or GUI when the Referer contains Main.jsp; a missing or
     * empty Referer stays REST. It then records the URI as the operation name, stores a new random
     * UUID as the transaction id for this request, and emits the start audit event. It is paired
     * with unsetThreadVariables after the chain.
     */
    private void setThreadVariables(String uri, HttpServletRequest req) {
        final String referrer = req.getHeader("Referer");
        String userInterface = "REST";
        if (referrer != null && !referrer.isEmpty()) {
            // a Main.jsp referrer indicates that the request comes from the GUI.
            if (referrer.contains("Main.jsp")) {
                userInterface = "GUI";
            }
        }
        TransactionId.setOperationName(uri);
        TransactionId.setOperationType(userInterface);
        String uuid = UUID.randomUUID().toString();
        TransactionId.set(uuid);
        TKLMUtil.auditRuntimeEventSuccess(this, "Start Operation", userInterface, null);
    }

    /**
     * Recomputes the REST or GUI label from the same header, so the end event carries the same
     * type as the start event. It then emits a success or failure audit and clears the id, name
     * and type set by setThreadVariables.
     */
    private void unsetThreadVariables(HttpServletRequest req, ServletResponse res) {
        final String referrer = req.getHeader("Referer");
        String userInterface = "REST";
        if (referrer != null && !referrer.isEmpty()) {
            // a Main.jsp referrer indicates that the request comes from the GUI.
            if (referrer.contains("Main.jsp")) {
                userInterface = "GUI";
            }
        }
        // Reads whatever status the handler left. Per the servlet specification this is 200 if
        // none was set.
        int result = ((HttpServletResponse) res).getStatus();
        // Success only for 2xx codes: 200 and 204 count as success, while 302, 401 and 500 are
        // audited as failures.
        if (Integer.toString(result).startsWith("2")) {
            TKLMUtil.auditRuntimeEventSuccess(this, "End Operation", userInterface, null);
        } else {
            TKLMUtil.auditRuntimeEventFailure(this, "End Operation", userInterface, null);
        }
        TransactionId.unsetId();
        TransactionId.unsetName();
        TransactionId.unsetType();
    }

    /**
     * Returns true only when every condition holds: the request has a user principal, the caller
     * id (mapped to a unique id and lowercased) is a key in LoginTracker.usersLoggedIn, the header
     * yields a non-null name, and that name equals the caller id ignoring case. Every other case
     * returns false. getSession() creates a session when none exists.
     */
    private boolean validateSession(HttpServletRequest request, String authString) {
        HttpSession httpSession = request.getSession();
        boolean validated = false;
        if (httpSession != null) {
            if (request.getUserPrincipal() == null) {
                return validated;
            }
            // The caller id is lowercased before and after mapping, so the usersLoggedIn lookup
            // works only if its keys are stored in lowercase.
            String reqUser = TKLMUtil.getCallerId().toLowerCase();
            reqUser = LibertyUtils.getUniqueUserId(reqUser).toLowerCase();
            String headerUserName = getUserAuthId(authString);

            if (!LoginTracker.usersLoggedIn.containsKey(reqUser.toLowerCase())) {
                return validated;
            }
            // Checked after the logged-in lookup, but the order does not change the result, since
            // both failures return false.
            if (headerUserName == null) {
                return validated;
            }
            if (headerUserName.equalsIgnoreCase(reqUser)) {
                validated = true;
                return validated;
            } else {
                return validated;
            }
        } else {
            return validated;
        }
    }

    /**
     * Drops the first 20 characters of the header and returns the rest. It returns null when the
     * header is null or blank, or when the remainder is blank. Example: a 25-character header
     * returns its last 5 characters. The remainder is not trimmed, so surrounding spaces stay and
     * make the name comparison in validateSession fail.
     */
    protected String getUserAuthId(String authString) {
        String authId = null;
        if (authString != null && !authString.trim().isEmpty())
            authId = authString.substring(20);
        else
            return null;
        if (authId.trim().isEmpty())
            return null;
        else
            return authId;
    }
}
