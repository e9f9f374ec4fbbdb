/*
 * Exposes two mutable static maps that every caller shares to track logged-in users.
 */
package com.ibm.tklm.common.server;

import java.util.HashMap;

public class LoginTracker {

	public static HashMap<String, Object> usersLoggedIn = new HashMap<String, Object>();
	public static HashMap<String, String> usersLoggedInLoginIdToUniqueIdMapping = new HashMap<String, String>();
	

}
