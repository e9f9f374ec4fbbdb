/*
 * Handles the request that rolls the local database forward to the end of its logs, without
 * reading the request payload. run calls deactivateDB2HADR, stopHadrOnDb and rollforwardEndOfLogs
 * on the AgentDBUpdationService singleton, in that order. It sends status 0 only if all three
 * return.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentRollforwardEndOfLogsRequestProcessor extends AgentRequestProcessor {

	/**
	 * Returned by getRequestId to identify this processor.
	 */
	final private int REQUEST_ID = 17;
	public AgentRollforwardEndOfLogsRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String methodName = "run()";
		String message = "RollForward end of logs";
		debug.entry("AGENT", CLASS_NAME, methodName);

		try {
			final AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService
					.getInstance();
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Deactivating and Stopping HADR before rollforward");
			// HADR is deactivated and then stopped before the rollforward. A failure in any step
			// skips the later ones and is reported with status 1.
			agentDbUpdationService.deactivateDB2HADR();
			agentDbUpdationService.stopHadrOnDb();
			agentDbUpdationService.rollforwardEndOfLogs();
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Rollforward done successfully");
			sendResponse(0, message);
		} catch (AgentException ae) {

			// The AgentException handler and the Throwable handler use different message keys for
			// the same service text.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);

			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "rollforward end of logs service" }));

		} catch (Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "rollforward end of logs service" }));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
