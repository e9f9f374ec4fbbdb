/*
 * Holds a KMIP user name and password as two mutable strings, both null until set.
 */
package com.ibm.tklm.common.vobjects.kmip;

import java.io.Serializable;

/**
 * User name and password credential sent by a KMIP client.
 */
public class UsernamePassword implements Serializable {

	private static final long serialVersionUID = 251809066847753874L;

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores the reference given; no check is made for null or empty values.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}
