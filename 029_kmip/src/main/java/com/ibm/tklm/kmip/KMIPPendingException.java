/*
 * Carries two values from the point where an operation is found to be pending to the place that
 * answers it. It keeps nothing else and has no message text.
 */
package com.ibm.tklm.kmip;

/**
 * Thrown by an operation that is answered later: it carries the operation and the asynchronous
 * correlation value the client polls with.
 */
public class KMIPPendingException extends Exception {

	private static final long serialVersionUID = 1L;

	private int operation;
	/**
	 * Stored and returned as given, without a copy.
	 */
	private byte[] asynchronousCorrelationValue;

	/**
	 * Calls no super constructor with a message, so getMessage gives null.
	 */
	public KMIPPendingException(int operation, byte[] asynchronousCorrelationValue) {
		this.operation = operation;
		this.asynchronousCorrelationValue = asynchronousCorrelationValue;
	}

	/**
	 * The operation and correlation value of a batch item answered as pending.
	 */
	public KMIPPendingException(com.ibm.tklm.kmip.payloads.KMIPPendingResponse response) {
		this(response.getOperation(), response.getAsynchronousCorrelationValue());
	}

	public int getOperation() {
		return operation;
	}

	public byte[] getAsynchronousCorrelationValue() {
		return asynchronousCorrelationValue;
	}
}
