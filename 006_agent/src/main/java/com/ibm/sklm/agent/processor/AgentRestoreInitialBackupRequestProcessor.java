/*
 * Restores the database from the initial backup kept in the data/initialbackup folder under the
 * config location, without reading the request payload. run loads backupTimeStamp and
 * rollforwardStopTime from backup.properties in that folder. It then checks that some regular file
 * there has the timestamp in its name. Only then does it call
 * AgentDBUpdationService.restoreDbBackup with restoreComplete fixed to true. A missing folder, no
 * matching file, or any exception is reported with status 1, and success with status 0.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentRestoreInitialBackupRequestProcessor extends AgentRequestProcessor {

	/**
	 * Returned by getRequestId to identify this processor.
	 */
	final private int REQUEST_ID = 29;
	public AgentRestoreInitialBackupRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String methodName = "run()";
		String message = "Restore Initial DB backup Services";
		debug.entry("AGENT", CLASS_NAME, methodName);

		@SuppressWarnings("unused")
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		boolean result = false; 
		String backupTimeStamp = null;
		String rollforwardStoptime = null;
		// Always true here, unlike the restore-service processor, where the client supplies this
		// flag.
		boolean restoreComplete = true;
		
		try {
			// The path comes only from the config location, never from request data.
			String backupFolderLocation = TKLMUtil.getConfigLocation()+File.separatorChar+"data"+ File.separatorChar+"initialbackup";
			debug.trace("AGENT", CLASS_NAME, methodName,
					"backupFolderLocation : " + backupFolderLocation);
			
			File backupFolderParent = new File(backupFolderLocation);
			// When the folder is absent, the else branch replies with its own message key and no
			// restore is attempted.
			if(backupFolderParent != null && backupFolderParent.exists())
			{
				String backupPropertiesFilename = backupFolderLocation+File.separatorChar+"backup.properties";
				Properties backupProps = new Properties();
				// try-with-resources closes the stream even if load fails. A missing
				// backup.properties throws an IOException that reaches the Throwable handler.
				try (FileInputStream fis = new FileInputStream(backupPropertiesFilename)) {
					backupProps.load(fis);
				}
				
				backupTimeStamp = backupProps.getProperty("backupTimeStamp");
				debug.trace("AGENT", CLASS_NAME, methodName,
						"backupTimeStamp: " + backupTimeStamp);
				rollforwardStoptime = backupProps.getProperty("rollforwardStopTime");
				debug.trace("AGENT", CLASS_NAME, methodName,
						"rollforwardStopTime: " + rollforwardStoptime);
				
				// Subdirectories are skipped, and the first regular file whose name contains the
				// timestamp ends the search. Example: with timestamp "42", "KEYS.0.42.001" sets
				// result to true.
				File[] allFileList = backupFolderParent.listFiles();
				String temp = null;
				for(File file : allFileList)
				{
					if(file.isFile()){
						temp = file.getName();
						debug.trace("AGENT", CLASS_NAME, methodName,
								"Temp filename : " + temp);
						// If backup.properties has no backupTimeStamp, contains(null) throws
						// NullPointerException, which the Throwable handler reports with status 1.
						if(temp.contains(backupTimeStamp)){
							result = true;
							break;
						}
					}
				}
				
				if(result == false)
				{
					message = "CTGKM3225E";
					debug.trace("AGENT", CLASS_NAME, methodName,
							"Intial DB Native Backup file doesn't exists in backup folder");
					sendResponse(1, resource.getFormattedString(message,
							new Object[] { "restore initialbackup failed" }));
					return;
				}
				
				debug.trace("AGENT", CLASS_NAME, methodName,
						"Filename Extraction finished. Starting restore process");
				final AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService
						.getInstance();
				// Only the folder and timestamp are passed, not the file matched above.
				agentDbUpdationService.restoreDbBackup(backupFolderLocation,
						backupTimeStamp, rollforwardStoptime,restoreComplete);
				
				// message still holds its initial text, which becomes the status 0 reply.
				sendResponse(0, message);
			}
			else
			{
				message = "CTGKM3223E";
				debug.trace("AGENT", CLASS_NAME, methodName,
						"Backup Folder doesn't exist : " + backupFolderParent);
				sendResponse(1, resource.getFormattedString(message,
						new Object[] { "restore initialbackup failed" }));
			}
			
		} catch (AgentException e) {
			// Both handlers reply with status 1 under different message keys. This run has no exit
			// trace.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, e);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "restore initialbackup failed" }));
		} catch (Throwable e) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, e);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "restore initialbackup failed" }));
		}
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
	
}
