/*
 * Answers a version query with a fixed reply: status 0, the text "Agent Version", and a property
 * set whose single "version" entry is "2.0". The request payload is not read.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentVersionRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 4;
	/**
	 * Holds the runtime class name that this class's debug calls report.
	 */
	private final String CLASS_NAME = this.getClass().getName();
	
	public AgentVersionRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		String methodName = "run";
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		//Send Agent Version
		String message = "Agent Version";

		Properties agentVersionProperties = new Properties();
		agentVersionProperties.put("version", "2.0");
		debug.trace("AGENT", CLASS_NAME, methodName, "AGENT_VERSION : 2.0");

		sendResponse(0, message, agentVersionProperties);
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
