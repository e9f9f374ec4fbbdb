/*
 * Sets up HADR for a primary and its standbys, and pushes WAS settings to nodes, by sending
 * numbered agent requests through SKLMAgentUtil and checking each reply's status. The setup sends
 * type 5 to the primary, backs the primary up into "initialbackup" and sends it type 10. For each
 * standby in turn, it backs up the standby first if the standby is new, has the primary send its
 * backup file there, restores that file on the standby and sends type 6 with instanceProperties.
 * The primary then gets type 6, each standby gets type 10 and then 9, and the primary gets 9 last.
 * If any step fails, every new standby whose own backup succeeded is restored from that backup.
 * The WAS update sends type 12 to each node and then to the primary; on failure it reruns the
 * update with the server names set to "localhost".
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
 * This agent services implementation class for setting up the HADR on the KMT
 * based multi master instance
 */
public class AgentSetupHADRServiceImpl extends AgentSetupHADRService {

	private static final String PLUGIN_NAME = "AGENT";
	private static AgentLogger debug = AgentLogger.getInstance();
	private static String CLASS_NAME = AgentSetupHADRServiceImpl.class
			.getName();

	/**
	 * Read once for each new service object; when false, host names in WAS update traces are
	 * replaced with asterisks.
	 */
	private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	
	/**
	 * Creates the setup HADR agent service
	 * 
	 * @throws AgentException
	 */
	public AgentSetupHADRServiceImpl() throws AgentException {
	}

	/**
	 * Method to validate the status of the response
	 * 
	 * @param response
	 * @throws AgentException
	 */
	private void validateResponse(AgentServiceResponseParameters response)
			throws AgentException {
		// Any nonzero status is a failure; the reply's message becomes the AgentException text and
		// stops the calling sequence.
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}

	/**
	 * Pairs a standby with the Properties returned by that standby's own backup request, so the
	 * setup failure handler can send those same properties back in a restore request.
	 */
	public static class BackupInstanceDetail {

		private KMTMultiMasterInstance instance;
		private Properties backupProperties;

		public BackupInstanceDetail() {

		}

