/*
 * Exception type for encryption failures. Each constructor passes its message, optional token
 * values and optional cause unchanged to the matching KLMException constructor.
 */
package com.ibm.tklm.common.util;

import com.ibm.tklm.common.exception.KLMException;

public class EncryptionException extends KLMException {

	private static final long serialVersionUID = -4917572102317642395L;

	public EncryptionException(String msg) {
		super(msg);
	}	

	public EncryptionException(String msg, Object[] tokenValues, Throwable cause) {
		super(msg, tokenValues, cause);
	}
	
	public EncryptionException(String msg, Object[] tokenValues) {
		super(msg, tokenValues);
	}
}
