/*
 * Signals too many values as a KMIPException. It defines no fixed code, so every constructor needs
 * a message string or a cause from the caller, which is forwarded unchanged to KMIPException.
 */
package com.ibm.tklm.common.exception.kmip;

public class TooManyValuesException extends KMIPException {
	private static final long serialVersionUID = 377527642667788099L;

	public TooManyValuesException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public TooManyValuesException(String message, Object[] args)
	{
	   super(message, args);
	}

	public TooManyValuesException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public TooManyValuesException(String message)
	{
	   super(message);
	}

	public TooManyValuesException(Throwable cause)
	{
	   super(cause);
	}

	public TooManyValuesException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
