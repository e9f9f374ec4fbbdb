// Stand-in for the failure details handed to a user-registry plug-in's recovery
// (com.ibm.websphere.wim.pluginmanager.context.ExceptionContext).
package com.ibm.websphere.wim.pluginmanager.context;

public interface ExceptionContext {
}
