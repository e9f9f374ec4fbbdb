/*
 * Signals an oversized item as a KMIPException. Unlike most types here it has no no-argument
 * constructor, and its fixed code is used only together with message arguments from the caller.
 */
package com.ibm.tklm.common.exception.kmip;

public class ItemTooLargeException extends KMIPException {
	private static final long serialVersionUID = -1054536103563250680L;

	private static final String ITEM_TOO_LARGE = "CTGKM1535E";

	/**
	 * Pairs ITEM_TOO_LARGE with the caller's args array, which is passed on as given without any
	 * checks.
	 */
	public ItemTooLargeException(Object[] args) {
		super(ITEM_TOO_LARGE, args);
	}

	public ItemTooLargeException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public ItemTooLargeException(String message, Object[] args)
	{
	   super(message, args);
	}

	public ItemTooLargeException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public ItemTooLargeException(String message)
	{
	   super(message);
	}

	public ItemTooLargeException(Throwable cause)
	{
	   super(cause);
	}

	public ItemTooLargeException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
