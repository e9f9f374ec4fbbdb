// Stand-in for the exception a user-registry plug-in throws to stop an operation
// (com.ibm.websphere.wim.exception.SubscriberException).
package com.ibm.websphere.wim.exception;

import com.ibm.websphere.wim.pluginmanager.context.SubscriberExecStatus;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SubscriberException extends WIMException {

    private static final long serialVersionUID = 1L;

    private final SubscriberExecStatus execStatus;

    private final String resourceBundle;

    /** The key is looked up in the named resource bundle; params fill its placeholders. */
    public SubscriberException(SubscriberExecStatus execStatus, String messageKey, String resourceBundle, Object[] params) {
        super(messageKey, params);
        this.execStatus = execStatus;
        this.resourceBundle = resourceBundle;
    }

    public SubscriberException(SubscriberExecStatus execStatus, String message) {
        this(execStatus, message, null, null);
    }

    /** The bundle's text for the key, or the key itself when there is no bundle or no such key. */
    @Override
    protected String getPattern() {
        if (resourceBundle != null && getMessageKey() != null) {
            try {
                return ResourceBundle.getBundle(resourceBundle).getString(getMessageKey());
            } catch (MissingResourceException e) {
                // fall back to the key
            }
        }
        return getMessageKey();
    }
}
