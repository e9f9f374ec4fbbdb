/*
 * Answers a version query by sending status 0 with the message "Agent Version" and a Properties
 * object whose "version" entry is the fixed string "1.0".
 */
package com.ibm.sklm.agent.processor;

import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentVersionRequestProcessor extends AgentRequestProcessor {

	/**
	 * Fixed identifier returned by getRequestId for this processor type.
	 */
	private final int REQUEST_ID = 4;

	public AgentVersionRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String methodName = "run";
		debug.entry("AGENT", CLASS_NAME, methodName);
		String message = "Agent Version";
		// A new Properties object is built for each request, so nothing is shared between replies.
		Properties agentVersionProperties = new Properties();
		agentVersionProperties.put("version", "1.0");
		sendResponse(0, message, agentVersionProperties);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
