// Stand-in for the installer agent's status factory (com.ibm.cic.agent.core.api.IMStatuses).
package com.ibm.cic.agent.core.api;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public enum IMStatuses {

    ERROR(IStatus.ERROR);

    private static final String PLUGIN_ID = "com.ibm.cic.agent.core";

    private final int severity;

    IMStatuses(int severity) {
        this.severity = severity;
    }

    /** A status of this severity; the message is bound with args when there are any. */
    public IStatus get(String uuid, String explanation, String userAction, int code, String message, Object... args) {
        return new Status(severity, PLUGIN_ID, code, args.length == 0 ? message : NLS.bind(message, args), null);
    }
}
