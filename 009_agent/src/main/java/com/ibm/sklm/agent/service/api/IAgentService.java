/*
 * Defines the contract each agent service implements: set up with the agent configuration and a
 * property map, perform one round of work on a connection and the local instance, tear down, and
 * report a name and an interval. Extending Runnable lets a service be handed to a thread or
 * scheduler, with AbstractAgentService.run() driving performService.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.Map;

/**
 * 
 * Interface implemented by all different agent services
 *
 */
public interface IAgentService extends Runnable {
	
	/**
	 * ServiceManager matches these names as substrings of the configured service list.
	 */
	public static final String PORT_MONITORING_SERVICE = "PortMonitoring";
	public static final String AGENT_MONITORING_SERVICE = "AgentMonitoring";
	public static final String TAKE_OVER_SERVICE = "TakeOverService";
	public static final String DATA_SYNCHRONIZE_SERVICE = "DataSynchronizeService";
	public static final String AGENT_MAINTENANCE_SERVICE = "AgentMaintenanceService";
	public static final String NOTIFICATION_SERVICE = "NotificationService";
	public static final String TRUSTSTORE_SERVICE = "TruststoreUpdateService";
	public static final String CLUSTER_MANAGEMENT_SERVICE = "ClusterManagementService";
	
	public void initService(AgentConfigHelper agentConfig, Map miscProps) throws AgentException;
	public int performService(Connection selfConn, KMTMultiMasterInstance selfInst) throws AgentException;
	public void destroyService() throws AgentException;
	public String getName();
	public long getInterval();
}
