package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.exception.KLMException;

import java.io.Serializable;

/**
 * Basic user session info.
 * 
 */
public class KLMUserSession implements Serializable {
	
	/**
	 * Serial number for Serializable
	 */
	private static final long serialVersionUID = -4171031029104949401L; 	
	

	// unique session identifier
	private String userID;

	// name of the user associated with this session
	private String username;

	// timestamp of when the object was created
	private long timestamp;

	/**
	 * False unless a constructor sets it.
	 */
	private boolean isPrivilegedCaller;

	private Object creds;

	/**
	 * Constructor
	 */
	public KLMUserSession() {
		super();
	}
	
	/**
	 * Constructor for just a username (i.e., this is an unprivileged caller)
	 */
	public KLMUserSession(String username) {
		// The user ID is the bare username here, and timestamp stays 0.
		this();
		this.userID = username;
		this.username = username;
	}

	/**
	 * Constructor with a username and the privileged caller flag.
	 */
	public KLMUserSession(String username, boolean isPrivilegedCaller) {
		this(username);
		this.isPrivilegedCaller = isPrivilegedCaller;
	}
	
	/**
	 * Constructor. The user ID is built from the username and the timestamp.
	 */
	public KLMUserSession(String username, long timestamp) {
		// For example, username "admin" with timestamp 1700000000000 gives user ID
		// "admin1700000000000". This ID differs from getUsername.
		userID = username + Long.toString(timestamp);
		this.username = username;
		this.timestamp = timestamp;
	}

	/**
	 * Constructor.
	 */
	public KLMUserSession(String username, long timestamp, boolean isPrivilegedCaller)
			throws KLMException {
		this(username, timestamp);

		this.isPrivilegedCaller = isPrivilegedCaller;

		if ((userID == null) && (!this.isPrivilegedCaller)) {
			throw new KLMException("User ID cannot be null"); // $NON-NLS-1$
		}
	}

	/**
	 * Constructor.
	 */
	public KLMUserSession(String username, long timestamp, boolean isPrivilegedCaller,
			Object creds) throws KLMException {
		this(username, timestamp, isPrivilegedCaller);
		// creds is set only after the user ID check and is not part of the ID.
		this.creds = creds;
	}

	/**
	 * Getter methods.
	 */
	public boolean isPrivilegedCaller() {
		return isPrivilegedCaller;
	}

	public long getTimestamp() {
		return timestamp;
	}

	
	public String getUserUniqueID() {
		return userID;
	}

	public Object getCreds() {
		return creds;
	}

	public void setCreds(Object creds) {
		this.creds = creds;
	}

	public String getUsername() {
		return this.username;
	}
}
