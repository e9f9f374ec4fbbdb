/*
 * Checked exception for failures while changing a resource's status. It defines no fields or codes
 * of its own and forwards each constructor to DGMKException.
 */
package com.ibm.tklm.common.exception;

/**
 * This exception class is used to return the error code/message related to
 * changing the status of a resource.
 * 
 * 
 */
public class DGMKStatusChangeException extends DGMKException {

	private static final long serialVersionUID = -6658032013617369869L;

	public DGMKStatusChangeException() {
		super();
	}

	public DGMKStatusChangeException(String msg) {
		super(msg);
	}

	public DGMKStatusChangeException(String msg, Object[] params) {
		super(msg, params);
	}

	public DGMKStatusChangeException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Here params become the message tokens. getLocalizedMessage still formats from the bundle
	 * rather than returning the cause's message, which only the (msg, cause) form does.
	 */
	public DGMKStatusChangeException(String msg, Object[] params, Throwable cause) {
		super(msg, params, cause);
	}

	public DGMKStatusChangeException(Throwable cause) {
		super(cause);
	}

	/**
	 * Major codes outside 1 to 200 are ignored, and the default of 1 is kept.
	 */
	public DGMKStatusChangeException(int major) {
		super(major);
	}

	public DGMKStatusChangeException(int major, int minor, String extraInfo) {
		super(major, minor, extraInfo);
	}

	public DGMKStatusChangeException(int major, int minor, String messageId,
			Object[] args) {
		super(major, minor, messageId, args);

	}

	public DGMKStatusChangeException(byte[] buf, String charset) {
		super(buf, charset);
	}

	public DGMKStatusChangeException(String message, boolean nlsLookup) {
		super(message, nlsLookup);
	}

}
