/*
 * Sets up HADR between a primary and its standbys, and pushes settings to a group of nodes,
 * through sequences of agent requests sent with SKLMAgentUtil.executeAgentService. setupHADR
 * checks and backs up the primary, then transfers and restores that backup on each standby,
 * applies type 6 settings everywhere, and restarts the standbys before the primary. Standbys named
 * in newStandbyInstancesMap are first backed up themselves, and each of those backups is recorded
 * as a BackupInstanceDetail. If any step fails, each recorded standby is sent a restore of its own
 * backup before the error is rethrown. updateWAS sends the same type 12 properties to every node
 * and then the primary, and on failure re-sends them with both server names set to localhost.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.service.api.AgentSetupHADRService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps no per-call state in fields; each setupHADR call builds its own list of backup details.
 */
public class AgentSetupHADRServiceImpl extends AgentSetupHADRService {

	private static final String PLUGIN_NAME = "AGENT";
	private static AgentLogger debug = AgentLogger.getInstance();

	private static String CLASS_NAME = AgentSetupHADRServiceImpl.class
			.getName();

	public AgentSetupHADRServiceImpl() throws AgentException {
		super();

	}

	/**
	 * Treats status 0 as the only success value. Any other status becomes an AgentException with
	 * the agent's message, which the callers' catch blocks wrap again.
	 */
	private void validateResponse(AgentServiceResponseParameters response)
			throws AgentException {
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}

	/**
	 * Pairs a standby with the Properties returned by its own type 7 response. The setupHADR catch
	 * block later sends those same Properties back to that standby as type 8 parameters.
	 */
	public static class BackupInstanceDetail {
		private KMTMultiMasterInstance instance;
		private Properties backupProperties;

		public BackupInstanceDetail() {
			super();
		}

		public BackupInstanceDetail(KMTMultiMasterInstance instance,
				Properties backupProperties) {
			super();
			this.instance = instance;
			this.backupProperties = backupProperties;
		}

		public KMTMultiMasterInstance getInstance() {
			return instance;
		}

		public void setInstance(KMTMultiMasterInstance instance) {
			this.instance = instance;
		}

		public Properties getBackupProperties() {
			return backupProperties;
		}

		public void setBackupProperties(Properties backupProperties) {
			this.backupProperties = backupProperties;
		}

	}

