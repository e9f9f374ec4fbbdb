// Stand-in for the application server's principal: a user authenticated by the server.
package com.ibm.ws.security.common.auth;

import java.io.Serializable;
import java.security.Principal;

public class WSPrincipalImpl implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final String userName;

	public WSPrincipalImpl(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return userName;
	}

	public String getUserName() {
		return userName;
	}

	public boolean equals(Object o) {
		return o instanceof WSPrincipalImpl && userName.equals(((WSPrincipalImpl) o).userName);
	}

	public int hashCode() {
		return userName.hashCode();
	}

	public String toString() {
		return userName;
	}
}
