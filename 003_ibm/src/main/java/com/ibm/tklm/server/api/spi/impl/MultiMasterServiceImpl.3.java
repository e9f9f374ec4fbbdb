package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

public class MultiMasterServiceImpl implements MultiMasterServiceSpi {

	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();

	private AuthorizationService authService;

	/**
	 * These are relative REST paths, passed to the per-instance agent calls below.
	 */
	public static String AGENT_START_DB2_SCHEDULERS_URL = "SKLM/rest/v1/ckms/servermanagement/startDB2andSchedulers";
	public static String AGENT_STOP_DB2_SCHEDULERS_URL = "SKLM/rest/v1/ckms/servermanagement/stopDB2ResourcesAndScheduler";
	public static String AGENT_RESTART_SERVERS_URL = "SKLM/rest/v1/ckms/servermanagement/restartServer";

	// Restarts the local server after a short delay so the current request can complete
	private static class RestartThread extends Thread {

		@Override
		public void run() {
			try {
				try {
					// An interruption only cuts the 10000 ms (10 s) wait short; the restart below
					// still runs.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					debug.trace("server", "RestartThread", "run", e.getLocalizedMessage(), e);
				}
				RestartWebSphereServer.restart();
			} catch (KLMException e) {
				debug.trace("server", "RestartThread", "run", e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public void setupHADR(KLMUserSession user, KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> standbyInstances, List<KMTMultiMasterInstance> newStandbyInstances)
			throws KLMException {
		String methodName = "setupHADR(user, primaryInstance, standbyInstances, newStandbyInstances)";

		debug.serviceEntry("server", CLASS_NAME, methodName, new Object[] { primaryInstance, standbyInstances, newStandbyInstances });

		// The permission check comes before any parameters are built or any agent call is made.
		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(14);

		Map<String, KMTMultiMasterInstance> newStandbyInstanceMap = new HashMap<>();
		if (newStandbyInstances != null) {
			for (KMTMultiMasterInstance instance : newStandbyInstances) {
				// Duplicate hostnames keep the first instance. IS_NEW below is decided by hostname
				// alone, so any standby that shares a new instance's hostname is flagged new.
				if (newStandbyInstanceMap.get(instance.getIpHostname()) == null) {
					newStandbyInstanceMap.put(instance.getIpHostname(), instance);
				}
			}
		}

		Properties properties = new Properties();

		int standbyIndex = 0;
		if (standbyInstances != null) {
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				// Keys are numbered from 0 in list order. Two standbys give STANDBY_0_IP_HOSTNAME,
				// STANDBY_1_IP_HOSTNAME and so on, with STANDBY_COUNT "2".
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "IP_HOSTNAME", standbyInstance.getIpHostname());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "HADR_PORT", "" + standbyInstance.getHadrPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_NAME", standbyInstance.getDbName());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "AGENT_PORT", "" + standbyInstance.getAgentPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_PORT", "" + standbyInstance.getDbPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_USERNAME", standbyInstance.getDbUserName());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "IS_NEW", ""
								+ (newStandbyInstanceMap.containsKey(standbyInstance.getIpHostname())));

				standbyIndex++;
			}
		}
		// This is written even when standbyInstances is null, giving "0", so the receiver always
		// finds a count.
		properties.put("STANDBY_COUNT", "" + standbyIndex);

		properties.put("PRIMARY_" + "IP_HOSTNAME",
				primaryInstance.getIpHostname());
		properties.put("PRIMARY_" + "HADR_PORT",
				"" + primaryInstance.getHadrPort());
		properties.put("PRIMARY_" + "DB_NAME",
				primaryInstance.getDbName());
		properties.put("PRIMARY_" + "AGENT_PORT",
				"" + primaryInstance.getAgentPort());
		properties.put("PRIMARY_" + "DB_PORT",
				"" + primaryInstance.getDbPort());
		properties.put("PRIMARY_" + "DB_USERNAME",
				primaryInstance.getDbUserName());

		agentServiceParameters.setParams(properties);

		debug.trace("server", CLASS_NAME, methodName, "properties=" + properties);
		debug.trace("server", CLASS_NAME, methodName, "agentServiceParameters=" + agentServiceParameters);

		try {
			// The request always goes to this node's own agent, not to the primary or standby
			// hosts named in the properties.
			KMTMultiMasterInstance self = getMyNodeInstance();

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(),
					self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);

	}

