/*
 * Signals an invalid message as a KMIPException. The no-argument constructor uses a fixed code,
 * and every other constructor forwards its parameters unchanged to KMIPException.
 */
package com.ibm.tklm.common.exception.kmip;

public class InvalidMessageException extends KMIPException {
	private static final long serialVersionUID = -6367741127410867068L;

	private static final String INVALID_MESSAGE = "CTGKM1510E";

	/**
	 * INVALID_MESSAGE is the message string; this form attaches no arguments or cause.
	 */
	public InvalidMessageException() {
		super(INVALID_MESSAGE);
	}

	public InvalidMessageException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public InvalidMessageException(String message, Object[] args)
	{
	   super(message, args);
	}

	public InvalidMessageException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public InvalidMessageException(String message)
	{
	   super(message);
	}

	public InvalidMessageException(Throwable cause)
	{
	   super(cause);
	}

	public InvalidMessageException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
