/*
 * Hands the user id and password check to LoginService, so success or failure depends only on that
 * service's answer.
 */
package com.ibm.sklm.server.migrate.v2v.common;

import com.ibm.tklm.server.api.LoginService;

/**
 * Checks the administrator's user id and password before a backup or restore runs, by a login
 * against the application server's user registry (the WSLogin configuration of this JVM).
 */
public class LoginAuthentication {

	/**
	 * True when the login succeeds. The server home, profile and cell name say where the tool
	 * runs; the login itself goes through the JVM's login configuration.
	 */
	public static boolean authenticateUser(String userId, String password, String wasHome, String profileName,
			String cellName) {
		// A new LoginService is created for each check.
		return new LoginService().authenticateUser(userId, password);
	}
}
