/*
 * Handles a take-DB-backup request. It reads an optional backup folder and overwrite flag from the
 * request payload's properties and passes them to AgentDBUpdationService.takeDbBackup. The
 * properties that call returns are sent back inside a status 0 payload. Errors are sent with
 * status 1 under one of three message keys, chosen by exception type.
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
	public AgentTakeDBBackupServiceRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	public void run() {
		String methodName = "run()";
		String message = "Take DB backup Services completed successfully";
		Properties takeBackupProperties = null;
		debug.entry("AGENT", CLASS_NAME, methodName);
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		try {
			
			AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService.getInstance();
			// The request properties are the only input; a null value is handled by the defaults
			// below.
			takeBackupProperties = payload.getProperties();
			debug.trace("AGENT", CLASS_NAME, methodName,
					"takeBackupproperties="+ takeBackupProperties);
			String backupFolder = null;
			boolean overwrite = false;
			// With no properties, backupFolder stays null and overwrite stays false, and
			// takeDbBackup is still called with those values.
			if (takeBackupProperties != null) {
				backupFolder = takeBackupProperties.getProperty("backupFolder");
				String overwriteStr = takeBackupProperties.getProperty("overwrite");
				// parseBoolean yields true only for "true" in any letter case; a missing value or
				// text such as "yes" gives false.
				overwrite = Boolean.parseBoolean(overwriteStr);				
			}
		    Properties backupProperties = agentDbUpdationService.takeDbBackup(backupFolder, overwrite);
		    header = new AgentResponseHeader(
					"2.0",
					0,
					message);
		    // Unlike the other processors, the success payload carries properties: whatever
		    // takeDbBackup returned.
		    resPayload = new AgentGenericResPayload(header, backupProperties);
			dout.writeObject(resPayload);
			dout.flush();
			
		} catch(IOException ae) {
			// Covers I/O failures from the backup or from writing the success payload.
			message = "CTGKM2994E";
			debug.trace("AGENT", CLASS_NAME, methodName,
					message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message,
							"take DB backup service"));
			
		} catch (AgentException ae) {
			// Failures raised by the DB updation service are reported under this key.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName,
					message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message,
							"take DB backup service"));
			
		} catch (Throwable ae) {
			// Any remaining exception or error is reported under this key, still with status 1.
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName,
					message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message,
							"take DB backup service"));
		} 
		
		debug.exit("AGENT", CLASS_NAME, methodName);

	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
