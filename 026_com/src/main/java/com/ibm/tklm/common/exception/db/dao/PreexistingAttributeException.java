/*
 * Data store exception for an attribute that already exists; each constructor only forwards its
 * arguments to the matching TklmDataStoreException constructor, so message ID, arguments, cause
 * and the message-with-flag form behave exactly as in the parent.
 */
package com.ibm.tklm.common.exception.db.dao;

public class PreexistingAttributeException extends TklmDataStoreException {

	private static final long serialVersionUID = 5470872857869272840L;

	public PreexistingAttributeException() {}

	public PreexistingAttributeException(String messageID, Object[] args) {
		super(messageID, args);
	}

	public PreexistingAttributeException(String messageID, Object[] args, Throwable cause) {
		super(messageID, args, cause);
	}

	public PreexistingAttributeException(String messageID, Throwable cause) {
		super(messageID, cause);
	}

	public PreexistingAttributeException(String messageID) {
		super(messageID);
	}

	public PreexistingAttributeException(Throwable cause) {
		super(cause);
	}

	public PreexistingAttributeException(String message, boolean nls) {
		super(message, nls);
	}
}
