/*
 * Handles agent request 27 by undoing HADR on this database. It builds an instance description
 * from the SELF_* request properties. It then calls the DB updation service to deactivate HADR,
 * stop HADR and unset the HADR configuration for that instance, in that order. The first two
 * return codes are only traced, while the third is appended to the success text. Status 1 is sent
 * on any exception.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentUnsetHADRDBServiceRequestProcessor extends AgentRequestProcessor {
	private final int REQUEST_ID = 27;
	
	public AgentUnsetHADRDBServiceRequestProcessor(SSLSocket clSocket, ObjectInputStream din, 
			ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}
 
	@Override
	public void run() {
		String METHOD = "run()";
		String message = "Unset HADR DB Services successful";
		debug.entry("AGENT", CLASS_NAME, METHOD);
		
		int retVal = -1;
		
		final String SELF_PREFIX = "SELF";
		
		// A null properties object only fails inside the try, at the first getProperty call, where
		// the Throwable branch turns it into a status 1 reply.
		Properties requestProperties = payload.getProperties();
		debug.trace("AGENT", CLASS_NAME, METHOD, "requestProperties="+requestProperties);
		
		try {
			KMTMultiMasterInstance selfInstance = new KMTMultiMasterInstance();
			selfInstance.setIpHostname(requestProperties.getProperty(SELF_PREFIX + "_" + "IP_HOSTNAME"));
			// SELF_HADR_PORT, SELF_AGENT_PORT and SELF_DB_PORT must be numeric. A missing or
			// malformed value throws NumberFormatException, and status 1 is sent before any
			// service call.
			selfInstance.setHadrPort(Integer.parseInt(requestProperties.getProperty(SELF_PREFIX + "_" + "HADR_PORT")));
			selfInstance.setDbName(requestProperties.getProperty(SELF_PREFIX + "_" + "DB_NAME"));
			selfInstance.setAgentPort(Integer.parseInt(requestProperties.getProperty(SELF_PREFIX + "_" + "AGENT_PORT")));
			selfInstance.setDbPort(Integer.parseInt(requestProperties.getProperty(SELF_PREFIX + "_" + "DB_PORT")));
				
			debug.trace("AGENT", CLASS_NAME, METHOD, "selfInstance="+selfInstance);
			
			AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService.getInstance();
			
			// Each step overwrites retVal without checking it, so a nonzero code from deactivate
			// or stop does not halt the sequence; only an exception does.
			retVal = agentDbUpdationService.deactivateDB2HADR();
			debug.trace("AGENT", CLASS_NAME, METHOD, "DeactivateDb2 response="+retVal);
			
			retVal = agentDbUpdationService.stopHadrOnDb();
			debug.trace("AGENT", CLASS_NAME, METHOD, "StopHadr response="+retVal);
			
			retVal = agentDbUpdationService.unsetDb2HadrConfiguration(selfInstance);
			// For example, a final return of 0 gives "Unset HADR DB Services successful, retVal =
			// 0".
			sendResponse(0, message+", retVal = "+retVal);
		} catch (AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"Uunset HADR DB Service"}));
		} catch (Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"Uunset HADR DB Service"}));
		}
		debug.exit("AGENT", CLASS_NAME, METHOD);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
