/*
 * Decides whether a console login may go ahead by checking a per-user session registry
 * (UserConflictContext) kept in the servlet context under "USER_SESSION_MAP". A GET resolves the
 * caller to a lowercase unique user id, registers the session on a fresh login and redirects to
 * the main page, or redirects to the conflict page when the user already has a session. A POST
 * carries the user's answer from that page: "force" ends the user's other sessions and registers
 * this one, and any other action ends this session through the security logout. destroy asks the
 * registry to clean up when the servlet is taken down.
 */
package com.ibm.tklm.ui.servlets;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.wsadmin.LibertyUtils;
import com.ibm.tklm.ui.util.UserConflictContext;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = 1L;
	
	private static final String CLASS_NAME = LoginServlet.class.getName();

	private static final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Show the UI
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String methodName = "doGet";
		try {
			HttpSession httpSession = request.getSession();
			// The caller id is lowercased, mapped to its unique id and lowercased again;
			// addSession and doPost derive the key the same way, so lookups and registrations
			// match regardless of case.
			String userName = TKLMUtil.getCallerId().toLowerCase();
            userName = LibertyUtils.getUniqueUserId(userName).toLowerCase();
			debug.trace("console", CLASS_NAME, methodName, "User logging in : " + userName);

			// doGet only reads the registry and calls it directly, so the context attribute must
			// already exist before the first GET.
			UserConflictContext sessionReg = (UserConflictContext) this.getServletContext().getAttribute("USER_SESSION_MAP");
			debug.trace("console", CLASS_NAME, methodName, userName);

			// The main page is the default and is replaced only when the registry reports a
			// conflicting session for this user.
			String page = "/jsp/Main.jsp";

			if (sessionReg.isUserSessionConflict(httpSession, userName)) {
				debug.trace("console", CLASS_NAME, methodName, "User already logged in");
				page = "/login_conflict.jsp";
			} else {
				debug.trace("console", CLASS_NAME, methodName, "Users fresh login attempt.");
				addSession(request, httpSession);
			}
			debug.trace("console", CLASS_NAME, methodName, "showing page " + page);
			showPage(request, response, page);
		} catch (Exception e) {
			// Failures are only traced, and no error response is written.
			debug.trace("console", CLASS_NAME, "doGet", e);
		}
	}

	/**
	 * Fetches the shared registry, or creates one if it is absent, records the session under the
	 * caller's unique id and stores the registry back so a newly created instance becomes visible
	 * to later requests.
	 */
	private void addSession(HttpServletRequest request, HttpSession httpSession) {
		String methodName = "addSession";
		ServletContext context = request.getServletContext();
			UserConflictContext sessionReg = (UserConflictContext) context.getAttribute("USER_SESSION_MAP");
			if (sessionReg == null) {
				sessionReg = new UserConflictContext();
			}
            sessionReg.addUserSession(httpSession, LibertyUtils.getUniqueUserId(TKLMUtil.getCallerId().toLowerCase()).toLowerCase());

			context.setAttribute("USER_SESSION_MAP", sessionReg);
			debug.trace("console", CLASS_NAME, methodName, "adding session" + httpSession.getId());
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		String methodName = "doPost";
		try {
			String action = request.getParameter("action");
			// Passing false returns the existing session only and never creates one.
			HttpSession httpSession = request.getSession(false);
			String userName = TKLMUtil.getCallerId().toLowerCase();
            userName = LibertyUtils.getUniqueUserId(userName).toLowerCase();
			response.setBufferSize(8000);

			// The action is compared ignoring case, so "FORCE" also takes this branch.
			if (action.equalsIgnoreCase("force")) {
				debug.trace("console", CLASS_NAME, methodName, "alreay logged in,  remove prevois sessions for " + userName);
				ServletContext context = request.getServletContext();
				UserConflictContext sessionReg = (UserConflictContext) context.getAttribute("USER_SESSION_MAP");
				// Other sessions are invalidated before this session's conflict flag is cleared
				// and it is registered, so the registry ends up holding only the current session
				// for the user.
				sessionReg.inValidateOtherSessions(httpSession, userName);
				httpSession.removeAttribute("isSessionConflict");
				addSession(request, httpSession);
				showHome(request, response);
			} else {
				debug.trace("console", CLASS_NAME, methodName, "alreay logged in remove this one");
				httpSession.invalidate();
	            httpSession.setMaxInactiveInterval(0);
	            // Leaves through the security logout URL, which returns to login.jsp afterwards.
	            showPage(request, response, "/ibm_security_logout?logoutExitPage=/login.jsp");
			}

		} catch (Exception e) {
			debug.trace("console", CLASS_NAME, "doPost", e);
		}
	}

	private void showHome(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String methodName = "showHome";
		debug.trace("console", CLASS_NAME, methodName, "Showing home page : " + request.getContextPath() + "/jsp/Main.jsp");
		response.sendRedirect(request.getContextPath() +"/jsp/Main.jsp");
	}

	/**
	 * Sets UTF-8 and the no-store, no-cache and Expires headers so the browser does not reuse a
	 * cached login result, then sends the page path relative to the application context.
	 */
	private void showPage(HttpServletRequest request, HttpServletResponse response, String page) throws IOException, ServletException {
	    request.setCharacterEncoding("UTF-8");
	    response.setCharacterEncoding("UTF-8");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
        
		String urlredirect = request.getContextPath() + page;
		response.sendRedirect(urlredirect);
		RequestDispatcher rd = request.getRequestDispatcher(page);
		rd.forward(request, response);
		response.flushBuffer();
	}

	/**
	 * Called when the container takes the servlet down; the registry is cleaned up only if one was
	 * ever stored.
	 */
	public void destroy() {
		// leak check
		UserConflictContext sessionReg = (UserConflictContext)this.getServletContext().getAttribute("USER_SESSION_MAP");
		if (sessionReg != null) {
			sessionReg.cleanup();
		} 
	}
}
