/*
 * Checked exception for DGMK key rotation failures. Every constructor forwards unchanged to
 * DGMKException, and the one constant is a message id for these failures.
 */
package com.ibm.tklm.common.exception;

/**
 * This exception class is used to return the error code/message of the DGMK Key
 * rotation.
 * 
 * 
 */

public class DGMKRotationException extends DGMKException {

	private static final long serialVersionUID = 192870983768766370L;

	/**
	 * When this is used as msg with params, getMessage(Locale) formats it from that locale's
	 * bundle. A missing key yields the id followed by the tokens, for example "CTGKM3299E [a, 3]"
	 * for tokens a and 3.
	 */
	public static final String DGMK_ROTATION_FAILED = "CTGKM3299E";

	public DGMKRotationException() {
		super();
	}

	public DGMKRotationException(String msg) {
		super(msg);
	}

	public DGMKRotationException(String msg, Object[] params) {
		super(msg, params);
	}

	public DGMKRotationException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DGMKRotationException(String msg, Object[] params, Throwable cause) {
		super(msg, params, cause);
	}

	public DGMKRotationException(Throwable cause) {
		super(cause);
	}

	public DGMKRotationException(int major) {
		super(major);
	}

	public DGMKRotationException(int major, int minor, String extraInfo) {
		super(major, minor, extraInfo);
	}

	public DGMKRotationException(int major, int minor, String messageId,
			Object[] args) {
		super(major, minor, messageId, args);

	}

	public DGMKRotationException(byte[] buf, String charset) {
		super(buf, charset);
	}

	public DGMKRotationException(String message, boolean nlsLookup) {
		super(message, nlsLookup);
	}

}
