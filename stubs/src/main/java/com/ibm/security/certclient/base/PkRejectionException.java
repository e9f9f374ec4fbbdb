// Stand-in for com.ibm.security.certclient.base.PkRejectionException (the maker's certificate client library), written from its callers.
package com.ibm.security.certclient.base;

/** A certificate request that was refused, for example for a bad attribute. */
public class PkRejectionException extends PkException {

	private static final long serialVersionUID = 1L;

	public PkRejectionException(String message) {
		super(message);
	}

	public PkRejectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
