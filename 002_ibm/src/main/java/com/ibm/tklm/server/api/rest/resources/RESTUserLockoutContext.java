/*
 * Counts one user's failed REST logins against a fixed limit; no method here lowers the count once
 * raised.
 */
package com.ibm.tklm.server.api.rest.resources;

/*
 * Failed login attempts of one REST user. The user is locked once the
 * number of failed attempts reaches the allowed maximum.
 */
public class RESTUserLockoutContext {

	private String userName;
	private int maxAttempt;
	private int failedAttempts;

	public RESTUserLockoutContext(String userName, int maxAttempt) {
		this.userName = userName;
		this.maxAttempt = maxAttempt;
	}

	public void addFailedAttempt() {
		failedAttempts++;
	}

	public boolean isLocked() {
		// Example: with maxAttempt 3 this is false after two failures and true from the third on;
		// a limit of 0 or less reports locked before any failure.
		return failedAttempts >= maxAttempt;
	}
}
