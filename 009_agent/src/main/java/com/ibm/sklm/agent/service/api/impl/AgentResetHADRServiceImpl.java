/*
 * Resets HADR across a primary and its standbys by sending a fixed sequence of agent requests
 * through SKLMAgentUtil.executeAgentService. Every response goes through validateResponse, so the
 * first non-zero status stops the sequence. The order is: the primary gets types 22 and 10, each
 * standby gets 22 and 10, each standby then the primary gets type 6 with instanceProperties, and
 * each standby gets 23 and 9 before the primary gets 9. With primary P and standbys S1 and S2 that
 * is 14 requests, or 4 + 5n for n standbys. Steps already sent are not undone when a later one
 * fails.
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
 * Holds no instance state; the logger and the two name constants are static, so concurrent
 * resetHADR calls share only the logger.
 */
public class AgentResetHADRServiceImpl extends AgentResetHADRService {

	private static final String PLUGIN_NAME = "AGENT";
	private static AgentLogger debug = AgentLogger.getInstance();

	private static String CLASS_NAME = AgentResetHADRServiceImpl.class
			.getName();

	/**
	 * Status 0 is the only value accepted as success. Any other status raises an AgentException
	 * carrying the agent's message, and resetHADR's catch then wraps it in a second
	 * AgentException.
	 */
	private void validateResponse(AgentServiceResponseParameters response)
			throws AgentException {
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}

	/**
	 * Each phase must finish on every host before the next phase starts. For example, no standby
	 * receives type 6 until both the primary and all standbys have passed their type 22 and type
	 * 10 requests.
	 */
	@Override
	public void resetHADR(KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> standbyInstances,
			Properties instanceProperties) throws AgentException {
		String methodName = "resetHADR(primaryInstance, standbyInstances, instanceProperties)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		AgentServiceRequestParameters agentServiceParameters = null; 
		AgentServiceResponseParameters response = null;
		// Names the host currently being contacted so the catch block can report it. It starts as
		// the primary because the first request goes to the primary.
		KMTMultiMasterInstance instanceForLogging = primaryInstance;
		try {
			// The host name appears in traces only when PropertyChecker.shouldDisplaySecretTags()
			// returns true; otherwise it is masked with asterisks. Every trace below follows this
			// same pattern.
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Deactivating DB HADR on Primary instance : "
								+ primaryInstance.getIpHostname());
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Deactivating DB HADR on Primary instance : ******");
			}

			// A new request object is built for each call, and its params are set explicitly to
			// null for the requests that carry no properties.
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(22);
			agentServiceParameters.setParams(null);
			response = SKLMAgentUtil.executeAgentService(
					primaryInstance.getIpHostname(),
					primaryInstance.getAgentPort(), agentServiceParameters);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Response : "
					+ response);
			// Checking here keeps the primary's type 10 request from being sent when type 22
			// failed.
			validateResponse(response);

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Stopping DB HADR on Primary instance : "
								+ primaryInstance.getIpHostname());
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Stopping DB HADR on Primary instance : ******");
			}
			instanceForLogging = primaryInstance;
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(10);
			agentServiceParameters.setParams(null);

			response = SKLMAgentUtil.executeAgentService(
					primaryInstance.getIpHostname(),
					primaryInstance.getAgentPort(), agentServiceParameters);
			validateResponse(response);

			// Standbys are handled in list order and stop at the first failure, so later standbys
			// receive nothing. An empty list skips this loop and the two later standby loops,
			// leaving only the primary's four requests.
			for (KMTMultiMasterInstance instance : standbyInstances) {
				instanceForLogging = instance;
				if (PropertyChecker.shouldDisplaySecretTags()) {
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

				if (PropertyChecker.shouldDisplaySecretTags()) {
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

			// This loop starts only after every standby has passed both requests of the previous
			// loop. The same instanceProperties object is sent to each standby and later to the
			// primary.
			for (KMTMultiMasterInstance instance : standbyInstances) {
				instanceForLogging = instance;
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug
							.trace(PLUGIN_NAME, CLASS_NAME, methodName,
									"Updatding HADR on StandBy Instance : "
											+ instance.getIpHostname());
				} else {
					debug
							.trace(PLUGIN_NAME, CLASS_NAME, methodName,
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
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Updated HADR on StandBy Instance : "
									+ instance.getIpHostname());

				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Updated HADR on StandBy Instance : ******");

				}

			}

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Updating HADR on Primary Instance : "
								+ primaryInstance.getIpHostname());

			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Updating HADR on Primary Instance : ******");
			}
			// Points the failure report back at the primary, because the loop above left it on the
			// last standby.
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

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Updated HADR on Primary Instance : "
								+ primaryInstance.getIpHostname());
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Updated HADR on Primary Instance : ******");
			}

			// After the primary's type 6 succeeds, each standby gets type 23 and then type 9,
			// again stopping at the first failure.
			for (KMTMultiMasterInstance instance : standbyInstances) {
				
				instanceForLogging =instance;
				
				if (PropertyChecker.shouldDisplaySecretTags()) {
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

				if (PropertyChecker.shouldDisplaySecretTags()) {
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

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Starting DB on Primary Instance : "
								+ primaryInstance.getIpHostname());
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Starting DB on Primary Instance : ******");
			}
			// The primary's type 9 request is sent last, only after every standby has passed the
			// loop above.
			instanceForLogging = primaryInstance;
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(9);
			agentServiceParameters.setParams(null);
			response = SKLMAgentUtil.executeAgentService(
					primaryInstance.getIpHostname(),
					primaryInstance.getAgentPort(), agentServiceParameters);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Response : "
					+ response);
			validateResponse(response);
		} catch (Throwable e) {
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Failed to Reset HADR -"
								+ instanceForLogging.getIpHostname(), e);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Failed to Reset HADR - ******", e);
			}
			// The cause is wrapped, so callers always see an AgentException, even when the cause
			// was already one.
			throw new AgentException(e);
		}
	}

}