	/**
	 * Request order matters here. The primary's backup properties must exist before any standby
	 * transfer, and every standby is restored and configured before the primary's type 6 request
	 * and the restarts.
	 */
	@Override
	public void setupHADR(KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> standbyInstances,
			Map<String, KMTMultiMasterInstance> newStandbyInstancesMap,
			Properties instanceProperties) throws AgentException {
		String methodName = "setupHADR(primaryInstance, standbyInstances, newStandbyInstancesMap, instanceProperties)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		// Declared outside the try so the catch can see it. An entry is added only after a
		// standby's backup response has passed validation, so only those standbys are restored on
		// failure.
		List<BackupInstanceDetail> standbyBackupDetails = new ArrayList<BackupInstanceDetail>();
		try {

			// Host and port are read once and reused for every request to the primary.
			String primaryIpHostname = primaryInstance.getIpHostname();
			int primaryPort = primaryInstance.getAgentPort();

			// validate prerequisites on the primary
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(5);
			agentServiceParameters.setParams(null);

			AgentServiceResponseParameters response = SKLMAgentUtil
					.executeAgentService(primaryIpHostname, primaryPort,
							agentServiceParameters);
			validateResponse(response);

			// back up the primary database
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(7);
			// This same Properties object is reused as the type 7 parameters for each new standby,
			// so all of them get backupFolder "initialbackup" as well.
			Properties backupParams = new Properties();
			backupParams.put(
					"backupFolder",
					"initialbackup");
			agentServiceParameters.setParams(backupParams);

			response = SKLMAgentUtil.executeAgentService(primaryIpHostname,
					primaryPort, agentServiceParameters);
			validateResponse(response);

			// Supplies backupFilePath, backupTimeStamp and rollforwardStopTime for every standby.
			// Properties rejects null values, so a missing key makes the later put throw
			// NullPointerException, which the catch handles like any other failure.
			Properties backupProperties = response.getParams();

			// stop the primary database
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(10);
			agentServiceParameters.setParams(null);

			response = SKLMAgentUtil.executeAgentService(primaryIpHostname,
					primaryPort, agentServiceParameters);
			validateResponse(response);

			// Membership is tested by host name against the map's keys only; the map's values are
			// not read. Map entries whose host is not in standbyInstances are ignored.
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				// new standbys are backed up first so they can be rolled back on failure
				if (newStandbyInstancesMap.containsKey(standbyInstance
						.getIpHostname())) {
					agentServiceParameters = new AgentServiceRequestParameters();
					agentServiceParameters
							.setType(7);
					agentServiceParameters.setParams(backupParams);

					response = SKLMAgentUtil.executeAgentService(
							standbyInstance.getIpHostname(), standbyInstance
									.getAgentPort(), agentServiceParameters);
					validateResponse(response);
					standbyBackupDetails.add(new BackupInstanceDetail(
							standbyInstance, response.getParams()));
				}

				// transfer the primary backup file to the standby
				agentServiceParameters = new AgentServiceRequestParameters();
				// The transfer request goes to the primary, not the standby, and names the standby
				// as the destination. The port is passed as a string, so for example 9443 becomes
				// "9443".
				agentServiceParameters
						.setType(11);
				Properties inputParams = new Properties();
				inputParams.put(
						"filePath",
						backupProperties
								.get("backupFilePath"));
				inputParams
						.put(
								"destinationIp",
								standbyInstance.getIpHostname());
				inputParams
						.put(
								"destinationPort",
								standbyInstance.getAgentPort() + "");
				agentServiceParameters.setParams(inputParams);
				response = SKLMAgentUtil.executeAgentService(primaryIpHostname,
						primaryPort, agentServiceParameters);
				validateResponse(response);
				// The "filePath" returned by the transfer, not the primary's original
				// backupFilePath, is used as the restore path on the standby.
				Properties transferProperties = response.getParams();

				// restore the transferred backup on the standby
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(8);
				inputParams = new Properties();
				inputParams
						.put(
								"backupFilePath",
								transferProperties
										.get("filePath"));
				inputParams
						.put(
								"backupTimeStamp",
								backupProperties
										.get("backupTimeStamp"));

				inputParams
						.put(
								"rollforwardStopTime",
								backupProperties
										.get("rollforwardStopTime"));

				agentServiceParameters.setParams(inputParams);
				response = SKLMAgentUtil.executeAgentService(standbyInstance
						.getIpHostname(), standbyInstance.getAgentPort(),
						agentServiceParameters);
				validateResponse(response);

				// update HADR configuration on the standby
				agentServiceParameters = new AgentServiceRequestParameters();
				// Every standby receives the same instanceProperties object, and the primary
				// receives it after the loop.
				agentServiceParameters
						.setType(6);
				agentServiceParameters.setParams(instanceProperties);
				response = SKLMAgentUtil.executeAgentService(standbyInstance
						.getIpHostname(), standbyInstance.getAgentPort(),
						agentServiceParameters);
				validateResponse(response);
			}

			// update HADR configuration on the primary
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(6);
			agentServiceParameters.setParams(instanceProperties);
			response = SKLMAgentUtil.executeAgentService(primaryIpHostname,
					primaryPort, agentServiceParameters);
			validateResponse(response);

			// restart each standby database
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(10);
				agentServiceParameters.setParams(null);

				response = SKLMAgentUtil.executeAgentService(standbyInstance
						.getIpHostname(), standbyInstance.getAgentPort(),
						agentServiceParameters);
				validateResponse(response);

				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(9);
				agentServiceParameters.setParams(null);
				response = SKLMAgentUtil.executeAgentService(standbyInstance
						.getIpHostname(), standbyInstance.getAgentPort(),
						agentServiceParameters);
				validateResponse(response);
			}

