// Stand-in for the user-registry manager's failed password check (com.ibm.websphere.wim.exception.PasswordCheckFailedException).
package com.ibm.websphere.wim.exception;

public class PasswordCheckFailedException extends WIMApplicationException {

    private static final long serialVersionUID = 1L;

    public PasswordCheckFailedException(String messageKey, Object[] messageParams) {
        super(messageKey, messageParams);
    }

    public PasswordCheckFailedException(String message) {
        super(message);
    }
}
