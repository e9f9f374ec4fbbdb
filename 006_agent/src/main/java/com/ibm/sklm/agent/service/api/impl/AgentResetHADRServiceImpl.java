/*
 * Resets HADR across a primary and its standbys by sending a fixed series of numbered agent
 * requests to each node's host and agent port through SKLMAgentUtil, checking each reply's status
 * before going on. The primary is deactivated and stopped first, then each standby in list order;
 * next each standby and then the primary receive a type 6 request carrying instanceProperties;
 * last each standby is activated and started, and the primary is started. The first failure ends
 * the series at that point, and steps already done are not undone. The variable instanceForLogging
 * follows the node being addressed, so the failure trace can name it.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.service.api.AgentResetHADRService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.List;
import java.util.Properties;

/**
 * This agent services implementation class for resetting the HADR on the KMT
 * based multi master instance
 */
public class AgentResetHADRServiceImpl extends AgentResetHADRService {

	private static final String PLUGIN_NAME = "AGENT";
	private static AgentLogger debug = AgentLogger.getInstance();
	private static String CLASS_NAME = AgentResetHADRServiceImpl.class
			.getName();

	/**
	 * Read once for each new service object; when false, trace messages show asterisks in place of
	 * host names.
	 */
	private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	
	/**
	 * Method to validate the status of the response
	 * 
	 * @param response
	 * @throws AgentException
	 */
	private void validateResponse(AgentServiceResponseParameters response)
			throws AgentException {
		// Any nonzero status counts as failure, and the agent's message becomes the exception
		// text; in resetHADR the catch block then wraps this exception once more.
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}

