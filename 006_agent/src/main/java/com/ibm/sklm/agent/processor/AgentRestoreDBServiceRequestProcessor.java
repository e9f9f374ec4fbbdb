/*
 * Handles an agent request that restores the local database from a backup chosen by the client.
 * run reads backupFilePath, backupTimeStamp, rollforwardStopTime and restoreComplete from the
 * payload properties. It rejects the request unless the path lies within the data folder and
 * validateInput passes. validateInput checks the stop time and then uses
 * getBackupFilewithTimestamp to confirm that a matching backup file exists. The values then go to
 * the AgentDBUpdationService singleton, and every outcome is reported to the client through
 * sendResponse with status 0 or 1.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.SKLMCommonValidator;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentRestoreDBServiceRequestProcessor extends AgentRequestProcessor {
	
	/**
	 * Returned by getRequestId; each processor in this package keeps its own distinct constant.
	 */
	final private int REQUEST_ID = 8;

	public AgentRestoreDBServiceRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	/**
	 * Returns true only when rollforwardStopTime passes the timestamp validator and a file
	 * matching this agent's database name and the backup timestamp exists in backupFilePath. An
	 * AgentException while reading the database name yields false instead of propagating.
	 */
	private boolean validateInput(Properties requestProperties) {
		final String methodName = "validateInput(requestProperties)";
		
		boolean retVal = false;
		String rollforwardStoptime = requestProperties.getProperty("rollforwardStopTime");
		retVal = SKLMCommonValidator.validateTimestamp(rollforwardStoptime);
		
		// The directory scan runs only after the stop time is valid, so a bad timestamp fails
		// without touching the file system.
		if(retVal){
			String backupFilePath = requestProperties.getProperty("backupFilePath");
			debug.trace("AGENT", CLASS_NAME, methodName, "backupFilePath : " + backupFilePath);
			String backupTimeStamp = requestProperties.getProperty("backupTimeStamp");
			debug.trace("AGENT", CLASS_NAME, methodName, "backupTimeStamp : " + backupTimeStamp);
			
			try {
				String dbName = AgentConfigHelper.getInstance().getSelfDbName();
				File backupFilePathFile = getBackupFilewithTimestamp(
						backupFilePath, backupTimeStamp, dbName);
				// A null result means no match or an unlistable directory, and both count as
				// invalid input.
				retVal = backupFilePathFile != null && backupFilePathFile.exists();
			} catch (AgentException e) {
				debug.trace("AGENT", CLASS_NAME, methodName, e.getMessage(), e);
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Accepts names that start with dbName ignoring case and contain backupTimeStamp exactly as
	 * given. Example: with dbName "Keys" and timestamp "42", "KEYS.0.42.001" is accepted but
	 * "ARCHIVE.42" is rejected because its prefix differs.
	 */
	private File getBackupFilewithTimestamp(String backupFilePath,
			final String backupTimeStamp, final String dbName) {
		debug.entry("all", CLASS_NAME,
				"getBackupFilewithTimestamp");

		// Lowercased once outside the filter and kept final so the anonymous filter can capture it
		// and compare each name's prefix case-insensitively.
		final String dbNameLowercase = dbName.toLowerCase();
		debug.trace("all", CLASS_NAME,
				"getBackupFilewithTimestamp",
				"backupFilePathDir : " + backupFilePath);
		File backupFilePathDir = new File(backupFilePath);
		// listFiles returns null when the path is not a directory or cannot be read, which the
		// check below turns into a null result.
		File[] files = backupFilePathDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.toLowerCase().startsWith(dbNameLowercase)
						&& name.contains(backupTimeStamp)) {
					return true;
				} else {
					return false;
				}
			}
		});

		if (files != null && files.length > 0) {
			// With several matches the first in listFiles order wins, and File does not define
			// that order.
			return files[0];
		} else
			return null;
	}
	
	@Override
	public void run() {
		final String methodName = "run()";
		String message = "Restore DB backup Services";
		debug.entry("AGENT", CLASS_NAME, methodName);

		@SuppressWarnings("unused")
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		boolean restoreComplete = false;
		try {
			Properties backupProperties = payload.getProperties();

			String backupFilePath = backupProperties
					.getProperty("backupFilePath");
			debug.trace("AGENT", CLASS_NAME, methodName,
					"backupFilePath : " + backupFilePath);
			String backupTimeStamp = backupProperties
					.getProperty("backupTimeStamp");
			debug.trace("AGENT", CLASS_NAME, methodName,
					"backupTimeStamp : " + backupTimeStamp);
			String rollforwardStoptime = backupProperties
					.getProperty("rollforwardStopTime");
			debug.trace("AGENT", CLASS_NAME, methodName,
					"rollforwardStopTime : " + rollforwardStoptime);
			
			String restoreCompleteStr = backupProperties.getProperty("restoreComplete");
			debug.trace("AGENT", CLASS_NAME, methodName,
					"restoreCompleteStr : " + restoreCompleteStr);
			
			// The data-folder check runs only for a non-null path, and validateInput covers the
			// rest. Either failure sends status 1 with the invalid-parameter message and returns
			// before any restore starts.
			if((backupFilePath != null && !TKLMUtil.isFileWithinDataFolderPath(new File(backupFilePath)))
					|| !validateInput(backupProperties)){
				message = "CTGKM3226E";
				sendResponse(1, resource.getFormattedString(message,
						new Object[] { "Agent Restore Parameter are invalid" }));
				return;
			}
			
			// Only the string "true", in any case, sets the flag; an absent or any other value
			// leaves restoreComplete false.
			if(restoreCompleteStr != null && restoreCompleteStr.equalsIgnoreCase("true"))
			{
				restoreComplete = true;
			}
			debug.trace("AGENT", CLASS_NAME, methodName,
					"restoreComplete : " + restoreComplete);

			final AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService
					.getInstance();
			// On success, message still holds its initial descriptive text, which becomes the
			// status 0 reply.
			agentDbUpdationService.restoreDbBackup(backupFilePath,
					backupTimeStamp, rollforwardStoptime,restoreComplete);
			
			sendResponse(0, message);
		} catch (AgentException e) {
			// AgentException and any other Throwable map to different message keys. Both are
			// reported with status 1, so the client always gets a reply.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, e);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "restore DB backup Service" }));
		} catch (Throwable e) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, e);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "restore DB backup Service" }));
		}
		// Not reached on the early return after failed validation.
		debug.exit("AGENT", CLASS_NAME, methodName);
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
