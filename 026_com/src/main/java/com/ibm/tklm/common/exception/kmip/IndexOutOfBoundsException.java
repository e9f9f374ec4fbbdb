/*
 * Reports an out-of-bounds error as a KMIPException, separate from
 * java.lang.IndexOutOfBoundsException despite sharing its simple name. Code in this package that
 * uses the simple name gets this type, because package members take precedence over java.lang.
 */
package com.ibm.tklm.common.exception.kmip;

public class IndexOutOfBoundsException extends KMIPException {
	private static final long serialVersionUID = 3643378635330793097L;

	private static final String OUT_OF_BOUNDS_ERROR = "CTGKM1521E";

	/**
	 * Uses OUT_OF_BOUNDS_ERROR as the message string, with no arguments or cause.
	 */
	public IndexOutOfBoundsException() {
		super(OUT_OF_BOUNDS_ERROR);
	}

	public IndexOutOfBoundsException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public IndexOutOfBoundsException(String message, Object[] args)
	{
	   super(message, args);
	}

	public IndexOutOfBoundsException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public IndexOutOfBoundsException(String message)
	{
	   super(message);
	}

	public IndexOutOfBoundsException(Throwable cause)
	{
	   super(cause);
	}

	public IndexOutOfBoundsException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
