/*
 * For instances whose HADR type is not NODE, reads the DB2 HADR status through the command
 * utility. Only when that output shows a connected state and the maintenanceOperation flag is not
 * true does it act. It first updates the HADR role in the DB and then the acting primary in
 * config. getInstance lazily creates one shared object, and getInterval reads the run period from
 * configuration, falling back to 300.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.Map;

/**
 * ClusterManagementServiceImpl is used for DB2 HADR cluster management service to periodically check the role 
 * of the ACTING PRIMARY node and update in DB  
 * @see AbstractAgentService
 *
 */
public class ClusterManagementServiceImpl extends AbstractAgentService {

	/**
	 * Returned by getInterval when the configuration has no value or cannot be read.
	 */
	private long interval = 300;
	private static ClusterManagementServiceImpl clusterManagementService ;
	private static final String SERVICE_NAME = "ClusterManagementService";

	/**
	 * Unlike the monitor service, this is not synchronized. initialize runs before the null check
	 * and has an empty body.
	 */
	public static ClusterManagementServiceImpl getInstance() throws KLMException{
		initialize();
		if(clusterManagementService == null){
			clusterManagementService = new ClusterManagementServiceImpl();
		}
		return clusterManagementService;
	}

	private static void initialize() throws KLMException {

	}

	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps)	throws AgentException {
		// nothing to do.
	}

	/**
	 * 
	 * @param conn DB connection
	 * @param selfInst KMTMultiMasterInstance instance
	 */
	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException{
		final String METHOD_NAME = "performService()";
		debug.entry("all",CLASS_NAME,METHOD_NAME);
		MMConfig mmConf = TKLMUtil.getMMConfig();
		boolean isMaintenance = false;
		int retVal = 0;
		final String MM_INST_GET_ACTP = "SELECT * FROM KMT_MM_INSTANCE";
		Object propValue =  null;
		// Instances of type NODE skip all work and return 0.
		if(selfInst.getHadrType() !=  KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()){
			AbstractAgentCmdExecUtil cmdUtil = AbstractAgentCmdExecUtil.newInstance();
			String runHADRStatusCmd = cmdUtil.getDb2HadrStatus();
			// The status check is a substring match on the command output, so a null output is
			// treated as not connected.
			if(runHADRStatusCmd != null && runHADRStatusCmd.indexOf("HADR_CONNECT_STATUS = CONNECTED") >= 0){
				String hadrConnectionStatus = "CONNECTED";
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "hadrConnectionStatus = " + hadrConnectionStatus);
				try {
					String propertyValue = (String) mmConf.get("maintenanceOperation");
					// Only a string equal to "true", ignoring case, sets maintenance. A non-String
					// value makes the cast throw, which is caught, so maintenance stays false.
					if(propertyValue != null && propertyValue instanceof String && "true".equalsIgnoreCase(propertyValue.toString())){
						isMaintenance = true;
					}	
				} catch (Exception e) {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
							"Exception while reading the property", e);
				}
				if(!isMaintenance){
					try {
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
								"Initiating clusterManagementService()");
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
								"Update role in DB)");
						// update role in db
						SKLMAgentUtil.updateHadrRoleInDB();
						// update acting primary in config
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
								"Update acting primary in config");
						SKLMAgentUtil.updateActingPrimaryInConfig();
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
								"finished clusterManagementService()");
						retVal = 0 ;
					} catch (Exception e) {
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
								"Exception while running cluster management Service", e);
					}
				} else {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
							"isMaintenance flag is true, skipping cluster management service execution");
					retVal = 3;
				}
			} else {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"Hadr is not in connected state, Skipping execution");
			}
		}
		debug.exit("all",CLASS_NAME,METHOD_NAME);
		return retVal;
	}

	@Override
	public void destroyService() throws AgentException {
		// nothing to do.
	}

	@Override
	public String getName() {
		return SERVICE_NAME;
	}
	@Override
	public long getInterval() {
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			intervalStr = (String) config.get("cluster.management.svc.interval");
			if(intervalStr != null ) {
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			debug.trace("AGENT", CLASS_NAME, "getInterval", "Error while reading the interval", e);
		}
		return interval;//default interval for cluster management service.
	}
}
