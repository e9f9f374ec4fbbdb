/*
 * Checks a user id and password through a JAAS login, answering true or false.
 */
package com.ibm.tklm.server.api;

import com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Checks a user id and password against the server's user registry by a WSLogin login.
 */
public class LoginService {

	public boolean authenticateUser(String userId, String password) {
		try {
			// Any LoginException gives false. This covers both a failed login and a missing
			// WSLogin configuration entry thrown by the constructor. Other exceptions propagate.
			LoginContext ctx = new LoginContext("WSLogin", new WSCallbackHandlerImpl(userId, null, password));
			ctx.login();
			return true;
		} catch (LoginException e) {
			return false;
		}
	}
}
