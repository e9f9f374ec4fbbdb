// Stand-in for the outcome a user-registry plug-in reports (com.ibm.websphere.wim.pluginmanager.context.SubscriberExecStatus).
package com.ibm.websphere.wim.pluginmanager.context;

public enum SubscriberExecStatus {
    FAILURE_LITERAL
}
