/*
 * Checked exception the TTLV encoder throws when it cannot encode a value, such as nesting that
 * reaches the limit or an unknown type code.
 */
package com.ibm.tklm.kmip.encoder;

public class EncoderException extends Exception {

	private static final long serialVersionUID = -5418899029634206771L;

	public EncoderException() {
	}

	/**
	 * @param message
	 */
	public EncoderException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public EncoderException(String message, Throwable cause) {
		super(message, cause);
	}

}
