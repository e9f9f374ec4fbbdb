// Stand-in for the installer agent's job type (com.ibm.cic.agent.core.api.IAgentJobType).
package com.ibm.cic.agent.core.api;

public interface IAgentJobType {

    boolean isInstall();
}
