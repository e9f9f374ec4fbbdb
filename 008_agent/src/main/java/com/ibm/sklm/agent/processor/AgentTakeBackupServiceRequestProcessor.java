/*
 * Handles a take-backup request by calling AgentBackupService.backup() and writing a status 0
 * AgentGenericResPayload without properties to dout. Failures are split by exception type.
 * IOException, AgentException and any other Throwable each send status 1 with their own message
 * key, formatted with "take backup service".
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
	public AgentTakeBackupServiceRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	public void run() {
		String methodName = "run()";
		String message = "Take backup Services completed successfully";
		debug.entry("AGENT", CLASS_NAME, methodName);
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		try {
			
			AgentBackupService agentBackupService = AgentBackupService.getInstance();
		    // The backup runs on this request's thread; the response is built only after it
		    // returns.
		    agentBackupService.backup();
		    
		    header = new AgentResponseHeader(
					"2.0",
					0,
					message);
			resPayload = new AgentGenericResPayload(header, null);
			// A write failure here is an IOException and lands in the first handler, which then
			// sends its error on the same stream.
			dout.writeObject(resPayload);
			dout.flush();
			
		} catch(IOException ae) {
			// This key covers I/O failures, whether raised by the backup or by writing the reply.
			message = "CTGKM2994E";
			debug.trace("AGENT", CLASS_NAME, methodName,
					message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message,
							"take backup service"));
			
		} catch (AgentException ae) {
			// Failures reported by the backup service itself are sent under this key.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName,
					message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message,
							"take backup service"));
			
		} catch (Throwable ae) {
			// Anything not caught above, including runtime errors, is reported under this key.
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName,
					message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message,
							"take backup service"));
		} 
		
		debug.exit("AGENT", CLASS_NAME, methodName);

	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
