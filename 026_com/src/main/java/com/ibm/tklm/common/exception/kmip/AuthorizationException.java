/*
 * Signals denied permission as a KMIPException. Apart from the no-argument form, each constructor
 * hands its arguments unchanged to the KMIPException constructor with the same parameters.
 */
package com.ibm.tklm.common.exception.kmip;

public class AuthorizationException extends KMIPException {
	private static final long serialVersionUID = -900961589955711967L;

	private static final String PERMISSION_DENIED = "CTGKM1505E";

	/**
	 * Supplies PERMISSION_DENIED as the message string, so a bare throw still carries a fixed
	 * message code.
	 */
	public AuthorizationException() {
		super(PERMISSION_DENIED);
	}

	public AuthorizationException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public AuthorizationException(String message, Object[] args)
	{
	   super(message, args);
	}

	public AuthorizationException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public AuthorizationException(String message)
	{
	   super(message);
	}

	public AuthorizationException(Throwable cause)
	{
	   super(cause);
	}

	public AuthorizationException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
