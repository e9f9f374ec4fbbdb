/*
 * Maintains a registry object stored in the servlet context under "USER_SESSION_MAP", which tracks
 * HTTP sessions as they start and end. On creation, the session is added under its "uname"
 * attribute, or skipped when that attribute is null. On destruction, it is removed both by id and
 * by session object.
 */
package com.ibm.tklm.ui.servlets;

import com.ibm.tklm.ui.util.UserConflictContext;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListener implements HttpSessionListener {

	private int sessionCount;

	public void sessionCreated(HttpSessionEvent event) {
		sessionCount++;
		HttpSession httpSession = event.getSession();

		String userName = null;
		userName = httpSession.getId();
		userName = (String) httpSession.getAttribute("uname");
		addSession(httpSession, userName);
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		sessionCount--;
		HttpSession httpSession = event.getSession();

		String userName = null;
		userName = httpSession.getId();
		removeSession(httpSession);
	}

	private void addSession(HttpSession httpSession, String userName) {
		ServletContext context = httpSession.getServletContext();
		UserConflictContext sessionReg = (UserConflictContext) context
				.getAttribute("USER_SESSION_MAP");
		// The registry is created on first use and written back to the context each time, even
		// when no session was added.
		if (sessionReg == null) {
			sessionReg = new UserConflictContext();
		}
		if (userName != null) {
			sessionReg.addUserSession(httpSession, userName);
		}
		context.setAttribute("USER_SESSION_MAP", sessionReg);
	}

	private void removeSession(HttpSession httpSession) {
		ServletContext context = httpSession.getServletContext();
		UserConflictContext sessionReg = (UserConflictContext) context
				.getAttribute("USER_SESSION_MAP");
		// Nothing is removed if no registry has been stored in the context yet.
		if (sessionReg != null) {
			sessionReg.removeUserSession(httpSession.getId());
			sessionReg.removeUserSessionById(httpSession);
		}
	}

}
