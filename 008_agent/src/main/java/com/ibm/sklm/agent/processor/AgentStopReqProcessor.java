/*
 * Handles a stop-agent request. It records STOPPING_AGENT, stops the agent listener, replies with
 * status 0, and then records AGENT_STOPPED together with the time taken when processing began.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.listener.AgentListener;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.exception.KLMException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.net.ssl.SSLSocket;

public class AgentStopReqProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 0;

	public AgentStopReqProcessor(SSLSocket clSocket, ObjectInputStream din,
			ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);

	}

	public void run() {
		String methodName = "run";

		debug.entry("AGENT", CLASS_NAME, methodName);
		// Captured before shutdown starts, so the stored time is when this request began
		// processing, not when the final status write ran.
		String lastAvailableTime = "" + new Date();
		try {
			// Update metadata here to STOPPING
			SKLMAgentUtil.updateAgentStatus("2.0",
					"STOPPING_AGENT", null);

		} catch (KLMException e) {

			// A failure to record STOPPING_AGENT is only traced; the stop goes ahead.
			debug.trace("all", CLASS_NAME, methodName, e);
		}
		String message = "Stop agent request processed successfully.";
		// Stop the listener, then send the response
		AgentListener.getInstance().stopAgentListener();
		// The reply is sent after the listener is stopped and before the final status write.
		sendResponse(0, message);
		try {
			// Update metadata to STOPPED
			SKLMAgentUtil.updateAgentStatus("2.0",
					"AGENT_STOPPED", lastAvailableTime);
		} catch (KLMException e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			// If recording AGENT_STOPPED fails, a second response is sent, still with status 0,
			// carrying the formatted error text.
			message = "CTGKM2998E";
			sendResponse(
					0,
					resource.getFormattedString(message,
							"stop agent request"));

		}
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