	@Override
	public void synchDBAfterClusterMerge(KLMUserSession user, KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> standbyInstances) throws KLMException {
		String methodName = "setupHADR(user, primaryInstance, standbyInstances, newStandbyInstances)";

		debug.serviceEntry("server", CLASS_NAME, methodName, new Object[] { primaryInstance, standbyInstances });

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		// This builds the same STANDBY_* and PRIMARY_* keys as setupHADR and sends them the same
		// way to this node's agent.
		agentServiceParameters.setType(41);

		Map<String, KMTMultiMasterInstance> newStandbyInstanceMap = new HashMap<>();

		Properties properties = new Properties();

		int standbyIndex = 0;
		if (standbyInstances != null) {
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "IP_HOSTNAME", standbyInstance.getIpHostname());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "HADR_PORT", "" + standbyInstance.getHadrPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_NAME", standbyInstance.getDbName());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "AGENT_PORT", "" + standbyInstance.getAgentPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_PORT", "" + standbyInstance.getDbPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_USERNAME", standbyInstance.getDbUserName());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "IS_NEW", ""
								+ (newStandbyInstanceMap.containsKey(standbyInstance.getIpHostname())));

				standbyIndex++;
			}
		}
		properties.put("STANDBY_COUNT", "" + standbyIndex);

		properties.put("PRIMARY_" + "IP_HOSTNAME",
				primaryInstance.getIpHostname());
		properties.put("PRIMARY_" + "HADR_PORT",
				"" + primaryInstance.getHadrPort());
		properties.put("PRIMARY_" + "DB_NAME",
				primaryInstance.getDbName());
		properties.put("PRIMARY_" + "AGENT_PORT",
				"" + primaryInstance.getAgentPort());
		properties.put("PRIMARY_" + "DB_PORT",
				"" + primaryInstance.getDbPort());
		properties.put("PRIMARY_" + "DB_USERNAME",
				primaryInstance.getDbUserName());

		agentServiceParameters.setParams(properties);

		debug.trace("server", CLASS_NAME, methodName, "properties=" + properties);
		debug.trace("server", CLASS_NAME, methodName, "agentServiceParameters=" + agentServiceParameters);

		try {
			KMTMultiMasterInstance self = getMyNodeInstance();

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(),
					self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

	}

	private void validateResponse(AgentServiceResponseParameters response) throws AgentException {
		// Status 0 is the only success value. The agent's message becomes the exception text.
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}

	@Override
	public void updateWASCfg(KLMUserSession user, List<KMTMultiMasterInstance> allInstances,
			List<KMTMultiMasterInstance> updateInstances) throws KLMException {
		String methodName = "updateWASCfg(user, allInstances, updateInstances)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(15);

		List<KMTMultiMasterInstance> standbyInstances = new ArrayList<>();
		KMTMultiMasterInstance primaryInstance = null;

		// Instances of any other HADR type are left out. If several are PRIMARY, the last one in
		// the list wins.
		for (KMTMultiMasterInstance instance : allInstances) {
			if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				standbyInstances.add(instance);
				debug.trace("server", CLASS_NAME, methodName,
						KMTMultiMasterInstance.HADR_TYPE.STANDBY + ": " + instance.getIpHostname());
			}

			if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
				primaryInstance = instance;
				debug.trace("server", CLASS_NAME, methodName,
						KMTMultiMasterInstance.HADR_TYPE.PRIMARY + ": " + instance.getIpHostname());
			}
		}

		String dbName = primaryInstance.getDbName();

		String primaryDbServerName = primaryInstance.getIpHostname();
		String primaryDbportNumber = "" + primaryInstance.getDbPort();
		String alternateServerName = "";
		String alternatePortNumber = "";

		// Standbys are put in ascending priority order, so a priority-1 standby comes before a
		// priority-2 one in the alternate lists.
		Collections.sort(standbyInstances, (s1, s2) -> s1.getStandbyPriorityIndex() - s2.getStandbyPriorityIndex());

		int numberOfStandbys = standbyInstances.size();

		// The host and port lists are built in the same order, so their positions pair up. For
		// example, hostA:50000 and hostB:50001 give "hostA,hostB" and "50000,50001". With no
		// standbys, both stay empty strings.
		for (int i = 0; i < numberOfStandbys; i++) {

			KMTMultiMasterInstance instance = standbyInstances.get(i);
			alternateServerName += instance.getIpHostname();
			if (i < (numberOfStandbys - 1)) {
				alternateServerName += ",";
			}
			alternatePortNumber += instance.getDbPort();
			if (i < (numberOfStandbys - 1)) {
				alternatePortNumber += ",";
			}

		}

		String logInstances = "primaryDbServerName: " + primaryDbServerName + ", primaryDbportNumber: "
				+ primaryDbportNumber + ", alternateServerName: " + alternateServerName + ", alternatePortNumber: "
				+ alternatePortNumber;

		debug.trace("server", CLASS_NAME, methodName, "logInstances: " + logInstances);

		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty("primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber", primaryDbportNumber);
		wasDatasourceProperties.setProperty("alternateServerName", alternateServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber", alternatePortNumber);

		int nodeIndex = 0;

		// The NODE_* keys list the nodes whose datasource settings are updated, separate from the
		// standby lists above. A null list gives NODE_COUNT "0".
		if (updateInstances != null) {
			for (KMTMultiMasterInstance nodeInstance : updateInstances) {
				wasDatasourceProperties.put("NODE_" + nodeIndex + "_"
						+ "IP_HOSTNAME", nodeInstance.getIpHostname());
				wasDatasourceProperties.put("NODE_" + nodeIndex + "_"
						+ "AGENT_PORT", "" + nodeInstance.getAgentPort());

				nodeIndex++;
			}
		}

		wasDatasourceProperties.put("NODE_COUNT", "" + nodeIndex);

		agentServiceParameters.setParams(wasDatasourceProperties);

		try {
			KMTMultiMasterInstance self = getMyNodeInstance();

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(),
					self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);

			validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);

	}

	@Override
	public void stopDB2ResourcesAndSchedulers(KLMUserSession user, List<KMTMultiMasterInstance> instances)
			throws KLMException {
		String methodName = "stopDB2ResourcesAndSchedulers(user, instances)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			// Instances are handled one at a time, and the loop stops at the first non-zero code.
			// Instances handled before it keep their new state.
			for (KMTMultiMasterInstance instance : instances) {
				debug.trace("server", CLASS_NAME, methodName, "instance=" + instance);
				int code = executeServiceForInstance(instance, AGENT_STOP_DB2_SCHEDULERS_URL);
				if (code != 0) {
					throw new KLMException("Failed to stop db2 resources on Instance-" + instance);
				}
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	@Override
	public void startDB2ResourcesAndSchedulers(KLMUserSession user, List<KMTMultiMasterInstance> instances)
			throws KLMException {
		String methodName = "startDB2ResourcesAndSchedulers(user, instances)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			for (KMTMultiMasterInstance instance : instances) {
				debug.trace("server", CLASS_NAME, methodName, "instance=" + instance);
				int code = executeServiceForInstance(instance, AGENT_START_DB2_SCHEDULERS_URL);
				if (code != 0) {
					throw new KLMException("Failed to start db2 resources on Instance-" + instance);
				}
			}

		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	@Override
	public void restartServers(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "restartServers(user, instances)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {

			KMTMultiMasterInstance selfInstance = null;
			Properties sklmProps = TKLMUtil.getSKLMProperties();
			String ipHostname = sklmProps.getProperty("Hostname");

			for (KMTMultiMasterInstance instance : instances) {
				debug.trace("server", CLASS_NAME, methodName, "instance=" + instance);
				int code = -1;
				// The local node is found by comparing hostnames, ignoring case, against the
				// Hostname property from the SKLM properties.
				if (instance.getIpHostname().equalsIgnoreCase(ipHostname)) {
					selfInstance = instance;
					code = 0;
				} else {
					// Remote nodes are asked to restart first; the local node is never sent a
					// restart request, because restarting it would end this process before the
					// other nodes are reached.
					code = executeServiceForInstanceWithoutLogut(instance, AGENT_RESTART_SERVERS_URL);
				}

				if (code != 0) {
					throw new KLMException("Failed to restart the server on Instance-" + instance);
				}
			}

			// The local restart starts only after every remote call returned 0. A failure throws
			// first, and this node keeps running.
			if (selfInstance != null) {
				RestartThread restartThread = new RestartThread();
				restartThread.start();
			}

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	@Override
	public void updateWASCfgForLocalDB(KLMUserSession user, KMTMultiMasterInstance targetInstance) throws KLMException {
		String methodName = "updateWASCfgForLocalDB(user, targetInstance)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(15);

		String dbName = targetInstance.getDbName();

		String primaryDbServerName = targetInstance.getIpHostname();
		String primaryDbportNumber = "" + targetInstance.getDbPort();

		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty("primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber", primaryDbportNumber);
		// The alternate server and port repeat the primary's, so the datasource has only the
		// target instance to connect to.
		wasDatasourceProperties.setProperty("alternateServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber", primaryDbportNumber);

		int nodeIndex = 0;
		// This uses the same key layout as updateWASCfg with exactly one node: NODE_0_* and
		// NODE_COUNT "1".
		wasDatasourceProperties.put("NODE_" + nodeIndex + "_"
				+ "IP_HOSTNAME", targetInstance.getIpHostname());
		wasDatasourceProperties.put("NODE_" + nodeIndex + "_"
				+ "AGENT_PORT", "" + targetInstance.getAgentPort());
		nodeIndex++;

		wasDatasourceProperties.put("NODE_COUNT", "" + nodeIndex);

		agentServiceParameters.setParams(wasDatasourceProperties);

		try {
			KMTMultiMasterInstance self = getMyNodeInstance();

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(),
					self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);

			// Unlike validateResponse, a non-zero status here gives a fixed message rather than
			// the agent's.
			if (response.getStatus() != 0) {
				throw new KLMException("UpdateWASCfgForLocalDB failed");
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}
}
