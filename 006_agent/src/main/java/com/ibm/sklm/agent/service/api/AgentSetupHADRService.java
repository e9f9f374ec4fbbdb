/*
 * Abstract entry point for HADR setup. getInstance creates one AgentSetupHADRServiceImpl on first
 * use and reuses it. Callers pass the current instance and its remote peers to both operations.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.service.api.impl.AgentSetupHADRServiceImpl;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class AgentSetupHADRService {
	private static AgentSetupHADRService agentSetupHADRService = null;
	
	public static AgentSetupHADRService getInstance() throws AgentException {
		if(agentSetupHADRService == null) {
			agentSetupHADRService = new AgentSetupHADRServiceImpl();
		}
		return agentSetupHADRService;
	}
	
	/**
	 * Takes the current and remote instances plus a properties bag of setup settings.
	 */
	public abstract void updateWAS(KMTMultiMasterInstance currentInstance, List<KMTMultiMasterInstance> remoteInstances, Properties setupHADRProperties) throws AgentException;
	/**
	 * Besides the instances, receives a map of final instances keyed by string and a Properties
	 * object named status.
	 */
	public abstract void setupHADR(KMTMultiMasterInstance currentInstance, List<KMTMultiMasterInstance> remoteInstances, Map<String, KMTMultiMasterInstance> finalInstancesMap, Properties status) throws AgentException;
}
