/*
 * The failure counter only grows; nothing here resets it, so clearing a lock takes a new context.
 */
package com.ibm.tklm.ui.util;

/*
 * Failed console login attempts of one user. The user is locked once the
 * number of failed attempts reaches the allowed maximum.
 */
public class UserLockoutContext {

	private String userName;
	private int maxAttempt;
	private int failedAttempts;

	public UserLockoutContext(String userName, int maxAttempt) {
		this.userName = userName;
		this.maxAttempt = maxAttempt;
	}

	public void addFailedAttempt() {
		failedAttempts++;
	}

	public boolean isLocked() {
		// With maxAttempt 3, the third failure locks the user; with maxAttempt 0 or less, the user
		// is locked before any failure.
		return failedAttempts >= maxAttempt;
	}
}
