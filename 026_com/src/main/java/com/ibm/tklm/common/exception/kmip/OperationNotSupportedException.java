/*
 * Signals an unsupported operation as a KMIPException. It is a separate type from
 * FeatureNotSupportedException with its own fixed code, and its constructors other than the
 * no-argument one forward their parameters unchanged.
 */
package com.ibm.tklm.common.exception.kmip;

public class OperationNotSupportedException extends KMIPException {
	private static final long serialVersionUID = 1598576786225434869L;

	private static final String OPERATION_NOT_SUPPORTED = "CTGKM1515E";

	/**
	 * OPERATION_NOT_SUPPORTED becomes the message; to name the operation, use a constructor that
	 * takes a message and args.
	 */
	public OperationNotSupportedException() {
		super(OPERATION_NOT_SUPPORTED);
	}

	public OperationNotSupportedException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public OperationNotSupportedException(String message, Object[] args)
	{
	   super(message, args);
	}

	public OperationNotSupportedException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public OperationNotSupportedException(String message)
	{
	   super(message);
	}

	public OperationNotSupportedException(Throwable cause)
	{
	   super(cause);
	}

	public OperationNotSupportedException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
