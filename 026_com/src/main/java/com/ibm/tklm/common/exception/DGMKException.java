/*
 * Shared base for the DGMK exception types. Each constructor only forwards to the matching
 * KLMException constructor, so message lookup, tokens, major and minor codes, and the REST
 * response code all come from there.
 */
package com.ibm.tklm.common.exception;

/**
 * This exception class is used to return the error code/message of the DGMK
 * APIs.
 * 
 * 
 */
public class DGMKException extends KLMException {

	private static final long serialVersionUID = 401712605808511600L;

	public DGMKException() {
		super();
	}

	public DGMKException(String msg) {
		super(msg);
	}

	public DGMKException(String msg, Object[] params) {
		super(msg, params);
	}

	/**
	 * Of the constructors that take a cause, only this one makes getLocalizedMessage return the
	 * cause's own localized message instead of doing a resource lookup.
	 */
	public DGMKException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DGMKException(String msg, Object[] params, Throwable cause) {
		super(msg, params, cause);
	}

	public DGMKException(Throwable cause) {
		super(cause);
	}

	public DGMKException(int major) {
		super(major);
	}

	public DGMKException(int major, int minor, String extraInfo) {
		super(major, minor, extraInfo);
	}

	public DGMKException(int major, int minor, String messageId, Object[] args) {
		super(major, minor, messageId, args);

	}

	public DGMKException(byte[] buf, String charset) {
		super(buf, charset);
	}

	public DGMKException(String message, boolean nlsLookup) {
		super(message, nlsLookup);
	}

}
