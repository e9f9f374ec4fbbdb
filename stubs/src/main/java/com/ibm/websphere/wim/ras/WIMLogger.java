// Stand-in for the user-registry manager's trace loggers (com.ibm.websphere.wim.ras.WIMLogger).
package com.ibm.websphere.wim.ras;

import java.util.logging.Logger;

public class WIMLogger {

    private WIMLogger() {
    }

    /** The java.util.logging logger of the given name, which carries the trace. */
    public static Logger getTraceLogger(String name) {
        return Logger.getLogger(name);
    }
}
