/*
 * Handles an agent request that reconfigures database HADR from a flat set of payload properties.
 * It builds a primary instance from the PRIMARY_* keys and one standby instance per index from the
 * STANDBY_i_* keys, validating each one as it is built. It then hands the primary and the standby
 * list to AgentDBUpdationService.updateDbHadrConfiguration and sends that call's return value back
 * with status 0. A validation failure stops the request with status 1 before the update service is
 * ever called, and exceptions are mapped to one of two error message keys.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.SKLMCommonValidator;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentUpdateHADRDBServiceRequestProcessor extends AgentRequestProcessor {

	/**
	 * Fixed identifier returned by getRequestId for this processor type.
	 */
	private final int REQUEST_ID = 6;

	public AgentUpdateHADRDBServiceRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	/**
	 * Returns true only when the database port, agent port, host name and database name all pass,
	 * checked in that order and stopping at the first failure; the database name is checked with
	 * SKLMAgentUtil.validateDBName against the primary from the agent's instance configuration,
	 * while the HADR port and user name are not checked.
	 */
	private boolean validateInput(KMTMultiMasterInstance instance) {
		boolean retVal = false;
		String methodName = "validateInput";

		int dbPort = instance.getDbPort();
		int agenPort = instance.getAgentPort();

		retVal = SKLMCommonValidator.validatePort(dbPort);
		if (retVal) {
			retVal = SKLMCommonValidator.validatePort(agenPort);
		}
		if (retVal) {
			retVal = SKLMCommonValidator.validateHostName(instance.getIpHostname());
		}

		if (retVal) {

			/*
			 * check primary instance database is used
			 */
			KMTMultiMasterInstance primaryInst = null;
			try {
				// If the agent configuration cannot supply the primary, the input is treated as
				// invalid instead of letting the AgentException reach run.
				primaryInst = AgentConfigHelper.getInstance().getInstanceConfig(false).getPrimary();
			} catch (AgentException e) {
				debug.trace("AGENT", CLASS_NAME, methodName, "Error : ", e);
				return false;
			}

			retVal = SKLMAgentUtil.validateDBName(instance.getDbName(), primaryInst);
		}

		return retVal;
	}

	@Override
	public void run() {

		final String methodName = "run()";
		String message = "Update HADR DB Services successful";
		debug.entry("AGENT", CLASS_NAME, methodName);
		int retVal = -1;
		try {
			Properties requestProperties = payload.getProperties();
			debug.trace("AGENT", CLASS_NAME, methodName, "requestProperties=" + requestProperties);
			final String PRIMARY_PREFIX = "PRIMARY";
			KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
			primaryInstance.setIpHostname(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "IP_HOSTNAME"));
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric property;
			// that lands in the Throwable handler below and is reported with status 1.
			primaryInstance.setHadrPort(Integer.parseInt(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "HADR_PORT")));
			primaryInstance.setDbName(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "DB_NAME"));
			primaryInstance.setAgentPort(Integer.parseInt(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "AGENT_PORT")));
			primaryInstance.setDbPort(Integer.parseInt(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "DB_PORT")));
			primaryInstance.setDbUserName(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "DB_USERNAME"));
			debug.trace("AGENT", CLASS_NAME, methodName, "primaryInstance=" + primaryInstance);

			// The primary is validated before any standby key is read, so an invalid primary never
			// reaches the update service.
			if (!validateInput(primaryInstance)) {
				message = "CTGKM3226E";
				debug.trace("AGENT", CLASS_NAME, methodName, "Value is not valid !");
				sendResponse(1, resource.getFormattedString(message, new Object[] { "Primary IP/Host Name" }));
				debug.exit("AGENT", CLASS_NAME, methodName);
				return;
			}

			final String STANDBY_PREFIX = "STANDBY";
			// STANDBY_COUNT must be present and numeric; a value of 0 or less skips the loop and
			// an empty standby list is still passed on. Example: a count of 2 reads
			// STANDBY_0_IP_HOSTNAME through STANDBY_1_DB_USERNAME.
			String countStr = requestProperties.getProperty(STANDBY_PREFIX + "_" + "COUNT");
			int count = Integer.parseInt(countStr);
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			for (int i = 0; i < count; i++) {
				KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
				instance.setIpHostname(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "IP_HOSTNAME"));
				instance.setHadrPort(Integer.parseInt(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "HADR_PORT")));
				instance.setDbName(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "DB_NAME"));
				instance.setAgentPort(Integer.parseInt(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "AGENT_PORT")));
				instance.setDbPort(Integer.parseInt(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "DB_PORT")));
				instance.setDbUserName(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "DB_USERNAME"));

				// One invalid standby aborts the whole request, and the standbys already built are
				// discarded.
				if (!validateInput(instance)) {
					message = "CTGKM3226E";
					debug.trace("AGENT", CLASS_NAME, methodName, "Value is not valid !");
					sendResponse(1, resource.getFormattedString(message, new Object[] { "Primary IP/Host Name" }));
					debug.exit("AGENT", CLASS_NAME, methodName);
					return;
				}

				standbyInstances.add(instance);

			}
			debug.trace("AGENT", CLASS_NAME, methodName, "standbyInstances=" + standbyInstances);

			AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService.getInstance();

			retVal = agentDbUpdationService.updateDbHadrConfiguration(primaryInstance, standbyInstances);

			// Status 0 is sent whatever value the service returns; the value is only appended to
			// the text, e.g. "..., retVal = 0".
			sendResponse(0, message + ", retVal = " + retVal);

		} catch (AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "Update HADR DB Service" }));
		} catch (Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "Update HADR DB Service" }));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);

	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
