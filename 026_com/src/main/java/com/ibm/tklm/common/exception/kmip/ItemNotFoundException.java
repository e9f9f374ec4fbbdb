/*
 * Signals that a requested item was not found, as a KMIPException. The no-argument form uses a
 * fixed code, and the remaining constructors pass their parameters straight through.
 */
package com.ibm.tklm.common.exception.kmip;

public class ItemNotFoundException extends KMIPException {
	private static final long serialVersionUID = -8366627722876340121L;

	private static final String ITEM_NOT_FOUND = "CTGKM1511E";

	/**
	 * ITEM_NOT_FOUND is handed to the single-String KMIPException constructor.
	 */
	public ItemNotFoundException() {
		super(ITEM_NOT_FOUND);
	}

	public ItemNotFoundException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public ItemNotFoundException(String message, Object[] args)
	{
	   super(message, args);
	}

	public ItemNotFoundException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public ItemNotFoundException(String message)
	{
	   super(message);
	}

	public ItemNotFoundException(Throwable cause)
	{
	   super(cause);
	}

	public ItemNotFoundException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
