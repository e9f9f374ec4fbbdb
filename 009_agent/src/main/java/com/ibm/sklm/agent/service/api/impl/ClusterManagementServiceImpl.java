/*
 * Periodic agent service that keeps cluster role data in step, taking one of two paths depending
 * on whether this instance's HADR type is NODE. A NODE instance reads every row of KMT_MM_INSTANCE
 * and asks each acting primary's agent, with request type 37, for the MM property
 * TakeoverChangesetTracking. It copies a true answer into its own MMConfig. Any other instance
 * checks the HADR status output and, only when it is connected and maintenanceOperation is not
 * true, updates the HADR role in the database and then the acting primary flag in config. The
 * interval comes from cluster.management.svc.interval, defaulting to 300.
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

public class ClusterManagementServiceImpl extends AbstractAgentService {

	private long interval = 300;

	private static ClusterManagementServiceImpl clusterManagementService = null;
	private static final String SERVICE_NAME = "ClusterManagementService";

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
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
	public void initService(AgentConfigHelper agentConfig, Map customProps) throws AgentException {
	}

	/**
	 * Returns 0 on success and 3 when the NODE path throws or the other path skips for
	 * maintenance; a disconnected HADR state or a failure during the role updates still returns 0.
	 */
	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException {
		final String METHOD_NAME = "performService()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		MMConfig mmConf = TKLMUtil.getMMConfig();

		boolean isMaintenance = false;
		int retVal = 0;
		final String MM_INST_GET_ACTP = "SELECT * FROM KMT_MM_INSTANCE";
		Object propValue = null;
		if (selfInst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
			// use service to get the property from the acting primary
			Connection connection = null;
			try {
				// The finally block below closes this connection on every outcome, including a
				// failed query or a failed agent call.
				connection = SKLMAgentUtil.getConnection(30);
				PreparedStatement stmt = connection.prepareCall(MM_INST_GET_ACTP);
				List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
				ResultSet rs = stmt.executeQuery();
				// All rows are collected first, so the agent calls below run only after the result
				// set has been fully read.
				while (rs.next()) {
					instances.add(SKLMAgentUtil.processResultSet(rs));
				}
				// Each acting primary is asked in turn, so with several of them the last answer
				// wins, and with none propValue stays null; a reply with non-zero status aborts
				// the whole NODE path with retVal 3.
				for (KMTMultiMasterInstance inst : instances) {
					if (inst.getActingPrimary()) {
						Properties props = new Properties();
						props.setProperty("type", "MM");
						props.setProperty("property", "TakeoverChangesetTracking");
						props.setProperty("operationType", "GET");
						AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
						agentServiceParameters.setType(37);
						agentServiceParameters.setParams(props);
						AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(inst.getIpHostname(), inst.getAgentPort(), agentServiceParameters);
						if (response.getStatus() != 0)
							throw new AgentException(response.getMessage());
						propValue = response.getParams().getProperty("property");
					} else {
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Do nothing. This instance is not acting primary.");
					}
				}
				boolean isTrackingEnabled = false;
				// Only a String equal to "true", ignoring case, enables tracking; a false or
				// missing answer leaves the local setting as it was instead of clearing it.
				if (propValue != null && propValue instanceof String && "true".equalsIgnoreCase(propValue.toString())) {
					isTrackingEnabled = true;
				}
				if (isTrackingEnabled) {
					mmConf.add("TakeoverChangesetTracking", "true");
					mmConf.write();
				}
			} catch (Exception e) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Error while updating Acting primary", e);
				retVal = 3;
			} finally {
				if (connection != null) {
					SKLMAgentUtil.closeConnection(connection);
				}
			}
		}
		// This test is the exact negation of the NODE test above, so each call takes exactly one
		// of the two paths.
		if (selfInst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {

			// Get DB2 HADR status
			AbstractAgentCmdExecUtil cmdUtil = AbstractAgentCmdExecUtil.newInstance();
			String runHADRStatusCmd = cmdUtil.getDb2HadrStatus();

			// Check HADR connection status
			if ((runHADRStatusCmd != null) && (runHADRStatusCmd.indexOf("HADR_CONNECT_STATUS = CONNECTED") >= 0)) {
				String hadrConnectionStatus = "CONNECTED";
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "hadrConnectionStatus = " + hadrConnectionStatus);
				// check maintenanceOperation property, if maintenanceOperation property set to true, do not call cluster management service.
				try {
					// A failed read leaves isMaintenance false, so the updates still run.
					String propertyValue = (String) mmConf.get("maintenanceOperation");
					if (propertyValue != null && propertyValue instanceof String && "true".equalsIgnoreCase(propertyValue.toString())) {
						isMaintenance = true;
					}
				} catch (Exception e) {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Exception while reading the property", e);
				}

				if (!isMaintenance) {
					try {
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Initiating clusterManagementService()");

						// Update hadr role in DB
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Update role in DB)");
						// The role goes to the database before the acting primary flag goes to
						// config; if the role update throws, the config step is skipped and the
						// exception is only logged.
						SKLMAgentUtil.updateHadrRoleInDB();

						// Update acting primary status in config
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Update acting primary in config");
						SKLMAgentUtil.updateActingPrimaryInConfig();
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "finished clusterManagementService()");
					} catch (Exception e) {
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Exception while running cluster management Service", e);
					}
				} else {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "isMaintenance flag is true, skipping cluster management service execution");
					// Skipping for maintenance reports 3, the same code as a NODE-path failure.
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

	/**
	 * Same lookup as the trust store service but with key cluster.management.svc.interval; a
	 * missing key or a read error gives 300.
	 */
	@Override
	public long getInterval() {
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			intervalStr = (String) config.get("cluster.management.svc.interval");
			if (intervalStr != null) {
				return Long.parseLong(intervalStr);
			}

		} catch (KLMException e) {
			debug.trace("AGENT", CLASS_NAME, "getInterval", "Error while reading the interval", e);
		}
		return interval;
	}
}
