/*
 * Declares the HADR and WAS start and stop operations, each returning an int code. getInstance
 * creates one AgentStartStopHADRServiceImpl on its first call and returns that same object on
 * every later call.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.service.api.impl.AgentStartStopHADRServiceImpl;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.List;

public abstract class AgentStartStopHADRService {
	
	private static AgentStartStopHADRService agentStartStopHADRService = null;
	
	public static AgentStartStopHADRService getInstance() throws AgentException{

		// If the constructor throws, the field stays null and the next call tries again.
		if(agentStartStopHADRService == null){
			agentStartStopHADRService = new AgentStartStopHADRServiceImpl();
		}
		return agentStartStopHADRService;
	}
	
	public abstract int startHADR(KMTMultiMasterInstance primaryInst, List<KMTMultiMasterInstance> secondaryInstsToDeactivate)throws AgentException;
	public abstract int stopHADR(KMTMultiMasterInstance selfInst, List<KMTMultiMasterInstance> secondaryInstsToDeactivate)throws AgentException;
	public abstract int stopWAS(List<KMTMultiMasterInstance> secondaryInstsToDeactivate)throws AgentException;
	public abstract int startWAS(List<KMTMultiMasterInstance> secondaryInstsToDeactivate)throws AgentException;
}
