/*
 * Checked exception that extends KLMException with two string fields, a message id and an error
 * message, held beside the inherited message and tokens. No constructor sets them, so they stay
 * null until the setters are called, and getMessage does not read them. Each constructor forwards
 * unchanged to KLMException.
 */
package com.ibm.tklm.common.exception;

public class MKMException extends KLMException {

	private static final long serialVersionUID = 1253561574116422999L;
	/**
	 * This is separate from getMessageID, which returns the id given to the constructor.
	 */
	private String tklm_messageId;
	private String errorMessage;

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage
	 *            the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the tklm_messageId
	 */
	public String getTklm_messageId() {
		return tklm_messageId;
	}

	/**
	 * @param tklm_messageId the tklm_messageId to set
	 */
	public void setTklm_messageId(String tklm_messageId) {
		this.tklm_messageId = tklm_messageId;
	}

	public MKMException() {
		super();
	}

	public MKMException(byte[] buf, String charset) {
		super(buf, charset);
	}

	public MKMException(int major, int minor, String messageId, Object[] args) {
		super(major, minor, messageId, args);
	}

	public MKMException(int major, int minor, String extraInfo) {
		super(major, minor, extraInfo);
	}

	public MKMException(int major) {
		super(major);
	}

	public MKMException(String message, boolean nlsLookup) {
		super(message, nlsLookup);
	}

	public MKMException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public MKMException(Throwable cause) {
		super(cause);
	}

	public MKMException(String msg) {
		super(msg);
	}

	/**
	 * The token values fill the placeholders of msg when getMessage looks it up as a message id.
	 */
	public MKMException(String msg, Object[] tokenValues, Throwable cause) {
		super(msg, tokenValues, cause);
	}

	public MKMException(String msg, Object[] tokenValues) {
		super(msg, tokenValues);
	}
}