	/**
	 * This method implements the logic to reset HADR on the node instances
	 */
	@Override
	public void resetHADR(KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> standbyInstances,
			Properties instanceProperties) throws AgentException {
		String methodName = "resetHADR(primaryInstance, standbyInstances, instanceProperties)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		AgentServiceRequestParameters agentServiceParameters = null;
		AgentServiceResponseParameters response = null;
		// Set to the primary before the try block, so the catch block has a node to name even if
		// the first request fails.
		KMTMultiMasterInstance instanceForLogging = primaryInstance;
		try {

			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Deactivating DB HADR on Primary instance : "
								+ primaryInstance.getIpHostname());
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Deactivating DB HADR on Primary instance : ******");
			}
			agentServiceParameters = new AgentServiceRequestParameters();
			// Type 22 is the request this method logs as deactivating DB HADR; it carries no
			// parameters, and the primary receives it before any standby does.
			agentServiceParameters.setType(22);
			agentServiceParameters.setParams(null);
			response = SKLMAgentUtil
					.executeAgentService(primaryInstance.getIpHostname(),
							primaryInstance.getAgentPort(),
							agentServiceParameters);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Response : "
					+ response);
			validateResponse(response);

			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Stopping DB HADR on Primary instance : "
								+ primaryInstance.getIpHostname());
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Stopping DB HADR on Primary instance : ******");
			}
			instanceForLogging = primaryInstance;
			agentServiceParameters = new AgentServiceRequestParameters();
			// Type 10 is the request logged as stopping DB HADR; its reply is checked but not
			// traced, unlike the other requests.
			agentServiceParameters.setType(10);
			agentServiceParameters.setParams(null);
			response = SKLMAgentUtil
					.executeAgentService(primaryInstance.getIpHostname(),
							primaryInstance.getAgentPort(),
							agentServiceParameters);
			validateResponse(response);

			// Each standby is deactivated and then stopped before the next one is touched. An
			// empty list moves straight on to the update phase, and a null list fails here and is
			// wrapped by the catch block.
			for (KMTMultiMasterInstance instance : standbyInstances) {
				instanceForLogging = instance;
				if (shouldDisplaySecretTags) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Deactivate DB HADR on instance : "
									+ instance.getIpHostname());
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Deactivate DB HADR on instance : ******");
				}

				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(22);
				agentServiceParameters.setParams(null);
				response = SKLMAgentUtil.executeAgentService(
						instance.getIpHostname(), instance.getAgentPort(),
						agentServiceParameters);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Response : "
						+ response);
				validateResponse(response);

				if (shouldDisplaySecretTags) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Stopping DB HADR on instance : "
									+ instance.getIpHostname());
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Stopping DB HADR on instance : ******");
				}
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(10);
				agentServiceParameters.setParams(null);
				response = SKLMAgentUtil.executeAgentService(
						instance.getIpHostname(), instance.getAgentPort(),
						agentServiceParameters);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Response : "
						+ response);
				validateResponse(response);

			}

			// The updates begin only after every node has been stopped, and the standbys are
			// updated before the primary. The same instanceProperties object goes to every node,
			// so any change to it between calls would reach later nodes.
			for (KMTMultiMasterInstance instance : standbyInstances) {
				instanceForLogging = instance;
				if (shouldDisplaySecretTags) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Updatding HADR on StandBy Instance : "
									+ instance.getIpHostname());
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Updatding HADR on StandBy Instance : ******");
				}
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(6);
				agentServiceParameters.setParams(instanceProperties);
				response = SKLMAgentUtil.executeAgentService(
						instance.getIpHostname(), instance.getAgentPort(),
						agentServiceParameters);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Response : "
						+ response);
				validateResponse(response);

				if (shouldDisplaySecretTags) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Updated HADR on StandBy Instance : "
									+ instance.getIpHostname());
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Updated HADR on StandBy Instance : ******");
				}
			}

			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Updating HADR on Primary Instance : "
								+ primaryInstance.getIpHostname());
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Updating HADR on Primary Instance : ******");
			}
			// Resetting this is needed because the standby loop left it pointing at the last
			// standby.
			instanceForLogging = primaryInstance;
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(6);
			agentServiceParameters.setParams(instanceProperties);
			response = SKLMAgentUtil.executeAgentService(
					primaryInstance.getIpHostname(),
					primaryInstance.getAgentPort(), agentServiceParameters);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Response : "
					+ response);
			validateResponse(response);
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Updated HADR on Primary Instance : "
								+ primaryInstance.getIpHostname());
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Updated HADR on Primary Instance : ******");
			}

			// Start-up runs in the opposite order to shutdown: each standby is activated with type
			// 23 and started with type 9, and the primary is started only after all of them.
			for (KMTMultiMasterInstance instance : standbyInstances) {
				instanceForLogging = instance;
				if (shouldDisplaySecretTags) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Activate DB HADR on instance : "
									+ instance.getIpHostname());
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Activate DB HADR on instance : ******");
				}
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(23);
				agentServiceParameters.setParams(null);
				response = SKLMAgentUtil.executeAgentService(
						instance.getIpHostname(), instance.getAgentPort(),
						agentServiceParameters);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Response : "
						+ response);
				validateResponse(response);
				if (shouldDisplaySecretTags) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Starting DB on instance : "
									+ instance.getIpHostname());
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Starting DB on instance : ******");
				}
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters
						.setType(9);
				agentServiceParameters.setParams(null);
				response = SKLMAgentUtil.executeAgentService(
						instance.getIpHostname(), instance.getAgentPort(),
						agentServiceParameters);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Response : "
						+ response);
				validateResponse(response);
			}

			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Starting DB on Primary Instance : "
								+ primaryInstance.getIpHostname());
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Starting DB on Primary Instance : ******");
			}
			// The primary is started last, so it comes up after every standby has been activated
			// and started.
			instanceForLogging = primaryInstance;
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(9);
			agentServiceParameters.setParams(null);
			response = SKLMAgentUtil.executeAgentService(
					primaryInstance.getIpHostname(),
					primaryInstance.getAgentPort(), agentServiceParameters);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Response : "
					+ response);
			validateResponse(response);
		} catch (Throwable e) {
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Failed to Reset HADR -"
								+ instanceForLogging.getIpHostname(), e);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Failed to Reset HADR - ******", e);
			}
			throw new AgentException(e);
		}
	}

}
