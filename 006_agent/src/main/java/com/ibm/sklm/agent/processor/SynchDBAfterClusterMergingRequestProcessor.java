/*
 * run reads the primary instance and STANDBY_COUNT standby instances from the request properties,
 * and marks those flagged as new. It passes them all, with the full properties, to the HADR setup
 * service and then sends one response. Any failure, including a missing or non-numeric property,
 * becomes a status-1 response with a formatted message, so the caller always gets a reply.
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

/**
 * Request 41: after clusters are merged, brings the standbys' databases in line with the primary.
 * The server sends the same PRIMARY_* and STANDBY_* keys as for setup HADR, and the HADR setup
 * service does the backup, copy and restore.
 */
public class SynchDBAfterClusterMergingRequestProcessor extends AgentRequestProcessor {

	final private int REQUEST_ID = 41;

	public SynchDBAfterClusterMergingRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	public void run() {
		final String methodName = "run()";
		String message = "Synch DB after cluster merging successful";
		debug.entry("AGENT", CLASS_NAME, methodName);

		try {
			Properties requestProperties = payload.getProperties();
			debug.trace("AGENT", CLASS_NAME, methodName, "requestProperties=" + requestProperties);

			KMTMultiMasterInstance primaryInstance = readInstance(requestProperties, "PRIMARY_");

			// A missing STANDBY_COUNT makes parseInt throw NumberFormatException, which the
			// Throwable branch reports as CTGKM2996E.
			int count = Integer.parseInt(requestProperties.getProperty("STANDBY_COUNT"));
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			Map<String, KMTMultiMasterInstance> newStandbyInstancesMap = new HashMap<String, KMTMultiMasterInstance>();
			// Standbys are numbered from 0, so a count of 2 reads the STANDBY_0_ and STANDBY_1_
			// keys. Each one goes into the full list, and those whose _IS_NEW value is "true" in
			// any case also go into the map keyed by host.
			for (int i = 0; i < count; i++) {
				KMTMultiMasterInstance instance = readInstance(requestProperties, "STANDBY_" + i + "_");
				if (Boolean.parseBoolean(requestProperties.getProperty("STANDBY_" + i + "_IS_NEW"))) {
					// If two new standbys share a host, the map keeps only the later one, while
					// the list holds both.
					newStandbyInstancesMap.put(instance.getIpHostname(), instance);
				}
				standbyInstances.add(instance);
			}
			debug.trace("AGENT", CLASS_NAME, methodName, "standbyInstances=" + standbyInstances);

			AgentSetupHADRService.getInstance().setupHADR(primaryInstance, standbyInstances,
					newStandbyInstancesMap, requestProperties);

			// Status 0 means success, and both catch branches send 1.
			sendResponse(0, message);
		} catch (AgentException ae) {
			// AgentException and any other throwable map to different message codes but are
			// formatted with the same argument text.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, resource.getFormattedString(message, "synch DB after cluster merging service"));
		} catch (Throwable th) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, th);
			sendResponse(1, resource.getFormattedString(message, "synch DB after cluster merging service"));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	/**
	 * Reads six keys after the prefix, for example PRIMARY_IP_HOSTNAME and PRIMARY_HADR_PORT. The
	 * three port keys must parse as ints or the request fails, while the string values are passed
	 * on as read, null when absent.
	 */
	private KMTMultiMasterInstance readInstance(Properties props, String prefix) {
		KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
		instance.setIpHostname(props.getProperty(prefix + "IP_HOSTNAME"));
		instance.setHadrPort(Integer.parseInt(props.getProperty(prefix + "HADR_PORT")));
		instance.setDbName(props.getProperty(prefix + "DB_NAME"));
		instance.setAgentPort(Integer.parseInt(props.getProperty(prefix + "AGENT_PORT")));
		instance.setDbPort(Integer.parseInt(props.getProperty(prefix + "DB_PORT")));
		instance.setDbUserName(props.getProperty(prefix + "DB_USERNAME"));
		return instance;
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
