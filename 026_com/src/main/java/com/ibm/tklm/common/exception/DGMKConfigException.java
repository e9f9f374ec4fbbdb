/*
 * Checked exception for DGMK configuration failures. Each constructor passes its arguments
 * unchanged to DGMKException and so on to KLMException. The two public constants are message ids
 * that callers can pass as the message.
 */
package com.ibm.tklm.common.exception;

/**
 * This exception class is used to return the error code/message of the DGMK
 * Config APIs.
 * 
 * 
 */
public class DGMKConfigException extends DGMKException {

	private static final long serialVersionUID = 3953941864000300363L;

	/**
	 * This is a message id string. When used as msg with the (String, Object[]) constructors, it
	 * becomes the key that getMessage looks up, and params fill its tokens.
	 */
	public static final String DGMK_UPDATECONFIG_FAILED_ALREADYEXISTS = "CTGKM3297E";
	public static final String DGMK_UPDATECONFIG_FAILED_NOTSUPPORTED = "CTGKM3298E";

	public DGMKConfigException() {
		super();
	}

	public DGMKConfigException(String msg) {
		super(msg);
	}

	public DGMKConfigException(String msg, Object[] params) {
		super(msg, params);
	}

	public DGMKConfigException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DGMKConfigException(String msg, Object[] params, Throwable cause) {
		super(msg, params, cause);
	}

	public DGMKConfigException(Throwable cause) {
		super(cause);
	}

	public DGMKConfigException(int major) {
		super(major);
	}

	public DGMKConfigException(int major, int minor, String extraInfo) {
		super(major, minor, extraInfo);
	}

	public DGMKConfigException(int major, int minor, String messageId,
			Object[] args) {
		super(major, minor, messageId, args);

	}

	public DGMKConfigException(byte[] buf, String charset) {
		super(buf, charset);
	}

	/**
	 * When nlsLookup is true, message is a resource key and is resolved once, here.
	 */
	public DGMKConfigException(String message, boolean nlsLookup) {
		super(message, nlsLookup);
	}

}
