/*
 * Handles a reset-HADR request by rebuilding the HADR topology from flat request properties and
 * passing it to AgentResetHADRService. One primary instance is built from PRIMARY_* keys, and a
 * list of standby instances from STANDBY_<i>_* keys, counted by STANDBY_COUNT. The complete
 * property set is passed to resetHADR together with these objects. A status 0 reply goes out only
 * after resetHADR returns; any failure, such as a missing or non-numeric port or count, produces a
 * status 1 reply.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentResetHADRService;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentResetHADRRequestProcessor extends AgentRequestProcessor {
    /**
     * Matches case 19 in AgentRequestProcessorFactory.
     */
    private final int REQUEST_ID = 19;
	public AgentResetHADRRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket,din,dout,payload);
	}
	
	public void run(){
		String methodName = "run()";
		String message = "Reset HADR Service successful";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		try{
			
			Properties requestProperties = payload.getProperties();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "requestProperties=" + requestProperties);

			// Property prefix for primary
			String PRIMARY_PREFIX = "PRIMARY";
			
			// Extracting primary properties
			KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
			// Keys are prefix + "_" + field, such as PRIMARY_IP_HOSTNAME. Missing string fields
			// are stored as null, while a missing numeric field makes parseInt throw.
			primaryInstance.setIpHostname(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "IP_HOSTNAME"));
			primaryInstance.setHadrPort(Integer.parseInt(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "HADR_PORT")));
			primaryInstance.setDbName(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "DB_NAME"));
			primaryInstance.setAgentPort(Integer.parseInt(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "AGENT_PORT")));
			primaryInstance.setDbUserName(requestProperties.getProperty(PRIMARY_PREFIX + "_" + "DB_USERNAME"));
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "primaryInstance=" + primaryInstance);

			// Property prefix for standby
			String STANDBY_PREFIX = "STANDBY";
			
			// Extracting standby properties
			String countStr = requestProperties.getProperty(STANDBY_PREFIX + "_" + "COUNT");
			// Example: STANDBY_COUNT=2 reads indices 0 and 1, with keys such as
			// STANDBY_0_HADR_PORT and STANDBY_1_HADR_PORT. A count of zero or less leaves the list
			// empty; a missing count throws NumberFormatException.
			int count = Integer.parseInt(countStr);
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			// Standby keys at or above count are ignored; a gap below count fails on the missing
			// port number.
			for(int i=0; i < count; i++){
				KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
				instance.setIpHostname(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "IP_HOSTNAME"));
				instance.setHadrPort(Integer.parseInt(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "HADR_PORT")));
				instance.setDbName(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "DB_NAME"));
				instance.setAgentPort(Integer.parseInt(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "AGENT_PORT")));
				instance.setDbUserName(requestProperties.getProperty(STANDBY_PREFIX + "_" + i + "_" + "DB_USERNAME"));
				standbyInstances.add(instance);
			}
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "standbyInstances=" + standbyInstances);
					
			AgentResetHADRService agentResetHADRService = AgentResetHADRService.getInstance();
			agentResetHADRService.resetHADR(primaryInstance,standbyInstances, requestProperties);		
			// Sent only after resetHADR returns, so the client waits for the whole reset.
			sendResponse(0, message);		
		}catch (AgentException ie) {
			// AgentException and other throwables differ only in the message key sent back.
			message = "CTGKM2995E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,message,ie);
			sendResponse(1, resource.getFormattedString(message, new Object[] {"reset HADR service" }));
		}catch (Throwable th){
			message = "CTGKM2996E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,message,th);
			sendResponse(1, resource.getFormattedString(message, new Object[] {"reset HADR service" }));
		}		
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);	
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
