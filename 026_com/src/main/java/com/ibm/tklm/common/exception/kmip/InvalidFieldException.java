/*
 * Reports invalid field data as a KMIPException. It is also the parent of
 * InvalidAttributeValueException and InvalidKeyGroupNameException, so a catch of this type
 * receives those as well.
 */
package com.ibm.tklm.common.exception.kmip;

public class InvalidFieldException extends KMIPException {
	private static final long serialVersionUID = 2637361394421538314L;

	private static final String INVALID_DATA = "CTGKM1509E";

	/**
	 * Supplies INVALID_DATA as the message when thrown without arguments.
	 */
	public InvalidFieldException() {
		super(INVALID_DATA);
	}

	public InvalidFieldException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public InvalidFieldException(String message, Object[] args)
	{
	   super(message, args);
	}

	public InvalidFieldException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public InvalidFieldException(String message)
	{
	   super(message);
	}

	public InvalidFieldException(Throwable cause)
	{
	   super(cause);
	}

	public InvalidFieldException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
