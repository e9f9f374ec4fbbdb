/*
 * Handles an agent request to deactivate DB2 HADR by calling the shared AgentDBUpdationService
 * instance. On success it answers through the inherited sendResponse with status 0 and a fixed
 * text; otherwise it sends status 1 and a resource-formatted error.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentDeactivateHADROnDBRequestProcessor extends
		AgentRequestProcessor {

	/**
	 * Identifier that getRequestId reports for this request type.
	 */
	private final int REQUEST_ID = 22;

	public AgentDeactivateHADROnDBRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload genericReqPayload) {
		super(clSocket, din, dout, genericReqPayload);
	}

	@Override
	public void run() {
		String methodName = "run()";
		String message = "Deactivate HADR on DB successful";
		debug.entry("AGENT", CLASS_NAME, methodName);
		try {
			AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService.getInstance();
			agentDbUpdationService.deactivateDB2HADR();
			// Reached only when deactivateDB2HADR returns without throwing.
			sendResponse(0, message);
		} catch (AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			// Service failures and every other Throwable are both caught, so the client gets a
			// status 1 reply whatever fails; the two cases differ only in the message key.
			sendResponse(1,
					resource.getFormattedString(message, new Object[] { "Deactivate HADR on DB service" }));
		} catch (Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1,
					resource.getFormattedString(message, new Object[] { "Deactivate HADR on DB service" }));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
