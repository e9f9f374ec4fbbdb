/*
 * Signals an oversized response as a KMIPException. The no-argument constructor supplies a fixed
 * code, while the remaining six pass their parameters straight to KMIPException.
 */
package com.ibm.tklm.common.exception.kmip;

public class ResponseTooLargeException extends KMIPException {
	private static final long serialVersionUID = -352140232199998405L;

	private static final String RESPONSE_TOO_LARGE = "CTGKM1516E";

	/**
	 * RESPONSE_TOO_LARGE is the message; unlike ItemTooLargeException, this form attaches no args.
	 */
	public ResponseTooLargeException() {
		super(RESPONSE_TOO_LARGE);
	}

	public ResponseTooLargeException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public ResponseTooLargeException(String message, Object[] args)
	{
	   super(message, args);
	}

	public ResponseTooLargeException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public ResponseTooLargeException(String message)
	{
	   super(message);
	}

	public ResponseTooLargeException(Throwable cause)
	{
	   super(cause);
	}

	public ResponseTooLargeException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
