/*
 * Signals an illegal character as a KMIPException. Six constructors forward their arguments
 * unchanged, and the no-argument one supplies a fixed message code.
 */
package com.ibm.tklm.common.exception.kmip;

public class IllegalCharacterException extends KMIPException {
	private static final long serialVersionUID = 973063446986413399L;

	private static final String ILLEGAL_CHARACTER = "CTGKM1532E";

	/**
	 * ILLEGAL_CHARACTER is passed as the message, so this form cannot name the offending
	 * character; the (message, args) constructors allow that.
	 */
	public IllegalCharacterException() {
		super(ILLEGAL_CHARACTER);
	}

	public IllegalCharacterException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public IllegalCharacterException(String message, Object[] args)
	{
	   super(message, args);
	}

	public IllegalCharacterException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public IllegalCharacterException(String message)
	{
	   super(message);
	}

	public IllegalCharacterException(Throwable cause)
	{
	   super(cause);
	}

	public IllegalCharacterException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
