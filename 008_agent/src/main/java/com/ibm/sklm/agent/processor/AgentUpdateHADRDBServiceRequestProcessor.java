/*
 * Applies a new HADR database configuration described by flat request properties. run builds the
 * primary instance from the PRIMARY_* keys and then each standby from the STANDBY_<i>_* keys, up
 * to STANDBY_COUNT. Each instance is checked with validateInput as it is built, and the first
 * invalid one ends the request with a status 1 reply. Only when all are valid does it pass the
 * primary and the standby list to AgentDBUpdationService.updateDbHadrConfiguration and reply with
 * status 0.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.SKLMCommonValidator;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentUpdateHADRDBServiceRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 6;
	
	public AgentUpdateHADRDBServiceRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din,dout, payload );
	}
	
	/**
	 * Checks the DB port, agent port and host name with SKLMCommonValidator, stopping at the first
	 * failure. It then requires the instance DB name to equal the local DB2DBNAME, ignoring case.
	 * Any exception while reading the local properties or comparing, such as a null DB name on the
	 * instance, yields false instead of propagating.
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
		
		// the DB name must match the locally configured DB2 database name
		if (retVal) {
			try{
			// The local name comes from the sklm41properties DB2 property set, so an instance
			// naming another database is rejected even when its host and ports pass.
			Properties db2Props = TKLMUtil.getDB2Properties("sklm41properties");
			String dbName = (String) db2Props.get("DB2DBNAME");

			debug.trace("AGENT", CLASS_NAME, methodName, "dbName=" + dbName);

			retVal = instance.getDbName().equalsIgnoreCase(dbName);
			
			debug.trace("AGENT", CLASS_NAME, methodName, "retVal=" + retVal);
			}catch(Exception e){
				debug.trace("AGENT", CLASS_NAME, methodName, "Error : ", e);
				return false;
			}
		}
		return retVal;
	}
	
	@Override
	public void run() {
		String methodName = "run()";
		String message = "Update HADR DB Services successful";
		debug.entry("AGENT", CLASS_NAME, methodName);
		int retVal = -1;
		try {
			Properties requestProperties = this.payload.getProperties();
			debug.trace("AGENT", CLASS_NAME, methodName, "requestProperties="
					+ requestProperties);
			
			String PRIMARY_PREFIX = "PRIMARY";
			
			KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
			primaryInstance.setIpHostname(requestProperties
					.getProperty(PRIMARY_PREFIX
							+ "_IP_HOSTNAME"));
			// Port keys go through Integer.parseInt, so a missing or non-numeric value throws
			// NumberFormatException, which ends in the Throwable branch with message key
			// CTGKM2996E.
			primaryInstance.setHadrPort(Integer.parseInt(requestProperties
					.getProperty(PRIMARY_PREFIX
							+ "_HADR_PORT")));
			primaryInstance.setDbName(requestProperties
					.getProperty(PRIMARY_PREFIX
							+ "_DB_NAME"));
			primaryInstance.setAgentPort(Integer.parseInt(requestProperties
					.getProperty(PRIMARY_PREFIX
							+ "_AGENT_PORT")));
			primaryInstance.setDbPort(Integer.parseInt(requestProperties
					.getProperty(PRIMARY_PREFIX
							+ "_DB_PORT")));
			primaryInstance.setDbUserName(requestProperties
					.getProperty(PRIMARY_PREFIX
							+ "_DB_USERNAME"));

			debug.trace("AGENT", CLASS_NAME, methodName, "primaryInstance="
					+ primaryInstance);

			if (!validateInput(primaryInstance)) {
				message = "CTGKM3226E";
				debug.trace("AGENT", CLASS_NAME, methodName,
						"Value is not valid !");
				sendResponse(1, resource
						.getFormattedString(message, "Primary IP/Host Name"));
				return;
			}

			// there can be multiple standby instances
			String STANDBY_PREFIX = "STANDBY";

			String countStr = requestProperties.getProperty(STANDBY_PREFIX
					+ "_COUNT");
			// Standby keys are numbered from 0: STANDBY_COUNT 2 reads STANDBY_0_* and STANDBY_1_*.
			// A count of 0 or less leaves the list empty, and a missing count throws as above.
			int count = Integer.parseInt(countStr);
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			for (int i = 0; i < count; i++) {
				KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
				instance.setIpHostname(requestProperties
						.getProperty(STANDBY_PREFIX
								+ "_" + i + "_IP_HOSTNAME"));
				instance.setHadrPort(Integer.parseInt(requestProperties
						.getProperty(STANDBY_PREFIX
								+ "_" + i + "_HADR_PORT")));
				instance.setDbName(requestProperties
						.getProperty(STANDBY_PREFIX
								+ "_" + i + "_DB_NAME"));
				instance.setAgentPort(Integer.parseInt(requestProperties
						.getProperty(STANDBY_PREFIX
								+ "_" + i + "_AGENT_PORT")));
				instance.setDbPort(Integer.parseInt(requestProperties
						.getProperty(STANDBY_PREFIX
								+ "_" + i + "_DB_PORT")));				
				instance.setDbUserName(requestProperties
						.getProperty(STANDBY_PREFIX
								+ "_" + i + "_DB_USERNAME"));

				// One invalid standby rejects the whole request before any update is made, using
				// the same message key and argument as the primary check.
				if (!validateInput(instance)) {
					message = "CTGKM3226E";
					debug.trace("AGENT", CLASS_NAME, methodName,
							"Value is not valid !");
					sendResponse(1, resource
							.getFormattedString(message,
									"Primary IP/Host Name"));
					return;
				}
				standbyInstances.add(instance);
			}

			debug.trace("AGENT", CLASS_NAME, methodName, "standbyInstances="
					+ standbyInstances);

			// call agent services
			AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService
					.getInstance();
			retVal = agentDbUpdationService.updateDbHadrConfiguration(
					primaryInstance, standbyInstances);
			// The success reply appends the service's return value to a plain text message that is
			// not passed through the resource formatter.
			sendResponse(0, message
					+ ", retVal = " + retVal);

		} catch (AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, resource
					.getFormattedString(message, "Update HADR DB Service"));
		} catch (Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, resource
					.getFormattedString(message, "Update HADR DB Service"));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
