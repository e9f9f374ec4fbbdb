/*
 * Replies to a request with the properties returned by AgentDBUpdationService.getHadrStatus,
 * wrapped unchanged in a success payload written to dout. Errors map to three message keys by
 * exception type: agent errors, stream errors and anything else. Each is reported through the
 * inherited sendResponse with status 1.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentGetHADRStatusRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 13;

	public AgentGetHADRStatusRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		String methodName = "run()";
		String message = "Get HADR Status Services successful";

		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;

		try {
			AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService
					.getInstance();
			// Passed through as returned; this processor adds no keys and does no checks on the
			// result.
			Properties hadrProperties = agentDbUpdationService.getHadrStatus();
			header = new AgentResponseHeader(
					"2.0", 0, message);

			resPayload = new AgentGenericResPayload(header, hadrProperties);

			dout.writeObject(resPayload);
			dout.flush();

		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "get HADR status service" }));
		} catch (IOException e) {
			message = "CTGKM2996E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message, e);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "get HADR status service" }));
		} catch (Throwable th) {
			message = "CTGKM2997E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message, th);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "get HADR status service" }));
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);

	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
