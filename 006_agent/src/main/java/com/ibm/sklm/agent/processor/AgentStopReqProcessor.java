/*
 * Handles agent request 0, which shuts the agent down. It records a STOPPING_AGENT status, stops
 * the listener, replies with status 0, and then records AGENT_STOPPED together with the time the
 * request was handled.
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

	@Override
	public void run() {
		final String METHOD = "run";
		debug.entry("AGENT", CLASS_NAME, METHOD);
		// The time is captured before shutdown starts, so the AGENT_STOPPED record carries the
		// moment the stop began rather than when it finished.
		String lastAvailableTime = "" + new Date();
		try {
			SKLMAgentUtil.updateAgentStatus("1.0", "STOPPING_AGENT", null);
		} catch (KLMException e) {
			debug.trace("all", CLASS_NAME, METHOD, e);
		}
		String message = "Stop agent request processed successfully.";
		// A failed first status update is only traced; it never prevents the listener from
		// stopping or the reply from being sent.
		AgentListener.getInstance().stopAgentListener();
		sendResponse(0, message);
		try {
			SKLMAgentUtil.updateAgentStatus("1.0", "AGENT_STOPPED", lastAvailableTime);
		} catch (KLMException e) {
			debug.trace("all", CLASS_NAME, METHOD, e);
			message = "CTGKM2998E";
			// This reply follows the one already sent above, still with status 0.
			sendResponse(0, resource.getFormattedString(message, new Object[]{"stop agent request"}));
		}
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
