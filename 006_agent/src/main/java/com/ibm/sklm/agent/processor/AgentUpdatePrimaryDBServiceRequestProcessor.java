/*
 * Handles an agent request that reads nothing from its payload and asks AgentDBUpdationService to
 * update the database configuration. It replies with status 0 and a fixed success text, or with
 * status 1 and a formatted error message when the call throws. AgentException and any other
 * Throwable are mapped to different message keys.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentUpdatePrimaryDBServiceRequestProcessor extends AgentRequestProcessor {

	/**
	 * Fixed identifier returned by getRequestId for this processor type.
	 */
	private final int REQUEST_ID = 5;

	public AgentUpdatePrimaryDBServiceRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String methodName = "run()";
		String message = "Update Primary DB Services successful";
		debug.entry("AGENT", CLASS_NAME, methodName);
		try {
			AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService.getInstance();
			// No result is returned; success is signalled only by the absence of an exception.
			agentDbUpdationService.updateDBConfiguration();
			sendResponse(0, message);
		} catch (AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "Update Primary DB Service" }));
		} catch (Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "Update Primary DB Service" }));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
