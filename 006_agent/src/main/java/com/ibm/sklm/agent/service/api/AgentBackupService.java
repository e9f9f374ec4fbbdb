/*
 * Lazily creates one AgentBackupServiceImpl on the first getInstance call and returns that same
 * object afterwards; callers then invoke backup() on it.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.service.api.impl.AgentBackupServiceImpl;
import com.ibm.tklm.common.agent.exception.AgentException;

public abstract class AgentBackupService {
	private static AgentBackupService agentBackupService = null;
	
	public static AgentBackupService getInstance() throws AgentException {
		if(agentBackupService == null) {
			agentBackupService = new AgentBackupServiceImpl();
		}
		return agentBackupService;
	}
	
	public abstract void backup() throws AgentException;
}
