// Stand-in for com.ibm.security.certclient.base.PkException (the maker's certificate client library), written from its callers.
package com.ibm.security.certclient.base;

/** Failure of a certificate client operation; the message is a PkNLSConstants key. */
public class PkException extends Exception {

	private static final long serialVersionUID = 1L;

	public PkException(String message) {
		super(message);
	}

	public PkException(String message, Throwable cause) {
		super(message, cause);
	}
}
