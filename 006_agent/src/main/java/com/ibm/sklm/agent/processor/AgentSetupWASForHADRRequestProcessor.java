/*
 * Handles agent request 15. It reads a node list and database connection settings from the request
 * properties. It splits the nodes into this agent's own entry and all the others. It then passes
 * both, with the datasource settings, to the HADR setup service's updateWAS. The request must hold
 * NODE_COUNT and, for each index i from 0, NODE_i_IP_HOSTNAME and NODE_i_AGENT_PORT. Exactly one
 * response is sent: status 0 on success, or status 1 with a formatted resource message.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AgentSetupHADRService;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentSetupWASForHADRRequestProcessor extends AgentRequestProcessor {
	private final int REQUEST_ID = 15;
	
	public AgentSetupWASForHADRRequestProcessor(SSLSocket clSocket, ObjectInputStream din, 
			ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}
 
	@Override
	public void run() {
		String METHOD = "run()";
		String message = "Setup HADR WAS Service successful";
		debug.entry("AGENT", CLASS_NAME, METHOD);
		try {
			Properties requestProperties = payload.getProperties();
			debug.trace("AGENT", CLASS_NAME, METHOD, "requestProperties="+requestProperties);
			
			AgentConfigHelper agentConfig = AgentConfigHelper.getInstance();
			final String SELF_IP_HOSTNAME = agentConfig.getSelfIpHostname();
			final String NODE_PREFIX = "NODE";
			
			// A missing or non-numeric NODE_COUNT makes parseInt throw NumberFormatException,
			// which reaches the Throwable branch and gives status 1. A count of 0 leaves
			// nodeInstances empty and primaryInstance null.
			String countStr = requestProperties.getProperty(NODE_PREFIX + "_" + "COUNT");
			int count = Integer.parseInt(countStr);
			List<KMTMultiMasterInstance>nodeInstances = new ArrayList<KMTMultiMasterInstance>();
			KMTMultiMasterInstance primaryInstance = null;
			for (int i=0; i<count; i++) {
				KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
				instance.setIpHostname(requestProperties.getProperty(NODE_PREFIX + "_"+i+"_" + "IP_HOSTNAME"));
				instance.setAgentPort(Integer.parseInt(requestProperties.getProperty(NODE_PREFIX + "_"+i+"_" + "AGENT_PORT")));
				// An exact, case-sensitive string comparison with the configured self value
				// decides the split. If several entries match, the last one becomes
				// primaryInstance and none of them join nodeInstances. For example, with
				// NODE_COUNT=3 and node 1 equal to self, nodes 0 and 2 go to nodeInstances.
				if ( instance.getIpHostname().equals(SELF_IP_HOSTNAME)) {
					primaryInstance = instance;
				}else {
					nodeInstances.add(instance);
				}
			}
			debug.trace("AGENT", CLASS_NAME, METHOD, "primaryInstance="+primaryInstance);
			debug.trace("AGENT", CLASS_NAME, METHOD, "nodeInstances="+nodeInstances);
			
			// Properties.setProperty throws NullPointerException for a null value, so each of
			// these five keys must be present in the request; otherwise the Throwable branch
			// replies with status 1.
			Properties wasDatasourceProperties = new Properties();
			wasDatasourceProperties.setProperty("dbName", requestProperties.getProperty("dbName"));
			wasDatasourceProperties.setProperty("primaryDbServerName", requestProperties.getProperty("primaryDbServerName"));
			wasDatasourceProperties.setProperty("primaryDbportNumber", requestProperties.getProperty("primaryDbportNumber"));
			wasDatasourceProperties.setProperty("alternateServerName", requestProperties.getProperty("alternateServerName"));
			wasDatasourceProperties.setProperty("alternatePortNumber", requestProperties.getProperty("alternatePortNumber"));
			
			AgentSetupHADRService agentSetupHADRService = AgentSetupHADRService.getInstance();
			agentSetupHADRService.updateWAS(primaryInstance, nodeInstances, wasDatasourceProperties);
			sendResponse(0, message);
		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ie);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"setup WAS for HADR service"}));
		} catch (Throwable th) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, th);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"setup WAS for HADR service"}));
		}
		debug.exit("AGENT", CLASS_NAME, METHOD);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
