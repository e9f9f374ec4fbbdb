/*
 * Starts the maintenance service on a new thread and acknowledges the request at once, without
 * waiting for the service to finish. The reply only says the thread was started; the outcome of
 * the work itself is not sent back on this connection.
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

/**
 * Maintenance service request processor
 */
public class AgentMaintenanceRequestProcessor extends AgentRequestProcessor{
	private final int REQUEST_ID = 24; 
	
	public AgentMaintenanceRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload){
		super(clSocket, din, dout, payload);
	}
	@Override
	public void run() {
		String methodName = "run";
		debug.entry(PLUGIN_NAME,CLASS_NAME,methodName);

		String message ="Agent Maintenance request processed successfully.";
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		Thread agentMaintenanceThread = null;

		try {
			// run the maintenance service in the background
			agentMaintenanceThread = new Thread(AgentMaintenanceServiceImpl.getInstance());
			agentMaintenanceThread.start();
			// Sent after start(), so a success reply means the thread was launched, not that
			// maintenance succeeded.
			header = new AgentResponseHeader("2.0", 0, message);
			resPayload = new AgentGenericResPayload(header);
			dout.writeObject(resPayload);
			dout.flush();
		} catch (KLMException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			message = "CTGKM2998E";
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "AgentMaintenanceService" }));
		} catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			message = "CTGKM2994E";
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "AgentMaintenanceService" }));
		}
		debug.exit(PLUGIN_NAME,CLASS_NAME,methodName);
	}
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
