/*
 * Signals a failed authentication as a KMIPException. The no-argument constructor supplies its own
 * fixed message code, and every other constructor forwards its arguments unchanged to the
 * KMIPException constructor with the same parameters.
 */
package com.ibm.tklm.common.exception.kmip;

public class AuthenticationException extends KMIPException {
	private static final long serialVersionUID = 935664467096823498L;

	private static final String AUTHENTICATION_NOT_SUCCESSFUL = "CTGKM1504E";

	/**
	 * Uses AUTHENTICATION_NOT_SUCCESSFUL as the message, so callers can throw this without
	 * building any text.
	 */
	public AuthenticationException() {
		super(AUTHENTICATION_NOT_SUCCESSFUL);
	}

	public AuthenticationException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public AuthenticationException(String message, Object[] args)
	{
	   super(message, args);
	}

	public AuthenticationException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public AuthenticationException(String message)
	{
	   super(message);
	}

	public AuthenticationException(Throwable cause)
	{
	   super(cause);
	}

	public AuthenticationException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
