// Stand-in for the installer agent's logger (com.ibm.cic.agent.core.api.ILogger); its callers use no member of it.
package com.ibm.cic.agent.core.api;

public interface ILogger {
}
