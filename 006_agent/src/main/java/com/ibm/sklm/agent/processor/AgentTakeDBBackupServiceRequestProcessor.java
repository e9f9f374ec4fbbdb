/*
 * Handles agent request 7. It reads an optional target folder and overwrite flag from the request
 * properties and asks the DB updation service to take a database backup. It returns the properties
 * the service reports inside a generic success payload, written straight to the output stream.
 * Errors become status 1 replies, keyed by exception type.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentTakeDBBackupServiceRequestProcessor extends AgentRequestProcessor {
	private final int REQUEST_ID = 7;
	
	public AgentTakeDBBackupServiceRequestProcessor(SSLSocket clSocket, ObjectInputStream din, 
			ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}
 
	@Override
	public void run() {
		String METHOD = "run()";
		String message = "Take DB backup Services completed successfully";
		debug.entry("AGENT", CLASS_NAME, METHOD);
		
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		try {
			AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService.getInstance();
			
			Properties takeBackupProperties = this.payload.getProperties();
			debug.trace("AGENT", CLASS_NAME, METHOD, "takeBackupproperties="+takeBackupProperties);
			
			String backupFolder = null;
			boolean overwrite = false;
			// When the request has no properties, the backup call receives a null folder and
			// overwrite false.
			if (takeBackupProperties != null) {
				backupFolder = takeBackupProperties.getProperty("backupFolder");
				String overwriteStr = takeBackupProperties.getProperty("overwrite");
				// Boolean.parseBoolean yields true only for "true" in any letter case, so a
				// missing value, or one such as "yes", means no overwrite.
				overwrite = Boolean.parseBoolean(overwriteStr);
			}
			Properties backupProperties = agentDbUpdationService.takeDbBackup(backupFolder, overwrite);
			header = new AgentResponseHeader("1.0", 0, message);
			// This local payload hides the inherited request payload field from here to the end of
			// the block; the service's result properties travel back to the client inside it.
			AgentGenericResPayload payload = new AgentGenericResPayload(header, backupProperties);
			dout.writeObject(payload);
			dout.flush();
			
		} catch (IOException ae) {
			message = "CTGKM2994E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"take DB backup service"}));
		} catch (AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"take DB backup service"}));
		} catch (Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, METHOD, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"take DB backup service"}));
		}
		debug.exit("AGENT", CLASS_NAME, METHOD);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
