/*
 * Contract for agent services that run as Runnables. The name constants are the tokens
 * ServiceManager searches for in the configured service string. initService prepares a service,
 * performService does one unit of work, and getInterval reports its period.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.Map;

public interface IAgentService extends Runnable {

	public static final String PORT_MONITORING_SERVICE = "PortMonitoring";
	public static final String AGENT_MONITORING_SERVICE = "AgentMonitoring";
	public static final String TAKE_OVER_SERVICE = "TakeOverService";
	public static final String DATA_SYNCHRONIZE_SERVICE = "DataSynchronizeService";
	public static final String AGENT_MAINTENANCE_SERVICE = "AgentMaintenanceService";

	/**
	 * ServiceManager passes a null lastMap here.
	 */
	public void initService(AgentConfigHelper helper, Map lastMap) throws AgentException;

	/**
	 * AbstractAgentService.run may pass a null connection or a null self instance.
	 */
	public int performService(Connection conn, KMTMultiMasterInstance selfInstance) throws AgentException;

	public void destroyService() throws AgentException;

	public String getName();

	public long getInterval();
}
