// Stand-in for the installer agent's logger factory (com.ibm.cic.agent.core.api.IMLogger).
package com.ibm.cic.agent.core.api;

public class IMLogger {

    public static ILogger getLogger(String name) {
        return new ILogger() {
        };
    }
}
