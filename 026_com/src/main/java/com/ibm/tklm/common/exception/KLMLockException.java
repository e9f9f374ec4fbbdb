/*
 * Signals a failed lock, passing a message or message ID, with optional parameters, on to
 * KLMException.
 */
package com.ibm.tklm.common.exception;

/**
 * A KLM lock could not be acquired. Mirrors the KLMException message ID constructors.
 */
public class KLMLockException extends KLMException {

	private static final long serialVersionUID = 1L;

	public KLMLockException(String msg) {
		super(msg);
	}

	public KLMLockException(String msg, Object[] params) {
		super(msg, params);
	}
}