			// start the primary database
			agentServiceParameters = new AgentServiceRequestParameters();
			// The primary is started only after every standby has passed both restart requests.
			agentServiceParameters
					.setType(9);
			agentServiceParameters.setParams(null);
			response = SKLMAgentUtil.executeAgentService(primaryIpHostname,
					primaryPort, agentServiceParameters);
			validateResponse(response);
		} catch (Throwable e) {
			// restore the new standbys from their own backups
			Iterator<BackupInstanceDetail> standByIterator = standbyBackupDetails
					.iterator();
			while (standByIterator.hasNext()) {
				BackupInstanceDetail backupInstanceDetail = standByIterator
						.next();
				KMTMultiMasterInstance standbyInstance = backupInstanceDetail
						.getInstance();

				AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(8);
				Properties backupProperties = backupInstanceDetail
						.getBackupProperties();
				// Writes the flag into the stored Properties object itself, so that object is
				// changed as well as sent.
				backupProperties.put(
						"restoreComplete",
						"true");
				agentServiceParameters.setParams(backupProperties);
				// Each restore has its own try block, so a failed restore is logged and the loop
				// continues with the next standby. The original failure is still rethrown
				// afterwards.
				try {
					AgentServiceResponseParameters response = SKLMAgentUtil
							.executeAgentService(standbyInstance
									.getIpHostname(), standbyInstance
									.getAgentPort(), agentServiceParameters);
					validateResponse(response);

				} catch (Exception e1) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Failed to restore back the standby-"
									+ standbyInstance, e1);
				}

			}
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
			// Wraps the cause, so callers always see an AgentException.
			throw new AgentException(e);
		}
		// Reached only on success; the failure path leaves by the throw above.
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	/**
	 * On failure, the caller's wasProperties is changed in place: both server names become
	 * "localhost". The whole update then runs again on every node and the primary. A failure in
	 * that second run is only logged, and the first error is the one thrown. The caller's
	 * Properties keeps the localhost values afterwards.
	 */
	@Override
	public void updateWAS(KMTMultiMasterInstance primaryInstance,List<KMTMultiMasterInstance> nodeInstances,
			Properties wasProperties) throws AgentException {
		String methodName = "updateWAS(standbyInstances, wasProperties)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		try
		{
			updateWASInternal(primaryInstance, nodeInstances, wasProperties);
		}
		catch (Throwable e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
			
			// reset the values to local
			wasProperties.setProperty("primaryDbServerName", "localhost");
			wasProperties.setProperty("alternateServerName","localhost");
			
			try
			{
				updateWASInternal(primaryInstance, nodeInstances, wasProperties);
			}
			catch (Exception e1) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,"Rollback of WAS failed", e1);
			}
			
			throw new AgentException(e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);

	}
	
	/**
	 * Sends one type 12 request per node in list order, then one to the primary if it is non-null,
	 * all with the same wasProperties. It stops at the first non-zero status, so nodes earlier in
	 * the list may already be updated. This is why updateWAS re-sends to all of them.
	 */
	private void updateWASInternal(KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> nodeInstances, Properties wasProperties) throws Exception, AgentException {
		String methodName = "updateWASInternal";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "primaryInstance="+primaryInstance+" ,nodeInstances="+nodeInstances );
		
		// An empty node list sends nothing to the nodes; the primary, when given, is still
		// updated.
		for (KMTMultiMasterInstance nodeInstance : nodeInstances) {
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(12);
			agentServiceParameters.setParams(wasProperties);
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"calling was update service for IP="
								+ nodeInstance.getIpHostname());
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"calling was update service for IP= ******");
			}
			AgentServiceResponseParameters response = SKLMAgentUtil
					.executeAgentService(nodeInstance.getIpHostname(),
							nodeInstance.getAgentPort(), agentServiceParameters);
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response for was update service for IP="
								+ nodeInstance.getIpHostname() + " is "
								+ response);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response for was update service for IP=****** is "
								+ response);
			}
			// Checking after each node stops the loop before the next node is contacted.
			validateResponse(response);

		}
		// the primary instance, when given, is updated as well
		if(primaryInstance!=null){
			
			int primaryPort = primaryInstance.getAgentPort();
	
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(12);
			agentServiceParameters.setParams(wasProperties);
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"calling was update service for IP="
								+ primaryInstance.getIpHostname()+" port="+primaryPort);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"calling was update service for IP= ******"+" port="+primaryPort);
			}
			AgentServiceResponseParameters response = SKLMAgentUtil
					.executeAgentService(primaryInstance.getIpHostname(),
							primaryPort, agentServiceParameters);
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response for was update service for IP="
								+ primaryInstance.getIpHostname() + " is "
								+ response);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response for was update service for IP= ****** is "
								+ response);
			}
			// A failure here leaves every node already updated, and updateWAS then re-sends to all
			// of them.
			validateResponse(response);
		}
		
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

}
