/*
 * Starts the service from AgentMonitorServiceImpl on its own thread and immediately replies with
 * success. The reply neither waits for nor reflects the monitoring work. It follows the same
 * start-then-acknowledge sequence as the port and maintenance processors, with a different service
 * and message argument.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.impl.AgentMonitorServiceImpl;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentMonServiceRequestProcessor extends AgentRequestProcessor {
	private final int REQUEST_ID = 2; 
	
	public AgentMonServiceRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload){
		super(clSocket, din, dout, payload);
	}
	@Override
	public void run() {
		String methodName = "run()";
		debug.entry(PLUGIN_NAME,CLASS_NAME,methodName);
		
		String message = "Agent Monitoring request processed successfully.";
		debug.entry(PLUGIN_NAME,CLASS_NAME,methodName);
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		Thread agentMonThread = null;
		
		try {
			// If getInstance throws KLMException, no thread starts and the client receives status
			// 1 with CTGKM2998E.
			agentMonThread = new Thread(AgentMonitorServiceImpl.getInstance());
			agentMonThread.start();
			// Status 0 marks success; it is sent as soon as start() returns.
			header = new AgentResponseHeader("2.0", 0, message);
			resPayload = new AgentGenericResPayload(header);
			dout.writeObject(resPayload);
			dout.flush();		
		} catch (KLMException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			message = "CTGKM2998E";
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "AgentMonitoringService" }));		
		} catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			message = "CTGKM2994E";
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "AgentMonitoringService" }));		
		}
		debug.exit(PLUGIN_NAME,CLASS_NAME,methodName);
		
	}
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
