/*
 * Answers a request for this node's HADR status. It takes the Properties returned by
 * AgentDBUpdationService.getHadrStatus and writes them back to the client in a generic response
 * payload with status 0. On failure it sends a status 1 reply instead, and the message key depends
 * on whether the service, the stream write or something else failed.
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

	/**
	 * Id 13 is also the one the all-nodes status processor puts in the request it sends to each
	 * peer.
	 */
	private final int REQUEST_ID = 13;

	public AgentGetHADRStatusRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload genericReqPayload) {
		super(clSocket, din, dout, genericReqPayload);
	}

	@Override
	public void run() {
		String methodName = "run()";
		String message = "Get HADR Status Services successful";
		debug.entry("AGENT", CLASS_NAME, methodName);
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		try {
			AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService.getInstance();
			Properties hadrProperties = agentDbUpdationService.getHadrStatus();
			header = new AgentResponseHeader("1.0", 0, message);
			AgentGenericResPayload payload = new AgentGenericResPayload(header, hadrProperties);
			// Writing the payload itself, not calling sendResponse, is what carries the properties
			// back; the flush pushes it out before the method returns.
			dout.writeObject(payload);
			dout.flush();
		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1,
					resource.getFormattedString(message, new Object[] { "get HADR status service" }));
		} catch (IOException e) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, e);
			sendResponse(1,
					resource.getFormattedString(message, new Object[] { "get HADR status service" }));	    
		} catch (Throwable th) {
			message = "CTGKM2997E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, th);
			sendResponse(1,
					resource.getFormattedString(message, new Object[] { "get HADR status service" }));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
