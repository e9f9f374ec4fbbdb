/*
 * Key server error type; both constructors simply delegate to KLMException, with or without a
 * message.
 */
package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.exception.KLMException;

public class KeyServerException extends KLMException {
	public KeyServerException() {
		super();
	}
	
	public KeyServerException(String str) {
		super(str);
	}
}
