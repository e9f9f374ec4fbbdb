/*
 * Signals that the target object is archived, as a KMIPException. Six forwarding constructors pass
 * their parameters unchanged, and the no-argument one supplies a fixed code.
 */
package com.ibm.tklm.common.exception.kmip;

public class ObjectArchivedException extends KMIPException {
	private static final long serialVersionUID = -2613272925401235981L;

	private static final String OBJECT_ARCHIVED = "CTGKM1513E";

	/**
	 * OBJECT_ARCHIVED goes to the single-String superclass constructor.
	 */
	public ObjectArchivedException() {
		super(OBJECT_ARCHIVED);
	}

	public ObjectArchivedException(String message, Object[] args, Throwable cause)
	{
	   super(message, args, cause);
	}
	
	public ObjectArchivedException(String message, Object[] args)
	{
	   super(message, args);
	}

	public ObjectArchivedException(String message, Throwable cause)
	{
	   super(message, cause);
	}

	public ObjectArchivedException(String message)
	{
	   super(message);
	}

	public ObjectArchivedException(Throwable cause)
	{
	   super(cause);
	}

	public ObjectArchivedException(String message, boolean preFormatedMessage)
	{
	   super(message, preFormatedMessage);
	}
}
