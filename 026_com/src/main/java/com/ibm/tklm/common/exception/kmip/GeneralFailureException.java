/*
 * Represents a general failure as a KMIPException. The no-argument constructor supplies a fixed
 * code, and the other six constructors forward their parameters unchanged to KMIPException.
 */
package com.ibm.tklm.common.exception.kmip;

public class GeneralFailureException extends KMIPException {
	private static final long serialVersionUID = -8806316181914332035L;

	private static final String GENERAL_FAILURE = "CTGKM1520E";

	/**
	 * GENERAL_FAILURE goes to the one-String superclass constructor, so no cause or message
	 * arguments are passed.
	 */
	public GeneralFailureException() {
		super(GENERAL_FAILURE);
	}

	public GeneralFailureException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public GeneralFailureException(String message, Object[] args)
	{
	   super(message, args);
	}

	public GeneralFailureException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public GeneralFailureException(String message)
	{
	   super(message);
	}

	public GeneralFailureException(Throwable cause)
	{
	   super(cause);
	}

	public GeneralFailureException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
