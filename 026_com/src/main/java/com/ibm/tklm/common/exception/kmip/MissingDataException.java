/*
 * Reports absent required data as a KMIPException. Apart from the no-argument form, which fills in
 * a fixed code, each constructor forwards to its KMIPException counterpart.
 */
package com.ibm.tklm.common.exception.kmip;

public class MissingDataException extends KMIPException {
	private static final long serialVersionUID = 3655076050112085407L;

	private static final String MISSING_DATA = "CTGKM1512E";

	/**
	 * MISSING_DATA becomes the message, and no args or cause are attached.
	 */
	public MissingDataException() {
		super(MISSING_DATA);
	}

	public MissingDataException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public MissingDataException(String message, Object[] args)
	{
	   super(message, args);
	}

	public MissingDataException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public MissingDataException(String message)
	{
	   super(message);
	}

	public MissingDataException(Throwable cause)
	{
	   super(cause);
	}

	public MissingDataException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