		public BackupInstanceDetail(KMTMultiMasterInstance instance,
				Properties backupProperties) {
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
	 * This method implements the logic to setup the HADR on the node instance
	 */
	@Override
	public void setupHADR(KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> standbyInstances,
			Map<String, KMTMultiMasterInstance> newStandbyInstancesMap,
			Properties instanceProperties) throws AgentException {
		String methodName = "setupHADR(primaryInstance, standbyInstances, newStandbyInstancesMap, instanceProperties)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		// Declared outside the try block so the catch block can see it; it holds only new standbys
		// whose backup has already succeeded, in the order they were backed up.
		List<BackupInstanceDetail> standbyBackupDetails = new ArrayList<BackupInstanceDetail>();

		try {
			String primaryIpHostname = primaryInstance.getIpHostname();
			int primaryPort = primaryInstance.getAgentPort();

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(5);
			agentServiceParameters.setParams(null);
			AgentServiceResponseParameters response = SKLMAgentUtil
					.executeAgentService(primaryIpHostname, primaryPort,
							agentServiceParameters);
			validateResponse(response);

			// back up the primary database into the initial backup folder
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(7);
			Properties backupParams = new Properties();
			backupParams.put("backupFolder", "initialbackup");
			agentServiceParameters.setParams(backupParams);
			response = SKLMAgentUtil.executeAgentService(primaryIpHostname,
					primaryPort, agentServiceParameters);
			validateResponse(response);

			// The primary's backup reply supplies backupFilePath, backupTimeStamp and
			// rollforwardStopTime for every standby. A key missing from it yields null, and
			// Properties.put then throws NullPointerException, which the catch block handles like
			// any other failure.
			Properties backupProperties = response.getParams();

			agentServiceParameters = new AgentServiceRequestParameters();
			// Type 10 reaches the primary only after its backup has succeeded, so the backup is
			// always taken first.
			agentServiceParameters.setType(10);
			agentServiceParameters.setParams(null);
			response = SKLMAgentUtil.executeAgentService(primaryIpHostname,
					primaryPort, agentServiceParameters);
			validateResponse(response);
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {

				// new standbys are backed up first so they can be restored on failure
				if (newStandbyInstancesMap.containsKey(standbyInstance
						.getIpHostname())) {
					agentServiceParameters = new AgentServiceRequestParameters();
					agentServiceParameters
							.setType(7);
					agentServiceParameters.setParams(backupParams);
					response = SKLMAgentUtil.executeAgentService(
							standbyInstance.getIpHostname(),
							standbyInstance.getAgentPort(),
							agentServiceParameters);
					validateResponse(response);

					standbyBackupDetails.add(new BackupInstanceDetail(
							standbyInstance, response.getParams()));
				}
				// send the primary backup file to the standby agent
				agentServiceParameters = new AgentServiceRequestParameters();
				// This transfer request goes to the primary's agent, not to the standby; the
				// standby's address and port travel as parameters, and the port is turned into a
				// string by concatenating it with "".
				agentServiceParameters
						.setType(11);
				Properties inputParams = new Properties();
				inputParams.put("filePath",
						backupProperties.get("backupFilePath"));
				inputParams.put("destinationIp",
						standbyInstance.getIpHostname());
				inputParams.put("destinationPort",
						"" + standbyInstance.getAgentPort());
				agentServiceParameters.setParams(inputParams);
				response = SKLMAgentUtil.executeAgentService(primaryIpHostname,
						primaryPort, agentServiceParameters);
				validateResponse(response);
				// The restore below names the filePath from this transfer reply, not the primary's
				// own backupFilePath, together with the primary's timestamp and stop time.
				Properties transferProperties = response.getParams();

				// restore the transferred backup on the standby
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(8);
				inputParams = new Properties();
				inputParams.put("backupFilePath",
						transferProperties.get("filePath"));
				inputParams.put("backupTimeStamp",
						backupProperties.get("backupTimeStamp"));
				inputParams.put("rollforwardStopTime",
						backupProperties.get("rollforwardStopTime"));
				agentServiceParameters.setParams(inputParams);
				response = SKLMAgentUtil
						.executeAgentService(standbyInstance.getIpHostname(),
								standbyInstance.getAgentPort(),
								agentServiceParameters);
				validateResponse(response);

				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(6);
				// Each standby gets the same instanceProperties object before moving on; the
				// primary receives it only after every standby has been restored.
				agentServiceParameters.setParams(instanceProperties);
				response = SKLMAgentUtil.executeAgentService(
						standbyInstance.getIpHostname(),
						standbyInstance.getAgentPort(), agentServiceParameters);
				validateResponse(response);
			}

			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(6);
			agentServiceParameters.setParams(instanceProperties);
			response = SKLMAgentUtil.executeAgentService(primaryIpHostname,
					primaryPort, agentServiceParameters);
			validateResponse(response);

			// Standbys get type 10 and then type 9 only after the primary has received type 6; the
			// primary gets its own type 9 only after all of them.
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(10);
				agentServiceParameters.setParams(null);
				response = SKLMAgentUtil.executeAgentService(
						standbyInstance.getIpHostname(),
						standbyInstance.getAgentPort(), agentServiceParameters);
				validateResponse(response);

				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(9);
				agentServiceParameters.setParams(null);
				response = SKLMAgentUtil.executeAgentService(
						standbyInstance.getIpHostname(),
						standbyInstance.getAgentPort(), agentServiceParameters);
				validateResponse(response);
			}

			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(9);
			agentServiceParameters.setParams(null);

			response = SKLMAgentUtil
					.executeAgentService(primaryIpHostname, primaryPort,
							agentServiceParameters);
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
				// This changes the Properties object that the standby's backup reply returned,
				// adding a flag before it is sent back as restore input.
				backupProperties.put("restoreComplete", "true");
				agentServiceParameters.setParams(backupProperties);

				try {
					AgentServiceResponseParameters response = SKLMAgentUtil
							.executeAgentService(
									standbyInstance.getIpHostname(),
									standbyInstance.getAgentPort(),
									agentServiceParameters);
					validateResponse(response);
				} catch (Exception e1) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Failed to restore back the standby-"
									+ standbyInstance, e1);
				}
			}
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
			throw new AgentException(e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	/**
	 * This method implements the logic to update the config settings on the WAS
	 * server type
	 */
	@Override
	public void updateWAS(KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> nodeInstances, Properties wasProperties)
			throws AgentException {
		String methodName = "updateWAS(standbyInstances, wasProperties)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		// On any failure the caller's wasProperties object is changed in place, with both server
		// names set to "localhost", and the whole update runs again on every node, including those
		// that had already succeeded. A failure during this rollback is only logged; the first
		// error is the one rethrown.
		try {
			updateWASInternal(primaryInstance, nodeInstances, wasProperties);
		} catch (Throwable e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
			wasProperties.setProperty("primaryDbServerName", "localhost");
			wasProperties.setProperty("alternateServerName", "localhost");
			try {
				updateWASInternal(primaryInstance, nodeInstances, wasProperties);
			} catch (Exception e1) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Rollback of WAS failed", e1);
			}
			throw new AgentException(e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	/**
	 * Sends type 12 with the same wasProperties to each node in list order, then to the primary.
	 * It stops at the first nonzero status, so earlier nodes keep the new settings. An empty list
	 * with a null primary sends nothing.
	 */
	private void updateWASInternal(KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> nodeInstances, Properties wasProperties)
			throws Exception, AgentException {
		String methodName = "updateWASInternal";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
				"primaryInstance=" + primaryInstance + " ,nodeInstances="
						+ nodeInstances);
		for (KMTMultiMasterInstance nodeInstance : nodeInstances) {
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(12);
			agentServiceParameters.setParams(wasProperties);

			if (shouldDisplaySecretTags) {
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
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response for was update service for IP="
								+ nodeInstance.getIpHostname() + " is "
								+ response);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response for was update service for IP=****** is "
								+ response);
			}
			validateResponse(response);
		}
		// The primary is optional: when it is null, only the node list is updated, and the primary
		// is not checked to see whether it also appears in that list.
		if (primaryInstance != null) {
			int primaryPort = primaryInstance.getAgentPort();
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(12);
			agentServiceParameters.setParams(wasProperties);
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"calling was update service for IP="
								+ primaryInstance.getIpHostname() + " port="
								+ primaryPort);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"calling was update service for IP= ****** port="
								+ primaryPort);
			}
			AgentServiceResponseParameters response = SKLMAgentUtil
					.executeAgentService(primaryInstance.getIpHostname(),
							primaryPort, agentServiceParameters);
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response for was update service for IP="
								+ primaryInstance.getIpHostname() + " is "
								+ response);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response for was update service for IP= ****** is "
								+ response);
			}
			validateResponse(response);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

}
