/*
 * Declares adding, deleting and looking up configuration values addressed by category and key, and
 * returns a single AgentUpdateConfigServiceImpl that is created on the first getInstance call and
 * reused afterwards.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.service.api.impl.AgentUpdateConfigServiceImpl;
import com.ibm.tklm.common.agent.exception.AgentException;

public abstract class AgentUpdateConfigService {
	
	private static AgentUpdateConfigService agentUpdateConfigService = null;
	
	public static AgentUpdateConfigService getInstance() throws AgentException{

		if(agentUpdateConfigService == null){
			agentUpdateConfigService = new AgentUpdateConfigServiceImpl();
		}
		return agentUpdateConfigService;
	}
	
	public abstract void addConfig(String category, String key, String value) throws AgentException;
	
	public abstract void deleteConfig(String category, String key) throws AgentException;

	public abstract Object getConfig(String category, String key) throws AgentException;
	
}
