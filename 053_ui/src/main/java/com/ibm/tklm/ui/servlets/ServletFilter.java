/*
 * Filters every request to the web UI. It first adds security and no-cache headers and rejects
 * TRACE and OPTIONS. It then checks the referer, checks or issues XSRF tokens, and routes by
 * request URI: some requests go to a redirect, the rest pass down the filter chain. Chain calls
 * are bracketed by setThreadVariables and unsetThreadVariables, so start and end audit events
 * share one transaction id. Form-login posts are wrapped by lockout checks before authentication,
 * and by permission and duplicate-login handling after it. State is shared through session
 * attributes (XSRF_TOKEN, uname, isSessionConflict) and through servlet-context objects
 * (USER_LOCKOUT_MAP, USER_SESSION_MAP) that live as long as the application.
 */
package com.ibm.tklm.ui.servlets;

import com.ibm.tklm.common.audit.TransactionId;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.obfuscation.license.LicenseValidator;
import com.ibm.tklm.server.api.mbean.helper.AuthorizationServiceMBeanHelper;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.UserConflictContext;
import com.ibm.tklm.ui.util.UserLockoutContext;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet Filter implementation class ServletFilter
 */
public class ServletFilter implements Filter {

	/**
	 * This one name is used in three places: as the session attribute key, as the response header
	 * that hands the token out, and as the request header or request parameter that carries it
	 * back.
	 */
	public static final String XSRF_TOKEN_NAME = "XSRF_TOKEN";
	private static final String CLASS_NAME = ServletFilter.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Entries are stored in lowercase, and doFilter lowercases the incoming method before the
	 * lookup, so a request sent as "Trace" is rejected as well.
	 */
	private static List<String> unsuportedMethods = new ArrayList<String>();
	static {
		unsuportedMethods.add("TRACE".toLowerCase());
		unsuportedMethods.add("OPTIONS".toLowerCase());
	}

	/**
	 * Default constructor.
	 */
	public ServletFilter() {
	}

	/**
	 * @see Filter#destroy()
	 */
	public void destroy() {
	}

	/**
	 * Returns true only when running in a container and the cached license check fails; outside a
	 * container it always returns false. The result decides whether config.jsp may be reached and
	 * whether login pages are diverted to it.
	 */
	private boolean loadInitialConfigPage() {
		boolean sklmContainerSystemConfigRequired = false;

		if (PropertyChecker.isRunningInContainer()) {
			if (!LicenseValidator.isValidLicenseFromCache()) {
				sklmContainerSystemConfigRequired = true;
			} else {
				sklmContainerSystemConfigRequired = false;
			}
		}

		return sklmContainerSystemConfigRequired;
	}

