/*
 * Handles agent request 30 by running the backup service and then writing a generic response
 * payload straight to the output stream. That payload has a success header and no properties. On
 * failure it replies through sendResponse with status 1 and a resource key chosen by the exception
 * type.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentBackupService;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentTakeBackupServiceRequestProcessor extends AgentRequestProcessor {
	private final int REQUEST_ID = 30;
	
	public AgentTakeBackupServiceRequestProcessor(SSLSocket clSocket, ObjectInputStream din, 
			ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}
 
	@Override
	public void run() {
		String METHOD = "run()";
		String message = "Take backup Services completed successfully";
		debug.entry("AGENT", CLASS_NAME, METHOD);
		
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		try {
			AgentBackupService agentBackupService = AgentBackupService.getInstance();
			
			// The success payload is written only after backup returns. If backup throws, nothing
			// has been written and a single error reply follows.
			agentBackupService.backup();
			header = new AgentResponseHeader("1.0", 0, message);
			AgentGenericResPayload payload = new AgentGenericResPayload(header, null);
			dout.writeObject(payload);
			dout.flush();
			
		} catch (IOException ae) {
			message = "CTGKM2994E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"take backup service"}));
		} catch (AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"take backup service"}));
		} catch (Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"take backup service"}));
		}
		debug.exit("AGENT", CLASS_NAME, METHOD);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
