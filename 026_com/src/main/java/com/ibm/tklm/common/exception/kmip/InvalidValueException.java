/*
 * Reports an out-of-range value as a KMIPException. Unlike InvalidAttributeValueException, it
 * extends KMIPException directly rather than InvalidFieldException, so a catch of
 * InvalidFieldException does not receive it.
 */
package com.ibm.tklm.common.exception.kmip;

public class InvalidValueException extends KMIPException {
	private static final long serialVersionUID = 3265037035770722175L;

	private static final String VALUE_OUT_OF_RANGE = "CTGKM1517E";

	/**
	 * Used when no detail is available; callers with a value to report pass a message and args
	 * instead.
	 */
	public InvalidValueException() {
		super(VALUE_OUT_OF_RANGE);
	}

	public InvalidValueException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public InvalidValueException(String message, Object[] args)
	{
	   super(message, args);
	}

	public InvalidValueException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public InvalidValueException(String message)
	{
	   super(message);
	}

	public InvalidValueException(Throwable cause)
	{
	   super(cause);
	}

	public InvalidValueException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
