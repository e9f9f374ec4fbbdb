/*
 * Drives HADR and server start/stop across a set of instances by sending numbered request types
 * through SKLMAgentUtil.executeAgentService to each instance's agent host and port. Every public
 * method builds a new AgentServiceRequestParameters per call with null params and checks each
 * reply with validateResponse. It stops at the first failing instance, so instances later in the
 * order are never contacted. Any Throwable is logged and rethrown wrapped in a new AgentException,
 * so a method that returns normally always returns 0. Each method fixes the order in which
 * instances are contacted, and that order is part of the operation.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.service.api.AgentStartStopHADRService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.List;

public class AgentStartStopHADRServiceImpl extends AgentStartStopHADRService {

	private static final String PLUGIN_NAME = "AGENT";
	private static AgentLogger debug = AgentLogger.getInstance();
	private static String CLASS_NAME = AgentStartStopHADRServiceImpl.class.getName();

	/**
	 * Treats any non-zero status as failure and turns the agent's message into an AgentException;
	 * every loop below relies on this to abort on the first bad reply.
	 */
	private void validateResponse(AgentServiceResponseParameters response) throws AgentException {
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}
	
	/**
	 * Sends request type 9 first to every standby in list order and only then to the primary, so a
	 * standby failure means the primary is never contacted; with an empty standby list only the
	 * primary receives the request.
	 */
	@Override
	public int startHADR(KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances)
			throws AgentException {
		String methodName = "startHADR(KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int rc = 0;
		try {
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();

			// Start HADR on the standby
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"In Standby loop : " + standbyInstance.getIpHostname());
				// A new parameters object per instance keeps one request's settings from carrying
				// over to the next send.
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(9);
				agentServiceParameters.setParams(null);
				AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(
						standbyInstance.getIpHostname(), standbyInstance.getAgentPort(), agentServiceParameters);
				validateResponse(response);
			}

			// Start HADR on the primary
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"In Primary instance : " + primaryInstance.getIpHostname());
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(9);
			agentServiceParameters.setParams(null);
			AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(primaryInstance.getIpHostname(),
					primaryInstance.getAgentPort(), agentServiceParameters);
			validateResponse(response);

		} catch (Throwable e) {
			rc = 1;
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
			// An AgentException raised by validateResponse is also caught here and wrapped again,
			// so the agent's message sits in the cause chain.
			throw new AgentException(e);
		}

		return rc;
	}

	/**
	 * Runs in the opposite order to startHADR: the primary gets request type 10 first, then each
	 * standby gets type 22 followed by type 10, with each reply checked before the next send; a
	 * primary failure leaves every standby untouched, and a standby failure leaves the later
	 * standbys untouched.
	 */
	@Override
	public int stopHADR(KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances)
			throws AgentException {

		String methodName = "stopHADR(KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int rc = 0;
		try {
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(10);
			agentServiceParameters.setParams(null);
			AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(primaryInstance.getIpHostname(),
					primaryInstance.getAgentPort(), agentServiceParameters);
			validateResponse(response);
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(22);
				agentServiceParameters.setParams(null);
				response = SKLMAgentUtil.executeAgentService(standbyInstance.getIpHostname(),
						standbyInstance.getAgentPort(), agentServiceParameters);
				validateResponse(response);
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(10);
				agentServiceParameters.setParams(null);
				response = SKLMAgentUtil.executeAgentService(standbyInstance.getIpHostname(),
						standbyInstance.getAgentPort(), agentServiceParameters);
				validateResponse(response);
			}
		} catch (Throwable e) {
			rc = 1;
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
			throw new AgentException(e);
		}

		return rc;
	}

	/**
	 * Sends request type 32 to each instance in list order; an empty list sends nothing and
	 * returns 0.
	 */
	@Override
	public int stopWAS(List<KMTMultiMasterInstance> instances) throws AgentException {
		String methodName = "stopWAS(List<KMTMultiMasterInstance> instances)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int rc = 0;
		try {
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			for (KMTMultiMasterInstance instance : instances) {
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(32);
				agentServiceParameters.setParams(null);
				AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(instance.getIpHostname(),
						instance.getAgentPort(), agentServiceParameters);
				validateResponse(response);
			}
		} catch (Throwable e) {
			rc = 1;
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
			throw new AgentException(e);
		}
		return rc;
	}

	/**
	 * Same loop as stopWAS but with request type 34; the exit trace below is reached only when
	 * every instance succeeded, because the catch always rethrows.
	 */
	@Override
	public int startWAS(List<KMTMultiMasterInstance> instances) throws AgentException {
		String methodName = "startWAS(List<KMTMultiMasterInstance> instances)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int rc = 0;
		try {
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			for (KMTMultiMasterInstance instance : instances) {
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(34);
				agentServiceParameters.setParams(null);
				AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(instance.getIpHostname(),
						instance.getAgentPort(), agentServiceParameters);
				validateResponse(response);
			}
		} catch (Throwable e) {
			rc = 1;
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
			throw new AgentException(e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return rc;
	}

}
