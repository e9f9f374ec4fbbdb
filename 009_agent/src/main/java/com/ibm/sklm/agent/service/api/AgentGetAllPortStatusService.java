package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.service.api.impl.AgentGetAllPortStatusServiceImpl;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.Map;

public abstract class AgentGetAllPortStatusService {

	private static AgentGetAllPortStatusService agentGetAllPortStatusService = null;
	
	/**
	 * Creates the implementation on first call and returns that same instance afterwards. The null
	 * check is not synchronized.
	 */
	public static AgentGetAllPortStatusService getInstance() throws AgentException{

		if(agentGetAllPortStatusService == null){
			agentGetAllPortStatusService = new AgentGetAllPortStatusServiceImpl();
		}
		return agentGetAllPortStatusService;
	}
	
	/**
	 * gives all available ports and their corresponding statuses based on available services
	 * @param selfConn
	 * @param selfInst
	 * @return
	 * @throws AgentException
	 */
	public abstract Map<String, Integer> getAllPortsStatus(Connection selfConn, KMTMultiMasterInstance selfInst) throws AgentException;
}