	/**
	 * The cases are tested in a fixed order, and the first match wins. Help paths are always
	 * valid. config.jsp is valid only while initial configuration is required. Any URI containing
	 * "login" is valid unless configuration is required. Every other URI needs an http or https
	 * referer whose host equals the request's server name, ignoring case.
	 */
	private boolean isValidReferer(HttpServletRequest request) {
		String method_name = "isValidReferer";
		debug.entry("server", CLASS_NAME, method_name);
		boolean isValidRef = false;

		String referrer = request.getHeader("referer");
		debug.trace("server", CLASS_NAME, method_name, "referer : " + referrer);
		String file = request.getRequestURI();
		debug.trace("server", CLASS_NAME, method_name, "file : " + file);
		URL refURL = null;
		String hostName = null;
		String reqHost = null;

		// This check runs before the referer is looked at, so help pages load with any referer or
		// none.
		if (file != null && file.startsWith(request.getContextPath() + "/help")) {
			isValidRef = true;
			return isValidRef;
		} else if (file != null && file.toLowerCase().contains("config.jsp")) {
			if (loadInitialConfigPage()) {
				isValidRef = true;
			}
			return isValidRef;
		} else if (file != null && file.toLowerCase().contains("login")) {
			if (loadInitialConfigPage()) {// if initial config required, redirect to config page
				isValidRef = false;
				return isValidRef;
			} else {
				isValidRef = true;
				return isValidRef;
			}
		} else if (referrer != null && referrer.trim().length() != 0) {
			// The prefix test "http" also admits "https"; a referer with another scheme, or none,
			// is rejected.
			if (!referrer.startsWith("http")) { // is not HTTP... there might be
												// a servlet calling the pages
												// directly...
				debug.trace(
						"server",
						CLASS_NAME,
						method_name,
						"Referrer is not Http. ");
				return isValidRef;
			} else {
				try {
					refURL = new URL(referrer);
					hostName = refURL.getHost();
					debug.trace(
							"server",
							CLASS_NAME,
							method_name,
							"Referrer hostName : " + hostName);
					reqHost = request.getServerName();
					debug.trace(
							"server",
							CLASS_NAME,
							method_name,
							"Request reqHost : " + reqHost);
					// Only the host names are compared, not port or scheme. For example, a referer
					// on port 8443 of the same host passes for a request made to port 9443.
					if (reqHost.equalsIgnoreCase(hostName)) {
						debug.trace(
								"server",
								CLASS_NAME,
								method_name,
								"Valid host , Setting flag  isValidRef: true ");
						isValidRef = true;
					}
				} catch (MalformedURLException e) {
					debug.trace(
							"server",
							CLASS_NAME,
							method_name,
							"Valid host , Setting flag  isValidRef: true ");
					// A malformed referer leaves isValidRef false, so the request is treated as
					// invalid.
					e.printStackTrace();
				}
				return isValidRef;
			}
		} else if (file.toLowerCase().contains("login")) { // if login page allow.
															// This is in case of a redirect
			isValidRef = true;
		} else {
			// No referer on a URI that is not exempt, for example a URL typed straight into the
			// browser, counts as invalid.
			isValidRef = false;
		}
		debug.trace(
				"server",
				CLASS_NAME,
				method_name,
				"isValidRef : " + isValidRef);
		return isValidRef;
	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		final String method_name = "doFilter";
		req.getServletContext();
		String file = "";
		try {
			HttpServletRequest request = (HttpServletRequest) req;
			HttpServletResponse response = (HttpServletResponse) res;
			// Headers are set before any early return, so rejected responses (405, 401, 403) carry
			// them too.
			response.setHeader("Strict-Transport-Security", "max-age=31536000");
			response.setHeader("X-Frame-Options", "SAMEORIGIN");
			response.setHeader("Cache-Control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("X-XSS-Protection", "1");
			response.setHeader("X-Content-Type-Options", "nosniff");
			response.setHeader("X-Powered-By", null);

			// An Expires date of 0 together with no-store and no-cache keeps browsers and proxies
			// from reusing any response.
			response.setDateHeader("Expires", 0L);

			//CSP headers
			response.setHeader("Content-Security-Policy", "default-src 'self' data: *.ibm.com; " +
					"script-src 'self' data: 'unsafe-inline' 'unsafe-eval' *.ibm.com; style-src 'self' data: 'unsafe-inline' *.ibm.com");
			response.setHeader("X-Content-Security-Policy", "default-src 'self' data: *.ibm.com; " +
					"script-src 'self' data: 'unsafe-inline' 'unsafe-eval' *.ibm.com; style-src 'self' data: 'unsafe-inline' *.ibm.com");
			response.setHeader("X-WebKit-CSP", "default-src 'self' data: *.ibm.com; " +
					"script-src 'self' data: 'unsafe-inline' 'unsafe-eval' *.ibm.com; style-src 'self' data: 'unsafe-inline' *.ibm.com");

			/**
			 * DISABLE THE TRACE & OPTIONS HTTP methods
			 */
			String method = request.getMethod();
			// The method check comes before the referer and XSRF checks, so these methods get a
			// bare 405 with no body and no redirect.
			if(unsuportedMethods.contains(method.toLowerCase())) {
				response.setStatus(405);
				return;
			}

			file = request.getRequestURI();

			boolean isValidReferrer = isValidReferer(request);
			debug.info(
					"server",
					CLASS_NAME,
					method_name,
					"Servlet request made for URI : " + file);
			debug.trace(
					"server",
					CLASS_NAME,
					method_name,
					"isValidReferrer : " + isValidReferrer);

			if (!isValidReferrer){
				debug.trace(
					"server",
					CLASS_NAME,
					method_name,
					"Redirecting to login page");
				response.setStatus(401);
				if (request.getUserPrincipal() != null)
					TKLMUtil.writeAuditAuthzFailEvent(this, "UI Authorization failed for user " + TKLMUtil.getCallerId().toLowerCase(), null);
				// An unlicensed container deployment is sent to the configuration page instead of
				// the login page.
				if (loadInitialConfigPage()) {// if sklm container system without license, return to config page.
					showPage(request, response, "/config.jsp");
				} else {
					showPage(request, response, "/login.jsp");
				}
				return;
			}

			//XSRF Filter for config file requests and some POST methods
			boolean isXSRFvalid = true;
			// Substring matches on the URI. ConfigFileServlet is checked for every method; the
			// other listed servlets are checked only on POST.
			if (file.contains("ConfigFileServlet")
					|| ((file.contains("CertificateServlet")
					|| file.contains("DeviceTypeServlet")
					|| file.contains("BackupRestoreServlet")
					|| file.contains("KeyGroupServlet")
					|| file.contains("LTO4DeviceServlet")
					|| file.contains("IdentifyDeviceServlet")
					|| file.contains("KeyServlet"))
					&& request.getMethod().equalsIgnoreCase("POST"))) {
				// On a match, validation removes the session token. addXSRFToken, called next,
				// then finds none, creates a fresh one and returns it in the response header, so
				// each token is used once. On a failed check the old token stays in the session
				// and is sent again. Swapping these two calls would remove the token just issued.
				isXSRFvalid = isXSRFTokenValid(request, response);
				addXSRFToken(request, response); //creates a new token on even a failed request
				debug.trace(
						"server",
						CLASS_NAME,
						method_name,
						"Validating XSRF Token for : " + file);
				if (!isXSRFvalid) {
					response.setStatus(403);
					// The outcome is recorded in the session so pages rendered later can react to
					// a rejected request.
					request.getSession().setAttribute("isXSRFTokenValid", false);
					return;
				} else {
					request.getSession().setAttribute("isXSRFTokenValid", true);
					// On a read-only multimaster system, requests to the listed servlets other
					// than ConfigFileServlet are refused. They get status 200 with a failure
					// result, so the client can show the localized message.
					if (PropertyChecker.isMultimasterRolePropertySet() 
							&& PropertyChecker.isSystemReadOnly() 
							&& !file.contains("ConfigFileServlet")) { 
						//disable POST api calls for read only mode machines 
						response.setStatus(HttpServletResponse.SC_OK);
						PropertyResource pr = new PropertyResource(request.getLocale(),
								"com.ibm.tklm.messages.");
						String message = pr.getString("CTGKM2935E");
						JSONResult result = new JSONResult(JSONResult.RESULT_CODE_FAILURE, "", "CTGKM2935E", message);
						ServletOutputStream out = response.getOutputStream();
						// The JSON is wrapped in comment markers, which the client must strip
						// before parsing.
						out.print("/*" + result.toString() + "*/"); // */ need to end the comment section
						out.flush();
						out.close();
						return;
					}
				}
			} else if (file != null && //XSRF Filter for all other pages
					(!file.contains("login.jsp"))
					&& !file.contains("errorhandler.jsp")) {
				// Every other page except the login and error pages gets the session's token in a
				// response header. No session is created here.
				addXSRFToken(request, response);
			}

			// Main.jsp is served only through this branch. A session is created for an
			// authenticated caller that has none, and the lowercased caller id is stored under
			// "uname".
			if (file != null && file.contains("Main.jsp")) {
				debug.trace(
						"server",
						CLASS_NAME,
						method_name,
						"Accessing Main.jsp");
				HttpSession httpSession = request
						.getSession(false);
				String userName = "";
				if (request.getUserPrincipal() != null) {
					userName = TKLMUtil.getCallerId().toLowerCase();
				}
				debug.trace(
						"server",
						CLASS_NAME,
						method_name,
						"username : " + userName);
				if (null == httpSession && userName != null
						&& userName != "") {
					httpSession = request.getSession();
					httpSession.setAttribute("uname", userName);
				}
				if (httpSession != null) {
					String isUserConflict = (String) httpSession
							.getAttribute("isSessionConflict");
					// The isSessionConflict flag is set by handleLoginConflict when the same user
					// name is already logged in; such a session is redirected to the conflict page
					// and never reaches Main.jsp.
					if (isUserConflict != null
							&& isUserConflict
							.equalsIgnoreCase("true")) {
						debug.trace(
								"server",
								CLASS_NAME,
								method_name,
								"conflict session found for username : "
										+ userName);
						showPage(request, response, "/login_conflict.jsp");
					} else {
						debug.trace(
								"server",
								CLASS_NAME,
								method_name,
								"No conflict for username : " + userName);
						// Every chain call in this method is bracketed the same way, so start and
						// end audit events carry the same transaction id.
						setThreadVariables(request);
						chain.doFilter(req, res);
						unsetThreadVariables(res);
					}
				} 
			} else if (file != null
					&& file.startsWith(request.getContextPath()
							+ "/help/")) {
				debug.trace(
						"server",
						CLASS_NAME,
						method_name,
						"Help page requested : " + file);
				setThreadVariables(request);
				chain.doFilter(req, res);
				unsetThreadVariables(res);
			} else if (file != null
					&& file.contains("ibm_security_logout")) {
				debug.trace(
						"server",
						CLASS_NAME,
						method_name,
						"In Filter File : ibm_security_logout ");
				String pageUrl = null;
				String exitPageparam = request
						.getParameter("logoutExitPage");
				String sessionStatus = request.getParameter("invalid");
				debug.trace(
						"server",
						CLASS_NAME,
						method_name,
						"Exit page :  " + exitPageparam
								+ " , sessionStatus : " + sessionStatus);
				// Only an exit page of "/" or one starting with "/login.jsp" lets the logout go
				// through unchanged.
				if (exitPageparam != null
						&& (exitPageparam.startsWith("/login.jsp")
						|| exitPageparam.equals("/"))) {
					debug.trace("server", CLASS_NAME, method_name, "My req 1 : " + req);
					setThreadVariables(request);
					chain.doFilter(request, response);
					unsetThreadVariables(res);
				} else {
					debug.trace(
							"server",
							CLASS_NAME,
							method_name,
							"Not a login page");
					exitPageparam = "/login.jsp";

					// Any other exit page is replaced. For example, logoutExitPage=/other.jsp
					// becomes a redirect to the context path plus
					// /ibm_security_logout?logoutExitPage=/login.jsp.
					pageUrl = "/ibm_security_logout?logoutExitPage="
							+ exitPageparam;
					if (sessionStatus != null) {
						pageUrl = pageUrl + "?invalid=" + sessionStatus;
					}
					debug.trace(
							"server",
							CLASS_NAME,
							method_name,
							"ShowPage : " + pageUrl);
					showPage(request, response, pageUrl);
				}
			} else if (file != null && file.contains("Servlet") && !file.contains("login")) {

				// A servlet call needs a session id the container still accepts. An expired or
				// missing one gets 401 and a redirect to the login page, and is audited when a
				// principal exists.
				if (!request.isRequestedSessionIdValid() && !file.contains("login.jsp")) {
					response.setStatus(401);
					if (request.getUserPrincipal() != null)
						TKLMUtil.writeAuditAuthzFailEvent(this, "UI Authorization failed for user " + TKLMUtil.getCallerId().toLowerCase(), null);
					showPage(request, response, "/login.jsp");
				} else {
					debug.trace("server", CLASS_NAME, method_name, "My req 4 : " + req);
					setThreadVariables(request);
					chain.doFilter(req, res);
					unsetThreadVariables(res);
				}
			} else {
				debug.trace(
						"server",
						CLASS_NAME,
						method_name,
						"In Filter File : " + file);
				boolean isLoginResponse = false;
				// The container's form-login URI. GET is refused with 403, so credentials can only
				// be posted.
				if (file.contains("j_security_check")) {
					if(request.getMethod().equalsIgnoreCase("get")) {
						response.setStatus(403);
						return;
					}
					isLoginResponse = true;
					// When the user is locked out, this sends the redirect and then throws
					// IOException. The exception is caught below, so chain.doFilter is skipped and
					// the container never checks the password.
					handleBeforeAuthentication(request, response);
				}
				chain.doFilter(req, res);
				if (isLoginResponse) {
					// This runs after the chain so that the container's login result, a Location
					// header, is already on the response.
					handleAfterAuthentication(request, response);
					isLoginResponse = false;
				}
			}
		} catch (IOException ioe) {
			debug.trace("console", CLASS_NAME, "doFilter", ioe);
		} finally {
			debug.info(
					"server",
					CLASS_NAME,
					method_name,
					"Servlet request complete for URI : " + file);
		}
	}

	/**
	 * Takes the operation name from the actionRequest parameter, which may be null. It sets the
	 * type "GUI" and a new random UUID as the transaction id, then writes the start audit event,
	 * which picks up these values.
	 */
	private void setThreadVariables(HttpServletRequest req) {
		String action = req.getParameter("actionRequest");
		TransactionId.setOperationName(action);
		TransactionId.setOperationType("GUI");

		String uuid = UUID.randomUUID().toString();
		TransactionId.set(uuid);
		TKLMUtil.auditRuntimeEventSuccess(this, "Start Operation", "GUI", null);
	}

	private void unsetThreadVariables(ServletResponse res) {
		// Only a 2xx status counts as success. For example, a 302 redirect or a 401 is audited as
		// a failed operation.
		int result = ((HttpServletResponse)res).getStatus();
		if (Integer.toString(result).startsWith("2"))
			TKLMUtil.auditRuntimeEventSuccess(this, "End Operation", "GUI", null);
		else
			TKLMUtil.auditRuntimeEventFailure(this, "End Operation", "GUI", null);
		// Clears the three values set in setThreadVariables, after the end event has used them.
		TransactionId.unsetId();
		TransactionId.unsetName();
		TransactionId.unsetType();
	}

	/**
	 * Never creates a session: with no session, nothing is sent. An existing session token is
	 * reused, so the same token is handed out on every page until a successful validation removes
	 * it.
	 */
	private void addXSRFToken(HttpServletRequest request,
			HttpServletResponse response) {
		final String method_name = "addXSRFToken";
		HttpSession session = null;
		String token = null;

		session = request.getSession(false);
		if (session != null) {
			token = (String) session.getAttribute(XSRF_TOKEN_NAME);
			debug.trace(
					"server",
					CLASS_NAME,
					method_name,
					"Session xsrf token present : " + (token != null));
			if (token == null) {
				token = generateToken();
			}

			debug.trace(
					"server",
					CLASS_NAME,
					method_name,
					"adding xsrf token");

			response.setHeader(XSRF_TOKEN_NAME, token);
			session.setAttribute(XSRF_TOKEN_NAME, token);
		}

	}

	/**
	 * getSession() creates a session if none exists; a new session has no token, so the result is
	 * false. The header takes precedence over the request parameter, and the comparison is exact.
	 * For example, session token "a", no header and parameter "a" gives true and removes "a" from
	 * the session.
	 */
	private boolean isXSRFTokenValid(HttpServletRequest request,
			HttpServletResponse response) {
		final String methodName = "isXSRFTokenValid";

		boolean retVal = false;
		HttpSession session = request.getSession();
		String reqToken = null;
		String sesToken = null;

		debug.trace("server", CLASS_NAME, methodName, "Page : " + request.getRequestURI());
		if (session != null) {
			sesToken = (String) session.getAttribute(XSRF_TOKEN_NAME);
		}
		debug.trace("server", CLASS_NAME, methodName, "Session token present : " + (sesToken != null));

		//check if token is sent back as request header
		reqToken = request.getHeader(XSRF_TOKEN_NAME);

		debug.trace("server", CLASS_NAME, methodName, "request URI is : " + request.getRequestURI());

		debug.trace("server", CLASS_NAME, methodName, "request header token present : " + (reqToken != null));
		if (reqToken == null) {
			//check if token is sent back as request parameter
			reqToken = request.getParameter(XSRF_TOKEN_NAME);
			debug.trace("server", CLASS_NAME, methodName, "request param token present : " + (reqToken != null));
		}

		debug.trace("server", CLASS_NAME, methodName, "Session Token present : " + (sesToken != null) + " , Request Token present : " + (reqToken != null));
		if (sesToken != null) {
			if (reqToken == null || !reqToken.equals(sesToken)) {
				debug.trace("server", CLASS_NAME, methodName, "Token invalid : send false");
			} else {
				debug.trace("server", CLASS_NAME, methodName, "Token valid : send true");
				retVal = true;
				session.removeAttribute(XSRF_TOKEN_NAME);
			}
		} else {
			//no xsrf token in session, so the request token cannot be matched
			debug.trace("server", CLASS_NAME, methodName, "No session token : send false");
		}

		return retVal;
	}

	/**
	 * A new token is 16 bytes from SecureRandom, encoded by EncryptionManager.base64Encode.
	 */
	private String generateToken() {
		byte tokBytes[] = new byte[16];
		String randomToken = null;
		SecureRandom ran = new SecureRandom();
		ran.nextBytes(tokBytes);
		randomToken = EncryptionManager.base64Encode(tokBytes);
		return randomToken;
	}

	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	/**
	 * Handles tasks the must be completed before a login request is authenticated
	 *
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void handleBeforeAuthentication(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// The user name is lowercased before it is stored in the session and used as the lockout
		// key, matching the keys written by handleFailedAuthAttempt.
		final String method_name = "handleBeforeAuthentication";
		String user = request.getParameter("j_username");
		ServletContext appScope = request.getServletContext();

		if (user != null)
			user = user.toLowerCase();
		debug.trace(
				"server",
				CLASS_NAME,
				method_name,
				"In Filter USER : " + user);
		request.getSession(true).setAttribute("username", user);

		// Defaults apply when the settings are absent or cannot be read. If the attempts value
		// does not parse, for example "five", maxAttempt stays 3 and an enable flag parsed just
		// before is kept. Boolean.parseBoolean treats anything other than "true" (in any case) as
		// false, so "yes" disables lockout.
		boolean isLockoutEnable = true;
		int maxAttempt = 3;

		try {
			Config config = Config.getInstance();
			if (config.get("tklm.lockout.enable") != null) {
				isLockoutEnable = Boolean.parseBoolean((String) config
						.get("tklm.lockout.enable"));
			} else {
				isLockoutEnable = true;
			}

			if (config.get("tklm.lockout.attempts") != null)
				maxAttempt = Integer.parseInt((String) config
						.get("tklm.lockout.attempts"));

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, method_name,
					"Unable to read config file : " + e.getMessage());
		}
		// The effective settings are published in application scope for use outside this filter.
		appScope.setAttribute("tklm.lockout.enable", isLockoutEnable);
		appScope.setAttribute("tklm.lockout.attempts",
				maxAttempt);

		debug.trace(
				"server",
				CLASS_NAME,
				method_name,
				"In Filter isLockoutEnable : " + isLockoutEnable);
		debug.trace(
				"server",
				CLASS_NAME,
				method_name,
				"In Filter maxAttempt : " + maxAttempt);

		if (isLockoutEnable) {
			UserLockoutContext ulc = null;
			// The map is created only by handleFailedAuthAttempt, so before any failed login
			// nobody can be locked out.
			Map<String, UserLockoutContext> ulMap = (Map<String, UserLockoutContext>) appScope
					.getAttribute("USER_LOCKOUT_MAP");
			if (ulMap != null) {
				ulc = ulMap.get(user);
				if (ulc != null) {
					if (ulc.isLocked()) {
						// The redirect is sent first, then the exception stops the filter from
						// passing the login to the container.
						response.sendRedirect("login_error.jsp");
						TKLMUtil.writeAuditRuntimeSuccessEvent(this, "UI account Locked for user : " + user);
						throw new IOException("User locked.");
					}
				}
			}
		}
	}

	/**
	 * Handles tasks that should be completed after a authentication
	 *
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 */
	private void handleAfterAuthentication(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		final String method_name = "handleAfterAuthentication";
		response.getStatus();
		Collection permission = null;
		HttpSession session = request.getSession();

		response.getHeaderNames().iterator();
		String respLocation = response.getHeader("Location");
		debug.trace(
				"server",
				CLASS_NAME, "handleAfterAuthentication",
				"Location : " + respLocation);
		// A Location header pointing at login_error.jsp is the only sign of a failed login used
		// here. Every other outcome is treated as a success.
		if (respLocation != null && respLocation.indexOf("login_error.jsp") >= 0) {
			TKLMUtil.writeAuditAuthnFailEvent(this, "Authentication Failure: Incorrect userid/password combination for user - " + request.getParameter("j_username"), null);
			handleFailedAuthAttempt(request, response);
		} else {
			// Each lookup has its own catch, so a failure leaves only that session attribute
			// ("permission" or "groups") unset. Both attributes, when set, are the strings "true"
			// or "false".
			try {
				AuthorizationServiceMBeanHelper authService = new AuthorizationServiceMBeanHelper();
				try {
					permission = authService.getPermissions();
					boolean hasSecurityOfficerPermission = hasSecurityOfficerPermission(permission);
					session.setAttribute("permission", String.valueOf(hasSecurityOfficerPermission));
				} catch (Exception ex) {
					debug.trace(
							"server",
							CLASS_NAME, method_name,
							"User not having SecurityOfficer permissions");
				}
				try {
					java.util.List<String> groups = authService.listGroupOfUser();
					boolean hasklmGUICLIAccessGroup = klmGUICLIAccessGroup(groups);
					session.setAttribute("groups", String.valueOf(hasklmGUICLIAccessGroup));
				} catch (Exception ex) {
					debug.trace(
							"server",
							CLASS_NAME, method_name,
							"User not having SecurityOfficer permissions");
				}
			} catch (Exception ex) {
				debug.trace(
						"server",
						CLASS_NAME, method_name,
						"User not having required permissions");
			}

			// The duplicate-login check runs only after a successful login.
			handleLoginConflict(request, response);
		}
	}

	/**
	 * Returns true only on an exact, case-insensitive match of the group name. A null list throws,
	 * and the caller's catch leaves the "groups" attribute unset.
	 */
	private boolean klmGUICLIAccessGroup(List<String> groups) {
		for (String groupCheck : groups) {
			if (groupCheck.equalsIgnoreCase("klmGUICLIAccessGroup")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true at the first element whose action equals 1024; a null or empty collection gives
	 * false. Every element must be a KLMPermission, or the cast throws.
	 */
	private boolean hasSecurityOfficerPermission(Collection permission) {
		if (permission != null) {
			Iterator itr = permission.iterator();
			while (itr.hasNext()) {
				KLMPermission perm = (KLMPermission) itr.next();
				if (perm.getAction() == 1024) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Prevents multiple logins with the same user name by using a servlet context that will lasts for the applications lifespan or restart
	 *
	 * @param request
	 * @param response
	 */
	private void handleLoginConflict(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {

		request.getServletContext();
		HttpSession httpSession = request.getSession();
		// The name is taken from the j_username parameter. With no name, neither a registration
		// nor a conflict is recorded.
		String userName = request.getParameter("j_username");

		UserConflictContext sessionReg = getRegistory(httpSession
				.getServletContext());
		if (userName != null) {
			// Without a conflict the session is registered under the name. With a conflict the
			// session is only flagged, and doFilter then redirects Main.jsp to login_conflict.jsp.
			if (!sessionReg.isUserSessionConflict(httpSession, userName)) {
				TKLMUtil.writeAuditAuthnSuccessEvent(this, "UI authetication for " + userName + " from host " + request.getServerName());
				addRegistory(httpSession.getServletContext(), httpSession,
						userName);
			}else {
				TKLMUtil.writeAuditAuthnSuccessEvent(this, "UI User already logged in :" + userName);
				httpSession.setAttribute("isSessionConflict", "true");
			}
		}
	}

	/**
	 * Handles a failed login attempt
	 *
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void handleFailedAuthAttempt(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		final String method_name = "handleFailedAuthAttempt";
		String userName = request.getParameter("j_username");
		ServletContext application = request.getServletContext();

		if (userName != null)
			userName = userName.toLowerCase();
		debug.trace("server", CLASS_NAME, method_name,
				"In Filter USER : " + userName);
		
		boolean isLockoutEnable = true;
		int maxAttempt = 3;

		try {
			Config config = Config.getInstance();
			if (config.get("tklm.lockout.enable") != null) {
				isLockoutEnable = Boolean.parseBoolean((String) config
						.get("tklm.lockout.enable"));
			} else {
				isLockoutEnable = true;
			}

			if (config.get("tklm.lockout.attempts") != null)
				maxAttempt = Integer.parseInt((String) config
						.get("tklm.lockout.attempts"));

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, method_name,
					"Unable to read config file : " + e.getMessage());
		}

		debug.trace("server", CLASS_NAME, method_name,
				"isLockoutEnable : " + isLockoutEnable);
		debug.trace("server", CLASS_NAME, method_name,
				"maxAttempt : " + maxAttempt);
		// Null or blank names are never counted. The map and each per-user context are created on
		// first failure. A context gets the maxAttempt value in force when that user first fails.
		if (isLockoutEnable) {
			UserLockoutContext ulc = null;
			//Lockout is enabled and username is not null
			if (userName != null && userName.trim().length() > 0) {
				debug.trace("server", CLASS_NAME, method_name,
						"Username : " + userName);
				Map<String, UserLockoutContext> ulMap = (Map<String, UserLockoutContext>) application
						.getAttribute("USER_LOCKOUT_MAP");
				if (ulMap == null) {
					debug.trace("server", CLASS_NAME,
							method_name, "Map is null.");
					ulMap = new HashMap<String, UserLockoutContext>();
					application.setAttribute("USER_LOCKOUT_MAP", ulMap);
				}
				ulc = ulMap.get(userName);
				if (ulc == null) {
					debug.trace("server", CLASS_NAME,
							method_name, "ULC is null.");
					ulc = new UserLockoutContext(userName, maxAttempt);
					ulMap.put(userName, ulc);
				}

				debug.trace("server", CLASS_NAME, method_name, "Adding failed attempt.");
				// The attempt is added first, so a failure that reaches the limit is audited as a
				// lock in the same request.
				ulc.addFailedAttempt();
				if (ulc.isLocked()) {
					debug.trace("server", CLASS_NAME, method_name, "User is locked.");
					TKLMUtil.writeAuditRuntimeSuccessEvent(this, "Maximum Failed Attempt Reached. UI account Locked : " + userName);
				}
			}
		}
	}

	/**
	 * Creates the registry on first use and keeps it in the servlet context, so all sessions share
	 * one instance until the application restarts.
	 */
	private UserConflictContext getRegistory(ServletContext s) {
		UserConflictContext sessionReg = (UserConflictContext) s
				.getAttribute("USER_SESSION_MAP");
		if (sessionReg == null) {
			sessionReg = new UserConflictContext();
			s.setAttribute("USER_SESSION_MAP", sessionReg);
		}
		return sessionReg;
	}

	/**
	 * Stores the name on the session as "uname", the same attribute doFilter sets for Main.jsp,
	 * and registers the session in the shared registry.
	 */
	private void addRegistory(ServletContext s, HttpSession hses, String userName) {
		UserConflictContext reg = getRegistory(s);
		hses.setAttribute("uname", userName);
		reg.addUserSession(hses, userName);
	}

	/**
	 * Redirects rather than forwards: the client makes a new request to the context path plus
	 * page, so page must begin with "/". For example, context /ui and page /login.jsp give
	 * /ui/login.jsp. The no-cache headers keep the redirect itself from being cached.
	 */
	private void showPage(HttpServletRequest request,
			HttpServletResponse response, String page) throws IOException,
			ServletException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);

		String urlredirect = request.getContextPath() + page;

		response.sendRedirect(urlredirect);
	}

}
