/*
 * Abstract entry point for resetting HADR. getInstance creates one AgentResetHADRServiceImpl on
 * first use and returns it afterwards.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.service.api.impl.AgentResetHADRServiceImpl;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.List;
import java.util.Properties;

public abstract class AgentResetHADRService {
	private static AgentResetHADRService agentResetHADRService = null;

	public static AgentResetHADRService getInstance() throws AgentException {
		if(agentResetHADRService == null) {
			agentResetHADRService = new AgentResetHADRServiceImpl();
		}
		return agentResetHADRService;
	}
	
	/**
	 * Receives the self instance, the instance list and extra parameters as properties.
	 */
	public abstract void resetHADR(KMTMultiMasterInstance selfInst, List<KMTMultiMasterInstance> instancesList, Properties params) throws AgentException;
}
