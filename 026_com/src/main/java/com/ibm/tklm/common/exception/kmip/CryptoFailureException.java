/*
 * Reports a failed cryptographic step as a KMIPException. The no-argument constructor fills in a
 * fixed code, and all the others pass their arguments straight through.
 */
package com.ibm.tklm.common.exception.kmip;

public class CryptoFailureException extends KMIPException {
	private static final long serialVersionUID = 6334194334211971759L;

	private static final String CRYPTO_ERROR = "CTGKM1506E";

	/**
	 * CRYPTO_ERROR becomes the message through the single-String KMIPException constructor, with
	 * no args and no cause passed.
	 */
	public CryptoFailureException() {
		super(CRYPTO_ERROR);
	}

	public CryptoFailureException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public CryptoFailureException(String message, Object[] args)
	{
	   super(message, args);
	}

	public CryptoFailureException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public CryptoFailureException(String message)
	{
	   super(message);
	}

	public CryptoFailureException(Throwable cause)
	{
	   super(cause);
	}

	public CryptoFailureException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
