/*
 * Handles agent request 10 by asking the DB updation service to stop HADR on the database, using
 * nothing from the request payload. One response is always sent: status 0 with a fixed success
 * text, or status 1 with a resource message formatted with the service name. AgentException and
 * any other Throwable use separate keys.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentStopHADROnDBRequestProcessor extends AgentRequestProcessor {
	private final int REQUEST_ID = 10;
	
	public AgentStopHADROnDBRequestProcessor(SSLSocket clSocket, ObjectInputStream din, 
			ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}
 
	@Override
	public void run() {
		String METHOD = "run()";
		String message = "Stop HADR on DB successful";
		debug.entry("AGENT", CLASS_NAME, METHOD);
		try {
			AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService.getInstance();
			
			// Any value returned by stopHadrOnDb is ignored, so the success reply depends only on
			// no exception being thrown.
			agentDbUpdationService.stopHadrOnDb();
			
			sendResponse(0, message);
		} catch (AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"stop HADR on DB service"}));
		} catch (Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"stop HADR on DB service"}));
		}
		debug.exit("AGENT", CLASS_NAME, METHOD);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
