/*
 * Turns a flat set of request properties into primary and standby instance descriptions and asks
 * AgentSetupHADRService to configure HADR with them. The primary is read from PRIMARY_<field>
 * keys. Each standby i from 0 to STANDBY_COUNT minus 1 is read from STANDBY_<i>_<field> keys, and
 * standbys flagged IS_NEW are also indexed by host. The full property set is passed along with the
 * built objects, and the result is reported with status 0 or 1.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentSetupHADRService;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentSetupHADRRequestProcessor extends AgentRequestProcessor {

	/**
	 * Returned by getRequestId to identify this processor.
	 */
	final private int REQUEST_ID = 14;
	public AgentSetupHADRRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	public void run() {
		final String methodName = "run()";
		String message = "Setup HADR Service successful";
		debug.entry("AGENT", CLASS_NAME, methodName);

		try {
			final Properties requestProperties = payload.getProperties();
			debug.trace("AGENT", CLASS_NAME, methodName,
					"requestProperties=" + requestProperties);

			// Keys are formed as prefix, underscore, field, for example PRIMARY_IP_HOSTNAME and
			// PRIMARY_HADR_PORT.
			String PRIMARY_PREFIX = "PRIMARY";
			KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
			primaryInstance.setIpHostname(requestProperties
					.getProperty(PRIMARY_PREFIX + "_" + "IP_HOSTNAME"));
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric port.
			// That exception reaches the Throwable handler and yields status 1 before the service
			// is called.
			primaryInstance.setHadrPort(Integer.parseInt(requestProperties
					.getProperty(PRIMARY_PREFIX + "_" + "HADR_PORT")));
			primaryInstance.setDbName(requestProperties.getProperty(
					PRIMARY_PREFIX + "_" + "DB_NAME"));
			primaryInstance.setAgentPort(Integer.parseInt(requestProperties
					.getProperty(PRIMARY_PREFIX + "_" + "AGENT_PORT")));
			primaryInstance.setDbPort(Integer.parseInt(requestProperties
					.getProperty(PRIMARY_PREFIX + "_" + "DB_PORT")));
			primaryInstance.setDbUserName(requestProperties.getProperty(
					PRIMARY_PREFIX + "_" + "DB_USERNAME"));

			debug.trace("AGENT", CLASS_NAME, methodName,
					"primaryInstance=" + primaryInstance);

			String STANDBY_PREFIX = "STANDBY";
			String countStr = requestProperties.getProperty(STANDBY_PREFIX
					+ "_" + "COUNT");
			// A count of 0 gives an empty list and map, and a missing STANDBY_COUNT throws
			// NumberFormatException.
			int count = Integer.parseInt(countStr);

			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			
			Map<String, KMTMultiMasterInstance> newStandbyInstancesMap = new HashMap<String, KMTMultiMasterInstance>();

			// Example: for i = 1 the loop reads STANDBY_1_IP_HOSTNAME, STANDBY_1_HADR_PORT,
			// STANDBY_1_DB_NAME and so on.
			for (int i = 0; i < count; i++) {
				KMTMultiMasterInstance instance = new KMTMultiMasterInstance();

				instance.setIpHostname(requestProperties
						.getProperty(STANDBY_PREFIX + "_" + i + "_"
								+ "IP_HOSTNAME"));
				instance.setHadrPort(Integer.parseInt(requestProperties
						.getProperty(STANDBY_PREFIX + "_" + i + "_"
								+ "HADR_PORT")));
				instance.setDbName(requestProperties.getProperty(STANDBY_PREFIX
						+ "_" + i + "_" + "DB_NAME"));
				instance.setAgentPort(Integer.parseInt(requestProperties
						.getProperty(STANDBY_PREFIX + "_" + i + "_"
								+ "AGENT_PORT")));
				instance.setDbPort(Integer.parseInt(requestProperties
						.getProperty(STANDBY_PREFIX + "_" + i + "_" + "DB_PORT")));
				instance.setDbUserName(requestProperties
						.getProperty(STANDBY_PREFIX + "_" + i + "_"
								+ "DB_USERNAME"));
				
				// parseBoolean is true only for "true" ignoring case, so an absent flag means the
				// standby is not new. Every standby is added to the list whatever the flag.
				if (Boolean.parseBoolean(requestProperties
						.getProperty(STANDBY_PREFIX + "_" + i + "_"
								+ "IS_NEW"))){
					// The map is keyed by host name. Two new standbys with the same host leave
					// only the later one in the map, while the list keeps both.
					newStandbyInstancesMap.put(instance.getIpHostname(), instance);
				}
					
				standbyInstances.add(instance);
			}

			
			debug.trace("AGENT", CLASS_NAME, methodName,
					"standbyInstances=" + standbyInstances);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"newStandbyInstancesMap=" + newStandbyInstancesMap);

		
			AgentSetupHADRService agentSetupHADRService = AgentSetupHADRService
					.getInstance();
			// The list order follows the index i from the request keys.
			agentSetupHADRService.setupHADR(primaryInstance, standbyInstances, newStandbyInstancesMap, requestProperties);

			sendResponse(0, message);
		} catch (AgentException ie) {

			// AgentException and other Throwables are both reported with status 1, under different
			// message keys.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);

			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "setup HADR service" }));
		} catch (Throwable th) {

			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, th);

			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "setup HADR service" }));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
