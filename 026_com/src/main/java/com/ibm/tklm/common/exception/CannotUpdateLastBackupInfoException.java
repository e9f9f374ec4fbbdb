package com.ibm.tklm.common.exception;

/**
 * Only a cause can be supplied; no message key of its own is set.
 */
public class CannotUpdateLastBackupInfoException extends KLMException {
	private static final long serialVersionUID = 528701891278989925L;

	/** This constructor shall not be used directly. */
    private CannotUpdateLastBackupInfoException() {
    }

    /**
     * The cause's toString() becomes the message ID, since no key is passed.
     */
    public CannotUpdateLastBackupInfoException(Throwable cause) {
        super(cause);
    }
}
