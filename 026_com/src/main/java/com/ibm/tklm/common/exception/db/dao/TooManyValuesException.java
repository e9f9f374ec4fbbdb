/*
 * Data store exception for too many values; each constructor only forwards its arguments to the
 * matching TklmDataStoreException constructor, so message ID, arguments, cause and the
 * message-with-flag form behave exactly as in the parent.
 */
package com.ibm.tklm.common.exception.db.dao;

public class TooManyValuesException extends TklmDataStoreException {

	private static final long serialVersionUID = -9072506919349521373L;

	public TooManyValuesException() {}

	public TooManyValuesException(String messageID, Object[] args) {
		super(messageID, args);
	}

	public TooManyValuesException(String messageID, Object[] args, Throwable cause) {
		super(messageID, args, cause);
	}

	public TooManyValuesException(String messageID, Throwable cause) {
		super(messageID, cause);
	}

	public TooManyValuesException(String messageID) {
		super(messageID);
	}

	public TooManyValuesException(Throwable cause) {
		super(cause);
	}

	public TooManyValuesException(String message, boolean nls) {
		super(message, nls);
	}
}
