/*
 * Reports a request for an unsupported feature as a KMIPException. It adds no state or behaviour
 * of its own beyond the fixed code that the no-argument constructor uses; the other constructors
 * forward to the same-shaped superclass constructors.
 */
package com.ibm.tklm.common.exception.kmip;

public class FeatureNotSupportedException extends KMIPException {
	private static final long serialVersionUID = 2545618633242605980L;

	private static final String FEATURE_NOT_SUPPORTED = "CTGKM1507E";

	/**
	 * Passes FEATURE_NOT_SUPPORTED as the message; callers who want substituted values use the
	 * (message, args) forms instead.
	 */
	public FeatureNotSupportedException() {
		super(FEATURE_NOT_SUPPORTED);
	}

	public FeatureNotSupportedException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public FeatureNotSupportedException(String message, Object[] args)
	{
	   super(message, args);
	}

	public FeatureNotSupportedException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public FeatureNotSupportedException(String message)
	{
	   super(message);
	}

	public FeatureNotSupportedException(Throwable cause)
	{
	   super(cause);
	}

	public FeatureNotSupportedException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
