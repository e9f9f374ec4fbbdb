/*
 * Servlet filter that sets hardening headers on every response, refuses non-HTTPS requests with
 * 403, and then screens REST calls against the static resource sets that TKLMRestApp fills from
 * method annotations. The request path is normalized and reduced to a lower-case "method-path"
 * key. That key is checked in a fixed order: read-only mode, then delete/modify restriction, then
 * the multi-master role, and the first match ends the request with a 401 JSON error. For v2 paths
 * the caller must also pass validateSession, which ties the container principal to LoginTracker
 * and to the user id that getUserAuthId takes from the Authorization header. Paths matching
 * neither version go straight down the chain.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.LoginTracker;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*
 * Sets security headers on REST responses and rejects REST requests that are not allowed
 * in the current system mode (read-only, delete/modify restricted or multi-master role).
 */
public class RestServletFilter implements Filter {
	private static final String CLASS_NAME = RestServletFilter.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();
	
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void destroy() {
    }

    @Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException  {
    	debug.entry("server",
                CLASS_NAME,
                "doFilter");
    	final String method_name = "doFilter";
    	
    	HttpServletRequest request = (HttpServletRequest) req;
    	HttpServletResponse response = (HttpServletResponse) res;
    	// Headers are set before the HTTPS check, so even the 403 reply carries them; a max-age of
    	// 31536000 seconds is 365 days.
    	response.setHeader("Strict-Transport-Security", "max-age=31536000");
    	response.setHeader("X-Frame-Options", "SAMEORIGIN");
    	response.setHeader("Cache-Control", "no-store");
    	response.setHeader("Pragma", "no-cache");
    	response.setHeader("X-XSS-Protection", "1");
    	response.setHeader("X-Content-Type-Options", "nosniff");
    	response.setHeader("X-Powered-By", null);
    	// An Expires date of 0 is the epoch, which marks the response as already stale.
    	response.setDateHeader("Expires", 0);
    	
    	// Every later step, including the version routing, runs only for secure requests.
    	if (!request.isSecure()) {
    		// it is not secure - returns forbidden
    		response.sendError(HttpServletResponse.SC_FORBIDDEN);
    		return;
    	}
    	
    	// Keys are built from the normalized path rather than the raw URI, so path parameters,
    	// doubled slashes and trailing slashes cannot make a request miss its restriction entry.
    	String uri = getNormalizedRequestPath(request);
    	debug.trace("server",
                CLASS_NAME,
                method_name,
                "uri : " + uri);
    	
    	try{
    		// The version is chosen by substring test, so a path containing both markers is
    		// handled by this v2 branch, which is tested first.
    		if (uri.contains("/rest/v2")) {
    			// The key drops the first 11 characters, the length of "/SKLM/rest/", and prefixes
    			// the HTTP method. For example, GET on "/SKLM/rest/v2/keys" gives "GET-v2/keys",
    			// which is lowered next to "get-v2/keys" so it lines up with the lower-case
    			// entries built by TKLMRestApp.
    			String relativeURL = request.getMethod() + "-" + uri.substring("/SKLM/rest/".length());
    			
    			relativeURL = relativeURL.toLowerCase();

    			String authId = request.getHeader("Authorization"); 
    			// Only v2 requests are tied to a login; the v1 branch below has no such check.
    			boolean allowedRequest = validateSession(request, authId);
    			
    			debug.trace("server",
    	                CLASS_NAME,
    	                method_name,
    	                "allowedRequest : " + allowedRequest);
    			
    			if (allowedRequest) {

    				// Exact set entries are tried first, with and without a trailing slash,
    				// because the normalized path never ends in one. The regular-expression
    				// entries are scanned only if neither exact form matches.
    				if(com.ibm.tklm.common.util.PropertyChecker.isSystemReadOnly()) {
    					if(TKLMRestApp.readableResources.contains(relativeURL) ||
    						TKLMRestApp.readableResources.contains(relativeURL+"/")) {
    						OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
    						response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    						// Writing the error body and returning here skips chain.doFilter, so
    						// the resource method never runs.
    						error.serialize(response.getOutputStream());
    						return;
    					}
    					else {
    						Iterator<String> parametricReadableResources = TKLMRestApp.parametricReadableResources.iterator();
    						while(parametricReadableResources.hasNext()) {
    							String urlPatternToMatch = parametricReadableResources.next();
    							System.out.println("urlPatternToMatch = " + urlPatternToMatch);
    							System.out.println("relativeURL = "+relativeURL);
    							// Pattern.matches requires the whole key to match, and a "(.*)"
    							// placeholder can also span slashes; for example
    							// "get-v2/keys/(.*)" matches "get-v2/keys/abc/def".
    							if (Pattern.matches(urlPatternToMatch, relativeURL)) {
    								OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
    								response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    								error.serialize(response.getOutputStream());
    								return;
    							}
    						}
    					}
    				}

					debug.trace("server",
							CLASS_NAME,
							method_name,
							"isSystemDelModRestricted : " + com.ibm.tklm.common.util.PropertyChecker.isSystemDelModRestricted());
					// This check runs even after the read-only check let the request through, so
					// both restrictions apply together when both modes are on.
					if(com.ibm.tklm.common.util.PropertyChecker.isSystemDelModRestricted()) {
						debug.trace("server",
								CLASS_NAME,
								method_name,
								"relativeURL : " + relativeURL);
						if(TKLMRestApp.delModRestrictedResources.contains(relativeURL) ||
								TKLMRestApp.delModRestrictedResources.contains(relativeURL+"/")) {
							OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
							debug.trace("server",
									CLASS_NAME,
									method_name,
									"error : " + error.toString());
							response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
							debug.trace("server",
									CLASS_NAME,
									method_name,
									"response sent :");
							error.serialize(response.getOutputStream());
							return;
						}
						else {
							Iterator<String> parametricdelModResources = TKLMRestApp.parametricdelModRestrictedResources.iterator();
							while(parametricdelModResources.hasNext()) {
								String urlPatternToMatch = parametricdelModResources.next();
								System.out.println("DelMod : urlPatternToMatch = " + urlPatternToMatch);
								System.out.println("DelMod : relativeURL = "+relativeURL);
								if (Pattern.matches(urlPatternToMatch, relativeURL)) {
									OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
									response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
									error.serialize(response.getOutputStream());
									return;
								}
							}
						}
					}

					// This applies only when a multi-master role is configured. A PRIMARY
					// instance, compared case-insensitively, is checked against the
					// replication-related subsets, and any other role against the full
					// administration-restricted sets.
					if(com.ibm.tklm.common.util.PropertyChecker.isMultimasterRolePropertySet()) {
						if(com.ibm.tklm.common.util.PropertyChecker.getMultimasterRole().equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {
							if(TKLMRestApp.restrictAdministrationResourcesForPrimary.contains(relativeURL) ||
									TKLMRestApp.restrictAdministrationResourcesForPrimary.contains(relativeURL+"/")) {
								OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
								response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
								error.serialize(response.getOutputStream());
								return;
							}
						}
						else {
							if(TKLMRestApp.restrictAdministrationResources.contains(relativeURL) ||
									TKLMRestApp.restrictAdministrationResources.contains(relativeURL+"/")) {
								OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
								response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
								error.serialize(response.getOutputStream());
								return;
							}
						}

						// The role is read again to choose the parametric set, which pairs with
						// the exact-set choice made above.
						Iterator<String> parametricReadableResources;
						if(com.ibm.tklm.common.util.PropertyChecker.getMultimasterRole().equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {
							parametricReadableResources = TKLMRestApp.parametricRestrictAdministrationResourcesForPrimary.iterator();
						}
						else {
							parametricReadableResources = TKLMRestApp.parametricRestrictAdministrationResources.iterator();
						}
						while(parametricReadableResources.hasNext()) {
							String urlPatternToMatch = parametricReadableResources.next();
							if (Pattern.matches(urlPatternToMatch, relativeURL)) {
								OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
								response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
								error.serialize(response.getOutputStream());
								return;
							}
						}
					}

    			    // Reached only when none of the enabled restrictions matched the key.
    			    chain.doFilter(req,res);
    			}
    			else {
    				// A failed session check ends with status 401 and no body: the exception is
    				// caught at once, its stack trace is printed, and the chain is not called.
    				OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM6004E"), request.getLocale());
    				try {
						throw new AuthVerificationException(Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED, error, request.getLocale())); 
					} catch (AuthVerificationException e) {
						e.printStackTrace();
						response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					}
    			}
    		}
    		else if (uri.contains("/rest/v1")) {
    			// v1 requests build the same key but skip validateSession, so only the mode
    			// restrictions apply to them.
    			String relativeURL = request.getMethod() + "-" + uri.substring("/SKLM/rest/".length());
    			
    			relativeURL = relativeURL.toLowerCase();

    			// In v1 the read-only check also refuses exact delete/modify-restricted entries,
    			// and it tries no trailing-slash variant.
    			if(com.ibm.tklm.common.util.PropertyChecker.isSystemReadOnly()) {
    				if(TKLMRestApp.readableResources.contains(relativeURL) ||
    						TKLMRestApp.delModRestrictedResources.contains(relativeURL)) {
    					OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
    					response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    					error.serialize(response.getOutputStream());
    					return;
    				}
    				else {
    					Iterator<String> parametricReadableResources = TKLMRestApp.parametricReadableResources.iterator();
    					while(parametricReadableResources.hasNext()) {
    						String urlPatternToMatch = parametricReadableResources.next();
    						System.out.println("urlPatternToMatch = " + urlPatternToMatch);
    						System.out.println("relativeURL = "+relativeURL);
    						if (Pattern.matches(urlPatternToMatch, relativeURL)) {
    							OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
    							response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    							error.serialize(response.getOutputStream());
    							return;
    						}
    					}
    				}
    			}

				if(com.ibm.tklm.common.util.PropertyChecker.isSystemDelModRestricted()) {
					debug.trace("server",
							CLASS_NAME,
							method_name,
							"relativeURL : " + relativeURL);
					if(TKLMRestApp.delModRestrictedResources.contains(relativeURL) ||
							TKLMRestApp.delModRestrictedResources.contains(relativeURL+"/")) {
						OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
						debug.trace("server",
								CLASS_NAME,
								method_name,
								"error : " + error.toString());
						response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
						debug.trace("server",
								CLASS_NAME,
								method_name,
								"response sent :");
						error.serialize(response.getOutputStream());
						return;
					}
					else {
						Iterator<String> parametricdelModResources = TKLMRestApp.parametricdelModRestrictedResources.iterator();
						while(parametricdelModResources.hasNext()) {
							String urlPatternToMatch = parametricdelModResources.next();
							debug.trace("server",
									CLASS_NAME,
									method_name,
									"DelMod : urlPatternToMatch = " + urlPatternToMatch);
							debug.trace("server",
									CLASS_NAME,
									method_name,
									"DelMod : relativeURL = "+relativeURL);
							if (Pattern.matches(urlPatternToMatch, relativeURL)) {
								OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
								response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
								error.serialize(response.getOutputStream());
								return;
							}
						}
					}
				}

				// Same role-based split as in the v2 branch: PRIMARY uses the replication subsets,
				// and every other role uses the full sets.
				if(com.ibm.tklm.common.util.PropertyChecker.isMultimasterRolePropertySet()) {
					if(com.ibm.tklm.common.util.PropertyChecker.getMultimasterRole().equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {
						if(TKLMRestApp.restrictAdministrationResourcesForPrimary.contains(relativeURL) ||
								TKLMRestApp.restrictAdministrationResourcesForPrimary.contains(relativeURL+"/")) {
							OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
							response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
							error.serialize(response.getOutputStream());
							return;
						}
					}
					else {
						if(TKLMRestApp.restrictAdministrationResources.contains(relativeURL) ||
								TKLMRestApp.restrictAdministrationResources.contains(relativeURL+"/")) {
							OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
							response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
							error.serialize(response.getOutputStream());
							return;
						}
					}

					Iterator<String> parametricReadableResources;
					if(com.ibm.tklm.common.util.PropertyChecker.getMultimasterRole().equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {
						parametricReadableResources = TKLMRestApp.parametricRestrictAdministrationResourcesForPrimary.iterator();
					}
					else {
						parametricReadableResources = TKLMRestApp.parametricRestrictAdministrationResources.iterator();
					}
					while(parametricReadableResources.hasNext()) {
						String urlPatternToMatch = parametricReadableResources.next();
						if (Pattern.matches(urlPatternToMatch, relativeURL)) {
							OrderedJSONObject error = Util.errorMessage(new KLMException("CTGKM2935E"), request.getLocale());
							response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
							error.serialize(response.getOutputStream());
							return;
						}
					}
				}

				debug.exit("server",
						CLASS_NAME,
						"doFilter");
				// The request passes once no restriction matched.
				chain.doFilter(req,res);    			
    		} else {
    			debug.exit("server",
    					CLASS_NAME,
    					"doFilter");
    			// Anything outside both REST versions passes through untouched, apart from the
    			// headers already set.
    			chain.doFilter(req,res);
    		}
    	}catch(ServletException se){
            PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
    		Result result = new Result(1, "", "CTGKM2928E", pr.getString("CTGKM2928E"));
    		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		response.getOutputStream().print(result.getResultMessage());
    	}
    }
    
    // request path as resolved by the container: decoded, without path parameters, repeated or trailing slashes
    private static String getNormalizedRequestPath(HttpServletRequest request) {
    	String contextPath = request.getContextPath();
    	String servletPath = request.getServletPath();
    	String pathInfo = request.getPathInfo();
    	String path = (contextPath == null ? "" : contextPath)
    			+ (servletPath == null ? "" : servletPath)
    			+ (pathInfo == null ? "" : pathInfo);
    	// Example: with context "/SKLM", servlet path "/rest" and path info "/v2//keys;x=1/", the
    	// joined "/SKLM/rest/v2//keys;x=1/" loses ";x=1", collapses to "/SKLM/rest/v2/keys/", and
    	// then loses the trailing slash. Each ";" segment is removed up to the next slash.
    	path = path.replaceAll(";[^/]*", "");
    	path = path.replaceAll("/{2,}", "/");
    	// The length guard keeps a lone "/" for the root path.
    	while (path.length() > 1 && path.endsWith("/")) {
    		path = path.substring(0, path.length() - 1);
    	}
    	return path;
    }

    // valid only if the principal is logged in here and matches the user id in the Authorization header
    private boolean validateSession(HttpServletRequest request, String authString) {
    	
    	boolean validated = false;
    	// getSession() with no argument creates a session when none exists yet.
    	HttpSession httpSession = request.getSession();
    	
    	if (httpSession != null) {
    		// Each failed step returns false. To pass, the principal must exist, be present in
    		// LoginTracker.usersLoggedIn under its lower-cased name, and equal the header user
    		// ignoring case.
    		if (request.getUserPrincipal() == null) {
    			return validated;
    		}
			String reqUser = request.getUserPrincipal().toString();
			String headerUserName = getUserAuthId(authString);
			
			if (!LoginTracker.usersLoggedIn.containsKey(reqUser.toLowerCase())) {
    			// there is no login session for this user in this server
				return validated;
			}
			
			if (headerUserName == null) {
				return validated;
			}

			if (!headerUserName.equalsIgnoreCase(reqUser)) {
				return validated;
			}

			validated = true;
			return validated;
    	}
    	
    	return validated;
    }
    
    /**
     * Returns null for a missing or blank header, or when only blanks follow the first 20
     * characters; otherwise it returns everything from index 20 onward, untrimmed.
     */
    protected String getUserAuthId(String authString) {
    	String authId = null;

    	if (authString == null || authString.trim().isEmpty())
    		return null;

    	// Precondition: a non-blank header needs at least 20 characters, since substring throws
    	// StringIndexOutOfBoundsException otherwise.
    	authId = authString.substring(20);
    	if (authId.trim().isEmpty())
    		return null;
    	return authId;
    }
}
