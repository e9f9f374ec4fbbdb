/*
 * Starts agent maintenance on a background thread and answers the client straight away with a
 * status 0 header and no properties.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.impl.AgentMaintenanceServiceImpl;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentMaintenanceRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 24;

	public AgentMaintenanceRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload genericReqPayload) {
		super(clSocket, din, dout, genericReqPayload);
	}

	@Override
	public void run() {
		String methodName = "run";

		debug.entry("AGENT", CLASS_NAME, methodName);

		String message = "Agent Maintenance request processed successfully.";
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		try {
			// The maintenance service instance is the thread's Runnable. Because the thread starts
			// before the reply is written, the reply only tells the client the work was launched,
			// not whether it succeeded.
			Thread agentMaintenanceThread =  new Thread(AgentMaintenanceServiceImpl.getInstance());
			agentMaintenanceThread.start();
			header = new AgentResponseHeader("1.0", 0, message);
			AgentGenericResPayload payload = new AgentGenericResPayload(header);
			// If this write fails, the maintenance thread keeps running; only the IOException
			// handler's error reply goes to the client.
			dout.writeObject(payload);
			dout.flush();
		} catch (KLMException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			message = "CTGKM2998E";
			sendResponse(1, resource.getFormattedString(message, new Object[] { "AgentMaintenanceService" }));
		} catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			message = "CTGKM2994E";
			sendResponse(1, resource.getFormattedString(message, new Object[] { "AgentMaintenanceService" }));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
