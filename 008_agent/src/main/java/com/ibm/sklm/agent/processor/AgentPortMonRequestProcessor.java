/*
 * Launches the service from PortMonitoringServiceImpl on a background thread and replies with
 * success straight away. Errors before the thread starts and errors while writing the reply are
 * both reported through sendResponse with status 1, under different message keys.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.impl.PortMonitoringServiceImpl;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentPortMonRequestProcessor extends AgentRequestProcessor {
	private final int REQUEST_ID = 1; 
	
	public AgentPortMonRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload){
		super(clSocket, din, dout, payload);
	}
	@Override
	public void run() {
		String methodName = "run";
		debug.entry(PLUGIN_NAME,CLASS_NAME,methodName);
		
		String message = "Port Monitoring request processed successfully.";
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		Thread portMonThread = null;
		try {
			// A KLMException from getInstance skips start(), so no monitoring thread exists when
			// the error reply is sent.
			portMonThread = new Thread(PortMonitoringServiceImpl.getInstance());
			portMonThread.start();
			// Built only after start() returns; the client learns that the thread was launched,
			// not how monitoring went.
			header = new AgentResponseHeader("2.0", 0, message);
			resPayload  = new AgentGenericResPayload(header);
			dout.writeObject(resPayload);
			dout.flush();
		} catch (KLMException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			message = "CTGKM2998E";
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "PortMonitoringService" }));

		} catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			message = "CTGKM2994E";
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "PortMonitoringService" }));
		}
		debug.exit(PLUGIN_NAME,CLASS_NAME,methodName);
        
	}
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
