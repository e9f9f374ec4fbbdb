/*
 * Fallback processor that answers any request it receives with status 1 and a fixed "Bad request"
 * text. It does not read the payload or do any other work.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentInvalidRequestProcessor extends AgentRequestProcessor {

	/**
	 * getRequestId returns -1 for this fallback.
	 */
	private final int REQUEST_ID = -1;

	public AgentInvalidRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload genericReqPayload) {
		super(clSocket, din, dout, genericReqPayload);
	}

	@Override
	public void run() {
		String methodName = "run";

		debug.entry("AGENT", CLASS_NAME, methodName);

		String message = "Bad request, Agent server unable to process the request.";

		sendResponse(1, message);

	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
