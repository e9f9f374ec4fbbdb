/*
 * Signals a canceled operation as a KMIPException. It holds no state beyond the fixed code that
 * the no-argument constructor uses, and every other constructor forwards its parameters to the
 * same-shaped KMIPException constructor.
 */
package com.ibm.tklm.common.exception.kmip;

public class OperationCanceledException extends KMIPException {
	private static final long serialVersionUID = -9030734782827493462L;

	private static final String OPERATION_CANCELED = "CTGKM1514E";

	/**
	 * Passes OPERATION_CANCELED as the message so the exception can be thrown without detail.
	 */
	public OperationCanceledException() {
		super(OPERATION_CANCELED);
	}

	public OperationCanceledException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public OperationCanceledException(String message, Object[] args)
	{
	   super(message, args);
	}

	public OperationCanceledException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public OperationCanceledException(String message)
	{
	   super(message);
	}

	public OperationCanceledException(Throwable cause)
	{
	   super(cause);
	}

	public OperationCanceledException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
