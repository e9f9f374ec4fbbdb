/*
 * Signals an illegal operation as a KMIPException. Every constructor other than the no-argument
 * one forwards its parameters unchanged to the same-shaped superclass constructor.
 */
package com.ibm.tklm.common.exception.kmip;

public class IllegalOperationException extends KMIPException {
	private static final long serialVersionUID = 973063446986413399L;

	private static final String ILLEGAL_OPERATION = "CTGKM1508E";

	/**
	 * Falls back to ILLEGAL_OPERATION as the message when the thrower has nothing more specific to
	 * report.
	 */
	public IllegalOperationException() {
		super(ILLEGAL_OPERATION);
	}

	public IllegalOperationException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public IllegalOperationException(String message, Object[] args)
	{
	   super(message, args);
	}

	public IllegalOperationException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public IllegalOperationException(String message)
	{
	   super(message);
	}

	public IllegalOperationException(Throwable cause)
	{
	   super(cause);
	}

	public IllegalOperationException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
