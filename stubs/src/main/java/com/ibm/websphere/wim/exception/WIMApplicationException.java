// Stand-in for the user-registry manager's application exception (com.ibm.websphere.wim.exception.WIMApplicationException).
package com.ibm.websphere.wim.exception;

public class WIMApplicationException extends WIMException {

    private static final long serialVersionUID = 1L;

    public WIMApplicationException(String messageKey, Object[] messageParams) {
        super(messageKey, messageParams);
    }

    public WIMApplicationException(String message) {
        super(message);
    }
}
