/*
 * Runs one cluster-management pass per scheduled call, and what it does depends on whether this
 * instance's HADR type is NODE. A NODE instance reads every instance row, asks each acting
 * primary's agent for the TakeoverChangesetTracking MM property, and writes "true" into the local
 * MM config when that value comes back. Any other instance checks HADR status output for a
 * connected state. Unless maintenanceOperation is set, it then refreshes the HADR role in the DB
 * and the acting primary in the config. getInterval reads the run period from config and falls
 * back to the field default.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Periodic agent service for cluster management.
 * 
 * On a NODE instance, the takeover changeset tracking flag is fetched from the
 * acting primary instance and, if enabled, stored in the local MM config.
 * On other instances, when HADR is connected and no maintenance operation is
 * in progress, the HADR role is updated in the DB and the acting primary is
 * updated in the config.
 */

public class ClusterManagementServiceImpl extends AbstractAgentService {

	/**
	 * Fallback period that getInterval returns when cluster.management.svc.interval is absent or
	 * cannot be read.
	 */
	private long interval = 300;

	private static ClusterManagementServiceImpl clusterManagementService = null;
	private static final String SERVICE_NAME = "ClusterManagementService";

    /**
     * Runs the empty initialize step first, then creates the shared instance on the first call and
     * returns that same object afterwards.
     */
    public static ClusterManagementServiceImpl getInstance() throws KLMException {

    	initialize();

    	if (clusterManagementService == null) {
    		clusterManagementService = new ClusterManagementServiceImpl();
    	}
    	return clusterManagementService;
    }
    private static void initialize() throws KLMException {

	}
	@Override
	public void initService(AgentConfigHelper agentConfig,
			Map customProps) throws AgentException {

	}

	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException {
		String METHOD_NAME = "performService()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		MMConfig mmConf = TKLMUtil.getMMConfig();
		/*
		 * read the property, if maintenanceOperation is true, Then skip
		 * clusterManagement service execution. If false, go forward with execution
		 */
		boolean isMaintenance = false;
		int retVal = 0;

		// Loads every instance row; the acting primary is picked out in Java below rather than by
		// the query.
		final String MM_INST_GET_ACTP = "SELECT * FROM KMT_MM_INSTANCE";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Object propValue = null;
		
		// The stored HADR type is an int, so it is compared with the enum constant's ordinal.
		if (selfInst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
			
			try 
			{
				stmt = conn.prepareCall(MM_INST_GET_ACTP);
				List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
				rs = stmt.executeQuery();
				while (rs.next()) {
					instances.add(SKLMAgentUtil.processResultSet(rs));
				}
				// A remote GET is sent for each row flagged as acting primary; other rows are only
				// traced.
				for (KMTMultiMasterInstance inst : instances) {
					if (inst.getActingPrimary() == true) {
						
						Properties props = new Properties();
						props.setProperty("type", "MM");
						props.setProperty("property", "TakeoverChangesetTracking");
						props.setProperty("operationType", "GET");
						
						AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
						agentServiceParameters.setType(37);
						agentServiceParameters.setParams(props);

						AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(inst.getIpHostname(),
								inst.getAgentPort(), agentServiceParameters);

						// A non-zero remote status becomes an AgentException, which the catch
						// below turns into return code 3.
						if (response.getStatus() != 0) {
							throw new AgentException(response.getMessage());
						}
						propValue =  response.getParams().getProperty("property");
					} else {
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Do nothing. This instance is not acting primary.");
					}
				}
				boolean isTrackingEnabled = false;
				// Only a String equal to "true", ignoring case, enables tracking. With no acting
				// primary, or any other value, the local config is not written at all, so an
				// earlier "true" is never cleared here.
				if (propValue != null && (propValue instanceof String) && 
						("true".equalsIgnoreCase(propValue.toString()))) {
					isTrackingEnabled = true;
				}
				if(isTrackingEnabled) {
					mmConf.add("TakeoverChangesetTracking", "true");
					mmConf.write();
				}
				retVal = 0;
			} catch (Exception ex) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Error while updating Acting primary", ex);
				// Code 3 covers any failure in the NODE branch: the query, the remote call, or
				// writing the config.
				retVal = 3;
			}finally {
				// Runs on both success and failure, so the cursor and statement are released even
				// when the remote call throws.
				SKLMAgentUtil.closeResultSet(rs);
				SKLMAgentUtil.closeStatement(stmt);
			}
		}
		// This condition is the exact opposite of the NODE check, so each pass runs exactly one of
		// the two branches.
		if (selfInst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {		
			
			AbstractAgentCmdExecUtil cmdUtil = AbstractAgentCmdExecUtil.newInstance();
			String runHADRStatusCmd = cmdUtil.getDb2HadrStatus();
			// Connection is detected by substring search on the status text; null output counts as
			// not connected, and the pass then ends with code 0.
			if(runHADRStatusCmd != null && runHADRStatusCmd.indexOf("HADR_CONNECT_STATUS = CONNECTED") >= 0) {
				String hadrConnectionStatus = "CONNECTED";;
				
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "hadrConnectionStatus = " + hadrConnectionStatus);
				
				try {
					// If reading the flag fails, the error is only traced and isMaintenance stays
					// false, so the update still runs.
					String propertyValue =  (String) mmConf.get("maintenanceOperation");
					if (propertyValue != null && (propertyValue instanceof String) && 
							("true".equalsIgnoreCase(propertyValue.toString()))) {
						isMaintenance = true;
					}
				} catch (Exception ex) {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Exception while reading the property", ex);				
				}
				if(!isMaintenance) {
					try {		
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Initiating clusterManagementService()");
						// update the Cluster Mangement data in DB
						
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Update role in DB)");
						// The role is written to the DB before the acting primary is written to
						// config.
						SKLMAgentUtil.updateHadrRoleInDB();
		
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Update acting primary in config");
						SKLMAgentUtil.updateActingPrimaryInConfig();
						
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "finished clusterManagementService()");
						retVal = 0;
					} catch (Exception ex) {
						// The failure is only traced, so retVal keeps its earlier value of 0.
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Exception while running cluster management Service", ex);
					}
				} else {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "isMaintenance flag is true, skipping cluster management service execution");
					// Code 3 reports that the pass was skipped for maintenance.
					retVal = 3;
				}
			} else {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Hadr is not in connected state, Skipping execution");
			}
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return retVal;
	}

	@Override
	public void destroyService() throws AgentException {
		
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
			// A configured value such as "600" is parsed and returned as 600 in place of the field
			// default.
			intervalStr = (String) config.get("cluster.management.svc.interval");
			if (intervalStr != null) {
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			// A KLMException is traced and control falls through to the default.
			debug.trace("AGENT", CLASS_NAME, "getInterval", "Error while reading the interval", e);
		}

		return interval;
	}
}
