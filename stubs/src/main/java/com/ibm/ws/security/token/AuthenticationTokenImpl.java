// Stand-in for the application server's authentication token, a private credential of a logged-in
// subject that expires at a given time (milliseconds since the epoch).
package com.ibm.ws.security.token;

import java.io.Serializable;

public class AuthenticationTokenImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long expiration;

	public AuthenticationTokenImpl(long expiration) {
		this.expiration = expiration;
	}

	public long getExpiration() {
		return expiration;
	}
}
