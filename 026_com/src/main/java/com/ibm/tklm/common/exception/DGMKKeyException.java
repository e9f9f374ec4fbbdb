/*
 * Checked exception for DGMK key management failures. Apart from two public message id constants,
 * it adds nothing to DGMKException but its type, which lets a catch block single out key errors.
 */
package com.ibm.tklm.common.exception;

/**
 * This exception class is used to return the error code/message of the DGMK Key
 * Management APIs.
 * 
 * 
 */
public class DGMKKeyException extends DGMKException {

	private static final long serialVersionUID = 2704044502943551105L;

	/**
	 * Message id constant. When passed as msg, it is the key that KLMException.getMessage formats.
	 * If the bundle lacks the key, the text falls back to the id itself plus any tokens.
	 */
	public static final String DGMK_MASTERKEY_ENABLED = "CTGKM3295E";

	public static final String DGMK_MASTERKEY_DISABLED = "CTGKM3296E";

	public DGMKKeyException() {
		super();
	}

	public DGMKKeyException(String msg) {
		super(msg);
	}

	public DGMKKeyException(String msg, Object[] params) {
		super(msg, params);
	}

	public DGMKKeyException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DGMKKeyException(String msg, Object[] params, Throwable cause) {
		super(msg, params, cause);
	}

	public DGMKKeyException(Throwable cause) {
		super(cause);
	}

	public DGMKKeyException(int major) {
		super(major);
	}

	public DGMKKeyException(int major, int minor, String extraInfo) {
		super(major, minor, extraInfo);
	}

	public DGMKKeyException(int major, int minor, String messageId,
			Object[] args) {
		super(major, minor, messageId, args);

	}

	public DGMKKeyException(byte[] buf, String charset) {
		super(buf, charset);
	}

	public DGMKKeyException(String message, boolean nlsLookup) {
		super(message, nlsLookup);
	}

}
