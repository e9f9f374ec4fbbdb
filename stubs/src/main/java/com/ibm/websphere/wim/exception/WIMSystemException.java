// Stand-in for the user-registry manager's system exception (com.ibm.websphere.wim.exception.WIMSystemException).
package com.ibm.websphere.wim.exception;

public class WIMSystemException extends WIMException {

    private static final long serialVersionUID = 1L;

    public WIMSystemException(String messageKey, Object[] messageParams) {
        super(messageKey, messageParams);
    }
}
