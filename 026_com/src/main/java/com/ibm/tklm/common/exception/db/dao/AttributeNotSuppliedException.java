/*
 * Data store exception for an attribute that was not supplied; each constructor only forwards its
 * arguments to the matching TklmDataStoreException constructor, so message ID, arguments, cause
 * and the message-with-flag form behave exactly as in the parent.
 */
package com.ibm.tklm.common.exception.db.dao;

public class AttributeNotSuppliedException extends TklmDataStoreException {

	private static final long serialVersionUID = -9072506919349521373L;

	public AttributeNotSuppliedException() {}

	public AttributeNotSuppliedException(String messageID, Object[] args) {
		super(messageID, args);
	}

	public AttributeNotSuppliedException(String messageID, Object[] args, Throwable cause) {
		super(messageID, args, cause);
	}

	public AttributeNotSuppliedException(String messageID, Throwable cause) {
		super(messageID, cause);
	}

	public AttributeNotSuppliedException(String messageID) {
		super(messageID);
	}

	public AttributeNotSuppliedException(Throwable cause) {
		super(cause);
	}

	public AttributeNotSuppliedException(String message, boolean nls) {
		super(message, nls);
	}
}
