// Stand-in for the installer agent's location-check extension point (com.ibm.cic.agent.core.api.ILocationCheck).
package com.ibm.cic.agent.core.api;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface ILocationCheck {

    IStatus run(IProfile profile, IAgentJobType type, IProgressMonitor monitor);
}
