// Stand-in for the user-registry manager's base exception (com.ibm.websphere.wim.exception.WIMException).
package com.ibm.websphere.wim.exception;

import java.text.MessageFormat;

public class WIMException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String messageKey;

    private final Object[] messageParams;

    public WIMException(String messageKey, Object[] messageParams) {
        super(messageKey);
        this.messageKey = messageKey;
        this.messageParams = messageParams;
    }

    public WIMException(String message) {
        this(message, null);
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Object[] getMessageParams() {
        return messageParams;
    }

    /** The message with its parameters filled in. */
    @Override
    public String getMessage() {
        String pattern = getPattern();
        return (pattern == null || messageParams == null) ? pattern : MessageFormat.format(pattern, messageParams);
    }

    /** The text the parameters are filled into; here the key is the text itself. */
    protected String getPattern() {
        return messageKey;
    }
}
