/*
 * Signals that a key has not been backed up, as a KMIPException. The no-argument constructor uses
 * a fixed code, and the others forward their parameters unchanged.
 */
package com.ibm.tklm.common.exception.kmip;

public class KeyNotBackedUpException extends KMIPException {
	private static final long serialVersionUID = 6565914786001826554L;

	private static final String KEY_NOT_BACKED_UP = "CTGKM1507E";

	/**
	 * KEY_NOT_BACKED_UP is passed as the message; callers needing details use a constructor that
	 * takes a message and args.
	 */
	public KeyNotBackedUpException() {
		super(KEY_NOT_BACKED_UP);
	}

	public KeyNotBackedUpException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public KeyNotBackedUpException(String message, Object[] args)
	{
	   super(message, args);
	}

	public KeyNotBackedUpException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public KeyNotBackedUpException(String message)
	{
	   super(message);
	}

	public KeyNotBackedUpException(Throwable cause)
	{
	   super(cause);
	}

	public KeyNotBackedUpException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
