/*
 * Abstract base for the KMIP exception types in this package. Each of its six constructors
 * forwards to the KLMException constructor with the same parameters and adds no handling of its
 * own.
 */
package com.ibm.tklm.common.exception.kmip;

import com.ibm.tklm.common.exception.KLMException;

/**
 * Being abstract, it cannot be thrown directly, and with no no-argument constructor every subclass
 * constructor must pass a message, a cause, or both.
 */
public abstract class KMIPException extends KLMException {
	private static final long serialVersionUID = 233537116420005095L;

	public KMIPException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public KMIPException(String message, Object[] args)
	{
	   super(message, args);
	}

	public KMIPException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public KMIPException(String message)
	{
	   super(message);
	}

	public KMIPException(Throwable cause)
	{
	   super(cause);
	}

	public KMIPException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
